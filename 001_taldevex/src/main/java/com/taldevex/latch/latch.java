package com.taldevex.latch;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

/**
 * A Latch gives a short-term lock on a Database Page. A latch is held in
 * shared, no-share, write or update mode and counts how many times it has
 * been granted.
 */
public class latch {

    /**
     * Shared latch. Any number of requestors may hold it at the same time.
     */
    protected static final byte LATCH_SHARED = 1;
    
    /**
     * Exclusive latch. Granted only when no other latch is held.
     */
    protected static final byte LATCH_NOSHARE = 2;

    /**
     * Exclusive latch owned by the requesting thread. The owning thread may
     * take further LATCH_UPDATE latches on the same page.
     */
    protected static final byte LATCH_WRITE = 3;

    /**
     * Update latch. Granted as a shared latch, or again to the thread that
     * owns a LATCH_WRITE latch.
     */
    protected static final byte LATCH_UPDATE = 4;
        
    // 0 means that no latch is held.
    private byte latchMode = 0;

    public int m_Count = 0;

    // The thread owning a latch is set only when a LATCH_WRITE latch is
    // successfuly obtained.
    private Thread ownerThread = null;

    /**
     * Get the latch for the specified mode, waiting until it can be granted.
     *
     * @param mode requested for Latching.
     */
    public synchronized void getLatch(byte mode) {

        // Loop because notifyAll wakes every waiter and the mode may still be refused; an
        // interrupt is swallowed and the thread waits again.
        while (!tryGetLatch(mode)) {
            try {
                wait();
            } catch (InterruptedException excp) {
            }
        }
    }

    /**
     * Try to acquire latch. If latch cannot be granted in the requested mode,
     * then the <b>false</b> is returned.
     *
     * @param mode required for getting the latch.
     */
    public synchronized boolean tryGetLatch(byte mode) {

        // Both Shared and Update latches can be shared between transaction
        // threads.
        if ((mode == LATCH_SHARED || mode == LATCH_UPDATE) && (latchMode == 0 || latchMode == LATCH_SHARED)) {

            // if latch mode requested is update then get
            // the shared latch.
            if (mode == LATCH_UPDATE)
                mode = LATCH_SHARED;
            // After the shared/update check latchMode is 0 or LATCH_SHARED and mode is
            // LATCH_SHARED, so this branch always grants.
            if (latchMode <= mode) {
                latchMode = mode;

                // increment the latch count by 1.
                m_Count++;
                return true;
            } else {
                return false;
            }
        } else if (mode == LATCH_NOSHARE && (m_Count == 0)) {
            // NOSHARE and WRITE need m_Count 0, so they are refused while any latch, shared or
            // exclusive, is still counted.
            latchMode = mode;
            m_Count++;
            return true;
        } else if (mode == LATCH_WRITE && m_Count == 0) {
            latchMode = mode;
            m_Count++;
            // Only WRITE records an owner, so only its holder can stack LATCH_UPDATE grants on top
            // of it.
            ownerThread = Thread.currentThread();
            return true;
        } else if (mode == LATCH_UPDATE && ownerThread == Thread.currentThread()) {

            // The thread owning the write latch may request an update latch
            // on the same page, hence increase the m_Count.
            m_Count++;

            // This latch was obtained earlier, just increment the count and
            // return true to the caller.
            return true;
        } else { // for different scenarios, requests can fail.                

            // Update requests from other threads while a write or no-share latch is held, and
            // exclusive requests while m_Count > 0, end here.
            return false;
        }
    }

    /**
     * Upgrade latch from shared to exclusive mode.
     *
     * @return true if successful.
     */
    public synchronized boolean tryUpgradeLatch() throws dbexcpException {

        // If there is only one Latch currently granted then it will be
        // upgraded.
        if (m_Count == 1) {
            // With one grant the caller is taken to be the sole holder; m_Count is unchanged, so
            // one releaseLatch still frees it.
            latchMode = LATCH_NOSHARE;
            return true;
        } else if (m_Count == 0) {

            // Trying to upgrade a latch that is not held, produce an
            // Exception.
            String args = " Trying to upgrade a latch without first " 
                    + "obtaining the latch!";
            dbexcpException excp = new dbexcpException(
                    25033, args);
            // The error is printed before the throw so it is recorded even if the caller discards
            // the exception.
            sessionManager.printErrorInfo(args, excp);
            throw excp;
        }
        // More than one grant means other holders exist, so the upgrade is refused rather than
        // waited for.
        return false;
    }

    /**
     * Downgrade latch to Shared mode.
     */
    public synchronized void downgradeLatch() {
        // With several grants the mode is left as is; notifyAll still runs so waiting shared
        // requests can retry.
        if (m_Count == 1)
            latchMode = LATCH_SHARED;
        notifyAll();
    }

    /**
     * Release the latch.
     */
    public synchronized void releaseLatch() {
        // The guard keeps an extra release from taking m_Count below zero.
        if (m_Count > 0)
            m_Count--;
        // Waiters are woken only when the last grant is released, since no request is refused by a
        // partial release that would now succeed.
        if (m_Count == 0) {
            latchMode = 0;
            ownerThread = null;
            notifyAll();
        }
    }
}
