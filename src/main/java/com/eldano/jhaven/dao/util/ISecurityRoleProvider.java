/*
 * Declares a single method through which an implementing type hands back a SecurityRole.
 */
package com.eldano.jhaven.dao.util;

import com.eldano.jhaven.dao.dt.SecurityRole;

public interface ISecurityRoleProvider {
	public SecurityRole getSecurityRole();
}
