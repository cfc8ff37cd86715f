/*
 * Holds one race reference row as an id and a description; ReferenceAndReportTest expects RaceDAO
 * to refuse any save or delete of it.
 */
package com.eldano.jhaven.dao.dt;

/**
 * A race code and its description.
 */
public class Race {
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
