package com.eldano.jhaven.dao.dt;

/**
 * A state: its code (the postal abbreviation) and its name.
 */
public class State {
	private String code;
	private String name;

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
