/*
 * Blocks saving SecurityRole rows by always throwing PersistenceException; every other operation
 * is inherited from the generic DAO unchanged.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.SecurityRole;

import org.ifmc.qms.hibernate.PersistenceException;

public class SecurityRoleDAO extends CARTGenericDAO<SecurityRole, String> {
	public void save(SecurityRole entity) throws PersistenceException {
		throw new PersistenceException("Objects of type SecurityRole are not meant to be modified");
	}
}
