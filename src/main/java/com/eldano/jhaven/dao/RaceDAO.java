/*
 * Keeps Race rows read-only: save and entity-array delete always throw PersistenceException, while
 * lookups use the inherited generic DAO.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Race;

import org.ifmc.qms.hibernate.PersistenceException;

public class RaceDAO extends CARTGenericDAO<Race, String> {
	//this table should not be modified for CART
	public void save(Race entity) throws PersistenceException {
		throw new PersistenceException("Objects of type Race are not meant to be modified");
	}
	
	/**
	 * Only the entity-array delete is blocked here.
	 */
	public void delete(Race... entities) throws PersistenceException {
		throw new PersistenceException("Objects of type Race are not meant to be modified");
	}
}
