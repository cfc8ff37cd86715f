package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.AssessmentDetermination;

/**
 * DAO object that interfaces with the AssessmentDetermination records
 */
public class AssessmentDeterminationDAO extends CARTGenericDAO<AssessmentDetermination, String>
{
}
