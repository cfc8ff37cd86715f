// Stand-in for the framework's org.ifmc.qms.security.dao.impl.SecurityDAOImpl (not served by any
// registry): the login DAO base that the plug-in's CARTSecurityDAOImpl replaces; no member is called.
package org.ifmc.qms.security.dao.impl;

public class SecurityDAOImpl {
}
