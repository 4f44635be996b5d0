package com.taldevex.set;

/**
 * This interface is implemented by <code>RowSet</code> collections whose
 * underlying cursor can be locked and unlocked.
 */

public interface CursorControl {

    /**
     * Acquires the cursor lock.
     */
    public void lock();

    /**
     * Releases the cursor lock.
     */
    public void unlock();
}
