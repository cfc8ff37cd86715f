// Stand-in for the framework's org.ifmc.qms.ui.model.attribute.editor.ComboBoxEditor (not served by any
// registry): a property editor whose input, a combo value adapter, holds the value and offers the
// items; its field editor is a combo box.
package org.ifmc.qms.ui.model.attribute.editor;

import java.beans.PropertyChangeListener;

import org.ifmc.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public class ComboBoxEditor extends PropertyEditor {
	private DefaultComboBoxValueAdapter input;
	private final PropertyChangeListener inputListener = event -> refreshField();

	public ComboBoxEditor(IWidgetSettings settings) {
		super(settings);
	}

	public DefaultComboBoxValueAdapter getInput() {
		return input;
	}

	/** Uses input for the value and the items; the field shows each change of its value. */
	public void setInput(DefaultComboBoxValueAdapter input) {
		if (this.input != null) {
			this.input.removeValueChangeListener(inputListener);
		}
		this.input = input;
		if (input != null) {
			input.addValueChangeListener(inputListener);
		}
		refreshField();
	}

	/** The items the input offers; none without an input. */
	Object[] getItems() {
		return input == null ? new Object[0] : input.getItems();
	}

	@Override
	public Object getValue() {
		return input == null ? null : input.getValue();
	}

	@Override
	public void setValue(Object value) {
		if (input == null) {
			setInput(new DefaultComboBoxValueAdapter());
		}
		input.setValue(value);
	}

	@Override
	protected QMSFieldEditor createFieldEditor() {
		return new ComboBoxFieldEditor(this);
	}

	@Override
	public void dispose() {
		if (input != null) {
			input.dispose();
			input = null;
		}
		super.dispose();
	}
}
