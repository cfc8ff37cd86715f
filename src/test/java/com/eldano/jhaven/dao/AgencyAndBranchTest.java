/*
 * Checks how providers, provider history, branches and branch history are stamped on save and how
 * they may be deleted. Each test saves rows through the DbTest helpers, logs a user in, then reads
 * the stamps back. A row created before any login is stamped SYSTEM, and one created or updated
 * after the login carries the login id.
 */
package com.eldano.jhaven.dao;

import static org.junit.Assert.*;

import com.eldano.jhaven.dao.dt.Branch;
import com.eldano.jhaven.dao.dt.BranchHistory;
import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.ProviderHistory;
import com.eldano.jhaven.dao.util.CommonManager;

import java.util.ArrayList;
import java.util.List;

import org.ifmc.qms.hibernate.PersistenceException;
import org.junit.Test;

public class AgencyAndBranchTest extends DbTest {

	@Test
	public void providersAreStampedAndDeletedOnlyAsObjects() throws Exception {
		Provider a = provider("HHA01", "River");
		Provider b = provider("HHA02", "Lake");
		// Created before login, so the creator falls back to SYSTEM.
		assertEquals("SYSTEM", a.getCreateUser());
		login("admin", "1", a);
		a.setFacilityCity("Ames");
		new ProviderDAO().save(a);
		assertEquals("admin", a.getUpdateUser());
		assertNotNull(a.getUpdateDate());
		assertEquals("Ames", new ProviderDAO().find(a.getId()).getFacilityCity());

		// ProviderDAO rejects a delete by id string with this exact message; only the delete that
		// takes the Provider object (here with null as its second argument) removes the row, and
		// the other provider stays.
		try {
			new ProviderDAO().delete(a.getId());
			fail();
		} catch (PersistenceException e) {
			assertEquals("Do not use delete(String[]) on ProviderDAO.  Use delete(Provider[]) instead.", e.getMessage());
		}
		new ProviderDAO().delete(a, null);
		assertNull(new ProviderDAO().find(a.getId()));
		assertNotNull(new ProviderDAO().find(b.getId()));

		ProviderHistory h = new ProviderHistory();
		h.setFacilityId("HHA01");
		// The second save of the same object is an update, so after it both the creator and the
		// updater hold the logged-in id.
		new ProviderHistoryDAO().save(h);
		new ProviderHistoryDAO().save(h);
		assertEquals("admin", h.getCreateUser());
		assertEquals("admin", h.getUpdateUser());
		// History rows can't be deleted by id either; deleting the object itself works.
		try {
			new ProviderHistoryDAO().delete(h.getId());
			fail();
		} catch (PersistenceException expected) {
		}
		new ProviderHistoryDAO().delete(h);
		assertNull(new ProviderHistoryDAO().find(h.getId()));
	}

	@Test
	public void branchesAreStampedSavedAndFound() throws Exception {
		Provider agency = provider("HHA01", "River");
		login("admin", "1", agency);
		Branch n = branch("N", agency);
		assertEquals("admin", n.getCreateUser());
		// A first save stamps only the creator; the updater and the update date stay null until a
		// later save.
		assertNull("a first save records no updater", n.getUpdateUser());
		assertNull(n.getUpdateDate());

		// The test expects saveBranch to return the same object, stamp it as an update, and add
		// nothing to this event list.
		List<Object> events = new ArrayList<Object>();
		CommonManager.newInstance().addListener(e -> events.add(e.getNewValue()));
		n.setCity("Ames");
		assertSame(n, CommonManager.newInstance().saveBranch(n, "N"));
		assertEquals("admin", n.getUpdateUser());
		assertNotNull(n.getUpdateDate());
		assertTrue("a branch save reaches no listener", events.isEmpty());

		Branch p = branch("P", agency);
		List<Branch> all = CommonManager.newInstance().findBranch();
		assertEquals(2, all.size());
		// findBranch() is expected to return the branches in ascending id order.
		assertTrue(all.get(0).getId().compareTo(all.get(1).getId()) < 0);
		Branch found = CommonManager.newInstance().findBranch(n.getId());
		assertEquals("Ames", found.getCity());
		assertEquals("HHA01", found.getProvider().getFacilityId());
		// An unknown id gives null rather than an exception.
		assertNull(CommonManager.newInstance().findBranch("no such id"));
		assertNotNull(p.getId());

		// A single save of branch history stamps only the creator, like the first save of a
		// branch.
		BranchHistory h = new BranchHistory();
		h.setBranchId("N");
		new BranchHistoryDAO().save(h);
		assertEquals("admin", h.getCreateUser());
		assertNull(h.getUpdateUser());
	}

	/**
	 * Saves a branch of the agency under the current session user; the name is derived from the
	 * id, e.g. "N" gives "Branch N".
	 */
	private static Branch branch(String branchId, Provider agency) throws Exception {
		Branch b = new Branch();
		b.setBranchId(branchId);
		b.setName("Branch " + branchId);
		b.setProvider(agency);
		new BranchDAO().save(b);
		return b;
	}
}
