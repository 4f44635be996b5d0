package com.taldevex.table;

import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

public class tableTempTable {

	private tableAccess m_TableAccess;
	private int m_ControlPageId;

	// temp tables created in this process and not dropped yet
	private static collxnVector s_OpenTables = new collxnVector();
	// database the table was created in
	private String m_DatabaseName;
	// session that was current when the table was created, if any
	private session m_Session;

	public tableTempTable() throws dbexcpException {
		// Uses the current transaction, the largest page size known to the file id map, and 0
		// reserved.
		createTable(transxnManager.getTxnManager().getCurrentTransaction(),
					fileIdMapManager.getFileIdMapManager().getMaxPageSize(),0);
	}

	public tableTempTable(transxnBase txn, int pageSize, int reserved)
														throws dbexcpException {
		createTable(txn, pageSize, reserved);
	}

	public int createTable(transxnBase txn, int pageSize, int reserved)
														throws dbexcpException {
		m_TableAccess = new tableAccess();
		m_ControlPageId = m_TableAccess.createTable(txn, pageSize, reserved,
													true);
		m_DatabaseName = cacheManager.getCacheManager().getCacheContext().getDatabaseName();
		s_OpenTables.addElement(this);
		m_Session = sessionManager.getSessionManager().getCurrentSession();
		if (m_Session != null) {
			m_Session.addTempTable(this);
		}
		return m_ControlPageId;
	}

	public void dropTable() throws dbexcpException {
		if(m_TableAccess!=null) {
			// The table is dropped before its lock and resources are released. Nulling
			// m_TableAccess makes repeated dropTable or release calls do nothing.
			m_TableAccess.dropTable();
			m_TableAccess.releaseTableLock();
			m_TableAccess.releaseResources();
			m_TableAccess = null;
			s_OpenTables.removeElement(this);
			if (m_Session != null) {
				m_Session.removeTempTable(this);
			}
		}
	}

	/**
	 * Drops every temp table that this process created in the open database and has not dropped,
	 * for example tables of cursors left open when the database was last closed. Tables of other
	 * databases are only forgotten. Runs in the current transaction.
	 */
	public static void dropAllTables() throws dbexcpException {
		String dbName = cacheManager.getCacheManager().getCacheContext().getDatabaseName();
		while (!s_OpenTables.isEmpty()) {
			tableTempTable table = (tableTempTable) s_OpenTables.elementAt(0);
			if (dbName.equals(table.m_DatabaseName)) {
				table.dropTable();
			} else {
				s_OpenTables.removeElementAt(0);
			}
		}
	}

	public tableAccess getTableAccess() {
		return m_TableAccess;
	}

	public int getControlPageId() {
		// Still returns the old id after the table has been dropped.
		return m_ControlPageId;
	}

	public void release() throws dbexcpException {
		dropTable();
	}
}
