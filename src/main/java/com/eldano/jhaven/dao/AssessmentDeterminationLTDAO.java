/*
 * Looks up AssessmentDeterminationLT rows by topic through the generic DAO find and returns them
 * as a set.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.AssessmentDeterminationLT;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;

/**
 * DAO object that interfaces with the AssessmentDeterminationLT records
 */
public class AssessmentDeterminationLTDAO extends CARTGenericDAO<AssessmentDeterminationLT, String>
{
	/**
	 * The method is static and creates its own DAO for each call; it returns an empty set when no
	 * rows match, and a SearchException is printed and rethrown unchecked.
	 */
	public static Set<AssessmentDeterminationLT> getADLTwithID(String topicID)
	{  
		// Collect all determination lookup records for the topic
		Set<AssessmentDeterminationLT> retADLT = new HashSet<AssessmentDeterminationLT>();
		List<AssessmentDeterminationLT> results = null;
		CriteriaQuery query = new CriteriaQuery();
		
		query.add(Restrictions.eq("topicId", topicID));
		AssessmentDeterminationLTDAO dao = new AssessmentDeterminationLTDAO();
		try {
			results = dao.find(query);
		} catch (SearchException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
		for (AssessmentDeterminationLT tLT : results)
		{
			// Adding to a HashSet drops rows that are equal under the entity's equals and
			// hashCode, so the set can hold fewer items than the query returned.
			retADLT.add(tLT);
		}	
		return retADLT;
	}
}
