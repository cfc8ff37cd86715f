// Stand-in for the framework's org.ifmc.qms.ui.model.attribute.adapter.LazyStructuredContentAdapter (not
// served by any registry): a JFace content provider whose elements are worked out by getElementsRaw
// the first time they are asked for, and kept from then on.
package org.ifmc.qms.ui.model.attribute.adapter;

public abstract class LazyStructuredContentAdapter extends StructuredContentAdapter {
	private Object[] elements;

	@Override
	public Object[] getElements(Object inputElement) {
		if (elements == null) {
			Object[] raw = getElementsRaw(inputElement);
			elements = raw == null ? new Object[0] : raw;
		}
		return elements;
	}

	/** Works out the elements; called once. */
	protected abstract Object[] getElementsRaw(Object inputElement);
}
