// Stand-in for the framework's org.ifmc.qms.ui.model.attribute.editor.SSNEditor (not served by any
// registry): a property editor for a social security number, shown by an SSNFieldEditor.
package org.ifmc.qms.ui.model.attribute.editor;

import org.ifmc.qms.ui.widget.IWidgetSettings;

public class SSNEditor extends PropertyEditor {

	public SSNEditor(IWidgetSettings settings) {
		super(settings);
	}

	@Override
	protected QMSFieldEditor createFieldEditor() {
		return new SSNFieldEditor(this);
	}
}
