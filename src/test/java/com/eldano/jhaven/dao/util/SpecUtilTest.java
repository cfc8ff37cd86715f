/*
 * Tests that SpecUtil converts consistently between dates, spec versions, assessment-model
 * numbers, internal versions and item-set codes. The first test builds two topics with inherited
 * helpers, reads every topic back through TopicDAO and derives each spec version from its
 * effective date. The other tests call SpecUtil directly.
 */
package com.eldano.jhaven.dao.util;

import static org.junit.Assert.*;

import com.eldano.jhaven.dao.DbTest;
import com.eldano.jhaven.dao.TopicDAO;
import com.eldano.jhaven.dao.dt.Topic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SpecUtilTest extends DbTest {

	/**
	 * Parses a compact yyyyMMdd string to midnight of that day in the default time zone; input in
	 * any other form throws ParseException.
	 */
	private static Date day(String yyyyMMdd) throws Exception {
		return new SimpleDateFormat("yyyyMMdd").parse(yyyyMMdd);
	}

	@Test
	public void storedAssessmentDatesGiveTheirVersions() throws Exception {
		topic(patient("Smith", "Ann", provider("HHA01", "River")), "01", "2014-12-31", "00", "1");
		topic(patient("Jones", "Bob", null), "04", "2019-01-01", "00", "4");
		Map<String, String> versions = new HashMap<String, String>();
		for (Topic t : new TopicDAO().find()) {
			// The date goes through xmlDateFormat first because buildSpecVersion gives null for a
			// dashed date such as "2019-01-01".
			versions.put(t.getName(), SpecUtil.buildSpecVersion(SpecUtil.formatDate(t.getEffectiveDate(), SpecUtil.xmlDateFormat)));
		}
		// The exact-map check holds only if find returns just these two topics. Topics sharing a
		// name would overwrite each other here.
		assertEquals(Map.of("01", "10.6", "04", "2.30"), versions);
		assertEquals("2.10", SpecUtil.getSpecVersion("10.6"));
		assertEquals("0", SpecUtil.getAssessmentModelVersionFromSpec(SpecUtil.getSpecVersion("10.6")));
		assertFalse(SpecUtil.usesICD10("10.6"));
		assertTrue(SpecUtil.usesICD10("2.30"));
		assertNull("a day that does not exist", SpecUtil.buildSpecVersion("20191332"));
	}

	@Test
	public void modelSpecAndInternalVersionsConvertBothWays() {
		String[] specs = { "2.10", "2.11", "2.12", "2.20", "2.21", "2.30" };
		String[] itemSets = { "C-082009", "C1-012015", "C1-102015", "C2-012017", "C2-012018", "D-012019" };
		// The index is the model number: for example, i = 3 pairs spec "2.20" with model "3" and
		// item set "C2-012017".
		for (int i = 0; i < specs.length; i++) {
			assertEquals(specs[i], SpecUtil.getSpecVersionFromAssessmentModel(String.valueOf(i)));
			assertEquals(String.valueOf(i), SpecUtil.getAssessmentModelVersionFromSpec(specs[i]));
			assertEquals(itemSets[i], SpecUtil.getItemSetVersionCode(specs[i]));
			assertEquals(specs[i], SpecUtil.getSpecVersion(SpecUtil.getInternalVersion(specs[i])));
		}
		// Model "1" is spec "2.11", whose internal version "0.0" differs from the spec, while
		// "2.20" maps to itself.
		assertEquals("0.0", SpecUtil.getInternalVersionFromAssessmentModel("1"));
		assertEquals("2.20", SpecUtil.getInternalVersion("2.20"));
		// Unknown or null inputs give an empty string, not null.
		assertEquals("", SpecUtil.getSpecVersionFromAssessmentModel("6"));
		assertEquals("", SpecUtil.getSpecVersionFromAssessmentModel(null));
		assertEquals("", SpecUtil.getAssessmentModelVersionFromSpec("3.00"));
		assertEquals("", SpecUtil.getItemSetVersionCode("3.00"));
		assertEquals("", SpecUtil.getInternalVersionFromAssessmentModel(""));
	}

	@Test
	public void timePeriodsIncludeTheirFirstAndLastDay() throws Exception {
		// Period bounds are inclusive: the last day of one period and the first day of the next
		// each resolve.
		assertEquals("10.6", SpecUtil.findTimeFrameForDate(day("20141231")).getVersion());
		assertEquals("0.0", SpecUtil.findTimeFrameForDate(day("20150101")).getVersion());
		assertEquals("2.12", SpecUtil.findTimeFrameForDate(day("20161231")).getVersion());
		assertNull(SpecUtil.findTimeFrameForDate(day("20090731")));
		assertEquals(day("20180101"), SpecUtil.getStartDateForInternalVersion("2.21"));
		assertEquals(day("20181231"), SpecUtil.getEndDateForInternalVersion("2.21"));
		// Looking up the spec "2.11" finds nothing, because that frame is keyed by its internal
		// version "0.0".
		assertNull(SpecUtil.findTimeFrameForVersion("2.11"));
		assertEquals("2.20", SpecUtil.buildSpecVersion("20170615"));
		assertNull(SpecUtil.buildSpecVersion("20090731"));
		assertNull(SpecUtil.buildSpecVersion(""));
		assertNull(SpecUtil.buildSpecVersion("2019-01-01"));
	}
}
