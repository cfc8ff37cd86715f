// Stand-in for the framework's org.ifmc.qms.util.PropertiesUtil (not served by any registry): the
// host's settings. They are read from the file qms.properties in the working directory (another file
// with -Dqms.settings=path); a system property of the same name wins over the file.
package org.ifmc.qms.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesUtil {
	private static Properties settings;

	public static synchronized String getProperty(String key, String defaultValue) {
		if (settings == null) {
			settings = new Properties();
			try (InputStream in = new FileInputStream(System.getProperty("qms.settings", "qms.properties"))) {
				settings.load(in);
			} catch (IOException e) {
				LogUtils.log("No settings file: " + e.getMessage(), "org.ifmc.qms.util");
			}
		}
		return System.getProperty(key, settings.getProperty(key, defaultValue));
	}
}
