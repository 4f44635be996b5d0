package com.taldevex.lock;

/**
 * lock manager constants
 */
public interface lockConstants
{

	/**
	 * Matches any lock mode when releasing locks
	 */
	public final static byte LOCK_ANY = -6;

	public final static byte LOCK_FREE = 00;

	/**
	 * Lock modes
	 */
	public final static byte LOCK_IS = 01;

	public final static byte LOCK_IX = 02;

	public final static byte LOCK_SHARE = 03;

	public final static byte LOCK_UPDATE = 04;

	public final static byte LOCK_XIX = 05;

	public final static byte LOCK_EXCLUSIVE = 06;

	/**
	 * Indexed by mode value, so the order must follow the mode numbers 0 to 6.
	 */
	public final static String lockStateNames[] =
		{ "FREE", "IS", "IX", "S", "U" , "XIX", "X"};

	/** 
	 * To be used with no lock situations to 
	 * return back the error code
	 */
	public final static int NO_LOCK = -1;

	public final static int GE_LOCK = 01;

	public final static int LT_LOCK = 00;

	/**
	 	* lock timeout is one minute, in miliseconds
	 */
	public final static int LOCK_TIMEOUT_VALUE = 60 * 1000;

	public final static int LOCK_HOLDER = 00;

	/** 
	 * lock is granted
	 */
	public final static int LOCK_GRANTED = 01;

	/** 
	 * the lock request timed out
	 */
	public final static int LOCK_TIMEOUT = -1;

	public final static int LOCK_NOT_HELD = 02;

	public final static int LOCK_INCOMPATIBLE_PROMOTION = 03;

	/** 
	 * a lock already held covers the request
	 */
	public final static int LOCK_NOT_NEEDED = 04;

	/** 
	 * the lock was not granted without waiting
	 */
	public final static int LOCK_WAIT = 05;

	/** 
	 * the lock was promoted to a higher mode
	 */
	public final static int LOCK_PROMOTED = 06;

	/** 
	 * a deadlock has been reached
	 */
	public final static int LOCK_DEADLOCK = 07;

	/**
	 	* Lock was canceled
	 	**/
	public final static int LOCK_CANCELED = -2;

	public final static int LOCK_QTIMEOUT = -3;

	/**
		* Lock Statistics Constants
		**/
	public final static int LOCK_ESCALATION_COUNT = 0;
	public final static int LOCK_CUMULATIVE_COUNT = 1;
	public final static int LOCK_WAIT_COUNT = 2;
	public final static int LOCK_DEADLOCK_COUNT = 3;
	public final static int LOCK_WAIT_TIME = 4;
	public final static int LOCK_TIMEOUT_COUNT = 5;
	/**
	 * Must stay the highest statistic index, since lockStat sizes its array from it.
	 */
	public final static int LOCK_CURRENT_COUNT = 6;
}
