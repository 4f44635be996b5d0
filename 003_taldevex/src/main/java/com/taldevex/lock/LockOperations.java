package com.taldevex.lock;

import com.taldevex.transxn.transxnBase;

public interface LockOperations {
    void addRefCount(int value);
    int getRefCount();

    /** Returns resource lock count. */
    public int getLockCount();

    /**
     * Acquires the lock on the object, blocking until it can be acquired if requested.
     */
    public int acquireLock(transxnBase t, LockId o, byte requestedMode, boolean blocking,
                           boolean queueAtFront);

    /** Releases lock held on object by transaction*/
    public void releaseLock(transxnBase t, LockId o, byte mode);

    /**
     * Modes are ordered by their numeric value, so a higher byte is a stronger mode.
     */
    public int compareModes(byte mode1, byte mode2);
}
