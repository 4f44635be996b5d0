package com.taldevex.lock;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.transxn.transxnBase;

/**
 * This TableLock class supports Table Locking granularity locking algorithm.
 *
 */

public class TableLock extends LockEntry implements LockModes {

	/**
	 * True when the granted mode already covers the request, e.g. granted X covers IS, S and IX
	 * but not U or SIX.
	 */
	protected boolean isCompatible(byte grantedMode, byte reqMode) {

		// treated and compatible if requested and granted are the same

		if (grantedMode == reqMode) return true;

		// treated and compatible if granted is IX and requested is IS

		if ((grantedMode == MODE_IX && reqMode == MODE_IS))
			return true;

		// treated and compatible if granted is X and requested is IS, S or IX

		if ((grantedMode == MODE_X &&
			(reqMode == MODE_IS || reqMode == MODE_S || reqMode == MODE_IX)))
			return true;

		// treated and compatible if granted is S and requested is IS

		return (grantedMode == MODE_S && reqMode == MODE_IS);
	}

	protected void updateLockMode(LockKey key, byte grantedMode, byte reqMode) {
		// recompute the mode from the remaining holders

		if (getLockCount() == 0) {
			setLockMode((byte)MODE_FREE);
		}
		else {
			// The mode is recomputed from the remaining holders' table modes, not lowered step by
			// step.
			setLockMode(findHighestMode(key));
		}
	}

	/**
	 * The matrix is indexed by requested mode, then current mode, both 0..MODE_X. A sole holder
	 * asking again is always compatible, which lets it convert its own lock.
	 */
	public boolean isCompatible(transxnBase txn, byte mode, LockKey key,
		GrantedLock grant) {
		// treat as compatible if requested and granted are compatible using matrix.

		if (compatMatrix[mode][getLockMode()] == GRANTED) {
			return true;
		}
		else if ((getLockCount() == 1) && (indexOfHolder(txn) != -1)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns 1 when the granted mode already covers the request, -1 when an IS or S grant cannot
	 * take U, SIX or X, and 0 otherwise, e.g. IX with X.
	 */
	public static int compareModes(byte grantedMode, byte reqMode) {
		// return no_conflict 0 if not found

		if ((reqMode == MODE_S) &&
			((grantedMode == MODE_S) || (grantedMode == MODE_X))) {
			return 1;
		}
		if (reqMode == MODE_U || reqMode == MODE_SIX || reqMode == MODE_X) {
			if (grantedMode == MODE_X) {
				return 1;
			}
			if ((grantedMode == MODE_IS) || (grantedMode == MODE_S)) {
				return -1;
			}
			return 0;
		}
		return 0;
	}

	/**
	 * S with IX merges to X here, never to SIX.
	 */
	static byte combineModes(byte grantedMode, byte reqMode) {
		// S combined with IX results in X

		if ((reqMode == MODE_S && grantedMode == MODE_IX) ||
			(reqMode == MODE_IX && grantedMode == MODE_S)) {
			return MODE_X;
		}
		// all other combinations return the requested mode
		return reqMode;
	}

	/**
	 * Only IX escalates to X; IS, FREE and any other mode give S.
	 */
	static byte requiredTableMode(byte grantedMode) {
		// override requested to escalated mode based on current mode

		if (grantedMode == MODE_IX) {
			return MODE_X;
		}
		// otherwise escalate to S
		return MODE_S;
	}

	/**
	* Search the list of transactions for the one with the highest granted
	* mode and return the value.
	*/
	private byte findHighestMode(LockKey key) {
		// This relies on modes being numbered weakest to strongest. An enumeration error ends the
		// search with the highest mode seen so far.
		byte mode = MODE_FREE;
		try {
			collxnIEnumerator keyEnum = getHolders().elements();
			while (keyEnum.hasMoreElements()) {
				transxnBase txn = (transxnBase) keyEnum.nextElement();
				byte txnMode = txn.getGrantedTableLockMode(key.getTableId());
				if (txnMode > mode) {
					mode = txnMode;
				}
			}
		}
		catch (dbexcpException e) {
			System.out.println(" Lock Manager - findHighestMode " + e);
		}
		return mode;
	}

	/**
	 * notifyAll needs this entry's monitor, so callers must hold it or an
	 * IllegalMonitorStateException is thrown.
	 */
	protected void wakeWaiters(byte mode) {
		if (getWaiterCount() > 0) {
			notifyAll();
		}
	}
}
