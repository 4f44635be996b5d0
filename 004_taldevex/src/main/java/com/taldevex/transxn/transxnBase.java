/*
 * Holds one transaction's engine state: id, isolation level, access mode, write-ahead log
 * positions, named savepoints, a stack of nested top actions, per-file defer pages, flush pages,
 * temporary table pages, per-table logging switches, and XA and prepare data. One constructor
 * draws a fresh id from the shared transaction manager, the other takes a given id. Callers then
 * record log positions through setLastLSN or setLastAndUndoLSN, and the first position recorded
 * becomes the first LSN. The commit code in this document requires TR_NEW or TR_PREPARED in
 * m_State and sets TR_COMPLETED.
 */
package com.taldevex.transxn;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.table.tableLogSwitch;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walLogRecord;

public class transxnBase implements transxnInterface {
	// valid 'm_State' values.
	public static final int TR_NEW = 0;
	public static final int TR_PREPARED = 1;
	public static final int TR_COMPLETED = 2;
	private int m_TransactionId;
	private int m_IsolationLevel;
	private int m_AccessMode;
	private int m_DiagnosticsSize;
	/**
	 * Defer page of file 0 only; defer pages of other files live solely in m_DeferPageTable.
	 */
	private int m_DeferPageId;
	/**
	 * Maps a file number, taken from the top byte of a page id, to that file's defer page id.
	 */
	private collxnHashtable m_DeferPageTable;
	private boolean m_FlushPages;
	/**
	 * Stays null until the first LSN is recorded; isEmpty and getMinimumLSN rely on that.
	 */
	private walLSN m_FirstLSN;
	private walLSN m_LastLSN;
	private walLSN m_NextUndoLSN;
	/**
	 * Innermost open top action, linked to the enclosing ones through getPrevTopAction; null when
	 * none is open.
	 */
	private transxnTopAction m_CurrentTopAction;
	/**
	 * First top action created; reused with a fresh LSN when a new outermost top action starts.
	 */
	private transxnTopAction m_FirstTopAction;
	private walLSN m_StmtBeginLSN;
	private walLogRecord m_DeferLog;
	private collxnHashtable m_LockTable;
	/**
	 * Savepoints in creation order with upper-cased names; the name searches and
	 * destroySavePointsFrom depend on that order.
	 */
	private collxnVector m_SavePoints;
	// Logging is by default ON.
	private boolean m_LogFlag;
	/**
	 * Created on first add; stays null until a table's logging is switched off.
	 */
	private collxnVector m_LogOffForTables;
	// temporary table control page ids
	private collxnVector m_TempTableVec;
	private boolean m_AlterFlag;
	private collxnVector m_FlushPageVec;
	/**
	 * Optional name; for a non-XA commit its bytes go into the end log record, otherwise length 0
	 * is written.
	 */
	private bufferRange m_TransactionName;
	private int m_State;
	private transxnXABase m_XABase;
	private walLSN m_PrepareLSN;
	private collxnVector m_PreparedInfoVec;
	/**
	 * Each call consumes one id from the manager's sequence. Isolation level 3 overrides the given
	 * access mode. The last and next-undo LSNs start at (0,0), while the first LSN stays null.
	 */
	public transxnBase(int isolationlevel,
			int accessmode,
			int diagnosticssize)
			throws dbexcpException {
		
		m_DeferPageTable = new collxnHashtable();
		m_CurrentTopAction = null;
		m_FirstTopAction = null;
		m_LockTable = new collxnHashtable();
		m_SavePoints = new collxnVector();
		m_LogFlag = true;
		m_LogOffForTables = null;
		m_TempTableVec = null;
		m_FlushPageVec = null;
		m_TransactionName = null;
		m_AlterFlag = false;
		m_State = TR_NEW;
		m_XABase = null;
		// set the transaction Id the id sequence number
		m_TransactionId = getTxnManager().getNextTxnIdSeq();
		m_IsolationLevel = isolationlevel;
		m_AccessMode = accessmode;
		// isolation level 3 (dirty read) forces access mode 1
		if (m_IsolationLevel == 3) {
			m_AccessMode = 1;
		}
		m_DiagnosticsSize = diagnosticssize;
		m_LastLSN = new walLSN(0, 0);
		m_NextUndoLSN = new walLSN(0, 0);
	}
	/**
	 * Same set-up, but takes the id as given and leaves the access mode as passed, even for
	 * isolation level 3.
	 */
	public transxnBase(
			int transactionid,
			int isolationlevel,
			int accessmode,
			int diagnosticssize) {
		
		m_DeferPageTable = new collxnHashtable();
		m_CurrentTopAction = null;
		m_FirstTopAction = null;
		m_LockTable = new collxnHashtable();
		m_SavePoints = new collxnVector();
		m_LogFlag = true;
		m_LogOffForTables = null;
		m_TempTableVec = null;
		m_FlushPageVec = null;
		m_TransactionName = null;
		m_AlterFlag = false;
		m_State = TR_NEW;
		m_XABase = null;
		m_TransactionId = transactionid;
		m_IsolationLevel = isolationlevel;
		m_AccessMode = accessmode;
		m_DiagnosticsSize = diagnosticssize;
		m_LastLSN = new walLSN(0, 0);
		m_NextUndoLSN = new walLSN(0, 0);
	}
	/**
	 * Shorthand with isolation level 1, access mode 2 and diagnostics size 1; the parameter only
	 * shadows the field's name.
	 */
	public transxnBase(int m_TransactionId) {
		this(m_TransactionId, 1, 2, 1);
	}
	/**
	 * Page ids are kept in call order with duplicates; the vector is made on first use.
	 */
	public void addFlushPage(int i) {
		if (m_FlushPageVec == null) {
			m_FlushPageVec = new collxnVector();
		}
		m_FlushPageVec.addElement(new Integer(i));
	}
	public void setFlushPageVec(collxnVector v) {
		m_FlushPageVec = v;
	}
	public boolean getAlterFlag() {
		return m_AlterFlag;
	}
	public void setAlterFlag(boolean flag) {
		m_AlterFlag = flag;
	}
	public void addTempTable(int cpid) {
		if (m_TempTableVec == null)
			m_TempTableVec = new collxnVector();
		m_TempTableVec.addElement(new Integer(cpid));
	}
	public void removeTempTable(int cpid) {
		if (m_TempTableVec != null)
			m_TempTableVec.removeElement(new Integer(cpid));
	}
	/**
	 * Returns null, not an empty enumeration, when no temporary table was added, so callers must
	 * check.
	 */
	public collxnIEnumerator tempTableElements() {
		if (m_TempTableVec == null)
			return null;
		else
			return m_TempTableVec.elements();
	}
	public void addToLogOffTables(tableLogSwitch logSwitch) {
		if (m_LogOffForTables == null)
			m_LogOffForTables = new collxnVector();
		m_LogOffForTables.addElement(logSwitch);
	}
	public collxnIEnumerator deferPageElements() {
		return m_DeferPageTable.elements();
	}
	/**
	 * Returns the first tableLogSwitch whose control page id matches, or null when none matches or
	 * the list was never created.
	 */
	public tableLogSwitch getTableLogSwitch(int pageId)
			throws dbexcpException {
		tableLogSwitch retval = null;
		if (m_LogOffForTables != null) {
			collxnIEnumerator cenum = m_LogOffForTables.elements();
			while (cenum.hasMoreElements()) {
				Object o = cenum.nextElement();
				if (!(o instanceof tableLogSwitch))
					continue;
				tableLogSwitch tls = (tableLogSwitch) o;
				if (tls.getTableControlPageId() == pageId) {
					retval = tls;
					break;
				}
			}
		}
		return retval;
	}
	public collxnVector getLogsOffForTables() {
		return m_LogOffForTables;
	}
	/**
	 * Upper-casing makes names case-insensitive; a repeated name adds a second entry, and both
	 * searches below stop at the earlier one.
	 */
	public void addSavePointLSN(String name, walLSN lsn) {
		m_SavePoints.addElement(new localSavePoint(name.toUpperCase(), lsn));
	}
	// destroys save points to the right of this savePointName.
	// including the save point
	public boolean destroySavePointsFrom(String name) {
		boolean foundFlag = false;
		int spSize = m_SavePoints.size();
		// earliest savepoint we are pointing at
		int limitValue = 0;
		// Locates the earliest savepoint with this name; e.g. with A, B, C, B, destroying b finds
		// index 1 and removes indices 3, 2 and 1, leaving A.
		for (int i = 0; i < spSize; i++) {
			localSavePoint l =
				(localSavePoint) m_SavePoints.elementAt(i);
			if (l.getSavePointName().equals(name.toUpperCase())) {
				foundFlag = true;
				limitValue = i;
				break;
			}
		}
		if (foundFlag) {
			for (int i = spSize - 1; i >= limitValue; i--) {
				m_SavePoints.removeElementAt(i);
			}
		}
		// False, with the list untouched, when the name is unknown.
		return foundFlag;
	}
	/**
	 * Case-insensitive search from the oldest savepoint; null when the name is unknown.
	 */
	public walLSN findSavePointByName(String name)
			throws dbexcpException {
		collxnIEnumerator cenum = m_SavePoints.elements();
		while (cenum.hasMoreElements()) {
			localSavePoint l = (localSavePoint) cenum.nextElement();
			if (l.getSavePointName().equals(name.toUpperCase())) {
				return l.getSavePointLSN();
			}
		}
		return null;
	}
	public int getAccessMode() {
		return m_AccessMode;
	}
	public walLogRecord getDeferLog() {
		return m_DeferLog;
	}
	public int getDiagnosticsSize() {
		return m_DiagnosticsSize;
	}
	public int getDeferPageId() {
		return m_DeferPageId;
	}
	/**
	 * Looks up by the file holding pageid, so any page of that file gives the same answer; 0 means
	 * no defer page recorded.
	 */
	public int getDeferPageId(int pageid) {
		// get the file id of the page
		int fileid = getFileNum(pageid);
		Integer val = (Integer) m_DeferPageTable.get(new Integer(fileid));
		return val == null ? 0 : val.intValue();
	}
	public walLSN getFirstLSN() {
		return m_FirstLSN;
	}
	public boolean getFlushPages() {
		return m_FlushPages;
	}
	public int getIsolationLevel() {
		return m_IsolationLevel;
	}
	public walLSN getLastLSN() {
		return m_LastLSN;
	}
	public collxnHashtable getLockTable() {
		return m_LockTable;
	}
	public boolean getLogFlag() {
		return m_LogFlag;
	}
	public walLSN getNextUndoLSN() {
		return m_NextUndoLSN;
	}
	public walLSN getStmtBeginLSN() {
		return m_StmtBeginLSN;
	}
	public walLSN getTopActionLSN() {
		return (m_CurrentTopAction == null) ?
			null :
			m_CurrentTopAction.getTopActionLSN();
	}
	public int getTransactionId() {
		return m_TransactionId;
	}
	public bufferRange getTransactionName() {
		return m_TransactionName;
	}
	public boolean isDirtyRead() {
		return (m_IsolationLevel == 3);
	}
	public boolean isEmpty() {
		return (m_FirstLSN == null) ? true : false;
	}
	public boolean isReadOnly() {
		return (m_AccessMode == 1);
	}
	public boolean isPhantomAllowed() {
		return (m_IsolationLevel == 1);
	}
	/**
	 * True for the serializable (1) and repeatable read (2) levels.
	 */
	public boolean isRepeatableReadOrHigher() {
		return (m_IsolationLevel == 1) || (m_IsolationLevel == 2);
	}
	public boolean isSerializable() {
		return (
			(m_IsolationLevel == 1) ||
			(m_IsolationLevel == 2)
		);
	}
	/**
	 * Removes by file number, so any page id in the same file clears that file's entry.
	 */
	public void removeDeferPageId(int pageid) {
		m_DeferPageTable.remove(new Integer(getFileNum(pageid)));
	}
	public void setAccessMode(int accessmode) {
		m_AccessMode = accessmode;
	}
	public void setDeferLog(walLogRecord deferlog) {
		m_DeferLog = deferlog;
	}
	public void setDiagnosticsSize(int size) {
		m_DiagnosticsSize = size;
	}
	/**
	 * Replaces any earlier defer page of the same file; e.g. 0x02000010 has file number 2, so only
	 * entry 2 changes, while a page of file 0 also updates m_DeferPageId.
	 */
	public void setDeferPageId(int deferpageid) {
		if (getFileNum(deferpageid) == 0) {
			m_DeferPageId = deferpageid;
		}
		m_DeferPageTable.put(
			new Integer(getFileNum(deferpageid)),
			new Integer(deferpageid));
	}
	public void setFirstLSN(walLSN firstlsn) {
		m_FirstLSN = firstlsn;
	}
	public void setFlushPages(boolean flag) {
		m_FlushPages = flag;
	}
	public void setIsolationLevel(int level) {
		m_IsolationLevel = level;
	}
	/**
	 * The first LSN recorded here also becomes the first LSN; later calls only move the last LSN.
	 */
	public void setLastLSN(walLSN lastlsn) {
		if (getFirstLSN() == null)
			setFirstLSN(lastlsn);
		m_LastLSN = lastlsn;
	}
	public void setLastAndUndoLSN(walLSN lsn) {
		setLastLSN(lsn);
		setNextUndoLSN(lsn);
	}
	public void setLogFlag(boolean flag) {
		m_LogFlag = flag;
	}
	public void setNextUndoLSN(walLSN lsn) {
		m_NextUndoLSN = lsn;
	}
	/**
	 * Marks the statement start at the last LSN recorded so far.
	 */
	public void setStmtBeginLSN() {
		m_StmtBeginLSN = getLastLSN();
	}
	public void setStmtBeginLSN(walLSN lsn) {
		m_StmtBeginLSN = lsn;
	}
	public void setTransactionName(bufferRange rng) {
		m_TransactionName = rng;
	}
	public void switchOffLogForTable(int pageId) {
		if (m_LogOffForTables == null)
			m_LogOffForTables = new collxnVector();
		// This adds an Integer, while addToLogOffTables adds tableLogSwitch; getTableLogSwitch
		// skips elements that are not tableLogSwitch.
		m_LogOffForTables.addElement(new Integer(pageId));
	}
	/**
	 * Only moves the undo point forward; an earlier or equal LSN is ignored.
	 */
	public void modifyNextUndoLSN(walLSN lastLSN) {
		if (lastLSN.compareTo(m_NextUndoLSN) > 0)
			m_NextUndoLSN = lastLSN;
	}
	/**
	 * With none open, the first top action is created once and then reused; with one open, a new
	 * action linked to it is pushed. Each case records the last LSN.
	 */
	public void setTopAction() {
		if (m_CurrentTopAction == null) {
			if (m_FirstTopAction == null) {
				m_CurrentTopAction = new transxnTopAction(getLastLSN(), null);
				m_FirstTopAction = m_CurrentTopAction;
			} else {
				m_CurrentTopAction = m_FirstTopAction;
				m_CurrentTopAction.setTopActionLSN(getLastLSN());
			}
		} else {
			m_CurrentTopAction =
				new transxnTopAction(getLastLSN(), m_CurrentTopAction);
		}
	}
	/**
	 * Writes a top-action log record, then pops to the enclosing action; needs an open action from
	 * setTopAction, and the outermost pop leaves none open.
	 */
	public void endTopAction() throws dbexcpException {
		new walLogRecord().writeTopActionClr();
		m_CurrentTopAction = m_CurrentTopAction.getPrevTopAction();
	}
	public void setTransactionId(int m_TransactionId) {
		this.m_TransactionId = m_TransactionId;
	}
	/**
	 * Returns the earlier of lsn and the first LSN, treating null as absent.
	 */
	public walLSN getMinimumLSN(walLSN lsn) {
		// if lsn is null then return m_FirstLSN
		if (lsn == null)
			return m_FirstLSN;
		// if m_FirstLSN is null then return the lsn
		if (m_FirstLSN == null)
			return lsn;
		if (m_FirstLSN.compareTo(lsn) < 0)
			return m_FirstLSN;
		return lsn;
	}
	// XA Specific Methods
	public void setXA(transxnXid xid) {
		if (m_XABase != null) {
			return;
		}
		m_XABase = new transxnXABase(xid, 1, null);
	}
	public boolean isXA() {
		return (m_XABase != null);
	}
	public transxnXABase getXABase() {
		return m_XABase;
	}
	// set the state of the transaction
	public void setTRNState(int state) {
		m_State = state;
	}
	// get the state of the transaction
	public int getTRNState() {
		return m_State;
	}
	/**
	 * Null info is ignored; the list is created on first use with room for two.
	 */
	public void addToPreparedInfoVec(bufferRange info) {
		if (info == null)
			return;
		if (m_PreparedInfoVec == null)
			m_PreparedInfoVec = new collxnVector(2);
		m_PreparedInfoVec.addElement(info);
	}
	public void removePreparedInfoVec() {
		m_PreparedInfoVec = null;
	}
	public collxnVector getPreparedInfoVec() {
		return m_PreparedInfoVec;
	}
	public void setPrepareLSN(walLSN lsn) {
		m_PrepareLSN = lsn;
	}
	public walLSN getPrepareLSN() {
		return m_PrepareLSN;
	}
	// for debugging
	public String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("TrId: " + m_TransactionId + "\n");
		buf.append("        m_FirstLSN: " + m_FirstLSN);
		buf.append("    m_LastLSN: " + m_LastLSN);
		buf.append("    m_NextUndoLSN: " + m_NextUndoLSN);
		buf.append("    m_StmtBeginLSN: " + m_StmtBeginLSN);
		buf.append("\n");
		if (getXABase() != null) {
			buf.append("       XaInfo: " + getXABase());
		}
		return buf.toString();
	}
	// package access methods
	collxnVector getFlushPageVec() {
		return m_FlushPageVec;
	}
	// helper methods
	private int getFileNum(int pageid) {
		// file number is kept in the top byte of the page id
		return (pageid >> 24);
	}
	private transxnManager getTxnManager() {
		return transxnManager.getTxnManager();
	}
}
