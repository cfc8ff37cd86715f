/*
 * Saves ReportMeasureAnswers rows by delegating directly to the generic DAO, setting no audit
 * fields.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.ReportMeasureAnswers;

import org.ifmc.qms.hibernate.PersistenceException;

public class ReportMeasureAnswersDAO extends CARTGenericDAO<ReportMeasureAnswers, String> {
		
	public void save(ReportMeasureAnswers entity) throws PersistenceException {
		super.save(entity);
	}
}
