/*
 * Provides the queue that LockManager stores under each table-lock key (through its spare
 * groupQueue) and the static mode helpers it uses to compare, upgrade and escalate table modes.
 * Grant decisions lean on the numeric order of the mode constants. The queue's own mode is
 * recomputed from its holders after each change.
 */
package com.taldevex.lock;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.transxn.transxnBase;

/**
 * Lock queue used for table locks.
 */
public class SharedLockQueue 
	extends ResourceLock
	implements LockConstants
{
	public SharedLockQueue()
	{
		super();
	}

	/**
	 * Returns 1 only for the listed pairs where left strictly covers right, 0 for equal modes and
	 * -1 otherwise. For example, SHARE against INTENT_EXCLUSIVE gives -1, and UPDATE never ranks
	 * above anything.
	 */
	public int compareModes(byte left, byte right)
	{
		if (left == right) 
			return 0;
		else 
			if ((left == MODE_INTENT_EXCLUSIVE && right == MODE_INTENT_SHARE) ||
				(left == MODE_EXCLUSIVE && (right == MODE_INTENT_SHARE ||
					right == MODE_SHARE || right == MODE_INTENT_EXCLUSIVE)) ||
				(left == MODE_SHARE && right == MODE_INTENT_SHARE))
			{
				return 1;
			}
			else 
				return -1;
	}

	/**
	 * Returns > 0 if the available mode already covers the needed mode <br>
	 * Returns < 0 if the available mode is IS or S and U or X is needed <br>
	 * Returns 0 otherwise                                              <br>
	 */
	public static int isModeAtLeast(byte modeAvailable, byte modeNeeded)
	{
		// With S held and X needed, the result is -1, which LockManager.conflicts turns into an
		// exception. With IX held and X needed, the result is 0, so a new lock is requested.
		if (modeNeeded == MODE_SHARE &&
				(modeAvailable == MODE_SHARE || modeAvailable == MODE_EXCLUSIVE))
		{
			return 1;
		}
		else 
			if (modeNeeded == MODE_UPDATE || modeNeeded == MODE_EXCLUSIVE)
			{
				if (modeAvailable == MODE_EXCLUSIVE)
					return 1;
				else 
					if (modeAvailable == MODE_INTENT_SHARE ||
							modeAvailable == MODE_SHARE)
					{
						return -1;
					}
			}

		return 0;
	}

	/**
	 * This function for upgrading modes.
	 */
	static byte upgradeMode(byte currentMode, byte newMode)
	{
		// S and IX together need X, since neither mode covers the other. For example, holding IX
		// and asking for S yields X.
		if (newMode == MODE_SHARE && currentMode == MODE_INTENT_EXCLUSIVE ||
				newMode == MODE_INTENT_EXCLUSIVE && currentMode == MODE_SHARE)
		{
			return MODE_EXCLUSIVE;
		}
		else 
			return newMode;
	}

	static byte escalatedMode(byte currentMode)
	{
		// IX escalates to X so that row writes stay covered; any other current mode escalates to
		// S.
		if (currentMode == MODE_INTENT_EXCLUSIVE)
			return MODE_EXCLUSIVE;
		else 
			return MODE_SHARE;
	}

	protected void updateLockMode(LockId lockKey, byte oldMode, byte newMode)
	{
		if (getLockCount() == 0)
		{
			setLockMode(MODE_FREE);
		}
		else 
		{
			setLockMode(findHighestMode(lockKey));
		}
	}

	/**
	 * With queue mode S and an IX request, the IX test fails because 3 > 2, so only the
	 * single-holder branch can still grant it.
	 */
	protected boolean canGrant(transxnBase txn, byte newMode, boolean wait)
	{
		if (getLockCount() == 0)
			return true;
		else if (newMode == MODE_INTENT_SHARE && getLockMode() <= MODE_SHARE)
			return true;
		else if (newMode == MODE_INTENT_EXCLUSIVE && getLockMode() <= MODE_INTENT_EXCLUSIVE)
			return true;
		else if (newMode == MODE_SHARE && (getLockMode() <= MODE_INTENT_SHARE ||
				getLockMode() == MODE_SHARE))
			return true;
		else if (getLockCount() == 1)
		{
			if (wait == true || indexOfHolder(txn) != -1)
				return true;
			else 
				return false;
		}
		else 
			return false;
	}

	protected void notifyWaiters(byte notifyMode)
	{
		if (super.getWaiterCount() > 0)
			notifyAll();
	}

	// Private functions
	private byte findHighestMode(LockId lockKey)
	{
		// Holder modes are read from each transaction's granted table mode. On an exception, the
		// highest mode found so far is returned.
		byte highestMode = MODE_FREE;
		try
		{
			// Scan through the holders and find out the table mode
			collxnIEnumerator holderEnum = 
				super.getHolders().elements();
			while (holderEnum.hasMoreElements())
			{
				transxnBase txn = 
					(transxnBase)holderEnum.nextElement();
				byte mode = txn.getGrantedTableLockMode(lockKey.getTableId());
				if (mode > highestMode)
					highestMode = mode;
			}
		}
		catch (dbexcpException e)
		{
			System.out.println(" Lock Manager - findHighestMode " + e);
		}
		return highestMode;
	}
}
