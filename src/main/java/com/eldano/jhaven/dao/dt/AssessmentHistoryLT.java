/*
 * Carries the same fields as AssessmentHistory, except that the owning topic's id is in topicId,
 * where AssessmentHistory calls it topic. Each accessor only stores or returns its field.
 */
package com.eldano.jhaven.dao.dt;

/**
 * A history row written and read by topic id.
 */
public class AssessmentHistoryLT {
	private String id;
	private String topicId;
	private String questionCode;
	private String name;
	private String description;
	/**
	 * Stored as given; nothing here limits it to PATIENT or PROVIDER, the types AssessmentHistory
	 * lists.
	 */
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
