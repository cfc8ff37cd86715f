// Stand-in for the framework's org.ifmc.qms.util.DateUtils (not served by any registry): date text.
package org.ifmc.qms.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/** The date in the SimpleDateFormat pattern, or "" for no date. */
	public static String getDate(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern).format(date);
	}
}
