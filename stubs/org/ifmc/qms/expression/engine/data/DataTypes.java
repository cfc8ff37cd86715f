// Stand-in for the framework's org.ifmc.qms.expression.engine.data.DataTypes (not served by any
// registry): the kinds of value the form-validation expressions work with.
package org.ifmc.qms.expression.engine.data;

public class DataTypes {

	public enum Type {
		String, Date
	}
}
