/*
 * Covers user records. Audit stamps depend on whether a session exists and holds a USER attribute,
 * and user ids are stored encrypted. CommonManager lists and finds users while leaving out the app
 * account, and saveUser notifies listeners only when a non-empty old key is given. Security roles
 * are listed by description and cannot be saved.
 */
package com.eldano.jhaven.dao;

import static org.junit.Assert.*;

import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.SecurityRole;
import com.eldano.jhaven.dao.dt.User;
import com.eldano.jhaven.dao.dt.UserHistory;
import com.eldano.jhaven.dao.dt.UserLT;
import com.eldano.jhaven.dao.util.CARTSecurityDAOImpl;
import com.eldano.jhaven.dao.util.CommonManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.EncryptionUtil;
import org.ifmc.qms.util.PerspectiveUtils;
import org.junit.Test;

public class UserTest extends DbTest {

	@Test
	public void usersAreStampedStoredWithEncryptedIdsFoundAndDeleted() throws Exception {
		// Closing the perspective's session makes the next save run with no session at all.
		SessionManager.newInstance().closeSession(PerspectiveUtils.getCurrentPerspectiveId());
		User alice = user("alice", "2", null);
		assertEquals("without a session the saved user is the acting user", "alice", alice.getCreateUser());
		// The reopened session is kept in DbTest's session field; with no USER attribute set yet,
		// the next save is stamped SYSTEM.
		session = SessionManager.newInstance().openSession(PerspectiveUtils.getCurrentPerspectiveId());
		User bob = user("bob", "2", null);
		assertEquals("SYSTEM", bob.getCreateUser());
		// Setting USER makes alice the acting user, so the next save records her as updater and
		// fills the update date.
		session.setAttribute("USER", alice);
		new UserDAO().save(bob);
		assertEquals("alice", bob.getUpdateUser());
		assertNotNull(bob.getUpdateDate());

		// Only alice's row was created by alice, and its stored ID decrypts back to the plain user
		// id.
		assertEquals("alice", EncryptionUtil.de((String) value("select ID from USERS where CREATE_USER = 'alice'")));
		assertEquals("Data Entry", new UserDAO().getUser("alice").getSecurityRole().getDescription());
		assertNull(new UserDAO().getUser("carol"));
		// CARTSecurityDAOImpl finds the same users by their plain id.
		assertEquals("bob", new CARTSecurityDAOImpl().getUser("bob").getId());

		new UserDAO().delete(alice, null);
		assertNull(new UserDAO().getUser("alice"));
		assertNotNull(new UserDAO().getUser("bob"));
	}

	@Test
	public void managerListsUsersWithoutTheApplicationAccount() throws Exception {
		Provider river = provider("HHA01", "River");
		Provider lake = provider("HHA02", "Lake");
		user("alice", "2", river);
		user("bob", "1", lake);
		user("carol", "7", river);
		// The app user with role 3 is the one every listing below leaves out, so each count is
		// three of four.
		user("app", "3", river);
		CommonManager cm = CommonManager.newInstance();

		assertEquals(3, cm.findUsers().size());
		assertEquals(new TreeSet<String>(List.of("alice", "bob", "carol")), new TreeSet<String>(cm.findIDs()));
		// Filtering by River's database id keeps alice and carol but not app, which also belongs
		// to River.
		assertEquals(new TreeSet<String>(List.of("alice", "carol")), new TreeSet<String>(cm.findIDsByProviderDBId(river.getId())));
		assertEquals(1, cm.findByProviderDBId(lake.getId()).size());
		assertEquals(3, cm.findLT().size());
		UserLT carol = cm.findLT("carol");
		assertEquals("7", carol.getSecurityRole().getId());
		assertNull(cm.findLT("dave"));
		assertEquals("River", cm.findUserByUserId("alice").getProvider().getFacilityName());
		assertNull(cm.findUserByUserId("dave"));

		// UserHistory is keyed by the user id.
		UserHistory h = new UserHistory();
		h.setId("alice");
		new UserHistoryDAO().save(h);
		assertNotNull(cm.findUserHistoryByUserId("alice"));
		assertNull(cm.findUserHistoryByUserId("bob"));
	}

	@Test
	public void savingAUserTellsListenersWhenAnOldKeyIsGiven() throws Exception {
		List<PropertyChangeEvent> events = new ArrayList<PropertyChangeEvent>();
		PropertyChangeListener listener = events::add;
		CommonManager cm = CommonManager.newInstance();
		cm.addListener(listener);
		try {
			User alice = user("alice", "2", null);
			// An empty old key saves without firing any event.
			cm.saveUser(alice, "");
			assertTrue(events.isEmpty());
			// A non-empty old key fires one USER event carrying the old key and the saved user,
			// and saveUser returns that same user.
			assertSame(alice, cm.saveUser(alice, "alicia"));
			assertEquals("USER", events.get(0).getPropertyName());
			assertEquals("alicia", events.get(0).getOldValue());
			assertSame(alice, events.get(0).getNewValue());
			// CARTSecurityDAOImpl.save fires a second event whose old value is the user's own id.
			new CARTSecurityDAOImpl().save(alice);
			assertEquals("alice", events.get(1).getOldValue());
			try {
				// A user without an id throws SecurityException and fires nothing, so the count
				// stays at two.
				new CARTSecurityDAOImpl().save(new User());
				fail("a user without an id is not saved");
			} catch (SecurityException e) {
				assertEquals(2, events.size());
			}
		} finally {
			// Removed in finally so the listener does not outlive this test.
			cm.removeListener(listener);
		}
	}

	@Test
	public void rolesAreListedWithoutApplicationAndNeverSaved() throws Exception {
		List<String> roles = new ArrayList<String>();
		for (SecurityRole r : CommonManager.newInstance().getSecurityRoles()) {
			roles.add(r.getDescription());
		}
		// Descriptions come back in this fixed order.
		assertEquals(List.of("System Administrator", "Data Entry", "Multi-Agency Administrator"), roles);
		assertEquals("2", CommonManager.newInstance().getSecurityRole("Data Entry").getId());
		// An unknown description gives null.
		assertNull(CommonManager.newInstance().getSecurityRole("Nurse"));
		try {
			new SecurityRoleDAO().save(new SecurityRole());
			fail();
		} catch (PersistenceException e) {
			assertEquals("Objects of type SecurityRole are not meant to be modified", e.getMessage());
		}
	}
}
