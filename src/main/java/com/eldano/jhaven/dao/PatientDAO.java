package com.eldano.jhaven.dao;

import com.eldano.jhaven.app.exception.ExceptionHandler;
import com.eldano.jhaven.dao.dt.Patient;
import com.eldano.jhaven.dao.dt.Topic;
import com.eldano.jhaven.dao.dt.User;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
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
import org.ifmc.qms.hibernate.dao.Alias;
import org.ifmc.qms.hibernate.dao.CriteriaQuery;
import org.ifmc.qms.hibernate.dao.IQuery;
import org.ifmc.qms.hibernate.dao.PagingModel;
import org.ifmc.qms.session.ISession;
import org.ifmc.qms.session.SessionManager;
import org.ifmc.qms.util.PerspectiveUtils;

/**
 * Patient DAO
 * 
 */
public class PatientDAO extends CARTGenericDAO<Patient, String> {
	/**
	 * Deletes the given patients. Also deletes any associated topics.
	 * 
	 * @param entities The entities to be deleted.
	 * @throws PersistenceException Thrown if the delete fails.
	 */
	public void delete(Patient... entities) throws PersistenceException {
		// The array always has one slot per argument. A null entity or an empty id leaves its slot
		// null, and that slot is still passed on.
		String[] ids = new String[entities.length];
		
		for (int i = 0; i < entities.length; i++) {
			if (entities[i] != null && !StringUtils.isEmpty(entities[i].getId())) {
				ids[i] = entities[i].getId();
			}
		}
		
		//remove any topics associated with these patients.
		TopicDAO tdao = new TopicDAO();
		// Topics are found through their patient association and deleted before the patients, so
		// no topic is left pointing at a removed patient.
		CriteriaQuery q = new CriteriaQuery();
		q.add(new Alias[] {new Alias("patient", "r")});
		q.add(new Criterion[] {Restrictions.in("r.id", ids)});
		
		try {
			List<Topic> lts = tdao.find(q);
			tdao.delete(lts.toArray(new Topic[lts.size()]));
		}
		catch (SearchException se) {
			// A search failure is rethrown as PersistenceException so callers of delete see one
			// exception type. The patients are then not deleted.
			throw new PersistenceException(se);
		}
		
		// Resolves to the inherited id-based delete.
		super.delete(ids);
	}

	/**
	 * Like save, but an existing record never gets a new update date; only the update user
	 * changes. With no session user, SYSTEM is recorded.
	 */
	public void saveWithoutUpdate(Patient entity) throws PersistenceException {
		//Use the session manager to get info for the current user
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());

		//Default currentUser to 'System' in case there is no user stored in the session
		String currentUserId = null;

		//Try to get user from the session
		User currentUser = (User) session.getAttribute("USER");
		if(currentUser==null)
			currentUserId = "SYSTEM";
		else {
			currentUserId = currentUser.getId();
		}
		if (entity.getCreateDate() == null) {
			entity.setCreateDate(new Date());
		}
		if (entity.getCreateUser() == null) {
			entity.setCreateUser(currentUserId);
		} else {
			entity.setUpdateUser(currentUserId);
		}
		super.save(entity);
	}

	/**
	 * Behaves the same as save: create fields are stamped on the first save and update fields
	 * afterwards.
	 */
	public void saveWith(Patient entity) throws PersistenceException {
		//Use the session manager to get info for the current user
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());

		//Default currentUser to 'System' in case there is no user stored in the session
		String currentUserId = null;

		//Try to get user from the session
		User currentUser = (User) session.getAttribute("USER");
		if(currentUser==null)
			currentUserId = "SYSTEM";
		else {
			currentUserId = currentUser.getId();
		}
		if (entity.getCreateDate() == null) {
			entity.setCreateDate(new Date());
		} else {
			entity.setUpdateDate(new Date());
		}
		if (entity.getCreateUser() == null) {
			entity.setCreateUser(currentUserId);
		} else {
			entity.setUpdateUser(currentUserId);
		}
		super.save(entity);
	}
	
	/**
	 * Sets the createdDate and updatedDate during persistance.  Also sets createdBy and updatedBy to the user that is logged
	 * in at the time of the creation or update.
	 */
	public void save(Patient entity) throws PersistenceException {
		//Use the session manager to get info for the current user
		ISession session = SessionManager.newInstance().getSession(PerspectiveUtils.getCurrentPerspectiveId());

		//Default currentUser to 'System' in case there is no user stored in the session
		String currentUserId = null;

		//Try to get user from the session
		User currentUser = (User) session.getAttribute("USER");
		if(currentUser==null)
			currentUserId = "SYSTEM";
		else {
			currentUserId = currentUser.getId();
		}
		// A null create date marks a first save. Any later save stamps the update date instead.
		if (entity.getCreateDate() == null) {
			entity.setCreateDate(new Date());
		} else {
			entity.setUpdateDate(new Date());
		}
		// createUser is kept once set, so the original creator is never overwritten.
		if (entity.getCreateUser() == null) {
			entity.setCreateUser(currentUserId);
		} else {
			entity.setUpdateUser(currentUserId);
		}
		super.save(entity);
	}
	/**
	 * Executes a query in CART.
	 * @param query The query used to retrieve the list of results.
	 * @return A list containing the results.
	 * @throws SearchException Thrown if the search fails.
	 */
	public List<Patient> find(IQuery query) throws SearchException {
		// Each call opens its own session. Results are sorted and paged in memory, so the whole
		// matching set is loaded before paging.
		List<Patient> list = null;
		Session session = null;
		Transaction transaction = null;
		
		try {
			session = this.getSessionFactory().openSession();
			transaction = session.beginTransaction();
			
			//get the criteria from the query object, or default to retrieving
			//the whole table.
			Criteria criteria = null;
			if(query != null) {
				criteria = query.buildCriteria(session, Patient.class);
			}
			else  {
				criteria = session.createCriteria(Patient.class);
			}
			
			list = criteria.list();
			
			if (list != null) {
				//sort the list
				Comparator<Patient> patientComparator = Patient.getPatientComparator();
				// Sorting happens before paging, so every page follows the Patient comparator
				// order rather than database order.
				Collections.sort(list, patientComparator);
				
				if (query != null) {
					PagingModel paging = query.getPagingModel();
					int start = 0;
					int pageLimit = 0;
					
					if (paging != null) {
						// A negative start fails this Assert. That failure is caught below and
						// surfaces as SearchException.
						Assert.isTrue(paging.getStart() >= 0, "Paging start position may not be negative.");
						
						start = paging.getStart();
						// A negative max length leaves pageLimit at 0, which yields an empty page.
						if (paging.getMaxLength() >= 0) {
							pageLimit = paging.getMaxLength();
						}
						
						// Example: start 20, max length 10 and 25 rows give end 30, clipped to 25,
						// so rows 20 to 24 are returned.
						int end = start + pageLimit;
						if (end > list.size()) {
							end = list.size();
						}
						
						// If start is beyond the list size, subList throws, and this is reported
						// as SearchException.
						list = list.subList(start, end);
					}
				}
			}
			
			// The loaded entities are detached by clear before the commit, and the session is
			// closed in finally.
			session.flush();
			session.clear();
			transaction.commit();
		}
		catch (Throwable e) {
			//report any failure and wrap it as a search failure
			ExceptionHandler.handleException(e, false);
			throw new SearchException(e);
		}
		finally {
			// Rolls back only when the commit was not reached, that is, after a failure.
			rollbackUncommitted(transaction);
			
			closeSession(session);
		}
		

		return list;
	}
	/**
	 * Rolls back a transaction if it is uncommitted.
	 * 
	 * @param transaction The transaction to roll back.
	 */
	public static void rollbackUncommitted(Transaction transaction) {
		// The status check leaves a committed or already rolled-back transaction alone.
		if (transaction != null && (transaction.getStatus() == TransactionStatus.ACTIVE || 
				transaction.getStatus() == TransactionStatus.MARKED_ROLLBACK)) {
			transaction.rollback();
		}
	}
	
	/**
	 * Closes a session.
	 * 
	 * @param s The session to close.
	 */
	private void closeSession(Session s) {
		// The session is null when openSession itself failed.
		if (s != null) {
			s.close();
		}
	}
}
