/*
 * Exercises the lock-row helpers against the test database. LockTableUtil creates, finds, formats
 * and deletes rows keyed by table name, row key and user. AdminLockTableUtil wraps one row key to
 * lock and unlock it for the logged-in user. Both tests log in before the lookups by user and
 * before the admin checks, since these read the current login.
 */
package com.eldano.jhaven.dao.util;

import static org.junit.Assert.*;

import com.eldano.jhaven.dao.DbTest;
import com.eldano.jhaven.dao.dt.LockTable;
import com.eldano.jhaven.dao.dt.User;

import java.util.List;

import org.junit.Test;

public class LockTest extends DbTest {

	@Test
	public void locksAreCreatedFoundListedAndDeleted() throws Exception {
		LockTableUtil.createLock("TOPIC", "t1", "bob");
		LockTableUtil.createLock("PATIENT", "p1", "bob");
		User ann = login("ann", "2", null);
		assertSame(ann, LockTableUtil.getLoggedInUser());
		LockTableUtil.createLock("TOPIC", "t1", "ann");

		List<LockTable> onT1 = LockTableUtil.getRowLocks("t1", "TOPIC", false);
		assertEquals(2, onT1.size());
		// With the flag set, the first row returned for t1 is bob's, the earlier of the two locks
		// on that row.
		assertEquals(List.of("bob"), List.of(LockTableUtil.getRowLocks("t1", "TOPIC", true).get(0).getUserId()));
		assertTrue(LockTableUtil.getRowLocks("t2", "TOPIC", false).isEmpty());
		String users = LockTableUtil.getFormattedUserLocks(onT1);
		// The order of the formatted ids is not fixed, so both orders of the two users are
		// accepted.
		assertTrue(users.equals("(ann, bob)") || users.equals("(bob, ann)"));
		assertEquals("", LockTableUtil.getFormattedUserLocks(null));

		assertEquals("PATIENT", LockTableUtil.getRowLockLockForUser("bob", "PATIENT").getTableName());
		assertNull(LockTableUtil.getRowLockLockForUser("ann", "PATIENT"));
		// Without a table name the lookup spans all tables, and ann's one lock is the TOPIC lock
		// on t1.
		assertEquals("t1", LockTableUtil.getRowLockLockForUser("ann").getTableKey());
		assertNull(LockTableUtil.getRowLockLockForUser("carl"));

		LockTableUtil.delete(LockTableUtil.getRowLockLockForUser("ann"));
		// Deleting null is accepted and removes nothing, so bob's lock is the one left on t1.
		LockTableUtil.delete(null);
		assertEquals(1, LockTableUtil.getRowLocks("t1", "TOPIC", false).size());
	}

	@Test
	public void adminLocksOnlyOnAClientAndOnlyAnUnlockedRecord() throws Exception {
		login("ann", "1", null);
		AdminLockTableUtil t1 = new AdminLockTableUtil("t1", "TOPIC", true);
		// A helper built with false refuses to lock, while the one built with true locks t1 once.
		assertFalse(new AdminLockTableUtil("t1", "TOPIC", false).doRecordLockIfNotLocked());
		assertFalse(t1.isLocked());
		assertTrue(t1.doRecordLockIfNotLocked());
		assertFalse("a second lock is refused, even for its holder", t1.doRecordLockIfNotLocked());
		assertTrue(t1.isLocked());
		assertTrue(t1.isLockedByCurrentUser());

		LockTableUtil.createLock("TOPIC", "t2", "bob");
		AdminLockTableUtil t2 = new AdminLockTableUtil("t2", "TOPIC", true);
		assertTrue(t2.isLocked());
		assertFalse(t2.isLockedByCurrentUser());

		assertFalse(new AdminLockTableUtil("t2", "TOPIC", false).doRecordUnlock());
		LockTableUtil.createLock("TOPIC", "t2", "ann");
		// Once ann holds her own lock on t2, the true-flag helper unlocks it, and t1's lock stays
		// in place.
		assertTrue(t2.doRecordUnlock());
		assertFalse(t2.isLocked());
		assertTrue(t1.isLocked());
	}
}
