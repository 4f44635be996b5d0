package com.taldevex.set;

/**
 * Shared constants for the set package; implementors read the constant unqualified.
 */
public interface setConstants {

	// For converting the row size estimate to a column width estimate.
	// This is a very approximate measure; variable length columns in
	// particular will cause this factor to be off.
	public static final double SET_COLUMN_SIZE_FACTOR = 0.75;
	
}
