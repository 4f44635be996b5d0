/*
 * Daemon thread that runs the cache manager's makeRoom for one context on demand. A caller sets
 * the have-work flag to wake it; after each pass, whether it succeeded or threw, the flag is
 * cleared and waiters are notified, so testAndWaitForMakeRoom blocks until the pass ends. The stop
 * flag is checked only after a pass, and setStopWork does not notify, so a thread waiting for work
 * keeps waiting.
 */
package com.taldevex.cache;

import com.taldevex.dbexcp.dbexcpException;

public class cacheWriter extends Thread
{
	/**
	 * Constructor
	 */
	cacheWriter(cacheManager manager, cacheContext context)
	{
		m_CacheManager = manager;
		m_CacheContext = context;
		setDaemon(true);
	}

	/**
	 * run
	 */
	public void
	run()
	{
		do
		{
			this.waitForWork();
			try
			{
				m_CacheManager.makeRoom(m_CacheContext);
				this.setHaveWork(false);
			}
			catch (dbexcpException e)
			{
				System.out.println(" cacheWriter Exception: " + e);
				this.setHaveWork(false);
			}
		}
		while(this.getStopWork() != true);
	}

	/**
	 * getStopWork
	 */
	public synchronized boolean
	getStopWork()
	{
		return m_StopWork;
	}

	/**
	 * getApproxHaveWork
	 */
	public boolean
	getApproxHaveWork()
	{
		// Reads the flag without the lock, so the value may be stale.
		return m_HaveWork;
	}

	/**
	 * setHaveWork
	 */
	public synchronized void
	setHaveWork(boolean value)
	{
		m_HaveWork = value;
		notifyAll();
	}

	/**
	 * setStopWork
	 */
	public synchronized void
	setStopWork()
	{
		m_StopWork = true;
	}


	/**
	 * testAndWaitForMakeRoom
	 */
	public synchronized void
	testAndWaitForMakeRoom()
	{
		try
		{
			while (m_HaveWork)
				wait();
		}
		catch (InterruptedException e)
		{
			System.out.println(e);
		}
	}

	/**
	 * waitForWork
	 */
	private synchronized void
	waitForWork()
	{
		try
		{
			while (!m_HaveWork)
				wait();
		}
		catch (InterruptedException e)
		{
			System.out.println("cacheWriter Exception: " + e);
		}
	}

	/**
	 * Private data
	 */
	private boolean m_HaveWork = false;
	private boolean m_StopWork = false;
	private cacheManager m_CacheManager;
	private cacheContext m_CacheContext;
}
