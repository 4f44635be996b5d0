package com.taldevex.session;

import com.taldevex.api.apiStatement;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheContext;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.table.tableTempTable;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;

/**
 * One connection's state, kept by sessionManager: user, current schema and path, the current
 * transaction, numbered session properties, statement warnings, open statements and the temp
 * tables the connection created.
 *
 * Session properties: 1 explain plan (Boolean), 2 tables with logging off (collxnHashtable),
 * 3 access mode for new transactions (Integer, 1 read only, 2 read write), 4 isolation level for
 * new transactions (Integer, internal code), 6 index only scans skip the row read (Boolean),
 * 8 transaction name (bufferRange).
 */
public class session {

	private Thread m_SessionId;
	private int m_SeqNum;
	private String m_UserName;
	private int m_UserId;
	private int m_CurrentRoleId;
	private String m_SchemaName;
	private String m_DatabaseName;
	private cacheContext m_CacheContext;
	private jdbcConnection m_JDBCConnection;

	private transxnBase m_CurrentTransaction;
	private boolean m_AutoCommit = true;

	private collxnVector m_CurrentPath = new collxnVector();
	// path and schema saved by saveCurrentPath, null when nothing is saved
	private collxnVector m_SavedPath;
	private String m_SavedSchemaName;

	private collxnIntToObjHashtable m_Properties = new collxnIntToObjHashtable();

	private collxnVector m_Warnings = new collxnVector();
	private collxnVector m_Statements = new collxnVector();

	// temp tables created while this session was current and not dropped yet
	private collxnVector m_TempTables = new collxnVector();

	private boolean m_SQLCaching = true;
	private boolean m_ClearSQLCache = false;

	/**
	 * A session that belongs to no user yet; it is not registered with the sessionManager.
	 */
	public session() {
		initialize();
	}

	/**
	 * The session is keyed by the creating thread, which sessionManager uses to find it again.
	 */
	public session(String userName, String schemaName, String databaseName) {
		m_UserName = userName;
		m_SchemaName = schemaName;
		m_DatabaseName = databaseName;
		initialize();
	}

	private void initialize() {
		m_SessionId = Thread.currentThread();
		// transaction defaults come from the configured isolation level; level 3 (dirty read)
		// only allows read only transactions, as in transxnBase
		int isolation = toInternalIsolation(dbgaProperties.getPropertiesTransactionIsolationLevel());
		m_Properties.put(4, new Integer(isolation));
		m_Properties.put(3, new Integer(isolation == 3 ? 1 : 2));
	}

	/**
	 * Maps the java.sql.Connection levels 8, 4, 2, 1 onto the internal codes 1, 2, 4, 3.
	 */
	private static int toInternalIsolation(int level) {
		switch (level) {
		case 1:
			return 3;
		case 2:
			return 4;
		case 4:
			return 2;
		default:
			return 1;
		}
	}

	public Thread getSessionId() {
		return m_SessionId;
	}

	public int getSeqNum() {
		return m_SeqNum;
	}

	public void setSeqNum(int seqNum) {
		m_SeqNum = seqNum;
	}

	public String getUserName() {
		return m_UserName;
	}

	public void setUserName(String userName) {
		m_UserName = userName;
	}

	/**
	 * The user id set for this session, for code that runs it under a given catalog user.
	 */
	public int getUserId() {
		return m_UserId;
	}

	public void setUserId(int userId) {
		m_UserId = userId;
	}

	/**
	 * The id of the role the session acts in; 0 when none is set.
	 */
	public int getCurrentRoleId() {
		return m_CurrentRoleId;
	}

	public void setCurrentRoleId(int roleId) {
		m_CurrentRoleId = roleId;
	}

	public String getSchemaName() {
		return m_SchemaName;
	}

	public String getCurrentSchemaName() {
		return m_SchemaName;
	}

	public void setSchemaName(String schemaName) {
		m_SchemaName = schemaName;
	}

	public String getDatabaseName() {
		return m_DatabaseName;
	}

	public void setCacheContext(cacheContext cc) {
		m_CacheContext = cc;
	}

	public jdbcConnection getJDBCConnection() {
		return m_JDBCConnection;
	}

	public void setJDBCConnection(jdbcConnection connection) {
		m_JDBCConnection = connection;
	}

	public transxnBase getCurrentTransaction() {
		return m_CurrentTransaction;
	}

	public void setCurrentTransaction(transxnBase txn) {
		m_CurrentTransaction = txn;
	}

	public boolean getAutoCommit() {
		return m_AutoCommit;
	}

	public void setAutoCommit(boolean autoCommit) {
		m_AutoCommit = autoCommit;
	}

	/**
	 * The running transaction's level, else the level that the next transaction gets.
	 */
	public int getIsolation() {
		if (m_CurrentTransaction != null) {
			return m_CurrentTransaction.getIsolationLevel();
		}
		return ((Integer) m_Properties.get(4)).intValue();
	}

	/**
	 * The running transaction's mode, else the mode that the next transaction gets.
	 */
	public boolean isReadOnly() {
		if (m_CurrentTransaction != null) {
			return m_CurrentTransaction.isReadOnly();
		}
		return ((Integer) m_Properties.get(3)).intValue() == 1;
	}

	/**
	 * Takes effect with the next transaction.
	 */
	public void setReadOnly(boolean readOnly) {
		m_Properties.put(3, new Integer(readOnly ? 1 : 2));
	}

	/**
	 * The name is kept for the next transactions and given to the running one too. A null name
	 * clears it.
	 */
	public void setTransactionName(String transName) throws dbexcpException {
		bufferRange name = null;
		if (transName == null) {
			m_Properties.remove(8);
		} else {
			name = new bufferRange(transName);
			m_Properties.put(8, name);
		}
		if (m_CurrentTransaction != null) {
			m_CurrentTransaction.setTransactionName(name);
		}
	}

	public Object getProperty(int id) {
		return m_Properties.get(id);
	}

	public void addProperty(int id, Object value) {
		m_Properties.put(id, value);
	}

	public void removeProperty(int id) {
		m_Properties.remove(id);
	}

	/**
	 * The live path vector: index 0 is searched first.
	 */
	public collxnVector getCurrentPath() {
		return m_CurrentPath;
	}

	public void setCurrentPath(collxnVector path) {
		m_CurrentPath = path;
	}

	/**
	 * The schema goes to the front of the path, so it is searched before the entries already
	 * there.
	 */
	public void addCurrentPath(String schemaName) {
		m_CurrentPath.insertElementAt(schemaName, 0);
	}

	/**
	 * Keeps a copy of the path and the schema name for restoreCurrentPath. Only the first call
	 * counts until the saved copy is restored or cleared.
	 */
	public void saveCurrentPath() {
		if (m_SavedPath == null) {
			m_SavedPath = new collxnVector();
			m_SavedPath.addElements(m_CurrentPath.elements());
			m_SavedSchemaName = m_SchemaName;
		}
	}

	/**
	 * Puts back the path and schema name saved by saveCurrentPath, if any.
	 */
	public void restoreCurrentPath() {
		if (m_SavedPath != null) {
			m_CurrentPath = m_SavedPath;
			m_SchemaName = m_SavedSchemaName;
			clearSavedCurrentPath();
		}
	}

	public void clearSavedCurrentPath() {
		m_SavedPath = null;
		m_SavedSchemaName = null;
	}

	public void addSQLStatementWarning(dbexcpException warning) {
		m_Warnings.addElement(warning);
	}

	public collxnIEnumerator getSQLStatementWarnings() {
		return m_Warnings.elements();
	}

	public void clearSQLStatementWarnings() {
		m_Warnings.removeAllElements();
	}

	public void addSQLStatement(apiStatement stmt) {
		m_Statements.addElement(stmt);
	}

	public void removeSQLStatement(apiStatement stmt) {
		m_Statements.removeElement(stmt);
	}

	// A copy, so that closing a statement, which removes it from the list, skips no other.
	public collxnIEnumerator getSQLStatementList() {
		return m_Statements.copy().elements();
	}

	public boolean isSQLCachingOn() {
		return m_SQLCaching;
	}

	public void setSQLCaching(boolean on) {
		m_SQLCaching = on;
	}

	public boolean isClearSQLCache() {
		return m_ClearSQLCache;
	}

	public void setClearSQLCache(boolean clear) {
		m_ClearSQLCache = clear;
	}

	/**
	 * Called by a temp table created while this session is current.
	 */
	public void addTempTable(tableTempTable tempTable) {
		m_TempTables.addElement(tempTable);
	}

	/**
	 * Called by a temp table of this session once it is dropped.
	 */
	public void removeTempTable(tableTempTable tempTable) {
		m_TempTables.removeElement(tempTable);
	}

	/**
	 * True when a temp table of this session has the given control page id.
	 */
	public boolean getActiveTempTable(int controlPageId) {
		for (int i = 0; i < m_TempTables.size(); i++) {
			if (((tableTempTable) m_TempTables.elementAt(i)).getControlPageId() == controlPageId) {
				return true;
			}
		}
		return false;
	}

	/**
	 * When the session ends (all is true) its temp tables that are still there, such as those of
	 * cursors left open, are dropped, in the current transaction or, without one, in a transaction
	 * started and committed here. Otherwise each temp table lives until its cursor drops it.
	 */
	public void dropTempTables(boolean all) throws dbexcpException {
		if (!all || m_TempTables.isEmpty()) {
			return;
		}
		boolean started = false;
		if (m_CurrentTransaction == null) {
			transxnManager.getTxnManager().startTransaction();
			started = true;
		}
		try {
			while (!m_TempTables.isEmpty()) {
				// taken off the list first, so a failing drop is not retried here
				tableTempTable tempTable = (tableTempTable) m_TempTables.elementAt(0);
				m_TempTables.removeElementAt(0);
				tempTable.dropTable();
			}
		} finally {
			// the transaction started here ends also when a drop fails
			if (started) {
				(new transxnCommit()).execute();
			}
		}
	}
}
