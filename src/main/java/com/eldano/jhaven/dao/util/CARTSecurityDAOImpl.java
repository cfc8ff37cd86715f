package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.dao.UserDAO;
import com.eldano.jhaven.dao.dt.User;

import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.security.dao.IUser;
import org.ifmc.qms.security.dao.impl.SecurityDAOImpl;

/**
 * Serves users through the application's UserDAO and CommonManager in place of the base security
 * DAO.
 */
public class CARTSecurityDAOImpl extends SecurityDAOImpl {

	public IUser getUser(String userName) throws SecurityException {
		try {
			IUser user = null;
			UserDAO userDAO = new UserDAO();
			user = userDAO.getUser(userName);
			return user;
		} catch (SearchException se) {
			ExceptionHandler.handleException(se, false);
			return null;
		}
	}

	public void save(IUser user) throws SecurityException {
		try {
			// The cast fails with ClassCastException for an IUser that is not a User. A
			// PersistenceException is handled and rethrown as a SecurityException.
			CommonManager.newInstance().saveUser((User)user, user.getId());
		} catch (PersistenceException pe) {
			ExceptionHandler.handleException(pe, false);
			throw new SecurityException(pe);
		}
	}
	
}
