/*
 * Keeps lock records, each naming a user, a table, a record key and the time the lock was taken.
 * createLock writes one, the lookups find a user's lock or the locks held on a record (optionally
 * ignoring the user logged into the current perspective's session), and delete removes one.
 * Failures are logged or printed rather than thrown, so callers see null or no effect instead.
 */
package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.dao.LockTableDAO;
import com.eldano.jhaven.dao.dt.LockTable;
import com.eldano.jhaven.dao.dt.User;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.LogUtils;
import org.ifmc.qms.util.PerspectiveUtils;

public class LockTableUtil {
	
	/**
	 * Returns the last row in the result whose user id equals id, or null when none match, the DAO
	 * returns null, or the search fails.
	 */
	public static LockTable getRowLockLockForUser(String id) {		
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("userId", id));
		
		List<LockTable>  locks = Collections.emptyList();
		LockTableDAO lockTableDAO = new LockTableDAO();
		try {
			locks = lockTableDAO.find(q);
		} catch (SearchException e) {
			LogUtils.log(MessageFormat.format("Unable to perform row lock search with user id of {0}.", id), LockTableUtil.class.getPackage().getName(), e);
			return null;
		}
		LockTable currentLock = null;
		
		if (locks != null) {
			for(LockTable lk: locks) {
				if (lk.getUserId().equals(id)) {
					currentLock = lk;
				}
			}
			return currentLock;
		}else {
			return currentLock;
		}
	}	

	/**
	 * Works like the single-argument form, limited further to rows for tableName.
	 */
	public static LockTable getRowLockLockForUser(String userId, String tableName) {		
		CriteriaQuery q = new CriteriaQuery();
		q.add(Restrictions.eq("userId", userId));
		q.add(Restrictions.eq("tableName", tableName));
		
		List<LockTable>  locks = Collections.emptyList();
		LockTableDAO lockTableDAO = new LockTableDAO();
		try {
			locks = lockTableDAO.find(q);
		} catch (SearchException e) {
			LogUtils.log(MessageFormat.format("Unable to perform row lock search with user id of {0}.", userId), LockTableUtil.class.getPackage().getName(), e);
			return null;
		}
		LockTable currentLock = null;
		
		if (locks != null) {
			for(LockTable lk: locks) {
				if (lk.getUserId().equals(userId)) {
					currentLock = lk;
				}
			}
			return currentLock;
		}else {
			return currentLock;
		}
	}
	
	/**
	 * Returns the locks held on record id of tableName. Excluding the logged-in user reads that
	 * user's id from the session, so a "USER" attribute must be present. On a failed search the
	 * stack trace is printed and null is returned, not an empty list.
	 */
	public static List<LockTable> getRowLocks(String id, String tableName, boolean excludeLoggedInUser) {
		LockTableDAO ltDAO = new LockTableDAO();
		CriteriaQuery cq = new CriteriaQuery();
		cq.add(Restrictions.eq("tableKey", id));
		cq.add(Restrictions.eq("tableName", tableName));
		if (excludeLoggedInUser) {
			cq.add(Restrictions.ne("userId", getLoggedInUser().getId()));
		}
		try {
			return ltDAO.find(cq);
		} catch (SearchException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the "USER" attribute of the session that belongs to the current perspective.
	 */
	public static User getLoggedInUser() {
		ISession session = SessionManager.newInstance().getSession(
				PerspectiveUtils.getCurrentPerspectiveId());
		return (User) session.getAttribute("USER");
	}

	/**
	 * A null lock is ignored, and a failed delete is logged and swallowed.
	 */
	public static void delete(LockTable lockTable) {
		if (lockTable == null) {
			return;
		}
		
		LockTableDAO lockTableDAO = new LockTableDAO();
		try {
			lockTableDAO.delete(lockTable);
		} catch (PersistenceException e) {
			LogUtils.log(MessageFormat.format("Unable to delete lock record {0} on table {1} for user {2}.", lockTable.getTableKey(), lockTable.getTableName(), lockTable.getUserId()), LockTableUtil.class.getPackage().getName(), e);
		}
	}

	/**
	 * Stamps the lock with the current time; a failed save is logged and not reported to the
	 * caller.
	 */
	public static void createLock(String table, String id, String userId) {
		LockTable lk = new LockTable();
		lk.setUserId(userId);
		lk.setTableName(table);
		lk.setTableKey(id);
		lk.setLockDate(new Date());
		
		LockTableDAO lockTableDAO = new LockTableDAO();
		try {
			lockTableDAO.save(lk);
		} catch (PersistenceException e) {
			LogUtils.log(MessageFormat.format("Unable to create lock record for record {0} on table {1} for user {2}.", id, table, userId), LockTableUtil.class.getPackage().getName(), e);
		}
	}

	/**
	 * Joins the lock holders' user ids in brackets, so locks held by "u1" and "u2" give "(u1,
	 * u2)". Null or empty input gives "".
	 */
	public static String getFormattedUserLocks(List<LockTable> locks) {		
		if (locks == null || locks.size() == 0) {
			return "";
		}
		String lockedUsers = "(";
		int row = 1;
		for(LockTable lk: locks) {
			lockedUsers += lk.getUserId();
			// Adds the separator after every id but the last.
			if (row < locks.size())
			{
				lockedUsers += ", ";
			}
			row++;
		}
		lockedUsers += ")";
		
		return lockedUsers;
	}

}
