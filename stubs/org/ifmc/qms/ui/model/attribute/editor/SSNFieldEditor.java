// Stand-in for the framework's org.ifmc.qms.ui.model.attribute.editor.SSNFieldEditor (not served by any
// registry): the text field of an SSN editor, showing the value in the mask ___-__-____.
package org.ifmc.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class SSNFieldEditor extends QMSFieldEditor {
	/** The empty mask, shown when the value holds no digit. */
	public static final String DEFAULT_VALUE = "___-__-____";

	public SSNFieldEditor(SSNEditor editor) {
		super(editor);
	}

	/** The value's digits put into the mask in order, e.g. "123456789" gives "123-45-6789". */
	public String formatStringValue() {
		return PhoneFieldEditor.fillMask(DEFAULT_VALUE, editor.getValue());
	}

	/** The text the field shows: as typed once its controls exist, else the formatted value. */
	public String getStringValue() {
		Control field = getField();
		return field == null ? formatStringValue() : ((Text) field).getText();
	}

	@Override
	protected void showValue(Control field, Object value) {
		String text = formatStringValue();
		if (!text.equals(((Text) field).getText())) {
			((Text) field).setText(text);
		}
	}
}
