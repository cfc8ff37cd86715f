/*
 * Keeps State rows read-only: save and entity-array delete always throw PersistenceException,
 * while lookups use the inherited generic DAO.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.State;

import org.ifmc.qms.hibernate.PersistenceException;

public class StateDAO extends CARTGenericDAO<State, String> {
	//this table should not be modified for CART
	public void save(State entity) throws PersistenceException {
		throw new PersistenceException("Objects of type State are not meant to be modified");
	}
	
	/**
	 * Only the entity-array delete is blocked here.
	 */
	public void delete(State... entities) throws PersistenceException {
		throw new PersistenceException("Objects of type State are not meant to be modified");
	}
}
