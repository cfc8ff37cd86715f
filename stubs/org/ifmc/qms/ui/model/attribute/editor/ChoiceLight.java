// Stand-in for the framework's org.ifmc.qms.ui.model.attribute.editor.ChoiceLight (not served by any
// registry): one choice of a check-box field (its answer description), whether it is checked, and
// whether it is marked not assessed.
package org.ifmc.qms.ui.model.attribute.editor;

public class ChoiceLight {
	private final String name;
	private boolean selected;
	private boolean notAssessed;

	public ChoiceLight(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isNotAssessed() {
		return notAssessed;
	}

	public void setNotAssessed(boolean notAssessed) {
		this.notAssessed = notAssessed;
	}
}
