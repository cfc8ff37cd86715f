package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Measure;

/**
 * DAO object that interfaces with the Measure records
 *
 */
public class MeasuresDAO extends CARTGenericDAO<Measure, String>
{
}
