// Stand-in for the framework's org.ifmc.qms.util.PerspectiveUtils (not served by any registry). The
// workbench, which knows the active perspective, is the host and is not rebuilt: the current
// perspective id is the setting "perspective.id".
package org.ifmc.qms.util;

public class PerspectiveUtils {

	public static String getCurrentPerspectiveId() {
		return PropertiesUtil.getProperty("perspective.id", "com.eldano.jhaven.app.perspective");
	}
}
