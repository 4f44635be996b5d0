package com.taldevex.cache;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

/**
 * CacheWriter is a thread that flushes the cache.  Setting the flush 
 * flag alerts the thread, which then calls the cacheManager's 
 * flushCache method; setting the sync flag makes it call syncDataPages.
 */
public class CacheWriter extends Thread
{
    /**
     * The setters and waitForWork use this object's monitor for these flags.
     */
    private boolean      flushRequested = false;
    private boolean	 syncRequested = false;
    private boolean      stopRequested = false;
    private int          flushRequestCount = 0;
    

    CacheWriter() 
    {
        // As a daemon, this thread does not keep the JVM running.
        setDaemon(true);
    }

    public void run() 
    {
        while (true) 
        {
            // Stop is checked only after waking. requestStop does not notify, so the stop is seen
            // once a flush or sync request wakes the thread.
            waitForWork();
            int flushCount = getFlushRequestCount();
            try 
            {
                if (isStopRequested()) 
                {
                    break;
                }
                
                if (flushRequested) 
                {
                    cacheManager.flushCache();
                    // The flag is cleared only after flushCache returns, and only if no newer
                    // request arrived meanwhile, so waitForFlush callers resume after their flush
                    // finishes. It is also cleared on failure so waiters are released.
                    finishFlush(flushCount);
                }

                if (syncRequested) 
                {
                    // Cleared before the sync runs, so a request made during it is served by the
                    // next pass, and a failed sync does not wake the thread again at once.
                    setSyncRequested(false);
                    cacheManager.getCacheManager().syncDataPages();
                }
            } 
            catch (dbexcpException e) 
            {
                System.out.println(" cacheWriter Exception: " + e);
                
                sessionManager.printErrorInfo("Cache Writer Exception: ", 
			e);
                finishFlush(flushCount);
            }
	    catch (Exception e)
	    {
		sessionManager.printErrorInfo("Cache Writer Exception: ", 
			e);
		finishFlush(flushCount);
	    }
        }
    }

    public synchronized boolean isStopRequested() 
    {
        return stopRequested;
    }

    public boolean isFlushRequested() 
    {
        return flushRequested;
    }

    public synchronized void setFlushRequested(boolean flush) 
    {
        if (flush) flushRequestCount++;
        flushRequested = flush;
        notifyAll();
    }

    private synchronized int getFlushRequestCount() 
    {
        return flushRequestCount;
    }

    private synchronized void finishFlush(int count) 
    {
        if (flushRequestCount == count) 
        {
            flushRequested = false;
            notifyAll();
        }
    }

    public synchronized void setSyncRequested(boolean sync) 
    {
        syncRequested = sync;
        notifyAll();
    }

    public synchronized void requestStop() 
    {
        stopRequested = true;
    }

    public boolean isSyncRequested() 
    {
        return syncRequested;
    }
    
    public synchronized void waitForFlush() 
    {
        try 
        {
            while (flushRequested) wait();
        } 
        catch (InterruptedException e) 
        {
            System.out.println(e);
        }
    }

    private synchronized void waitForWork() 
    {
        try 
        {
            while (!flushRequested && !syncRequested) 
            {
                wait();
            }
        } 
        catch (InterruptedException e) 
        {
            System.out.println("cacheWriter Exception: " + e);
        }
    }
}
