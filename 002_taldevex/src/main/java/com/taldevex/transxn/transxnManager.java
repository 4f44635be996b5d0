package com.taldevex.transxn;

import com.taldevex.api.ApiConnection;
import com.taldevex.api.ApiStatement;
import com.taldevex.buffer.BufferPage;
import com.taldevex.cache.cacheManager;
import com.taldevex.cache.CachedPage;
import com.taldevex.ckpoint.CheckPointManager;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.file.FileIdMapManager;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.lock.LockManager;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.sprel.SpRelManager;
import com.taldevex.table.PageRef;

/*
	transxnManager manages the active transactions in the system and
	creates new transactions
	two types of transactions are
	1. Pseudo transactions: these are used for processing log info during
	recovery
	2. Real transactions: Created during normal processing outside of recovery
*/
public class transxnManager
{
    // get transxn manager for the current database
    public static transxnManager getTxnManager()
    {
        return sessionManager.getCurrentDatabase().getTxnManager();
    }

    // this is the time when last checkpoint was taken
    private long lastCheckpointTime = System.currentTimeMillis();

    private collxnHashtable recoveryTxnTable;

    // primary recovery context
    private transxnBase currRecoveryTransaction = null;

    //Number of seconds to checkpoint.
    private static int checkpointInterval = dbgaMain.getProcessIniProps().
        getIntValue("cache.checkpointinterval");

    private int txnIdSeq = 0;

    private transxnXAManager xaManager;

    public transxnBase getCurrentTransaction()
    {
        transxnBase currTransaction;

        // beware of MT problems here:
        // our session manager is per connection
        // currRecoveryTransaction is per database
        // as long as we don't enter this function deep in the recovery code
        // we don't have a problem
        if (currRecoveryTransaction != null)
        {
            // While a recovery transaction is set, it is returned for every caller on this
            // database, whatever the session.
            currTransaction = currRecoveryTransaction;
        }
        else
        {
            Session session = getSessionManager().getCurrentSession();
            if (session != null)
                currTransaction = session.getTransaction();
            else
                currTransaction = null;
        }
        return currTransaction;
    }
    /*
    getRecoveryTransaction(int)
    overview
    returns a recovery transaction
    creates one if necessary
    */

    public transxnBase getRecoveryTransaction(int txnId)
        {
        // Looking up a recovery transaction also makes it the current one, which
        // getCurrentTransaction returns ahead of any session transaction. createRecTxnTable must
        // have run first, or the table is null.
        currRecoveryTransaction = (transxnBase)recoveryTxnTable.get(new Integer(
        txnId));
        if(currRecoveryTransaction == null)
            {
            //recovery txn not found create one
            currRecoveryTransaction = new transxnBase(txnId);
            //register it and raise the txnSeq if needed
            setCurrRecoveryTransaction(currRecoveryTransaction);
            // Only raises the sequence, so ids handed out after recovery are above every id found
            // in the log. Example: sequence at 5 and log id 9 gives sequence 9, so the next id is
            // 10.
            updateTxnIdSeq(txnId);
            }
        return currRecoveryTransaction;
        }

    // session transactions followed by the XA transactions
    public collxnVector getTxnList() throws dbexcpException
    {
        collxnVector txnList = getSessionManager().getTxnList();
        // The XA manager returns null when no XA transaction was ever added, and then only session
        // transactions are listed.
        collxnIEnumerator xaTxnList = getTxnManager().getXAManager().getTxnList();
        if (xaTxnList != null)
        {
            while (xaTxnList.hasMoreElements())
            {
                txnList.addElement(xaTxnList.nextElement());
            }
        }
        return txnList;
    }

    public transxnXAManager getXAManager()
    {
        if (xaManager == null)
        {
            xaManager = new transxnXAManager();
        }
        return xaManager;
    }

       public void createRecTxnTable()
        {
        recoveryTxnTable = new collxnHashtable();
        }

       public void removeRecTxnTable()
        {
        recoveryTxnTable = null;
        currRecoveryTransaction = null;
        }

        //returns a enumerator( element type transxnBase) of uncommited txns
       public collxnIEnumerator recoveryTxns()
        {
        return recoveryTxnTable.elements();
        }

       public void setCurrRecoveryTransaction(transxnBase recoveryTxn)
        {
        currRecoveryTransaction = recoveryTxn;
        recoveryTxnTable.put(new Integer(recoveryTxn.getTransactionId()),
                             recoveryTxn);
        }

    public int getTxnIdSeq()
    {
        return txnIdSeq;
    }

    public void setTxnIdSeq(int value)
    {
        txnIdSeq = value;
    }

    public void endRollback(transxnBase txnBase) throws dbexcpException
    {
        // Deferred constraints and temp tables are resolved before the deferred pages are flushed,
        // so their work is included in the flush.
        txnBase.clearDeferredConstraint();

        // resolve any existing tempTables
        getSessionManager().getCurrentSession().resolveTempTables(false);
        txnBase.clearDeferPageTable(); // deferTable recreate

        SpRelManager.getInstance().processLockedPages(txnBase,true);
        CachedPage tableHeader = txnBase.flushDeferredPages();
        try
        {
            // Only a non-empty transaction writes this log record.
            if (txnBase != null && ! (txnBase.isEmpty()))
            {
                transxnLog transxnLog = new transxnLog();
                transxnLog.writeLogRecord((byte) 8, null);
            }
        }
        finally
        {
            // The header page returned by flushDeferredPages is released even if writing the log
            // record throws.
            if(tableHeader != null)
            {
                tableHeader.release();
            }
        }
        // State is set and pages flushed before releaseTransaction frees the locks. Passing false
        // means the flush is not a commit.
        txnBase.setTRNState(3);
        // call condFlushPages(false)
        condFlushPages(txnBase,false);

        releaseTransaction(txnBase);
    }

    // remove the recovery transaction
    public void endRecoveryTransaction(int txnId)
        throws dbexcpException
        {
        recoveryTxnTable.remove(new Integer(txnId));
        }

    public void endTransaction() throws dbexcpException
    {
        // The recovery entry is dropped from the table, but currRecoveryTransaction stays set, so
        // getCurrentTransaction still returns it and it is the one released.
        if (currRecoveryTransaction != null)
            endRecoveryTransaction(currRecoveryTransaction.getTransactionId());
        releaseTransaction(getCurrentTransaction());
    }

    public void setTopAction() throws dbexcpException
    {
        getCurrentTransaction().setTopAction();
    }

    public void endTopAction() throws dbexcpException
    {
        getCurrentTransaction().endTopAction();
    }

    public boolean prepareToCommit() throws dbexcpException
    {
        boolean retVal = true;  // default to true.
        transxnBase txnBase = getCurrentTransaction();
        // A transaction with no first LSN has logged nothing, so there is nothing to flush and
        // false is returned.
        if ((txnBase != null) && (txnBase.getFirstLSN() != null))
        {
           // clear any deferrable constraints (foreign key) and do it
           // before flushing pages
           txnBase.clearDeferredConstraint();

           // resolve any existing tempTables before commit
           getSessionManager().getCurrentSession().resolveTempTables(false);

           // call condFlushPages(true)
           condFlushPages(txnBase);
        }
        else
        {
            // Return false if this is a session with no transaction or empty transaction.
            retVal = false;
        }
        return retVal;
    }

    // returns the current transaction, starting one if there is none
    public transxnBase condStartTransaction()
    {
        transxnBase txnBase = getCurrentTransaction();
        if (txnBase == null)
        {
            txnBase = startTransaction();
        }
        return txnBase;
    }

    public transxnBase startTransaction(int txnId)
        {
        return new transxnBase(txnId);
    }

    // start a new transaction and set it as the current transaction
    public transxnBase startTransaction()
    {
        Session session = getSessionManager().getCurrentSession();

        // Session attribute 4 supplies the isolation level and attribute 3 the access mode, by the
        // parameter order of the three-argument overload.
        return startTransaction(((Integer)session.getAttribute(4)).intValue(),
            ((Integer)session.getAttribute(3)).intValue(),
            1
            );
    }

    public transxnBase startTransaction(int isolationLevel, int accessMode,
                                        int diagnosticsSize)
    {
        Session session = getSessionManager().getCurrentSession();
        transxnBase txnBase = new transxnBase(isolationLevel, accessMode,
                                              diagnosticsSize);
        // Replaces any transaction the session already holds. Use condStartTransaction to keep an
        // existing one.
        session.setTransaction(txnBase);
        try
        {
           // Each entry of session attribute 2 is added to the transaction's log-off tables. An
           // exception here is swallowed, so the transaction still starts, possibly with only some
           // entries added. A full rollback removes this attribute.
           collxnHashtable logOffsTable = (collxnHashtable)
                                          session.getAttribute(2);
            if (logOffsTable != null)
            {
                collxnIEnumerator enumerator = logOffsTable.elements();
                while (enumerator.hasMoreElements())
                {
                    PageRef pageRef = new PageRef((Integer)enumerator.nextElement());
                    txnBase.addToLogOffTables(pageRef);
                }
            }
        }
        catch (dbexcpException e)
        {
       }
        txnBase.setTransactionName( (BufferPage)session.getAttribute(8));
        return txnBase;
    }

    public void condFlushPages(transxnBase txnBase) throws dbexcpException
    {
        condFlushPages(txnBase, true);
    }

    public void condFlushPages(transxnBase txnBase, boolean commit) throws dbexcpException
    {
        // When the transaction asks for it, every cache buffer is written and the commit flag is
        // not used. Otherwise only the transaction's own pages are flushed.
        if( txnBase.getFlushPages())
            getCacheManager().writeAllBuffers();
        else
            txnBase.flushPages(commit);
    }

    //Request cache manager to checkpoint if needed.
    public void requestCheckpoint()
    {
        // there is no need to checkpoint in recovery since there is no active
        // transaction
        if (FileIdMapManager.getCurrent().isRecovering())
        {
            return;
        }
        try
        {
            long currTime = System.currentTimeMillis();
            // perform checkpoint
            if ((checkpointInterval > 0) &&
                ( (currTime - lastCheckpointTime) >
                (1000 * checkpointInterval)))
            {
                // The time is updated before checkpointing, so a failed checkpoint is not retried
                // until a full interval has passed.
                lastCheckpointTime = currTime;
                CheckPointManager.getInstance().checkpoint();
                if(getSessionManager().getCurrentSession() != null)
                    SpRelManager.getInstance().recover();
                }
        }
        catch (dbexcpException e)
        {
            // Errors are printed and swallowed, so a transaction release never fails because of a
            // checkpoint.
            System.out.println("Error occured in check point " + e);
        }
    }

    ////////////////////////////////////////////////////////////
    // methods  for generating transaction id                 //
    ////////////////////////////////////////////////////////////

    synchronized int nextTxnId()
    {
        // Increments before returning, so the first id from a fresh sequence is 1.
        txnIdSeq++;
        return txnIdSeq;
    }

    private void updateTxnIdSeq(int txnId)
    {
        if (txnId > txnIdSeq)
            txnIdSeq = txnId;
    }

    private void releaseTransaction(transxnBase txnBase)
        throws dbexcpException
    {
        // Stays true for a null transaction, so no checkpoint is requested.
        boolean txnIsEmpty = true;
        if(txnBase != null)
            {
            if(txnBase.isEmpty() == false)
                {
                txnIsEmpty = false;
                }
            // close any open result set corresponding to the last statement executed in this session
            jdbcConnection jdbcConn = null;
            Session session = getSessionManager().getCurrentSession();

            if (session != null)
            {
                if ((jdbcConn = session.getConnection()) != null)
                {
                    ApiConnection apiConnection = jdbcConn.getApiConnection();
                    if (apiConnection != null)
                    {
                        // Open statements of the session are closed before its locks are released.
                        apiConnection.closeStatements(false, null);
                    }
                }
                session.setCurrentStatement( (ApiStatement)null);
            }

            // Release all the locks
            LockManager.getCurrent().releaseAll(txnBase);

            if(session != null)
                {
                session.setTransaction( (transxnBase)null);
                }
            // The XA entry is removed last. removeTransaction throws if the xid is not registered.
            if(txnBase.isXA())
                {
                getTxnManager().getXAManager().removeTransaction(txnBase.getXABase().getXid());
                }
            }
        if (!txnIsEmpty)
        {
            //non-empty, will write log, and trigger log clear
            requestCheckpoint();
        }
    }

    private sessionManager getSessionManager()
        {
        return sessionManager.getSessionManager();
        }

    private cacheManager getCacheManager()
        {
        return cacheManager.getCacheManager();
        }
    }
