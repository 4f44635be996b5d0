package com.taldevex.transxn;

import com.taldevex.backup.backupManager;
import com.taldevex.btree.BTreeIndex;
import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.cacheManager;
import com.taldevex.cache.CachePage;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.dpage.DataPage;
import com.taldevex.dpage.LinkedPageFactory;
import com.taldevex.lock.ResourceLock;
import com.taldevex.lock.LockId;
import com.taldevex.lock.GrantedLock;
import com.taldevex.session.UserSession;
import com.taldevex.session.sessionManager;
import com.taldevex.table.TableFile;
import com.taldevex.table.LoggedTable;
import com.taldevex.wal.LogPosition;
import com.taldevex.wal.WalLogRecord;

/**
 * This class captures the base transaction info's like transaction id,
 * most recent LSN, most recent undo LSN, log flag and transaction state.
 */
public class transxnBase implements transxnInterface
{
    /**
     * Transaction states. Commit accepts TR_NEW for one-phase and TR_PREPARED for two-phase; redo
     * sets TR_PREPARED, TR_COMMITTED or TR_ROLLBACKED.
     */
    public static final int TR_NEW         = 0;
    public static final int TR_PREPARED    = 1;
    public static final int TR_COMMITTED   = 2;
    public static final int TR_ROLLBACKED  = 3;

    private int m_TransactionId;

    private int m_IsolationLevel;

    private int m_AccessMode;

    private int m_DiagnosticsSize;

    //Deferred pages
    private collxnHashtable m_DeferPageTable = new collxnHashtable();

    private boolean m_FlushPages;

    /**
     * Stays null until the first setLastLSN, so isEmpty reports whether this transaction has
     * logged anything.
     */
    private LogPosition m_FirstLSN;

    private LogPosition m_LastLSN;

    private LogPosition m_NextUndoLSN;

    // Current top action if any running from within this transaction.
    private transxnTopAction m_TopAction = null;

    /**
     * The outermost top action reuses this one object instead of allocating; nested top actions
     * get fresh objects chained to it.
     */
    private transxnTopAction m_CachedTopAction = null;

    // Saves statement begin LSN value.
    private LogPosition m_StmtBeginLSN;

    // This holds the defer-log for this transaction.
    private WalLogRecord m_DeferLog;

    // Granted locks of this transaction, keyed by lock id.
    private collxnHashtable m_LockGranted = new collxnHashtable();

    private collxnVector m_TabsLocked = new collxnVector(); 

    // Save points of this transaction, in order of creation.
    private collxnVector m_SavePoints = new collxnVector();
    private boolean m_LogFlag = true;

    private collxnVector m_LogsOffTables = null;

    private collxnVector m_flushPages = null;

    private collxnVector m_LobPages = null;
    
    private ByteStream m_TransactionName = null;

    private boolean m_AlterFlag = false;

    private int m_TRNState= TR_NEW;

    //xa compliant transxn
    private transxnXABase m_xaBase = null;
    private LogPosition m_PrepareLSN;
    private collxnVector m_PreparedInfoVec;

    //trigger support
    private int m_TriggerRecursionCount = 0;    

    private boolean m_TriggerDisabled = false;

    //deferred constraint support
    //BTree table for storing the pkey and fkey for 
    //the table name.

    private BTreeIndex m_dcIndex ;
 
    private TableFile m_dcTable;

    /**
     * Stays -1 if no session was current at construction and setConstraintMode(0, mode) was never
     * called.
     */
    private int m_constraintMode = -1;
    
    private collxnIntToIntHashtable m_constraintModes;

    private int fWriteOpNum = 0;

    public transxnBase(int isolationLevel, int accessMode, int diagnosticsSize)
    {
        // Takes a new id from the transaction manager; the other constructors use the id they are
        // given.
        m_TransactionId = txnManager().getNextTransactionId();
        m_IsolationLevel = isolationLevel;
        m_AccessMode = accessMode;
        // dirty reads are always read-only
        if (m_IsolationLevel == 3) {
            m_AccessMode = 1;
        }
        m_DiagnosticsSize = diagnosticsSize;
        m_LastLSN = new LogPosition(0, 0);
        m_NextUndoLSN = new LogPosition(0, 0);
        setConstraintMode();
    }

    /**
     * Stores the access mode exactly as given, even for isolation level 3.
     */
    public transxnBase(int transactionId, int isolationLevel, int accessMode, int diagnosticsSize)
    {
        m_TransactionId = transactionId;
        m_IsolationLevel = isolationLevel;
        m_AccessMode = accessMode;
        m_DiagnosticsSize = diagnosticsSize;
        m_LastLSN = new LogPosition(0, 0);
        m_NextUndoLSN = new LogPosition(0, 0);
        setConstraintMode();
    }

    public transxnBase(int transactionId)
    {
        this(transactionId, 1, 2, 1);
    }

    public int getAndIncWriteOpNum() {
        // Returns the value before incrementing, so the first call returns 0.
        return fWriteOpNum++;
    }

    /**
     * Add page id to flush pages collxnVector.
     * @param pageId page id
     */
     public void addFlushPage(int pageId) {
        if (m_flushPages == null)
            m_flushPages = new collxnVector();
        // Appends without a duplicate check, so the same page id can be listed more than once.
        m_flushPages.addElement(new Integer(pageId));
     }

    /**
     * Add lob page id to lob pages collxnVector.
     * @param pageId page id
     */
     public void addFlushLobPage(int pageId) {
        if (m_LobPages == null)
            m_LobPages = new collxnVector();
        m_LobPages.addElement(new Integer(pageId));
     }

    /**
     * Returns the flag which determines whether the current statement has
     *  altered a table.
     * @return true if the current statement has altered a table, false 
     *         otherwise
     */
    public boolean getAlterFlag()
    {
        return m_AlterFlag;
    }

    /**
     * Sets the flag which determines whether the current statement has
     *  altered a table.
     * @param alterFlag true if the current statement has altered a table, 
     *        false otherwise
     */
    public void setAlterFlag(boolean alterFlag)
    {
        m_AlterFlag = alterFlag;
    }

    /**
     * Adds the given loggedTable object to the list maintained for enabling 
     * logs for the corresponding tableId.
     * @param tableInfo - The LoggedTable to add
     */
    public void addToLogOffTables (LoggedTable tableInfo)
    {
        if (m_LogsOffTables == null) {
            m_LogsOffTables = new collxnVector();
        }
        m_LogsOffTables.addElement(tableInfo);
    }
    
    public collxnIEnumerator deferPageElements() {
        return m_DeferPageTable.elements();
    }


    /*
     *  PROTOCOL: Public
     *  Synopsis: Search the in-mem LoggedTable collxnVector to find the 
     *            logswitch for the specified tableId
     *  Results:  Table = If table is found
     *            NULL  = For OTHER cases
     */
    public LoggedTable getTableLogSwitch(int tableId)
        throws dbexcpException
    {
        LoggedTable logSwitchTable;

        if (m_LogsOffTables != null) {
            collxnIEnumerator logsOff = m_LogsOffTables.elements();
            while (logsOff.hasMoreElements()) {
                Object element = logsOff.nextElement();
                // The Integer ids added by switchOffLogForTable are skipped.
                if (!(element instanceof LoggedTable))
                    continue;
                logSwitchTable = (LoggedTable) element;
                if(logSwitchTable.getTableId() == tableId)  {
                    return logSwitchTable;
                }
            }
        }            
        
        return null;
    }

    public collxnVector getLogsOffForTables ()
    {
        return m_LogsOffTables;
    }

    public void addSavePointLSN(String savePointName, LogPosition lsn)
    {
        m_SavePoints.addElement (new localSavePoint(
                                        savePointName.toUpperCase(), 
                                        lsn));
    }
    
    
    /**
     * Searches the save points for the provided save point name.
     * <p>
     * If not found, the method returns false without modifying the vector.
     * If found, then the specified save point and all the others added after 
     * it (higher index) are deleted from the vector.
     */
    public boolean destroySavePointsFrom (String savePointName)
    {
        boolean    found = false;
        int i;

        // find the save point in the collxnVector
        for (i = 0; i < m_SavePoints.size(); ++i) {
            if (((localSavePoint)m_SavePoints.elementAt (i)).
                getSavePointName().equals (savePointName.toUpperCase())) {
                found = true;
                break;
            }
        }
        
        // delete the save point and all the others added above it
        if (found) {
            // Removes from the end down to index i, so the indices still to be removed never
            // shift. Example: with 5 save points and a match at 2, indices 4, 3 and 2 are removed.
            for (int j = m_SavePoints.size()-1; j >= i; --j) {
                m_SavePoints.removeElementAt(j);
            }
        }
        
        return found;
    }


    /**
     * Finds save point from saved points collxnVector by name.
     *
     * @param name name of the save point to find 
     * @return LogPosition of the found saved point.  Returns null
     *        if not find.
     */
    public LogPosition findSavePointByName (String name)
        throws dbexcpException
    {
        // Returns the earliest matching save point, the same one destroySavePointsFrom would cut
        // from.
        collxnIEnumerator elements = m_SavePoints.elements();
        
        while (elements.hasMoreElements()) {
            localSavePoint t = (localSavePoint)elements.nextElement();
            if (t.getSavePointName().equals(name.toUpperCase())) {
                return t.getSavePointLSN();
            }
        }
        return null;
    }

    public int getAccessMode()
    {
        return m_AccessMode;
    }

    public WalLogRecord getDeferLog()
    {
        return m_DeferLog;
    }

    public int getDiagnosticsSize()
    {
        return m_DiagnosticsSize;
    }

    /**
     * Looks the page up by its defer key, so any page id with the same upper byte finds the same
     * entry. Returns 0 when no entry exists.
     */
    public int getDeferPageId(int pageKey)
    {
        pageKey = toDeferKey(pageKey);
        Integer Key = (Integer) m_DeferPageTable.get(new Integer(pageKey));
        if(Key == null)
            return 0;
        return Key.intValue();
    }

    public LogPosition getFirstLSN()
    {
        return m_FirstLSN;
    }

    public boolean getFlushPages()
    {
        return m_FlushPages;
    }

    public int getIsolationLevel()
    {
        return m_IsolationLevel;
    }

    public LogPosition getLastLSN()
    {
        return m_LastLSN;
    }

    public GrantedLock getLockGranted(LockId lockId)
    {
        return (GrantedLock) m_LockGranted.get(lockId);
    }

    /**
     * When grantedLock is null, a new GrantedLock is inserted without a duplicate check, so the
     * caller must know lockId is not already in the table. When it is non-null, only the mode is
     * added, and the object is taken to be already stored.
     */
    public void putLockGranted(LockId lockId, GrantedLock grantedLock, ResourceLock resLock, byte mode)
    {
        GrantedLock 	 t = grantedLock;
        LockId    	 k = lockId;
        ResourceLock l = resLock;
        
        if (t == null) {
            t = new GrantedLock(k, l);
            m_LockGranted.putNoDupCheck(k, t);
        }
        // add this lock mode to grantedLock 
        t.addMode (mode);
        
    }

    public GrantedLock removeLockGranted(LockId lockId)
    {
        return (GrantedLock) m_LockGranted.remove(lockId);
    }

    public collxnIEnumerator getLockGrantedEnum()
    {        
        return m_LockGranted.elements();
    }
    
    public collxnIEnumerator getLockKeyEnum()
    {        
        return m_LockGranted.keys();
    }

    /* Returns the lock mode granted on the table, or -1 if there is
    no granted lock for it. */
    public byte getGrantedTableLockMode (int tableId)
    {
        // Table locks are keyed by a LockId built from the table id alone. Returns -1 when this
        // transaction holds no lock on the table.
        LockId lockId = new LockId(tableId);
        GrantedLock lock = (GrantedLock) m_LockGranted.get (lockId);
        return lock == null ? (byte)-1 : lock.getStrongestMode();
    }

    public collxnVector getTabsLockedCollxn()
    {
        return m_TabsLocked;
    }

    public int getTxnLockCount()
    {
        return m_LockGranted.size();
    }

    public boolean getLogFlag()
    {
        return m_LogFlag;
    }

    public LogPosition getNextUndoLSN()
    {
        return m_NextUndoLSN;
    }

    /**
     * Gets last statement begin LSN. Normally the statement 
     * will begin with begin statement log and terminate with
     *  end statement log. And all the log within the scope of 
     * this transaction are within the range of these two logs. So this begin 
     * statement LSN is used in rollback procedure. See transxnRollback.
     *
     * @return saved statement begin log LSN
     */
    public LogPosition getStmtBeginLSN()
    {
        return (m_StmtBeginLSN);
    }

    /**
     * @return  previous LSN  if In TopAction mode, the top action.
     * @return  null          if Not in TopAction mode
     **/
    public LogPosition getTopActionLSN()
    {
        return (m_TopAction == null)? null : m_TopAction.getLsn();
    }

    /**
     * Gets transaction id of this transaction.
     * @return transaction id
     */
    public int getTransactionId()
    {
        return m_TransactionId;
    }

    /**
     * Gets transaction name of this transaction.
     * @return transaction name
     */
    public ByteStream getTransactionName()
    {
        return m_TransactionName;
    }

    public boolean isDirtyRead()
    {
        return m_IsolationLevel == 3;
    }

    public boolean isEmpty()
    {
        return (m_FirstLSN == null);
    }

    public boolean isReadOnly()
    {
        return m_AccessMode == 1; 
    }

    public boolean isRepeatableReadOrHigher()
    {
        // Levels 1 and 2 both count here; isSerializable accepts only level 1.
        return m_IsolationLevel == 1  
                || m_IsolationLevel == 2;
    }

    public boolean isSerializable()
    {
        return m_IsolationLevel == 1;
    }

    public void removeDeferPageId(int pageKey)
    {
        pageKey = toDeferKey(pageKey);
        m_DeferPageTable.remove(new Integer(pageKey));
    }

    public void setAccessMode(int accessMode)
    {
        m_AccessMode = accessMode;
    }

    public void setDeferLog(WalLogRecord deferLog)
    {
        m_DeferLog = deferLog;
    }

    public void setDiagnosticsSize(int diagnosticsSize)
    {
        m_DiagnosticsSize = diagnosticsSize;
    }

    /**
     * Overwrites any page already stored under the same defer key. Example: 0x05000010 and
     * 0x050000FF both map to key 5.
     */
    public void setDeferPageId(int pageKey)
    {
        Integer pageId = new Integer(toDeferKey(pageKey));
        m_DeferPageTable.put(pageId, new Integer(pageKey));
    }

    public void clearDeferPageTable()
    {
        m_DeferPageTable.clear();
    }

    public void setFirstLSN(LogPosition lsn)
    {
        m_FirstLSN = lsn;
    }

    public void setFlushPages(boolean flag)
    {
        m_FlushPages = flag;
    }

    public void setIsolationLevel(int isolationLevel)
    {
        m_IsolationLevel = isolationLevel;
    }

    public void setLastLSN(LogPosition lsn)
    {
        // The first LSN ever set also becomes the first LSN, and it is never changed again by
        // later calls.
        if(getFirstLSN() == null)
            setFirstLSN(lsn);
        m_LastLSN = lsn;
    }

    public void setLastAndUndoLSN(LogPosition lsn)
    {
        setLastLSN(lsn);
        setNextUndoLSN(lsn);
    }

    /**
    * Sets the log flag.  If the log flag is set then txn. is logged else 
    *  nologging.
    */
    public void setLogFlag(boolean flag)
    {
        m_LogFlag = flag;
    }

    public void setNextUndoLSN(LogPosition lsn)
    {
        m_NextUndoLSN = lsn;
    }

    /**
     * Tracks statement begin LSN. Normally the statement will begin
     * with begin statement log and terminate with end statement log. And
     * all the log within the scope of this transaction are within the
     * range of these two logs. So this begin statement LSN is used
     * in rollback procedure. See transxnRollback.
     */
    public LogPosition setStmtBeginLSN()
    {
        // The current last LSN serves as the statement's start, so a statement-level rollback
        // undoes only records logged after this point.
        m_StmtBeginLSN = getLastLSN();
        return m_StmtBeginLSN;
    }

    /**
     * Sets the transactionname for this transaction.
     * @param name ByteStream holding the transaction name
     */
    public void setTransactionName(ByteStream name)
    {
        m_TransactionName = name;
    }

    /**
    * Switch off logging for a specific table.
    */
    public void switchOffLogForTable(int tableId)
    {
        if (m_LogsOffTables == null)
            m_LogsOffTables = new collxnVector();
        m_LogsOffTables.addElement(new Integer(tableId));
    }

    public void modifyNextUndoLSN(LogPosition lsn)
    {
        // Moves the undo point only forward: an LSN not greater than the current one is ignored.
        if(lsn.compareTo(m_NextUndoLSN) > 0)
        {
            m_NextUndoLSN = lsn;
        }
    }

    // start a new top action 
    public void setTopAction()
        throws dbexcpException
    {
        setTopAction(null);
    }

    public void setTopAction(LogPosition lsn)
        throws dbexcpException
    {
        transxnTopAction ta = null;
                 
        // Without a caller-supplied LSN, a dummy log record is written so the top action has a
        // position to start from.
        LogPosition prevLSN = lsn == null ? new WalLogRecord().logDummy() : lsn;
        // Pushes onto a stack linked through getPrevious; endTopAction pops it.
        if (m_TopAction == null) {
            if (m_CachedTopAction == null)
                m_CachedTopAction = new transxnTopAction (prevLSN, null);
            else {
                m_CachedTopAction.setLsn(prevLSN);
            }                
            ta = m_CachedTopAction;
        }
        else {
            ta = new transxnTopAction (prevLSN, m_TopAction);
        }
        m_TopAction = ta;
    }
    
    /**
     * Same push as setTopAction, except the starting position is a compensation record written for
     * logRec.
     */
    public void setTopActionClr(WalLogRecord logRec)
        throws dbexcpException
    {
        WalLogRecord wal = new WalLogRecord();
        transxnTopAction ta = null;
             
        LogPosition prevLSN = wal.logCompensation(logRec);
        if (m_TopAction == null) {
            if (m_CachedTopAction == null)
                m_CachedTopAction = new transxnTopAction (prevLSN, null);
            else {
                m_CachedTopAction.setLsn(prevLSN);
            }                
            ta = m_CachedTopAction;
        }
        else {
            ta = new transxnTopAction (prevLSN, m_TopAction);
        }
        m_TopAction = ta;
    }

    
    // end a top action without considering downgrading logPrev
    public void endTopAction()
        throws dbexcpException
    {
        endTopAction(null);

    }

    /**
     * Writes an empty log record only when lsn is null. An active top action is required: with
     * none, m_TopAction.getPrevious() throws NullPointerException.
     */
    public void endTopAction(LogPosition lsn)
        throws dbexcpException
    {
        WalLogRecord endLog;
 
        if (lsn == null ) {
          endLog = new WalLogRecord();
          endLog.logEmpty();
        }
        
        m_TopAction = m_TopAction.getPrevious();
    }
        
    public void endTopAction (WalLogRecord wLog, CachePage wCachePage, byte viewName) 
      throws dbexcpException
    {
        // The page update is logged before the top action is popped, so the record is written
        // while the top action is still current.
        wLog.logPageUpdate(wCachePage, viewName);
        m_TopAction = m_TopAction.getPrevious();
    }


    public void setTransactionId(int transactionId)
    {
        this.m_TransactionId = transactionId;
    }

    /**
     * Returns the earlier of lsn1 and the first LSN, ignoring whichever is null; it returns null
     * only if both are.
     */
    public LogPosition getMinimumLSN(LogPosition lsn1)
    {
        if(lsn1 == null)
            return m_FirstLSN;
        if(m_FirstLSN == null)
            return lsn1;
        if(m_FirstLSN.compareTo(lsn1) < 0)
            return m_FirstLSN;
        return lsn1;
    }

    /** 
     * @param xid XA xid 
     */

    public void setXA(transxnXid xid)
    {
        // The first xid set stays; later calls are ignored.
        if(m_xaBase != null)
        {
            return;
        }
        m_xaBase = new transxnXABase(xid, 1, null);
    }
    
    public boolean isXA()
    {
        return ( m_xaBase != null ) ? true : false ;
    }

    public transxnXABase getXABase()
    {
        return m_xaBase;
    } 

    public void setTRNState(int inp)
    {
        this.m_TRNState = inp;

    } 

    public int getTRNState()
    {
        return m_TRNState;
    } 

    //xa related

    public void addToPreparedInfoVec(ByteStream info)
    {
        // Null info is ignored, so the vector stays null until real data arrives.
        if(info == null)
            return;
        if(m_PreparedInfoVec == null)
        {
            m_PreparedInfoVec = new collxnVector(2);
        }
        m_PreparedInfoVec.addElement(info);
    }

    public void removePreparedInfoVec()
    {
        m_PreparedInfoVec = null; 
    }

    public collxnVector getPreparedInfoVec()
    {
        return m_PreparedInfoVec;
    }

    public void setPrepareLSN(LogPosition lsn)
    {
        m_PrepareLSN = lsn;
    }

    public LogPosition getPrepareLSN()
    {
        return m_PrepareLSN;
    }

   /*
      The following toString only prints some of these values 
   */

    public String toString()
    {
        StringBuffer sBuf = new StringBuffer();
        sBuf.append("TrId: " + m_TransactionId + "\n"); 
        sBuf.append("        m_FirstLSN: " + m_FirstLSN); 
        sBuf.append("    m_LastLSN: " + m_LastLSN);
        sBuf.append("    m_NextUndoLSN: " + m_NextUndoLSN);
        sBuf.append("    m_StmtBeginLSN: " + m_StmtBeginLSN);
        sBuf.append("\n");
        if(getXABase() != null)
            sBuf.append("       XaInfo: " + getXABase());

        return sBuf.toString();
    }

    //trigger related 
    public void incrementTriggerRecursionCount()
        throws dbexcpException
    {
        // Increments first, then compares against the limit, and undoes the increment before
        // throwing so the count stays balanced. Example: with a limit of N, the call that would
        // reach N+1 throws and leaves the count at N.
        m_TriggerRecursionCount++;
        if(m_TriggerRecursionCount > dbgaProperties.
                     getGlobaldbgaProperties().
                     getPropertiesTriggerMaxRecursionLevel())
        { 
            m_TriggerRecursionCount--;
            Object[] messageArgs = new Object[1];
            messageArgs[0] = new Integer(dbgaProperties.
                     getGlobaldbgaProperties().
                     getPropertiesTriggerMaxRecursionLevel());
            throw new dbexcpException(25703, 
                                   messageArgs);
        }
    }

    public void decrementTriggerRecursionCount()
    {
        m_TriggerRecursionCount--;
    }

    public boolean isInTriggerContext()
    {
        return m_TriggerRecursionCount > 0; 
    }

    public void disableTrigger()
    {
        m_TriggerDisabled = true;
    }

    public void enableTrigger()
    {
        m_TriggerDisabled = false;
    }

    public boolean isTriggerDisabled()
    {
        return m_TriggerDisabled;
    }

    // deferred constraint

    public BTreeIndex getDCIndex()
        throws dbexcpException
    {
        // Creates the index and the table together and unlogged, so getDCTable returns null until
        // this method has been called.
        if (m_dcIndex == null) {
            m_dcIndex = new BTreeIndex(3, 
                                                   0, 
                                                   true);
            m_dcIndex.setLogged(false);
            m_dcTable = new TableFile();
            m_dcTable.getStore().setLogged(false);
            m_dcTable.setLogged(false);
        }
        return m_dcIndex;
    }
    
    public TableFile getDCTable()
    {
        return m_dcTable;
    }

    // Copies the constraint modes of the current session, if any.
    public void setConstraintMode()
    {
        sessionManager lSessionManager = sessionManager.getSessionManager();
        UserSession lSession = sessionManager.getCurrentSession();

        if (lSession != null) {
            m_constraintMode  = lSession.getConstraintMode();
            m_constraintModes = lSession.getConstraintModes();
        }
    }

    public void setConstraintMode(
                        int constType, 
						int mode)
    {
        if (constType == 0) {
            m_constraintMode = mode;
            m_constraintModes = null;
        }
        else {
            if (m_constraintModes == null) {
                m_constraintModes = new collxnIntToIntHashtable(); 
            }
            m_constraintModes.put(constType, mode);
        }
    }
    
    public int  getSetConstraintMode(int constType)
    {
        int mode = collxnIntToIntHashtable.NOT_FOUND;

        if (m_constraintModes != null) {
            mode = m_constraintModes.get(constType);
        }
        if (mode == collxnIntToIntHashtable.NOT_FOUND) {
            mode = m_constraintMode;
        }
        return mode;
    }

    public void clearDeferredConstraint()
    {
        // Logging is switched back on before close, and both fields are nulled, so the next
        // getDCIndex builds fresh structures.
        if (m_dcIndex != null) {
            m_dcIndex.setLogged(true);
            m_dcIndex.close();
            m_dcIndex = null;
        }
        if (m_dcTable != null) {
            m_dcTable.setLogged(true);
            m_dcTable.close();
            m_dcTable = null;
        }
    }
    
    /*
      Synchronizing the flushing of buffers with Backup operation.
    */

    public void flushPages(boolean noSyncFlag) throws dbexcpException {
        backupManager backupMgr = backupManager.getBackupManager();
        // The backup sync latch is held for the whole flush and released in finally, so backup
        // never runs alongside a partial flush, and a failed flush still frees the latch.
        backupMgr.getBackupSyncLatch();
        
        try {
            if( m_flushPages != null || m_LobPages != null ) {
                // Lob pages are merged into the flush list so both go through one
                // flushDirtyBuffers call. The list is replaced by that call's return value.
                if(m_flushPages == null) {
                    m_flushPages = new collxnVector();
                }
                if(m_LobPages != null) {
                    m_flushPages.addElements(m_LobPages.elements());
                }
                m_flushPages = cacheManager.getCacheManager().flushDirtyBuffers(m_flushPages);
            }
            
            // Add lob page info to rollforward metadata if needed
            if (backupMgr.isRollforwardEnabled() && noSyncFlag) {
                if (m_LobPages != null) {
                    int size =m_LobPages.size();
                    for (int i = 0; i < size; i++) {
                        Integer lobPageID = (Integer)m_LobPages.elementAt(i);
                        backupMgr.AddPageIdToRFBackup(lobPageID, 14);
                    }
                }
            }
            
        } finally {
            backupMgr.releaseBackupSyncLatch();
        }    
    }

    /**
     * Processes the deferred pages before commit and removes them from
     * the deferred page table. The first page stays pinned and is returned.
     */
    DataPage lockDeferredPages()
        throws dbexcpException
    {
        DataPage firstPage = null;
        int     pageId;
        cacheManager database = (cacheManager)
                            sessionManager.
                            getCurrentDatabase();
        int     retVal = 0;
        DataPage    page = null;
        
        // Enumerates the stored page ids, which are the table's values, and removes each entry by
        // its defer key after processing it.
        for (collxnIEnumerator defs = deferPageElements();
                defs.hasMoreElements();
                retVal = 0) {
            pageId   = ((Integer)defs.nextElement()).intValue();
            page = (DataPage) database.getPage(pageId, LinkedPageFactory.INSTANCE);
            try {    
                // Only the first page gets version 2 and stays pinned. Every other page is
                // unpinned in the finally block, even when logRemove throws.
                if(firstPage == null) {
                    page.setVersion((byte) 2);
                    firstPage = page;
                }
                page.logRemove();
            }
            finally
            {
                if (page != firstPage){
                    page.unpin();
                }
            }
            removeDeferPageId(pageId);
        }
        
        // Null when no pages were deferred. Otherwise the caller must release the returned page.
        return firstPage;
    }
           

    private int toDeferKey(int pageId)
    {
        // Keeps only the top 8 bits of the page id. Example: 0x05000010 >> 24 = 5. The shift is
        // arithmetic, so a negative id gives a negative key.
        return pageId>>24;
    }
  
    private transxnManager txnManager() {
      return (transxnManager)transxnManager.getTxnManager();
    }

};
