package com.taldevex.lock;

/**
 * This defines various constants for the lock
 * manager component.
 */
public interface LockConstants
{
	/**
	* Lock mode to release	
	*/
	public static final byte MODE_RELEASE = -6;

	/**
	* No lock held
	*/
	public static final byte MODE_FREE = 0;

	/**
	* Lock modes. It is important to maintain the order. 
	*/
	public static final byte MODE_INTENT_SHARE = 1;
	/**
	 * Modes are compared numerically elsewhere, as in canGrant's <= and findHighestMode's >, so
	 * reordering breaks granting.
	 */
	public static final byte MODE_INTENT_EXCLUSIVE = 2;
	public static final byte MODE_SHARE = 3;
	public static final byte MODE_UPDATE = 4;
	public static final byte MODE_EXCLUSIVE = 5;

	/**
	 * Indexed by mode value 0 to 5.
	 */
	public static final String MODE_NAMES[] = {
		"FREE",
		"INTENT SHARE",
		"INTENT EXCLUSIVE",
		"SHARE",
		"UPDATE",
		"EXCLUSIVE"
	};

	// Return values for the Lock Manager.
	/**
	 * This indicates an error with the requesting caller
	 * as cannot acquire a lock
	 */
	public static final int RESULT_ERROR = -1; 

	/**
	 * Values overlap: RESULT_WAIT and RESULT_SINGLE are 1, RESULT_OK and RESULT_UNSET are 0,
	 * RESULT_ERROR and RESULT_ABORT are -1.
	 */
	public static final int RESULT_WAIT = 1;

	public static final int RESULT_OK = 0;

	public static final int DEFAULT_TIMEOUT = 60000;

	/**
	 * Internal states of the lock
	 */
	public static final int RESULT_UNSET = 0;
	public static final int RESULT_SINGLE = 1;
	public static final int RESULT_ABORT = -1;

	public static final int RESULT_TWO = 2;
	public static final int RESULT_THREE = 3;
	public static final int RESULT_FOUR = 4;
	public static final int RESULT_FIVE = 5;
	public static final int RESULT_SIX = 6;
}
