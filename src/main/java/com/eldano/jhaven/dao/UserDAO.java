/*
 * Data access for User entities on top of CARTGenericDAO. Deleting passes each user's id through
 * EncryptionUtil.en before handing the ids to the parent. Saving first stamps the create or update
 * audit fields with the acting user's id, which is taken from the session for the current
 * perspective when one exists. getUser looks a user up by id.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.User;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.EncryptionUtil;
import org.ifmc.qms.util.PerspectiveUtils;

public class UserDAO extends CARTGenericDAO<User, String> {

	@Override
	public void delete(User... entities) throws PersistenceException {
		// A null entity or one with an empty id leaves its slot null, so the array passed on keeps
		// the input's length and order.
		String[] ids = new String[entities.length];
		for (int i = 0; i < entities.length; i++) {
			if (null != entities[i] && !StringUtils.isEmpty(entities[i].getId()))
				ids[i] = EncryptionUtil.en(entities[i].getId());
		}
		super.delete(ids);
	}

	@Override
	public void save(User entity) throws PersistenceException {
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		String currentUserId = null;
		User currentUser = null;
		// With no session, the entity being saved counts as the acting user and is stamped with
		// its own id; a session without a USER attribute yields SYSTEM instead.
		if (session == null) {
			currentUser = entity;
		} else {
			currentUser = (User) session.getAttribute("USER");
		}

		if (currentUser == null)
			currentUserId = "SYSTEM";
		else
			currentUserId = currentUser.getId();

		// if donot have create date than its create time else update time
		if (entity.getCreateDate() == null)
			entity.setCreateDate(new Date());
		else
			entity.setUpdateDate(new Date());

		// if donot have create user than create val is current else update val
		if (entity.getCreateUser() == null)
			entity.setCreateUser(currentUserId);
		else
			entity.setUpdateUser(currentUserId);

		super.save(entity);
	}

	/**
	 * Matches the id property exactly and returns the first hit, or null when nothing matches.
	 */
	public User getUser(String userName) throws SearchException {
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Criterion[] { Restrictions.eq("id", userName) });
		List<User> users = find(q);
		if (!users.isEmpty())
			return users.get(0);

		return null;

	}

}
