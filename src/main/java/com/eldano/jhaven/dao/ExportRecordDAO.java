package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.ExportRecord;

/**
 * DAO object that interfaces with the Export Record
 *
 */
public class ExportRecordDAO extends CARTGenericDAO<ExportRecord, String>
{
}
