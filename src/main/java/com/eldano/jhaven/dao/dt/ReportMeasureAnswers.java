/*
 * Mutable bean for one report row recording the answer that a user's topic gave for a named
 * measure. It is saved through CommonManager.saveReportMeasureAnswer, and the tests expect a row
 * with only the user id set to be stored as one REPORT_MEASURE_ANSWERS row.
 */
package com.eldano.jhaven.dao.dt;

/**
 * An answer that fed a measure in a user's report.
 */
public class ReportMeasureAnswers {
	private String id;
	private String userId;
	private String topicId;
	private String measureName;
	private String answer;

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

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getMeasureName() {
		return measureName;
	}

	public void setMeasureName(String measureName) {
		this.measureName = measureName;
	}

	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}
}
