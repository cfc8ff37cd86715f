package com.eldano.jhaven.app.exception;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.ifmc.qms.util.LogUtils;

/**
 * The application's handler for errors it cannot recover from: the error is logged and, when asked
 * and the calling thread runs the display, shown to the user.
 */
public class ExceptionHandler
{
	public static void handleException(Throwable t, boolean showDialog)
	{
		String message = t.getMessage() != null ? t.getMessage() : t.toString();
		LogUtils.log(message, "com.eldano.jhaven.app", t);
		Display display = Display.getCurrent();
		if (showDialog && display != null)
		{
			MessageDialog.openError(display.getActiveShell(), "Error", message);
		}
	}
}
