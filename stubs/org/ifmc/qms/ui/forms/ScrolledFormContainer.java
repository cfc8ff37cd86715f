// Stand-in for the framework's org.ifmc.qms.ui.forms.ScrolledFormContainer (not served by any
// registry): a form container whose forms scroll inside a ScrolledComposite with grid layout data.
package org.ifmc.qms.ui.forms;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.ifmc.qms.ui.widget.IWidgetSettings;

public class ScrolledFormContainer extends DefaultFormContainer {
	private ScrolledComposite scrolled;

	/** Returns the ScrolledComposite, whose layout data is a GridData. */
	@Override
	public Control createControl(Composite parent, IWidgetSettings settings) {
		scrolled = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		settings.setupControl(scrolled);
		scrolled.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		Control content = super.createControl(scrolled, settings);
		scrolled.setContent(content);
		scrolled.setExpandHorizontal(true);
		scrolled.setExpandVertical(true);
		scrolled.setMinSize(content.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		return scrolled;
	}

	@Override
	public void dispose() {
		super.dispose();
		if (scrolled != null && !scrolled.isDisposed()) {
			scrolled.dispose();
		}
		scrolled = null;
	}
}
