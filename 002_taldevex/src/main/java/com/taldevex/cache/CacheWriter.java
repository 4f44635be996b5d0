package com.taldevex.cache;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

/**
 * This class takes care of the periodic flushing of modified pages to disk.
 *
 */

public class CacheWriter extends Thread
{

    /**
     * Checkpointing is pending
     */
    private boolean checkpointPending = false;

    /**
     * The cache writer is suspended
     */
    private boolean suspended = false;

    /**
     * The cache writer is stopped
     */
    private boolean stopped = false;

    /**
     * The time in milliseconds for how frequently pages are flushed to disk
     */
    private int checkpointIntervalMillis = 0;

    /**
     * CacheWriter Constructor
     */
    CacheWriter()
    {
	// Marked as a daemon so that this thread alone never keeps the JVM alive after the database
	// stops.
	setDaemon(true);

	// check point interval in milliseconds
	checkpointIntervalMillis =
	    cacheManager.getProcessIniProps().
	    getIntValue("cache.checkpointinterval") * 1000;
    }

    /**
     * run is the implementation for the Runnable interface for having
     * a cache writer thread.
     */
    public void run()
    {
	while (true)
	{
	    // Each pass sleeps first, so the first flush happens one interval after start, or earlier
	    // if a notify arrives.
	    waitInterval();

	    try
	    {
		// The stop flag is checked only after a wait returns, so shutdown takes effect at the next
		// wake-up, not at once.
		if (stopped)
		    break;

		if (checkpointPending)
		{
		    // A requested checkpoint takes the place of the routine flush for this pass.
		    cacheManager.checkpoint();
		    // Clearing the flag notifies threads blocked in awaitCheckpoint.
		    setCheckpointPending(false);
		}
		else
		    cacheManager.flushModifiedPages();
	    }
	    catch (dbexcpException e)
	    {
		System.out.println(" cacheWriter Exception: " + e);

		sessionManager.printErrorInfo("Cache Writer Exception: ", e);

		// The flag is cleared on failure too, so threads in awaitCheckpoint are released instead
		// of waiting for ever.
		setCheckpointPending(false);
	    }
	    catch (Exception e)
	    {
		sessionManager.printErrorInfo("Cache Writer Exception: ", e);

		setCheckpointPending(false);
	    }
	}
    }

    /** 
     * isCheckpointPending is used to check whether a checkpoint is
     * pending
     *
     * @return true if a checkpoint flush is pending, false otherwise
     */
    public boolean isCheckpointPending()
    {
	// This read is not synchronized, so it may return a value a moment out of date.
	return checkpointPending;
    }

    /**
     * setCheckPointPending is used to set checkPointPending flag. It notifies
     * all threads waiting on this cache writer.
     *
     * @param pending the pending to set
     */
    public synchronized void setCheckpointPending(boolean pending)
    {
	checkpointPending = pending;

	// Wakes both waitInterval, which starts the checkpoint early, and awaitCheckpoint callers,
	// which recheck the flag.
	notifyAll();
    }

    /**
     * setSuspended is used to suspend the current cacheWriter
     *
     * @param value the value to set
     */
    public synchronized void setSuspended(boolean value)
    {
	suspended = value;

	notifyAll();
    }

    /**
     * shutdown is used to shutdown the cacheWriter
     */
    public synchronized void shutdown()
    {
	// There is no notify here, so the thread only sees the flag after its current wait ends.
	stopped = true;
    }

    /**
     * isSuspended is used to check if the cacheWriter is suspended
     *
     * @return suspended
     */
    public boolean isSuspended()
    {
	return suspended;
    }

    /**
     * Waits while a checkpoint is pending
     */
    public synchronized void awaitCheckpoint()
    {
	try
	{
	    // The flag is rechecked in a loop because notifyAll also fires when the flag is set to
	    // true or the writer is suspended.
	    while (checkpointPending)
		wait();
	}
	catch (InterruptedException e)
	{
	    // An interrupt ends the wait early, and the caller may go on while the checkpoint is still
	    // pending.
	    System.out.println(e);
	}
    }

    /**
     * waitInterval is used to wait until the checkpoint interval is passed
     */
    private synchronized void waitInterval()
    {
	try
	{
	    // Wakes early on any notifyAll from setCheckpointPending or setSuspended.
	    wait(checkpointIntervalMillis);
	}
	catch (InterruptedException e)
	{
	    System.out.println("cacheWriter Exception: " + e);
	}
    }

}
