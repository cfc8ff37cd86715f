// Stand-in for the framework's org.ifmc.qms.project.Project (not served by any registry): the
// application's project, its models and its time periods in the order the project data gives them.
package org.ifmc.qms.project;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class Project {
	private final EList<Model> model = new BasicEList<Model>();
	private final EList<TimePeriod> timePeriod = new BasicEList<TimePeriod>();

	public EList<Model> getModel() {
		return model;
	}

	public EList<TimePeriod> getTimePeriod() {
		return timePeriod;
	}
}
