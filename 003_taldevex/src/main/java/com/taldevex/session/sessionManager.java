/*
 * Keeps the process-wide table of open sessions keyed by session id, with a count checked against
 * the database's connection limit, and records on each thread which session it serves. addSession
 * registers a session and makes it current on the calling thread; deleteSession and the methods
 * that read the current database act on that thread-local session, so it must be set first.
 * getTxnList and getEarliestLSN lock the table and filter sessions by database id, and
 * isTempTableActive filters the same way. The static trace helpers route messages to the current
 * session's database log and drop them when no log is found.
 */
package com.taldevex.session;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.database.databaseManager;
import com.taldevex.database.databaseTraceLog;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.transxn.transxnBase;
import com.taldevex.wal.LogPosition;

import java.sql.SQLException;

public class sessionManager {
    private static sessionManager instance;
    /**
     * Both flags are static, so their setters change them for the whole process.
     */
    private static boolean newEmbeddedFlag = false;
    private static boolean serverFlag = false;
    /**
     * Guarded by synchronizing on this table itself; sessionCount is raised on add, lowered on
     * delete and zeroed on termination.
     */
    private collxnIntToObjHashtable sessions;
    private int sessionCount = 0;
    private boolean ignoreXA = false;
    private static int sessionIdCounter = 0;
    /**
     * Per-thread current session, set by addSession or setCurrentSession and read by the static
     * getters.
     */
    private static ThreadLocal currentSession = new ThreadLocal();

    private sessionManager() {
        sessions = new collxnIntToObjHashtable(23);
    }

    /**
     * Creates the manager on the first call and returns that same object afterwards.
     */
    public static sessionManager getSessionManager() {
        if (instance == null) {
            instance = new sessionManager();
        }
        return instance;
    }

    /**
     * Opens a session with a fixed default user name and password.
     */
    public UserSession addSession(String databaseName) throws dbexcpException {
        return addSession("PBPUBLIC", "PBPUBLIC", databaseName);
    }

    /**
     * With sessions open, compares the name, ignoring case, against the database of the first
     * session the enumeration yields, raising error 2006 on a mismatch; with none open, any name
     * passes.
     */
    public void verifyMultipleDatabases(String databaseName) throws dbexcpException {
        if(sessionCount > 0) {
            collxnIEnumerator um2 = sessions.elements();
            if(um2.hasMoreElements()) {
                UserSession userSession = (UserSession)um2.nextElement();
                if ( !userSession.getDatabaseName().equalsIgnoreCase(databaseName) ) {
                    throw new dbexcpException( 2006,
                                                 "Unable to open two databases at the same time on server option");
                }
            }
        }
    }

    /**
     * Runs under the table lock, so the limit check, registration and count increment happen
     * together. A limit of 0 means no limit; with a limit of 10 and 10 sessions open, the call
     * fails with error 83003 carrying 10. The new session becomes current for the calling thread,
     * and the database's own session count is raised.
     */
    public UserSession addSession(String userName, String password, String databaseName)
            throws dbexcpException {
        synchronized (sessions) {
            UserSession userSession = null;
            database database = databaseManager.getDatabaseManager().getDatabase(databaseName);

            int maxConnections = database.getDatabaseIniParams()
                    .getMaxConnections();
            if (maxConnections != 0 && sessionCount >= maxConnections) {
                Object params[] = {new Integer(maxConnections) };
                throw new dbexcpException(83003,
                        params);
            }
            userSession = new UserSession(database, userName, password,
                    databaseName);

            sessions.put(userSession.getSessionId(), userSession);
            sessionCount++;

            setCurrentSession(userSession);
            userSession.getDatabase().incSessionCount();
            return userSession;
        }
    }

    public void setCurrentSession(UserSession u) {
        currentSession.set(u);
    }

    /**
     * Rollback and close failures are logged per session so one failing connection does not stop
     * the rest. sessionCount is reset to zero here.
     */
    public void terminateAllSessions() throws dbexcpException {
        synchronized (sessions) {
            for (collxnIEnumerator um = sessions.elements(); um.hasMoreElements();) {
                UserSession userSession = (UserSession) um.nextElement();
                try {
                    userSession.getConnection().rollback();
                } catch (SQLException sqle) {
                    sessionManager.getTraceLog2().printErrorInfo(sqle.toString());
                }
                try {
                    userSession.getConnection().close();
                } catch (SQLException sqle) {
                    sessionManager.getTraceLog2().printErrorInfo(sqle.toString());
                }
            }
            // The table is emptied only after the loop, so the enumeration runs over an unchanged
            // table.
            sessions.clear();
            sessionCount = 0;
        }
    }

    public void deleteSession() throws dbexcpException {
        deleteSession(true);
    }

    /**
     * Acts on the calling thread's current session: all its temp tables are closed first, outside
     * the lock, then it leaves the table and the count. flag and the ignoreXA setting are passed
     * on to the database's decSessionCount.
     */
    public void deleteSession(boolean flag) throws dbexcpException {
        getCurrentSession().cleanupTempTables(true);
        synchronized (sessions) {
            UserSession session = getCurrentSession();
            sessions.remove(session.getSessionId());
            sessionCount--;
            session.getDatabase().decSessionCount(flag, ignoreXA);
        }
    }

    public static UserSession getCurrentSession() {
        return (UserSession) currentSession.get();
    }

    /**
     * Reads the database straight from the thread's current session, so that session must be set.
     */
    public static database getCurrentDatabase() {
        return ((UserSession) currentSession.get()).getDatabase();
    }

    /**
     * Sets ignoreXA for all later deleteSession calls; no method in this class clears it.
     */
    public void setIgnoreXA() {
        ignoreXA = true;
    }

    public collxnIntToObjHashtable getSessions() {
        return sessions;
    }

    public boolean getNewEmbeddedFlag() {
        return newEmbeddedFlag;
    }

    public void setNewEmbeddedFlag(boolean newEmbeddedFlag) {
        sessionManager.newEmbeddedFlag = newEmbeddedFlag;
    }

    public boolean getServerFlag() {
        return serverFlag;
    }

    public void setServerFlag() {
        sessionManager.serverFlag = true;
    }

    // Returns the non-XA transactions of the sessions on the current database.
    public collxnVector getTxnList() throws dbexcpException {
        collxnVector txns = new collxnVector();
        // Sessions are matched to the current database by id, not by name.
        int dbid = getCurrentDatabase().getDbid();
        synchronized (sessions) {
            collxnIEnumerator um = null;
            for (um = sessions.elements(); um.hasMoreElements();) { // For each connected session
                UserSession user = (UserSession) um.nextElement();
                int sdbid = user.getDatabase().getDbid(); // Find Database for the session
                if (sdbid == dbid) {
                    transxnBase txn = user.getTransaction(); // Find the
                    // transaction associated with
                    // the user session
                    if ((txn != null) && (txn.getXABase() == null)) {
                        txns.addElement(txn);
                    }
                }
            }
        }
        return txns;
    }

    /**
     * Threads a running value through each matching transaction's getMinimumLSN, starting from
     * null; if no session of this database has a transaction, null is returned.
     */
    public LogPosition getEarliestLSN() throws dbexcpException {
        int dbid = getCurrentSession().getDatabase().getDbid();
        LogPosition lsn = null;
        synchronized (sessions) {
            for (collxnIEnumerator um = sessions.elements(); um.hasMoreElements();) {
                UserSession user = (UserSession) um.nextElement();
                int sdbid = user.getDatabase().getDbid();
                if (sdbid == dbid) {
                    transxnBase txn = user.getTransaction();
                    if (txn != null) {
                        lsn = txn.getMinimumLSN(lsn);
                    }
                }
            }
        }
        return lsn;
    }

    /**
     * Reports whether another session on the current database holds a temp table with this id; the
     * calling thread's own session is skipped by identity.
     */
    public boolean isTempTableActive(int tableID) throws dbexcpException {
        if (sessionCount > 0) {
            int dbid = getCurrentSession().getDatabase().getDbid();
            collxnIEnumerator um = null;
            for (um = sessions.elements(); um.hasMoreElements();) { // For each connected session
                UserSession user = (UserSession) um.nextElement();
                int sdbid = user.getDatabase().getDbid();
                if (sdbid == dbid && !(user == getCurrentSession())) {
                    if (user.hasTempTable(tableID)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Synchronized and pre-incremented, so concurrent sessions get distinct ids and the first one
     * is 1.
     */
    public static synchronized int getNextSessionId() {
        return ++sessionIdCounter;
    }

    /**
     * Writes one block per session with CRLF line ends, and the SQL path gets a semicolon after
     * each entry, so a path of A then B prints as A;B;. An exception ends the listing, and the
     * text built so far is returned.
     */
    public String toString() {
        StringBuffer sb = new StringBuffer();
        synchronized (sessions) {
            try {
                for (collxnIEnumerator um = sessions.elements(); um.hasMoreElements();) {
                    UserSession u = (UserSession) um.nextElement();
                    sb.append("User: " + u.getUserName() + "\r\n");
                    sb.append("  Current Schema: " + u.getCurrentSchema()
                            + "\r\n");
                    sb.append("  Database: " + u.getDatabaseName() + "\r\n");
                    sb.append("  Isolation Level: " + u.getIsolationLevel()
                            + "\r\n");
                    sb.append("  SQL Path: ");
                    collxnIEnumerator um2 = u.getSqlPath().elements();
                    for (; um2.hasMoreElements(); sb.append((String) um2.nextElement()
                            + ";")) {
                        ;
                    }
                    sb.append("\r\n");
                    sb.append("  Is Read Only: " + u.isReadOnly() + "\r\n");
                    sb.append("  Is Auto Commit: " + u.isAutoCommit() + "\r\n");
                    sb.append("\r\n");
                }
            } catch (dbexcpException dbe) {
                dbe.printStackTrace();
            }
        }
        return sb.toString();
    }

    public int getSessionsCount() {
        return sessionCount;
    }

    // ////TRACE LOG METHODS//////////
    public static boolean isDebugLogOn(int debugType) {
        // Debug logging counts as off when no trace log can be found.
        if (getTraceLog2() != null) {
            return getTraceLog2().isDebugLogOn(debugType);
        }
        return false;
    }

    /**
     * Like the other print helpers, this does nothing when no trace log is found.
     */
    public static void printDebugInfo(int debugType, String str) {
        databaseTraceLog traceLog = getTraceLog2();
        if (traceLog != null) {
            traceLog.printDebugInfo(debugType, str);
        }
    }

    public static void printDebugInfo(String str) {
        databaseTraceLog traceLog = getTraceLog2();
        if (traceLog != null) {
            traceLog.printDebugInfo(str);
        }
    }

    public static void printErrorInfo(String str) {
        databaseTraceLog traceLog = getTraceLog2();
        if (traceLog != null) {
            traceLog.printErrorInfo(str);
        }
    }

    public static void printErrorInfo(String str, Exception exc) {
        databaseTraceLog traceLog = getTraceLog2();
        if (traceLog != null) {
            traceLog.printErrorInfo(str, exc);
        }
    }

    /**
     * Uses the log of the calling thread's session database; with no current session, it falls
     * back to database 0 only when databaseManager reports a single database, and otherwise
     * returns null.
     */
    private static databaseTraceLog getTraceLog2() {
        if (getCurrentSession() == null) {
            if(databaseManager.isSingleDb())
                return databaseManager.getDatabaseManager().
                        getDatabase(0).getTraceLog();
            return null;
        }
        databaseTraceLog log = (getCurrentSession().getDatabase()).getTraceLog();
        return log;
    }

}
