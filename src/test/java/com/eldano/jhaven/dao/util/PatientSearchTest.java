/*
 * Drives the patient search end to end against patients saved before each test. Each criterion is
 * cloned from the templates on the search form that PatientMap loads. The criteria go to a
 * SearchUtil given PatientMap's descriptions and method map, and startNoWindow runs it. Results
 * are cut down to sorted sets of last names so assertions compare sets. Setup logs in last as
 * admin on River, which every search uses until a test logs in again as a Lake user to check that
 * only Lake's patients come back.
 */
package com.eldano.jhaven.dao.util;

import static org.junit.Assert.*;

import com.eldano.jhaven.dao.DbTest;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.ifmc.qms.hibernate.dao.PagingModel;
import org.ifmc.qms.search.util.Operator;
import org.ifmc.qms.search.util.SearchCriteria;
import org.junit.Before;
import org.junit.Test;

public class PatientSearchTest extends DbTest {

	private Provider river;
	private Provider lake;
	private Patient smith;
	private Patient jones;

	/**
	 * Saves a patient with a month-day-year birth date, submit code, gender code and agency, and
	 * returns it so a test can change it and save again.
	 */
	static Patient resident(String last, String first, String birth, String code, String gender, Provider agency)
			throws Exception {
		Patient p = new Patient();
		p.setLastName(last);
		p.setFirstName(first);
		p.setBirthDate(new SimpleDateFormat("MM-dd-yyyy").parse(birth));
		p.setBirthDateSubmitCode(code);
		p.setGenderCode(gender);
		p.setProvider(agency);
		new PatientDAO().save(p);
		return p;
	}

	@Before
	public void residents() throws Exception {
		river = provider("HHA01", "River");
		lake = provider("HHA02", "Lake");
		// Only Lake gets a state code, which lets the agency-state criteria tell the two agencies
		// apart; saving again stores the change.
		lake.setFacilityStateCode("NE");
		new com.eldano.jhaven.dao.ProviderDAO().save(lake);
		smith = resident("Smith", "Ann", "03-04-1950", "S", "2", river);
		// Ethnicity holds comma-separated codes, so the check-box tests can match either 2 or 6 in
		// this value.
		smith.setEthnicityCode("2,6");
		new PatientDAO().save(smith);
		resident("Smithers", "Bob", "07-02-1950", "M", "1", river);
		jones = resident("Jones", "Cy", "05-06-1960", "S", "1", lake);
		login("admin", "1", river);
	}

	/** A row of the patient search form, filled in as SearchForm.getCriteriaList fills it. */
	static SearchCriteria row(String field, Operator op, String text) throws Exception {
		// The form keeps its templates in a private criteria field, read here by reflection; the
		// match is cloned so the shared template is not changed.
		Field f = SearchForm.class.getDeclaredField("criteria");
		f.setAccessible(true);
		for (SearchCriteria template : (SearchCriteria[]) f.get(PatientMap.loadSearchArea(null).getSearchForm())) {
			if (template.getFieldDesc().equals(field)) {
				SearchCriteria sc = (SearchCriteria) template.clone();
				sc.setValue(text);
				sc.setOp(op);
				// For a field with a choice list, text that equals a choice's label ignoring case
				// is swapped for that choice, so "female" becomes the Female value; text matching
				// no label stays a plain string.
				for (Object o : sc.getValues()) {
					if (sc.getLabelProvider() != null && text.equalsIgnoreCase(sc.getLabelProvider().getText(o))) {
						sc.setValue(o);
					}
				}
				return sc;
			}
		}
		throw new AssertionError("no field " + field);
	}

	static SearchUtil search(SearchCriteria... criteria) {
		SearchUtil su = new SearchUtil(criteria, null);
		// Both maps come from PatientMap, the same source as the templates used by row, so field
		// names and lookups agree.
		su.setDescriptions(PatientMap.getDescriptions());
		su.setMethodHashMap(PatientMap.getMethodHashMap());
		return su;
	}

	static Set<String> names(SearchCriteria... criteria) throws Exception {
		return names(search(criteria).startNoWindow());
	}

	static Set<String> names(Collection<?> patients) {
		// A TreeSet keeps names sorted and drops repeats, so two patients with one last name count
		// once.
		Set<String> names = new TreeSet<String>();
		for (Object p : patients) {
			names.add(((Patient) p).getLastName());
		}
		return names;
	}

	@Test
	public void formCriteriaFindPatientsForAnAdministratorOrWithinTheUsersAgency() throws Exception {
		assertEquals(Set.of("Smith", "Smithers"), names(row("Last Name", Operator.LIKE, "SMI")));
		Collection<?> found = search(row("Last Name", Operator.LIKE, "smi"), row("Gender", Operator.EQ, "female")).startNoWindow();
		assertEquals(1, found.size());
		Patient p = (Patient) found.iterator().next();
		assertEquals(smith.getId(), p.getId());
		assertEquals("River", ((Provider) p.getProvider()).getFacilityName());
		assertEquals("a misspelt answer finds nobody", Set.of(), names(row("Gender", Operator.EQ, "Femal")));
		// Smyth is saved after a search that found nobody, and the next Female search lists Smyth,
		// so a run sees rows saved since the previous one.
		resident("Smyth", "Dee", "01-01-1970", "S", "2", river);
		assertEquals("saved after a search that found nobody", Set.of("Smith", "Smyth"), names(row("Gender", Operator.EQ, "Female")));

		login("ann", "2", lake);
		// Logged in on Lake, even a one-letter last-name search finds only Jones, and an explicit
		// River criterion does not widen it.
		assertEquals(Set.of("Jones"), names(row("Last Name", Operator.LIKE, "s")));
		assertEquals("another agency is not searched", Set.of("Jones"),
				names(CriteriaUtil.newCriteria("provider", river)[0], row("Last Name", Operator.LIKE, "s")));
	}

	@Test
	public void agencyAndAgencyStateCriteria() throws Exception {
		assertEquals(Set.of("Smith", "Smithers"), names(CriteriaUtil.newCriteria("provider", river)));
		assertEquals(Set.of("Jones"), names(CriteriaUtil.newCriteria("provider.stateCode", "NE")));
		assertEquals(Set.of("Smith", "Smithers"), names(CriteriaUtil.newCriteria("provider.stateCode", "NE", Operator.NE)));
		// The two criteria must both hold: River's patients are not in a Nebraska agency, so
		// nothing matches.
		assertEquals(Set.of(), names(CriteriaUtil.newCriteria("provider", river)[0], CriteriaUtil.newCriteria("provider.stateCode", "NE")[0]));
		login("ann", "2", lake);
		assertEquals(Set.of("Jones"), names(CriteriaUtil.newCriteria("provider.stateCode", "NE")));
	}

	@Test
	public void birthDatesMatchFullOrPartly() throws Exception {
		assertEquals(Set.of("Smith"), names(row("Birth Date", Operator.EQ, "03-04-1950")));
		// A bare year matches by year alone, so Smithers, born July 1950, is found.
		assertTrue(names(row("Birth Date", Operator.EQ, "1950")).contains("Smithers"));
		// LIKE with month and year matches Smith's March 1950 date but not Smithers's July one.
		assertEquals(Set.of("Smith"), names(row("Birth Date", Operator.LIKE, "03-1950")));
		assertEquals(Set.of("Smithers", "Jones"), names(row("Birth Date", Operator.NE, "03-04-1950")));
		// Comparisons take a month-day-year string; after 12-31-1950 only Jones, born 1960,
		// remains.
		assertEquals(Set.of("Jones"), names(CriteriaUtil.newCriteria("birthDate", "12-31-1950", Operator.GT)));
		assertEquals(Set.of("Smith", "Smithers"), names(CriteriaUtil.newCriteria("birthDate", "05-06-1960", Operator.LT)));
		// LTE includes the boundary 05-06-1960, Jones's own birth date, so all three patients
		// match where LT gave two.
		assertEquals(Set.of("Smith", "Smithers", "Jones"), names(CriteriaUtil.newCriteria("birthDate", "05-06-1960", Operator.LTE)));
		assertEquals("a date the search cannot read", Set.of(), names(CriteriaUtil.newCriteria("birthDate", "1950/03/04", Operator.LT)));
		resident("Ross", "Flo", "03-04-1950", null, "2", river);
		// Ross has a null submit code yet matches the full date as Smith does, so the submit code
		// does not narrow an exact date match.
		assertEquals("no submit code", Set.of("Smith", "Ross"), names(row("Birth Date", Operator.EQ, "03-04-1950")));
	}

	@Test
	public void checkBoxAnswersAndHiddenPatients() throws Exception {
		assertEquals(Set.of("Smith"), names(row("Race/Ethnicity", Operator.EQ, "6 - White")));
		assertEquals(Set.of("Smith"), names(row("Race/Ethnicity", Operator.LIKE, "2 - Asian")));
		assertEquals(Set.of(), names(row("Race/Ethnicity", Operator.EQ, "3 - Black or African-American")));
		jones.setHideResident(1);
		new PatientDAO().save(jones);
		SearchCriteria visible = new SearchCriteria();
		// A criterion naming hideResident, with no value or operator set, filters hidden patients
		// out; with Jones hidden, adding it finds nobody.
		visible.setFieldName("hideResident");
		assertEquals(Set.of("Jones"), names(row("First Name", Operator.EQ, "cy")));
		assertEquals(Set.of(), names(row("First Name", Operator.EQ, "cy"), visible));

		SearchUtil su = search();
		// useOldSearch is true for no criteria or the hide filter alone, and false for a real
		// field or for the filter given twice.
		assertTrue(su.useOldSearch(new SearchCriteria[0]));
		assertTrue(su.useOldSearch(new SearchCriteria[] { visible }));
		assertFalse(su.useOldSearch(new SearchCriteria[] { row("First Name", Operator.EQ, "cy") }));
		assertFalse(su.useOldSearch(new SearchCriteria[] { visible, visible }));
	}

	@Test
	public void residentMatchModeGivesTheFirstMatchAmongThePrefetched() throws Exception {
		// Last name and birth date together single out Smith, so resMatch returns that patient.
		SearchCriteria[] same = { row("Last Name", Operator.EQ, "SMITH"), row("Birth Date", Operator.EQ, "03-04-1950") };
		SearchUtil first = search(same);
		first.setResidentMatchMode(true);
		assertEquals(smith.getId(), first.resMatch().getId());

		SearchUtil su = search(same);
		su.setResidentMatchMode(true);
		// The prefetched list is every patient but Smith; in match mode the search looks only
		// among these, finds nothing and leaves getResMatch null.
		ArrayList<Object> others = new ArrayList<Object>(new PatientDAO().find());
		others.removeIf(p -> ((Patient) p).getId().equals(smith.getId()));
		su.setPrefetched(others);
		assertTrue(su.startNoWindow().isEmpty());
		assertNull(su.getResMatch());
		first.setPrefetched(others);
		assertNull("the same search run again among the others", first.resMatch());

		resident("Young", "Eve", "01-01-1970", "S", "2", river);
		assertEquals("a later search sees what was saved since", Set.of("Young"), names(row("Last Name", Operator.EQ, "young")));
	}

	@Test(timeout = 20000)
	public void eachRunGathersItsOwnMatches() throws Exception {
		SearchUtil su = search(row("Last Name", Operator.LIKE, "smi"));
		assertEquals(Set.of("Smith", "Smithers"), names(su.startNoWindow()));
		// setCriteriaStart swaps the criteria on the same SearchUtil, and the second run must not
		// return the first run's matches.
		su.setCriteriaStart(new SearchCriteria[] { row("Last Name", Operator.EQ, "nobody") });
		assertEquals("run again, finding nobody", Set.of(), names(su.startNoWindow()));
		// Smithy is saved with a null provider; a search reaching that row must still finish
		// within the timeout and keep the other matches.
		resident("Smithy", "Dee", "01-01-1970", "S", "2", null);
		assertTrue("a match without an agency", names(row("Last Name", Operator.LIKE, "smi")).containsAll(Set.of("Smith", "Smithers")));
	}

	@Test
	public void resultsArePagedInMemory() throws Exception {
		SearchUtil su = search(row("Last Name", Operator.LIKE, "s"));
		su.setClient(false);
		List<?> all = new ArrayList<Object>(su.startNoWindow());
		assertEquals(Set.of("Smith", "Smithers", "Jones"), names(all));
		PagingModel page = new PagingModel();
		page.setStart(1);
		page.setMaxLength(5);
		// subRange begins at start and takes up to maxLength rows, clipped at the end: start 1,
		// length 5 on three rows gives indexes 1 and 2.
		assertEquals(all.subList(1, 3), SearchUtil.subRange(page, all));
		// A negative length or a null model gives an empty list, while a start of 4 on three rows
		// throws IllegalArgumentException.
		page.setMaxLength(-1);
		assertTrue(SearchUtil.subRange(page, all).isEmpty());
		assertTrue(SearchUtil.subRange(null, all).isEmpty());
		page.setStart(4);
		try {
			SearchUtil.subRange(page, all);
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}
}
