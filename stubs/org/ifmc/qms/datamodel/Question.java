// Stand-in for the framework's org.ifmc.qms.datamodel.Question (not served by any registry): one
// question (form field) of a model: its name, description, short description (its label), how it is
// displayed, and for combo and check-box questions the answers it offers.
package org.ifmc.qms.datamodel;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class Question {
	private final String name;
	private final String description;
	private final String shortdescription;
	private final Display displayType;
	private final EList<Answer> answer = new BasicEList<Answer>();

	/** displayType may be null for a question that is not displayed. */
	public Question(String name, String description, String shortdescription, Display displayType) {
		this.name = name;
		this.description = description;
		this.shortdescription = shortdescription;
		this.displayType = displayType;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public String getShortdescription() {
		return shortdescription;
	}

	public Display getDisplayType() {
		return displayType;
	}

	public EList<Answer> getAnswer() {
		return answer;
	}
}
