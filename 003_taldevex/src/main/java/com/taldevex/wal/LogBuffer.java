package com.taldevex.wal;

import com.taldevex.collxn.collxnVector;

/**
 * Internal use only. <br>
 * A container for buffering WAL records before they are flushed.
 */
class LogBuffer
{
    /**
     * Capacity matches the limit that appendLogRecord checks, so a full buffer holds exactly
     * BUFFER_RECORD_LIMIT records.
     */
    collxnVector records = new collxnVector(LogConstants.BUFFER_RECORD_LIMIT);

    private boolean flushRequested = false;

    /**
     * Reset the flushRequested flag.
     */
    void resetFlushRequested()
    {
	flushRequested = false;
    }

    /**
     * Mark the log buffer dirty for synching to disk.
     */
    void markFlushRequested(boolean forceSync)
    {
	// The flag is only ever set here, never cleared; an urgent request survives later non-urgent
	// ones until resetFlushRequested is called.
	flushRequested |= forceSync;
    }

    /**
     * Return the flushRequested flag.
     */
    boolean getFlushRequested()
    {
	return flushRequested;
    }
}
