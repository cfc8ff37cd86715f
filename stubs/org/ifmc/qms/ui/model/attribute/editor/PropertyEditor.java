// Stand-in for the framework's org.ifmc.qms.ui.model.attribute.editor.PropertyEditor (not served by any
// registry): the editor of one attribute of a form. It holds the attribute's value and gives the field
// editor whose SWT controls show it; this plain one shows the value in a text field.
package org.ifmc.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Composite;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public class PropertyEditor {
	private final IWidgetSettings settings;
	private String labelText = "";
	private Object value;
	private QMSFieldEditor fieldEditor;

	/** settings may be null when the editor is never shown. */
	public PropertyEditor(IWidgetSettings settings) {
		this.settings = settings;
	}

	IWidgetSettings getSettings() {
		return settings;
	}

	String getLabelText() {
		return labelText;
	}

	/** The text of the label shown before the field. */
	public void setLabelText(String text) {
		labelText = text == null ? "" : text;
	}

	public Object getValue() {
		return value;
	}

	/** Sets the value and shows it in the field, if its controls exist. */
	public void setValue(Object value) {
		this.value = value;
		refreshField();
	}

	void refreshField() {
		if (fieldEditor != null) {
			fieldEditor.refresh();
		}
	}

	/**
	 * The field editor, made on the first call. Its controls are made by getControls(parent); later
	 * calls, with null, give the same field editor.
	 */
	public QMSFieldEditor getFieldEditor(Composite parent) {
		if (fieldEditor == null) {
			fieldEditor = createFieldEditor();
		}
		return fieldEditor;
	}

	protected QMSFieldEditor createFieldEditor() {
		return new QMSFieldEditor(this);
	}

	/** Disposes the field editor's controls. */
	public void dispose() {
		if (fieldEditor != null) {
			fieldEditor.dispose();
			fieldEditor = null;
		}
	}
}
