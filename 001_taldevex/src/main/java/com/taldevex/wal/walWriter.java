package com.taldevex.wal;

import com.taldevex.database.database;
import com.taldevex.session.sessionManager;

public class

walWriter extends Thread
{
	/*
	 *	have work request flag
	 */
	private boolean    haveWork = false;

	/*
	 *	stop work request flag
	 */
	private boolean    stopWork = false;

	/*
	 ***	private members
	 */
	private walManager 	manager;

	/*
	 *	Database which owns thread
	 */	
	private database	database;

	/*
	 *	create a walWriter for given manager
	 *	package private constructor
	 */
	walWriter(walManager walMgr, database thisDatabase)
	{
		manager = walMgr;
		database = thisDatabase;
		setDaemon(true);
	}

	/*
	 *	loop until stopWork flag is set
	 */
	public void run()
	{
		// After a pass that raised an error, the loop goes on. stopWork is checked only after a
		// pass, so setStopWork always gets one final write.
		do
		{
			waitForWork();
    		try
    		{
	    		manager.writeLogRecords(database);
	    	}
	    	catch (Exception e)
	    	{
	    		sessionManager.printErrorInfo("walWriter: ", e);
	    	}
	    } while (getStopWork() == false);
    }

	/*
	 *	stopWork accessor
	 */
	public synchronized boolean getStopWork()
	{
    	return stopWork;
    }

	/*
	 *	haveWork accessor
	 */
	public synchronized void setHaveWork()
	{
    	// haveWork stays true until swapWriteBuffers clears it, so a request made during a pass is
    	// not missed.
    	haveWork = true;
		notifyAll();
	}

	/*
	 *	reset haveWork accessor
	 */
	public synchronized void resetHaveWork()
	{
    	haveWork = false;
	}

	/*
	 *	stopWork accessor
	 */
	public synchronized void setStopWork()
	{
		stopWork = true;
		// Also wakes a writer that is waiting for work.
		setHaveWork();
	}

	/*
	 *	wait for haveWork to be true
	 */
	private synchronized void waitForWork()
	{
		try
		{
			while (haveWork == false)
				wait();
		}
		catch (InterruptedException e)
		{
		    // An interrupt ends the wait, and one pass runs.
		    System.out.println("walWriter Exception: " + e);
		}
	}
}
