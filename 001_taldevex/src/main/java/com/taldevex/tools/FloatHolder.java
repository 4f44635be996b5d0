package com.taldevex.tools;

/** class used to encapsulate floating point numbers.
 */
class FloatHolder {
	/**
	 * Fixed at construction: no method changes it after the constructor.
	 */
	private float value;

	FloatHolder(float f) {
		value = f;
	}

	float getValue() {
		return value;
	}
} // eof FloatHolder.java
