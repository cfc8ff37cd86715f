/*
 * Binds the inherited generic DAO to Preference rows with String keys.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Preference;

public class PreferenceDAO extends CARTGenericDAO<Preference, String> {

}
