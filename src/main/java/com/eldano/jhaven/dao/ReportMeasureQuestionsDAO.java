/*
 * Saves ReportMeasureQuestions rows through the generic DAO and removes one user's rows in a
 * single call.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.ReportMeasureQuestions;

import org.ifmc.qms.hibernate.PersistenceException;

public class ReportMeasureQuestionsDAO extends CARTGenericDAO<ReportMeasureQuestions, String> {
	
	public void save(ReportMeasureQuestions entity) throws PersistenceException {
		super.save(entity);
	}
	
	/**
	 * The entity is named by its fully qualified class name for the inherited per-user delete.
	 */
	public int deleteAllForUser(String user) throws PersistenceException {
		return super.deleteAllForUser("com.eldano.jhaven.dao.dt.ReportMeasureQuestions", user);
	}

}
