package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.LockTable;
import com.eldano.jhaven.dao.dt.User;

import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

/**
 * DAO object that interfaces with the lock table
 *
 */
public class LockTableDAO extends CARTGenericDAO<LockTable, String>
{
	/**
	 * Saves the lock record after looking up the current user.
	 */
	public void save(LockTable entity) throws PersistenceException
	{
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		User currentUser = (User) session.getAttribute("USER");
		if (currentUser != null)
			currentUser.getId();
		super.save(entity);
	}

}
