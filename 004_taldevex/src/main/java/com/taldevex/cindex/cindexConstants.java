package com.taldevex.cindex;

/**
 *
 * CINDEX CONSTANTS
 *
 * All Constants Used For Parsing and Execution Are Defined Here.
 *
 */

public interface cindexConstants {

	public static final int CINDEX_ASCENDING 			= 1;
	public static final int CINDEX_DESCENDING 			= 0;

	public static final int CINDEX_BTREE				= 11;
	/**
	 * Clustered and plain btree share the same value, so the two cannot be told apart.
	 */
	public static final int CINDEX_CLUSTERED_BTREE 		= CINDEX_BTREE;

	public static final int	CINDEX_PRIMARY				= 1;
	public static final int CINDEX_UNIQUE				= 2;
	public static final int CINDEX_DUPLICATES_ALLOWED	= 4;
 
	/**
	 * Estimate factor for key width used when sizing sort batches.
	 */
	public static final double CINDEX_COLUMN_SIZE_FACTOR = 0.75;
}
