// Stand-in for the framework's org.ifmc.qms.datamodel.Category (not served by any registry): a group
// of questions of a model.
package org.ifmc.qms.datamodel;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class Category {
	private final EList<Question> question = new BasicEList<Question>();

	public EList<Question> getQuestion() {
		return question;
	}
}
