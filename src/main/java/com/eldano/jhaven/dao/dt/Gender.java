/*
 * A code with a short and a long description, held as plain fields without checks. The two
 * descriptions are set separately, so nothing keeps them consistent or non-null.
 */
package com.eldano.jhaven.dao.dt;

/**
 * A gender code (M0069) with its short and long description.
 */
public class Gender {
	private String id;
	private String shortDescription;
	private String description;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getShortDescription() {
		return shortDescription;
	}

	public void setShortDescription(String shortDescription) {
		this.shortDescription = shortDescription;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
