/*
 * Integer-valued ColumnValue: loadStreamFlags unboxes the stored Integer, getTypeCode reports 4,
 * load does nothing, and toString gives index and value, such as 2: 7.
 */
package com.taldevex.api;

public class IntValue extends ColumnValue {
	
	public IntValue(int index, int valueType, Integer value) {
		super(index,valueType,value);
	}
	
	public int loadStreamFlags() {
		return ((Integer)getValue()).intValue();
	}
	
	public int getTypeCode() {
		return 4;
	}

	public void load() {
	}
	
	public String toString() {
		return Integer.toString(getIndex()) + ": " + loadStreamFlags();
	}

}
