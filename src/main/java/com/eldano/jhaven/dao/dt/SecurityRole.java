package com.eldano.jhaven.dao.dt;

/**
 * A security role (e.g. "System Administrator", "Data Entry").
 */
public class SecurityRole {
	private String id;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
