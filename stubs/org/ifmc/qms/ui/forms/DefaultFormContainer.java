// Stand-in for the framework's org.ifmc.qms.ui.forms.DefaultFormContainer (not served by any
// registry): holds forms and puts them, one under the other, into a composite in the host's parent.
package org.ifmc.qms.ui.forms;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public class DefaultFormContainer {
	private final List<IForm> forms = new ArrayList<IForm>();
	private Composite control;

	public void addForm(IForm form) {
		forms.add(form);
	}

	/** Makes a composite in parent holding the controls of the forms in the order they were added. */
	public Control createControl(Composite parent, IWidgetSettings settings) {
		control = new Composite(parent, SWT.NONE);
		settings.setupControl(control);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		control.setLayout(layout);
		if (parent.getLayout() instanceof GridLayout) {
			control.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		}
		for (IForm form : forms) {
			form.createControl(control, settings);
		}
		return control;
	}

	/** Disposes the forms, then the composite that held them. */
	public void dispose() {
		for (IForm form : forms) {
			form.dispose();
		}
		forms.clear();
		if (control != null && !control.isDisposed()) {
			control.dispose();
		}
		control = null;
	}
}
