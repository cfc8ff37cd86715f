/*
 * Binds the inherited generic DAO to TopicHistory rows with String keys.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.TopicHistory;

public class TopicHistoryDAO extends CARTGenericDAO<TopicHistory, String> {

}
