// Stand-in for the framework's org.ifmc.qms.search.ui.Messages (not served by any registry): the texts
// of the search form, read from the resource bundle messages.properties beside this class.
package org.ifmc.qms.search.ui;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "org.ifmc.qms.search.ui.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	/** The text of key; a key that is not in the bundle comes back as !key!. */
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
