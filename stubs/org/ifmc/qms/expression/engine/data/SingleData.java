// Stand-in for the framework's org.ifmc.qms.expression.engine.data.SingleData (not served by any
// registry): one value for the form-validation expressions, with its kind.
package org.ifmc.qms.expression.engine.data;

public class SingleData {
	private final Object value;
	private final DataTypes.Type type;

	public SingleData(Object value, DataTypes.Type type) {
		this.value = value;
		this.type = type;
	}

	public Object getValue() {
		return value;
	}

	public DataTypes.Type getType() {
		return type;
	}
}
