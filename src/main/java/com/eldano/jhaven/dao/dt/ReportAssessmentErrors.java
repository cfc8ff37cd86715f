/*
 * Mutable bean for one report error row, keyed by user id and topic id, with the message text.
 * ReferenceAndReportTest saves one with only the message set and reads that message back from
 * REPORT_ASSESSMENT_ERRORS.
 */
package com.eldano.jhaven.dao.dt;

/**
 * An error found in an assessment while a user's report was built.
 */
public class ReportAssessmentErrors {
	private String id;
	private String userId;
	private String topicId;
	private String errorMessage;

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

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
