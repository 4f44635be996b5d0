package com.taldevex.cast;

/**
 * This class creates castBase objects.
 */
public class castDoublePrecisionToStringFactory implements castIFactory {

	/**
	 * A new operator on every call, so no evaluation state is shared.
	 */
	public castBase makeNew() {
		return new castDoublePrecisionToString();
	}
}
