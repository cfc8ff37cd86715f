/*
 * Data access for UserHistory keyed by String, with all behaviour inherited from CARTGenericDAO.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.UserHistory;

public class UserHistoryDAO extends CARTGenericDAO<UserHistory, String> {

}
