// Stand-in for the framework's org.ifmc.qms.ui.model.attribute.editor.PhoneEditor (not served by any
// registry): a property editor for a phone number, shown by a PhoneFieldEditor.
package org.ifmc.qms.ui.model.attribute.editor;

import org.ifmc.qms.ui.widget.IWidgetSettings;

public class PhoneEditor extends PropertyEditor {

	public PhoneEditor(IWidgetSettings settings) {
		super(settings);
	}

	@Override
	protected QMSFieldEditor createFieldEditor() {
		return new PhoneFieldEditor(this);
	}
}
