/*
 * A code and description pair with plain accessors; the code is a String, so any leading zeros in
 * it are kept.
 */
package com.eldano.jhaven.dao.dt;

/**
 * A race/ethnicity code (M0140) and its description.
 */
public class Ethnicity {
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
