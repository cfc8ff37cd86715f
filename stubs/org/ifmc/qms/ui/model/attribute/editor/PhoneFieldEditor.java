// Stand-in for the framework's org.ifmc.qms.ui.model.attribute.editor.PhoneFieldEditor (not served by
// any registry): the text field of a phone editor, showing the value in the mask (___)___-____.
package org.ifmc.qms.ui.model.attribute.editor;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

public class PhoneFieldEditor extends QMSFieldEditor {
	/** The empty mask, shown when the value holds no digit. */
	public static final String DEFAULT_VALUE = "(___)___-____";

	public PhoneFieldEditor(PhoneEditor editor) {
		super(editor);
	}

	/**
	 * The value's digits put into the mask in order, e.g. "1234567890" gives "(123)456-7890"; digits
	 * beyond the mask's ten are dropped, and missing ones stay "_".
	 */
	public String formatStringValue() {
		return fillMask(DEFAULT_VALUE, editor.getValue());
	}

	/** Puts the digits of value into the '_' places of mask, in order. */
	static String fillMask(String mask, Object value) {
		String digits = value == null ? "" : value.toString().replaceAll("[^0-9]", "");
		StringBuilder out = new StringBuilder(mask);
		int d = 0;
		for (int i = 0; i < out.length() && d < digits.length(); i++) {
			if (out.charAt(i) == '_') {
				out.setCharAt(i, digits.charAt(d++));
			}
		}
		return out.toString();
	}

	@Override
	protected void showValue(Control field, Object value) {
		String text = formatStringValue();
		if (!text.equals(((Text) field).getText())) {
			((Text) field).setText(text);
		}
	}
}
