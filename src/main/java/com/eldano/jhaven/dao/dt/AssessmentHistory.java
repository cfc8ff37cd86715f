package com.eldano.jhaven.dao.dt;

/**
 * One demographic value of a patient or provider (type PATIENT or PROVIDER) as it stood when an
 * assessment was recorded: the column (question code) and the value (name and description). topic is
 * the id of the owning Topic, written through Topic.assessmentHistory.
 */
public class AssessmentHistory {
	private String id;
	private String topic;
	private String questionCode;
	private String name;
	private String description;
	private String type;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTopic() {
		return topic;
	}

	public void setTopic(String topic) {
		this.topic = topic;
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
