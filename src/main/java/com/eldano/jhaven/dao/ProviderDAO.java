package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Provider;
import com.eldano.jhaven.dao.dt.User;

import java.util.Date;

import org.apache.commons.lang.StringUtils;
import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

public class ProviderDAO extends CARTGenericDAO<Provider, String> {
	/**
	 * Blocks id-based deletes from callers. The Provider overload below reaches the inherited
	 * version through super.
	 */
	public void delete(String... ids) throws PersistenceException {
		throw new PersistenceException("Do not use delete(String[]) on ProviderDAO.  Use delete(Provider[]) instead.");
	}
	
	/**
	 * This function takes an array of provider objects as opposed to an
	 * array of string IDs.
	 * 
	 * @param entities The providers to be deleted.
	 * @throws PersistenceException Thrown if the delete operation fails.
	 */
	public void delete(Provider... entities) throws PersistenceException {
		// One slot per argument; a null provider or an empty id leaves its slot null.
		String[] ids = new String[entities.length];
		
		for (int i = 0; i < entities.length; i++) {
			if (entities[i] != null && !StringUtils.isEmpty(entities[i].getId())) {
				ids[i] = entities[i].getId();
			}
		}
		
		// super.delete calls the inherited id-based delete, which bypasses the throwing override
		// above.
		super.delete(ids);
	}

	/**
	 * Sets the createdDate and updatedDate during persistance.  Also sets createdBy and updatedBy to the user that is logged
	 * in at the time of the creation or update.
	 */
	public void save(Provider entity) throws PersistenceException {
		//Use the session manager to get info for the current user
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		
		//Default currentUser to 'System' in case there is no user stored in the session
		String currentUserId = null;
		
		//Try to get user from the session
		User currentUser = (User) session.getAttribute("USER");
		if(currentUser==null)
			currentUserId = "SYSTEM";
		else {
			currentUserId = currentUser.getId();
		}
		// A null create date marks a first save. Later saves stamp the update date and user, and
		// the creator is kept.
		if (entity.getCreateDate() == null) {
			entity.setCreateDate(new Date());
		} else {
			entity.setUpdateDate(new Date());
		}
		if (entity.getCreateUser() == null) {
			entity.setCreateUser(currentUserId);
		} else {
			entity.setUpdateUser(currentUserId);
		}
		super.save(entity);
	}
}
