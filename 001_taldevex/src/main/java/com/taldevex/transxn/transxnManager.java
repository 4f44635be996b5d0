package com.taldevex.transxn;

import com.taldevex.api.apiConnection;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheManager;
import com.taldevex.ckpoint.ckpointManager;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.lock.lockManager;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.sprel.sprelManager;
import com.taldevex.table.tableLogSwitch;

/**
 * This class processes the transaction management.
 */
public class transxnManager {

    //time is system time in msecs
    private long lastCheckpointTime = System.currentTimeMillis();
    
    /**
     * Hashtable of transactions while doing recovery. 
     */
    private collxnHashtable recoveryTxnTable;
    
    /**
     * current transaction table entry
     */
    private transxnBase recoveryTransaction = null;
    
    /**
     * request check point in certain intervals. given in secs.
     */
    private static int checkpointInterval = 
                       dbgaMain.getProcessIniProps().
                       getIntValue("cache.checkpointinterval");

    /**
     * Transaction id sequence.
     */
    private int txnIdSeq = 0;

    /**
    * Manager for XA transactions
    */
    private transxnXAManager xaManager;
        
    /**
     * Get the transaction manager
     *
     * @return transaction manager
     */
    public static transxnManager getTxnManager() {
        return sessionManager.getCurrentDatabase().getTxnManager();
    }                
        
    /**
     * Gets the recovery transaction if set, else the transaction of the
     * current session
     *
     * @return        transaction
     */
    public transxnBase getCurrentTransaction() {
        transxnBase transaction;
        // While a recovery transaction is set, it overrides every session's transaction.
        if (recoveryTransaction != null) {
            transaction = recoveryTransaction;
        } else {
        
            //get current transaction from the current session
            session session = 
                getSessionManager().getCurrentSession();
    
            if (session != null) {
                transaction = session.getCurrentTransaction();
            } else {
                transaction = null;
            }
        }
    
        return transaction;	
    }    
        
        
    /**
     * Gets a transaction based on transaction id
     *
     * @param   transactionId
     * @return  transaction
     */
    public transxnBase getRecoveryTransaction(int transactionId) {
        // This also sets it as the current recovery transaction, so later calls to
        // getCurrentTransaction return it. The table must already exist, created by
        // createRecTxnTable.
        recoveryTransaction = (transxnBase)recoveryTxnTable.
            get(Integer.valueOf(transactionId));
        if (recoveryTransaction == null) {
            setCurrRecoveryTransaction(new transxnBase(transactionId));
            // This keeps new ids issued after recovery above every id seen in the log.
            advanceTxnIdSeq(transactionId);
        }
        return recoveryTransaction;
    }

    /**
     * Gets a transaction list
     *
     * @return        transaction list
     */
    public collxnVector getTxnList() throws dbexcpException {
        collxnVector txnList = 
            getSessionManager().getTxnList();

        collxnIEnumerator xaTransactions = 
            getTxnManager().getXAManager().getTxnList();

        if (xaTransactions != null) {
            while (xaTransactions.hasMoreElements()) {
                txnList.
                    addElement(xaTransactions.nextElement());
            }       
        }
        return txnList;
    }

    /**
     * Gets a XA transaction manager
     *
     * @return    handle to the XA transaction manager
     */
    public transxnXAManager getXAManager() { 
        if (xaManager == null) {
            xaManager = new transxnXAManager();
        }
        return xaManager;
    }    
    
    /**
     * Starts a set of logical log records
     *
     * @exception dbexcpException when failed to set a top level action.
     */
    public void setTopAction() throws dbexcpException {
        transxnBase transaction = getCurrentTransaction();
        transaction.setTopAction();
    }
    
    /**
     * Ends a set of logical log records
     *
     * @exception dbexcpException if fails.
     */  
    public void endTopAction() throws dbexcpException {
        transxnBase transaction = getCurrentTransaction();
        transaction.endTopAction();
    }

    /**
     * Conditionally start the transaction
     *
     * @return transaction
     */
    public transxnBase condStartTransaction() {
        transxnBase transaction  = getCurrentTransaction();
    
        if (transaction == null) {
            transaction = startTransaction();
        }
    
        return transaction;
    }

    /**
     * Starts a transaction
     */
    public transxnBase startTransaction(int txnId) {
        transxnBase transaction = new transxnBase(txnId);
        return transaction;
    }
    
    /**
     * Create a transaction for the current session.
     */
    public transxnBase startTransaction() {
        session session = getSessionManager().getCurrentSession();
        // Session properties 4 and 3 must be set as Integer values, or this throws.
        int trnIsoLevel = 
            ((Integer)session.getProperty(4)).intValue();
        int trnAccessMode =         
            ((Integer)session.getProperty(3)).intValue();
            
        return startTransaction(trnIsoLevel, 
                                trnAccessMode, 
                                1);
    }
        
    public transxnBase startTransaction(int trnIsoLevel, int trnAccessMode, int sqlDiagnosticsSize) {
        
        session session = getSessionManager().getCurrentSession();
        transxnBase transaction = new transxnBase(trnIsoLevel, trnAccessMode, sqlDiagnosticsSize, session);
        session.setCurrentTransaction(transaction);
            
        try {
            // Tables switched to log-off for the session, under property 2, carry over into each
            // new transaction. Property 2 is removed on commit. A failure here is ignored.
            collxnHashtable ht = 
                (collxnHashtable)session.
                    getProperty(2);
            if (ht != null) {
                collxnIEnumerator elements = ht.elements();
                while (elements.hasMoreElements()) {
                    transaction.addToLogOffTables(
                       new tableLogSwitch((Integer)elements.nextElement()));
                }
            }
        } catch (dbexcpException dbe) {
        }
        
        // Session property 8 is used as the transaction name for the commit record.
        transaction.setTransactionName(
                       (bufferRange)session.getProperty(8));

        return transaction;
    }

    /**
     * Create the recovery transaction table
     */
    public void createRecTxnTable() {
        recoveryTxnTable = new collxnHashtable();
    }

    /**
     * Remove recovery transaction table
     */
    public void removeRecTxnTable() {
        recoveryTxnTable = null;
        recoveryTransaction = null;
    }
    
    /**
     * Get recovery transaction table enumeration elements
     *
     * @result  elements
     */
    public collxnIEnumerator recoveryTxns() {
        return recoveryTxnTable.elements();
    }    
    
    /**
     * Put a recovery transaction to the table
     * 
     * @param transaction
     */
    public void setCurrRecoveryTransaction(transxnBase transaction) {
        recoveryTransaction = transaction;
        recoveryTxnTable.put(Integer.valueOf(
                                 transaction.getTransactionId()), 
                             transaction);
    }    
        
    /**
     * Get transaction id sequence
     *
     * @result transaction id sequence
     */
    public int getTxnIdSeq() {
        return txnIdSeq;
    }    
        
    /**
     * Set transaction id sequence
     *
     * @param transaction id sequence
     */
    public void setTxnIdSeq(int seq) {
        txnIdSeq = seq;
    }

    public void endRollback(transxnBase transaction) 
            throws dbexcpException {

        // No more deferred constraints.
        transaction.clearDeferredConstraint();
    
        getSessionManager().getCurrentSession().dropTempTables(false);
    
        // Turn loose the deferred pages.
        transaction.clearDeferPageTable();
    
        // Free table pages
        sprelManager.getSprelManager().freeTablePages(transaction, true);
    
        // The page table should be empty.
        collxnIEnumerator pages = transaction.deferPageElements();
        // The null check comes after the transaction has already been used above, so a null
        // transaction fails earlier.
        assert !pages.hasMoreElements() : 
            "Defer page table not empty at end of rollback!";
       
        // A rollback record of type 8 is written only when the transaction logged something, and
        // it carries no payload.
        if (transaction != null && ! transaction.isEmpty()) {  
            // Write end transaction log record
            new transxnLog().writeEndLog 
                ((byte)8, null, false);
        }

        transaction.setTRNState(3);

        endTransactionCleanup(transaction);
        return;
    }

    // Remove a transaction from the recovery table
    public void endRecoveryTransaction(int transactionId) 
            throws dbexcpException {
                                      
        // Remove from recovery table
        recoveryTxnTable.remove(Integer.valueOf(transactionId));
    }                    

    // Take care of end of transaction cleanup
    public void endTransaction() throws dbexcpException {
        // If we are in recovery...
        if (recoveryTransaction != null) {
            // During recovery the transaction is taken out of the recovery table, but
            // recoveryTransaction itself is left set.
            endRecoveryTransaction(recoveryTransaction.getTransactionId());
        }
        
        endTransactionCleanup(getCurrentTransaction());
    }                    

    /**
     * Prepare to commit transaction
     *
     * @return true if commit state should be written out
     */
    public boolean prepareToCommit() throws dbexcpException {
        transxnBase transaction = 
            getCurrentTransaction();

        // Only a transaction with a first LSN is prepared
        if (transaction != null && transaction.getFirstLSN() != null) {

            // No more deferred constraint checking
            transaction.clearDeferredConstraint();

            // Drop the session's temporary tables
            getSessionManager().getCurrentSession().dropTempTables(false);
        
            // Flush the necessary pages
            condFlushPages(transaction);
            
            return true;
        }
        else {
            return false;        
        }
    }

    /**
     * Request a check point, if a check point hasn't been taken for a while.
     */
    public void requestCheckpoint() {

        if (fileIdMapManager.getFileIdMapManager().getRecovery()) {
            // don't do check point if recovery in progress
            return;
        }

        try { // ckpointManager might fail...
            long currentTime = System.currentTimeMillis();
            long cpInterval = (currentTime
                                - lastCheckpointTime);

            // The interval is given in seconds and a value of 0 or less disables this. For
            // example, 300 means a checkpoint at most every 300000 ms. A failed checkpoint is only
            // printed.
            if ((checkpointInterval > 0) && 
                (cpInterval > (checkpointInterval*1000))) {
                lastCheckpointTime = currentTime;
                ckpointManager.getCheckPointManager().asyncCheckPoint();
            }
        } catch(dbexcpException dbe) {
            System.out.println("Error occured in check point "+dbe);
        }
    }

    /**
     * Conditionally flush pages for this transaction.
     */
    public void condFlushPages(transxnBase transaction) 
            throws dbexcpException {
        // Either every cache buffer is written or only this transaction's pages.
        if (transaction.getFlushPages()) {
            getCacheManager().writeAllBuffers();
        } else {
            // Flush transaction-specific pages
            transaction.flushPages();
        }
    }
    
    /**
     * Get next transaction id sequence
     *
     * @return transaction sequence id
     */
    synchronized int nextTxnId()
    {
        // This is synchronized so that concurrent sessions get distinct ids. advanceTxnIdSeq and
        // setTxnIdSeq are not synchronized.
        return ++txnIdSeq;
    }

    /**
     * Advance transaction id sequence
     */
    private void advanceTxnIdSeq(int newSeq) {        
        if (newSeq > txnIdSeq) txnIdSeq = newSeq;        
    }        

    /**
     * Take care of end of transaction cleanup and request for a checkpoint
     *
     * @param transaction
     */
    private void endTransactionCleanup(transxnBase transaction) 
            throws dbexcpException {
        // Force a check point only if we logged something
        boolean forceCheckpoint = false;

        if (transaction != null) {
           // A checkpoint is requested only when the transaction logged something.
           forceCheckpoint = ! transaction.isEmpty();
            
            session session = getSessionManager().getCurrentSession();
            if (session != null) {
                jdbcConnection connection=session.getJDBCConnection();
                if (connection != null) {
                    apiConnection apiConn = connection.getApiConnection();
                    if (apiConn != null) {
                        // Open statements on the connection are closed before the locks are
                        // released.
                        apiConn.condStmtsClose(false,null);
                    }
                }
                session.setCurrentStatement(null);
            }
               
            // Get rid of all locks for this transaction
            lockManager.getLockManager().releaseTxnLocks(transaction);
        
            // Remove closed transaction from current session
            if (session != null) {
                session.setCurrentTransaction(null);
            }

            if (transaction.isXA()) {
                getTxnManager().getXAManager().
                    removeTransaction(transaction.getXABase().getXid());
            }
            
        }

        if (forceCheckpoint) {
            // Request a check point.
            requestCheckpoint();
        }
    }
    
    private sessionManager getSessionManager() {
        return sessionManager.getSessionManager();
    }

    private cacheManager getCacheManager() {
        return cacheManager.getCacheManager();
    }    

}
