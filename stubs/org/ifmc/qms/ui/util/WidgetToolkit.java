// Stand-in for the framework's org.ifmc.qms.ui.util.WidgetToolkit (not served by any registry): makes
// the composites and labels of the forms, each with grid layout data that the caller may adjust.
package org.ifmc.qms.ui.util;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class WidgetToolkit {

	/**
	 * A composite laid out in numColumns columns without margins, filling its cell horizontally.
	 */
	public static Composite createComposite(Composite parent, int style, int numColumns) {
		Composite composite = new Composite(parent, style);
		GridLayout layout = new GridLayout(numColumns, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		return composite;
	}

	/** A label with the given text, filling its cell horizontally. */
	public static Label createLabel(Composite parent, String text) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(text);
		label.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		return label;
	}
}
