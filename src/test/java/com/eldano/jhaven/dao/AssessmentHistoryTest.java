/*
 * Tests how AssessmentHistoryDAO keeps a per-topic snapshot of the patient and the agency as
 * name/value rows, keyed by a type (PATIENT or PROVIDER) and a column code, and how topics and
 * AssessmentHistoryLTDAO read it back. assessment() builds one agency, one patient and one topic,
 * and keeps the first two in fields for later checks. values() flattens the rows into a TYPE:CODE
 * map. The tests cover full and single-type rebuilds, rebuilds driven by a patient or by an agency
 * and filtered by topic status, and lookups by topic id.
 */
package com.eldano.jhaven.dao;

import static org.junit.Assert.*;

import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.AssessmentHistoryLT;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicLT;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.ifmc.qms.hibernate.PersistenceException;
import org.junit.Test;

public class AssessmentHistoryTest extends DbTest {

	private Provider agency;
	private Patient patient;

	/**
	 * Reassigns the agency and patient fields on each call, so it is meant to be called once per
	 * test. The topic is saved a second time because topic() always saves it as IN PROGRESS before
	 * the status is changed.
	 */
	private Topic assessment(String status) throws Exception {
		agency = provider("HHA01", "River");
		patient = new Patient();
		patient.setLastName("Smith");
		patient.setFirstName("Ann");
		patient.setBirthDate(new SimpleDateFormat("yyyy-MM-dd").parse("1950-07-02"));
		patient.setProvider(agency);
		new PatientDAO().save(patient);
		Topic t = topic(patient, "01", "2020-01-02", "00", "1");
		t.setStatus(status);
		new TopicDAO().save(t);
		return t;
	}

	/**
	 * Keys join type and code with a colon, e.g. PATIENT:LAST_NAME; if two rows share a key, the
	 * later row's name wins.
	 */
	private static Map<String, String> values(List<AssessmentHistory> rows) {
		Map<String, String> m = new HashMap<String, String>();
		for (AssessmentHistory ah : rows) {
			m.put(ah.getType() + ":" + ah.getQuestionCode(), ah.getName());
		}
		return m;
	}

	@Test
	public void snapshotOfPatientAndAgencyIsSavedWithTheTopicAndReadBack() throws Exception {
		Topic t = assessment("IN PROGRESS");
		AssessmentHistoryDAO dao = new AssessmentHistoryDAO();
		// A topic with no rows yet gives null, not an empty list.
		assertNull(dao.getAssessmentHistoryList(t.getId()));
		assertTrue(dao.createAssessmentHistory(t));

		Map<String, String> v = values(dao.getAssessmentHistoryList(t.getId()));
		assertEquals("Smith", v.get("PATIENT:LAST_NAME"));
		// Dates are stored as yyyy-MM-dd text, the agency is stored by its id, and the patient's
		// audit fields are kept. The next assertions expect no ID row for either type and no
		// CREATE_USER row for the provider.
		assertEquals("1950-07-02", v.get("PATIENT:BIRTH_DT"));
		assertEquals(agency.getId(), v.get("PATIENT:PROVIDER_ID"));
		assertEquals("SYSTEM", v.get("PATIENT:CREATE_USER"));
		assertEquals("HHA01", v.get("PROVIDER:FAC_ID"));
		assertFalse(v.containsKey("PATIENT:ID") || v.containsKey("PROVIDER:ID") || v.containsKey("PROVIDER:CREATE_USER"));
		// The map size matches the sum of the two per-type lists, so no row falls outside PATIENT
		// and PROVIDER.
		assertEquals(v.size(), dao.getAssessmentHistoryList(t.getId(), "PATIENT").size()
				+ dao.getAssessmentHistoryList(t.getId(), "PROVIDER").size());
		assertNotNull(dao.getAssessmentHistory(t.getId()));

		// The stored topic rebuilds a patient and a provider from the rows, parsing the birth date
		// text back into a Date.
		Topic stored = new TopicDAO().find(t.getId());
		assertEquals("Smith", stored.getHistoryPatient().getLastName());
		assertEquals("1950-07-02", new SimpleDateFormat("yyyy-MM-dd").format(stored.getHistoryPatient().getBirthDate()));
		assertEquals(agency.getId(), stored.getHistoryPatient().getProvider().getId());
		assertEquals("River", stored.getHistoryProvider().getFacilityName());

		// rebuilding one type keeps the other type's rows
		stored.getPatient().setLastName("Jones");
		((Provider) stored.getPatient().getProvider()).setFacilityName("Lake");
		// Rebuilding only PATIENT after both the patient and its agency were changed picks up
		// Jones, but PROVIDER:NAME keeps the old River.
		assertTrue(dao.createAssessmentHistory(stored, "PATIENT"));
		v = values(dao.getAssessmentHistoryList(t.getId()));
		assertEquals("Jones", v.get("PATIENT:LAST_NAME"));
		assertEquals("River", v.get("PROVIDER:NAME"));
		// A null topic gives false instead of throwing.
		assertFalse(dao.createAssessmentHistory(null));
	}

	@Test
	public void openAssessmentsAreRebuiltForAPatientOrAnAgency() throws Exception {
		Topic open = assessment("IN PROGRESS");
		Topic completed = topic(patient, "04", "2020-03-02", "00", "4");
		completed.setStatus("COMPLETED");
		new TopicDAO().save(completed);
		Topic exported = topic(patient, "09", "2020-05-02", "00", "9");
		exported.setStatus("EXPORTED");
		new TopicDAO().save(exported);
		AssessmentHistoryDAO dao = new AssessmentHistoryDAO();

		// The test expects false from this call even though rows appear for the IN PROGRESS topic
		// and not for the COMPLETED one.
		assertFalse(dao.createAssHistoryByPatientId(patient));
		assertNotNull(dao.getAssessmentHistoryList(open.getId()));
		assertNull(dao.getAssessmentHistoryList(completed.getId()));

		// Driven by the agency, the COMPLETED topic now gets rows too, while the EXPORTED one
		// still gets none.
		assertFalse(dao.createAssHistoryByProvider(agency));
		assertNotNull(dao.getAssessmentHistoryList(completed.getId()));
		assertNull(dao.getAssessmentHistoryList(exported.getId()));
		assertFalse(dao.createAssHistoryByPatientId(new Patient()));

		// AssessmentHistory rows can't be saved on their own; this message expects them to be
		// added to a Topic.
		try {
			dao.save(new AssessmentHistory());
			fail();
		} catch (PersistenceException e) {
			assertEquals("Objects of type AssessmentHistory must be saved by adding them to a Topic object", e.getMessage());
		}
	}

	@Test
	public void lookupHistoryIsWrittenByTopicIdAndRebuildsPatientAndAgency() throws Exception {
		Topic t = assessment("IN PROGRESS");
		TopicLT lt = TopicLTDAO.getTopicLTwithID(t.getId());
		AssessmentHistoryLTDAO dao = new AssessmentHistoryLTDAO();
		// With a null agency nothing is written, and the LT lookup below finds nothing for
		// PATIENT.
		assertFalse("without an agency nothing is written", new AssessmentHistoryDAO().createAssessmentHistory(t.getId(), patient, null));
		assertNull(dao.getAssessmentHistory(t.getId(), "PATIENT"));
		assertTrue(new AssessmentHistoryDAO().createAssessmentHistory(t.getId(), patient, agency));

		assertEquals("Smith", dao.getAssessmentHistoryItem(t.getId(), "PATIENT", "LAST_NAME").getName());
		// The LT DAO gives the birth date as MM-dd-yyyy, so the stored 1950-07-02 reads back as
		// 07-02-1950.
		assertEquals("07-02-1950", dao.getAssessmentHistoryValue("BIRTH_DT", t.getId(), "PATIENT"));
		assertEquals(agency.getId(), dao.getAssessmentHistoryValue("PROVIDER_ID", t.getId(), "PATIENT"));
		assertEquals("River", dao.getAssessmentHistoryValue("NAME", t.getId(), "PROVIDER"));
		// Values are looked up within one type: NAME exists under PROVIDER, so under PATIENT it
		// gives null.
		assertNull(dao.getAssessmentHistoryValue("NAME", t.getId(), "PATIENT"));
		ArrayList<String> names = new ArrayList<String>(List.of("LAST_NAME", "FIRST_NAME"));
		// Only rows whose code is in the list come back: two names requested gives two rows.
		assertEquals(2, dao.getAssessmentHistory(t.getId(), "PATIENT", names).size());
		assertNull(dao.getAssessmentHistory("no such id", "PATIENT"));

		// The LT view rebuilds the patient from the rows; zip was never set, so it stays null.
		Patient minimal = lt.getHistoryPatient(true);
		assertEquals("Ann", minimal.getFirstName());
		assertNull(minimal.getZip());
		Provider fromLt = lt.getHistoryProvider(true);
		assertEquals("HHA01", fromLt.getFacilityId());
		assertEquals(dao.getAssessmentHistoryValue("STATE_CD", t.getId(), "PROVIDER"), fromLt.getFacilityStateCode());
		List<AssessmentHistoryLT> rows = new ArrayList<AssessmentHistoryLT>(dao.getAssessmentHistory(t.getId(), "PROVIDER"));
		// The static Topic.getHistoryProvider builds the same provider straight from a list of LT
		// rows.
		assertEquals("River", Topic.getHistoryProvider(rows).getFacilityName());
	}
}
