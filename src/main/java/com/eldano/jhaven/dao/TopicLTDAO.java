/*
 * Gives read access to TopicLT rows: save always throws, delete removes by collected ids, and find
 * runs the query in its own session, sorts the rows with TopicLT's comparator and then pages them
 * in memory. getTopicLTwithID builds an id-equality query, calls find and returns the first match
 * or null.
 */
package com.eldano.jhaven.dao;

import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.dao.dt.TopicLT;

import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.Assert;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Restrictions;
import org.hibernate.resource.transaction.spi.TransactionStatus;
import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.hibernate.SearchException;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.hibernate.dao.IQuery;
import org.ifmc.qms.hibernate.dao.PagingModel;

public class TopicLTDAO extends CARTGenericDAO<TopicLT, String> {
	public void delete(TopicLT... entities) throws PersistenceException {
		String[] ids = new String[entities.length];
		
		for (int i = 0; i < entities.length; i++) {
			if (entities[i] != null && !StringUtils.isEmpty(entities[i].getId())) {
				ids[i] = entities[i].getId();
			}
		}
		
		super.delete(ids);
	}
	
	/**
	 * Returns null both when no row matches and when the search fails, since the SearchException
	 * is only printed.
	 */
	public static TopicLT getTopicLTwithID(String ID) {
		List<TopicLT> results = null;
		CriteriaQuery query = new CriteriaQuery();
		query.add(new Criterion[] {Restrictions.eq("id", ID)});
		TopicLTDAO dao = new TopicLTDAO();
		try{
			results = dao.find(query);
		}catch(SearchException e1){
			e1.printStackTrace();
		}
		TopicLT ret = null;
		if (results != null) {
			Iterator iterator = results.iterator();
			if (iterator.hasNext()) {
			    ret = (TopicLT) iterator.next();
			}
		}
		return ret;
	}

	
	public void save(TopicLT entity) throws PersistenceException {
		throw new PersistenceException("Objects of type TopicLT are not meant to be modified");
	}
	
	public List<TopicLT> find(IQuery query) throws SearchException {
		List<TopicLT> list = null;
		Session session = null;
		Transaction transaction = null;
		try {
			session = getSessionFactory().openSession();
			transaction = session.beginTransaction();
			Criteria criteria = null;
			// A null query selects the whole table and skips paging.
			if(query != null) {
				criteria = query.buildCriteria(session, TopicLT.class);
			}
			else  {
				criteria = session.createCriteria(TopicLT.class);
			}
			list = criteria.list();
			if (list != null) {
				Comparator<TopicLT> TopicLTComparator = TopicLT.getTopicLTComparator();
				// Sorting follows the full fetch, so the paging below cuts a page out of the
				// sorted whole result.
				Collections.sort(list, TopicLTComparator);
				if (query != null) {
					PagingModel paging = query.getPagingModel();
					int start = 0;
					// pageLimit stays 0 when maxLength is negative, giving an empty page; for
					// example, 12 rows with start 10 and maxLength 5 give end 15, clamped to 12,
					// so rows 10 and 11 are returned.
					int pageLimit = 0;
					if (paging != null) {
						Assert.isTrue(paging.getStart() >= 0, "Paging start position may not be negative.");
						start = paging.getStart();
						if (paging.getMaxLength() >= 0) {
							pageLimit = paging.getMaxLength();
						}
						int end = start + pageLimit;
						if (end > list.size()) {
							end = list.size();
						}
						// A start beyond the list size makes subList throw, which the catch below
						// turns into a SearchException.
						list = list.subList(start, end);
					}
				}
			}
			// Clearing the session detaches the loaded rows before the commit and close, so
			// callers get detached objects.
			session.flush();
			session.clear();
			transaction.commit();
		}
		catch (Throwable e) {
			//report any failure and wrap it as a search failure
			ExceptionHandler.handleException(e, false);
			// Catching Throwable means a failed paging assertion or any runtime error also reaches
			// the caller as a SearchException.
			throw new SearchException(e);
		}
		finally {
			// Runs on success and failure alike: a committed transaction is left alone, otherwise
			// it is rolled back, and the session is closed.
			rollbackUncommitted(transaction);
			closeSession(session);
		}
		

		return list;
	}
	/**
	 * Only ACTIVE and MARKED_ROLLBACK transactions are rolled back; a null one, left when opening
	 * the session failed, is skipped.
	 */
	private void rollbackUncommitted(Transaction transaction) {
		if (transaction != null && (transaction.getStatus() == TransactionStatus.ACTIVE || 
				transaction.getStatus() == TransactionStatus.MARKED_ROLLBACK)) {
			transaction.rollback();
		}
	}
	private void closeSession(Session s) {
		if (s != null) {
			s.close();
		}
	}
	
}
