// Stand-in for the framework's org.ifmc.qms.ui.widget.IWidgetSettings (not served by any registry):
// the look the host gives the controls of its forms. The host hands an implementation to
// createControl; the forms pass it on to every control they make.
package org.ifmc.qms.ui.widget;

import org.eclipse.swt.widgets.Control;

public interface IWidgetSettings {

	/** Gives a newly made control the host's look (colours, fonts). */
	void setupControl(Control control);

	/** The SWT style bits the host uses for a kind of control, e.g. "Button.Style". */
	int getStyle(String key);
}
