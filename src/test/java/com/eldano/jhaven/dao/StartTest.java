/*
 * Checks that the plug-in's session factory works end to end against the database that DbTest
 * provides. A patient saved through PatientDAO is found again by a criteria query with its fields
 * and provider intact, while the raw PATIENT columns hold encrypted text that EncryptionUtil.de
 * turns back. A second test closes the factory, empties the driver setting and expects a
 * configuration error, then rebuilds the factory.
 */
package com.eldano.jhaven.dao;

import static org.junit.Assert.*;

import com.eldano.jhaven.dao.dt.Patient;

import java.text.SimpleDateFormat;
import java.util.List;

import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.HibernateException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.util.EncryptionUtil;
import org.junit.Test;

/** The plug-in started as the application starts it reaches its database. */
public class StartTest extends DbTest {

	@Test
	public void savedPatientIsFoundAgainAndItsPrivateColumnsAreEncrypted() throws Exception {
		Patient p = new Patient();
		p.setLastName("Lovelace");
		p.setFirstName("Ada");
		p.setSocialSecurityNumber("123456789");
		p.setBirthDate(new SimpleDateFormat("yyyy-MM-dd").parse("1950-07-02"));
		p.setProvider(provider("HHA01", "River Home Health"));
		new PatientDAO().save(p);

		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("lastName", "Lovelace"));
		List<Patient> found = new PatientDAO().find(q);
		assertEquals(1, found.size());
		assertEquals("Ada", found.get(0).getFirstName());
		assertEquals("1950-07-02", new SimpleDateFormat("yyyy-MM-dd").format(found.get(0).getBirthDate()));
		assertEquals("HHA01", ((com.eldano.jhaven.dao.dt.Provider) found.get(0).getProvider()).getFacilityId());

		// DbTest.value runs raw SQL past the entity mapping, so it sees the stored form; the id
		// used here was filled in by the save above.
		String stored = (String) value("select LAST_NAME from PATIENT where ID = ?", p.getId());
		assertNotEquals("Lovelace", stored);
		assertEquals("Lovelace", EncryptionUtil.de(stored));
		assertNotEquals("123456789", value("select SOCIAL_SEC_NUMBER from PATIENT"));
		// The stored birth date column, read as text, must not begin with a minus sign.
		assertFalse(((String) value("select BIRTH_DT from PATIENT")).startsWith("-"));
	}

	@Test
	public void anIncompleteDatabaseConfigurationIsAnError() throws Exception {
		Activator plugin = Activator.getDefault();
		// Closing first makes the next getSessionFactory build a new factory, so the empty driver
		// setting below is read.
		plugin.closeSessionFactory();
		System.setProperty("db.driver", "");
		try {
			plugin.getSessionFactory();
			fail();
		} catch (HibernateException e) {
			assertEquals("The database configuration is not complete", e.getMessage());
		} finally {
			// Clearing in finally restores the configuration for the rebuild on the next line and
			// for later tests.
			System.clearProperty("db.driver");
		}
		assertNotNull(plugin.getSessionFactory());
	}
}
