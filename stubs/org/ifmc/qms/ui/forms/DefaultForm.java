// Stand-in for the framework's org.ifmc.qms.ui.forms.DefaultForm (not served by any registry): a form
// whose body is a composite made in the parent, holding the client area that the subclass makes.
package org.ifmc.qms.ui.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public abstract class DefaultForm implements IForm {
	private Composite control;

	/**
	 * Makes the body, then the client area inside it. The body is already the form's control while
	 * createClientArea runs.
	 */
	public Control createControl(Composite parent, IWidgetSettings settings) {
		control = createBody(parent);
		settings.setupControl(control);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		control.setLayout(layout);
		if (parent.getLayout() instanceof GridLayout) {
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		Control client = createClientArea(control, settings);
		if (client != null && client.getLayoutData() == null) {
			client.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		return control;
	}

	/** The composite that holds the client area. */
	protected Composite createBody(Composite parent) {
		return new Composite(parent, SWT.NONE);
	}

	/** Makes the form's own controls in parent and returns the top one. */
	protected abstract Control createClientArea(Composite parent, IWidgetSettings settings);

	/** The form's body, or null before createControl and after dispose. */
	public Control getControl() {
		return control;
	}

	public void dispose() {
		if (control != null && !control.isDisposed()) {
			control.dispose();
		}
		control = null;
	}
}
