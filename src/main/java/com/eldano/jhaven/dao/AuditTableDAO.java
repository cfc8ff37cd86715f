package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.AuditTable;

/**
 * DAO object that interfaces with the Audit Table
 *
 */
public class AuditTableDAO extends CARTGenericDAO<AuditTable, String>
{
}
