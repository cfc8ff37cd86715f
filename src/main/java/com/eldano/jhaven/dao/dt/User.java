/*
 * Mutable user record that implements IUser and ISecurityRoleProvider through plain getters and
 * setters; the id is the login name. DbTest.login saves a User, then puts it under the session
 * attribute USER and its role description under USER_ROLE. The DAOs in the tests then stamp that
 * id as the create or update user of whatever they save.
 */
package com.eldano.jhaven.dao.dt;

import com.eldano.jhaven.dao.util.ISecurityRoleProvider;

import java.util.Date;

import org.ifmc.qms.security.dao.IUser;

/**
 * A user of the application. The id is the login name.
 */
public class User implements IUser, ISecurityRoleProvider {
	private String id;
	private Date createDate;
	private String createUser;
	private Date updateDate;
	private String updateUser;
	/**
	 * Holds the role object itself, not its id; DbTest.login reads its description, so it must be
	 * set before a login.
	 */
	private SecurityRole securityRole;
	/**
	 * The agency the user belongs to; it may be null, as PatientDAOTest logs in a user with no
	 * provider.
	 */
	private Provider provider;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public String getCreateUser() {
		return createUser;
	}

	public void setCreateUser(String createUser) {
		this.createUser = createUser;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public SecurityRole getSecurityRole() {
		return securityRole;
	}

	public void setSecurityRole(SecurityRole securityRole) {
		this.securityRole = securityRole;
	}

	public Provider getProvider() {
		return provider;
	}

	public void setProvider(Provider provider) {
		this.provider = provider;
	}
}
