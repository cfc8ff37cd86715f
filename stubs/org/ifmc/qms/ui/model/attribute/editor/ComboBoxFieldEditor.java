// Stand-in for the framework's org.ifmc.qms.ui.model.attribute.editor.ComboBoxFieldEditor (not served by
// any registry): the combo box of a combo box editor, filled with the items of the editor's input. A
// drop-down one is read-only (a listed item must be picked); otherwise text may be typed.
package org.ifmc.qms.ui.model.attribute.editor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ComboBoxFieldEditor extends QMSFieldEditor {
	private boolean dropDown = false;

	public ComboBoxFieldEditor(ComboBoxEditor editor) {
		super(editor);
	}

	/** The combo box, or null before getControls. */
	public Combo getComboField() {
		return (Combo) getField();
	}

	/** Takes effect when the controls are made. */
	public void setDropDown(boolean dropDown) {
		this.dropDown = dropDown;
	}

	public boolean isDropDown() {
		return dropDown;
	}

	@Override
	protected Control createField(Composite parent) {
		final Combo combo = new Combo(parent, dropDown ? SWT.DROP_DOWN | SWT.READ_ONLY : SWT.DROP_DOWN);
		for (Object item : ((ComboBoxEditor) editor).getItems()) {
			combo.add(String.valueOf(item));
		}
		combo.addListener(SWT.Modify, e -> fieldChanged(combo.getText()));
		combo.addListener(SWT.Selection, e -> fieldChanged(combo.getText()));
		return combo;
	}

	/** Selects the item equal to the value; an editable combo shows any other value as its text. */
	@Override
	protected void showValue(Control field, Object value) {
		Combo combo = (Combo) field;
		String text = value == null ? "" : value.toString();
		if (text.equals(combo.getText())) {
			return;
		}
		int index = combo.indexOf(text);
		if (index >= 0) {
			combo.select(index);
		} else if (dropDown) {
			combo.deselectAll();
		} else {
			combo.setText(text);
		}
	}

	/** A combo that may not be edited is disabled. */
	@Override
	protected void applyEditable(Control field, boolean editable) {
		field.setEnabled(editable);
	}
}
