/*
 * Holds two int positions, fromPos and toPos, as one pair.
 */
package com.taldevex.recovery;

class IntPair {

	public int fromPos;
	public int toPos;

	IntPair(int fromPos, int toPos) {
		this.fromPos = fromPos;
		this.toPos = toPos;
	}
}
