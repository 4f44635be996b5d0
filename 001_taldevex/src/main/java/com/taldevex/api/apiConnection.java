/*
 * Wraps one database session behind a connection object: connect runs cdbaseCommand to open the
 * database and check the login, then connectCommand to register a session, and most later calls
 * first check that the session exists, failing with 2003 otherwise. Methods that run transaction
 * commands lock commandMonitor and map the session to the calling thread before acting, so those
 * calls from one connection run one at a time. Local commit and rollback, auto-commit held back by
 * a count of statements in use, isolation level mapping, warning chaining and per-connection
 * cached boolean properties sit beside the XA methods start, end, prepare, commit, rollback and
 * recover. The XA methods move a branch through the states apiXAStateManager allows. disconnect
 * rolls back, closes the statements and drops the session, after which every checked call fails.
 */
package com.taldevex.api;

import com.taldevex.cache.cacheManager;
import com.taldevex.cdbase.cdbaseCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.connect.connectCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.dconnect.dconnectCommand;
import com.taldevex.def.defCache;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtNumber;
import com.taldevex.exclude.excludeList;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.jdbc.jdbcConstants;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatDatabases;
import com.taldevex.syscat.syscatHeaderPageStatic;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;
import com.taldevex.transxn.transxnPrepare;
import com.taldevex.transxn.transxnRollback;
import com.taldevex.transxn.transxnXAManager;
import com.taldevex.transxn.transxnXid;
import com.taldevex.wal.walManager;

import java.sql.Connection;
import java.sql.SQLWarning;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import javax.transaction.xa.XAResource;

/**
 * One instance serves at most one session at a time; the session stays null until connect succeeds
 * and goes back to null in disconnect.
 */
public class apiConnection
{
    /**
     * validate() turns a null here into error 2003.
     */
    private session session;
    /**
     * Lock shared by every method here that runs transaction commands; getCommandMonitor hands it
     * out, so outside code can hold the same lock across several calls.
     */
    private Object commandMonitor = new Object();
    /**
     * Changed only through incDecExecCount; auto-commit and auto-rollback act only while this is
     * at most 1.
     */
    private int useCount;

    /**
     * False when the exclusion list names apiCache; passed to every statement this connection
     * creates.
     */
    private boolean cacheEnabled = true;
    /**
     * Set by setXAConnection and never cleared; the XA methods fail with 2003 while it is false.
     */
    private boolean xaConnection = false;

    private boolean isDBA = false;
    private boolean isPasswordEnc = false;

    // Boolean server properties.
    private boolean debugLogEnabled;
    private boolean cursorHoldAcrossCommit;
    /**
     * Set on the first getDbBooleanProperty call, after which the two values above come from this
     * instance rather than from the properties store.
     */
    private boolean propsCached = false;

    // Boolean stream properties.
    private boolean streamCheckSize;
    private boolean streamUseLength;
    /**
     * Set by loadStreamProps, which connect triggers, so the two stream flags keep the values the
     * store held at connect time.
     */
    private boolean streamPropsLoaded = false;

    /**
     * Null until setLastIdentityVal stores a value.
     */
    private dtNumber lastIdentityVal = null;

    /**
     * Length of the evaluation period, in days, counted from the creation of the database.
     */
    private static final int EVALUATION_DAYS = 30;

    /**
     * Within this many days of the end of the evaluation period, a connect gets a warning.
     */
    private static final int EVALUATION_WARNING_DAYS = 5;

    /**
     * 86,400,000 ms; elapsed time is divided by it with integer division, so partial days are
     * dropped.
     */
    private static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;

    /**
     * Set once a connection pool manager has registered with the api layer.
     */
    private static boolean poolMgrRegistered = false;

    /**
     * A connection made this way has no session until connect() succeeds.
     */
    public apiConnection() throws dbexcpException
    {
        this.session = null;

        // Decided once, at construction, for all statements this connection will create.
        cacheEnabled = !excludeList.getExcludeList().isClassExcluded("apiCache");
    }

    public apiConnection(Hashtable options) throws dbexcpException
    {
        // Merge the url properties into the properties store.
        for (Enumeration keys = options.keys(); keys.hasMoreElements(); )
        {
            String key = (String)keys.nextElement();
            // Each key and value must be a String, or the cast throws ClassCastException before
            // the connection exists.
            dbgaProperties.setProperty(key, (String)options.get(key), false);
        }

        this.session = null;

        cacheEnabled = !excludeList.getExcludeList().isClassExcluded("apiCache");
    }

    /**
     * Wraps an existing session, so the object is usable at once without connect.
     */
    public apiConnection(session session) throws dbexcpException
    {
        this.session = session;

        cacheEnabled = !excludeList.getExcludeList().isClassExcluded("apiCache");
    }

    public void setAutoCommit(boolean autoCommit) throws dbexcpException
    {
        validate();
        session.setAutoCommit(autoCommit);
    }

    public boolean getAutoCommit() throws dbexcpException
    {
        validate();
        return session.getAutoCommit();
    }

    public void setReadOnly(boolean readOnly) throws dbexcpException
    {
        validate();
        session.setReadOnly(readOnly);
    }

    public void setTransactionName(String tranName) throws dbexcpException
    {
        validate();
        session.setTransactionName(tranName);
    }

    public boolean isReadOnly() throws dbexcpException
    {
        validate();
        return session.isReadOnly();
    }

    /**
     * accessMode goes to cdbaseCommand unchanged; the boolean overload passes 1 to create the
     * database or 0 to open it.
     */
    public void connect(String url, String username,
                        String password, int accessMode, jdbcConnection jdbcConnection)
                        throws dbexcpException
    {
        try
        {
            /* If username or password is null, we connect as the public
             * user. A PUBLIC/PUBLIC login is mapped to the public user too. */
            if ((username == null) || (password == null))
            {
                // Null credentials give the public user with the catalog's hashed password, while
                // an explicit PUBLIC/PUBLIC pair in any case, e.g. Public/public, gives the plain
                // password PBPUBLIC.
                username = "PBPUBLIC";
                password = syscatStatic.getHashedPassword("PBPUBLIC");
            }
            else if (username.toUpperCase(Locale.ENGLISH).equals("PUBLIC") &&
                     password.toUpperCase(Locale.ENGLISH).equals("PUBLIC"))
            {
                username = "PBPUBLIC";
                password = "PBPUBLIC";
            }

            // Determine if we need to convert authorization id to uppercase.
            boolean convertUserInfoToUpperCase = getBooleanProperty(
                    "connection.convertUserInfoToUppercase");

            // Normalize public/sysadmin.
            if (username.equalsIgnoreCase("PBPUBLIC"))
            {
                // Make sure the public user is represented correctly.
                username = "PBPUBLIC";
                // For the two built-in users only the password changes case, since the name has
                // just been set to its fixed form.
                if (convertUserInfoToUpperCase == true)
                {
                    password= password.toUpperCase(Locale.ENGLISH);
                }
            }
            else if (username.equalsIgnoreCase("PBSYSADMIN"))
            {
                // Make sure the sysadmin user is represented correctly.
                username = "PBSYSADMIN";
                if (convertUserInfoToUpperCase == true)
                {
                    password= password.toUpperCase(Locale.ENGLISH);
                }
            }
            else
            {
                // Any other user gets both name and password uppercased, e.g. scott/tiger becomes
                // SCOTT/TIGER.
                if (convertUserInfoToUpperCase == true)
                {
                    username = username.toUpperCase();
                    password = password.toUpperCase();
                }
            }

            // A refused login throws from execute, before any session exists; the catch below then
            // closes the database if no other session holds it.
            cdbaseCommand cdbaseCom = new cdbaseCommand(url, username, password, accessMode);
            
            // Set if the password is encrypted information
            cdbaseCom.setIsPasswordEnc(isPasswordEnc);

            cdbaseCom.execute();

            // The warning is kept here and added only after a session exists, as there is nowhere
            // to store it before that.
            dbexcpException exception = cdbaseCom.getWarning();
            
            // The cdbase command may have replaced the user name and password.
            username = cdbaseCom.getUserName();
            password = cdbaseCom.getPassword();

            // Create an instance of connect command, and execute it; it adds the new session to
            // sessionManager and sets its schema name and path.
            connectCommand connectCommand = new connectCommand(url, username, password, false);
            connectCommand.execute();
            this.session = connectCommand.getSession();
            session.setJDBCConnection(jdbcConnection);
            
            // Loads the stream properties.
            getStreamProperty("stream.checksize");
            // The first call has already loaded both stream flags, so this call only reads the
            // cached value.
            getStreamProperty("stream.uselength");

            // Add the warnings.
            if (exception != null)
            {
                session.addSQLStatementWarning(exception);
            }

            // Automatically upgrade the internal catalog to have the new metadata tables
            syscatHeaderPageStatic.checkAndCreateSpaceRelInternalCatalog();

            // Check if the download version is a old version download
            if (getCacheManager().isOldDatabase())
            {
                // Warning 1017 marks an old-version database; connect still succeeds.
                exception = new dbexcpException(1017);
                session.addSQLStatementWarning(exception);
            }
            // A size limit breach becomes a session warning and is not rethrown, so connect still
            // succeeds.
            try
            {
                // If the download version is restricted and the database is
                // larger than the restricted size, a warning is given
                getCacheManager().checkRestrictedVersionSize();
            }
            catch (dbexcpException ex)
            {
                session.addSQLStatementWarning(ex);
            }

        } catch (dbexcpException dbexcp)
        {
            // Covers a failure after the session was registered: the session is removed again and
            // the original error is rethrown. A refusal before it (a wrong user or password) closes
            // the database cdbaseCommand opened when no session holds it, as the last session's
            // delete does.
            if (session != null) {
                sessionManager.getSessionManager().deleteSession();
            }
            else if (sessionManager.getSessionManager().getSessionsCount() == 0) {
                getCacheManager().closeDatabase();
            }
            throw dbexcp;
        }

        return;
    }

    /**
     * Opens the database, creating it first when create is set and it does not exist yet.
     */
    public void connect(String url, String username, String password,
                        boolean create, jdbcConnection jdbcConnection)
                        throws dbexcpException
    {
        // 0 opens an existing database, 1 also creates it if it does not exist.
        connect(url, username, password, (create ? 1 : 0), jdbcConnection);
    }

    /**
     * Trial check: the database may be used for EVALUATION_DAYS days from its creation, as
     * recorded in its SYSDATABASES row when the database was created. Past that the connection is
     * closed and dbexcpTimeLimitExpired is thrown; in the last EVALUATION_WARNING_DAYS days a
     * dbexcpTimeLimitClose warning is added. The connection then takes the isolation level read
     * from the properties (isolation, a java.sql.Connection level).
     */
    public void checkIfEvaluationPeriodExpired(String databaseName, String user, int isolation)
            throws dbexcpException
    {
        long daysUsed;
        // The catalog read starts a transaction on this session, so it runs under the command lock
        // with the session mapped to this thread.
        synchronized (commandMonitor)
        {
            validateAndSetSessionForThread();

            // Starts a transaction only if none is open; autoCommitIfNeeded below then commits it
            // when auto-commit is on and no statement holds it back.
            transxnManager.getTxnManager().condStartTransaction();
            syscatDatabases database = syscatStatic.getDatabase(databaseName);
            dtDateTime creation = database.getCreation();
            autoCommitIfNeeded(null);

            Calendar start = Calendar.getInstance();
            start.clear();
            // Calendar months count from 0, hence the -1; clear() above zeroes the fields not set
            // here, such as milliseconds, and the date is read in the default time zone.
            start.set(creation.extractYear(), creation.extractMonth() - 1, creation.extractDay(),
                      creation.extractHour(), creation.extractMinute(), creation.extractSeconds());
            // Example: a database created 26.7 days ago gives daysUsed 26.
            daysUsed = (System.currentTimeMillis() - start.getTimeInMillis()) / MILLIS_PER_DAY;
        }

        // Example: daysUsed 30 or more disconnects and throws; 26 gives daysLeft 4, adding a
        // warning with 4; 20 gives daysLeft 10 and no warning.
        if (daysUsed >= EVALUATION_DAYS)
        {
            // The connection is closed before the error is thrown, so the caller is left without a
            // usable session.
            disconnect();
            throw new dbexcpException(dbexcpConstants.dbexcpTimeLimitExpired);
        }

        long daysLeft = EVALUATION_DAYS - daysUsed;
        if (daysLeft <= EVALUATION_WARNING_DAYS)
        {
            session.addSQLStatementWarning(new dbexcpException(dbexcpConstants.dbexcpTimeLimitClose,
                    new Object[] { String.valueOf(daysLeft) }));
        }

        // Runs outside the command lock; setIsolationLevel takes it again and commits first, which
        // fails with 55000 if an XA branch is current.
        setIsolationLevel(externalIsolationLevelToInternal(isolation));
    }

    /**
     * A connection made without a driver is the network server's, which serves any number of
     * clients (netServer lifts the limit the same way); the drivers set their own limits.
     */
    public void setMaxConnections()
    {
        dbgaProperties.setPropertiesMaxConnections(0);
    }

    /**
     * Records that a connection pool manager works on top of the api layer.
     */
    public static synchronized void registerPoolMgr()
    {
        poolMgrRegistered = true;
    }

    /**
     * Checks a user name and password against the catalog of the open database.
     */
    public static void validateUser(String username, String password) throws dbexcpException
    {
        // A PUBLIC/PUBLIC login is the public user, as connect maps it.
        if ((username != null) && (password != null) &&
            username.toUpperCase(Locale.ENGLISH).equals("PUBLIC") &&
            password.toUpperCase(Locale.ENGLISH).equals("PUBLIC"))
        {
            // Unlike connect, null credentials pass through unchanged instead of being mapped to
            // the public user.
            username = "PBPUBLIC";
            password = "PBPUBLIC";
        }
        // Checks against whichever database the cache manager has open.
        syscatStatic.validateUserPassword(cacheManager.getCacheManager().getOpenDatabaseName(),
                                          username, password);
    }

    public void isConnectionValid() throws dbexcpException
    {
        validate();
    }

    public void condCommit(apiStatement stmt) throws dbexcpException
    {
        // Commits only when the conditions in autoCommitIfNeeded hold.
        autoCommitIfNeeded(stmt);
    }

    public apiStatement createStatement() throws dbexcpException
    {
        validate();
        // false marks a plain statement; prepareStatement passes true and compiles at once.
        return new apiStatement(this, false, cacheEnabled);
    }
    
    public apiStatement prepareStatement(String sql) throws dbexcpException
    {
        validate();
        apiStatement statement = new apiStatement(this, true, cacheEnabled);
        // A compile error propagates, and the new statement is not returned.
        statement.compile(sql);
        return statement;
    }

    public void setIsPasswordEnc(boolean isPasswordEnc)
    {
        this.isPasswordEnc = isPasswordEnc;
    }
    
    public void setIsDBA(boolean isDBA)
    {
        this.isDBA = isDBA;
    }
    
    public void disconnect() throws dbexcpException
    {
        synchronized (commandMonitor)
        {
            validateAndSetSessionForThread();
            // Rollback comes first so no work stays open; inside an XA branch it throws 55000 and
            // disconnect stops before closing anything.
            rollback();
            // true closes every statement fully; none is skipped.
            condStmtsClose(true, null);

            try
            {
                dconnectCommand disconnect = new dconnectCommand(session);
                disconnect.execute();
            }
            finally
            {
                // Cleared even if dconnectCommand fails, so any later checked call on this object
                // throws 2003.
                this.session = null;
            }
        }
    }

    public void commit() throws dbexcpException
    {
        validate();
        // Local commit is refused while an XA branch is current; XA branches are committed through
        // the four-argument commit.
        if (hasCurrentTransaction()
            && (session.getCurrentTransaction().getXABase() != null))
        {
            throw new dbexcpException(55000,
                                      "statement not allowed in XA session");
        }

        commitTransaction(null);
    }

    void autoCommitIfNeeded(apiStatement stmt) throws dbexcpException
    {
        validate();

        transxnBase transaction = session.getCurrentTransaction();

        if (transaction == null)
        {
            return;
        }

        // Commits when auto-commit is on, the open transaction is not XA, at most one execution is
        // counted, and the statement, if given, has no result set or the count is 0. Example:
        // count 1 with a statement holding a result set leaves the transaction open; count 0
        // commits even then; count 2 never commits.
        if (session.getAutoCommit()
            && (!(hasCurrentTransaction())
                || (hasCurrentTransaction() && !(transaction.isXA())))
            && getUseCount() <= 1
            && (stmt == null
                || ((stmt.isResultSetExist() == false)
                    || (getUseCount() < 1))))
        {

            commitTransaction(stmt);
        }
    }

    void rollbackIfAutoCommit() throws dbexcpException
    {
        validate();

        // Same test as autoCommitIfNeeded without the result-set part, and with no open
        // transaction it still calls rollback.
        if (session.getAutoCommit()
            && (!(hasCurrentTransaction())
                || (hasCurrentTransaction()
                    && !(session.getCurrentTransaction().isXA())))
            && getUseCount() <= 1)
        {
            rollback();
        }

        return;
    }

    public void rollback() throws dbexcpException
    {
        synchronized (commandMonitor)
        {
            validateAndSetSessionForThread();

            if (hasCurrentTransaction()
                && (session.getCurrentTransaction().getXABase() != null))
            {
                throw new dbexcpException(55000,
                                          "statement not allowed in XA session");
            }

            // false: a pending cache-clear request is reset here, but the statement cache is only
            // emptied on commit.
            clearSQLCacheIfNeeded(false);

            // A DDL it undoes leaves the cached definitions and the plans compiled after it
            // stale: the definitions are dropped, as the ROLLBACK statement does, and the count
            // moves so that those plans are compiled again at their next run.
            if (hasCurrentTransaction() && session.getCurrentTransaction().getAlterFlag())
            {
                defCache.removeAllCache();
                apiStatement.m_ddlCount++;
            }

            transxnRollback rollback = new transxnRollback();
            rollback.execute(null);
        }
    }

    public void setIsolationLevel(int externalLevel) throws dbexcpException
    {
        synchronized (commandMonitor) 
        {
            validateAndSetSessionForThread();
    
            // Commits open work first, so no transaction spans the change; inside an XA branch
            // commit() throws 55000 and the level is not stored.
            commit();

            // Add the isolation level to the session properties.
            session.addProperty(4, new Integer(externalLevel));
        }
    }

    public int getIsolationLevel() throws dbexcpException
    {
        validate();

        // Reads the session's own value, whereas getTransactionIsolation reads the properties
        // store.
        return session.getIsolation();
    }

    public SQLWarning getWarnings() throws dbexcpException
    {
        SQLWarning warning = null;
        validate();

        collxnIEnumerator iter = session.getSQLStatementWarnings();
        if (!iter.hasMoreElements())
        {
            // With no warnings the result is null, not an empty chain.
            return null;
        }

        dbexcpException exception = (dbexcpException)iter.nextElement();
        warning = new SQLWarning(exception.getSQLMessage(), exception.getSQLState(),
                                 exception.getErrorCode());

        while (iter.hasMoreElements())
        {
            exception = (dbexcpException)iter.nextElement();
            SQLWarning w = new SQLWarning(exception.getSQLMessage(),
                                          exception.getSQLState(),
                                          exception.getErrorCode());
            // setNextWarning appends to the end of the chain, so the warnings keep the session's
            // order; reading them does not clear them.
            warning.setNextWarning(w);
        }

        return warning;
    }

    public final void clearWarnings() throws dbexcpException
    {
        validate();
        session.clearSQLStatementWarnings();
    }

    public session getSession()
    {
        return session;
    }

    public void switchLogFile() throws dbexcpException
    {
        validate();
        walManager.getWalManager().switchLogFile();
    }

    // internalIsolation Level: 1..4
    // ext: TRANSACTION_READ_UNCOMMITTED	1
    // TRANSACTION_READ_COMMITTED	2
    // TRANSACTION_REPEATABLE_READ	4
    // TRANSACTION_SERIALIZABLE	8
    public int internalIsolationLevelToExternal(int internalIsolationLevel)
    {
        // Internal levels outside 1..4 give -1.
        int externalLevel = -1;

        switch (internalIsolationLevel)
        {
          case 1:
               externalLevel = Connection.TRANSACTION_SERIALIZABLE;
            break;
          case 2:
               externalLevel = Connection.TRANSACTION_REPEATABLE_READ;
            break;
          case 3:
               externalLevel = Connection.TRANSACTION_READ_UNCOMMITTED;
            break;
          case 4:
               externalLevel = Connection.TRANSACTION_READ_COMMITTED;
            break;
        }

        return externalLevel;
    }

    /**
    External to Internal Conversion of Isolation Level
    */

    public int externalIsolationLevelToInternal(int externalIsolationLevel)
    {
        // Example: TRANSACTION_READ_COMMITTED maps to 4, and internalIsolationLevelToExternal(4)
        // gives it back.
        int internalLevel;
        switch (externalIsolationLevel)
        {
          case Connection.TRANSACTION_SERIALIZABLE:
               internalLevel = 1;
            break;
          case Connection.TRANSACTION_REPEATABLE_READ:
               internalLevel = 2;
            break;
          case Connection.TRANSACTION_READ_COMMITTED:
               internalLevel = 4;
            break;
          case Connection.TRANSACTION_READ_UNCOMMITTED:
               internalLevel = 3;
            break;
          default:
               // Any unlisted value, such as TRANSACTION_NONE, falls back to 1, the serializable
               // level.
               internalLevel = 1;
        }

        return (internalLevel);
    }

    public void setXAConnection() throws dbexcpException
    {
        validate();

        if (session.getCurrentTransaction() != null)
        {
            System.out.println("Current Transaction not null in setXAConnection");
            Thread.dumpStack();
        }

        xaConnection = true;
    }

    public boolean isXAConnection()
    {
        return xaConnection;
    }

    /**
     * Opens or joins an XA branch. Flag TMNOFLAGS creates a new branch, TMJOIN joins one and
     * TMRESUME resumes one; any other flag fails with 28020. Returns the transaction id.
     */
    public int start(int formatId, byte[] globalTransactionId,
                      byte[] branchQualifier, int flags) throws dbexcpException
    {
        // The command lock is held for the whole call, including any wait on a branch's start
        // latch.
        synchronized (commandMonitor)
        {
            validateAndSetSessionForThread();

            checkXAConnection();

            // A session holds at most one transaction, so any current one, local or XA, fails with
            // 28021.
            if (hasCurrentTransaction())
            {
                throw new dbexcpException(28021);
            }

            // The xid built from the three parts is the key into the XA manager's branch table.
            transxnXid xid = new transxnXid(formatId, globalTransactionId, branchQualifier);

            int requestedXAState;
            int transactionId;
            switch (flags)
            {
                case XAResource.TMRESUME:
                    requestedXAState = jdbcConstants.XA_RESOURCE_START_TMRESUME;
                    break;

                case XAResource.TMJOIN:
                    requestedXAState = jdbcConstants.XA_RESOURCE_START_TMJOIN;
                    break;

                case XAResource.TMNOFLAGS:
                    // The duplicate check and the creation share the XA manager's lock, so two
                    // threads starting the same xid cannot both create it; the second gets 28023.
                    synchronized (transxnManager.getTxnManager().getXAManager())
                    {
                        if (getXATransaction(xid) != null)
                        {
                            throw new dbexcpException(28023);
                        }

                        transxnBase trxn =
                                transxnManager.getTxnManager().getXAManager().startXATransaction(xid);
                        // A new branch goes straight to state 2 and takes its start latch, which
                        // end() releases; this path returns without the state-manager check used
                        // by join and resume.
                        trxn.getXABase().setXAState(2);
                        trxn.getXABase().getStartLatch();
                        transactionId = trxn.getTransactionId();
                        return transactionId;
                    }

                default:
                    // Any flag other than the three cases fails with 28020 before a lookup.
                    throw new dbexcpException(28020);
            }

            // Join and resume need an existing branch; an unknown xid fails with 28019.
            transxnBase trxn = getExistingXATransaction(xid);
            // Wait for other start threads before starting
            trxn.getXABase().getStartLatch();
            try
            {
                synchronized (trxn)
                {
                    // Resuming requires the branch to be suspended by this session.
                    if ((requestedXAState == 2)
                            && !(trxn.getXABase().isSessionSuspended(session)))
                    {
                        throw new dbexcpException(28021);
                    }

                    // Gives the state after applying the requested action to the branch's current
                    // state, or -1 when that move is not allowed.
                    int newXAState = apiXAStateManager.getNextState(requestedXAState,
                                                      trxn.getXABase().getXAState());
                    if (newXAState == -1)
                    {
                        throw new dbexcpException(28021);
                    }

                    // Attaching comes after all checks, so a refused join or resume leaves the
                    // session without a transaction.
                    transxnManager.getTxnManager().getXAManager().attachXATransaction(trxn);

                    trxn.getXABase().setXAState(newXAState);

                    if (requestedXAState == 2)
                    {
                        trxn.getXABase().removeSuspendedStateForSession(session);
                    }

                    transactionId = trxn.getTransactionId();
                }
            } catch (dbexcpException dbe)
            {
                // On a refusal the latch is released here so the next start for this branch can go
                // on; on success it stays held until end().
                trxn.getXABase().releaseStartLatch();
                throw dbe;
            }

            // This release latch happens at end.
            return transactionId;
        }
    }

    /**
     * Ends the association with a branch. Flags TMSUCCESS and TMFAIL end it, and TMSUSPEND
     * suspends it.
     */
    public void end(int formatId, byte[] globalTransactionId,
                     byte[] branchQualifier, int flags) throws dbexcpException
    {
        synchronized (commandMonitor) 
        {
            validateAndSetSessionForThread();
    
            checkXAConnection();

            transxnXid xid = new transxnXid(formatId, globalTransactionId, branchQualifier);

            // Looked up first, so an unknown xid fails with 28019 before the flags are checked.
            transxnBase trxn = getExistingXATransaction(xid);
            if (!(hasCurrentTransaction()))
            {
                // Without a current transaction only two flag values are accepted, and the branch
                // is first resumed through start with TMRESUME, which needs this session to have
                // suspended it.
                if ((flags != 67108864) && (flags != 536870912))
                {
                    throw new dbexcpException(28021);
                }

                // commandMonitor is reentrant, so start can take it again without blocking.
                start(formatId, globalTransactionId, branchQualifier, XAResource.TMRESUME);
            }

            int requestedXAState;
            switch (flags)
            {
                case XAResource.TMSUCCESS:
                    requestedXAState = jdbcConstants.XA_RESOURCE_END_TMSUCCESS;
                    break;

                case XAResource.TMFAIL:
                    requestedXAState = jdbcConstants.XA_RESOURCE_END_TMFAIL;
                    break;

                case XAResource.TMSUSPEND:
                    requestedXAState = jdbcConstants.XA_RESOURCE_END_TMSUSPEND;
                    break;

                default:
                    throw new dbexcpException(28020);
            }

            synchronized (trxn)
            {

                int newXAState = apiXAStateManager.getNextState(requestedXAState,
                                                  trxn.getXABase().getXAState());
                if (newXAState == -1)
                {
                    throw new dbexcpException(28021);
                }

                // The second argument is false only when flags is 33554432; every other accepted
                // flag passes true.
                transxnManager.getTxnManager().getXAManager().detachXATransaction(trxn,
                                                                                  ((flags != 33554432)));

                if (requestedXAState == 5)
                {
                    // keep track of the suspended session for a later resume on start
                    trxn.getXABase().addSuspendedStateForSession(session);
                }

                // The state is set before the latch is released, so a waiting start sees the new
                // state.
                trxn.getXABase().setXAState(newXAState);

                // Allow 'start' to resume.
                trxn.getXABase().releaseStartLatch();
            }
        }
    }

    public int prepare(int formatId, byte[] globalTransactionId,
                        byte[] branchQualifier) throws dbexcpException
    {
        synchronized (commandMonitor) 
        {
            validateAndSetSessionForThread();
            
            // Returns 0, the value executeXAOperation gives after a prepare.
            return executeXAOperation(formatId, globalTransactionId,
                                      branchQualifier, jdbcConstants.XA_RESOURCE_PREPARE);
        }
    }

    /**
     * Works from a session whose current transaction is a different one, which is detached and
     * reattached around the commit; if the branch itself is current it fails with 28021.
     */
    public void commit(int formatId, byte[] globalTransactionId, byte[] branchQualifier,
                       boolean onePhase) throws dbexcpException
    {
        synchronized (commandMonitor) 
        {
            validateAndSetSessionForThread();
            
            executeXAOperation(formatId, globalTransactionId, branchQualifier,
                               ((onePhase) ? jdbcConstants.XA_RESOURCE_COMMIT_ONEPHASE : jdbcConstants.XA_RESOURCE_COMMIT_TWOPHASE));
        }
    }

    public void rollback(int formatId, byte[] globalTransactionId,
                         byte[] branchQualifier) throws dbexcpException
    {
        synchronized (commandMonitor)
        {
            validateAndSetSessionForThread();
            executeXAOperation(formatId, globalTransactionId, branchQualifier,
                               jdbcConstants.XA_RESOURCE_ROLLBACK);
        }
    }

    public transxnXid[] recover(int flags) throws dbexcpException
    {
        synchronized (commandMonitor) 
        {
            validateAndSetSessionForThread();

            // Only these four flag values are accepted, others give 28020; the flags go to the XA
            // manager unchanged.
            if ((flags != 16777216) && (flags != 8388608)
                        && (flags != 0)
                        && (flags != 25165824))
            {
                throw new dbexcpException(28020);
            }
    
            transxnXAManager manager =
                    transxnManager.getTxnManager().getXAManager();
            transxnXid[] xidArray = 
                    manager.getPreparedTransactions(25, flags);
    
            return xidArray;
        }
    }

    public void closeXA() throws dbexcpException
    {
        synchronized (commandMonitor) 
        {
            validateAndSetSessionForThread();

            // Ends the current branch with the flag end() accepts when no transaction is current;
            // with a local or no transaction nothing happens.
            endCurrentXA(536870912);
        }
    }

    public Object getCommandMonitor()
    {
        // Code that synchronizes on this object runs exclusive of the command methods here.
        return commandMonitor;
    }

    public transxnBase getCurrentTransaction() throws dbexcpException
    {
        validate();
        return (session.getCurrentTransaction());
    }

    public int getCurrentTransactionId() throws dbexcpException
    {
        transxnBase transactionBase = getCurrentTransaction();
        if (transactionBase == null)
        {
            // -1 means the session has no current transaction.
            return (-1);
        }
        return (transactionBase.getTransactionId());
    }

    public void resetEvalPeriod(String resetType) throws dbexcpException
    {
    }

    // Close (or release resources of) all statements except the one to ignore.
    public void condStmtsClose(boolean fullClose, apiStatement stmtIgnore)
            throws dbexcpException
    {
        validate();

        collxnIEnumerator vectorEnum = session.getSQLStatementList();

        while (vectorEnum.hasMoreElements())
        {
            apiStatement stmt = (apiStatement)vectorEnum.nextElement();
            // A null stmtIgnore skips nothing, since a statement never equals null.
            if ((stmt != null) && !stmt.equals(stmtIgnore))
            {
                if (fullClose)
                {
                    stmt.close();
                }
                else
                {
                    // With fullClose false, releaseResources is called instead of close.
                    stmt.releaseResources();
                }
            }
        }
        // The enumerator's resources are released once the walk ends.
        vectorEnum.releaseResources();
    }

    public void writeAllBuffersAndCheckpoint() throws dbexcpException
    {
        validate();
        
        try
        {
            cacheManager.getCacheManager().writeAllBuffersAndCheckpoint();
        }
        catch (dbexcpException dbe)
        {
            // The exception is deliberately not added to the warnings.
        }
        
    }

    public boolean getCursorHoldAcrossCommit() throws dbexcpException
    {
        validate();

        // Read from the per-connection cache, so a later change in the properties store is not
        // seen here.
        return (getDbBooleanProperty("cursor.holdAcrossCommit") == true);
    }

    public int getFetchBlockSize() throws dbexcpException
    {
        validate();

        return getSessionIntProperty("fetch.blocksize");
    }

    public int getTransactionIsolation() throws dbexcpException
    {
        validate();

        return getIsolationLevelProperty((String)null);
    }

    public boolean getStreamCheck() throws dbexcpException
    {
        validate();

        // Both stream flags hold the values loaded at connect time.
        return (getStreamProperty("stream.checksize") == true);
    }

    public boolean getStreamUseLength() throws dbexcpException
    {
        validate();

        return (getStreamProperty("stream.uselength") == true);
    }

    public boolean getDebugLogEnabled() throws dbexcpException
    {
        validate();

        return (getDbBooleanProperty("debug.log") == true);
    }

    public void validate() throws dbexcpException
    {
        if (session == null)
        {
            // Thrown both before connect and after disconnect.
            throw new dbexcpException(2003);
        }
        return;
    }

    public void validateAndSetSessionForThread() throws dbexcpException
    {
        validate();
        // Maps this session to the calling thread in the session manager; each method here that
        // runs transaction commands does this under commandMonitor before it starts.
        sessionManager.getSessionManager().addSessionMapping(session);
    }

    public dtNumber getLastIdentityVal()
    {
        return (lastIdentityVal);
    }

    public void setLastIdentityVal(dtNumber identityVal)
    {
        lastIdentityVal = identityVal;
    }

    ////////////////////////////////////////////////////////////////////
    //                                                                //
    //   Package Private Methods used by other packages/instances     //
    //                                                                //
    ////////////////////////////////////////////////////////////////////
    void removeSQLStatement(apiStatement stmt)
    {
        // Safe to call after disconnect, when the session is gone.
        if (session != null) {
            session.removeSQLStatement(stmt);
        }
    }

    void addSQLStatement(apiStatement stmt)
    {
        // Needs a session; before connect it throws NullPointerException.
        session.addSQLStatement(stmt);
    }

    // Use count that holds back auto commit while statements are in use.
    int incDecExecCount(int value)
    {
        // Returns the count after adding value.
        useCount += value;
        return (useCount);
    }

    ////////////////////////////////////////////////////////////////////
    //                                                                //
    //                    Private helper method                       //
    //                                                                //
    ////////////////////////////////////////////////////////////////////
    private int getUseCount()
    {
        return (useCount);
    }

    private void commitTransaction(apiStatement stmt) throws dbexcpException
    {
        synchronized (commandMonitor)
        {
            validateAndSetSessionForThread();
    
            transxnCommit commit = new transxnCommit();
            commit.execute();

            // The cache is handled after the commit with flush true, so a pending request empties
            // apiCache only once the work is committed.
            clearSQLCacheIfNeeded(true);
        }
    }

    // Exists to document the link between cache manager and api connection
    private cacheManager getCacheManager()
    {
        return (cacheManager.getCacheManager());
    }

    // Exists to document the link between sessions and connection.
    private int getSessionIntProperty(String property)
    {
        // Throws ClassCastException if the stored value is not an Integer, and
        // NullPointerException if it is missing.
        return (((Integer)dbgaProperties.getProperty(property)).intValue());
    }

    private int getIsolationLevelProperty(String isolationLevel)
    {
        // The properties store keeps the level by name and maps it to the
        // java.sql.Connection constants.
        return (dbgaProperties.getPropertiesTransactionIsolationLevel());
    }

    private boolean getDbBooleanProperty(String property)
    {
        boolean result;

        // Both cached values are read together on the first call; any other property name is read
        // afresh each time.
        if (propsCached == false)
        {
            debugLogEnabled = dbgaProperties.getPropertiesDebugLog();
            cursorHoldAcrossCommit =
                    getBooleanProperty("cursor.holdAcrossCommit");
            propsCached = true;
        }

        if ("debug.log".equalsIgnoreCase(property))
        {
            result = debugLogEnabled;
        }
        else if ("cursor.holdAcrossCommit".equalsIgnoreCase(property))
        {
            result = cursorHoldAcrossCommit;
        }
        else
        {
            // Not cached.
            result = getBooleanProperty(property);
        }

        return (result);
    }

    private boolean getStreamProperty(String property)
    {
        boolean result;

        if (streamPropsLoaded == false)
        {
            loadStreamProps();
        }

        // Names match ignoring case, so STREAM.CHECKSIZE also hits the cached value.
        if (property.equalsIgnoreCase("stream.checksize"))
        {
            result = streamCheckSize;
        }
        else if (property.equalsIgnoreCase("stream.uselength"))
        {
            result = streamUseLength;
        }
        else
        {
            // Not cached.
            result = getBooleanProperty(property);
        }

        return (result);
    }

    private void loadStreamProps()
    {
        if (streamPropsLoaded == false)
        {
            streamCheckSize =
                    getBooleanProperty("stream.checksize");
            streamUseLength =
                    getBooleanProperty("stream.uselength");
            streamPropsLoaded = true;
        }
    }

    // Reads a boolean property from the properties store; an unknown one reads as false.
    private static boolean getBooleanProperty(String property)
    {
        Object value = dbgaProperties.getProperty(property);
        // A missing property or a value of another type, such as the string true, reads as false.
        return ((value instanceof Boolean) && ((Boolean)value).booleanValue());
    }

    private void clearSQLCacheIfNeeded(boolean flush) throws dbexcpException
    {
        // The session flags a pending request; commit and rollback both reset it and turn caching
        // back on, but the cache is emptied only when flush is true.
        if (session.isClearSQLCache())
        {
            // Reset the pending clear request and turn caching back on.
            session.setClearSQLCache(false);
            session.setSQLCaching(true); 

            if (flush == true)
            {
                apiCache.clear(false);
            }
        }
    }

    /*
    This method will check if the connection is a
    valid XA connection.
    */

    private void checkXAConnection() throws dbexcpException
    {
        if (!isXAConnection())
        {
            // A non-XA connection gets the same 2003 as a connection with no session.
            throw new dbexcpException(2003);
        }

        return;
    }

    private boolean hasCurrentTransaction()
    {
        return (session.getCurrentTransaction() != null);
    }

    /*
    Fails when this is an XA connection without a current transaction.
    */

    private void checkXATransactionActive() throws dbexcpException
    {
        if (isXAConnection())
        {
            if (!hasCurrentTransaction())
            {
                throw new dbexcpException(25025);
            }
        }

        return;
    }

    /*
    Returns a transaction based on it's xid, or null if there is none.
    */

    private transxnBase getXATransaction(transxnXid xid)
    {
        transxnXAManager xaManager = transxnManager.getTxnManager().getXAManager();

        // Looked up under the XA manager's lock, the one start holds while creating a branch.
        synchronized(xaManager)
        {
            return (xaManager.getTransaction(xid));
        }
    }

    private transxnBase getExistingXATransaction(transxnXid xid)
            throws dbexcpException
    {
        transxnBase trxn;
        if ((trxn = getXATransaction(xid)) == null)
        {
            // 28019: no branch has this xid.
            throw new dbexcpException(28019);
        }

        return (trxn);
    }

    /**
     * Runs prepare (6), commit (7 or 8) or rollback (9) on a branch. Any local transaction is
     * detached first and reattached afterwards. Once the checks before the detach have passed, the
     * session's current transaction is cleared, even on failure. Returns 0 after prepare and -1
     * otherwise.
     */
    private int executeXAOperation(int formatId, byte[] globalTransactionId,
                                    byte[] branchQualifier, int command)
                                   throws dbexcpException
    {
        transxnBase nonXATransactionBase = null;
        boolean started = false;

        try
        {
            // 0 after a prepare, -1 otherwise
            int commitOrRollback = -1;

            checkXAConnection();

            transxnXid xid = new transxnXid(formatId, globalTransactionId, branchQualifier);
            transxnBase trxn = getExistingXATransaction(xid);
            if (hasCurrentTransaction())
            {
                if (trxn == session.getCurrentTransaction())
                {
                    // The target branch cannot be this session's current transaction; it has to be
                    // ended first.
                    throw new dbexcpException(28021);
                }

                // Any other current transaction is detached for the duration and reattached in the
                // finally block.
                nonXATransactionBase = session.getCurrentTransaction();

                transxnManager.getTxnManager().getXAManager().detachXATransaction(
                                                                                  nonXATransactionBase, false);
            }
            started = true;

            synchronized (trxn)
            {
                // Checked again under the branch lock, since another thread may have finished and
                // removed the branch after the first lookup.
                if (trxn != getExistingXATransaction(xid))
                {
                    throw new dbexcpException(28019);
                }

                int newXAState = apiXAStateManager.getNextState(command, trxn.getXABase().getXAState());
                if (newXAState == -1)
                {
                    throw new dbexcpException(28021);
                }

                transxnManager.getTxnManager().getXAManager().attachXATransaction(trxn);

                if (command == 6)
                {
                    transxnPrepare prepare = new transxnPrepare();
                    prepare.execute();

                    // After prepare the branch is detached again at once.
                    transxnManager.getTxnManager().getXAManager().detachXATransaction(trxn,
                                                                                      true);

                    commitOrRollback = 0;
                }
                else if (command == 7)
                {
                    transxnCommit commit = new transxnCommit();
                    commit.execute(true);
                }
                else if (command == 8)
                {
                    transxnCommit commit = new transxnCommit();
                    commit.execute(false);
                } 
                else if (command == 9)
                {
                    transxnRollback rollback = new transxnRollback();
                    rollback.execute(null);
                }

                // The new state is set only after the command succeeds; a failing command leaves
                // the old state.
                trxn.getXABase().setXAState(newXAState);
            }

            return (commitOrRollback);
        } finally
        {
            if (started)
            {
                session.setCurrentTransaction(null);
            }

            if (nonXATransactionBase != null)
            {
                transxnManager.getTxnManager().getXAManager().attachXATransaction(
                                                                                  nonXATransactionBase);
            }
        }
    }

    private void endCurrentXA(int flags) throws dbexcpException
    {
        // Only an XA current transaction is ended, using its own xid so end() finds it.
        if (hasCurrentTransaction()
            && (session.getCurrentTransaction().isXA()))
        {
            transxnBase trxn = session.getCurrentTransaction();
            transxnXid xid = trxn.getXABase().getXid();
            end(xid.getFormatId(), xid.getGlobalTransactionId(),
                xid.getBranchQualifier(), flags);
        }
    }
}
