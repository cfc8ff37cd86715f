// Stand-in for the framework's org.ifmc.qms.project.Model (not served by any registry): one model of
// the project, known by its name; its questions are loaded from the plug-in's data by that name.
package org.ifmc.qms.project;

public class Model {
	private final String name;

	public Model(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
