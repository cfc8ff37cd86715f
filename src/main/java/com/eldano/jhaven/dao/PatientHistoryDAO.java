/*
 * Binds the inherited generic DAO to PatientHistory rows with String keys.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.PatientHistory;

public class PatientHistoryDAO extends CARTGenericDAO<PatientHistory, String> {

}
