package com.taldevex.lock;

/**
 * This class stores the lock related statistics
 */
public class lockStat implements lockConstants
{

	// internal state
	private long mStat[] = new long[LOCK_CURRENT_COUNT + 1];

	public synchronized long[] getStat()
	{
		// The live array is returned, not a copy; callers reading it see later updates.
		return mStat;
	}

	/**
		* Change the value of the state by incrementing or decrementing
		**/
	public synchronized void incDecStat(int pStatType, long pVal)
	{

		mStat[pStatType] += pVal;

		// Positive changes to the current count are also added to the cumulative count, which
		// never goes down.
		if (pStatType == LOCK_CURRENT_COUNT && pVal > 0)
			mStat[LOCK_CUMULATIVE_COUNT] += pVal;
	}

}
