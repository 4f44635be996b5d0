package com.taldevex.lock;

import com.taldevex.backup.backupManager;
import com.taldevex.collxn.collxnDoubleLinkNode;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;

/**
 * Lock state for one resource: holders and the waiter queue. Public entry points synchronize on
 * this object, and waiters block on its monitor.
 */
public class ResourceLock extends collxnDoubleLinkNode implements LockOperations, LockState {

    public final int getLockCount() {
        return lockCount;
    }

    public final byte getLockMode() {
        return lockMode;
    }

    protected final void setLockMode(byte inMode) {
        lockMode = inMode;
    }

    public collxnVector getHolders() {
        return holders;
    }

    public final int getRefCount() {
        return refCount;
    }

    public final void addRefCount(int inRef) {
        refCount += inRef;
    }

    public int compareModes(byte mode1, byte mode2) {
        if (mode1 > mode2) {
            return 1;
        }
        if (mode1 < mode2) {
            return -1;
        }
        return 0;
    }

    /**
     * Moves one count of the transaction's grant from mode to newMode. A missing grant or a no-op
     * conversion returns without touching state.
     */
    public synchronized void convertLock(transxnBase t, LockId o, byte mode, byte newMode) {

        GrantedLock grant = getGrant(t, o);
        if (grant == null) {
            return;
        }

        if (!grant.convertMode(mode, newMode)) {
            return;
        }

        updateLockMode(o, mode, grant.getStrongestMode());

        notifyWaiters(mode);
    }

    /**
     * Returns 4 if mode 5 is already held, 1 when acquired, 5 when a non-blocking request is
     * denied, and -1 on a blocking timeout.
     */
    public synchronized int acquireLock(transxnBase t, LockId o, byte requestedMode, boolean blocking,
            boolean queueAtFront) {

        GrantedLock grant = getGrant(t, o);
        if (grant != null) {
            if (grant.getStrongestMode() == 5) {
                // Strongest mode is already held
                return 4;
            }
        }

        if (!blocking) {
            if (tryAcquire(t, o, requestedMode, queueAtFront, grant)) {
                // Acquired
                return 1;
            } else {
                // Denied
                return 5;
            }
        }

        // Caller wants to block so we block in this object
        return waitForLock(t, o, requestedMode, queueAtFront, grant);
    }

    /**
     * Mode -6 releases every mode the transaction holds. A call for a mode not held leaves all
     * state unchanged.
     */
    public synchronized void releaseLock(transxnBase t, LockId o, byte mode) {
        GrantedLock grant = getGrant(t, o);
        if (grant == null) {
            return;
        }

        // Captured before releaseGrant, because clearing the grant makes getStrongestMode return 0
        // afterwards.
        byte modeToUseToUpdate = mode;
        if (mode == -6) {
            // Releasing every mode: update with the strongest one held
            modeToUseToUpdate = grant.getStrongestMode();
        }

        if (!releaseGrant(t, o, mode, grant)) {
            // The mode was not held
            return;
        }

        // After a -6 release the grant is empty, so this branch runs only while mode 5 is still
        // held.
        if (grant.getStrongestMode() == 5) {
            if (getNext() != null) {
                // Wake up the table waiters
                LockManager.getInstance().wakeNext(t, this, null, grant);
            }
        }

        updateLockMode(o, modeToUseToUpdate, grant.getStrongestMode());

        notifyWaiters(mode);
    }

    /**
     * Records the grant on every call, but counts the transaction as a holder only once.
     */
    public void addHolder(transxnBase t, LockId o, byte requestedMode, GrantedLock grant) {
        t.putLockGranted(o, grant, this, requestedMode);
        if (holders.indexOf(t) == -1) {
            holders.addElement(t);
            lockCount++;
        }
    }

    /**
     * Unlike addHolder, this does no duplicate check, so a repeated call inflates lockCount.
     */
    public void addNewHolder(transxnBase t, LockId o, byte mode) {
        t.putLockGranted(o, null, this, mode);
        holders.addElement(t);
        lockCount++;
    }

    protected LockWaiter findWaiter(transxnBase trans) {
        for (int i = 0; i < waiters.size(); i++) {
            LockWaiter w = (LockWaiter) waiters.elementAt(i);
            if (w.getTransactionId() == trans.getTransactionId()) {
                return w;
            }
        }
        return null;
    }

    protected int indexOfWaiter(transxnBase trans) {
        for (int i = 0; i < waiters.size(); i++) {
            LockWaiter w = (LockWaiter) waiters.elementAt(i);
            if (w.getTransactionId() == trans.getTransactionId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Callers must hold this object's monitor. A front-queued waiter at the head blocks ordinary
     * requests, and only another front-queued request may pass it.
     */
    protected boolean tryAcquire(transxnBase trans, LockId o, byte requestedMode,
            boolean queueAtFront, GrantedLock grant) {

        // This lock object is managed by multiple threads. It only makes
        // a final determination to grant and the caller must block if not acquired.

        // Granted when the transaction already holds an equal or stronger mode, or when
        // the mode is compatible and no waiter queued at the front is ahead of us.
        if ((grant != null && compareModes(grant.getStrongestMode(), requestedMode) >= 0)
            || (canGrant(trans, requestedMode, queueAtFront)
                && (getWaiterCount() == 0
                    || ((LockWaiter) waiters.elementAt(0)).isImmediate() == false
                    || queueAtFront))) {

            // Update the mode if this is to be the new strongest
            if (compareModes(this.lockMode, requestedMode) < 0) {
                // lockMode only ratchets up here. It is lowered only by updateLockMode on release
                // or conversion.
                setLockMode(requestedMode);
            }
            // Drops any waiter entry this transaction queued before, so a granted transaction
            // never stays in the queue.
            removeWaiter(trans);
            addHolder(trans, o, requestedMode, grant);

            if (requestedMode == 5) {
                // Record write locked table
                LockManager.getInstance().addLock(o, this);
            }
            return true;
        }
        return false;
    }

    /**
     * Wakes all waiters, not just one, since each waiter re-checks its own mode in tryAcquire.
     */
    protected void notifyWaiters(byte releasedLockMode) {
        if (waiters.size() > 0) {
            if (this.lockMode == 0
                || releasedLockMode == 4
                || (this.lockCount == 1
                    && (this.lockMode == 3 || this.lockMode == 4))) {
                // Let waiters acquire if need be
                notifyAll();
            }
        }
    }

    public String toString() {
        String tl = null;
        try {
            tl = "Lock Mode " + lockMode + "   Lock Count: " + lockCount + "   Ref Count: " + refCount;

            tl += "\n      Holders("+lockCount+"): ";
            collxnIEnumerator enumer = holders.elements();
            while (enumer.hasMoreElements()) {
                tl += " " + ((transxnBase) enumer.nextElement()).getTransactionId();
            }

            tl += "\n      Waiters(" + waiters.size() + "): ";
            collxnIEnumerator wen = waiters.elements();
            while (wen.hasMoreElements()) {
                LockWaiter w = (LockWaiter) wen.nextElement();
                tl += " " + w.getTransactionId();
                tl += "(Lock Mode " + w.getLockMode() + ")";
            }
        } catch (dbexcpException ex) {
            System.out.println("toString() encountered exception " + ex);
        }
        return tl;
    }

    /**
     * Recomputes the mode of this lock after a release or conversion.
     */
    protected void updateLockMode(LockId lockId, byte modeToUseToUpdate, byte strongestMode) {
        // Recompute default mode
        if (this.lockCount == 0) {
            this.lockMode = 0;

        } else {
            // If the mode being dropped is less than the default mode, it doesn't impact the
            // default mode.
            if (modeToUseToUpdate < this.lockMode) {
                // Keep the current default mode
                return;
            }


            if (modeToUseToUpdate == 4 || modeToUseToUpdate == 5) {
                if (strongestMode == 0) {
                    this.lockMode = 3;
                } else {
                    this.lockMode = strongestMode;
                }

            } else {
                this.lockMode = 3;
            }
        }
    }

    /**
     * Grants if there are no holders, or if both the request (4 or lower) and the current mode (3
     * or lower) stay weak. A queued mode-5 waiter lets only itself through at the head.
     */
    protected boolean canGrant(transxnBase trans, byte requestedMode, boolean queueAtFront) {
        // A first waiter holding the strongest mode blocks everyone except itself.
        byte firstWaiterLockMode = (waiters.isEmpty()) ? (byte) 0 : ((LockWaiter) waiters.
            elementAt(0)).
            getLockMode();
        boolean firstWaiterIsTableLock = (firstWaiterLockMode == 5);

        if ((this.lockCount == 0 || (requestedMode <= 4
             && getLockMode() <= 3)) && (!firstWaiterIsTableLock || (firstWaiterIsTableLock && indexOfWaiter(trans) == 0))) {
            return true;
        }

        // Allow self upgrade in the case where there is only one holder
        if (this.lockCount == 1 && (queueAtFront || indexOfHolder(trans) != -1)) {
            return true;
        }
        return false;
    }

    protected int indexOfHolder(transxnBase t) {
        return this.holders.indexOf(t);
    }

    protected int getWaiterCount() {
        return this.waiters.size();
    }

    private void insertWaiter(LockWaiter w) {
        // m_nullVector is a shared empty placeholder and must be replaced before any insert.
        if (waiters == collxnVector.m_nullVector) {
            waiters = new collxnVector();
        }
        waiters.insertElementAt(w, 0);
    }

    private LockWaiter getOrCreateWaiter(transxnBase t, byte requestedMode, boolean queueAtFront) {

        // Allocated lazily on the first wait, so locks that never contend keep the shared empty
        // vector.
        if (waiters == collxnVector.m_nullVector) {
            waiters = new collxnVector();
        }

        // Find yourself in the waiters list or add yourself to the list.
        LockWaiter w = findWaiter(t);
        if (w == null) {
            w = new LockWaiter(t, requestedMode, queueAtFront);

            // Queue the waiter
            if (queueAtFront) {
                // Front-queued waiters go ahead of everyone already waiting.
                insertWaiter(w);
            } else {
                waiters.addElement(w);
            }

        }
        return w;
    }

    private void dumpLockInfo() {
        try {
            StringBuffer sb = new StringBuffer(2000);
            collxnIEnumerator sessions = sessionManager.getSessionManager().getSessions().elements();
            sb.append("DumpLockInfo: \n");
            while (sessions.hasMoreElements()) {
                UserSession session = (UserSession) sessions.nextElement();
                sb.append("Sess: ");
                sb.append(session.getSessionId());
                sb.append("  ");
                sb.append(session.getSessionId());
                sb.append("  Txn: ");
                if (session.getTransaction() != null) {
                    sb.append(session.getTransaction().getTransactionId());
                }
                sb.append("\n");
            }
            sb.append(LockManager.getInstance());
            sessionManager.printErrorInfo(sb.toString());

        } catch (dbexcpException ex) {

        } catch (Exception ex) {

        }

    }

    private void removeHolder(transxnBase t) {
        holders.removeElement(t);
    }

    private boolean isModeAtLeast(byte mode1, byte mode2) {
        if (mode1 >= mode2) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loops until tryAcquire succeeds. The deadline is measured from the waiter's first request
     * time, so a spurious wakeup does not extend it.
     */
    private int waitForLock(transxnBase t, LockId o, byte requestedMode,
                            boolean queueAtFront, GrantedLock grant) {
        // NOTE: this object is managed by multiple threads competing for a resource.
        // Threads that block follow a queue.
        LockWaiter w = null;
        // When we wake up we need to retry everything
        while (!tryAcquire(t, o, requestedMode, queueAtFront, grant)) {
            try {
                if (w == null) {
                    // Register as a waiter on the first failed attempt
                    w = getOrCreateWaiter(t, requestedMode, queueAtFront);
                }
                // The lock timeout is in seconds. For example, with 30 s and 12000 ms already
                // waited, it waits 18000 ms.
                long timeLeft = 1000 * sessionManager.getCurrentDatabase().getDatabaseIniParams().
                    getLockTimeOut() -
                    (System.currentTimeMillis() - w.getRequestTime());
                // While a backup runs, a timed-out waiter keeps its queue slot and waits one more
                // full timeout instead of failing.
                if (timeLeft <= 0) {
                    if (!backupManager.getBackupManager().backupInProgress()) {
                        // Timed out
                        dumpLockInfo();
                        abandonWaiter(w);
                        return -1;
                    }
                    // During a backup keep waiting for another full timeout
                    timeLeft = 1000 * sessionManager.getCurrentDatabase().getDatabaseIniParams().
                        getLockTimeOut();
                }
                // Wait for the notify signal or the timeout
                wait(timeLeft);
            } catch (InterruptedException ie) {
                // After an interrupt the waiter leaves the queue but stays in the loop. On the
                // next failed try it re-queues with a new request time.
                abandonWaiter(w);
                w = null;
                System.out.println("Lock Wait interrrupted " + Thread.currentThread().getName());
            }
        }
        return 1;
    }

    private GrantedLock getGrant(transxnBase t, LockId o) {
        if (t == null) {
            // Lock objects that are not bound to a transaction have no grant
            return null;
        }
        return t.getLockGranted(o);
    }

    /**
     * Updates granted lock counts and total lock count. Returns false if the
     * mode was not held.
     */
    private boolean releaseGrant(transxnBase t, LockId o, byte mode, GrantedLock grant) {
        if (!grant.removeMode(mode)) {
            return false;
        }

        // Only when no mode counts remain does the transaction stop being a holder.
        if (grant.getTotalCount() == 0) {
            t.removeLockGranted(o);
            removeHolder(t);
            // Guards lockCount against going negative on an unbalanced release.
            if (this.lockCount >= 1) {
                this.lockCount--;
            } else {
                System.out.println("Lock Manager Error: release lock mc: " + this.lockCount);
            }
        }
        return true;
    }

    private void abandonWaiter(LockWaiter w) {
        removeWaiter(w.getTransaction());
    }

    private void removeWaiter(transxnBase trans) {
        int index = indexOfWaiter(trans);
        if (index >= 0) {
            waiters.removeElementAt(index);
        }
    }

    private collxnVector holders = new collxnVector();
    private collxnVector waiters =
        collxnVector.m_nullVector;

    private int lockCount;
    private byte lockMode;
    private int refCount = 0;
    private int reserved;
}
