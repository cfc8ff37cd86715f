package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Gender;

import org.ifmc.qms.hibernate.PersistenceException;

/**
 * This DAO class should NOT be used to save or delete records.  Gender records shouldn't be 
 * modified by users.
 */
public class GenderDAO extends CARTGenericDAO<Gender, String>
{
	/**
	 * Does not save the specified gender.  Genders should not be saved.
	 * 
	 * @param entity The gender to save
	 * @throws PersistenceException Always
	 */
	public void save(Gender entity) throws PersistenceException
	{
		throw new PersistenceException("Objects of type Gender are not meant to be modified");
	}
	
	/**
	 * Does not delete the specified genders.  Genders should not be deleted.
	 * 
	 * @param entities The genders to delete
	 * @throws PersistenceException Always
	 */
	public void delete(Gender... entities) throws PersistenceException
	{
		throw new PersistenceException("Objects of type Gender are not meant to be modified");
	}
}
