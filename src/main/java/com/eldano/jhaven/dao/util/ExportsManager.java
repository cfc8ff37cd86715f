/*
 * Provides one shared hub where listeners register for export events and any caller can broadcast
 * an object to them. getInstance creates the hub lazily, and reset drops it, so the next
 * getInstance returns a fresh hub without the listeners registered before.
 */
package com.eldano.jhaven.dao.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class ExportsManager {

	private static ExportsManager exportsManager = null;
	
	private PropertyChangeSupport pcs;;
	
	private ExportsManager() {
		
	}
	
	public static ExportsManager getInstance() {
		if (exportsManager == null) {
			exportsManager = new ExportsManager();
		}
		return exportsManager;
	}
	
	public static void reset() {
		exportsManager = null;
	}
	
	public void addListener(PropertyChangeListener listener) {
		getPropertyChangeSupport().addPropertyChangeListener(listener);
	}
	
	public void removeListener(PropertyChangeListener listener) {
		getPropertyChangeSupport().removePropertyChangeListener(listener);
	}
	
	public void firePropertyChange(Object o) {
		// The null property name means every registered listener gets the event, and with a null
		// old value it fires even when o is null.
		getPropertyChangeSupport().firePropertyChange(null, null, o);
	}
	
	private PropertyChangeSupport getPropertyChangeSupport()	{
		if (pcs == null) {
			pcs = new PropertyChangeSupport(this);
		}
		return pcs;
	}

}
