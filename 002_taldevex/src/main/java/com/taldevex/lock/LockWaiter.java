/*
 * Records one queued lock request: the transaction, the mode it wants, its slot, whether it was
 * queued at the front, and when it started waiting.
 */
package com.taldevex.lock;

import com.taldevex.transxn.transxnBase;

class LockWaiter
{
	private transxnBase transaction;
	private byte lockMode;
	private int slot;
	private boolean atFront;
	private long startTime;
	
	public LockWaiter(transxnBase transaction, byte lockMode, int slot, boolean toFront)
	{
		this.transaction = transaction;
		this.lockMode = lockMode;
		this.slot = slot;
		atFront = toFront;
		// Timeouts are measured from this time, so a reused waiter keeps its first deadline.
		startTime = System.currentTimeMillis();
	}

	transxnBase getTransaction()
	{
		return transaction;
	}
	
	byte getLockMode()
	{
		return lockMode;
	}
	
	boolean isAtFront()
	{
		return atFront;
	}
	
	long getStartTime()
	{
		return startTime;
	}
	
	int getTransactionId()
	{
		return transaction.getTransactionId();
	}
	
	int getSlot() { return slot; }
}
