// Stand-in for the framework's org.ifmc.qms.hibernate.dao.GenericDAO (not served by any registry): the
// base of the plug-in's DAOs. Each call runs in its own Hibernate session and transaction, taken from
// getSessionFactory(), which the plug-in's CARTGenericDAO supplies.
package org.ifmc.qms.hibernate.dao;

import java.io.Serializable;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.resource.transaction.spi.TransactionStatus;
import org.ifmc.qms.hibernate.HibernateException;
import org.ifmc.qms.hibernate.PersistenceException;
import org.ifmc.qms.hibernate.SearchException;

public abstract class GenericDAO<T, ID extends Serializable> {
	private final Class<T> entityClass;

	@SuppressWarnings("unchecked")
	protected GenericDAO() {
		Class<?> c = getClass();
		while (!(c.getGenericSuperclass() instanceof ParameterizedType)
				|| !(((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0] instanceof Class)) {
			c = c.getSuperclass();
		}
		Type t = ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
		entityClass = (Class<T>) t;
	}

	public abstract SessionFactory getSessionFactory() throws HibernateException;

	private interface Work<R> {
		R run(Session session);
	}

	private <R> R inTransaction(Work<R> work) throws HibernateException {
		Session session = getSessionFactory().openSession();
		Transaction tx = session.beginTransaction();
		try {
			R result = work.run(session);
			tx.commit();
			return result;
		} finally {
			if (tx.getStatus() == TransactionStatus.ACTIVE || tx.getStatus() == TransactionStatus.MARKED_ROLLBACK) {
				tx.rollback();
			}
			session.close();
		}
	}

	/** Inserts a new entity or updates a stored one. */
	public void save(T entity) throws PersistenceException {
		try {
			inTransaction(s -> {
				s.saveOrUpdate(entity);
				return null;
			});
		} catch (Exception e) {
			throw new PersistenceException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public void delete(T... entities) throws PersistenceException {
		try {
			inTransaction(s -> {
				for (T entity : entities) {
					s.delete(entity);
				}
				return null;
			});
		} catch (Exception e) {
			throw new PersistenceException(e);
		}
	}

	/**
	 * Deletes the rows with these ids, compared with the id column as it is stored (an encrypted id
	 * is given encrypted). Null ids are passed over.
	 */
	@SuppressWarnings("unchecked")
	public void delete(ID... ids) throws PersistenceException {
		List<ID> given = new ArrayList<ID>();
		for (ID id : ids) {
			if (id != null) {
				given.add(id);
			}
		}
		if (given.isEmpty()) {
			return;
		}
		try {
			AbstractEntityPersister persister = (AbstractEntityPersister) getSessionFactory().getClassMetadata(entityClass);
			String sql = "delete from " + persister.getTableName() + " where " + persister.getIdentifierColumnNames()[0]
					+ " in (:ids)";
			inTransaction(s -> s.createSQLQuery(sql).setParameterList("ids", given).executeUpdate());
		} catch (Exception e) {
			throw new PersistenceException(e);
		}
	}

	@SuppressWarnings("unchecked")
	public List<T> find() throws SearchException {
		try {
			return inTransaction(s -> s.createCriteria(entityClass).list());
		} catch (Exception e) {
			throw new SearchException(e);
		}
	}

	public T find(ID id) throws SearchException {
		try {
			return inTransaction(s -> s.get(entityClass, id));
		} catch (Exception e) {
			throw new SearchException(e);
		}
	}

	/** The entities the query finds, on the query's page when it has one. */
	@SuppressWarnings("unchecked")
	public List<T> find(IQuery query) throws SearchException {
		try {
			return inTransaction(s -> build(s, query).list());
		} catch (Exception e) {
			throw new SearchException(e);
		}
	}

	/** The given properties of what the query finds: one value per row for one property, else arrays. */
	@SuppressWarnings("unchecked")
	public List<Object[]> find(IQuery query, String[] properties) throws SearchException {
		try {
			return inTransaction(s -> {
				ProjectionList projection = Projections.projectionList();
				for (String property : properties) {
					projection.add(Projections.property(property));
				}
				return build(s, query).setProjection(projection).list();
			});
		} catch (Exception e) {
			throw new SearchException(e);
		}
	}

	public int count(IQuery query) throws SearchException {
		try {
			return inTransaction(s -> ((Number) query.buildCriteria(s, entityClass).setProjection(Projections.rowCount())
					.uniqueResult()).intValue());
		} catch (Exception e) {
			throw new SearchException(e);
		}
	}

	/** Deletes the rows of the named entity that belong to the user (property userId); gives their number. */
	public int deleteAllForUser(String className, String user) throws PersistenceException {
		try {
			return inTransaction(s -> s.createQuery("delete from " + className + " where userId = :user")
					.setParameter("user", user).executeUpdate());
		} catch (Exception e) {
			throw new PersistenceException(e);
		}
	}

	private Criteria build(Session session, IQuery query) {
		Criteria criteria = query.buildCriteria(session, entityClass);
		PagingModel paging = query.getPagingModel();
		if (paging != null) {
			criteria.setFirstResult(paging.getStart());
			if (paging.getMaxLength() > 0) {
				criteria.setMaxResults(paging.getMaxLength());
			}
		}
		return criteria;
	}
}
