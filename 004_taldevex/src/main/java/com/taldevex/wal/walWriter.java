/*
 * Runs a daemon loop that sleeps until signalled, then swaps the manager's log buffers and writes
 * the swapped-out records to disk, repeating until stopped. Callers signal with setHaveWork;
 * setStopWork also wakes the thread so it makes one final pass before exiting.
 */
package com.taldevex.wal;

import com.taldevex.dbexcp.dbexcpException;

/**
 * WalWriter writes the wal Records to the disk
 *
 * waitForWork() pauses until Work is Available
 */
public class walWriter extends Thread {

	private boolean m_HaveWork = false;
	private boolean m_StopWork = false;
	private walManager m_WalManager;

	/**
	 * Construct the Walwriter object
	 */
	walWriter(walManager walMgr) {
		super();
		m_WalManager = walMgr;
		setDaemon(true);
	}

	public void run() {

		do {
			waitForWork();
			try {
				m_WalManager.switchLogBuffer();
				m_WalManager.writeLogRecords();
			} catch (dbexcpException e) {
				System.out.println(" walWriter Exception: " + e);
				m_HaveWork = false;
			}
		} while (!getStopWork());
	}

	public synchronized boolean getStopWork() {
		return m_StopWork;
	}

	public synchronized void setHaveWork() {
		m_HaveWork = true;
		notifyAll();
	}

	public synchronized void setStopWork() {
		m_StopWork = true;
		setHaveWork();
	}

	private synchronized void waitForWork() {
		try {
			while (!m_HaveWork) {
				wait();
			}
			// Clearing the flag here means signals arriving during a pass set it again and trigger
			// another pass.
			m_HaveWork = false;
		} catch (InterruptedException e) {
			System.out.println("walWriter Exception: " + e);
		}
	}
}
