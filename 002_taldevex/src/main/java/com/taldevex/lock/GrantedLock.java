/*
 * Counts one transaction's holds on one lock entry, by mode, and keeps a running total. For mode 5
 * it also records the slot of each hold. addHold and releaseHold change the counts. convertHold
 * moves one hold to another mode without changing the total. strongestMode derives the effective
 * mode from the counts.
 */
package com.taldevex.lock;

import com.taldevex.collxn.collxnDoubleLinkNode;
import com.taldevex.collxn.collxnVector;

public class GrantedLock extends collxnDoubleLinkNode {
    /* Data Members */
    private int[] modeCounts = new int[7];
    private int count = 0;
    private LockKey lockKey = null; // The lock key this granted lock belongs to
    private LockEntry lock = null;	// The lock entry this lock is attached to
	private collxnVector indices;	// slots held in mode 5

	public GrantedLock(LockKey lockKey, LockEntry lock)
	{
		this.lockKey = lockKey;
		this.lock = lock;
	}

    public void addHold(int mode, int slot)
	{
        ++modeCounts[mode];
        ++count;
        // remember the slot of a mode 5 hold
		if (mode == 5)
		{
			if (indices == null)
				indices = new collxnVector();
			indices.addElement(new Integer(slot));
		}
	}

    public boolean releaseHold(int mode, int slot)
	{
		// Mode -6 zeroes every count and returns true even if nothing was held; the slot list is
		// not touched.
		if (mode == -6)
		{
			for (int i = 0; i < modeCounts.length; ++i)
				modeCounts[i] = 0;
			count = 0;
			return true;
		}

        if (modeCounts[mode] <= 0)
            return false;
        --modeCounts[mode];
        --count;
		if (mode == 5)
			indices.removeElement(new Integer(slot));
        return true;
    }

    public byte strongestMode(){
        // Scans from mode 6 down, so counts {mode 3: 2, mode 5: 1} give 5; returns 0 when nothing
        // is held.
        for (int i=modeCounts.length-1; i>=0; i--)
            if (modeCounts[i] > 0)
                return (byte)i;
        return 0;
    }

    public int getHoldCount()
	{
        return count;
    }

    public boolean convertHold(int orgMode, int newMode)
	{
        // One hold is moved, so count stays the same; same mode or no hold in orgMode returns
        // false.
        if( (modeCounts[orgMode] > 0) && (orgMode != newMode)){
            --modeCounts[orgMode];
            ++modeCounts[newMode];
            return true;
        }
        return false;
    }

	public LockEntry getLock()
	{
		return lock;
	}

	public LockKey getLockKey()
	{
		return lockKey;
	}

	public collxnVector getIndices()
	{
		// The shared empty vector lets callers call indexOf without a null check.
		if (indices == null)
			return collxnVector.m_nullVector;
		return indices;
	}

	public void setIndices(collxnVector v)
	{
		indices = v;
	}
}
