/*
 * Keeps one process-wide registry of database sessions. It creates sessions under a connection
 * limit and a one-database rule, finds the calling thread's session, and removes sessions. When
 * the last session goes, it closes the database, or writes buffers and takes a checkpoint if the
 * XA manager still has a transaction list. Changes to the session tables happen while holding the
 * m_DBSessions monitor, which also guards m_SessionMapping and m_DBSessionsTableById. It also owns
 * a size-limited debug log that rotates into one saved file, and an error log that is reopened in
 * append mode for each error.
 */
package com.taldevex.session;

import com.taldevex.cache.cacheContext;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnIntToObjHashtableEnum;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.sprel.sprelManager;
import com.taldevex.table.tableTempTable;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walLSN;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.Date;

public class sessionManager {
	
	/*	Used in Embedded Mode for multiple connections:
		maps the hash code of the calling thread to
		its session. Updated every time a connection
		is created.
	*/
	private collxnIntToObjHashtable m_SessionMapping;

	/**
	 * Maps each session's id, which is a Thread (getCurrentThread reads it as one), to the
	 * session. Its monitor is the lock for all three session tables.
	 */
	private collxnHashtable m_DBSessions;

	/**
	 * Incremented by every addSession but decremented only on the single-connection path of
	 * deleteSession.
	 */
	private int m_VirtualConnectionCount = 0;
	/**
	 * Counts sessions directly. getSessionsCount uses it instead of the table size in new embedded
	 * mode.
	 */
	private int m_SessionsCount = 0;
	/*
		used to give unique sequence numbers
		to each session started.
	*/
	private static int m_SessionSeqNum = 0;

	/**
	 * Set on the first getSessionManager call and reused after that.
	 */
	private static sessionManager m_SessionManager;

	
	/**
	 * Null until openLogFile succeeds, and reset to null when the database closes. It is also the
	 * lock that serialises debug writes and rotation.
	 */
	static PrintWriter m_EmbServerLog = null;

	/*	flag to identify that the new embedded mode is in use. */
	private static boolean m_NewEmbeddedFlag = false;
	/*
		flag to identify that we're running in server mode 
	*/
	private static boolean m_ServerFlag		 = false;

	/**
	 * Characters still allowed before rotation. Each printDebugInfo line subtracts its length, and
	 * the value may go negative.
	 */
	private static long m_LogSpaceLeft;
	private static long m_LogMax; // half of the configured debug log size
	/**
	 * Stays 0 until addSession reads the configured level. While it is 0, level checks of 1 or
	 * more fail and the banner methods print nothing.
	 */
	private static int	m_DebugLevel = 0;
	/**
	 * Full path of the current debug log, which switchLogFile needs to derive the saved file's
	 * name.
	 */
	private static String m_LogFileName;

	/**
	 * Indexes sessions by the sequence number addSession assigns, starting at 1.
	 */
	private collxnIntToObjHashtable m_DBSessionsTableById;

	/**
	 * Private, so getSessionManager's instance is the only one.
	 */
	private sessionManager() {
		m_DBSessions = new collxnHashtable();
		m_SessionMapping = new collxnIntToObjHashtable(23);
		m_DBSessionsTableById = new collxnIntToObjHashtable(23);
		m_LogMax = dbgaProperties.getPropertiesDebugLogSize() / 2;
	}

	public static sessionManager getSessionManager() {
		if (m_SessionManager == null) {
			m_SessionManager = new sessionManager();
		}
		return m_SessionManager;
	}

	/**
	 * Uses the same fixed name as both user and schema.
	 */
	public session addSession(String databasename) throws dbexcpException {
		return addSession("PBPUBLIC", "PBPUBLIC", databasename);
	}

	/**
	 * Throws if any registered session uses a database whose name differs, ignoring case. For
	 * example, with a session on "Sample", opening "SAMPLE" passes but "other" fails. With no
	 * sessions it checks nothing.
	 */
	public void verifyMultipleDatabases(String databasename) throws dbexcpException {
		if (getSessionsCount() > 0) {
			session _session = null;
			collxnIEnumerator enumerator = m_DBSessions.elements();
			while (enumerator.hasMoreElements()) {
				_session = (session)enumerator.nextElement();
				if (!_session.getDatabaseName().equalsIgnoreCase(databasename)) {
					throw new dbexcpException(dbexcpException.dbexcpConnectionTransactionFailure, "Unable to open two databases at the same time");
				}
			}
		}
	}

	/**
	 * Runs the database check, then the limit check, then registration, all under the lock so two
	 * callers cannot both pass the limit. A limit of 0 means no limit. With a limit of 5 and 5
	 * sessions, the sixth call throws with 5 as the message value.
	 */
	public session addSession(String username, String schemaname, String databasename) throws dbexcpException {

		synchronized (m_DBSessions) {
			verifyMultipleDatabases(databasename);
			int maxConnections = dbgaProperties.getPropertiesMaxConnections();
			if (maxConnections != 0 && getSessionsCount() >= maxConnections) {
				Integer maxConn = new Integer(maxConnections);				
				Object values[] = {maxConn};
				throw (new dbexcpException (dbexcpException.dbexcpNetMaxConnectionsExceeded, values));
			}
	
			session newSession = new session(username, schemaname, databasename);		

			{
				// The pre-increment gives the first session sequence number 1, and each later
				// session the next number.
				m_DBSessions.put(newSession.getSessionId(), newSession);
				m_SessionsCount++;
				newSession.setSeqNum(++m_SessionSeqNum);
				m_DBSessionsTableById.put(m_SessionSeqNum, newSession); // lookup of a session by its sequence number
				m_VirtualConnectionCount++;
			}
	
			// In new embedded mode the calling thread is also mapped to the session. In both
			// branches the debug log opens only for the first session, and only if it is not
			// already open and is enabled. The level is read before opening.
			if (m_NewEmbeddedFlag) {
				addSessionMapping(newSession);
				if (m_SessionsCount == 1 && m_EmbServerLog == null && dbgaProperties.getPropertiesDebugLog()) {
						m_DebugLevel = dbgaProperties.getPropertiesDebugLogLevel();
						openLogFile(true);
				}
			} else {
				if (m_SessionsCount == 1 && m_EmbServerLog == null && dbgaProperties.getPropertiesDebugLog()) {
						m_DebugLevel = dbgaProperties.getPropertiesDebugLogLevel();
						openLogFile(true);
				}
			}

			// The first session clears temp tables left from an earlier run, inside a transaction
			// that is committed straight away.
			if (m_SessionsCount == 1) {
				transxnManager.getTxnManager().startTransaction();
				tableTempTable.dropAllTables();
				(new transxnCommit()).execute();
			}
	
			return newSession;
		}
	}

	/**
	 * Writes the configured properties between banner lines when the debug level is above 0. It
	 * assumes the debug log is open. An IOException from saving ends the block without being
	 * rethrown.
	 */
	public void printIniParameters() {
		try {
			if (m_DebugLevel > 0) {
				m_EmbServerLog.println("****************START INI PARAMETERS**************");
				m_EmbServerLog.println();
				dbgaProperties.saveProperties(m_EmbServerLog);
				m_EmbServerLog.println();
				m_EmbServerLog.println("----------------END INI PARAMETERS-----------------");
			}
		} catch (IOException ioe) {

		}
	}

	/**
	 * Writes runtime and operating system details from system properties, only when the debug
	 * level is above 0.
	 */
	public void printMiscInfo() {
		if (m_DebugLevel > 0) {
			m_EmbServerLog.println("****************START MISC INFO**************");
			m_EmbServerLog.println();
			m_EmbServerLog.println("Build\t\t: 4.5 RE build 219");
			m_EmbServerLog.println("Java Vendor\t: " + System.getProperty("java.vendor"));
			m_EmbServerLog.println("Java Version\t: " + System.getProperty("java.version"));
			m_EmbServerLog.println("OS\t\t: " + System.getProperty("os.name"));
			m_EmbServerLog.println("OS Version\t: " + System.getProperty("os.version"));
			m_EmbServerLog.println();
			m_EmbServerLog.println("-----------------END MISC INFO----------------");
		}
	}

	/**
	 * Maps the calling thread's hash code to sess. It returns the session that hash code mapped to
	 * before, or null.
	 */
	public session addSessionMapping(session sess) {
		session oldSession = null;
		synchronized (m_DBSessions) {
			oldSession = (session) m_SessionMapping.put(Thread.currentThread().hashCode(), sess);
		}
		return oldSession;
	}

	/**
	 * Rollback and close errors are logged, not thrown, so that one failing session does not stop
	 * the rest from being terminated. They run on a copy, outside the m_DBSessions lock: a
	 * connection busy with a command holds its own lock and then needs m_DBSessions.
	 */
	public void terminateAllSessions() throws dbexcpException {
		collxnVector termSessions = new collxnVector();
		synchronized (m_DBSessions) {
			termSessions.addElements(m_DBSessions);
		}
		collxnIEnumerator enumerator = termSessions.elements();
		while (enumerator.hasMoreElements()) {
			session termSess = (session) enumerator.nextElement();
			try {
				termSess.getJDBCConnection().rollback();
			} catch (SQLException sqlex) {
				printErrorInfo(sqlex.toString());
			}
			try {
				termSess.getJDBCConnection().close();
			} catch (SQLException sqlex) {
				printErrorInfo(sqlex.toString());					
			}
		}
		// Runs only after every copied session has been rolled back and closed.
		synchronized (m_DBSessions) {
			m_DBSessions.clear();
			m_SessionMapping.clear();
		}
	}

	public void deleteSession() throws dbexcpException {
		deleteSession(true);
	}

	/**
	 * Drops the current session's temp tables and releases space before taking the lock. It then
	 * unregisters the session. When none remain and closeDatabase is true, it closes the database
	 * unless the XA manager has a transaction list. Otherwise it writes buffers.
	 */
	public void deleteSession(boolean closeDatabase) throws dbexcpException {
		getCurrentSession().dropTempTables(true);
		sprelManager.getSprelManager().releaseSpace();

		synchronized (m_DBSessions) {
			session delSession;

			// Single-connection path: only the counters change. With one session, the virtual
			// count goes from 1 to 0 while one session remains, so the table is cleared and
			// m_SessionsCount drops to 0.
			if (dbgaProperties.getPropertiesMaxConnections() == 1) {
				m_VirtualConnectionCount--;
				if (m_VirtualConnectionCount == 0 && getSessionsCount() == 1) {
					m_DBSessions.clear();
				}
				m_SessionsCount--;
			} else {
				delSession = (session)m_DBSessions.remove(getCurrentSession().getSessionId());
				if (m_NewEmbeddedFlag) {
					// delSession becomes the session mapped to this thread. The loop then removes
					// every other hash code that maps to that same object, compared by identity.
					delSession = (session) m_SessionMapping.remove(Thread.currentThread().hashCode());
					collxnIntToObjHashtableEnum e = m_SessionMapping.keys();
					while(e.hasMoreElements()) {
						int key = e.nextElement();
						if(delSession == (session)m_SessionMapping.get(key))
								m_SessionMapping.remove(key);
					}
				}
				m_SessionsCount--;
				m_DBSessionsTableById.remove(delSession.getSeqNum());
			}

			if (getSessionsCount() == 0 && closeDatabase) {	//if its 0, there are no sessions.
				// After closing, all tables are emptied and the debug log is flushed and set to
				// null, so the next first session can reopen it.
				if (transxnManager.getTxnManager().getXAManager().getTxnList() == null) {
					if(m_DebugLevel > 0)
						printDebugInfo("Closing the database");
					cacheManager.getCacheManager().closeDatabase();
					m_SessionMapping.clear();
					m_DBSessions.clear();
					m_DBSessionsTableById.clear();
					if ( m_EmbServerLog != null ) {
						m_EmbServerLog.flush();
						m_EmbServerLog.close();
						m_EmbServerLog = null;
					}
				} else {
					// The database stays open while the XA manager still lists transactions.
					cacheManager.getCacheManager().writeAllBuffersAndCheckpoint(true);
				}
			} else {
				cacheManager.getCacheManager().writeAllBuffers();
			}

		}
	}

	/**
	 * New embedded mode looks only at the thread hash mapping. Otherwise it returns null when
	 * getCurrentThread finds no thread.
	 */
	public session getCurrentSession() {
		if (m_NewEmbeddedFlag) {
			return getSessionMapping();
		} else {
			Thread td = getCurrentThread();
			if (td == null) {
				return null;
			}
			// A thread without a session of its own (the server's console closing the clients'
			// connections) works on the session its connection set for it.
			session sess = getSession(td);
			return (sess != null) ? sess : getSessionMapping();
		}
	}

	/**
	 * Opens the error log in the database home, appending, with flush on println. When a cache
	 * context exists, the name is the lowercased database name plus "_Error.log", e.g.
	 * "sample_Error.log". The caller closes the writer.
	 */
	public static PrintWriter openErrorLogFile() throws Exception
	{
		String errorLogFileName = "PointbaseError.log";
		cacheContext cc = cacheManager.getCacheManager().getCacheContext();
		if (cc != null) {
			errorLogFileName = cc.getDatabaseName().toLowerCase() + "_Error.log";
		}
		String errorFile = dbgaProperties.getPropertiesDatabaseHome() + File.separator + errorLogFileName;
		PrintWriter outLog = new PrintWriter(new FileOutputStream(errorFile, true), true);
		return outLog;
	}

	/**
	 * With a limit of 1 connection, it returns the id of whichever session the table yields first,
	 * whatever the calling thread. Any exception, such as an empty table, gives null.
	 */
	private Thread getCurrentThread() {
		Thread td = null;
		if (dbgaProperties.getPropertiesMaxConnections() == 1) { // take some session from DBSessions hashtable
			try {
				synchronized (m_DBSessions) {
					td = ((session) (m_DBSessions.elements().nextElement())).getSessionId();
				}
			} catch (Exception e) {
				return null; // there are no sessions in HashTable
			}
		} else {
			td = Thread.currentThread();
		}
		return td;
	}
	/**
	 * Returns the live table, not a copy. Its monitor is the lock this class uses.
	 */
	public collxnHashtable getSessions() {
		return m_DBSessions;
	}
	/**
	 * Null when the calling thread's hash code has no mapping.
	 */
	public session getSessionMapping() {
		return (session) m_SessionMapping.get(Thread.currentThread().hashCode());
	}

	public boolean getNewEmbeddedFlag() {
		return m_NewEmbeddedFlag;
	}

	/**
	 * Static, so it changes how every caller's sessions are counted, found and listed.
	 */
	public void setNewEmbeddedFlag(boolean newEmb) {
		m_NewEmbeddedFlag = newEmb;
	}

	public boolean getServerFlag() {
		return m_ServerFlag;
	}

	/**
	 * One-way: nothing in this class clears it.
	 */
	public void setServerFlag() {
		m_ServerFlag = true;
	}

	/**
	 * Gathers current transactions that have no XA part. In new embedded mode it walks the thread
	 * mapping, so a session mapped under several hash codes is visited once per key. Sessions
	 * without a transaction are skipped.
	 */
	public collxnVector getTxnList() throws dbexcpException {
		collxnVector txnList = new collxnVector();
		synchronized (m_DBSessions) {
			session sess = null;
			collxnIEnumerator enumerator;
			if (m_NewEmbeddedFlag) {
				enumerator = m_SessionMapping.elements();
			} else {
				enumerator = m_DBSessions.elements();
			}
			while (enumerator.hasMoreElements()) {
				sess = (session) enumerator.nextElement();
				transxnBase txn;
				txn = sess.getCurrentTransaction();
				if (txn != null) {
					if (txn.getXABase() == null) {
						txnList.addElement(txn);
					}
				}
			}
		}
		return txnList;
	}

	/**
	 * Uses the thread itself as the key, without taking the lock.
	 */
	public session getSession(Thread td) {
		return (session) m_DBSessions.get(td);
	}

	public boolean hasNoSessions() {
		synchronized (m_DBSessions) {
			return m_DBSessions.isEmpty();
		}
	}

	/**
	 * Folds getMinimumLSN over every session's current transaction, starting from null. The result
	 * stays null when no session has a transaction.
	 */
	public walLSN getEarliestLSN() throws dbexcpException {
		walLSN lsnSmallest = null;
	
		synchronized (m_DBSessions) {
			collxnIEnumerator enumerator = m_DBSessions.elements();
			while (enumerator.hasMoreElements()) {
				session sess = (session) enumerator.nextElement();
				transxnBase txn = sess.getCurrentTransaction();
				if (txn != null) {
					lsnSmallest = txn.getMinimumLSN(lsnSmallest);
				}
			}
		}
		return lsnSmallest;
	}

	/**
	 * For example, with level 2 configured, levels 1 and 2 are on and level 3 is off.
	 */
	public static boolean isDebugLogOn(int level) {
		return (m_DebugLevel >= level);
	}

	public static void printDebugInfo(int level, String message) {
		if (m_DebugLevel >= level) {
			printDebugInfo(message);
		}
	}

	/**
	 * Each line is the date, " SessionId ", the sequence number or "null", a space, then the
	 * message. Nothing is written while no debug log is open.
	 */
	public static void printDebugInfo(String message) {
		if (m_EmbServerLog == null) {
			return;
		}
		StringBuffer line = new StringBuffer(message.length() + 60);
		line.append(new Date(System.currentTimeMillis()));
		line.append(" SessionId ");
		session sess = sessionManager.getSessionManager().getCurrentSession();
		if (sess != null) {
			line.append(Integer.toString(sess.getSeqNum()));
		} else {
			line.append("null");
		}
		line.append(" ");
		line.append(message);
		// Checked again under the lock so only one waiting thread rotates. The others see the
		// reset budget and skip rotation.
		if (m_LogSpaceLeft <= 0) {
			synchronized (m_EmbServerLog) { // get a lock, check again
				if (m_LogSpaceLeft <= 0) {
					switchLogFile();
				}
			}
		}
		synchronized (m_EmbServerLog) {
			m_LogSpaceLeft -= line.length();
			m_EmbServerLog.println(line.toString());
		}
	}

	/**
	 * Same line format, written to the given writer, with no budget or rotation.
	 */
	public static void printDebugInfo(PrintWriter outLog, String message) {
		StringBuffer line = new StringBuffer(message.length() + 60);
		line.append(new Date(System.currentTimeMillis()));
		line.append(" SessionId ");
		session sess = sessionManager.getSessionManager().getCurrentSession();
		if (sess != null) {
			line.append(Integer.toString(sess.getSeqNum()));
		} else {
			line.append("null");
		}
		line.append(" ");
		line.append(message);
		outLog.println(line.toString());
	}

	public synchronized static void printErrorInfo(String message) {
		printErrorInfo(message, null);
	}

	/**
	 * Class-level synchronisation lets one error at a time open, write and close the error log.
	 * The message also goes to the debug log. Any exception, including failing to open the file,
	 * is dropped.
	 */
	public synchronized static void printErrorInfo(String message, Exception ex) {
		try {
			PrintWriter logFile = openErrorLogFile();
			printDebugInfo(message);
			printDebugInfo(logFile, message);
			if (ex != null) {
				logFile.println(ex);
				ex.printStackTrace(logFile);
			}
			logFile.flush();
			logFile.close();
		} catch (Exception ex2) {

		}
	}

	/**
	 * True when some session other than the caller's reports resourceId as an active temp table.
	 * It reads the table without the lock.
	 */
	public boolean isTempTableActive(int resourceId) throws dbexcpException {
		if (getSessionsCount() > 0) {
			session sess = null;
			collxnIEnumerator enumerator = m_DBSessions.elements();
			while (enumerator.hasMoreElements()) {
				sess = (session) enumerator.nextElement();
				if(sess != getCurrentSession()){
					if (sess.getActiveTempTable(resourceId)) {
						return true;
					}
				}
			}
		}
		return false;
	}


	/**
	 * Lists each session's settings with CRLF line ends, with every path entry followed by ";". A
	 * dbexcpException prints its stack trace and returns what was built so far.
	 */
	public String toString() {
		StringBuffer strBuf = new StringBuffer();
		synchronized (m_DBSessions) {
			try {
				session sess = null;
				collxnIEnumerator enumerator = m_DBSessions.elements();
				while (enumerator.hasMoreElements()) {
					sess = (session) enumerator.nextElement();
					strBuf.append("User: " + sess.getUserName() + "\r\n");
					strBuf.append("  Current Schema: " + sess.getCurrentSchemaName() + "\r\n");
					strBuf.append("  Database: " + sess.getDatabaseName() + "\r\n");
					strBuf.append("  Isolation Level: " + sess.getIsolation() + "\r\n");
					strBuf.append("  SQL Path: ");
					collxnIEnumerator pathEnum = sess.getCurrentPath().elements();
					while (pathEnum.hasMoreElements()) {
						strBuf.append((String) pathEnum.nextElement() + ";");
					}
					strBuf.append("\r\n");
					strBuf.append("  Is Read Only: " + sess.isReadOnly() + "\r\n");
					strBuf.append("  Is Auto Commit: " + sess.getAutoCommit() + "\r\n");
					strBuf.append("\r\n");
				}
			} catch (dbexcpException e) {

				e.printStackTrace();
			}
		}
		return strBuf.toString();
	}

	public int getSessionsCount() {
		// in new embedded mode the session count is tracked separately
		// instead of using the hashtable size.
			return m_NewEmbeddedFlag ? m_SessionsCount : m_DBSessions.size();
	}
	/**
	 * Keeps one saved generation: "x_Debug.log" replaces any earlier "x_Debug_save.log". It resets
	 * the budget and reopens with first false, so the new file's length is not measured.
	 */
	private static void switchLogFile() {
		m_EmbServerLog.close();
		String old = m_LogFileName.substring(0, m_LogFileName.lastIndexOf('.')) + "_save.log";
		File oldFile = new File(old);
		oldFile.delete();
		(new File(m_LogFileName)).renameTo(oldFile);
		m_LogSpaceLeft = m_LogMax;
		openLogFile(false);
	}

	/**
	 * On the first open, an existing file's length uses up the budget. For example, with m_LogMax
	 * at 500000 and a 600000-byte file, m_LogSpaceLeft becomes -100000 and the file is rotated at once.
	 * An IOException leaves the log unopened.
	 */
	public static void openLogFile(boolean first) {
		try {
			String logFileName = "_Debug.log";
			cacheContext cc = cacheManager.getCacheManager().getCacheContext();
			m_LogFileName = dbgaProperties.getPropertiesDatabaseHome() + File.separator
					 + cc.getDatabaseName().toLowerCase() + logFileName;
			// Appends to an existing file, and println flushes.
			m_EmbServerLog = new PrintWriter(new FileOutputStream(m_LogFileName, true), true);
			if (first) {
				File f = new File(m_LogFileName);
				long length = f.length();
				m_LogSpaceLeft = m_LogMax - length;
				if (m_LogSpaceLeft < 0) {
					switchLogFile();
				}
			}
		} catch (IOException e) {
		}
	}
}
