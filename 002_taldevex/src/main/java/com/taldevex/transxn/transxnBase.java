/*
 * Keeps the per-transaction state: the id, isolation level and access mode, the write-ahead-log
 * positions (first, last, next-undo, statement-begin and prepare), named save points, nested top
 * actions, granted locks, deferred pages, deferred-constraint structures, trigger recursion depth
 * and the pages to flush when the transaction ends. Most methods only read or write these fields.
 * The logic sits in the top-action stack, the savepoint list, the deferred-page table keyed by a
 * page id's top byte, and the flushing helpers. transxnCommit uses flushDeferredPages while
 * committing. Recovery code uses setTRNState, setPrepareLSN and addToPreparedInfoVec. setTopAction
 * calls must be matched by endTopAction calls, and getDCIndex must run before getDCTable returns
 * anything.
 */
package com.taldevex.transxn;

import com.taldevex.backup.backupManager;
import com.taldevex.btree.BTreeEnumerator;
import com.taldevex.buffer.BufferPage;
import com.taldevex.cache.CachedPage;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dpage.DataPage;
import com.taldevex.dpage.DataPageFactory;
import com.taldevex.lock.GrantedLock;
import com.taldevex.lock.LockEntry;
import com.taldevex.lock.LockKey;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.table.PageRef;
import com.taldevex.table.TableEnumerator;
import com.taldevex.wal.WalLogRecord;
import com.taldevex.wal.WalPosition;

public class transxnBase implements transxnInterface {

    // transaction states
    public static final int TR_NEW = 0;
    public static final int TR_PREPARED = 1;
    public static final int TR_COMMITTED = 2;
    public static final int TR_ROLLBACKED = 3;

    // -- Fields:-----------------------------------------------
    private int txnId;				// transaction Id
    private int isolationLevel;		// isolation level
    private int accessMode;			// read_only or read_write
    private int diagnosticsSize;	// diagnotics size
    /**
     * Keyed by getDeferKey(pageId) with the full page id as value, so it holds at most one page id
     * per key.
     */
    private collxnHashtable deferPageTable = new collxnHashtable();
    // table holding deferred index pages per transaction
    private boolean flushPagesFlag;	// true if data pages need to be flushed
    private WalPosition firstLSN;	// first LSN of this transaction
    private WalPosition lastLSN;	// most recent LSN written by this transaction
    private WalPosition nextUndoLSN;// next LSN to be undone
    /**
     * Innermost open top action; older ones are reached through getPrevious, and null means none
     * is open.
     */
    private transxnTopAction topAction = null;	// top action nesting
    /**
     * The outermost top-action object is kept after it ends, so the next outermost setTopAction
     * reuses it and only updates its savepoint.
     */
    private transxnTopAction savedTopAction = null;
    private WalPosition stmtBeginLSN;// LSN where current statement begins
    private WalLogRecord deferLog;	// deferred log record
    /**
     * Maps LockKey to GrantedLock; its size is what getTxnLockCount reports.
     */
    private collxnHashtable lockGrantedTable = new collxnHashtable();

    private collxnVector tablesLocked = new collxnVector();
    //table holding Table and lockMode information

    private collxnVector savePoints = new collxnVector();
    //vector holding save points

    private boolean logFlag = true;
    // switch on/off logging
    private collxnVector logOffTables = null;
    // A collxnVector of PageRef (or Integer table id) objects. Switching off the logging for these tables.
    private collxnVector flushPageIds = null;
    // A collxnVector of Integer objects. Ids of pages that need to be flushed to disk
    // at the end of the transaction
    private collxnVector flushLobPageIds = null;
    // A collxnVector of Integer objects. Id of Large Object pages that need to be flushed to disk
    // at the end of the transaction
    private BufferPage transactionName = null;
    // holds the trasaction name if set
    private boolean alterFlag = false;
    // true if alter table action executed
    private int trnState = TR_NEW;
    // transaction state, see TR_xx constants
    private transxnXABase xaBase = null;
    // not null only in XA transactions
    private WalPosition prepareLSN;
    private collxnVector preparedInfoVec;

    private int triggerRecursionCount = 0;
    // for counting trigger recursions
    private boolean triggerDisabled = false;
    // for disabling triggers
    private BTreeEnumerator deferredIndex;
    private TableEnumerator deferredTable;
    /**
     * Stays -1 until a current session or setConstraintMode supplies a value; getSetConstraintMode
     * falls back to it.
     */
    private int defaultConstraintMode = -1;
    /**
     * Per-constraint overrides keyed by constraint id; null means there are none.
     */
    private collxnIntToIntHashtable constraintModes;
    private int writeOpNum = 0;
    // write operation counter
    private LockEntry waitingLock = null;
    /**
     * Set once by setDeadlockVictim and never cleared here.
     */
    private transxnBase deadlockVictim;
    private int updateCount = 0;
    // accumulated update count

    private Session session;

    /**
     * Delegates with id -1 and then takes a fresh id from the transaction manager; isolation level
     * 3 forces access mode 1, which is the case isDirtyRead and isReadOnly test.
     */
    public transxnBase(int level, int mode, int diagSize) {
        this(-1, level, mode, diagSize);
        txnId = getTxnManager().getNextTransactionId();
        // dirty read transactions are read only
        if (isolationLevel == 3) {
            accessMode = 1;
        }
    }

    public transxnBase(int id) {
        // Defaults to isolation level 1, the level isSerializable tests, with access mode 2 and
        // diagnostics size 1.
        this(id, 1, 2, 1);
    }

    transxnBase(int id, int level, int mode, int diagSize) {
        this.txnId = id;
        this.isolationLevel = level;
        this.accessMode = mode;
        this.diagnosticsSize = diagSize;
        // lastLSN and nextUndoLSN start as non-null (0,0) positions, while firstLSN stays null so
        // isEmpty is true until the first setLastLSN.
        lastLSN = new WalPosition(0, 0);
        nextUndoLSN = new WalPosition(0, 0);
        // Constraint modes and the session are taken from the session current on the constructing
        // thread.
        setConstraintMode();
        session = sessionManager.getCurrentSession();
    }

    public int getAndIncWriteOpNum() {
        // Post-increment returns the old value, so the first call yields 0.
        return writeOpNum++;
    }


    // ---------------------------------------------------------------------
    // Method addFlushPage
    // Set the pageId that needs to be flushed to disk
    // ---------------------------------------------------------------------
    public void addFlushPage(int pageId) {
        if (flushPageIds == null) {
            flushPageIds = new collxnVector();
        }
        // Ids are not de-duplicated; adding the same page twice lists it twice.
        flushPageIds.addElement(new Integer(pageId));
    }


    // ---------------------------------------------------------------------
    // Method addFlushLobPage
    // Set the pageId that needs to be flushed to disk
    // ---------------------------------------------------------------------
    public void addFlushLobPage(int pageId) {
        if (flushLobPageIds == null) {
            flushLobPageIds = new collxnVector();
        }
        flushLobPageIds.addElement(new Integer(pageId));
    }

    // ---------------------------------------------------------------------
    // Method getAlterFlag
    // return true if alter table action executed
    // ---------------------------------------------------------------------
    public boolean getAlterFlag() {
        return alterFlag;
    }


    // ---------------------------------------------------------------------
    // Method setAlterFlag
    // set true if alter table action executed
    // ---------------------------------------------------------------------
    public void setAlterFlag(boolean state) {
        alterFlag = state;
    }


    // ---------------------------------------------------------------------
    // Method addToLogOffTables
    // add to pageref table for logoff
    // ---------------------------------------------------------------------
    public void addToLogOffTables(PageRef pageRef) {
        if (logOffTables == null)
            logOffTables = new collxnVector();
        logOffTables.addElement(pageRef);
    }

    // ---------------------------------------------------------------------
    // Method deferPageElements
    // Return Enumerator for defer page
    // ---------------------------------------------------------------------
    public collxnIEnumerator deferPageElements() {
        return deferPageTable.elements();
    }

    // ---------------------------------------------------------------------
    // Method getTableLogSwitch
    // Get the corresponding pageref in  logOffTables
    // ---------------------------------------------------------------------
    public PageRef getTableLogSwitch(int id) throws dbexcpException {
        // Null until a table has been switched off through addToLogOffTables or
        // switchOffLogForTable.
        if (logOffTables == null)
            return null;
        collxnIEnumerator logOffTablesEnum = logOffTables.elements();

        while (logOffTablesEnum.hasMoreElements()) {
            Object element = logOffTablesEnum.nextElement();
            // Entries added by switchOffLogForTable are Integer ids and are skipped, so only
            // PageRef entries can match.
            if (!(element instanceof PageRef))
                continue;
            PageRef pageRef = (PageRef) element;
            if (pageRef.getId() == id)
                return pageRef;
        }
        return null;
    }

    // ---------------------------------------------------------------------
    // Method getLogsOffForTables
    // Return vector of pagerefs for table logging
    // ---------------------------------------------------------------------
    public collxnVector getLogsOffForTables() {
        return logOffTables;
    }


    public void addSavePointLSN(String spName, WalPosition savePointLSN) {
        // The name is upper-cased so lookups ignore case; repeated names are appended, not
        // replaced.
        localSavePoint localObj = new localSavePoint(spName.toUpperCase(), savePointLSN);
        savePoints.addElement(localObj);
    }

    /**
     * Removes the first savepoint with the name and every later one: for [A, B, C], destroying "b"
     * removes C then B and leaves [A]; with no match nothing changes and false is returned.
     */
    public boolean destroySavePointsFrom(String savePointName) {
        localSavePoint localObj = null;
        boolean found = false;
        for (int i = 0; i < savePoints.size(); i++) {
            localObj = (localSavePoint) savePoints.elementAt(i);
            if (localObj.getSavePointName().equals(savePointName.toUpperCase())) {
                found = true;
                // Deleting from the end backwards keeps the indices of the elements still to
                // delete stable.
                for (int j = savePoints.size() - 1; j >= i; j--) {
                    savePoints.removeElementAt(j);
                }
                break;
            }
        }
        return found;
    }

    public WalPosition findSavePointByName(String savePointKey)
            throws dbexcpException {
        collxnIEnumerator savePointEnum;

        savePointEnum = savePoints.elements();

        // Scans in insertion order, so with a repeated name the earliest savepoint's LSN is
        // returned; null if none matches.
        while (savePointEnum.hasMoreElements()) {
            localSavePoint aSavePoint = (localSavePoint) savePointEnum.nextElement();
            if (aSavePoint.getSavePointName().equals(savePointKey.toUpperCase()))
                return (aSavePoint.getSavePointLSN());
        }

        return null;
    }

    public int getAccessMode() {
        return accessMode;
    }


    public WalLogRecord getDeferLog() {
        return deferLog;
    }


    public int getDiagnosticsSize() {
        return diagnosticsSize;
    }

    // ---------------------------------------------------------------------
    // Method getDeferPageId
    // Return the deferred page Id for the specified page Id
    // If page Id not found, 0 returned.
    // ---------------------------------------------------------------------
    public int getDeferPageId(int id) {
        // The lookup uses only the top byte, so the result is the last id stored under that key,
        // not necessarily the id passed in.
        Integer key = new Integer(getDeferKey(id));

        Integer val = (Integer) deferPageTable.get(key);
        return (val == null ? 0 : val.intValue());
    }


    public WalPosition getFirstLSN() {
        return firstLSN;
    }


    public boolean getFlushPages() {
        return flushPagesFlag;
    }

    public int getIsolationLevel() {
        return isolationLevel;
    }


    public WalPosition getLastLSN() {
        return lastLSN;
    }


    public GrantedLock getLockGranted(LockKey key) {
        return (GrantedLock) lockGrantedTable.get(key);
    }

    public void putLockGranted(LockKey key, GrantedLock oldGranted, LockEntry entry, byte mode) {
        // oldGranted should be the entry already held for key, as returned by getLockGranted,
        // because putNoDupCheck skips the duplicate-key check; the hold for mode and the key's
        // slot is added to either the new or the existing entry.
        GrantedLock granted = oldGranted;
        if (granted == null) {
            granted = new GrantedLock(key, entry);
            lockGrantedTable.putNoDupCheck(key, granted);
        }
        granted.addHold(mode, key.getSlot());
    }

    public GrantedLock removeLockGranted(LockKey key) {
        return (GrantedLock) lockGrantedTable.remove(key);
    }

    public collxnIEnumerator getLockGrantedEnum() {
        return lockGrantedTable.elements();
    }

    public collxnIEnumerator getLockKeyEnum() {
        return lockGrantedTable.keys();
    }

    public byte getGrantedTableLockMode(int tblId) {
        GrantedLock ent = (GrantedLock) lockGrantedTable.get(new LockKey(tblId));
        // Looks up the table-level key; returns -1 when no lock on the table is held, else the
        // strongest held mode.
        return ent == null ? (byte) -1 : ent.strongestMode();
    }

    public collxnVector getTabsLockedCollxn() {
        return tablesLocked;
    }

    public int getTxnLockCount() {
        return lockGrantedTable.size();
    }

    public boolean getLogFlag() {
        return logFlag;
    }


    public WalPosition getNextUndoLSN() {
        return nextUndoLSN;
    }


    public WalPosition getStmtBeginLSN() {
        return stmtBeginLSN;
    }

    public WalPosition getTopActionLSN() {
        return (topAction == null ? null : topAction.getSavePoint());
    }


    public int getTransactionId() {
        return txnId;
    }


    public BufferPage getTransactionName() {
        return transactionName;
    }


    public boolean isDirtyRead() {
        return (isolationLevel == 3);
    }

    public boolean isEmpty() {
        // firstLSN is set only via setFirstLSN or the first setLastLSN, so empty means nothing has
        // been logged yet.
        return (firstLSN == null);
    }

    public boolean isReadOnly() {
        return (accessMode == 1);
    }


    public boolean isRepeatableReadOrHigher() {
        // Levels 1 and 2 both qualify; level 3 and any other value do not.
        return ((isolationLevel == 1) || (isolationLevel == 2));
    }


    public boolean isSerializable() {
        return (isolationLevel == 1);
    }


    public void removeDeferPageId(int id) {
        Integer key = new Integer(getDeferKey(id));
        deferPageTable.remove(key);
    }


    public void setAccessMode(int mode) {
        this.accessMode = mode;
    }


    public void setDeferLog(WalLogRecord rec) {
        this.deferLog = rec;
    }


    public void setDiagnosticsSize(int size) {
        this.diagnosticsSize = size;
    }


    /**
     * Stores the id under its top-byte key; 0x05000010 and 0x050000FF share key 5, so storing the
     * second replaces the first.
     */
    public void setDeferPageId(int id) {
        Integer key = new Integer(getDeferKey(id));
        Integer val = new Integer(id);
        deferPageTable.put(key, val);
    }

    public void clearDeferPageTable() {
        deferPageTable.clear();
    }


    public void setFirstLSN(WalPosition lsn) {
        this.firstLSN = lsn;
    }


    public void setFlushPages(boolean b) {
        this.flushPagesFlag = b;
    }


    public void setIsolationLevel(int level) {
        this.isolationLevel = level;
    }


    public void setLastLSN(WalPosition lsn) {
        // Only the first call also records firstLSN, so the earliest logged position is kept while
        // lastLSN keeps moving.
        if (getFirstLSN() == null)
            setFirstLSN(lsn);
        this.lastLSN = lsn;
    }


    public void setLastAndUndoLSN(WalPosition lsn) {
        setLastLSN(lsn);
        setNextUndoLSN(lsn);
    }


    public void setLogFlag(boolean flag) {
        logFlag = flag;
    }


    public void setNextUndoLSN(WalPosition lsn) {
        this.nextUndoLSN = lsn;
    }


    public WalPosition setStmtBeginLSN() {
        // Snapshots the current lastLSN as the start of the statement and returns that same
        // object.
        this.stmtBeginLSN = getLastLSN();
        return stmtBeginLSN;
    }


    public void setTransactionName(BufferPage name) {
        this.transactionName = name;
    }


    public void switchOffLogForTable(int tableId) {
        if (logOffTables == null)
            logOffTables = new collxnVector();
        // An Integer is stored rather than a PageRef, so getTableLogSwitch does not find this
        // entry.
        logOffTables.addElement(new Integer(tableId));
    }


    public void modifyNextUndoLSN(WalPosition lsn) {
        // Only moves forward: a later lsn replaces nextUndoLSN, an earlier or equal one is
        // ignored; lsn must be non-null.
        if (lsn.compareTo(nextUndoLSN) > 0)
            nextUndoLSN = lsn;
    }


    public void setTopAction() throws dbexcpException {
        setTopAction(null);
    }

    public void setTopAction(WalPosition oldSavepoint) throws dbexcpException {
        WalPosition savepoint;
        WalLogRecord rec = null;

        // Without a given savepoint, a top-action log record is written and its returned position
        // becomes the savepoint.
        if (oldSavepoint == null) {
            rec = new WalLogRecord();
            savepoint = rec.logTopActionCommit();
        } else
            savepoint = oldSavepoint;

        // With nothing open, the cached outermost object is created on first use and reused
        // afterwards; with an action open, a new one is pushed on top of it.
        if (topAction == null) {
            if (savedTopAction == null)
                savedTopAction = topAction = new transxnTopAction(savepoint, null);
            else {
                topAction = savedTopAction;
                topAction.setSavePoint(savepoint);
            }
        } else
            topAction = new transxnTopAction(savepoint, topAction);
    }

    public void setTopActionClr(WalLogRecord clrForTA)
            throws dbexcpException {
        WalPosition savepoint;
        WalLogRecord rec = null;
        rec = new WalLogRecord();
        // Same push logic as setTopAction, but the savepoint is the position of a compensation
        // record written for clrForTA.
        savepoint = rec.logCompensation(clrForTA);

        if (topAction == null) {
            if (savedTopAction == null)
                savedTopAction = topAction = new transxnTopAction(savepoint, null);
            else {
                topAction = savedTopAction;
                topAction.setSavePoint(savepoint);
            }
        } else
            topAction = new transxnTopAction(savepoint, topAction);
    }

    public void endTopAction() throws dbexcpException {
        endTopAction(null);
    }


    public void endTopAction(WalPosition savePoint) throws dbexcpException {
        // A null savepoint writes a marker record before the innermost top action is popped; a top
        // action must be open.
        if (savePoint == null) {
            WalLogRecord rec = new WalLogRecord();
            rec.logMarker();
        }
        this.topAction = topAction.getPrevious();
    }


    public void endTopAction(WalLogRecord parentLogRecord, CachedPage page,
                             byte transxnSpecifier,
                             BufferPage buffer)
            throws dbexcpException {
        // The page update is logged through parentLogRecord before the innermost top action is
        // popped.
        parentLogRecord.logPageUpdate(page, transxnSpecifier, buffer);
        topAction = topAction.getPrevious();
    }

    public void setTransactionId(int txnId) {
        this.txnId = txnId;
    }


    public WalPosition getMinimumLSN(WalPosition lsn) {
        // Returns whichever of firstLSN and lsn compares lower, ignoring a null one; when both are
        // null the result is null.
        if (lsn == null)
            return firstLSN;
        if (firstLSN == null)
            return lsn;
        // return minimum LSN one
        return ((firstLSN.compareTo(lsn) < 0) ? firstLSN : lsn);
    }

    public void setXA(transxnXid xid) {
        // Only the first call creates the XA state, already in TR_PREPARED; later calls are
        // ignored even with a different xid.
        if (xaBase != null)
            return;
        xaBase = new transxnXABase(xid, transxnBase.TR_PREPARED, null);
    }

    public boolean isXA() {
        return (xaBase != null);
    }

    public transxnXABase getXABase() {
        return xaBase;
    }

    public void setTRNState(int s) {
        trnState = s;
    }

    public int getTRNState() {
        return trnState;
    }

    public void addToPreparedInfoVec(BufferPage info) {
        // Null is ignored; the vector is created lazily with capacity 2 and keeps the order of the
        // calls.
        if (info == null)
            return;
        if (preparedInfoVec == null)
            preparedInfoVec = new collxnVector(2);
        preparedInfoVec.addElement(info);
    }

    public void removePreparedInfoVec() {
        preparedInfoVec = null;
    }

    public collxnVector getPreparedInfoVec() {
        return preparedInfoVec;
    }

    public void setPrepareLSN(WalPosition lsn) {
        prepareLSN = lsn;
    }

    public WalPosition getPrepareLSN() {
        return prepareLSN;
    }

    public String toString() {
        StringBuffer b = new StringBuffer();
        b.append("TrId: " + txnId + "\n");
        b.append("        m_FirstLSN: " + firstLSN);
        b.append("    m_LastLSN: " + lastLSN);
        b.append("    m_NextUndoLSN: " + nextUndoLSN);
        b.append("    m_StmtBeginLSN: " + stmtBeginLSN);
        b.append("\n");
        if (getXABase() != null)
            b.append("       XaInfo: " + getXABase());
        return (b.toString());
    }

    //--------------------------------------------------
    // Method incrementTriggerRecursionCount
    // increase current trigger activity recursion count.
    // This count is used to prevent overflows
    // caused by possible trigger recursion.
    // The maximum recursion level is read from the
    // "trigger.maxRecursionLevel" property. When the limit
    // is exceeded an exception is thrown
    //--------------------------------------------------
    public void incrementTriggerRecursionCount()
            throws dbexcpException {
        // The count is raised first and lowered again before throwing, so a rejected call leaves
        // it unchanged: with a limit of 16, the 17th nested call throws and the count stays 16.
        triggerRecursionCount++;
        // The limit is read from the process properties on every call.
        if (triggerRecursionCount > getMaxTriggerRecursion()) {
            triggerRecursionCount--;
            Object[] param = new Object[1];
            param[0] = new Integer(getMaxTriggerRecursion());
            throw new dbexcpException(25703, param);
        }
    }

    //--------------------------------------------------
    // Method decrementTriggerRecursionCount
    // decrease current trigger activity recursion count.
    // This method must be called when current trigger complete the execution
    //--------------------------------------------------
    public void decrementTriggerRecursionCount() {
        // Must pair with a successful increment; nothing stops the count from dropping below zero.
        triggerRecursionCount--;
    }

    //--------------------------------------------------
    // Method isInTriggerContext
    // return true if current operation is executed under trigger action
    //--------------------------------------------------
    public boolean isInTriggerContext() {
        return triggerRecursionCount > 0;
    }

    //--------------------------------------------------
    // Method disableTrigger
    // sets flag disabling triggers
    //--------------------------------------------------
    public void disableTrigger() {
        triggerDisabled = true;
    }

    //--------------------------------------------------
    // Method enableTrigger
    // sets flag enabling triggers
    //--------------------------------------------------
    public void enableTrigger() {
        triggerDisabled = false;
    }

    //--------------------------------------------------
    // Method isTriggerDisabled
    // returns true if triggers are disabled
    //--------------------------------------------------
    public boolean isTriggerDisabled() {
        return triggerDisabled;
    }

    // lazily creates the index and table used for deferred constraints
    public BTreeEnumerator getDCIndex() throws dbexcpException {
        // Index and table are created together with logging turned off, so getDCTable returns null
        // until getDCIndex has run once.
        if (deferredIndex == null) {
            deferredIndex = new BTreeEnumerator(3, 0, true);
            deferredIndex.setSingleLevel(false);
            deferredTable = new TableEnumerator();
            deferredTable.getStore().setLogged(false);
            deferredTable.setLogged(false);
        }
        return deferredIndex;
    }

    public TableEnumerator getDCTable() {
        return deferredTable;
    }

    private int getDeferKey(int pageId) {
        // An arithmetic shift keeps the top 8 bits: 0x05000123 gives 5, and a negative id gives a
        // negative key.
        return pageId >> 24;
    }


    public void setConstraintMode() {
        Session session = sessionManager.getSessionManager().
                getCurrentSession();
        // With no current session the existing default and overrides are left as they are.
        if (session != null) {
            defaultConstraintMode =
                    session.getDefaultConstraintMode();
            constraintModes =
                    session.getConstraintModes();
        }
    }

    public void setConstraintMode(int cid, int mode) {
        // Constraint id 0 sets the default and discards all per-constraint overrides; any other id
        // sets just that override.
        if (cid == 0) {
            defaultConstraintMode = mode;
            constraintModes = null;
        } else {
            if (constraintModes == null)
                constraintModes = new collxnIntToIntHashtable();
            constraintModes.put(cid, mode);
        }
    }

    /**
     * An override wins over the default: with default 1 and an override of 0 for constraint 7,
     * constraint 7 gets 0 and every other id gets 1.
     */
    public int getSetConstraintMode(int cid) {
        int flag = collxnIntToIntHashtable.NOT_FOUND;
        if (constraintModes != null)
            flag = constraintModes.get(cid);
        if (flag == collxnIntToIntHashtable.NOT_FOUND)
            return defaultConstraintMode;
        return flag;
    }


    public void clearDeferredConstraint() {
        // The single-level and logging flags are restored before closing, and the fields are
        // nulled so the next getDCIndex builds fresh objects.
        if (deferredIndex != null) {
            deferredIndex.setSingleLevel(true);
            deferredIndex.close();
            deferredIndex = null;
        }
        if (deferredTable != null) {
            deferredTable.setLogged(true);
            deferredTable.close();
            deferredTable = null;
        }
    }

    public void flushPages(boolean backupDirtyBuffer) throws dbexcpException {
        // flush the collected page ids, including the lob pages
        backupManager bkupMgr =
                backupManager.getBackupManager();

        // The backup sync latch is held for the whole flush and released in the finally block even
        // when flushing throws.
        bkupMgr.getBackupSyncLatch();

        try {
            if (flushPageIds != null || flushLobPageIds != null) {
                if (flushPageIds == null)
                    flushPageIds = new collxnVector();
                // LOB page ids are appended so that one flushDirtyBuffers call covers both lists;
                // flushPageIds is replaced by what that call returns, while flushLobPageIds stays
                // intact for the backup step.
                if (flushLobPageIds != null)
                    flushPageIds.addElements(flushLobPageIds.elements());

                cacheManager cachemgr = cacheManager.getCacheManager();
                flushPageIds = cachemgr.flushDirtyBuffers(flushPageIds);
            }

            // LOB pages go to the rollforward backup only when rollforward is enabled and the
            // caller asked for it.
            if (bkupMgr.isRollforwardEnabled() && (backupDirtyBuffer == true)) {

                if (flushLobPageIds != null) {
                    for (int iCounter = 0, iMax = flushLobPageIds.size(); iCounter < iMax; ++iCounter) {
                        Integer iPageID = (Integer) flushLobPageIds.elementAt(iCounter);
                        bkupMgr.AddPageIdToRFBackup(iPageID, 14);
                    }
                }

            }
        }
        finally {
            bkupMgr.releaseBackupSyncLatch();
        }
    }

    public void incrementUpdateCount(int cnt) {
        updateCount += cnt;
    }

    public int getUpdateCount() {
        return updateCount;
    }

    public LockEntry getWaitingLock() {
        return waitingLock;
    }

    public void setWaitingLock(LockEntry waitingLock) {
        this.waitingLock = waitingLock;
    }

    public boolean setDeadlockVictim(transxnBase victim) {
        // The first victim set wins; only that call returns true.
        if (deadlockVictim == null) {
            deadlockVictim = victim;
            return true;
        }
        return false;
    }

    public transxnBase getDeadlockVictim() {
        return deadlockVictim;
    }

    public void setSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    // inserts all deferred pages; the first page stays latched and is returned
    DataPage flushDeferredPages() throws dbexcpException {
        DataPage firstDataPage = null;
        cacheManager cmgr = sessionManager.getCurrentDatabase();
        // Each deferred page is fetched, inserted and then removed from the table; with no
        // deferred pages the result is null.
        for (collxnIEnumerator defpages = deferPageElements(); defpages.hasMoreElements(); ) {
            int id = ((Integer) defpages.nextElement()).intValue();
            DataPage datapage = (DataPage) cmgr.getPage(id, DataPageFactory.INSTANCE);
            boolean done = false;
            try {
                if (firstDataPage == null) {
                    // Only the first page is latched, and on success it is neither unlatched nor
                    // released, so the caller owns that latch.
                    datapage.latch((byte) 2);
                    firstDataPage = datapage;
                }
                datapage.insertPage();
                done = true;
            }
            finally {
                // On success the first page is not released here because it stays latched.
                if (datapage != firstDataPage)
                    datapage.release();
                // After a failed insert the first page is unlatched and released so the caller
                // holds nothing; the failing page and any later ones stay in the table.
                if (!done && firstDataPage != null) {
                    firstDataPage.unlatch();
                    firstDataPage.release();
                }
            }
            // Reached only after a successful insert, because an exception leaves the loop before
            // this line.
            removeDeferPageId(id);
        }
        return firstDataPage;
    }

    private int getMaxTriggerRecursion() {
        return (dbgaMain.getProcessIniProps().getIntValue("trigger.maxRecursionLevel"));
    }

    private transxnManager getTxnManager() {
        return transxnManager.getTxnManager();
    }
}
