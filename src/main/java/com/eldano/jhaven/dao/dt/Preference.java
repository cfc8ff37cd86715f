/*
 * Stores one preference as name and value strings, with the owning user's id in userId. The class
 * has no lookup or uniqueness rule, so nothing here stops one user from having two preferences
 * with the same name.
 */
package com.eldano.jhaven.dao.dt;

/**
 * A named preference of a user.
 */
public class Preference {
	private String id;
	private String userId;
	private String name;
	private String value;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
