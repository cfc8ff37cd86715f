// Stand-in for the framework's org.ifmc.qms.search.util.Operator (not served by any registry): the
// conditions a search criterion can use, with the text the search form shows for each.
package org.ifmc.qms.search.util;

public enum Operator {
	EQ("="), NE("!="), LIKE("like"), GT(">"), GTE(">="), LT("<"), LTE("<=");

	private final String text;

	private Operator(String text) {
		this.text = text;
	}

	public String stringOperator() {
		return text;
	}

	/** The operator whose text is given, or null. */
	public static Operator getOperator(String operator) {
		for (Operator op : values()) {
			if (op.text.equalsIgnoreCase(operator)) {
				return op;
			}
		}
		return null;
	}

	/** The conditions of numeric and date fields. */
	public static Operator[] numValues() {
		return new Operator[] { EQ, NE, GT, GTE, LT, LTE };
	}

	/** The conditions of text fields. */
	public static Operator[] alphaValues() {
		return new Operator[] { EQ, NE, LIKE };
	}
}
