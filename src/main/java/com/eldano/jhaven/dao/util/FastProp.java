package com.eldano.jhaven.dao.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Lightweight string-to-string property store backed by a HashMap.
 */
public class FastProp {

	private Map<String, String> map = null;
	
	public FastProp() {
		 map = new HashMap<String, String>();
	}

	public void setProperty(String name, String input) {
		map.put(name, input);
	}

	public String getProperty(String name) {
		return getProperty(name, null);
	}

	/**
	 * A key stored with a null value returns null, not the default.
	 */
	public String getProperty(String name, String def) {
		if (map.containsKey(name)) {
			return map.get(name);
		}
		return def;
	}

	public boolean containsKey(String name) {
		return map.containsKey(name);
	}

	public Map<String, String> getMap() {
		return map;
	}
	
	public void remove(String s) {
		map.remove(s);
	}
	
	/**
	 * Returns a new FastProp holding only entries whose trimmed value differs, ignoring case, from
	 * ans and is neither null nor all spaces. For example, with ans "N/A" the values " n/a " and
	 * "   " are dropped and "yes" is kept. This instance is left unchanged.
	 */
	public FastProp removeAnswer(String ans) {
		
		FastProp xmlData = new FastProp();
		
		for (String name : getMap().keySet()) {
			String val = getProperty(name);
			if (val != null && !val.trim().equalsIgnoreCase(ans) && val.replace(" ", "").length() > 0)
				xmlData.setProperty(name, val);
		}
		
		return xmlData;
	}

}
