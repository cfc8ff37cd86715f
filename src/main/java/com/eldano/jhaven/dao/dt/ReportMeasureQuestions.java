/*
 * Mutable bean that pairs a user id, a measure name and a question code for one report row.
 * deleteReportMeasureQuestionsForUser removes only the given user's rows and returns the count, so
 * a second call for the same user gives zero.
 */
package com.eldano.jhaven.dao.dt;

/**
 * A measure question chosen by a user for a report.
 */
public class ReportMeasureQuestions {
	private String id;
	private String userId;
	private String measureName;
	private String questionCode;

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

	public String getMeasureName() {
		return measureName;
	}

	public void setMeasureName(String measureName) {
		this.measureName = measureName;
	}

	public String getQuestionCode() {
		return questionCode;
	}

	public void setQuestionCode(String questionCode) {
		this.questionCode = questionCode;
	}
}
