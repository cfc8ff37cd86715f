/*
 * Tests AssessmentSearchUtil, which turns SearchCriteria into TopicLT rows. The setup builds two
 * agencies with one patient each and three assessments, one of them COMPLETED, then logs in an
 * administrator of the first agency. The found helpers run a search with a given block count and
 * reduce the results to last-name:assessment-name strings that are compared as sets. The tests
 * vary the criteria, the logged-in user and the block count to check agency scoping, lock and hide
 * filters, loading by id and single loads on an open session.
 */
package com.eldano.jhaven.dao.util;

import static org.junit.Assert.*;

import com.eldano.jhaven.dao.Activator;
import com.eldano.jhaven.dao.BranchDAO;
import com.eldano.jhaven.dao.DbTest;
import com.eldano.jhaven.dao.PatientDAO;
import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.TopicLT;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.hibernate.Session;
import org.ifmc.qms.search.util.Operator;
import org.ifmc.qms.search.util.SearchCriteria;
import org.junit.Before;
import org.junit.Test;

public class AssessmentSearchTest extends DbTest {

	private Provider lake;
	private Patient smith;
	private Patient jones;
	private Topic soc;
	private Topic recert;
	private Topic other;

	@Before
	public void assessments() throws Exception {
		Provider river = provider("HHA01", "River");
		lake = provider("HHA02", "Lake");
		smith = patient("Smith", "Ann", river);
		jones = patient("Jones", "Bob", lake);
		soc = topic(smith, "01", "2020-01-02", "00", "1");
		recert = topic(smith, "04", "2020-03-02", "00", "4");
		recert.setStatus("COMPLETED");
		new com.eldano.jhaven.dao.TopicDAO().save(recert);
		other = topic(jones, "01", "2020-05-02", "00", "1");
		// Logging in comes last, so the setup rows are saved without this user; with role 1 the
		// searches below see both agencies.
		login("admin", "1", river);
	}

	/**
	 * Builds one criterion; depending on the field, the value is a string, an entity, a number or
	 * an array.
	 */
	static SearchCriteria criterion(String field, Operator op, Object value) {
		SearchCriteria sc = new SearchCriteria();
		sc.setFieldName(field);
		sc.setOp(op);
		sc.setValue(value);
		return sc;
	}

	/** Each found assessment as "patient name:assessment name". */
	static Set<String> found(Collection<?> topics) {
		Set<String> found = new TreeSet<String>();
		for (Object o : topics) {
			// Every result is cast to TopicLT; the TreeSet drops order and duplicates, so the
			// tests compare membership only.
			found.add(((TopicLT) o).getPatient().getLastName() + ":" + ((TopicLT) o).getName());
		}
		return found;
	}

	static Set<String> found(int blockCount, SearchCriteria... criteria) throws Exception {
		AssessmentSearchUtil su = new AssessmentSearchUtil(criteria, null);
		// The tests pass 1 or 1000 here and expect the same sets from each.
		su.setBlockCount(blockCount);
		return found(su.startNoWindow());
	}

	@Test
	public void criteriaFindAssessmentsForAnAdministratorOrWithinTheUsersAgency() throws Exception {
		// SMI in upper case still matches Smith.
		assertEquals(Set.of("Smith:01", "Smith:04"), found(1000, CriteriaUtil.newCriteria("lastName", "SMI", Operator.LIKE)));
		// Lower-case completed still finds the COMPLETED assessment.
		assertEquals(Set.of("Smith:04"), found(1000, criterion("status", Operator.EQ, "completed")));
		// GT on the date text keeps the March and May assessments and drops the January 2 one.
		assertEquals(Set.of("Jones:01", "Smith:04"), found(1000, criterion("effectiveDate", Operator.GT, "02-01-2020")));
		assertEquals(Set.of("Jones:01"), found(1000, CriteriaUtil.newCriteria("provider", lake)));
		assertEquals(Set.of(), found(1000, criterion("status", Operator.EQ, "no such status")));
		AssessmentSearchUtil su = new AssessmentSearchUtil(new SearchCriteria[] { criterion("status", Operator.EQ, "completed") }, null);
		assertEquals(Set.of("Smith:04"), found(su.startNoWindow()));
		// setCriteriaStart replaces the criteria, so the same instance can search again.
		su.setCriteriaStart(new SearchCriteria[] { criterion("status", Operator.EQ, "no such status") });
		assertEquals("run again on the same instance", Set.of(), found(su.startNoWindow()));

		Branch north = new Branch();
		north.setBranchId("N");
		north.setProvider(lake);
		new BranchDAO().save(north);
		other.setBranch(north);
		new com.eldano.jhaven.dao.TopicDAO().save(other);
		// Branch criteria take an array whose fourth element is the branch's database id; the
		// first three are blank.
		Object[] branch = { "", "", "", north.getId() };
		assertEquals(Set.of("Jones:01"), found(1000, criterion("branch", Operator.EQ, branch)));
		// NE also returns topics that have no branch at all.
		assertEquals("topics without a branch", Set.of("Smith:01", "Smith:04"), found(1000, criterion("branch", Operator.NE, branch)));
		// Logged in with role 2 at Lake, the search returns only Lake's assessment, though the
		// criterion alone matches two.
		login("bob", "2", lake);
		assertEquals(Set.of("Jones:01"), found(1000, criterion("status", Operator.NE, "COMPLETED")));
	}

	@Test
	public void criteriaTheQueryHandlesAloneReturnEveryPage() throws Exception {
		// A block count of 1 still returns every match for these criteria.
		assertEquals(Set.of("Smith:01", "Smith:04"), found(1, criterion("patient", Operator.EQ, smith)));
		assertEquals(Set.of("Jones:01"), found(1, criterion("patient", Operator.NE, smith)));
		// Lock rows on two assessments make their rowLocked value Y.
		LockTableUtil.createLock("TOPIC", soc.getId(), "bob");
		LockTableUtil.createLock("TOPIC", other.getId(), "bob");
		Collection<?> locked = new AssessmentSearchUtil(new SearchCriteria[] { criterion("rowLocked", Operator.EQ, "Y") }, null)
				.startNoWindow();
		assertEquals(Set.of("Smith:01", "Jones:01"), found(locked));
		// Returned rows carry the lock flag.
		assertEquals("Y", ((TopicLT) locked.iterator().next()).getRowLocked());
		assertEquals(Set.of("Smith:01", "Jones:01"), found(1, criterion("rowLocked", Operator.EQ, "Y")));

		// Hiding Jones leaves only Smith's locked assessment once hideResident 0 is added.
		jones.setHideResident(1);
		new PatientDAO().save(jones);
		assertEquals(Set.of("Smith:01"), found(1, criterion("rowLocked", Operator.EQ, "Y"), criterion("hideResident", Operator.EQ, 0)));
	}

	@Test
	public void assessmentsAreLoadedByIdOrSingly() throws Exception {
		AssessmentSearchUtil su = new AssessmentSearchUtil(new SearchCriteria[0], null);
		// The two criteria take different paths through useOldSearch.
		assertTrue(su.useOldSearch(new SearchCriteria[] { criterion("hideResident", Operator.EQ, 0) }));
		assertFalse(su.useOldSearch(new SearchCriteria[] { criterion("rowLocked", Operator.EQ, "Y") }));
		assertEquals(Set.of("Smith:01", "Jones:01"), found(su.getTopicLTsFromIDs(List.of(soc.getId(), other.getId()))));
		// An empty id list gives an empty list.
		assertTrue(su.getTopicLTsFromIDs(List.of()).isEmpty());
		// A null argument applies no criteria, so the administrator sees all three assessments.
		assertEquals(3, su.getTopicLTSearchResults(null).size());
		List<Topic> topics = su.gatherTopicsFromIDs(List.of(recert.getId()));
		assertEquals("COMPLETED", topics.get(0).getStatus());
		assertEquals("Smith", topics.get(0).getPatient().getLastName());
		assertTrue(su.gatherTopicsFromIDs(List.of()).isEmpty());
		jones.setHideResident(1);
		new PatientDAO().save(jones);
		// With false, the hidden resident's assessment is left out; with true, all three come
		// back.
		assertEquals(Set.of("Smith:01", "Smith:04"), found(su.getSearchResults(false)));
		assertEquals(3, su.getSearchResults(true).size());

		// These helpers take the caller's open session, which the finally block closes.
		Session s = Activator.getDefault().getSessionFactory().openSession();
		try {
			assertEquals("04", su.getSingleTopicLT(recert.getId(), s).getName());
			assertEquals("Jones", su.getSingleTopic(other.getId(), s).getPatient().getLastName());
			assertNull(su.getSingleTopic("no such id", s));
			assertTrue(AssessmentSearchUtil.checkEntityExists(s, Topic.class, "id", soc.getId()));
			assertFalse(AssessmentSearchUtil.checkEntityExists(s, Topic.class, "id", "no such id"));
			login("bob", "2", lake);
			// After the login switches to Lake, Smith's River assessment comes back as null.
			assertNull("another agency's assessment", su.getSingleTopicLT(soc.getId(), s));
			assertEquals(Set.of("Jones:01"), found(su.getTopicLTSearchResults(null)));
		} finally {
			s.close();
		}
	}
}
