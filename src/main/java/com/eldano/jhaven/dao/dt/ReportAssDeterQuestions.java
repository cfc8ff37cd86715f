/*
 * Mutable bean for one report row that ties a user id to a question code and a name. Rows are
 * saved through CommonManager and cleared per user by deleteReportAssDeterQuestionsForUser, which
 * returns how many rows it removed.
 */
package com.eldano.jhaven.dao.dt;

/**
 * A determination question chosen by a user for a report.
 */
public class ReportAssDeterQuestions {
	private String id;
	private String userId;
	private String questionCode;
	private String name;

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
