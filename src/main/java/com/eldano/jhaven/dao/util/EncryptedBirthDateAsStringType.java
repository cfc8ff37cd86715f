/*
 * Hibernate type, built on jasypt's encrypted-as-string base, that stores a Date as its
 * millisecond count in decimal text and reads that text back as a date at local midnight.
 */
package com.eldano.jhaven.dao.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.jasypt.hibernate4.type.AbstractEncryptedAsStringType;

public final class EncryptedBirthDateAsStringType extends
	AbstractEncryptedAsStringType {

	protected Object convertToObject(String string) {
		Calendar calendar = Calendar.getInstance();
		// The default zone's raw offset is subtracted first. A resulting hour past 12 rolls to the
		// next day, so 13:00 becomes the following midnight while 12:00 keeps its date, and
		// milliseconds are not reset.
		calendar.setTimeInMillis(- TimeZone.getDefault().getRawOffset() + Long.valueOf(string));
		if (calendar.get(Calendar.HOUR_OF_DAY) > 12) {
			calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		return calendar.getTime();
	}

	protected String convertToString(Object object) {
		return String.valueOf(((Date) object).getTime());
	}

	public Class returnedClass() {
		return Date.class;
	}
}
