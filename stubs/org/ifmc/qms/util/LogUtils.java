// Stand-in for the framework's org.ifmc.qms.util.LogUtils (not served by any registry): writes the
// plug-ins' messages to java.util.logging under the plug-in id.
package org.ifmc.qms.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class LogUtils {

	public static void log(String message, String pluginId) {
		Logger.getLogger(pluginId).info(message);
	}

	public static void log(String message, String pluginId, Throwable t) {
		Logger.getLogger(pluginId).log(Level.SEVERE, message, t);
	}

	/** severity as in org.eclipse.core.runtime.IStatus: 1 info, 2 warning, 4 error */
	public static void log(String message, String pluginId, int severity) {
		Logger.getLogger(pluginId).log(severity >= 4 ? Level.SEVERE : severity == 2 ? Level.WARNING : Level.INFO, message);
	}
}
