package com.eldano.jhaven.dao.dt;

/**
 * A determination made for an assessment: a question code and its value (name).
 */
public class AssessmentDetermination {
	private String id;
	private String questionCode;
	private String name;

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
}
