// Stand-in for the framework's org.ifmc.qms.ui.model.attribute.adapter.StructuredContentAdapter (not
// served by any registry): a JFace content provider that gives the elements of an array or collection
// input, and none for any other input (such as a search criterion of a field without fixed values).
package org.ifmc.qms.ui.model.attribute.adapter;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;

public class StructuredContentAdapter implements IStructuredContentProvider {

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Object[]) {
			return (Object[]) inputElement;
		}
		if (inputElement instanceof Collection) {
			return ((Collection<?>) inputElement).toArray();
		}
		return new Object[0];
	}
}
