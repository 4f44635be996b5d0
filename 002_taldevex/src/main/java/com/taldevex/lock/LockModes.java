package com.taldevex.lock;

/**
 * The LockModes interface specifies the all the different degrees of locking
 * that are currently supported.
 *
 */
public interface LockModes {
	/* release regardless of the held mode */
	static final byte UNLOCK_MODE = -6;
	/* Mode FREE */
	static final byte MODE_FREE = 0;
	/* Mode Intent Shared */
	static final byte MODE_IS = 1;
	/* Mode Intent Exclusive */
	static final byte MODE_IX = 2;
	/* Mode Shared */
	static final byte MODE_S = 3;
	/* Mode Update */
	static final byte MODE_U = 4;
	/* Mode Shared, Intent Exclusive */
	static final byte MODE_SIX = 5;
	/* Mode Exclusive */
	static final byte MODE_X = 6;

	/* resource mode names */
	static final String MODE_NAMES[] =
		{ "FREE", "IS", "IX", "S", "U", "XIX", "X" };
	/* Mode not found */
	static final int NO_MODE = -1;
	/* Lock GRANTED */
	static final int GRANTED = 1;
	/* Lock not GRANTED */
	static final int NOT_GRANTED = 0;

	static final int LOCK_TIMEOUT = 60000;

	/**
	 * RESULT_NONE and NO_MODE are both -1, so what such a value means depends on which call
	 * returned it.
	 */
	static final int RESULT_OK = 0;
	/* lock have been granted */
	static final int RESULT_GRANTED = 1;
	/* No particular code */
	static final int RESULT_NONE = -1;
	static final int RESULT_WAIT = 2;
	static final int RESULT_THREE = 3;
	/* no lock needed */
	static final int RESULT_FOUR = 4;
	/* lock escalation failed  */
	static final int RESULT_FIVE = 5;
	/* lock granted by converting a held mode */
	static final int RESULT_SIX = 6;

	/* the number of modes */
	static final int MODE_COUNT = MODE_X + 1;

	/**
	 * These error codes are negative like RESULT_NONE, so they never collide with a granted result
	 * or a mode index from 0 to MODE_X.
	 */
	static final int ERR_TWO = -2;
	static final int ERR_THREE = -3;
}
