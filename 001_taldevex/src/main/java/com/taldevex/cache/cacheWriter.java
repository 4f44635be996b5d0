package com.taldevex.cache;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

/**
 * This class represents a cache manager thread
 * that writes dirty pages in the background.
 */

public class cacheWriter extends Thread
{
	/**
	 * Writer has work
	 */
	private boolean haveWork = false;

	/**
	 * Stop of work requested
	 */
	private boolean stopRequested = false;

	/**
	 * Check point interval
	 */
	private int checkpointIntervalMs;

	/**
	 * Constructs a cache page writer
	 */
	cacheWriter()
	{
		// This thread shouldn't prevent the JRE from shutting down
		setDaemon(true);

		// The interval setting is read in seconds and stored as milliseconds for wait.
		checkpointIntervalMs = cacheManager.
			getProcessIniProps().
			getIntValue("cache.checkpointinterval")  * 1000;
	}

	/**
	 * Writes dirty pages, either on request or after the checkpoint interval.
	 */
	public void run()
	{
		// writer thread loop.
		for (;;)
		{
			// wait for work
			waitForWork();

			// The stop flag is checked only after a wait returns, so stopping may take up to one
			// checkpoint interval unless work is signalled.
			try
			{
				// stop if requested
				if (stopRequested)
					return;

				// check if we have work to do
				if (haveWork)
				{
					// persist pages now.
					cacheManager.makeRoom();

					// done
					setHaveWork(false);

				} //end if

				else
				{
					// persist pages now.
					cacheManager.periodicFlush();
				}
			}

			catch (dbexcpException pe)
			{
				// Print the error
				System.out.println(" cacheWriter Exception: " + pe);

				// print error message on console
				sessionManager.
					printErrorInfo("Cache Writer Exception: ", pe);

				// set thread to done
				setHaveWork(false);
			}

			catch (Exception ex)
			{
				// print error message on console
				sessionManager.
					printErrorInfo("Cache Writer Exception: ", ex);

				// set thread to done
				setHaveWork(false);
			}
		}
	}

	/**
	 * Test if we have work to do
	 * @return boolean
	 */
	public boolean getApproxHaveWork()
	{
		// return if writer thread has work
		return haveWork;
	}

	/**
	 * Indicate if there is work and wake up waiting threads
	 * @param boolean haveWork
	 */
	public synchronized void setHaveWork(boolean haveWork)
	{
		// Clearing the flag also wakes threads blocked in testAndWaitForMakeRoom.
		this.haveWork = haveWork;
		notifyAll();
	}

	/**
	 * Indicate that we need to stop.
	 */
	public synchronized void setStopWork()
	{
		// This does not notify, so a waiting writer notices the request only when its timed wait
		// ends or work is set.
		stopRequested = true;
	}

	/**
	 * Wait while the writer has work to do
	 */
	public synchronized void testAndWaitForMakeRoom()
	{
		// check if writer has work
		while (haveWork)
		{
			try
			{
				// wait for work
				wait();
			}
			catch (InterruptedException ie)
			{
			}
		}
	}

	/**
	 * If there is no work, wait until work is given or the checkpoint
	 * interval has passed.
	 */
	private synchronized void waitForWork()
	{
		// Wait for a work
		if (!haveWork)
		{
			// A timeout without work leads to a periodic flush instead of makeRoom.
			try
			{
				// wait before we write some pages
				wait(checkpointIntervalMs);
			}
			catch (InterruptedException ie)
			{
			}
		}
	}
}
