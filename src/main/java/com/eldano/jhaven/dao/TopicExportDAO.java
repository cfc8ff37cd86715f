package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.TopicExport;
import com.eldano.jhaven.dao.dt.User;

import java.util.Date;

import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

public class TopicExportDAO extends CARTGenericDAO<TopicExport, String> {
	public void save(TopicExport entity) throws PersistenceException {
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
			
		// Only the create date is stamped. Later saves change updateUser but never set an update
		// date.
		if (entity.getCreateDate() == null) {
			entity.setCreateDate(new Date());
		}
		// A null createUser marks the first save; otherwise the original creator is kept.
		if (entity.getCreateUser() == null) {
			entity.setCreateUser(currentUserId);
		} else {
			entity.setUpdateUser(currentUserId);
		}
		super.save(entity);
	}
}
