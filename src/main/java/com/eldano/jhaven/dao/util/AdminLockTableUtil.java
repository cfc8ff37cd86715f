package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.dao.LockTableDAO;
import com.eldano.jhaven.dao.dt.LockTable;
import com.eldano.jhaven.dao.dt.User;

import java.util.List;
import java.util.ListIterator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Shell;
import org.hibernate.HibernateException;
import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

/**
 *  class providing information about lock table entries
 */
public class AdminLockTableUtil {

	private String table;
	private String id;
	private boolean isClient;

	/**
	 * The constructor takes id before table. createLock below takes table before id, so keep the
	 * order straight when passing them on.
	 */
	public AdminLockTableUtil(String id, String table, boolean isClient){
		this.table = table;
		this.id = id;
		this.isClient = isClient;
	}

	/**
	 * If no one else has a lock on this client then grab a lock
	 * @return true iff the lock was secured
	 */
	public boolean doRecordLockIfNotLocked(){
		if(!isClient) return false; // nothing to do if this is not enabled
		// The current user is read from the session of the active perspective, under the "USER"
		// attribute.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		User currentUser = (User) session.getAttribute("USER");

		if(isClient){
			// Any existing row lock counts here, including one the current user already holds. A
			// second call for the same record therefore returns false.
			List<LockTable> rowLocks = LockTableUtil.getRowLocks(id, table, false);
			boolean locked = false;
			if(rowLocks!=null && !rowLocks.isEmpty()){
				locked = true;
			}
			if(!locked){
				LockTableUtil.createLock(
						table,
						id,
						currentUser.getId());
				return true;
			}
		}

		return false;
	}

	/**
	 * Unlock any client rows which are locked for this table and client ID
	 * @return true if successful
	 */
	public boolean doRecordUnlock() {
		if (!isClient)
			return false; // nothing to do if this is not enabled

		if (isClient) {
			// Every lock row on this record is deleted, whoever owns it. The method returns true
			// even when there were no rows.
			List<LockTable> rowLocks = LockTableUtil.getRowLocks(id, table, false);
			for (LockTable lt : rowLocks) {
				LockTableUtil.delete(lt);
			}
			return true;
		}

		return false;
	}

	/**
	 * Unlock the lock the passed user holds on this table, if there is one.
	 * @param activeShell
	 * @param user
	 * @return true if a lock was removed
	 */
	public boolean doRecordUnlock(final Shell activeShell, User user){
		// With no user, the method returns before the shell's cursor is read or changed.
		if (user==null) return false;
		final Cursor currentCursor = activeShell.getCursor();
        final Cursor waitCursor = new Cursor(activeShell.getDisplay(),SWT.CURSOR_WAIT);
		boolean rowIsUnlocked = false;
		try {
			String id = user.getId();
			LockTableDAO lockTableDAO = new LockTableDAO();
			// This looks up the single lock the given user holds on this table. It goes by user
			// id, not by this object's record id.
			LockTable locks = LockTableUtil.getRowLockLockForUser(id,
					table);
			if (locks != null) {
				try {
					lockTableDAO.delete(new LockTable[] { locks });
				} catch (PersistenceException e) {
					e.printStackTrace();
					return false;
				}

				if (!rowIsUnlocked) rowIsUnlocked = true;
			}
		} catch (HibernateException he) {
			ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
			boolean forceAutoSaveAll = Boolean.TRUE.toString().equalsIgnoreCase((String) session.getAttribute("forceAutoSaveAll"));
			if (!forceAutoSaveAll) {
				ExceptionHandler.handleException(he, true);
			}
		} finally {
			// Cursors hold system resources and must be disposed. The shell gets its original
			// cursor back on every path.
			if (waitCursor != null && !waitCursor.isDisposed()) waitCursor.dispose();
            activeShell.setCursor(currentCursor);
		}
		return rowIsUnlocked;
	}

	public boolean isLocked() {
		boolean isLocked = false; 
		// True when any lock row exists, whoever holds it. Unlike the methods above, this ignores
		// isClient.
		List<LockTable> rowLocks = LockTableUtil.getRowLocks(id, table, false);
		if (rowLocks != null && rowLocks.size() > 0){
			return true;
		}
		return isLocked;
	}
	
	public boolean isLockedByCurrentUser() {
		List<LockTable> rowLocks = LockTableUtil.getRowLocks(id, table, false);
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		User me = (User) session.getAttribute("USER");
		LockTable rowLock = null;
		boolean foundCurrentUser = false;
		ListIterator<LockTable> li = rowLocks.listIterator();
		while (li.hasNext()) { 
			rowLock = li.next();
			// User ids are compared case-insensitively. An empty list gives false.
			if (rowLock.getUserId().equalsIgnoreCase(me.getId())) {
				foundCurrentUser = true; 
				break;
			}
		}
		return foundCurrentUser;
	}

}
