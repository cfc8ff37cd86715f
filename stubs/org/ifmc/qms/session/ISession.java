// Stand-in for the framework's org.ifmc.qms.session.ISession (not served by any registry): the
// attributes of one perspective's session, such as "USER", "USER_ROLE" and "client".
package org.ifmc.qms.session;

public interface ISession {

	Object getAttribute(String name);

	void setAttribute(String name, Object value);
}
