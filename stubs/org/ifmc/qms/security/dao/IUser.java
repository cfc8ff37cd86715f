// Stand-in for the framework's org.ifmc.qms.security.dao.IUser (not served by any registry): a user
// who can log in.
package org.ifmc.qms.security.dao;

public interface IUser {
	String getId();
}
