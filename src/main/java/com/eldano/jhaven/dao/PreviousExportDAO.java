/*
 * Binds the inherited generic DAO to PreviousExport rows with String keys.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.PreviousExport;

public class PreviousExportDAO extends CARTGenericDAO<PreviousExport, String> {

}
