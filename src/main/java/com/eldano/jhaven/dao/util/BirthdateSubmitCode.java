/*
 * Maps each birthdate submit code to a one-character value plus name and literal strings. VALUES
 * exposes the four constants as a read-only list, and both lookups scan the same array in
 * declaration order, returning null for null or unmatched input.
 */
package com.eldano.jhaven.dao.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Enumeration for BirthdateSubmitCode values.
 */

public enum BirthdateSubmitCode {

	FULL_DATE("S", "FULL_DATE", "FULL_DATE"),
	YEAR_MONTH("D", "YEAR_MONTH", "YEAR_MONTH"),
	YEAR_ONLY("M", "YEAR_ONLY", "YEAR_ONLY"),
	DASH_ONLY("-", "DASH_ONLY", "DASH_ONLY");

	
	/**
	 * These repeat the codes given to the constructors above, and nothing links the two, so a
	 * changed code must be edited in both places.
	 */
	protected static final String FULL_DATE_VALUE = "S";
	protected static final String YEAR_MONTH_VALUE = "D";
	protected static final String YEAR_ONLY_VALUE = "M";
	protected static final String DASH_ONLY_VALUE  = "-";

	private final String value;
	private final String name;
	private final String literal;

    /**
     * Both lookups and VALUES read this array rather than values(), so a new constant must be
     * added here too.
     */
    private static final BirthdateSubmitCode[] VALUES_ARRAY =
        new BirthdateSubmitCode[] {
        		FULL_DATE,
        		YEAR_MONTH,
        		YEAR_ONLY,
        		DASH_ONLY
    };

	public static final List<BirthdateSubmitCode> VALUES =
		Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	BirthdateSubmitCode(String code, String name, String literal) {
		this.value = code;
		this.name = name;
		this.literal = literal;
	}

	public String getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String getLiteral() {
		return literal;
	}

	/**
	 * Matching is exact and case-sensitive: "YEAR_ONLY" finds YEAR_ONLY, while "year_only" gives
	 * null.
	 */
	public static BirthdateSubmitCode getByLiteral(String literal) {
		if (literal == null)
			return null;
		BirthdateSubmitCode result = null;
		for (int i = 0; i < VALUES_ARRAY.length ; i++) {
			result = VALUES_ARRAY[i];
			if (result.getLiteral().equals(literal)) {
				return result;
			}
		}

		return null;
	}

	public static BirthdateSubmitCode getByName(String name) {
		if (name == null)
			return null;
		BirthdateSubmitCode result = null;
		for (int i = 0; i < VALUES_ARRAY.length ; i++) {
			result = VALUES_ARRAY[i];
			if (result.getName().equals(name)) {
				return result;
			}
		}
		return null;
	}
}
