/*
 * Plain data holder for one audit entry: an id, a table name and a table key that identify the
 * changed row, the user and date of the update, and an event value. It has no behaviour beyond
 * getters and setters, so whatever writes and reads these entries gives the fields their meaning.
 */
package com.eldano.jhaven.dao.dt;

import java.util.Date;

public class AuditTable {
	private String id;
	
	private String atTable;

	private String atTableKey;

	private String atUpdatedUser;

	private Date atUpdatedDate;

	private String atEvent;
	
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAtTable() {
		return atTable;
	}

	public void setAtTable(String atTable) {
		this.atTable = atTable;
	}

	public String getAtTableKey() {
		return atTableKey;
	}

	public void setAtTableKey(String atTableKey) {
		this.atTableKey = atTableKey;
	}

	public String getAtUpdatedUser() {
		return atUpdatedUser;
	}

	public void setAtUpdatedUser(String atUpdatedUser) {
		this.atUpdatedUser = atUpdatedUser;
	}

	public Date getAtUpdatedDate() {
		return atUpdatedDate;
	}

	public void setAtUpdatedDate(Date atUpdatedDate) {
		this.atUpdatedDate = atUpdatedDate;
	}

	public String getAtEvent() {
		return atEvent;
	}

	public void setAtEvent(String atEvent) {
		this.atEvent = atEvent;
	}
	

}
