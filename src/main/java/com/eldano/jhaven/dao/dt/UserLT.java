package com.eldano.jhaven.dao.dt;

/**
 * A read view of a user with its role.
 */
public class UserLT {
	private String id;
	private SecurityRole securityRole;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public SecurityRole getSecurityRole() {
		return securityRole;
	}

	public void setSecurityRole(SecurityRole securityRole) {
		this.securityRole = securityRole;
	}
}
