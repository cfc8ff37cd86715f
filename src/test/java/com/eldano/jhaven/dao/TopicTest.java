/*
 * Exercises the assessment DAOs against the test database. Saving stamps audit fields from the
 * logged-in user, and deleting removes every child table's rows. The read-only TopicLT view sorts,
 * pages and refuses saves, and duplicate checks compare name, reason and row. Export copies are
 * chained by correction number to the original, and determinations and previous exports lead back
 * to their topic. The DbTest helpers topic, patient, provider and login create the rows and set
 * the acting user inside each test.
 */
package com.eldano.jhaven.dao;

import static org.junit.Assert.*;

import com.eldano.jhaven.dao.dt.Answer;
import com.eldano.jhaven.dao.dt.AssessmentDetermination;
import com.eldano.jhaven.dao.dt.AssessmentHistory;
import com.eldano.jhaven.dao.dt.ExportRecord;
import com.eldano.jhaven.dao.dt.Measure;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.PreviousExport;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.dt.TopicLT;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.StatelessSession;
import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.hibernate.dao.PagingModel;
import org.junit.Test;

public class TopicTest extends DbTest {

	@Test
	public void saveStampsTheCreatorAndNeverAnUpdateDate() throws Exception {
		// The topic helper has already saved this row with nobody logged in, so the creator stamp
		// reads SYSTEM.
		Topic t = topic(patient("Smith", "Ann", null), "01", "2020-01-02", "00", "1");
		assertEquals("SYSTEM", t.getCreateUser());
		assertNotNull(t.getCreateDate());
		login("nurse1", "2", null);
		// Saving again with nurse1 logged in sets the update user, while the update date stays
		// null.
		new TopicDAO().save(t);
		assertEquals("nurse1", t.getUpdateUser());
		assertNull(t.getUpdateDate());
	}

	@Test
	public void deleteRemovesEveryChildRowFirst() throws Exception {
		Patient p = patient("Smith", "Ann", null);
		Topic t = topic(p, "01", "2020-01-02", "00", "1");
		// A second topic for the same patient must survive, proving delete removes only t and its
		// children.
		Topic other = topic(p, "04", "2020-03-02", "00", "4");
		Measure m = new Measure();
		m.setName("Improvement in Bathing");
		t.getMeasures().add(m);
		Answer a = new Answer();
		a.setQuestionCode("M0100");
		t.getAnswers().add(a);
		AssessmentDetermination d = new AssessmentDetermination();
		d.setQuestionCode("M0100");
		t.getAssessmentDetermination().add(d);
		AssessmentHistory h = new AssessmentHistory();
		h.setQuestionCode("LAST_NAME");
		h.setType("PATIENT");
		t.getAssessmentHistory().add(h);
		new TopicDAO().save(t);
		// ASSESSMENT_HISTORY rows carry the owning topic's id, so the child collections were
		// written together with the parent.
		assertEquals(t.getId(), value("select TOPIC_ID from ASSESSMENT_HISTORY"));

		// delete gets a freshly loaded copy and a null second argument; afterwards each of the
		// four child tables must be empty.
		new TopicDAO().delete(new TopicDAO().find(t.getId()), null);
		for (String table : new String[] { "MEASURE", "ANSWER", "ASSESSMENT_DETERMINATION", "ASSESSMENT_HISTORY" }) {
			assertEquals(table, 0, ((Number) value("select count(*) from " + table)).intValue());
		}
		assertEquals(other.getId(), value("select ID from TOPIC"));
	}

	@Test
	public void topicListIsSortedPagedFoundAndDeletedButNeverSaved() throws Exception {
		Patient ann = patient("Smith", "Ann", null);
		topic(patient("Jones", "Bob", null), "01", "2020-01-02", "00", "1");
		topic(ann, "01", "2020-01-02", "00", "1");
		Topic later = topic(ann, "04", "2020-06-02", "00", "4");
		List<TopicLT> all = new TopicLTDAO().find(new CriteriaQuery());
		// The expected order is by patient last name, Jones before Smith, and within one patient
		// the later assessment comes first.
		assertEquals(List.of("Bob", "Ann", "Ann"), List.of(all.get(0).getPatient().getFirstName(),
				all.get(1).getPatient().getFirstName(), all.get(2).getPatient().getFirstName()));
		assertEquals("the later assessment first", later.getId(), all.get(1).getId());
		assertEquals("N", all.get(1).getRowLocked());

		CriteriaQuery q = new CriteriaQuery();
		PagingModel paging = new PagingModel();
		// With three rows, a start of 2 and a length of 10 leave exactly one row, so start counts
		// the rows skipped.
		paging.setStart(2);
		paging.setMaxLength(10);
		q.setPagingModel(paging);
		assertEquals(1, new TopicLTDAO().find(q).size());

		TopicLT lt = TopicLTDAO.getTopicLTwithID(later.getId());
		assertEquals("04", lt.getName());
		// An unknown id gives null rather than an exception.
		assertNull(TopicLTDAO.getTopicLTwithID("no such id"));
		try {
			new TopicLTDAO().save(lt);
			fail();
		} catch (PersistenceException e) {
			assertEquals("Objects of type TopicLT are not meant to be modified", e.getMessage());
		}
		// delete is allowed on the view type even though save is not, and it removes the topic
		// itself.
		new TopicLTDAO().delete(lt);
		assertNull(TopicLTDAO.getTopicLTwithID(later.getId()));
	}

	@Test
	public void duplicatesNeedTheSameNameAndReasonOnAnotherRow() throws Exception {
		Patient p = patient("Smith", "Ann", null);
		Topic saved = topic(p, "01", "2020-01-02", "00", "1");
		Topic copy = new Topic();
		copy.setPatient(p);
		copy.setName("01");
		copy.setEffectiveDate(saved.getEffectiveDate());
		copy.setCorrectionNumber("00");
		copy.setTopicReason("1");
		copy.setVersion("2.30");
		// copy matches saved in patient, name, date, correction and reason but has no id, so both
		// checks report a duplicate as an empty string; null means no duplicate.
		assertEquals("", TopicLT.duplicateAsmnt_SV(copy));
		assertEquals("", TopicLT.duplicateAsmnt(copy));
		assertNull("a saved topic is no duplicate of itself", TopicLT.duplicateAsmnt_SV(saved));
		// Changing only the reason makes duplicateAsmnt_SV stop matching.
		copy.setTopicReason("4");
		assertNull(TopicLT.duplicateAsmnt_SV(copy));
		copy.setTopicReason("1");
		copy.setName("04");
		assertNull(TopicLT.duplicateAsmnt(copy));
		// With name 04 and no effective date, duplicateAsmntLT finds no match.
		copy.setEffectiveDate(null);
		assertNull(TopicLT.duplicateAsmntLT(copy));
	}

	@Test
	public void exportCopiesAreStampedCheckedAndChainedByCorrectionNumber() throws Exception {
		Patient p = patient("Smith", "Ann", null);
		// The three export copies share patient, name and date and differ only in correction
		// number: 00, 01 and 02.
		TopicExport first = new TopicExport().buildFromTopic(topic(p, "01", "2020-01-02", "00", "1"));
		TopicExport second = new TopicExport().buildFromTopic(topic(p, "01", "2020-01-02", "01", "1"));
		TopicExport third = new TopicExport().buildFromTopic(topic(p, "01", "2020-01-02", "02", "1"));
		// Clearing the creator shows that save fills it from the logged-in user.
		first.setCreateUser(null);
		login("nurse1", "2", null);
		new TopicExportDAO().save(first);
		assertEquals("nurse1", first.getCreateUser());
		// Saving the same row a second time sets the update user.
		new TopicExportDAO().save(first);
		assertEquals("nurse1", first.getUpdateUser());

		StatelessSession ss = Activator.getDefault().getSessionFactory().openStatelessSession();
		ss.beginTransaction();
		// The copy's own name gives no duplicate.
		assertNull(TopicExport.duplicateAsmnt(first, "01", ss));
		// stackRecords works on a stateless session whose transaction the caller begins and
		// commits.
		TopicExport.stackRecords(second, ss);
		ss.getTransaction().commit();
		ss.close();

		List<String> origIds = new ArrayList<String>();
		List<String> statuses = new ArrayList<String>();
		for (TopicExport te : new TopicExport[] { first, second, third }) {
			TopicExport stored = new TopicExportDAO().find(te.getId());
			origIds.add(stored.getOrigId());
			statuses.add(stored.getStatus());
		}
		// After stacking, the original has no origId and both corrections point to it. The two
		// earlier copies read EXPORTED and the newest stays IN PROGRESS.
		assertEquals(java.util.Arrays.asList(null, first.getId(), first.getId()), origIds);
		assertEquals(List.of("EXPORTED", "EXPORTED", "IN PROGRESS"), statuses);
		// Export copies live in TOPIC, so the raw query reads the same row and sees nurse1 as
		// updater.
		assertEquals("nurse1", value("select UPDATE_USER from TOPIC where ID = ?", third.getId()));

		// Another user's open transaction holds the original's row, so its update fails.
		Session other = Activator.getDefault().getSessionFactory().openSession();
		other.beginTransaction();
		// This uncommitted update holds the lock on the original's TOPIC row until the rollback in
		// finally.
		other.createSQLQuery("update TOPIC set COMMENT = 'held' where ID = ?").setParameter(0, first.getId()).executeUpdate();
		ss = Activator.getDefault().getSessionFactory().openStatelessSession();
		ss.beginTransaction();
		// innodb_lock_wait_timeout is a MySQL setting in seconds; one second makes the blocked
		// update give up quickly.
		ss.createSQLQuery("set innodb_lock_wait_timeout = 1").executeUpdate();
		try {
			// The lock timeout must come out of stackRecords as a SearchException.
			TopicExport.stackRecords(second, ss);
			fail("a failed update is reported");
		} catch (SearchException expected) {
		} finally {
			// Both transactions are rolled back and the timeout reset before closing, so no lock
			// or setting carries into later tests.
			ss.getTransaction().rollback();
			ss.createSQLQuery("set innodb_lock_wait_timeout = default").executeUpdate();
			ss.close();
			other.getTransaction().rollback();
			other.close();
		}
	}

	@Test
	public void determinationsAndPreviousExportsLeadBackToTheTopic() throws Exception {
		Provider agency = provider("HHA01", "River");
		Topic t = topic(patient("Smith", "Ann", agency), "01", "2020-01-02", "00", "1");
		// The second code is lower case, yet getM0100 below still reads its name, so the code
		// lookup ignores case.
		for (String[] codeAndName : new String[][] { { "M0090", "20200102" }, { "m0100", "01" } }) {
			AssessmentDetermination d = new AssessmentDetermination();
			d.setQuestionCode(codeAndName[0]);
			d.setName(codeAndName[1]);
			t.getAssessmentDetermination().add(d);
		}
		new TopicDAO().save(t);
		assertEquals(2, AssessmentDeterminationLTDAO.getADLTwithID(t.getId()).size());
		assertEquals("01", TopicLTDAO.getTopicLTwithID(t.getId()).getM0100());
		assertEquals("01", new TopicExportDAO().find(t.getId()).getM0100());
		assertTrue(AssessmentDeterminationLTDAO.getADLTwithID("no such id").isEmpty());
		Topic none = topic(t.getPatient(), "04", "2020-03-02", "00", "4");
		// A topic without determinations gives a null M0100 in both the list view and the export
		// view.
		assertNull(TopicLTDAO.getTopicLTwithID(none.getId()).getM0100());
		assertNull(new TopicExportDAO().find(none.getId()).getM0100());

		ExportRecord record = new ExportRecord();
		new ExportRecordDAO().save(record);
		PreviousExport pe = new PreviousExport();
		pe.setExportRecord(record);
		pe.setTopicID(t.getId());
		new PreviousExportDAO().save(pe);
		login("nurse1", "2", agency);
		// The login with the agency is in effect when getTopic loads the stored topic id.
		Topic found = new PreviousExportDAO().find(pe.getId()).getTopic();
		// getTopic leaves its transaction on the current session to the caller.
		Activator.getDefault().getSessionFactory().getCurrentSession().getTransaction().commit();
		assertEquals(t.getId(), found.getId());
		assertEquals("Smith", found.getPatient().getLastName());
	}
}
