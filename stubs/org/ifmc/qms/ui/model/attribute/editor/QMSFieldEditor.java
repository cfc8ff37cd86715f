// Stand-in for the framework's org.ifmc.qms.ui.model.attribute.editor.QMSFieldEditor (not served by any
// registry): the SWT controls of a property editor, a label and a field. The field shows the editor's
// value, and what the user enters in it becomes the editor's value. This plain one is a text field.
package org.ifmc.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public class QMSFieldEditor {
	protected final PropertyEditor editor;
	private Label label;
	private Control field;
	private boolean editable = true;
	/** True while the field and the value are brought in line, so neither echoes the other. */
	private boolean updating = false;

	public QMSFieldEditor(PropertyEditor editor) {
		this.editor = editor;
	}

	/** The label and the field, made in parent on the first call. */
	public Control[] getControls(Composite parent) {
		if (field == null || field.isDisposed()) {
			IWidgetSettings settings = editor.getSettings();
			label = new Label(parent, SWT.NONE);
			label.setText(editor.getLabelText());
			field = createField(parent);
			if (settings != null) {
				settings.setupControl(label);
				settings.setupControl(field);
			}
			applyEditable(field, editable);
			refresh();
		}
		return new Control[] { label, field };
	}

	/** The field control, or null before getControls. */
	protected Control getField() {
		return field == null || field.isDisposed() ? null : field;
	}

	protected Control createField(Composite parent) {
		final Text text = new Text(parent, SWT.BORDER | SWT.SINGLE);
		text.addListener(SWT.Modify, e -> fieldChanged(text.getText()));
		return text;
	}

	/** Shows the value in the field. */
	protected void showValue(Control field, Object value) {
		String text = value == null ? "" : value.toString();
		if (!text.equals(((Text) field).getText())) {
			((Text) field).setText(text);
		}
	}

	protected void applyEditable(Control field, boolean editable) {
		((Text) field).setEditable(editable);
	}

	/** Called by the field when the user changed it. */
	protected void fieldChanged(Object value) {
		if (updating) {
			return;
		}
		updating = true;
		try {
			editor.setValue(value);
		} finally {
			updating = false;
		}
	}

	void refresh() {
		Control f = getField();
		if (f == null || updating) {
			return;
		}
		updating = true;
		try {
			showValue(f, editor.getValue());
		} finally {
			updating = false;
		}
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
		if (getField() != null) {
			applyEditable(field, editable);
		}
	}

	void dispose() {
		if (label != null && !label.isDisposed()) {
			label.dispose();
		}
		if (field != null && !field.isDisposed()) {
			field.dispose();
		}
		label = null;
		field = null;
	}
}
