package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.ApplicationProperty;

import org.ifmc.qms.hibernate.PersistenceException;

/**
 * This DAO class should NOT be used to delete records.  ApplicationProperty records shouldn't be 
 * modified by users.  Saving is still possible; deleting is refused.
 */
public class ApplicationPropertyDAO extends CARTGenericDAO<ApplicationProperty, String>
{
	/**
	 * Does not delete the specified application properties.  Application properties should not be deleted.
	 * 
	 * @param entities The application properties to delete
	 * @throws PersistenceException Always
	 */
	public void delete(ApplicationProperty... entities) throws PersistenceException
	{
		throw new PersistenceException("Objects of type ApplicationProperty are not meant to be modified");
	}
}
