// Stand-in for the framework's org.ifmc.qms.hibernate.SearchException (not served by any registry):
// the checked error of a failed find or count.
package org.ifmc.qms.hibernate;

public class SearchException extends Exception {
	private static final long serialVersionUID = 1L;

	public SearchException(Throwable cause) {
		super(cause);
	}
}
