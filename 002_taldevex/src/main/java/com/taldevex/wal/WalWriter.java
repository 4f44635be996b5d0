/*
 * Runs as a daemon thread that flushes and syncs the log each time it is signalled. signal sets a
 * flag and wakes the thread; run waits for the flag, clears it and calls WalManager.flushAndSync.
 * The shutdown check comes after the flush, so a wake-up caused by shutdown still runs one flush
 * before the thread ends. A failed flush is reported, and the loop keeps going.
 */
package com.taldevex.wal;

import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

public class WalWriter extends Thread {
    WalWriter(WalManager walManager, database Database) {
        m_walManager = walManager;
        m_Database = Database;
        // daemon thread, so it does not keep the database from shutting down
        setDaemon(true);
    }

    /**
     * run
     */
    public void run() {

    	while (true) {
            awaitSignal();
            try{
            	m_walManager.flushAndSync(m_Database);
           } catch (dbexcpException ex) {
                sessionManager.printErrorInfo("walWriter: ", ex);
                String[] dbshutDownStr = {
                                         "walWriter error, db is shutdown"
                                         };
                sessionManager.printErrorInfo(new dbexcpException(25000, dbshutDownStr).toString());
            }
            if (isShutdown()) {
            	return;
            }
        }
    }

    /**
     * isShutdown
     *
     * @return true once shutdown has been requested
     */
    synchronized public boolean isShutdown() {
        return m_shutdown;
    }

    /**
     * signal
     */
    synchronized public void signal() {
        m_signaled = true;
        notifyAll();
    }

    /**
     * shutdown
     */
    synchronized public void shutdown() {
        m_shutdown = true;
        signal();
    }

    /**
     * awaitSignal
     */
    synchronized private void awaitSignal() {
        try {
            // The flag is tested in a loop, so a signal sent before the thread waits is not lost
            // and spurious wake-ups go back to waiting.
            while (!m_signaled) {
                wait();
            }

            // Clearing the flag here folds several signals that arrived during one flush into a
            // single further flush.
            m_signaled = false;
        } catch (InterruptedException ex) {
            System.out.println("walWriter Exception: " + ex);
        }
    }

    private database m_Database;
    private boolean m_signaled = false;
    private boolean m_shutdown = false;
    private WalManager m_walManager;
}
