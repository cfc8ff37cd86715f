/*
 * Data access for UserLT keyed by String, with all behaviour inherited from CARTGenericDAO.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.UserLT;

public class UserLTDAO extends CARTGenericDAO<UserLT, String> {

	
}
