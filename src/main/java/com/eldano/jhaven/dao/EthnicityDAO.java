package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Ethnicity;

import org.ifmc.qms.hibernate.PersistenceException;

/**
 * This DAO class should NOT be used to save or delete records.  Ethnicity records shouldn't be 
 * modified by users.
 */
public class EthnicityDAO extends CARTGenericDAO<Ethnicity, String>
{
	/**
	 * Does not save the specified ethnicity.  Ethnicities should not be saved.
	 * 
	 * @param entity The ethnicity to save
	 * @throws PersistenceException Always
	 */
	public void save(Ethnicity entity) throws PersistenceException
	{
		throw new PersistenceException("Objects of type Ethnicity are not meant to be modified");
	}
	
	/**
	 * Does not delete the specified ethnicities.  Ethnicities should not be deleted.
	 * 
	 * @param entities The ethnicities to delete
	 * @throws PersistenceException Always
	 */
	public void delete(Ethnicity... entities) throws PersistenceException
	{
		throw new PersistenceException("Objects of type Ethnicity are not meant to be modified");
	}
}
