// Stand-in for the framework's org.ifmc.qms.hibernate.dao.IQuery (not served by any registry): a query
// that a DAO turns into a Hibernate Criteria on its own session, with an optional page.
package org.ifmc.qms.hibernate.dao;

import org.hibernate.Criteria;
import org.hibernate.Session;

public interface IQuery {

	Criteria buildCriteria(Session session, Class<?> entityClass);

	PagingModel getPagingModel();
}
