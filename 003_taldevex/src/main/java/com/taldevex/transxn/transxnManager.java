/*
 * Manages transactions for the current database. It picks the current transaction, preferring a
 * recovery transaction over the session's one, and hands out ids from a synchronized sequence. It
 * starts, ends and rolls back transactions, flushes their pages, and releases their locks. It also
 * triggers timed checkpoints. The recovery table must be created by createRecTxnTable before any
 * recovery lookup, registration, enumeration or removal, and removeRecTxnTable clears it again.
 * Both endRollback and endTransaction finish in releaseTransaction, which always ends with
 * requestCheckpoint.
 */
package com.taldevex.transxn;

import com.taldevex.api.ApiConnection;
import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.CachePage;
import com.taldevex.ckpoint.CheckPointManager;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.file.FileIdMap;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.lock.LockManager;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.sprel.SprelManager;
import com.taldevex.table.LoggedTable;

public class transxnManager {

    /**
     * Set when the manager is constructed, so the first timed checkpoint waits a full interval
     * after creation.
     */
    private long lastCheckpointTime = System.currentTimeMillis();

    // Table of recovery transactions
    private collxnHashtable recoveryTxnTable;

    // Current recovery transaction
    private transxnBase recoveryTransaction = null;

    /**
     * Read once, when the class loads, from the global properties and shared by every manager;
     * requestCheckpoint treats it as seconds, and zero or a negative value turns timed checkpoints
     * off.
     */
    private static int checkpointInterval = dbgaProperties.getGlobaldbgaProperties().getPropertiesCacheCheckPointInterval();

    // Transaction id sequence
    private int txnIdSeq = 0;

    // XA Manager
    private transxnXAManager xaManager;

    /**
     * Resolves the manager through the current database rather than returning this instance;
     * getTxnList and releaseTransaction reach the XA manager this way.
     */
    public static transxnManager getTxnManager() {
        return sessionManager.getCurrentDatabase().getTxnManager();
    }

    /**
    * Get current transaction based on context.
    * @return transxnBase Current transaction
    */
    public transxnBase getCurrentTransaction() {

        transxnBase t = null;

        // While a recovery transaction is set it masks the session transaction; with neither set,
        // the result is null.
        if (recoveryTransaction != null)
            t = recoveryTransaction;
        else {
            UserSession us = getSessionManager().getCurrentSession();
            if (us != null)
                t = us.getTransaction();
        }

        return t;

    }

    /**
    * Find a recovery transaction.
    * @param txnId transaction id
    * @return transxnBase The transaction
    */
    public transxnBase getRecoveryTransaction(int txnId) {

        // The field is overwritten by the lookup, so a found entry becomes current too; a miss
        // creates and registers a new transaction and pushes the sequence past its id, e.g.
        // sequence 10 and recovered id 15 give sequence 15, so the next new id is 16.
        recoveryTransaction = (transxnBase) recoveryTxnTable.get(new Integer(txnId));
        if (recoveryTransaction == null) {
            setCurrRecoveryTransaction(new transxnBase(txnId));
            advanceTxnIdSeq(txnId);
        }
        return recoveryTransaction;

    }

    public collxnVector getTxnList() throws dbexcpException {

        // XA transactions are appended in place to the vector the session manager returned.
        collxnVector vec = getSessionManager().getTxnList();

        collxnIEnumerator txnEnum = getTxnManager().getXAManager().getTxnList();

        if (txnEnum != null) {
            while (txnEnum.hasMoreElements()) {
                vec.addElement(txnEnum.nextElement());
            }
        }
        return vec;
    }

    public transxnXAManager getXAManager() {

        // Created on first request and reused afterwards.
        if (xaManager == null)
            xaManager = new transxnXAManager();

        return xaManager;
    }

    /**
    * Set the transaction into the TOP action phase.
    * @exception dbexcpException thrown if already in top action mode.
    */
    public void setTopAction() throws dbexcpException {

        transxnBase t = getCurrentTransaction();
        t.setTopAction();
    }

    /**
    * End the TOP action phase.
    * @exception dbexcpException thrown if not in top action mode.
    */
    public void endTopAction() throws dbexcpException {

        transxnBase t = getCurrentTransaction();
        t.endTopAction();

    }

    /**
    * Start a transaction.
    * @return The current transaction
    */
    public transxnBase condStartTransaction() {

        transxnBase t = getCurrentTransaction();
        // Only a missing transaction causes a new one to be started and attached to the session.
        if (t == null)
            t = startTransaction();
        return t;

    }

    public transxnBase startTransaction(int recoveryTxnId) {

        // The transaction gets the given id but is not put in the recovery table or on a session,
        // and the id sequence is not advanced.
        return new transxnBase(recoveryTxnId);
    }

    /**
    * Start a new transaction
    */
    public transxnBase startTransaction() {

        UserSession us = getSessionManager().getCurrentSession();

        int isolationLevel = ((Integer) us.getAttribute(4)).intValue();
        int rwMode;

        // An isolation level of 3 forces rwMode to 1 whatever attribute 3 holds; any other level,
        // e.g. 2, takes rwMode from attribute 3.
        if (isolationLevel == 3)
            rwMode = 1;
        else
            rwMode = ((Integer) us.getAttribute(3)).intValue();

        transxnBase t = new transxnBase(nextTxnId(), isolationLevel, rwMode, 1);

        // Attached to the session before tables are added, so getCurrentTransaction already
        // returns it.
        us.setTransaction(t);

        // Each Integer in the attribute-2 table becomes a LoggedTable; a dbexcpException stops the
        // loop silently and the transaction keeps the tables added so far.
        try {
            collxnHashtable ht = (collxnHashtable) us.getAttribute(2);
            if (ht != null) {
                collxnIEnumerator tableEnum = ht.elements();
                while (tableEnum.hasMoreElements())
                    t.addToLogOffTables(new LoggedTable(((Integer) tableEnum.nextElement()).intValue()));
            }
        } catch (dbexcpException dbexcp) {
        }

        t.setTransactionName((ByteStream) us.getAttribute(8));
        return t;
    }

    public void createRecTxnTable() {

        recoveryTxnTable = new collxnHashtable();

    }

    public void removeRecTxnTable() {

        // Remove the recovery transactions table
        recoveryTxnTable = null;
        recoveryTransaction = null;
    }

    public collxnIEnumerator recoveryTxns() {

        return recoveryTxnTable.elements();
    }

    /**
     * Keyed by the boxed transaction id, so registering an id twice replaces the earlier entry.
     */
    public void setCurrRecoveryTransaction(transxnBase t) {

        recoveryTransaction = t;

        recoveryTxnTable.put(new Integer(t.getTransactionId()), t);

    }

    public int getTxnIdSeq() {

        return txnIdSeq;
    }

    /**
     * The next id from nextTxnId will be s + 1.
     */
    public void setTxnIdSeq(int s) {

        txnIdSeq = s;
    }

    /**
     * Deferred constraints, session temp tables and the deferred page table are cleared, and the
     * transaction is released to the SprelManager, before the deferred pages are locked and a
     * type-8 log record is written; the record is written only for a non-empty transaction.
     */
    public void endRollback(transxnBase t) throws dbexcpException {
        // Clean up and release the current transaction
        t.clearDeferredConstraint();
        getSessionManager().getCurrentSession().cleanupTempTables(false);

        t.clearDeferPageTable();
        SprelManager.getCurrent().releaseTransaction(t, true);

        CachePage cp = t.lockDeferredPages();

        try {
            if (t != null && !t.isEmpty())

            {
                new transxnLog().writeRecord((byte) 8, null);
            }
        }

        // Unlock the deferred pages
        finally {
            // Runs in finally, so the pages are unlocked even if the log write throws.
            if (cp != null) {
                cp.release();
            }
        }


        // Flushed with false, unlike the commit path in prepareToCommit.
        condFlushPages(t, false);

        releaseTransaction(t);
    }

    public void endRecoveryTransaction(int txnId) throws dbexcpException {

        // Only the table entry goes; the recoveryTransaction field keeps its value.
        recoveryTxnTable.remove(new Integer(txnId));
    }

    public void endTransaction() throws dbexcpException {

        if (recoveryTransaction != null) {
            endRecoveryTransaction(recoveryTransaction.getTransactionId());
        }
        // Passes through getCurrentTransaction, so a recovery transaction that is still set is the
        // one released.
        releaseTransaction(getCurrentTransaction());

    }

    public boolean prepareToCommit() throws dbexcpException {

        transxnBase t = getCurrentTransaction();

       // With no transaction or no first LSN, nothing is cleaned or flushed and false tells the
       // caller there is nothing to commit.
       if ( t == null || t.getFirstLSN() == null ) 
        return false;

        t.clearDeferredConstraint();
        getSessionManager().getCurrentSession().cleanupTempTables(false);
        //cleanup Session level temp tables
        condFlushPages(t, true);

        return true;
    }

    /**
    * A normal programmatic request for a checkpoint, we
    * want to make sure that it is at least CheckPointInterval
    * seconds since the last checkpoint.
    * Note that this method is called after each transaction ends
    * so don't do anything unless an interval has passed.
    */
    public void requestCheckpoint() {
        
        // no checkpointing while recovering
        if (FileIdMap.getCurrent().isRecovering()) {
            return;
        }
        
        try {
            long currTime = System.currentTimeMillis();

            // With an interval of 60 the gap must exceed 60000 ms; the timestamp is updated before
            // checkpointNow, so a failed checkpoint still restarts the wait.
            if (checkpointInterval > 0 && currTime - lastCheckpointTime > (1000 * checkpointInterval)) {
                lastCheckpointTime = currTime;
                CheckPointManager.getCurrent().checkpointNow();     
                
                // The SprelManager checkpoint runs only when a session exists; the database
                // checkpoint has already run either way.
                if (getSessionManager().getCurrentSession() == null)
                    return;
                
                SprelManager.getCurrent().checkpoint();
            }
            
        } catch (dbexcpException e) {
            // The error is printed and not rethrown, so releaseTransaction and its callers carry
            // on.
            System.out.println("Error occured in check point " + e);
        }
    }

    public void condFlushPages(transxnBase t) throws dbexcpException {

        condFlushPages(t, true);
    }

    public void condFlushPages(transxnBase t, boolean txnSuccessOrFail) throws dbexcpException {

        // A flush-all transaction writes the whole cache and ignores txnSuccessOrFail; otherwise
        // the transaction flushes its own pages with that flag.
        if (t.getFlushPages())
            getCacheManager().writeAllBuffers();
        else
            t.flushPages(txnSuccessOrFail);
    }

    //
    //     Private interface
    //

    synchronized int nextTxnId() {

        // Incremented before it is returned, so from 0 the first id is 1.
        txnIdSeq++;

        return txnIdSeq;
    }

    private void advanceTxnIdSeq(int txnId) {

        // Moves the sequence forward only; a lower recovered id leaves it unchanged.
        if (txnId > txnIdSeq)
            txnIdSeq = txnId;

    }

    private void releaseTransaction(transxnBase t) throws dbexcpException {
	// A null transaction skips all cleanup but still reaches requestCheckpoint.
	if (t != null) {
            UserSession us = getSessionManager().getCurrentSession();
            if (us != null) {
                jdbcConnection conn = us.getConnection();

                if (conn != null) {
                    // The connection's statements are told to apply false before the locks are
                    // released.
                    ApiConnection apiconn = conn.getApiConnection();
                    if (apiconn != null)
                        apiconn.applyToStatements(false, null);
                }
            }

            // Remove all locks for this transaction
            LockManager.getCurrentLockManager().releaseAllLocks(t);

            if (us != null)
                us.setTransaction((transxnBase) null);

            // XA transactions are also removed from the XA manager, keyed by their Xid.
            if (t.isXA())
                getTxnManager().getXAManager().removeTransaction(t.getXABase().getXid());
        }
        requestCheckpoint();
    }

    private com.taldevex.session.sessionManager getSessionManager() {

        return com.taldevex.session.sessionManager.getSessionManager();
    }

    private com.taldevex.cache.cacheManager getCacheManager() {

        return com.taldevex.cache.cacheManager.getCacheManager();
    }
}
