package com.taldevex.dtable;

/**
 * dtableConstants interface<br>
 * Contains constants for the DROP TABLE command<br>
 *
 *
 */
public interface dtableConstants {
	/**
	* constant for cascade method
	*/
	int DTABLE_CASCADE = 1;
	/**
	 * Value for the RESTRICT drop behaviour, paired with DTABLE_CASCADE.
	 */
	int DTABLE_RESTRICT = 2;
}
