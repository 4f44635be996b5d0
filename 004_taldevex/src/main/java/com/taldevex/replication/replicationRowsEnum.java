/*
 * Walks the write-ahead log forward from a start LSN and returns, one transaction at a time, the
 * row changes made to a given set of tables, each transaction ending with a commit row. A
 * hashtable maps each open transaction id to its first LSN. When a commit that must be replicated
 * is found, that transaction's records are read backward from the commit into a vector.
 * nextElement then hands them out oldest first, merging consecutive records for the same table
 * into one row. Both hasMoreElements and nextElement first call adjust, which loads the next
 * committed transaction once the vector is used up; releaseResources closes the open log
 * enumerators.
 */
package com.taldevex.replication;

import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.table.tableLog;
import com.taldevex.table.tableRow;
import com.taldevex.wal.walConstants;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walLogRecord;
import com.taldevex.wal.walManager;

public class replicationRowsEnum implements collxnIEnumerator {

  	/**
  	 * Limit on table logs gathered by the backward read for one commit; once it is reached, the
  	 * earlier records of the transaction are read forward instead.
  	 */
  	private int m_MaxVecSize = 20;
	private collxnIEnumerator m_TxnFwdEnum = null;
	
	private walManager m_wm;
	private walLSN m_StartLsn;
	private walLSN m_SkipLsn;
	private walLSN m_CurrentLsn;
	
	private collxnVector m_TablesInfo;
	private boolean m_EndFlag = false;

	/**
	 * Index in m_RecVec of the next record to hand out, counting down. Index 0 holds the commit
	 * record, so while reading from the vector the value equals the number of table logs still
	 * pending, and -1 means nothing is loaded.
	 */
	private int m_RecNum = -1;
	private collxnIEnumerator m_FwdEnum = null;
	private collxnVector m_RecVec;
	/**
	 * Maps each transaction id to the LSN of its first record seen; the smallest of these values
	 * gives the new start LSN.
	 */
	private collxnHashtable m_TxnTable  = new 
			collxnHashtable();
	private tableRow m_Row;
	private tableLog m_Log;

	private tableLog m_PrevLog;
	private tableLog m_NextLog;

	private walLSN m_NewStartLsn;
	private walLSN m_NewSkipLsn;
	private walLSN m_NewCurrentLsn;

	private walLogRecord m_CommitLog;

	private bufferRange m_TransactionName;

	public Object nextElement() throws dbexcpException {

		adjust();

		m_Row = null;
		boolean isReplicationLog = false;
		byte operation = 0;
		boolean isCommit = false;
		walLogRecord commitLog = null;
	
		// With only the commit left, it is returned as the last element of the transaction.
		if (m_RecNum == 0) {
			isCommit = true;
			commitLog = (walLogRecord) m_RecVec.elementAt(m_RecNum--);
			operation = walConstants.WAL_LOG_TYPE_COMMIT;
		} else {
			// The first record seeds the row and its operation. Each later record for the same
			// table as the previous one is merged into that row, and a record that cannot be
			// merged is pushed back for the next call.
			while(m_RecNum > 0) {
				getCommittedRec();
				if (m_Row == null) {
					isReplicationLog = m_Log.isReplicationLog();
					m_Row = m_Log.getRow(isReplicationLog);
					operation = m_Log.getRecType();
				} else if (m_Log.isTableMatch(m_PrevLog) && m_Log.getRow(m_Row, isReplicationLog)) {
					continue;
				} else {
					pushBackRec();
					break;
				}
			}
		}

		if (isCommit) {

			// The committed transaction is dropped from the table, and this commit's LSN is
			// returned as the new skip LSN.
			m_SkipLsn = m_StartLsn;
			m_CurrentLsn = m_StartLsn;
			findNewStart();
			m_NewSkipLsn = m_CommitLog.getLSN();
			m_NewCurrentLsn = m_NewStartLsn;
			return new replicationRow(
				null, 
				null, 
				null,
				m_NewStartLsn, 
				m_NewSkipLsn, 
				m_NewCurrentLsn,
				operation, 
				commitLog.getTransactionId());
		} else { 
			m_NewCurrentLsn = m_Log.getLSN();
			// Now determine which table belongs to this row
			collxnVector tableEntry = null;
			// Picks the table entry whose element 3 equals the log's control page id, which is the
			// same test checkTable applies.
			int control = m_Log.getCurrentControlPageId();
			for(int i = 0; i < m_TablesInfo.size(); i++) {
				tableEntry = (collxnVector)m_TablesInfo.elementAt(i);
				if (control == ((Integer)tableEntry.elementAt(3)).intValue()) {
					break;
				}
			}
			return new replicationRow(
				tableEntry, 
				m_Row, 
				m_Log, 
				m_NewStartLsn,
				m_NewSkipLsn, 
				m_NewCurrentLsn, 
				operation, 
				m_Log.getTransactionId());
		}
	}

	private void addToRecVec(walLogRecord lr) throws dbexcpException {

		tableLog tl = null;
		
		if ((tl = verifyLog(lr))!= null) {
			// The commit goes in at index 0 only together with the first matching table log, so a
			// commit without such logs leaves the vector empty and m_RecNum at -1.
			if (m_RecVec.size() == 0) {
				m_RecVec.addElement(m_CommitLog);
				m_RecNum++;
			}
			m_RecVec.addElement(tl);
			m_RecNum++;
		}
	}

	public replicationRowsEnum(
		walManager wm, 
		collxnVector lsns,
		collxnVector tablesInfo, 
		bufferRange transactionName) {

		m_wm = wm;

		// Start LSN
		walLSN startLsn = (walLSN)lsns.elementAt(0);
		m_NewStartLsn = m_StartLsn = startLsn;

		// Skip LSN
		walLSN skipLsn = (walLSN)lsns.elementAt(1);
		m_NewSkipLsn = m_SkipLsn = skipLsn;

		// Current LSN
		walLSN currentLsn = (walLSN)lsns.elementAt(2);
		m_NewCurrentLsn = m_CurrentLsn = currentLsn;

		m_TablesInfo = tablesInfo;
		  
		m_TransactionName = transactionName;

	}

	private void findNewStart() throws dbexcpException { 

		// The new start is the first LSN of the oldest transaction still open, or the commit LSN
		// when none is open; for example, with open transactions first seen at 100 and 80, it
		// becomes 80.
		m_TxnTable.remove(new Integer(m_CommitLog.getTransactionId()));
		
		if (m_TxnTable.size() > 0) {
			m_NewStartLsn = findOldestTxn();
		} else {
			m_NewStartLsn = m_CommitLog.getLSN();
		}
	} 

	private void removeTxn(walLogRecord lr) { 

		m_TxnTable.remove(new Integer(lr.getTransactionId()));
		
		// When the last open transaction ends, its LSN becomes the new start.
		if (m_TxnTable.size() == 0) {
			m_NewStartLsn = lr.getLSN();
		} 
	} 

	private walLSN findOldestTxn() throws dbexcpException {
		
		walLSN oldestLsn = null;

		for(collxnIEnumerator e = m_TxnTable.elements(); e.hasMoreElements();) {
			walLSN elemLsn = (walLSN) e.nextElement();
			if (oldestLsn == null) {
				oldestLsn = elemLsn;
			} else if (elemLsn.compareTo(oldestLsn) < 0) {
				oldestLsn = elemLsn;
			}
		}
		return oldestLsn;
	}

	public boolean hasMoreElements() throws dbexcpException {

		adjust();
		if (m_EndFlag) {
			return false;
		}
		
		return true;

	}

	private void getCommittedRec() throws dbexcpException {

		if (m_TxnFwdEnum == null) {
			m_PrevLog = m_Log;
			m_Log = (tableLog) m_RecVec.elementAt(m_RecNum--);
			m_NextLog = null;
		} else {
			m_Log = readFwdRecForTxn();
		}
	}

	private void pushBackRec() {
		
		m_NextLog = m_Log;
		m_Log = m_PrevLog;
		m_PrevLog = null;
		if (m_TxnFwdEnum == null) {
			m_RecNum++;
		}
	}

	public walLSN getNewStartLSN() {
		return m_NewStartLsn;
	}

	public walLSN getNewSkipLSN() {
		return m_NewSkipLsn;
	}

	/**
	 * Records the first LSN of each transaction and reports whether the record
	 * is a commit that has to be replicated; other commits and rollbacks end
	 * the transaction.
	 */
	private boolean checkTxn(walLogRecord lr) throws dbexcpException {
		int transactionId = lr.getTransactionId();
		// Transaction id 0 is not tracked.
		if (transactionId != 0 && !m_TxnTable.containsKey(new Integer(transactionId))) {
			m_TxnTable.put(new Integer(transactionId), lr.getLSN());
		}
		if (lr.isCommitRec()) {
			if (isNeededCommitRec(lr)) return true;
		}
		// A needed commit returns above and stays in the table until findNewStart removes it.
		if (lr.isRollbackRec() || lr.isCommitRec())	
			removeTxn(lr);

		return false;
	}

	private tableLog readFwdRecForTxn() throws dbexcpException {
		if (m_NextLog != null) {
			m_PrevLog = m_Log;
			m_Log = m_NextLog;
			m_NextLog = null;
			return m_Log;
		}
		m_PrevLog = m_Log;
		tableLog rLog = null;
		boolean keepFwdEnum = true;
		while (m_TxnFwdEnum.hasMoreElements()) {
			walLogRecord lr = (walLogRecord) m_TxnFwdEnum.nextElement();
			// Only records of the committing transaction that pass verifyLog are returned.
			if (lr.getTransactionId() != m_CommitLog.getTransactionId()) continue;
			if ((rLog = verifyLog(lr)) == null) continue;
			// Reaching the vector's last element, the oldest log gathered backward, means the
			// forward read has caught up. For example, m_RecNum drops from 20 to 19, so the
			// duplicate entry is skipped and the rest comes from the vector.
			if (rLog.getLSN().compareTo(((tableLog)m_RecVec.lastElement()).getLSN()) == 0) {
				m_RecNum--;
				keepFwdEnum = false;
			}
			break;
		}
		if (!keepFwdEnum) {
			m_TxnFwdEnum.releaseResources();
			m_TxnFwdEnum = null;
		}	
		return rLog;
	}

	public boolean checkTable(tableLog log) throws dbexcpException {
	
		int control = log.getCurrentControlPageId();
		for(int i = 0; i < m_TablesInfo.size(); i++) {
			collxnVector tableInfo = (collxnVector)m_TablesInfo.elementAt(i);
			if (control == ((Integer)tableInfo.elementAt(3)).intValue()) {
				return true;
			}
		} 
		return false;
	}

	public collxnVector getTablesInfo() {
		return m_TablesInfo;
	}

	private void adjust() throws dbexcpException {
		// Records of the current transaction are still pending.
		if (m_RecNum >= 0) return;
		if (m_FwdEnum == null) {
			m_FwdEnum = m_wm.getForwardEnumeratorFrom(m_StartLsn);
		} else {
			// A transaction was fully handed out, so the start LSN is recomputed without it.
			findNewStart();
		}
		while(m_FwdEnum.hasMoreElements()) {
			walLogRecord lr = (walLogRecord)m_FwdEnum.nextElement();
			if (checkTxn(lr)) {
				buildCommittedRecTable(lr);
				if (m_RecNum >= 0) {
					return;
				} else { // no rows for this commit, so drop the transaction
					removeTxn(m_CommitLog); 
				}
			}
		} 
		m_EndFlag = true;
	}

	public void releaseResources() throws dbexcpException {
		if (m_TxnFwdEnum != null) {
			m_TxnFwdEnum.releaseResources();
			m_TxnFwdEnum = null;
		}
		if (m_FwdEnum != null) {
			m_FwdEnum.releaseResources();
			m_FwdEnum = null;
		}
	}

	private boolean isNeededCommitRec(walLogRecord lr) throws dbexcpException {
		boolean lsnCheck = true;
		// Commits at or before the skip LSN are rejected, and a null skip LSN accepts all commits.
		if (m_SkipLsn != null && lr.getLSN().compareTo(m_SkipLsn) <= 0) {
			lsnCheck = false;
		}
		bufferRange txnName = lr.getBufferRange();
		boolean txnCheck = false;
		// A commit whose name equals this enumerator's transaction name is rejected; a missing
		// name on either side accepts it.
		if (m_TransactionName == null || txnName == null || m_TransactionName.compareTo(txnName)!= 0)
			txnCheck = true;
		if (lsnCheck && txnCheck) {
			return true;
		} else {
			return false;
		}
	}

	private tableLog verifyLog(walLogRecord lr) throws dbexcpException {
		// Accepts only redo or replication table row logs after the current LSN that belong to one
		// of the tables.
		if (lr.isTableLogType() && 
			lr.isRedoOrReplicationLog() && 
			lr.getLSN().compareTo(m_CurrentLsn) > 0) {
			
			tableLog tl = new tableLog(lr);			
			if (tl.isRowLog()) {
				if (checkTable(tl)) {		
					return tl;	
				}
			}
		}
		return null;
	}

	private void buildCommittedRecTable(walLogRecord lr) throws dbexcpException {

		m_CommitLog = lr;
		m_PrevLog = null;
		m_Log = null;
		m_RecNum = -1;	
		m_RecVec = new collxnVector();

		// Read backward from the commit record; once the vector is full,
		// the remaining records are read forward from the transaction's start

		collxnIEnumerator be = m_wm.getBackwardEnumeratorFrom(lr.getLSN());
		try {
			while(be.hasMoreElements()) {
				// Skip anything that is not table log type
				walLogRecord rec = (walLogRecord) be.nextElement();
				addToRecVec(rec);
				// The vector is full, holding the commit plus 20 logs, so the rest of the
				// transaction is read forward from its first LSN as recorded in m_TxnTable.
				if (m_RecNum == m_MaxVecSize) {
					m_TxnFwdEnum = m_wm.getForwardEnumeratorFrom((walLSN)m_TxnTable.get(new Integer(m_CommitLog.getTransactionId())));
					return;
				}
			}
		} finally {
			be.releaseResources();
		}
	}

}
