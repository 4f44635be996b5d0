package com.taldevex.sprel;

import com.taldevex.ckpoint.CheckPointManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;
import com.taldevex.lock.GrantedLock;
import com.taldevex.lock.LockManager;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.IndexColumnDescriptor;
import com.taldevex.syscat.LogRecordCursor;
import com.taldevex.table.HeapPage;
import com.taldevex.table.TableControlPage;
import com.taldevex.table.TablePageLoader;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.WalPosition;

/**
 * Space Release Manager.
 */
public class SpRelManager {

    public static final int NONE = 0;
    private boolean flushPending = false;
    /**
     * Passed to LockManager.removeFromChain, and cleared at the end of every processLockedPages
     * call. Initial capacity is 100.
     */
    private collxnIntToObjHashtable pendingPages = new collxnIntToObjHashtable(100);
    /**
     * When false, logRecord relinks pages at once instead of logging them, and recover does
     * nothing.
     */
    private boolean enabled = true;

    /**
     * Returns the SpRelManager instance of the current database.
     * @return SpRelManager instance
     * @exception dbexcpException
     */
    public static SpRelManager getInstance() throws dbexcpException {
        return sessionManager.getCurrentDatabase().getSprelManager();
    }

    /**
     * Enables or disables the manager.
     * @param value boolean
     */
    public void setEnabled(boolean value) {
        enabled = value;
    }

    /**
     * Logs a relink for recover to apply later. When markTop is set, the record insert runs inside
     * its own top action.
     */
    public void logRecord(int LSNComp, int LSNFrag, int pageId, int prevLoc, int pageType, int opType, int col, int value, String token, boolean markTop) throws dbexcpException
    {

        // When disabled, the relink is done now, with no top action and no record.
        if (enabled == false) {
            undoRecordPages(pageId, prevLoc);
            return;
        }

        // Mark the current record as a 'top action'.
        if (markTop == true) {
            transxnManager.getTxnManager().getCurrentTransaction().setTopAction();
        }

        try {
            // Write the LogRecordCursor instance
            transxnBase txnBase = transxnManager.getTxnManager().getCurrentTransaction();
            // Only the first logged record of a transaction sets its first LSN.
            if (txnBase.getFirstLSN() == null) {
                txnBase.setFirstLSN(new WalPosition(LSNComp, LSNFrag));
            }
                
            // A page given as its own predecessor is stored with predecessor 0. applyRecord treats
            // 0 as no predecessor and calls lockPage instead.
            LogRecordCursor theRecord = new LogRecordCursor(LSNComp, LSNFrag, pageId, 
                                                            (prevLoc == pageId) ? 0 : prevLoc, 
                                                            pageType, opType, col, value, token, 0, 0);

            theRecord.insert(false, false);
        }
        finally {
            // The top action ends even if the insert throws.
            if (markTop == true) {
                transxnManager.getTxnManager().getCurrentTransaction().endTopAction();
            }
        }
    }

    /**
     * Runs the recovery, in a temporary session if there is no current one.
     * @param pathName name passed on when adding the session
     * @throws dbexcpException
     */
    public void recoverSession(String pathName) throws dbexcpException {
        
        sessionManager.getSessionManager();
        // A temporary session is added and removed only when no session is current.
        if (sessionManager.getCurrentSession() == null) {
            // Start a session.
             sessionManager.getSessionManager().addSession(pathName);
            recover();
            // Stop the session
            sessionManager.getSessionManager().deleteSession(false);
        }
        else {
             recover();
        }
    }

    /**
     * Processes the logged records older than the recovery start.
     * @exception dbexcpException
     */
    public void recover() throws dbexcpException {

        if (enabled == false) {
            return;
        }

        // This uses the same monitor as processLockedPages and discardRecords, so their record and
        // page work never interleaves.
        synchronized (this) {

            LogRecordCursor cursor = new LogRecordCursor();

            transxnManager.getTxnManager().condStartTransaction();
            try {

                cursor.open();
                // A null start means no limit, and every record is processed.
                WalPosition sLSN = findRecoveryStart(true);

                while (cursor.next()) {
                    WalPosition cLSN = new WalPosition(cursor.getLsnComp(), cursor.getLsnFrag());
                    // The loop stops at the first record not older than the start. Only records
                    // ahead of it in cursor order are handled.
                    if (sLSN == null || cLSN.compareTo(sLSN) < 0) {

                        switch (cursor.getType()) {
                            case 14:
                                applyRecord(cursor);
                                break;
                            // Records of any other type are deleted as well, then the error is
                            // reported.
                            default:
                                skipRecord(cursor);
                                sessionManager.printErrorInfo("Error in sprel, unknown type: " + cursor.getType());
                                break;
                        }
                    }
                    else {
                        break;
                    }
                }
            }
            finally {
                // On every outcome the cursor is closed and the transaction committed, so the
                // relinks and deletions made so far are committed.
                cursor.close();
                transxnCommit cTxn = new transxnCommit();
                cTxn.execute();
                transxnManager.getTxnManager().endTransaction();
            }
        }
    }

    /**
     * Collects the empty pages locked by the transaction and releases them.
     * @param trans transxnBase to process with
     * @param pageTypeM passed on to waitForPage.
     * @throws dbexcpException
     */
    public synchronized void processLockedPages(transxnBase trans, boolean pageTypeM) throws dbexcpException {
        GrantedLock gl = null;
        collxnVector updatePages = null;
        LockManager lm = LockManager.getCurrent();
        collxnIEnumerator e = trans.getLockGrantedEnum();
        while (e.hasMoreElements()) {
            gl = (GrantedLock) e.nextElement();

            // only locks of mode 6 are considered
            if (gl.strongestMode() != 6) {
                continue;
            }

            // remove from chain of locked pages.
            LockedPageRef p = lm.removeFromChain(trans, gl.getLock(), pendingPages, gl);

            // skip the lock if its ordinal is not found.
            if (gl.getLockKey().hasOrdinal()) {

                // The chain was already removed above. A lock skipped here for an unknown ordinal
                // still has its pages taken out of the chain.
                boolean found = false;
                IndexColumnDescriptor enu = new IndexColumnDescriptor();
                enu.open();
                while (enu.next()) {
                    if (enu.getOrdinal() == gl.getLockKey().getOrdinal()) {
                        found = true;
                        break;
                    }
                }
                enu.close();
                if (found == false) {
                    continue;
                }
            }
            while (p != null) {
                HeapPage aPage = TablePageLoader.loadPage(p.getPageId());
                try {
                    // only empty pages are collected
                    if (aPage.getRowCount() != 0) {
                        p = (LockedPageRef) p.getNext();
                        continue;
                    }
                }
                finally {
                    // The page is released on both paths, including when a non-empty page is
                    // passed over.
                    aPage.release();
                }
                // For a lock without an ordinal, the locks from the one before gl (or gl itself
                // when it is first) to the end of the chain are released with mode -6.
                if (!gl.getLockKey().hasOrdinal()) {
                    GrantedLock tmpLock = (GrantedLock) gl.getPrev();
                    if (tmpLock == null) {
                        // start from the first in chain
                        tmpLock = gl;
                    }
                    while (tmpLock != null) {
                        lm.release(trans, tmpLock.getLockKey(), (byte) -6);
                        tmpLock = (GrantedLock) tmpLock.getNext();
                    }
                }
                // Created lazily with capacity 100. A null value means no empty page was found.
                if (updatePages == null) {
                    // growth of 100
                    updatePages = new collxnVector(100);
                }
                updatePages.addElement(p);
                p = (LockedPageRef) p.getNext();
            }
        }

        // reset
        pendingPages.clear();

        // Pages are waited on only after the lock scan, once the releases above are done.
        if (updatePages != null) {
            LockedPageRef l = null;
            for (int idx = 0; idx < updatePages.size(); idx++) {
                l = (LockedPageRef) updatePages.elementAt(idx);
                waitForPage(l.getPageId(), l.getTableId(), pageTypeM);
            }
        }
    }

    /**
     * Tries to lock the page and unlink it, giving up after a bounded
     * number of attempts or when the page can no longer be released.
     * @param pageId
     * @param objId
     * @param pageTypeM its negation is passed on when unlinking.
     * @throws dbexcpException
     */
    public void waitForPage(int pageId, int objId, boolean pageTypeM) throws dbexcpException {
        HeapPage hp = null;
        TableControlPage hdr = null;
        boolean rPage = false;

        try {
            hp = TablePageLoader.loadPage(pageId);
            hdr = TablePageLoader.loadControlPage(objId);

            int waitCount = 0;

            // The body runs at most 1002 times, because the post-increment test passes for
            // waitCount 0 through 1000.
            do {

                if (true == hp.tryLock((byte) 2)) {

                    // now that we have the lock, if we cannot release it,
                    // then we simply release the lock.
                    rPage = true;
                    // rPage is already set, so the finally block releases the lock on this return
                    // too.
                    if (false == canRelease(hp, objId)) {
                        return;
                    }
                    // unlink receives the negation of pageTypeM.
                    hp.unlink(hdr, (pageTypeM == true ? false : true));

                    // exit the code
                    return;
                }

                // Without the lock, a page that no longer qualifies ends the wait instead of
                // retrying.
                if (false == canRelease(hp, objId)) {
                    return;
                }

                Thread.yield();

            } while (waitCount++ <= 1000);
        }
        finally {
            // Header, lock and page are released on every exit, including a failed load. The lock
            // is released only if tryLock succeeded.
            if (hdr != null) {
                hdr.release();
            }
            if (hp != null) {
                if (rPage == true) {
                    hp.releaseLock();
                }
                hp.release();
            }
        }
    }

    /**
     * Deletes the logged records of the given owner.
     * @param ownerId id whose records are discarded
     * @throws dbexcpException
     */
    public void discardRecords(int ownerId) throws dbexcpException {

        synchronized (this) {

            LogRecordCursor cursor = new LogRecordCursor();
            try {
                cursor.open();
                while (cursor.next()) {

                    // Every record is scanned, and all records with a matching owner are deleted.
                    if (cursor.getOwnerId() == ownerId) {
                        cursor.delete(false);
                    }
                }
            }
            finally {
                cursor.close();
            }
        }
    }

    /**
     * Helper method to find the LSN at which we should start the recovery from.
     * @param pUseCkpt whether an older checkpoint LSN is taken into account
     */

    private WalPosition findRecoveryStart(boolean pUseCkpt) throws dbexcpException {
        WalPosition sLSN = sessionManager.getSessionManager().getEarliestLSN();
        // The earlier of the session's earliest LSN and the checkpoint LSN wins. The result is
        // null only when both are null.
        if (pUseCkpt == true) {
            // If checkpoint exists and is older then use that instead
            WalPosition cLSN = CheckPointManager.getInstance().getCheckpointLsn();
            if (cLSN != null) {
                if (sLSN == null || cLSN.compareTo(sLSN) < 0) {
                    sLSN = cLSN;
                }
            }
        }
        return sLSN;
    }

    private void applyRecord(LogRecordCursor cursor) throws dbexcpException {

        // Get the pages we need to do the link before.
        DataPage nPg = DataPage.fetchById(cursor.getPageId());
        DataPage aPg = null;
        if (cursor.getPrevPageId() != 0) {
            aPg = DataPage.fetchById(cursor.getPrevPageId());
        }

        // Mark the current record as a 'top action'.
        transxnManager.getTxnManager().getCurrentTransaction().setTopAction();
        // A predecessor of 0 means there is no page to link before.
        if (aPg == null) {
            nPg.lockPage();
        }
        else {
            nPg.linkBefore(aPg);
        }
        // The record is deleted inside the same top action as the relink.
        skipRecord(cursor);
        transxnManager.getTxnManager().getCurrentTransaction().endTopAction();
        // Pages are released only after the top action ends.
        nPg.release();
        if (aPg != null) {
            aPg.release();
        }
    }

    private void skipRecord(LogRecordCursor cursor) throws dbexcpException {
        cursor.delete(false);
    }

    private void undoRecordPages(int pageId, int prevId) throws dbexcpException {
        // Get the pages we need to do the link before.
        DataPage nPg = DataPage.fetchById(pageId);

        // If there is no other page, then simply lockPage it.
        if (prevId == 0) {
            nPg.lockPage();
        }

        // Else link before it
        else {
            DataPage aPg = DataPage.fetchById(prevId);
            nPg.linkBefore(aPg);
            aPg.release();
        }

        nPg.release();
    }

    private boolean canRelease(HeapPage pPage, int objId) {

        // the page must be empty
        if (pPage.getRowCount() != 0) {
            return false;
        }

        int peo = pPage.getNextId();
        // A page whose next id equals objId is kept. objId is the id waitForPage loads as the
        // control page.
        if (peo == objId) {
            return false;
        }

        // If the page is in use then we simply just try again.
        boolean inUse = LockManager.getCurrent().isLocked(pPage.getId());
        if (inUse == true) {
            return false;
        }

        return true;
    }
}
