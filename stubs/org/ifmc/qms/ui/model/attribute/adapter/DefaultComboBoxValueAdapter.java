// Stand-in for the framework's org.ifmc.qms.ui.model.attribute.adapter.DefaultComboBoxValueAdapter (not
// served by any registry): the input of a combo box editor. It holds the chosen value, tells its
// value-change listeners of each change (the event source is the adapter), and gives the combo's
// items through the list content provider that createListContentProvider makes.
package org.ifmc.qms.ui.model.attribute.adapter;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.ifmc.qms.ui.model.attribute.IListContentProvider;

public class DefaultComboBoxValueAdapter {
	private PropertyChangeSupport support = new PropertyChangeSupport(this);
	private IListContentProvider listContentProvider;
	private Object value;

	public void addValueChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	public void removeValueChangeListener(PropertyChangeListener listener) {
		support.removePropertyChangeListener(listener);
	}

	public Object getValue() {
		return value;
	}

	/** Sets the value; listeners hear of it when it differs from the old one. */
	public void setValue(Object value) {
		Object old = this.value;
		this.value = value;
		support.firePropertyChange("value", old, value);
	}

	/** The items offered, as the list content provider gives them for this adapter. */
	public Object[] getItems() {
		if (listContentProvider == null) {
			listContentProvider = createListContentProvider(this);
		}
		Object[] items = listContentProvider.getElements(this);
		return items == null ? new Object[0] : items;
	}

	/**
	 * Makes the provider of the items; called once, with this adapter. The default one gives none,
	 * since the adapter is neither an array nor a collection.
	 */
	protected IListContentProvider createListContentProvider(Object object) {
		return new DefaultAttributeListContentProvider();
	}

	public void dispose() {
		if (listContentProvider != null) {
			listContentProvider.dispose();
			listContentProvider = null;
		}
	}
}
