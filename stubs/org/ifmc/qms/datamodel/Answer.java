// Stand-in for the framework's org.ifmc.qms.datamodel.Answer (not served by any registry): one answer
// a question offers: its name is the code that is stored, its description the text that is shown.
package org.ifmc.qms.datamodel;

public class Answer {
	private final String name;
	private final String description;

	public Answer(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}
}
