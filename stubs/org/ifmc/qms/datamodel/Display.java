// Stand-in for the framework's org.ifmc.qms.datamodel.Display (not served by any registry): how a
// question is displayed, as a number. The plug-in reads 2 as a combo, 1 and 15 as check boxes, 3, 13,
// 17 and 19 as numeric fields, and any other value as a text field.
package org.ifmc.qms.datamodel;

public class Display {
	private final int value;

	public Display(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
