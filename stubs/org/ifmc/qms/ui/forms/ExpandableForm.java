// Stand-in for the framework's org.ifmc.qms.ui.forms.ExpandableForm (not served by any registry): a
// form whose body is a group that shows the form's heading text above its client area.
package org.ifmc.qms.ui.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public abstract class ExpandableForm extends DefaultForm {
	private String headingText = "";

	public void setHeadingText(String text) {
		headingText = text == null ? "" : text;
		if (getControl() instanceof Group && !getControl().isDisposed()) {
			((Group) getControl()).setText(headingText);
		}
	}

	@Override
	protected Composite createBody(Composite parent) {
		Group group = new Group(parent, SWT.NONE);
		group.setText(headingText);
		return group;
	}
}
