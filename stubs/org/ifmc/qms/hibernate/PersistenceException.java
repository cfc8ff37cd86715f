// Stand-in for the framework's org.ifmc.qms.hibernate.PersistenceException (not served by any registry):
// the checked error of a failed save or delete.
package org.ifmc.qms.hibernate;

public class PersistenceException extends Exception {
	private static final long serialVersionUID = 1L;

	public PersistenceException(String message) {
		super(message);
	}

	public PersistenceException(Throwable cause) {
		super(cause);
	}
}
