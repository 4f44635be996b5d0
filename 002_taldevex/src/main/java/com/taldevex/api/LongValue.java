/*
 * Long-valued ColumnValue: loadStreamFlags unboxes the stored Long, getTypeCode reports 6, load
 * does nothing, and toString gives index and value, such as 3: 9.
 */
package com.taldevex.api;

public class LongValue extends ColumnValue {
	
	public LongValue(int index, int valueType, Long value) {
		super(index,valueType,value);
	}
	
	public long loadStreamFlags() {
		return ((Long)getValue()).longValue();
	}
	
	public int getTypeCode() {
		return 6;
	}

	public void load() {
	}
	
	public String toString() {
		return Long.toString(getIndex()) + ": " + loadStreamFlags();
	}

}
