// Stand-in for the framework's org.ifmc.qms.hibernate.dao.Order (not served by any registry): the
// sort order of a query on one property.
package org.ifmc.qms.hibernate.dao;

public class Order {
	private final String propertyName;

	private Order(String propertyName) {
		this.propertyName = propertyName;
	}

	public static Order asc(String propertyName) {
		return new Order(propertyName);
	}

	/** The Hibernate order this one stands for. */
	public org.hibernate.criterion.Order toCriterion() {
		return org.hibernate.criterion.Order.asc(propertyName);
	}
}
