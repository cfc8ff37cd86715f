// Stand-in for the framework's org.ifmc.qms.ui.model.attribute.adapter.DefaultAttributeListContentProvider
// (not served by any registry): a list content provider that gives the elements of an array or
// collection input, and none for any other input.
package org.ifmc.qms.ui.model.attribute.adapter;

import java.util.Collection;

import org.ifmc.qms.ui.model.attribute.IListContentProvider;

public class DefaultAttributeListContentProvider implements IListContentProvider {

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
