package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.example.StartPlugin;

import java.text.SimpleDateFormat;
import java.util.List;

import org.hibernate.Session;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;
import org.junit.Before;
import org.junit.BeforeClass;

/** Starts the plug-in as the example does and empties the data tables before each test. */
public abstract class DbTest {
	private static final String[] DATA_TABLES = { "ANSWER", "APPLICATION_PROPERTY", "ASSESSMENT_DETERMINATION",
			"ASSESSMENT_HISTORY", "AUDIT_TABLE", "BRANCH", "BRANCH_HISTORY", "EXPORT_RECORD", "LOCK_TABLE", "MEASURE",
			"PATIENT", "PATIENT_HISTORY", "PREFERENCE", "PREVIOUS_EXPORT", "PROVIDER", "PROVIDER_HISTORY",
			"REPORT_ASSESSMENT_ERRORS", "REPORT_ASS_DETER_QUESTIONS", "REPORT_MEASURE_ANSWERS",
			"REPORT_MEASURE_QUESTIONS", "TOPIC", "TOPIC_HISTORY", "USERS", "USER_HISTORY" };

	protected static ISession session;

	@BeforeClass
	public static void startPlugin() throws Exception {
		session = StartPlugin.start(null);
	}

	@Before
	public void emptyTables() throws Exception {
		session = SessionManager.newInstance().openSession(PerspectiveUtils.getCurrentPerspectiveId());
		session.setAttribute("USER", null);
		session.setAttribute("USER_ROLE", null);
		for (String table : DATA_TABLES) {
			sql("delete from " + table);
		}
	}

	/** Runs native SQL in its own session: an update gives its count, a query its rows. */
	protected static Object sql(String statement, Object... params) throws Exception {
		Session s = Activator.getDefault().getSessionFactory().openSession();
		try {
			s.beginTransaction();
			org.hibernate.SQLQuery q = s.createSQLQuery(statement);
			for (int i = 0; i < params.length; i++) {
				q.setParameter(i, params[i]);
			}
			Object result = statement.startsWith("select") ? q.list() : q.executeUpdate();
			s.getTransaction().commit();
			return result;
		} finally {
			s.close();
		}
	}

	/** The first column of the first row a native query gives. */
	protected static Object value(String query, Object... params) throws Exception {
		List<?> rows = (List<?>) sql(query, params);
		return rows.isEmpty() ? null : rows.get(0);
	}

	/** Saves a provider (agency) with this facility id and name. */
	protected static Provider provider(String facilityId, String name) throws Exception {
		Provider p = new Provider();
		p.setFacilityId(facilityId);
		p.setFacilityName(name);
		p.setFacilityStateCode("IA");
		new ProviderDAO().save(p);
		return p;
	}

	/** Saves a patient of the agency. */
	protected static Patient patient(String last, String first, Provider provider) throws Exception {
		Patient p = new Patient();
		p.setLastName(last);
		p.setFirstName(first);
		p.setProvider(provider);
		new PatientDAO().save(p);
		return p;
	}

	/** Saves an assessment of the patient. */
	protected static Topic topic(Patient patient, String name, String effectiveDate, String correction, String reason)
			throws Exception {
		Topic t = new Topic();
		t.setPatient(patient);
		t.setName(name);
		t.setEffectiveDate(effectiveDate == null ? null : new SimpleDateFormat("yyyy-MM-dd").parse(effectiveDate));
		t.setCorrectionNumber(correction);
		t.setTopicReason(reason);
		t.setVersion("2.30");
		t.setStatus("IN PROGRESS");
		new TopicDAO().save(t);
		return t;
	}

	/** Saves a user with the role of this id, of the given agency. */
	protected static User user(String id, String roleId, Provider provider) throws Exception {
		User u = new User();
		u.setId(id);
		u.setSecurityRole(new SecurityRoleDAO().find(roleId));
		u.setProvider(provider);
		new UserDAO().save(u);
		return u;
	}

	/** Saves such a user and logs it in. */
	protected static User login(String id, String roleId, Provider provider) throws Exception {
		User u = user(id, roleId, provider);
		session.setAttribute("USER", u);
		session.setAttribute("USER_ROLE", u.getSecurityRole().getDescription());
		return u;
	}
}
