package com.taldevex.session;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.database.databaseManager;
import com.taldevex.database.databaseTraceLog;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaSessionIniProps;
import com.taldevex.ha.haConstants;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.transxn.transxnBase;
import com.taldevex.wal.walLSN;

import java.sql.SQLException;

/**
 * manages the ALL! sessions
 *
 */
public class sessionManager {

    /**
     * Created on the first call to getSessionManager and then shared by every caller in the JVM.
     */
    private static sessionManager instance = null;

    /**
     * keep track of the session id
     */
    private static int sessionIdCounter = 0;

    /**
     * session holder
     */
    static private ThreadLocal currentSessionHolder = new ThreadLocal();

    /**
     * session table to store ALL! sessions
     */
    private collxnIntToObjHashtable sessionTable;

    /**
     * the number of sessions
     */
    private int sessionCount = 0;

    /**
     * Once set by setIgnoreXA it is never cleared. It is passed to closeDb when the last session
     * of a database is deleted.
     */
    private boolean ignoreXA = false;

    /**
     * Counted across all databases. sessionCount minus this value is the number of user sessions,
     * which the connection limit and the scans below use.
     */
    private int internalSessionCount = 0;

    // number of internal daemon sessions
    private int internalDaemonSessionCount = 0;

    /**
     * Constructor, initializes the hashtable to hold the session list.
     */
    private sessionManager() {
        sessionTable = new collxnIntToObjHashtable(23);
    }

    /**
     * Returns the unique session manager object for the current jvm
     *
     * @return current session manager object for the jvm
     */
    static public sessionManager getSessionManager() {
        if (instance == null) {
            instance = new sessionManager();
        }

        return instance;
    }

    public session addSession(String dbname) throws dbexcpException {
        //Add session as the public user
        return addSession("PBPUBLIC",
                "PBPUBLIC", dbname, null);
    }

    /**
     * Checks if sessions exist on same server using another DB
     *
     * @param dbname Name of database to connect
     */
    public void verifyMultipleDatabases(String dbname) throws dbexcpException {

        // Internal sessions are skipped. Any user net-server connection on a database with a
        // different name throws 2006; names are compared ignoring case, so "db" and "DB" match.
        if ((sessionCount - internalSessionCount) > 0) {
            collxnIEnumerator e = sessionTable.elements();
            while (e.hasMoreElements()) {
                session s = (session) e.nextElement();
                jdbcConnection j = s.getJDBCConnection();
                String sName = s.getDatabaseName();

                if ((!s.getInternalSessionFlag()) && (j != null)
                        && j.getIsNetServerConnection()
                        && (!sName.equalsIgnoreCase(dbname))) {

                    //Different DB alias so cannot open session
                    throw new dbexcpException(2006,
                            "Unable to open two databases " + sName + " and " + dbname
                                    + " at the same time on server option");
                }

            }
        } //session > 0
    }

    public session addSession(String username, String password, 
                              String dbname, jdbcConnection conn)
                    throws dbexcpException {

        session s = null;
        boolean retry = true;

        // Each pass fetches the database again and waits for a close to finish. The flag is then
        // checked again under the sessionTable lock, because shutdownDB sets it under that same
        // lock. The continue leaves the synchronized block, so the lock is released before the
        // next try.
        while (retry) {

            database db = databaseManager.getDatabaseManager().getDatabase(
                    dbname);

            //wait if dbClose in progress
            db.waitOnCloseFlag();

            // block on shutdown calls
            synchronized (sessionTable) {
                //Check for DB being closed
                if (db.getCloseFlag()) {
                    continue;
                }
                retry = false;

                // A limit of 0 means unlimited, and internal sessions are not counted. With a
                // limit of 5 and 7 sessions, 2 of them internal, 5 >= 5 throws 83003.
                int connLimit = dbgaMain.getProcessIniProps().getIntValue("connections"); 

                if (connLimit != 0) {
                    if ((sessionCount - internalSessionCount) >= connLimit) {
                        Object[] params = new Object[] { new Integer(connLimit) };
                        throw new dbexcpException(83003,
                                params);
                    }
                }

                s = new session(db, username, password, dbname);
                s.setJDBCConnection(conn);
                // Registering, counting and raising the database's own count all happen under one
                // lock, so shutdownDB never sees the table and counters disagree.
                sessionTable.put(s.getSessionId(), s);
                sessionCount++;

                setCurrentSession(s);

                //Increment session count
                //in the associated DB
                db.incSessionCount();
            }
        }

        return s;
    }


    /**
     * addInternalSession
     * creates an internal session that takes schema, path and owner from the given session
     * @param sourceSession session template for access var vals
     * @return the session object created for internal use
     */
    public session addInternalSession(session sourceSession) throws dbexcpException {

        session s = null;

        //Check for DB close in progress
        database db = sourceSession.getDatabase();
        // Unlike addSession, this does not wait for a close to finish; it fails at once with
        // 90006.
        if (db.getCloseFlag()) {
            throw new dbexcpException(90006);
        }

        synchronized (sessionTable) {
            // The new session becomes the current session of the calling thread, replacing the one
            // it had.
            s = createInternalSession(db, sourceSession.getSessionIniProps());
            s.setSchemaName(sourceSession.getCurrentSchemaName());
            s.setCurrentPath(sourceSession.getCurrentPath());
            s.setDBOwnerName(sourceSession.getDBOwnerName());
            s.setDBOwnerId(sourceSession.getDBOwnerId());
        }

        return s;
    }

    /**
     * Create an internal pointbase database session based on the properties of the
     * given database and, optionally, increment database.incInternalDaemonSessionCount().
     *
     * @param db database to create the session for
     * @param isDaemon true to count the session as an internal daemon session
     *
     * @return the session object created for internal use
     */
    public session addInternalSession(database db, boolean isDaemon) {
        session s = null;

        synchronized (sessionTable) {

            s = createInternalSession(db, db.getDefDbSessProps());
            // Daemon sessions are counted both here and in the database. deleteSession and
            // shutdownDB subtract them, so they never keep a database from closing.
            if (isDaemon) {
                internalDaemonSessionCount++;
                db.incInternalDaemonSessionCount();
                s.setInternalDaemonSessionFlag(true);
            }
        }

        return s;
    }

    /**
     * Create an internal pointbase database session and register it as the
     * current session.
     *
     * @param db database to create the session for
     *
     * @return the session object created for internal use
     */
    private session createInternalSession(database db, dbgaSessionIniProps initProperties) {
        // Callers must hold the sessionTable lock, because this updates the table and three
        // counters. Both callers do.
        session s = new session(db, "INTERNAL_SYSTEM_ADMINISTRATOR", "INTERNAL_PASSWORD_PLACEHOLDER", db.getDatabaseName(),
                initProperties);
        s.setUserId(2);
        s.setInternalSessionFlag(true);
        sessionTable.put(s.getSessionId(), s);
        sessionCount++;
        internalSessionCount++;

        setCurrentSession(s);

        //Increment session count
        //in the associated DB
        db.incSessionCount();
        return s;
    }

    /**
     * Sets the current session
     *
     * @param s session object to be associated with current thread
     */
    public void setCurrentSession(session s) {
        // Held per thread, so getCurrentSession returns null on a thread that never set one.
        currentSessionHolder.set(s);
    }

    /**
     * terminateAllSessions
     */
    public void terminateAllSessions() throws dbexcpException {

        database[] dbArray = databaseManager.getDatabaseManager().getDatabaseArray();
        // Every database id below lastDbid is shut down with force, so session counts and XA
        // transactions do not stop it.
        int lastDbid = databaseManager.getLastDbid();

        for (int i = 0; i < lastDbid; i++) {
            shutdownDB(dbArray[i], true);
        }
    }


    /**
     * shutdownDB
     * @param db database to shutdown
     * @param force ignore session count if true
     */
    public void shutdownDB(database db, boolean force) throws dbexcpException {

        //block on common request threads
        synchronized (sessionTable) {
            // Without force, the caller's own session must be the only non-daemon one. With 3
            // sessions, 2 of them daemons, the shutdown proceeds. With 4, it throws 90005
            // reporting the total of 4.
            if (!force 
            && (db.getSessionCount() - db.getInternalDaemonSessionCount()) != 1) {
                throw new dbexcpException(90005, new Object[] {new Integer(db.getSessionCount()).toString()});
            }

            // prevent new requests for this db
            db.setCloseFlag(true);
        }

        // block on multiple calls of shutdownDB()
        synchronized (db) {
            // The database lock serialises repeated shutdowns. A database already closed has its
            // flag cleared so that addSession stops retrying, and a shutdown already under way
            // makes later calls return at once.
            if (!db.isDatabaseOpen()) {
                db.setCloseFlag(false);
                return;
            }

            // return if shutdown has already been initiated
            if (db.isShutdownCalled()) {
                return;
            }
            db.setShutdownCalled(true);
        }

        db.setStatFlag(false);

        // Connections are closed outside both locks.
        closeSessionConnections(db);

        if (db.isDatabaseOpen()) {
            //If closeDB() will fail, do not wait so throw
            //exception to caller
            if (db.getTxnManager().getXAManager().doXaTxnsExist()) {
                // Open XA transactions would make closeDb fail, so a non-forced shutdown throws
                // 90011 instead of waiting.
                if (!force) {
                    db.setShutdownCalled(false);
                    db.setCloseFlag(false);
                    throw new dbexcpException(90011);
                }

                // closeDb runs on a temporary internal session made current on this thread.
                // deleteSession then removes that current session, so these three steps must stay
                // in this order.
                getSessionManager().addInternalSession(db, false);
                db.closeDb(true);
                getSessionManager().deleteSession();
            } else {
                // Otherwise this waits until the close flag is cleared again.
                db.waitOnCloseFlag();
            }
        }
    }

    /**
     * Deletes a session
     */
    public void deleteSession() throws dbexcpException {
        deleteSession(true);
    }

    /**
     * Deletes a session based on the flag passed.
     *
     * @param closeDBIfLast true if closes db on last session termination
     */
    public void deleteSession(boolean closeDBIfLast) throws dbexcpException {
        deleteSession(closeDBIfLast, false);
    }

    /**
     * Deletes a session based on the flags passed.
     *
     * @param closeDBIfLast true if closes db on last session termination
     * @param dropTempTablesFlag not used; temp tables are always dropped
     */
    public void deleteSession(boolean closeDBIfLast, boolean dropTempTablesFlag)
            throws dbexcpException {

        //Drop  the  temporary  tables attach to this session
        getCurrentSession().dropTempTables(true);

        // Temp tables are dropped first, and a current session must exist on this thread; it is
        // the one removed.
        session s = getCurrentSession();
        database db = s.getDatabase();
        boolean closeDb = false;

        //lock the remove, closeDb section
        synchronized (sessionTable) {

            //Set secondaryUp flag to false if only internal and one conn session 
            if ((db.getHaManager() != null) && (!s.getInternalSessionFlag())
                  && (internalSessionCount == 1)
                  && (sessionCount == 2) 
                  && (db.getHaManager().getHaMode() == haConstants.HA_SECONDARY)) {
                // The counts tested above cover all databases, not only this one.
                db.getHaManager().setSecondaryUp(false);
            }

            sessionTable.remove(s.getSessionId());
            sessionCount--;
            // The database is closed when this returned value equals its remaining daemon count,
            // unless the deleted session is itself a daemon.
            int dbLastPrevSession = db.decSessionCount();

            if (s.getInternalSessionFlag()) {
                internalSessionCount--;
            }

            //Get the current count of daemon sessions
            int currentDaemonSessionCount = db.getInternalDaemonSessionCount();

            //If the current session is a daemon session, decrement internal count a
            //and reset current count var
            if (s.getInternalDaemonSessionFlag()) {
                internalDaemonSessionCount--;
                currentDaemonSessionCount = db.decInternalDaemonSessionCount();
            }

            //If only daemon sessions remain, set closeFlag to prevent new sessions
            if (closeDBIfLast
                    && ((dbLastPrevSession - currentDaemonSessionCount) == 0)
                    && !s.getInternalDaemonSessionFlag()) {

                closeDb = true;
                // The flag is set under the lock so that addSession retries from here on. closeDb
                // itself runs after the lock is released.
                db.setCloseFlag(closeDb);
            }
        }

        if (closeDb) {
            db.closeDb(ignoreXA);
        }
    }

    /**
     * Get current session
     *
     * @return current session object
     */
    public static session getCurrentSession() {
        // Returns null on threads without a session. Callers below that dereference the result
        // require one.
        return (session)currentSessionHolder.get();
    }

    /**
     * Get the current database.
     *
     * @return the current database
     */
    public static database getCurrentDatabase() {
        database db = null;

        if (currentSessionHolder.get() != null) {
            db = ((session)currentSessionHolder.get()).getDatabase();
        }

        return db;
    }

    /**
     * setIgnoreXA
     * set flag indicating XA exceptions should to be ignored
     */
    public void setIgnoreXA() {
        ignoreXA = true;
    }

    /**
     * Gets the ALL! session list
     *
     * @return the session list
     */
    public collxnIntToObjHashtable getSessions() {
        return sessionTable;
    }

    /**
     * Gets a vector of all active local transactions that can be used for
     * checkpoint or for logfile truncation purpose Returns only the local
     * transactions
     *
     * @return vCurrTxnList vector of all currently active transaction objects
     */
    public collxnVector getTxnList() throws dbexcpException {

        collxnVector vCurrTxnList = new collxnVector();
        transxnBase txn = null;
        collxnIEnumerator e;
        // Needs a current session on this thread; only transactions of its database are collected.
        int from_dbid = getCurrentDatabase().getDbid();

        //block on session table to get current set of transactions
        synchronized (sessionTable) {
            session session;
            e = null;

            //Get the enumeration of the hashtable
            e = sessionTable.elements();

            //Hash table does have elements
            while (e.hasMoreElements()) {
                session = (session) e.nextElement();

                //skip if sessions belongs to other database
                if ((session.getDatabase()).getDbid() != from_dbid) {
                    continue;
                }
                txn = session.getCurrentTransaction();

                // skip if there is none or it's an XA transaction
                if ((txn != null) && (txn.getXABase() == null)) {
                    vCurrTxnList.addElement(txn);
                }
            }
        }

        // return vector of active transactions
        return vCurrTxnList;
    }

    /**
     * Get the smallest LSN of a transaction that is in progress. This LSN can
     * be used for ensuring that the database does not truncate any WAL file
     * which has a LSN greater than this LSN.
     *
     * @return LSN of the first update operation for an in-progress transaction
     */
    public walLSN getEarliestLSN() throws dbexcpException {

        session session;
        walLSN lsn = null;
        int from_dbid = getCurrentSession().getDatabase().getDbid();
        transxnBase txn = null;

        // access session table to get current set of transactions
        synchronized (sessionTable) {
            //Get the enumeration of the hashtable
            collxnIEnumerator e = sessionTable.elements();
            while (e.hasMoreElements()) {
                session = (session) e.nextElement();

                //skip if sessions belongs to other database
                if ((session.getDatabase()).getDbid() != from_dbid) {
                    continue;
                }
                txn = session.getCurrentTransaction();

                if (txn != null) {
                    // The minimum is carried from session to session starting from null, so the
                    // result is null when this database has no transactions.
                    lsn = txn.getMinimumLSN(lsn);
                }
            }
        }

        // return earliest lsn
        return lsn;
    }

    /**
     * Indicates if the temp table belonging to a specific session is active
     * (even if user is logged out) using an active select cursor
     *
     * @param check_tid table id to check
     * @return true if the temp table has an associated atctive select cursor
     */
    public boolean isTempTableActive(int check_tid) throws dbexcpException {
        // The calling thread's own session is skipped. A true result means another session on this
        // database reports the table active.
        if ((sessionCount - internalSessionCount) > 0) {
            int from_dbid = getCurrentSession().getDatabase().getDbid();
            collxnIEnumerator e = sessionTable.elements();

            while (e.hasMoreElements()) {
                session session = (session) e.nextElement();

                //skip if sessions belongs to other database
                if ((session.getDatabase()).getDbid() != from_dbid) {
                    continue;
                }
                //if this session happens to be the current thread
                //skip it
                if (session != getCurrentSession()) {
                    if (session.ActiveTempTablesExist(check_tid)) {
                        return true;
                    }
                }
            }
        } //session > 0

        return false;
    }

    /**
     * Gets the next session Id
     *
     * @return sessionIdCounter
     */
    public synchronized static int getNextSessionId() {
        // Synchronized so ids are unique across threads. The first id is 1, and ids are never
        // reused.
        return ++sessionIdCounter;
    }

    /**
     * Display
     */
    public String toString() {
        StringBuffer b = new StringBuffer();
        session session;

        synchronized (sessionTable) {

            try {
                collxnIEnumerator e = sessionTable.elements();

                while (e.hasMoreElements()) {
                    session = (session) e.nextElement();

                    b.append("User: " + session.getUserName() + "\r\n");

                    b.append("  Current Schema: " + session.getCurrentSchemaName()
                            + "\r\n");

                    b.append("  Database: " + session.getDatabaseName() + "\r\n");

                    b.append("  Isolation Level: " + session.getIsolation()
                            + "\r\n");

                    b.append("  SQL Path: ");

                    collxnIEnumerator pathEnum = session.getCurrentPath().elements();

                    while (pathEnum.hasMoreElements()) {
                        b.append((String) pathEnum.nextElement() + ";");
                    }

                    b.append("\r\n");

                    b.append("  Is Read Only: " + session.isReadOnly() + "\r\n");

                    b.append("  Is Auto Commit: " + session.getAutoCommit()
                            + "\r\n");

                    b.append("\r\n");

                }
            } catch (dbexcpException e) {
                // A failure part-way is printed, and the text built so far is still returned.
                e.printStackTrace();
            }

        }
        return b.toString();
    }

    /**
     * Returns the number of session's on the system
     *
     * @return int session count
     */
    public int getSessionCount() {
        return sessionCount;
    }

    /**
     * Prints debug info
     *
     * @param feature - The debug log feature.
     * @param message - The debug info message.
     */
    public static void printDebugInfo(int feature, String message) {
        databaseTraceLog tracelog = currentTraceLog();
        if (tracelog != null)
            tracelog.printDebugInfo(feature, message);
    }

    /**
     * Check whether debug flag is on
     *
     * @param feature   debug feature to check.
     * @return boolean  when debug flag is on.
     */
    public static boolean isDebugLogOn(int feature) {
        if (currentTraceLog() != null)
            return (currentTraceLog().isDebugLogOn(feature));
        else
            return false;
    }

    /**
     * printDebugInfo
     *
     * @param message the to be logged
     */
    public static void printDebugInfo(String message) {
        databaseTraceLog tracelog = currentTraceLog();
        if (tracelog != null)
            tracelog.printDebugInfo(message);
    }

    /**
     * printErrorInfo
     * @param message the to be logged
     */
    public static void printErrorInfo(String message) {
        databaseTraceLog tracelog = currentTraceLog();
        if (tracelog != null)
            tracelog.printErrorInfo(message);
    }

    /**
     * printErrorInfo
     * @param dbx database whose trace log is used
     * @param message the to be logged
     */
    public static void printErrorInfo(database dbx, String message) {
        databaseTraceLog tracelog = traceLogFor(dbx);

        if (tracelog != null) {
            tracelog.printErrorInfo(message);
        }
    }

    /**
     * printErrorInfo
     * @param message the to be logged
     * @param ex the to be logged
     */
    public static void printErrorInfo(String message, Exception ex) {
        databaseTraceLog tracelog = currentTraceLog();
        if (tracelog != null) {
            tracelog.printErrorInfo(message, ex);
        }
    }

    /**
     * Closes the JDBC connections of all sessions on the given database.
     *
     * @param db to close connection on
     */
    private void closeSessionConnections(database db) throws dbexcpException {
        jdbcConnection dbConn;
        int dbid = db.getDbid();
        collxnIEnumerator sessions = sessionTable.elements();

        while (sessions.hasMoreElements()) {
            session s = (session) sessions.nextElement();

            if ((s != null) && (s.getDatabase().getDbid() == dbid)) {
                try {
                    dbConn = s.getJDBCConnection();
                    if (dbConn != null) {
                        dbConn.closeForShutdown();
                    }
                } catch (SQLException sqle) {
                    // A failing connection is logged and the loop goes on to close the rest.
                    currentTraceLog().printErrorInfo(sqle.toString());
                }
            }
        }
    }

    /**
     *  Get tracelog of the current database.
     *  @return the trace log.
     */
    private static databaseTraceLog currentTraceLog() {
        // With no current session, database 0's log is used only in single-database mode.
        // Otherwise null is returned and the print methods do nothing.
        if (getCurrentSession() == null) {
            if (databaseManager.isSingleDb()) {
                return databaseManager.getDatabaseManager().getDatabase(0).getTraceLog();
            } else {
                return null;
            }
        } else {
            return getCurrentSession().getDatabase().getTraceLog();
        }
    }


    /**
     * Logs to the given database regardless of the current thread's session.
     */
    private static databaseTraceLog traceLogFor(database dbx) {
        //Use the given database's log rather than the current session's.
        databaseTraceLog tracelog = dbx.getTraceLog();
        return tracelog;
    }
}
