/*
 * Converts birthdates between Date values, strings in several patterns, and a submit code that
 * records which parts of the date are known. The static block fills three maps once, keying
 * FastDateFormat instances by submit code value for screen, submission and report output. The
 * static getters look up a formatter by code and format with it, throwing ParseException when the
 * code has no entry. Instances keep state: calcBirthDate reads an MM-dd-yyyy entry, fills unknown
 * parts with a fixed day or month, and stores the text and the derived code in the two fields that
 * equals, hashCode and toString use.
 */
package com.eldano.jhaven.dao.util;

import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.lang.time.FastDateFormat;
import org.ifmc.qms.util.EncryptionUtil;
import org.jasypt.exceptions.EncryptionOperationNotPossibleException;

public final class BirthdateUtil {
	public static final String dateFormatDisplayFullDatePattern = "MM-dd-yyyy";
	/**
	 * FastDateFormat copies the spaces and dashes literally, so a year-month value displays with
	 * its day position blank.
	 */
	public static final String dateFormatDisplayYearMonthPattern = "MM-  -yyyy";
	/**
	 * getDisplayDatePattern returns this for the "-" code, and getFormattedDateString checks
	 * dateToPattern against it to return eight dashes instead of formatting.
	 */
	public static final String dateFormatDisplayDash = "--";
	public static final String dateFormatDisplayYearOnlyPattern = "  -  -yyyy";
	public static final String dateFormatDisplayReversedFullDatePattern = "yyyy-MM-dd";

	/**
	 * Submission patterns have no separators: 2 July 1980 formats as 19800702 under FULL_DATE,
	 * 198007 under YEAR_MONTH and 1980 under YEAR_ONLY.
	 */
	public static final String dateFormatSubmissionFullDatePattern = "yyyyMMdd";
	public static final String dateFormatSubmissionYearMonthPattern = "yyyyMM";
	public static final String dateFormatSubmissionYearOnlyPattern = "yyyy";

	public static final String dateFormatDisplayReportFullDatePattern = "MM/dd/yyyy";
	public static final String dateFormatDisplayReportYearMonthPattern = "MM/  /yyyy";
	public static final String dateFormatDisplayReportYearOnlyPattern = "  /  /yyyy";

	/**
	 * Keyed by submit code value and written only in the static block, so a lookup with any other
	 * key returns null, which the getters turn into a ParseException.
	 */
	private static final Map<String, FastDateFormat> birthdateSubmitCodeDisplayFormatterCollection = 
		new HashMap<String, FastDateFormat>();
	/**
	 * Unlike the other two maps, this one gets no DASH_ONLY entry.
	 */
	private static final Map<String, FastDateFormat> birthdateSubmitCodeReportDisplayFormatterCollection =
		new HashMap<String, FastDateFormat>();
	private static final Map<String, FastDateFormat> birthdateSubmitCodeSubmissionFormatterCollection =
		new HashMap<String, FastDateFormat>();
	
	static {
		birthdateSubmitCodeDisplayFormatterCollection.put(
			BirthdateSubmitCode.FULL_DATE.getValue(), FastDateFormat.getInstance(dateFormatDisplayFullDatePattern));

		birthdateSubmitCodeDisplayFormatterCollection.put(
			BirthdateSubmitCode.YEAR_ONLY.getValue(), FastDateFormat.getInstance(dateFormatDisplayYearOnlyPattern));

		birthdateSubmitCodeDisplayFormatterCollection.put(
			BirthdateSubmitCode.YEAR_MONTH.getValue(), FastDateFormat.getInstance(dateFormatDisplayYearMonthPattern));
		
		// The entry lets a DASH_ONLY code pass the null-formatter check in
		// getDisplayFormattedDateString; the full-date pattern then formats it unless the code
		// equals "-".
		birthdateSubmitCodeDisplayFormatterCollection.put(
				BirthdateSubmitCode.DASH_ONLY.getValue(), FastDateFormat.getInstance(dateFormatDisplayFullDatePattern));
		
		birthdateSubmitCodeSubmissionFormatterCollection.put(
			BirthdateSubmitCode.FULL_DATE.getValue(), FastDateFormat.getInstance(dateFormatSubmissionFullDatePattern));

		birthdateSubmitCodeSubmissionFormatterCollection.put(
			BirthdateSubmitCode.YEAR_ONLY.getValue(), FastDateFormat.getInstance(dateFormatSubmissionYearOnlyPattern));

		birthdateSubmitCodeSubmissionFormatterCollection.put(
			BirthdateSubmitCode.YEAR_MONTH.getValue(), FastDateFormat.getInstance(dateFormatSubmissionYearMonthPattern));

		birthdateSubmitCodeSubmissionFormatterCollection.put(
				BirthdateSubmitCode.DASH_ONLY.getValue(), FastDateFormat.getInstance(dateFormatSubmissionFullDatePattern));
		
		birthdateSubmitCodeReportDisplayFormatterCollection.put(
				BirthdateSubmitCode.FULL_DATE.getValue(), FastDateFormat.getInstance(dateFormatDisplayReportFullDatePattern));

		birthdateSubmitCodeReportDisplayFormatterCollection.put(
			BirthdateSubmitCode.YEAR_ONLY.getValue(), FastDateFormat.getInstance(dateFormatDisplayReportYearOnlyPattern));

		birthdateSubmitCodeReportDisplayFormatterCollection.put(
			BirthdateSubmitCode.YEAR_MONTH.getValue(), FastDateFormat.getInstance(dateFormatDisplayReportYearMonthPattern));		
	}

	
	/**
	 * Formats a Date for screen display by its submit code; with YEAR_MONTH, 15 March 1980 gives
	 * "03-  -1980".
	 */
	public static String getDisplayFormattedDateString(Date birthdate, String birthdateSubmitCodeValue) throws ParseException {

		if (birthdate == null) {
			throw new java.lang.NullPointerException("Unable to parse a null birthdate.");
		}

		if (birthdateSubmitCodeValue == null) {
			throw new java.lang.NullPointerException(
				"Unable to parse a birthdate with a null birthdate submit code value.");
		}
		
		FastDateFormat dfDisplayFormatted =
			birthdateSubmitCodeDisplayFormatterCollection.get(birthdateSubmitCodeValue);
		// An unknown code is reported as a ParseException at offset 0 rather than failing later on
		// a null formatter.
		if (dfDisplayFormatted == null) {
			throw new ParseException(
		        MessageFormat.format(
							"Unable to format birthdate with the given birthdate submit code of {0}.",
							new Object[] {birthdateSubmitCodeValue}),
                0);
		}

		// This test comes after the lookup, so a "-" code returns dashes only if the map holds a
		// "-" key; otherwise the ParseException above is thrown first.
		if (birthdateSubmitCodeValue.equalsIgnoreCase("-")) {
			return "--------";
		}
		return dfDisplayFormatted.format(birthdate);
	}

	public static String getDbFormattedDateString(Date birthdate){

		if (birthdate == null){
			throw new java.lang.NullPointerException("Unable to parse a null birthdate.");
		}
		// Uses the fixed yyyy-MM-dd pattern whatever the submit code, so 15 March 1980 gives
		// 1980-03-15.
		return DateFormatUtils.format(birthdate, dateFormatDisplayReversedFullDatePattern);	
	}
	
	/**
	 * Follows the same steps as the Date display overload but uses the compact submission
	 * patterns.
	 */
	public static String getSubmissionFormattedDateString(Date birthdate, String birthdateSubmitCodeValue) throws ParseException {
		
		if (birthdate == null) {
			throw new java.lang.NullPointerException("Unable to parse a null birthdate.");
		}

		if (birthdateSubmitCodeValue == null) {
			throw new java.lang.NullPointerException(
			"Unable to parse a birthdate with a null birthdate submit code value.");
		}
		
		FastDateFormat dfSubmissionFormatted =
			birthdateSubmitCodeSubmissionFormatterCollection.get(birthdateSubmitCodeValue);
		if (dfSubmissionFormatted == null) {
			throw new ParseException(
		        MessageFormat.format(
							"Unable to format birthdate with the given birthdate submit code of {0}.",
							new Object[] {birthdateSubmitCodeValue}),
                0);
		}
		
		return dfSubmissionFormatted.format(birthdate);		
	}

	/**
	 * Reformats a date string through a parsed Date; "03-15-1980" read with MM-dd-yyyy and written
	 * with yyyyMMdd gives "19800315".
	 */
	public static String getFormattedDateString(String birthdateStr, String dateCurrentPattern,
			                                    String dateToPattern) throws ParseException {
		if (birthdateStr == null) {
			throw new java.lang.NullPointerException("Unable to parse a null birthdate.");
		}

		if (dateCurrentPattern == null) {
			throw new java.lang.NullPointerException("Unable to use a null current date pattern.");
		}
		
		if (dateToPattern == null) {
			throw new java.lang.NullPointerException("Unable to use a null date pattern.");
		}

		// This check runs before parsing, so with the dash pattern the input string is never
		// parsed and may be anything but null.
		if (dateToPattern.equalsIgnoreCase(BirthdateUtil.dateFormatDisplayDash)) {
			return "--------";
		}

		// A new SimpleDateFormat is built on each call, since that class is not thread-safe. It is
		// lenient by default, so out-of-range fields roll over, and parse(String) ignores trailing
		// text after a match.
		SimpleDateFormat sdf = new SimpleDateFormat(dateCurrentPattern);
		Date parsedDate = sdf.parse(birthdateStr);	
		return DateFormatUtils.format(parsedDate, dateToPattern);
	}

	public static Date getDateFromString(String birthdateStr, String dateCurrentPattern) throws ParseException {
		if (birthdateStr == null) {
			throw new java.lang.NullPointerException("Unable to parse a null birthdate.");
		}

		if (dateCurrentPattern == null) {
			throw new java.lang.NullPointerException("Unable to use a null current date pattern.");
		}

		SimpleDateFormat sdf = new SimpleDateFormat(dateCurrentPattern);
		return sdf.parse(birthdateStr);	
	}
	
	/**
	 * Compares codes case-insensitively; any other code, including an unknown one, falls back to
	 * the full-date pattern.
	 */
	public static String getDisplayDatePattern(String birthdateSubmitCodeValue) {
		if (birthdateSubmitCodeValue == null) {
			throw new NullPointerException(
				"Unable to calculate the date pattern with a null birthdate submit code value.");
		}

		if (StringUtils.equalsIgnoreCase(BirthdateSubmitCode.YEAR_MONTH.getValue(), birthdateSubmitCodeValue)) {
			return dateFormatDisplayYearMonthPattern;
		}
		
		if (StringUtils.equalsIgnoreCase(BirthdateSubmitCode.YEAR_ONLY.getValue(), birthdateSubmitCodeValue)) {
			return dateFormatDisplayYearOnlyPattern;
		}
		
		if (birthdateSubmitCodeValue.equalsIgnoreCase("-")) {
			return "--";
		}
		return dateFormatDisplayFullDatePattern;
	}
	
	/**
	 * Unlike the display mapping there is no dash branch, so "-" gets yyyyMMdd.
	 */
	public static String getSubmissionDatePattern(String birthdateSubmitCodeValue) {
		if (birthdateSubmitCodeValue == null) {
			throw new NullPointerException(
				"Unable to calculate the date pattern with a null birthdate submit code value.");
		}
		
		if (StringUtils.equalsIgnoreCase(BirthdateSubmitCode.YEAR_MONTH.getValue(), birthdateSubmitCodeValue)) {
			return dateFormatSubmissionYearMonthPattern;
		}
		
		if (StringUtils.equalsIgnoreCase(BirthdateSubmitCode.YEAR_ONLY.getValue(), birthdateSubmitCodeValue)) {
			return dateFormatSubmissionYearOnlyPattern;
		}
		
		return dateFormatSubmissionFullDatePattern;
	}
	
	
	/**
	 * Null until calcBirthDate sets it; equals and hashCode compare it together with
	 * birthdateSubmitCode.
	 */
	private String birthdate = null;
	private String birthdateSubmitCode = null;
	
	/**
	 * Calculates a birthdate from the given string and sets the value in the birthdate field of this object.
	 * The birthdate is expected to be formatted as MM-DD-CCYY. Unknown date parts can be left blank or set to zero.
	 * 
	 * @param date the birthdate string
	 * @return (string) birth date in string format
	 */
	public String calcBirthDate(String date) {
		String temp = date;
		boolean isDash = false;
		if (temp.equalsIgnoreCase("--------"))
			isDash = true;
		
		// Each group takes up to 2, 2 and 4 characters of any kind, so blanks and zeros match.
		// find() also accepts a match inside a longer string.
		Pattern datePattern = Pattern.compile("(.{0,2})-(.{0,2})-(.{0,4})");
		
		Matcher m = datePattern.matcher(temp);
		
		// The eight-dash input returns a fixed sentinel date and sets the code but returns before
		// the birthdate field is assigned, so that field keeps its earlier value.
		if (isDash) {
			this.birthdateSubmitCode = BirthdateSubmitCode.DASH_ONLY.getValue();
			return "01-01-1000";
		}
		
		if (m.find()) {
			String mm = StringUtils.trimToEmpty(m.group(1));
			String dd = StringUtils.trimToEmpty(m.group(2));
			String yyyy = StringUtils.trimToEmpty(m.group(3));
			
			// determine any 'blank' date elements.
			boolean isMonthBlank = StringUtils.isBlank(mm);
			boolean isDateBlank = StringUtils.isBlank(dd);
			boolean isYearBlank = StringUtils.isBlank(yyyy);
			// The zero tests compare exact text, so "0" or "000" count as neither blank nor zero.
			boolean isMonthZero = "00".equals(mm);
			boolean isDateZero = "00".equals(dd);
			boolean isYearZero = "0000".equals(yyyy);
			
			// For "  -  -1980" this gives "07-02-1980" and YEAR_ONLY; for "03-  -1980" the next
			// branch gives "03-15-1980" and YEAR_MONTH. If no branch applies, as with "03-15-  ",
			// temp stays as given and birthdateSubmitCode keeps whatever it held before.
			if ((isMonthBlank || isMonthZero) && (isDateBlank || isDateZero) && !isYearBlank && !isYearZero) {
				// month and date unknown.  Assume july 2.
				temp = "07-" + "02-" + yyyy;
				this.birthdateSubmitCode = BirthdateSubmitCode.YEAR_ONLY.getValue();
			} else if ((isDateBlank || isDateZero) && !isMonthBlank && !isMonthZero && !isYearBlank && !isYearZero) {
				// date unknown.  Assume 15th of month.
				temp = mm + "-" + "15-" + yyyy;
				this.birthdateSubmitCode = BirthdateSubmitCode.YEAR_MONTH.getValue();
			} else if (!isDateBlank && !isDateZero && !isMonthBlank && !isMonthZero && !isYearBlank && !isYearZero) {
				// full date
				this.birthdateSubmitCode = BirthdateSubmitCode.FULL_DATE.getValue();
			}
			
		} else {
			// The exception is thrown and caught right here, so a non-matching string is stored
			// and returned unchanged and the code is not updated.
			try {
				throw new ParseException(MessageFormat.format("Unable to parse string date {0}.  Expect pattern is MM-dd-yyyy",
										 new Object[] {temp}),
										 0);
			} catch (ParseException pe) {
				// nothing needed here.
			}	
		}
		// Stores the filled-in string, or the input when nothing was filled.
		this.birthdate = temp;
		return temp;
	}
	
	
	/**
	 * @return the birthdate
	 */
	public String getBirthdate() {
		return birthdate;
	}

	/**
	 * @return the birthdateSubmitCode
	 */
	public String getBirthdateSubmitCode() {
		return birthdateSubmitCode;
	}
	
	/**
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// 17 and 37 are the builder's seed and multiplier, and both fields are appended to match
		// equals.
		return new HashCodeBuilder(17, 37).append(birthdate).append(birthdateSubmitCode).toHashCode();
	}

	/** 
	 * Compares this object to the given object.
	 * @param obj the object to compare to
	 * @return true if the objects are considered equal
	 */
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (!(obj instanceof BirthdateUtil)) {
			return false;
		} else if (this.getClass() != obj.getClass()) {
			// The exact class check makes a subclass instance unequal to this class even though
			// the instanceof test passed.
			return false;
		}
		BirthdateUtil other = (BirthdateUtil) obj;
		return new EqualsBuilder()
		   .append(this.birthdate, other.birthdate)
		   .append(this.birthdateSubmitCode, other.birthdateSubmitCode).isEquals();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new ToStringBuilder(this)
		           .append("birthdate", this.birthdate)
				   .append("birthdateSubmitCode", this.birthdateSubmitCode).toString();
	}
	 
	/**
	 * Formats an encrypted stored birthdate for reports with the slash patterns; with YEAR_ONLY it
	 * gives "  /  /1980".
	 */
	public static String getDisplayReportFormattedDateString(String birthdate, String birthdateSubmitCodeValue) 
	throws ParseException{
		String deBD ="";
		String deBSD= "";
		
		try {
			// The result must be a decimal millisecond count for the Long conversion below. If the
			// call throws, the stack trace is printed and the exception thrown on.
			deBD = EncryptionUtil.de(birthdate);
			deBSD =  birthdateSubmitCodeValue;
		} catch (EncryptionOperationNotPossibleException ex) {
			ex.printStackTrace();
			throw ex;
		}

		// The code is checked only after decryption, so decryption runs first even when the code
		// is null.
		if (deBSD == null) {
			throw new NullPointerException("Unable to use a null birthdate code.");
		}

		if (deBSD.equalsIgnoreCase("-")) {
			return "--------";
		}
		
		FastDateFormat dfDisplayFormatted =
			birthdateSubmitCodeReportDisplayFormatterCollection.get(deBSD);
		
		// Text from the decryption that is not a decimal number makes the Long constructor throw
		// NumberFormatException.
		Date bday = new Date(new Long(deBD));
		return dfDisplayFormatted.format(bday);
	
	}

	/**
	 * Parses stored text by letter code, where "M" reads yyyy, "S" reads yyyy-MM-dd and "D" reads
	 * yyyy-MM. "D" with "1980-03" gives 1 March 1980. The same letter is then used as the display
	 * map key.
	 */
	public static String getDisplayFormattedDateString(String birthdate, String birthdateSubmitCodeValue)
			throws ParseException {
		Date date = null;

		// A null code throws NullPointerException here, since no null check comes first.
		if (birthdateSubmitCodeValue.equalsIgnoreCase("M")) {
			date = new SimpleDateFormat("yyyy").parse(birthdate);
		} else if (birthdateSubmitCodeValue.equalsIgnoreCase("S")) {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(birthdate);
		} else if (birthdateSubmitCodeValue.equalsIgnoreCase("D")) {
			date = new SimpleDateFormat("yyyy-MM").parse(birthdate);
		}

		if (birthdateSubmitCodeValue.equalsIgnoreCase("-")) {
			return "--------";
		}

		// Any code other than the three letters and "-" leaves date null and ends here, before the
		// formatter lookup.
		if (date == null) {
			throw new java.lang.NullPointerException("Unable to parse a null birthdate.");
		}

		FastDateFormat dfDisplayFormatted = birthdateSubmitCodeDisplayFormatterCollection
				.get(birthdateSubmitCodeValue);
		if (dfDisplayFormatted == null) {
			throw new ParseException(
					MessageFormat.format("Unable to format birthdate with the given birthdate submit code of {0}.",
							new Object[] { birthdateSubmitCodeValue }),
					0);
		}

		return dfDisplayFormatted.format(date);
	}
}
