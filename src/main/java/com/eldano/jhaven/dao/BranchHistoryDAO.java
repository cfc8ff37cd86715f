/*
 * Stamps BranchHistory records with audit information in the same way as the Branch save, then
 * delegates to the generic save.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.BranchHistory;
import com.eldano.jhaven.dao.dt.User;

import java.util.Date;

import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

/**
 * DAO object that interfaces with the BranchHistory objects
 * 
 *
 */
public class BranchHistoryDAO extends CARTGenericDAO<BranchHistory, String>
{
	//==========================================================================
	// Method: save
	// Abstract: Override Save to set create info. 
	//==========================================================================
	public void save(BranchHistory entity) throws PersistenceException
	{
		// Reads the logged-in user from the session of the current perspective.
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());
		String currentUserId = null;

		User currentUser = (User) session.getAttribute("USER");
		// With no USER attribute, the record is attributed to SYSTEM.
		if (currentUser == null)
			currentUserId = "SYSTEM";
		else
			currentUserId = currentUser.getId();

		// A null create date means the record is new, so the create stamp is set; otherwise only
		// the update date and user change, and the original creator is kept.
		if (entity.getCreateDate() == null)
		{
			entity.setCreateDate(new Date());
			entity.setCreateUser(currentUserId);
		}
		else
		{
			entity.setUpdateDate(new Date());
			entity.setUpdateUser(currentUserId);
		}

		super.save(entity);
	}
}
