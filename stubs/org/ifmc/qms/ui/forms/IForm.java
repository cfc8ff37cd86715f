// Stand-in for the framework's org.ifmc.qms.ui.forms.IForm (not served by any registry): a part of a
// screen that makes its SWT controls in a parent and can be disposed.
package org.ifmc.qms.ui.forms;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public interface IForm {

	/** Makes the form's controls in parent and returns the form's top control. */
	Control createControl(Composite parent, IWidgetSettings settings);

	/** Disposes the form's controls. */
	void dispose();
}
