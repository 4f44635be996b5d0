/*
 * Holds one change handed out by the replication row enumeration: the matched table entry, the row
 * built from one or more table log records, the last such log, three LSNs, the operation and the
 * transaction id. The enumeration creates instances through the package-private constructor and
 * may adjust them through the package-private setters, while callers read them through the public
 * getters. For a commit, the table entry, row and log are null, so only the LSNs, operation and
 * transaction id carry values.
 */
package com.taldevex.replication;

import com.taldevex.collxn.collxnVector;
import com.taldevex.table.tableLog;
import com.taldevex.table.tableRow;
import com.taldevex.wal.walConstants;
import com.taldevex.wal.walLSN;

public class replicationRow {
	private collxnVector m_TableEntry;
	private tableRow m_Row;
	private tableLog m_Log;
	private walLSN m_StartLsn;
	private walLSN m_SkipLsn;
	private walLSN m_CurrentLsn;
	private byte m_Operation;
	private int m_TransactionId;

	public byte getOperation() {

		return m_Operation;

	}

	public tableLog getLog() {

		return m_Log;
	}

	/**
	 * The LSNs are stored as given: for a commit they are the restart position computed after that
	 * commit, and for a row the current LSN is that of the last log merged into the row.
	 */
	replicationRow(
		collxnVector tableEntry,
		tableRow row,
		tableLog log,
		walLSN startLsn,
		walLSN skipLsn,
		walLSN currentLsn,
		byte operation,
		int transactionId) {

		m_TableEntry= tableEntry;
		m_Row= row;
		m_Log= log;
		m_StartLsn= startLsn;
		m_SkipLsn= skipLsn;
		m_CurrentLsn= currentLsn;
		m_Operation= operation;
		m_TransactionId = transactionId;
	}

	public walLSN getSkipLSN() {

		return m_SkipLsn;
	}

	/**
	 * Maps the operation to a one-letter code: insert, delete, update, commit,
	 * or 'X' for anything else.
	 */
	public char getOperationCode() {

		switch(m_Operation) {
			case walConstants.WAL_LOG_TYPE_ADD:
			   return 'I';
			case walConstants.WAL_LOG_TYPE_DELETE:
			   return 'D';
			case walConstants.WAL_LOG_TYPE_UPDATE:
			   return 'U';
			case walConstants.WAL_LOG_TYPE_COMMIT:
			   return 'C';
			default:
			   return 'X';
		}

	}

	public walLSN getStartLSN() {

		return m_StartLsn;
	}

	void setStartLSN(walLSN startLsn) {
		m_StartLsn = startLsn;
	}

	public int getTransactionId() {
		return m_TransactionId;
	}



	void setLog(tableLog log) {
		m_Log = log;
	}

	public tableRow getRow() {

		return m_Row;
	}

	void setRow(tableRow row) {

		m_Row = row;
	}

	public collxnVector getTableEntry() {

		return m_TableEntry;
	}

	public walLSN getCurrentLSN() {

		return m_CurrentLsn;
	}

	void setSkipLSN(walLSN skipLsn) {
		m_SkipLsn = skipLsn;
	}

	void setCurrentLSN(walLSN currentLsn) {
		m_CurrentLsn = currentLsn;
	}

}
