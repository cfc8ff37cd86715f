/*
 * Saves ReportAssessmentErrors rows by passing straight through to the generic DAO's save, setting
 * no audit fields.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.ReportAssessmentErrors;

import org.ifmc.qms.hibernate.PersistenceException;

public class ReportAssessmentErrorsDAO extends CARTGenericDAO<ReportAssessmentErrors, String> {

	public void save(ReportAssessmentErrors entity) throws PersistenceException {
		super.save(entity);
	}
	

}
