package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.Answer;

/**
 * DAO object that interfaces with the Answer records
 *
 */
public class AnswerDAO extends CARTGenericDAO<Answer, String>
{
}
