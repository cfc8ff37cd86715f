/*
 * Tests the helpers that need no database. AgeCalculation gives an age, or a reverse age, from
 * month, day and year against today. The other tests cover FastProp.removeAnswer filtering,
 * ExportsManager's shared listeners and reset, BirthdateUtil value equality and
 * BirthdateSubmitCode lookups. Dates are built from Calendar.getInstance, so the expectations hold
 * on any run date.
 */
package com.eldano.jhaven.dao.util;

import static org.junit.Assert.*;

import java.beans.PropertyChangeEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/** The helpers that need neither database nor screen. */
public class HelpersTest {

	@Test
	public void ageFromMonthDayYear() throws Exception {
		Calendar now = Calendar.getInstance();
		int year = now.get(Calendar.YEAR);
		// Someone born January 1 forty years back is 40 on any run date.
		assertEquals(Integer.valueOf(40), AgeCalculation.getAge(1, 1, year - 40));
		// The string overload parses each part; non-numeric text throws NumberFormatException, as
		// a test below shows.
		assertEquals(Integer.valueOf(10), AgeCalculation.getAge("1", "1", String.valueOf(year - 10)));
		// on the birthday itself the new year already counts
		assertEquals(Integer.valueOf(30), AgeCalculation.getAge(now.get(Calendar.MONTH) + 1, now.get(Calendar.DATE), year - 30));

		// run as a program it computes the age of its fixed valid date and prints nothing
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			AgeCalculation.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("", printed.toString());
	}

	@Test
	public void invalidOrFutureDatesGiveNull() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertNull(AgeCalculation.getAge(13, 1, 1950));
		// April 31, February 29 in 1951 and month 13 are rejected, while 1952 is a leap year, so
		// its February 29 is accepted.
		assertNull(AgeCalculation.getAge(4, 31, 1950));
		assertNull(AgeCalculation.getAge(2, 29, 1951));
		assertEquals(Integer.valueOf(year - 1952), AgeCalculation.getAge(2, 29, 1952));
		// A birth year after the current one gives null.
		assertNull(AgeCalculation.getAge(1, 1, year + 1));
	}

	@Test
	public void reverseAgeCountsTheYearsAhead() {
		// tomorrow's month and day, four years ahead
		Calendar later = Calendar.getInstance();
		// Tomorrow's date, four years on, is four whole years away.
		later.add(Calendar.DATE, 1);
		int year = Calendar.getInstance().get(Calendar.YEAR);
		assertEquals(Integer.valueOf(4), AgeCalculation.getReverseAge(later.get(Calendar.MONTH) + 1, later.get(Calendar.DATE), year + 4));
	}

	@Test(expected = NumberFormatException.class)
	public void nonNumericTextThrows() {
		AgeCalculation.getAge("June", "1", "1950");
	}

	@Test
	public void removeAnswerDropsMatchingAndBlankValues() {
		FastProp p = new FastProp();
		p.setProperty("a", " n/a ");
		p.setProperty("b", "   ");
		p.setProperty("c", "yes");
		// removeAnswer matches trimmed values ignoring case and also drops blank ones. It returns
		// a new FastProp and leaves all three of the original's entries.
		FastProp kept = p.removeAnswer("N/A");
		assertEquals(1, kept.getMap().size());
		assertEquals("yes", kept.getProperty("c"));
		assertEquals(3, p.getMap().size());
	}

	@Test
	public void exportListenersGetTheFiredObjectUntilReset() {
		List<Object> got = new ArrayList<Object>();
		ExportsManager.getInstance().addListener((PropertyChangeEvent e) -> got.add(e.getNewValue()));
		ExportsManager.getInstance().firePropertyChange("topic-1");
		assertEquals(List.of("topic-1"), got);
		// reset drops the instance and its listeners, so topic-2 reaches nobody and the list stays
		// at one.
		ExportsManager.reset();
		ExportsManager.getInstance().firePropertyChange("topic-2");
		assertEquals(1, got.size());
	}

	@Test
	public void birthDatesCompareAndPrintByValue() {
		BirthdateUtil a = new BirthdateUtil();
		assertTrue(a.toString().endsWith("[birthdate=<null>,birthdateSubmitCode=<null>]"));
		// Day 00 is accepted, and two objects built from the same text are equal with equal hash
		// codes.
		a.calcBirthDate("03-00-1950");
		BirthdateUtil b = new BirthdateUtil();
		b.calcBirthDate("03-00-1950");
		assertEquals(a, b);
		assertEquals(a.hashCode(), b.hashCode());
		b.calcBirthDate("03-04-1950");
		assertNotEquals(a, b);
	}

	@Test
	public void submitCodeLookups() {
		assertSame(BirthdateSubmitCode.YEAR_ONLY, BirthdateSubmitCode.getByLiteral("YEAR_ONLY"));
		assertEquals("M", BirthdateSubmitCode.YEAR_ONLY.getValue());
		assertSame(BirthdateSubmitCode.FULL_DATE, BirthdateSubmitCode.getByName(BirthdateSubmitCode.FULL_DATE.getName()));
		// getByLiteral matches the literal YEAR_ONLY, not its value M.
		assertNull(BirthdateSubmitCode.getByLiteral("M"));
		assertNull(BirthdateSubmitCode.getByName(null));
	}
}
