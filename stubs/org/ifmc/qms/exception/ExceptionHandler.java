// Stand-in for the framework's org.ifmc.qms.exception.ExceptionHandler (not served by any registry):
// logs an exception under the plug-in id and, when asked and a display runs on this thread, shows it
// in an error dialog.
package org.ifmc.qms.exception;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.ifmc.qms.util.LogUtils;

public class ExceptionHandler {

	public static void handleException(Throwable t, String pluginId, boolean showDialog) {
		String message = t.getMessage() == null ? t.toString() : t.getMessage();
		LogUtils.log(message, pluginId, t);
		if (showDialog) {
			Display display = Display.getCurrent();
			if (display != null) {
				MessageDialog.openError(display.getActiveShell(), "Error", message);
			}
		}
	}
}
