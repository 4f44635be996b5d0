package com.taldevex.lock;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.transxn.transxnBase;

public class lockTable extends lock implements lockConstants
{

	protected boolean holdingHigherLockMode(
		byte pCurrentMode,
		byte pRequestMode)
	{

		if (pCurrentMode == pRequestMode)
		{
			//Already have this mode request lock
			return true;
		}
		else
		{
			// X covers IS, S and IX; IX and S each cover only IS.
			if ((pCurrentMode == LOCK_IX
				&& pRequestMode == LOCK_IS)
				|| (pCurrentMode == LOCK_EXCLUSIVE
					&& (pRequestMode == LOCK_IS
						|| pRequestMode == LOCK_SHARE
						|| pRequestMode == LOCK_IX))
				|| (pCurrentMode == LOCK_SHARE && pRequestMode == LOCK_IS))
			{
				//Already is holding higher mode lock ( equivalent)
				return true;

			}

		}

		return false;

	}

	public static int compareTableModeWithRow(
		byte pTblLockMode,
		byte pRowLockMode)
	{

		// LOCK_SHARE row lock is covered by a LOCK_SHARE or LOCK_EXCLUSIVE
		// table lock.
		if ((pRowLockMode == LOCK_SHARE)
			&& (pTblLockMode == LOCK_SHARE
				|| pTblLockMode == LOCK_EXCLUSIVE))
			return 1;

		// Row modes U, XIX and X need an X table lock to be covered; other table modes give 0.
		if ((pRowLockMode == LOCK_UPDATE)
			|| (pRowLockMode == LOCK_XIX)
			|| (pRowLockMode == LOCK_EXCLUSIVE))
		{

			// row mode and table mode has to be compared.

			if (pTblLockMode == LOCK_EXCLUSIVE)
				return 1;
			// Since row lock mode is higher, so the table mode is lower.
			else if (pTblLockMode == LOCK_IS || pTblLockMode == LOCK_SHARE)
				return -1;

		}

		return 0;

	}

	static byte upgradeMode(byte pCurrentTblMode, byte pRequestedTblMode)
	{

		// if transxnBase owns LOCK_IX and requests LOCK_SHARE mode, or
		// the other way round, then we upgrade it to LOCK_EXCLUSIVE.
		if ((pRequestedTblMode == LOCK_SHARE
			&& pCurrentTblMode == LOCK_IX)
			|| (pRequestedTblMode == LOCK_IX
				&& pCurrentTblMode == LOCK_SHARE))
		{
			return LOCK_EXCLUSIVE;
		}

		return pRequestedTblMode;

	}

	static byte requiredTableMode(byte pCurrentRowLockMode)
	{
		if (pCurrentRowLockMode
			== LOCK_IX)
		{
			return LOCK_EXCLUSIVE;
		}
		else
		{
			return LOCK_SHARE;
		}
	}

	protected void adjustGroupLockMode(
		lockKey pKey,
		byte pDeleteMode,
		byte pCurrentGrpLockMode)
	{

		if (getCount() == 0)
		{

			setMode(LOCK_FREE);

		}
		else
		{

			setMode(this.getHighestGrantedMode(pKey));

		}
		return;
	}

	public boolean lockGrantable(
		transxnBase pTxn,
		byte pLockRequest,
		lockKey pKey,
		lockGranted pLockEntry)
	{

		// The chart is indexed by request mode then current mode, both 0 to 6.
		if (lock.m_CompatibilityChart[pLockRequest][getMode()] == 1)
		{
			return true;
		}
		else
		{
			//grantable when the requester is the only holder
			if (getCount() == 1 && getFromHolderTable(pTxn) != -1)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	protected void wakeUpAll(byte pCount)
	{

		if (getNumberOfWaiters() > 0)
		{
			notifyAll();
		}

		return;
	}

	/**
	 	* Find the highest table lock mode granted to the transactions
	 	* holding this lock.
	 	**/
	private byte getHighestGrantedMode(lockKey pKey)
	{

		byte highestMode = LOCK_FREE;
		byte currMode = LOCK_FREE;

		transxnBase currTxn = null;

		try
		{

			collxnIEnumerator enumVal = getHolderTable().elements();

			while (enumVal.hasMoreElements())
			{

				currTxn = (transxnBase) enumVal.nextElement();

				currMode = currTxn.getGrantedTableLockMode(pKey.getTableId());

				// The highest mode is the largest number, since the modes are ordered IS=1 up to
				// X=6.
				if (currMode > highestMode)
					highestMode = currMode;

			}

		}
		catch (dbexcpException ex)
		{
			System.out.println(
				" Lock Manager - findHighestMode " + ex.toString());
		}

		return highestMode;

	}

}
