package com.eldano.jhaven.dao.dt;

/**
 * One answer of an assessment: the question code, the answer code (name), its description and, for
 * answers given per row of a table question, the row.
 */
public class Answer {
	private String id;
	private String questionCode;
	private String name;
	private String description;
	private int rowId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getQuestionCode() {
		return questionCode;
	}

	public void setQuestionCode(String questionCode) {
		this.questionCode = questionCode;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getRowId() {
		return rowId;
	}

	public void setRowId(int rowId) {
		this.rowId = rowId;
	}
}
