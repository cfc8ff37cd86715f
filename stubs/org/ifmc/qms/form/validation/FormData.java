// Stand-in for the framework's org.ifmc.qms.form.validation.FormData (not served by any registry): the
// value of one form field as the form validation sees it, with a flag the caller may give.
package org.ifmc.qms.form.validation;

import org.ifmc.qms.expression.engine.data.SingleData;

public class FormData {
	private final SingleData data;
	private final Boolean flag;

	/** The flag is left unset (null). */
	public FormData(SingleData data) {
		this(data, null);
	}

	public FormData(SingleData data, Boolean flag) {
		this.data = data;
		this.flag = flag;
	}

	public SingleData getData() {
		return data;
	}

	public Boolean getFlag() {
		return flag;
	}
}
