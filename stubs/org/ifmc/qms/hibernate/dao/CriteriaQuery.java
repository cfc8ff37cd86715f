// Stand-in for the framework's org.ifmc.qms.hibernate.dao.CriteriaQuery (not served by any registry):
// collects criteria, aliases, orders and a page, and builds a Hibernate Criteria from them.
package org.ifmc.qms.hibernate.dao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;

public class CriteriaQuery implements IQuery {
	private final List<Criterion> criteria = new ArrayList<Criterion>();
	private final List<Alias> aliases = new ArrayList<Alias>();
	private final List<Order> orders = new ArrayList<Order>();
	private PagingModel pagingModel;

	public void add(Criterion... criteria) {
		this.criteria.addAll(Arrays.asList(criteria));
	}

	public void add(Alias... aliases) {
		this.aliases.addAll(Arrays.asList(aliases));
	}

	public void add(Order... orders) {
		this.orders.addAll(Arrays.asList(orders));
	}

	public List<Alias> getAliases() {
		return aliases;
	}

	public PagingModel getPagingModel() {
		return pagingModel;
	}

	public void setPagingModel(PagingModel pagingModel) {
		this.pagingModel = pagingModel;
	}

	public Criteria buildCriteria(Session session, Class<?> entityClass) {
		Criteria c = session.createCriteria(entityClass);
		for (Alias a : aliases) {
			c.createAlias(a.getAssociationPath(), a.getAlias());
		}
		for (Criterion criterion : criteria) {
			c.add(criterion);
		}
		for (Order o : orders) {
			c.addOrder(o.toCriterion());
		}
		return c;
	}
}
