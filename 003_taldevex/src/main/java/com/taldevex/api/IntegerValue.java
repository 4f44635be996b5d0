/*
 * Integer DataValue: getInteger unboxes the stored Integer, and toString prints ordinal and value,
 * so ordinal 2 holding 7 gives "2: 7".
 */
package com.taldevex.api;

public class IntegerValue extends DataValue {

    public IntegerValue(int ordinal, int tag, Integer value) {
        super(ordinal, tag, value);
    }

    public int getInteger() {
        return ((Integer) getValue()).intValue();
    }

    public int getType() {
        return ValueType.TYPE_INTEGER;
    }

    public String toString() {
        return new StringBuffer()
            .append(Integer.toString(getOrdinal()))
            .append(": ")
            .append(getInteger())
            .toString();
    }

    public void release() {
        // do nothing - integers are garbage collected
    }
}
