// Stand-in for the framework's org.ifmc.qms.datamodel.Model (not served by any registry): the
// questions of one project model, grouped in categories.
package org.ifmc.qms.datamodel;

import org.eclipse.emf.common.util.BasicEList;
import org.eclipse.emf.common.util.EList;

public class Model {
	private final EList<Category> category = new BasicEList<Category>();

	public EList<Category> getCategory() {
		return category;
	}
}
