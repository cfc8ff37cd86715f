/*
 * Tests CommonManager lookups of reference data (states, genders, races, ethnicities and
 * application properties), the refusal of changes by the read-only DAOs, and the saving and
 * per-user clearing of report rows. DbTest never empties the reference tables, so the expected
 * counts are of rows that are already there. It also leaves the report tables empty before each
 * test, which the count checks rely on.
 */
package com.eldano.jhaven.dao;

import static org.junit.Assert.*;

import com.eldano.jhaven.dao.dt.ApplicationProperty;
import com.eldano.jhaven.dao.dt.Ethnicity;
import com.eldano.jhaven.dao.dt.Gender;
import com.eldano.jhaven.dao.dt.Race;
import com.eldano.jhaven.dao.dt.ReportAssDeterQuestions;
import com.eldano.jhaven.dao.dt.ReportAssessmentErrors;
import com.eldano.jhaven.dao.dt.ReportMeasureAnswers;
import com.eldano.jhaven.dao.dt.ReportMeasureQuestions;
import com.eldano.jhaven.dao.dt.State;
import com.eldano.jhaven.dao.util.CommonManager;

import java.util.Collection;

import org.ifmc.qms.hibernate.PersistenceException;
import org.junit.Test;

public class ReferenceAndReportTest extends DbTest {

	/**
	 * A fresh CommonManager for each test instance.
	 */
	private final CommonManager cm = CommonManager.newInstance();

	@Test
	public void referenceDataIsReadByIdDescriptionOrName() throws Exception {
		assertEquals("Iowa", cm.getState("IA").getName());
		Collection<String> codes = cm.getStateCodes();
		assertTrue(codes.contains("IA") && codes.contains("WY"));
		// State codes come back sorted, so AK is first.
		assertEquals("AK", codes.iterator().next());
		assertEquals("Female", cm.getGender("2").getDescription());
		assertEquals("1", cm.getGenderByShortDescription("M").getId());
		// An unknown short description gives null.
		assertNull(cm.getGenderByShortDescription("X"));
		assertEquals(2, cm.getGenders().size());
		assertEquals("Asian", cm.getRace("2").getDescription());
		assertEquals(5, cm.getRace().size());
		assertEquals("Hispanic or Latino", cm.getEthnicity("4").getDescription());
		assertEquals(6, cm.getEthnicity().size());
		// The collection that getStateCodes returns can't be modified.
		try {
			codes.add("ZZ");
			fail();
		} catch (UnsupportedOperationException expected) {
		}

		ApplicationProperty property = new ApplicationProperty();
		property.setName("EXPORT_PATH");
		property.setValue("/tmp");
		// ApplicationPropertyDAO accepts saves but, as the next test shows, refuses deletes.
		new ApplicationPropertyDAO().save(property);
		assertEquals("/tmp", cm.getApplicationPropertyByName("EXPORT_PATH").getValue());
		assertNull(cm.getApplicationPropertyByName("IMPORT_PATH"));
	}

	@Test
	public void readOnlyDaosRefuseChanges() throws Exception {
		assertRefused("Race", () -> new RaceDAO().save(new Race()));
		assertRefused("Race", () -> new RaceDAO().delete(new Race()));
		assertRefused("State", () -> new StateDAO().save(new State()));
		assertRefused("State", () -> new StateDAO().delete(new State()));
		assertRefused("Gender", () -> new GenderDAO().save(new Gender()));
		assertRefused("Gender", () -> new GenderDAO().delete(new Gender()));
		assertRefused("Ethnicity", () -> new EthnicityDAO().save(new Ethnicity()));
		assertRefused("Ethnicity", () -> new EthnicityDAO().delete(new Ethnicity()));
		assertRefused("ApplicationProperty", () -> new ApplicationPropertyDAO().delete(new ApplicationProperty()));
		// Still 56 states after the refused attempts, so those attempts changed nothing.
		assertEquals(56, cm.getStateCodes().size());
	}

	@Test
	public void reportRowsAreSavedAndClearedPerUser() throws Exception {
		// alice is saved twice and bob once, so alice owns two rows in each question table.
		for (String user : new String[] { "alice", "alice", "bob" }) {
			ReportMeasureQuestions q = new ReportMeasureQuestions();
			q.setUserId(user);
			cm.saveReportMeasureQuestion(q);
			ReportAssDeterQuestions d = new ReportAssDeterQuestions();
			d.setUserId(user);
			cm.saveReportAssDeterQuestion(d);
		}
		ReportMeasureAnswers answer = new ReportMeasureAnswers();
		answer.setUserId("alice");
		cm.saveReportMeasureAnswer(answer);
		ReportAssessmentErrors error = new ReportAssessmentErrors();
		// An error row is stored even though no user id or topic id is set.
		error.setErrorMessage("M0066 is missing");
		cm.saveReportAssessmentError(error);
		assertEquals("M0066 is missing", value("select ERROR_MESSAGE from REPORT_ASSESSMENT_ERRORS"));
		assertEquals(1, ((Number) value("select count(*) from REPORT_MEASURE_ANSWERS")).intValue());

		// The first clear removes alice's two rows and the second finds none; bob's row is
		// untouched.
		assertEquals(2, cm.deleteReportMeasureQuestionsForUser("alice"));
		assertEquals(0, cm.deleteReportMeasureQuestionsForUser("alice"));
		assertEquals("bob", value("select USER_ID from REPORT_MEASURE_QUESTIONS"));
		assertEquals(2, cm.deleteReportAssDeterQuestionsForUser("alice"));
		assertEquals("bob", value("select USER_ID from REPORT_ASS_DETER_QUESTIONS"));
	}

	/**
	 * Unlike Runnable, this lets each lambda throw checked exceptions.
	 */
	private interface Change {
		void run() throws Exception;
	}

	/**
	 * Passes only when the change throws PersistenceException with the read-only message for that
	 * type name.
	 */
	private static void assertRefused(String type, Change change) throws Exception {
		try {
			change.run();
			fail(type);
		} catch (PersistenceException e) {
			assertEquals("Objects of type " + type + " are not meant to be modified", e.getMessage());
		}
	}
}
