/*
 * Checks three parts of PatientUtil against patients saved through PatientDAO: resident matching,
 * the per-agency cache of last names and the required-field check. residentMatchCriteria returns a
 * list of matched id, rule number, flag and message, or null when no patient of the resident's
 * agency qualifies. getKeysFromLastName reads a cache that cacheLastNames and addToCache fill per
 * agency, so patients saved later stay unseen until their agency is cached again.
 */
package com.eldano.jhaven.dao.util;

import static org.junit.Assert.*;

import com.eldano.jhaven.dao.DbTest;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Set;

import org.junit.Test;

public class PatientUtilTest extends DbTest {

	/**
	 * Builds an unsaved patient born 03-04-1950 with gender code 2, usable both as a stored row
	 * and as an incoming resident.
	 */
	private static Patient person(String last, String first, String ssn, String medicare, Provider agency)
			throws Exception {
		Patient p = new Patient();
		p.setLastName(last);
		p.setFirstName(first);
		p.setSocialSecurityNumber(ssn);
		p.setMedicareNumber(medicare);
		p.setBirthDate(new SimpleDateFormat("MM-dd-yyyy").parse("03-04-1950"));
		p.setGenderCode("2");
		p.setProvider(agency);
		return p;
	}

	@Test
	public void anIncomingResidentIsMatchedToTheAgencysPatient() throws Exception {
		Provider river = provider("HHA01", "River");
		Patient ann = person("Smith", "Ann", "123-45-6789", null, river);
		new PatientDAO().save(ann);
		new PatientDAO().save(person("Smith", "Bea", null, "1234-5678A", river));
		// A Lake patient with the same name and number exists, yet the match below is River's ann,
		// so matching stays within the resident's agency.
		new PatientDAO().save(person("Smith", "Ann", "123-45-6789", null, provider("HHA02", "Lake")));
		PatientUtil util = new PatientUtil();

		// The incoming last name has a leading space and upper case, and the number has no dashes,
		// yet rule 1 still matches ann.
		List<Object> match = util.residentMatchCriteria(person(" SMITH", "Ann", "123456789", null, river), false);
		assertEquals(ann.getId(), match.get(0));
		assertEquals(1, match.get(1));
		assertEquals(false, match.get(2));
		assertEquals("Matched existing patient by rule 1: Social Security number, last name, birth date and gender.", match.get(3));

		Patient married = person("Brown", "Ann", "123-45-6789", null, river);
		assertNull("only the same last name is looked at", util.residentMatchCriteria(married, false));
		// With the second argument true a different last name is allowed: the same number matches
		// ann by rule 4, with the flag true.
		match = util.residentMatchCriteria(married, true);
		assertEquals(List.of(ann.getId(), 4, true), match.subList(0, 3));
		assertNull("no agency", util.residentMatchCriteria(person("Smith", "Ann", "123-45-6789", null, null), true));
	}

	@Test
	public void lastNamesAreCachedPerAgency() throws Exception {
		Provider river = provider("HHA01", "River");
		Provider lake = provider("HHA02", "Lake");
		Patient ann = patient("Smith", "Ann", river);
		patient("Jones", "Bob", river);
		Patient cy = patient("Smith", "Cy", lake);
		PatientUtil util = new PatientUtil();
		util.cacheLastNames(river.getId());
		util.cacheLastNames(lake.getId());
		assertEquals(List.of(ann.getId()), util.getKeysFromLastName(river.getId(), "SMITH"));
		assertEquals(List.of(cy.getId()), util.getKeysFromLastName(lake.getId(), "smith"));

		Patient dee = patient("Smith", "Dee", river);
		// Dee was saved after River was cached, so the count stays one until cacheLastNames
		// rebuilds River's entry.
		assertEquals(1, util.getKeysFromLastName(river.getId(), "smith").size());
		util.cacheLastNames(river.getId());
		assertEquals(Set.of(ann.getId(), dee.getId()), Set.copyOf(util.getKeysFromLastName(river.getId(), "smith")));

		Patient added = new Patient();
		added.setId("new-1");
		added.setLastName("Smith");
		added.setProvider(lake);
		// addToCache files an unsaved patient under its provider's id and last name, and lookups
		// ignore case.
		util.addToCache(added);
		assertEquals(Set.of(cy.getId(), "new-1"), Set.copyOf(util.getKeysFromLastName(lake.getId(), "smith")));
		assertTrue(util.getKeysFromLastName(lake.getId(), "Jones").isEmpty());
	}

	@Test
	public void verifyListsTheMissingRequiredFields() throws Exception {
		// Each missing required field is listed with its code, comma-separated in form order; an
		// empty string means nothing is missing.
		assertEquals("Last Name (M0040), Birth Date (M0066), Gender (M0069)", PatientUtil.verifyPatient(new Patient()));
		Patient p = person("Smith", "Ann", null, null, null);
		assertEquals("", PatientUtil.verifyPatient(p));
		p.setBirthDate((java.util.Date) null);
		assertEquals("Birth Date (M0066)", PatientUtil.verifyPatient(p));
	}
}
