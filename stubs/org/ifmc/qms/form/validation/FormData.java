// Stand-in for the framework's org.ifmc.qms.form.validation.FormData (not served by any registry): the
// value of one form field as the form validation sees it.
package org.ifmc.qms.form.validation;

import org.ifmc.qms.expression.engine.data.SingleData;

public class FormData {
	private final SingleData data;

	public FormData(SingleData data) {
		this.data = data;
	}

	/** The flag is not read by anything the plug-in calls. */
	public FormData(SingleData data, Boolean flag) {
		this(data);
	}

	public SingleData getData() {
		return data;
	}
}
