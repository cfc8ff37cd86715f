/*
 * Tests PatientDAO and PatientHistoryDAO. It covers creator and updater stamps taken from the
 * session user or SYSTEM, the sorting and paging of find, cascading deletes, listing patients
 * after their agency is deleted, and the value equality of PatientHistory. All rows are created
 * through the DbTest helpers.
 */
package com.eldano.jhaven.dao;

import static org.junit.Assert.*;

import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.PatientHistory;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;

import java.util.ArrayList;
import java.util.List;

import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.hibernate.dao.IQuery;
import org.ifmc.qms.hibernate.dao.PagingModel;
import org.junit.Test;

public class PatientDAOTest extends DbTest {

	@Test
	public void savesStampCreatorThenUpdaterFromTheSessionUserOrSystem() throws Exception {
		// Saved before any login, so the creator is SYSTEM and no update date exists yet.
		Patient p = patient("Smith", "Ann", null);
		assertEquals("SYSTEM", p.getCreateUser());
		assertNotNull(p.getCreateDate());
		assertNull(p.getUpdateDate());

		login("nurse1", "2", null);
		new PatientDAO().save(p);
		assertEquals("nurse1", p.getUpdateUser());
		assertNotNull(p.getUpdateDate());
		assertEquals("SYSTEM", p.getCreateUser());

		Patient q = new Patient();
		// saveWith on a new patient stamps the creator from the session user and leaves the update
		// date null.
		new PatientDAO().saveWith(q);
		assertEquals("nurse1", q.getCreateUser());
		assertNull(q.getUpdateDate());

		// saveWithoutUpdate sets the updater but never a date, and the database read confirms that
		// the updater was written.
		new PatientDAO().saveWithoutUpdate(q);
		assertEquals("nurse1", q.getUpdateUser());
		assertNull("saveWithoutUpdate never stamps an update date", q.getUpdateDate());
		assertEquals("nurse1", value("select UPDATE_USER from PATIENT where ID = ?", q.getId()));
	}

	@Test
	public void findSortsByNameAndPagesInMemory() throws Exception {
		patient("Young", "Zed", null);
		patient("adams", "Bo", null);
		patient("Adams", "Al", null);
		// The expected order Al, Bo, Zed rules out a case-sensitive last-name sort, which would
		// put the lower-case "adams" last.
		assertEquals(List.of("Al", "Bo", "Zed"), firstNames(new PatientDAO().find((IQuery) null)));

		CriteriaQuery q = new CriteriaQuery();
		// Paging is applied to the sorted list: start 1 with room for five skips Al and returns
		// the two rows left. A negative maximum length returns an empty list.
		q.setPagingModel(page(1, 5));
		assertEquals(List.of("Bo", "Zed"), firstNames(new PatientDAO().find(q)));
		q.setPagingModel(page(0, -1));
		assertTrue(new PatientDAO().find(q).isEmpty());

		// A negative start, or a start past the end (4 with only three rows), throws
		// SearchException.
		for (int start : new int[] { -1, 4 }) {
			q.setPagingModel(page(start, 5));
			try {
				new PatientDAO().find(q);
				fail("start " + start);
			} catch (SearchException expected) {
			}
		}
	}

	@Test
	public void deleteRemovesThePatientsWithTheirAssessments() throws Exception {
		Provider agency = provider("HHA01", "River");
		Patient gone = patient("Gone", "Gail", agency);
		Patient kept = patient("Kept", "Kim", agency);
		Topic t = topic(gone, "01", "2020-01-02", "00", "1");
		Answer a = new Answer();
		a.setQuestionCode("M0100");
		a.setName("01");
		// The answer is attached to the topic, so saving the topic also stores one ANSWER row.
		t.getAnswers().add(a);
		new TopicDAO().save(t);
		topic(kept, "01", "2020-01-02", "00", "1");

		// Deleting a patient also removes its topic and that topic's answers: one TOPIC row
		// (Kim's) and zero ANSWER rows remain.
		new PatientDAO().delete(gone);
		assertEquals(List.of("Kim"), firstNames(new PatientDAO().find()));
		assertEquals(1, ((Number) value("select count(*) from TOPIC")).intValue());
		assertEquals(0, ((Number) value("select count(*) from ANSWER")).intValue());
	}

	@Test
	public void patientsOfADeletedAgencyAreListedWithoutIt() throws Exception {
		Provider shortLived = provider("HHA01", "Short-lived HHA");
		Patient orphan = patient("Orphan", "Olga", shortLived);
		patient("Kept", "Kim", provider("HHA02", "Kept HHA"));

		// After its agency is deleted, the patient's provider reads as null, and the patient is
		// still listed.
		new ProviderDAO().delete(shortLived);
		assertNull(new PatientDAO().find(orphan.getId()).getProvider());
		assertEquals(List.of("Kim", "Olga"), firstNames(new PatientDAO().find((IQuery) null)));
	}

	@Test
	public void singlePropertyAndPatientHistory() throws Exception {
		Patient p = patient("Smith", "Ann", null);
		// getSingleProperty reads a property by its bean name.
		assertEquals("Smith", p.getSingleProperty("lastName"));

		PatientHistory h = new PatientHistory();
		h.setLastName("Smith");
		h.setMiddleInit("Q");
		new PatientHistoryDAO().save(h);
		PatientHistory found = new PatientHistoryDAO().find(h.getId());
		assertEquals("Q", found.getMiddleInit());
		PatientHistory same = new PatientHistory();
		same.setLastName("Smith");
		same.setMiddleInit("Q");
		// PatientHistory compares by value: the same last name and middle initial give equal
		// objects with equal hashes, and a different initial breaks equality.
		assertEquals(found, same);
		assertEquals(found.hashCode(), same.hashCode());
		same.setMiddleInit("R");
		assertNotEquals(found, same);
		// The test expects the raw LAST_NAME column not to equal the value that was set on the
		// object.
		assertNotEquals("Smith", value("select LAST_NAME from PATIENT_HISTORY"));
	}

	/**
	 * Builds a paging model from a start offset and a maximum length.
	 */
	private static PagingModel page(int start, int max) {
		PagingModel paging = new PagingModel();
		paging.setStart(start);
		paging.setMaxLength(max);
		return paging;
	}

	private static List<String> firstNames(List<Patient> patients) {
		List<String> names = new ArrayList<String>();
		for (Patient p : patients) {
			names.add(p.getFirstName());
		}
		return names;
	}
}
