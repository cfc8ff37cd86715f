// Stand-in for the framework's org.ifmc.qms.security.dao.ISecurityQuestion (not served by any
// registry): a user's hint question; no member of it is called.
package org.ifmc.qms.security.dao;

public interface ISecurityQuestion {
}
