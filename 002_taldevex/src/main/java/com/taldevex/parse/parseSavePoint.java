/*
 * Holds one token number, fixed at construction, for later reading.
 */
package com.taldevex.parse;

public class parseSavePoint {

	private int tokenNumber;

	public parseSavePoint(int token) {
		tokenNumber = token;
	}

	public int getTokenNumber() {
		return tokenNumber;
	}
}
