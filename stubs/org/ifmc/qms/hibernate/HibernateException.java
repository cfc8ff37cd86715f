// Stand-in for the framework's org.ifmc.qms.hibernate.HibernateException (not served by any registry):
// the checked error the framework raises when Hibernate cannot be set up.
package org.ifmc.qms.hibernate;

public class HibernateException extends Exception {
	private static final long serialVersionUID = 1L;

	public HibernateException(String message) {
		super(message);
	}

	public HibernateException(String message, Throwable cause) {
		super(message, cause);
	}
}
