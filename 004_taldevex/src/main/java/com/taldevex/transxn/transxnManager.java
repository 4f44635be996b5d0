/*
 * Holds one shared transaction manager that hands out transaction ids, starts session transactions
 * and ends them, and keeps a table of transactions rebuilt during recovery. Normal work reads the
 * current transaction from the current session, but during recovery createRecTxnTable must run
 * first; getTransaction or setCurrentTransaction then pins a recovery transaction that
 * getCurrentTransaction returns ahead of the session's. Commit and rollback both go through
 * prepareToCommit or endRollback, which free deferred page chains and flush buffers before the
 * private endTransaction releases locks, detaches the session and may take a checkpoint.
 */
package com.taldevex.transxn;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheManager;
import com.taldevex.ckpoint.ckpointManager;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.dpage.dpageDataPageFactory;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.lock.lockManager;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.sprel.sprelManager;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableLogSwitch;
import com.taldevex.wal.walConstants;

public class transxnManager
{
  /**
   * Lazily created instance returned by getTxnManager; every caller shares its sequence, recovery
   * table and XA manager.
   */
  private static transxnManager    currentCache;

  /**
   * Time of the last checkpoint taken by requestCheckpoint, starting at construction time.
   */
  private long m_lastCheckPt = System.currentTimeMillis();
  private collxnHashtable m_RecoveryTxnTable; //used by recovery.
  /**
   * While non-null, getCurrentTransaction returns this instead of the session's transaction;
   * cleared by removeRecTxnTable.
   */
  private transxnBase m_CurrentRecoveryUndoTxn = null; //used during undo.
  /**
   * Read once, when the class is loaded, so a later property change has no effect.
   */
  private static int  m_cpInterval = dbgaProperties.getPropertiesCacheCheckPointInterval();
  private int m_TxnIdSeq = 0;
  private transxnXAManager m_XAManager;

  public static transxnManager getTxnManager()
  {
    if (currentCache == null)
    {
      currentCache = new transxnManager();
    }
    return currentCache;
  }

  /**
   * Use this if you are not in recovery mode. If there is no current 
   * session, then there cannot be current transaction. 
   *
   */
  public transxnBase getCurrentTransaction()
  {
    if (m_CurrentRecoveryUndoTxn != null)
    {
      return m_CurrentRecoveryUndoTxn;
    }
    else 
    {
      return getSessionManager().getCurrentSession() != null ? 
        getSessionManager().getCurrentSession().getCurrentTransaction() : null;
    }
  }

  /**
   * This is used mainly when you are in recovery and want to undo a txn.
   * Otherwise, use getCurrentTransaction. 
   */
  public transxnBase getTransaction(int txnId)
  {
    // Requires createRecTxnTable to have run; the found transaction also becomes the current one.
    m_CurrentRecoveryUndoTxn = 
      (transxnBase)m_RecoveryTxnTable.get(new Integer(txnId));

    if (m_CurrentRecoveryUndoTxn == null)
    {
      //create temp transaction.
      transxnBase txn = new transxnBase (txnId);
      // An unknown id gets a new transaction that is stored in the recovery table and made
      // current, so later log records for that id find it.
      setCurrentTransaction(txn);
      // Keeps the id sequence at or above every recovered id, e.g. sequence 5 and recovered id 9
      // give sequence 9, so the next new transaction gets 10.
      condSetTxnIdSeq(txnId); //reset txnId.
    } 
    return m_CurrentRecoveryUndoTxn;
  }

  public collxnVector getTxnList() throws dbexcpException
  {
    collxnVector sessTxnList = getSessionManager().getTxnList(); 
    // XA transactions are appended after the session transactions in the same vector.
    collxnIEnumerator txnList = getTxnManager().getXAManager().getTxnList();
    if (txnList != null) { 
      while (txnList.hasMoreElements()) {
        sessTxnList.addElement(txnList.nextElement()); 
      }
    }
    return sessTxnList;
  }

  public transxnXAManager getXAManager() {
    if (m_XAManager == null)
    {
      m_XAManager = new transxnXAManager();
    }
    return m_XAManager;
  }

  public void setTopAction()
  {
    getCurrentTransaction().setTopAction();
  }

  public void endTopAction () throws dbexcpException
  {
    getCurrentTransaction().endTopAction ();
  }

  /**
   * Conditionally flush pages.
   */
  public void condFlushPages(transxnBase trnBase) throws dbexcpException
  {
    condFlushPages(trnBase, false);
  }

  public void flushPages(transxnBase trnBase)
    throws dbexcpException
  {
    // The vector returned by the cache replaces the transaction's list, so pages not flushed stay
    // queued for a later call.
    collxnVector flushPages = trnBase.getFlushPageVec();
    if (flushPages != null)
    {
      trnBase.setFlushPageVec(
        cacheManager.getCacheManager().flushDirtyBuffers(flushPages));
    }
  }

  /**
   * A sub transaction can be started with this mechanism. 
   */
  public transxnBase condStartTransaction() throws dbexcpException
  {
    transxnBase ret;
    // Reuses any current transaction, so a nested caller joins it instead of starting another.
    if ((ret = getCurrentTransaction()) == null)
    {
      ret = startTransaction();
    } 
    return ret; 
  }

  public transxnBase startTransaction(int txnId) throws dbexcpException
  {
    return new transxnBase(txnId);
  }

  public transxnBase startTransaction() throws dbexcpException
  {
    // Requires a current session; its properties 4 and 3 must hold Integer values.
    session session = getSessionManager().getCurrentSession();

    transxnBase currentTxn = 
      new transxnBase(getNextTxnIdSeq(), 
         ((Integer)session.getProperty(4)).intValue(),
         ((Integer)session.getProperty(3)).intValue(),
         1);

    // The transaction is attached before the log-off tables are copied, so the session sees it at
    // once.
    session.setCurrentTransaction(currentTxn);

    // Session property 2, when present, holds Integer table ids; each is copied into the new
    // transaction as a tableLogSwitch.
    collxnHashtable logOffTables = 
      (collxnHashtable)getSessionManager().getCurrentSession().getProperty(2);    
    if (logOffTables != null)
    { 
      collxnIEnumerator enumerator = logOffTables.elements(); 
      while (enumerator.hasMoreElements())
      {
        tableLogSwitch tableId = 
          new tableLogSwitch((Integer)enumerator.nextElement());
        currentTxn.addToLogOffTables(tableId);
      }
    }
    bufferRange transName = 
      (bufferRange)session.getProperty(8);

    //if there is a transaction name, set it.
    currentTxn.setTransactionName(transName);

    return currentTxn;
  }

  public void createRecTxnTable()
  {
    m_RecoveryTxnTable = new collxnHashtable();
  }

  public void removeRecTxnTable()
  {
    m_RecoveryTxnTable = null;
    m_CurrentRecoveryUndoTxn = null;
  }

  public collxnIEnumerator recoveryTxns()
  {
    return m_RecoveryTxnTable.elements();
  }

  public void setCurrentTransaction(transxnBase txnBase)
  {
    m_CurrentRecoveryUndoTxn = txnBase;
    m_RecoveryTxnTable.put(new Integer(txnBase.getTransactionId()), txnBase);
  }

  public int getTxnIdSeq()
  {
    return m_TxnIdSeq;
  }

  public void setTxnIdSeq(int txnId)
  {
    m_TxnIdSeq = txnId;
  }

  public void endRollback(transxnBase txn) throws dbexcpException
  {
    boolean flushPages = freeDeferPageChain(txn);
    // A rollback log record is written only when the transaction is not empty.
    if (txn != null && txn.isEmpty() == false)
    {
      new transxnLog().writeEndLog(walConstants.WAL_LOG_TYPE_ROLLBACK, null);
    }

    // All buffers are written if any deferred page chain was freed, or if the transaction itself
    // asks for a flush.
    condFlushPages(txn,
      (flushPages) ? true : false);
    endTransaction(txn);
  }

  public void endTransaction(int txnId) throws dbexcpException
  {
    m_RecoveryTxnTable.remove(new Integer(txnId));
  }

  public void endTransaction() throws dbexcpException
  {
    // During recovery the pinned transaction is first removed from the recovery table by id;
    // getCurrentTransaction then still returns it for the normal end.
    if (m_CurrentRecoveryUndoTxn != null)
    {
      endTransaction(m_CurrentRecoveryUndoTxn.getTransactionId());
    }
    endTransaction(getCurrentTransaction());
  }

  /**
   *
   * @return Whether the transaction needs to end finally.
   */
  public boolean prepareToCommit() throws dbexcpException
  {
    //pre-commit.
    transxnBase currentTxn = getCurrentTransaction();
    // A transaction with no first LSN has logged nothing, so there is nothing to commit and false
    // is returned.
    if (currentTxn == null ||
        currentTxn.getFirstLSN() == null)
    {
      return false;
    } 

    // Temporary tables are dropped and deferred page chains freed before the flush, so their page
    // changes are part of what gets written.
    dropTempTables(currentTxn);

    boolean flushPages = freeDeferPageChain(currentTxn);
    flushPages(currentTxn);
    condFlushPages(currentTxn, 
      (flushPages) ? true : false);

    return true;
  }

  private void dropTempTables(transxnBase currentTxn) 
    throws dbexcpException
  {
    collxnIEnumerator enumerator = currentTxn.tempTableElements();
    if (enumerator == null)
    {
      return;
    }

    while (enumerator.hasMoreElements())
    {
      int tableId = ((Integer)enumerator.nextElement()).intValue();
      tableAccess table = new tableAccess(tableId);
      table.dropTable();
    }
  }

  private boolean freeDeferPageChain(transxnBase currentTxn)
    throws dbexcpException
  {
    collxnIEnumerator enumerator = currentTxn.deferPageElements();
    boolean pagesFreed = false;

    // Each deferred page has its chain freed, is released back to the cache, and is removed from
    // the transaction; the result tells whether at least one was freed.
    while (enumerator.hasMoreElements())
    {
      pagesFreed = true;
      int pageId = ((Integer)enumerator.nextElement()).intValue();

      dpageDataPage dPage = getdPage(pageId);
      dPage.freePageChain();
      dPage.releasePage();
      currentTxn.removeDeferPageId(pageId);
    }
    return pagesFreed;
  }

  /**
   * Used by top action end this also. 
   */
  public void requestCheckpoint()
  {
    //check point now! Just before end of transaction.
    try 
    {
      long nowTime = System.currentTimeMillis();
      // A non-positive interval disables checkpoints; otherwise the interval is in seconds, e.g.
      // 60 means at most one checkpoint per 60000 ms.
      // None runs while a database is created (boot pass set): its catalog is not built yet.
      if (m_cpInterval > 0 && dbgaMain.getBootPass() == 0 &&
          nowTime - m_lastCheckPt > 1000*m_cpInterval)
      {
        // The time is recorded before the checkpoint runs, so a failing checkpoint still waits a
        // full interval before the next attempt.
        m_lastCheckPt = nowTime;
        ckpointManager.getCheckPointManager().checkPoint(false);
        if (getSessionManager().getCurrentSession() != null) {
          // get rid of old temp space
          sprelManager.getSprelManager().releaseSpace();
        }
      }
    }
    catch (dbexcpException dbE)
    {
      // Checkpoint errors are printed and not thrown, so ending a transaction does not fail
      // because of them.
      System.out.println("Error occured in check point " + dbE);
    }
  }


  //Internal.

  /**
   * txnIdSeq is incremented to give a tranaction ID.
   */
  synchronized int getNextTxnIdSeq() throws dbexcpException
  {
    // Synchronized so that two sessions starting transactions at the same time never get the same
    // id.
    m_TxnIdSeq++;
    return m_TxnIdSeq;
  }

  /**
   * Conditionally flush pages.
   */
  private void condFlushPages(transxnBase trnBase, boolean force) 
  throws dbexcpException
  {
    // Either the transaction's own flag or the caller's force writes every buffer in the cache,
    // not just this transaction's pages.
    if (trnBase.getFlushPages() || force)
    {
      cacheManager.getCacheManager().writeAllBuffers();
    }
  }

  private void condSetTxnIdSeq(int txnId)
  {
    //for recovery.
    if (txnId > m_TxnIdSeq) m_TxnIdSeq = txnId;
  }

  private void endTransaction(transxnBase currentTxn) throws dbexcpException
  {
    if (currentTxn != null)
    {
      session session = getSessionManager().getCurrentSession();
      if (session != null) {
        jdbcConnection connection = session.getJDBCConnection();
        if (connection != null) {
          //close all conditional statements.
          connection.getApiConnection().condStmtsClose(false, null);
        }
      }
      // Locks go only after statements close and before the session is detached.
      lockManager.getLockManager().releaseTxnLocks(currentTxn);

      //disassociate the transaction with the current session.
      if (session != null) {
        session.setCurrentTransaction(null);
      }

      if (currentTxn.isXA()) {
        // XA transactions are also dropped from the XA manager by their xid.
        getTxnManager().getXAManager().removeTransaction(currentTxn.getXABase().getXid()); 
      }
    }

    // A checkpoint is considered on every end, even when no transaction was given.
    requestCheckpoint ();
  }

  private dpageDataPage getdPage(int pageId) throws dbexcpException
  {
    return (dpageDataPage)getCacheManager().getPage(pageId, 
      new dpageDataPageFactory());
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
