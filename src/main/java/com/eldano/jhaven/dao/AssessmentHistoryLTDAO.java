package com.eldano.jhaven.dao;

import com.eldano.jhaven.dao.dt.AssessmentHistoryLT;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Cache;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.ifmc.qms.hibernate.HibernateException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;

/**
 * DAO object that interfaces with the AssessmentHistoryLT records
 *
 */
public class AssessmentHistoryLTDAO extends CARTGenericDAO<AssessmentHistoryLT, String>
{
	/**
	 * Obtains the assessment history column information for the specified 
	 * topic ID, type and question code.
	 * 
	 * @param topic_id The ID of the topic
	 * @param type The question type
	 * @param qcode The question code
	 * @return The first matching AssessmentHistoryLT object, or null if there is none
	 * @throws SearchException If an error occurs while reading the history records 
	 */
	public AssessmentHistoryLT getAssessmentHistoryItem(String topic_id, String type, String qcode) throws SearchException
	{
		CriteriaQuery q = new CriteriaQuery();
		
		q.add(Restrictions.eq("topicId", topic_id));
		q.add(Restrictions.eq("type", type));
		q.add(Restrictions.eq("questionCode", qcode));
		
		List<AssessmentHistoryLT> assessmentHistoryRecords = find(q);
		if (!assessmentHistoryRecords.isEmpty())
			return assessmentHistoryRecords.get(0);
		else
			return null;
	}
	
	/**
	 * Obtains the assessment history column information for the specified 
	 * topic ID and type.
	 * 
	 * @param topic_id The ID of the topic
	 * @param type The question type
	 * @return The matching AssessmentHistoryLT objects, or null if there are none
	 * @throws SearchException If an error occurs while reading the history records 
	 */
	public Collection<AssessmentHistoryLT> getAssessmentHistory(String topic_id, String type) throws SearchException
	{
		CriteriaQuery q = new CriteriaQuery();
		
		q.add(Restrictions.eq("topicId", topic_id));
		q.add(Restrictions.eq("type", type));
		
		List<AssessmentHistoryLT> assessmentHistoryRecords = find(q);
		if (!assessmentHistoryRecords.isEmpty())
			return assessmentHistoryRecords;
		else
			return null;
	}


	/**
	 * Obtains the assessment history column information for the specified 
	 * topic ID, type and fields (question codes).
	 * 
	 * @param topic_id The ID of the topic
	 * @param type The question type
	 * @param fields The question codes to match
	 * @return The matching AssessmentHistoryLT objects, or null if there are none
	 * @throws SearchException If an error occurs while reading the history records 
	 */
	public Collection<AssessmentHistoryLT> getAssessmentHistory(String topic_id, String type, ArrayList<String> fields) throws SearchException
	{
		if (fields.isEmpty())
			return null;
		CriteriaQuery q = new CriteriaQuery();
		
		q.add(Restrictions.eq("topicId", topic_id));
		q.add(Restrictions.eq("type", type));

		Disjunction or  = Restrictions.disjunction();
		Iterator<String> i = fields.iterator();
		
		while (i.hasNext()) {
			String field = i.next();

		    or.add(Restrictions.eq("questionCode", field));
		}
		q.add(or);
		
		List<AssessmentHistoryLT> assessmentHistoryRecords = find(q);
		if (!assessmentHistoryRecords.isEmpty())
			return assessmentHistoryRecords;
		else
			return null;
	}

	/**
	 * Returns the name of the first assessment history record matching the question code,
	 * topic ID and type, or null if there is none or an error occurs.
	 */
	@SuppressWarnings("unchecked")
	public String getAssessmentHistoryValue(String dbColumnName, String topicId, String type)
	{
		try
		{
			SessionFactory sf = null;
			
			try
			{
				sf = Activator.getDefault().getSessionFactory();
			}
			catch (HibernateException e1)
			{
				e1.printStackTrace();
			}
			Session session = sf.getCurrentSession();
			try
			{
				session.beginTransaction();
				// Drop cached entities so the query reads current data
				Cache hibernateCache = sf.getCache();
				hibernateCache.evictEntityRegion(AssessmentHistoryLT.class);
				Criteria cq = session.createCriteria(AssessmentHistoryLT.class);
				cq.add(Restrictions.eq("topicId", topicId));
				cq.add(Restrictions.eq("questionCode", dbColumnName));
				cq.add(Restrictions.eq("type", type));
				cq.setProjection(Projections.property("name"));
				List<String> list = (List<String>)cq.list();
				String name = null;
				
                Iterator iterator = list.iterator();
                if (iterator.hasNext())
                {
                    name = (String)iterator.next();
                }
                session.getTransaction().commit();
                return name;
			}
			catch (org.hibernate.HibernateException e)
			{
				e.printStackTrace();
				session.getTransaction().rollback();
			}
		}
		catch (Exception exc)
		{
			System.out.println("Error getting assessment history for topic_id: " + topicId);
			exc.printStackTrace();
		}
		return null;
	}	
}
