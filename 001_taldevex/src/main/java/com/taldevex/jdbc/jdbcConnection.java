/*
 * Implements a JDBC Connection on top of an engine-level apiConnection. Nearly every method first
 * runs checkOpen, then delegates to the engine and converts any dbexcpException into SQLException.
 * The main constructor parses the URL into a database name, a create mode and connection
 * properties, then connects. It retries once after an automatic encryption upgrade or pre-upgrade
 * when particular engine errors occur. Statements created here can be tracked in a table of soft
 * references so that closing the connection also closes them. XA branch calls, savepoints issued
 * as SQL text, and licensing and maintenance extensions complete the class; once close releases
 * the engine connection, every checked method fails.
 */
package com.taldevex.jdbc;

import com.taldevex.api.apiConnection;
import com.taldevex.backup.backupListener;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnIntToObjHashtableEnum;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.lock.lockManager;
import com.taldevex.session.sessionManager;
import com.taldevex.tools.toolsBackupTable;
import com.taldevex.tools.toolsPreUpgrade;
import com.taldevex.tools.toolsUpgradeCryptoDb;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnXaResource;
import com.taldevex.transxn.transxnXid;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * The closed state is the field connection being null: isClosed and checkOpen both test it, close
 * and closeForShutdown set it, and the wrapping constructor can start that way if given null.
 */
public class jdbcConnection extends jdbcObject implements Connection, jdbcInfoConnection, transxnXaResource {
    private int counter = 0; // sequence counter for this connection
    private apiConnection connection;

    protected Driver m_driver;
    protected String m_url;
    protected String m_user;
    protected String m_pwd;
    protected String m_database;
    protected String m_catalog;
    /**
     * Read from the engine once, in the main constructor; setTransactionIsolation does not update
     * it and getTransactionIsolation queries the engine instead.
     */
    protected int m_isolation;

    /**
     * Created lazily by getMetaData; close tells it to drop its connection reference.
     */
    private jdbcDatabaseMetaData metaData = null;

    /**
     * Engine transaction id returned by the last successful start, reset to 0 by a successful end,
     * so 0 means no XA branch is associated through this object.
     */
    private int xaTransactionId = 0;

    /**
     * Value -1 means tracking was never requested, and registerStatement then keeps nothing; any
     * other value makes the next statement creation allocate the tracking table. Once that table
     * exists, setting the flag back to -1 does not stop registration.
     */
    private int statementCacheFlag = -1;

    // the hashtable of statements.
    private collxnIntToObjHashtable statements = null;

    int sessionFlags = 0;
    int sessionMode = 0;

    /**
     * Indicates if this connection is from PointBase network server
     */
    private boolean netServerConnection = false;

    // savepoint counter that is used
    // to create unnamed savepoints for the connection
    private int savepointCounter = 14579;

    /**
     * The URL must have at least two colon-separated parts, otherwise nextToken throws
     * NoSuchElementException. Engine failures that escape the recovery paths reach the outer
     * handler and become SQLException, while RuntimeExceptions raised by those recovery paths
     * leave the constructor unchanged.
     */
    public jdbcConnection (String p_url, String p_user, String p_pwd,
                           Driver p_driver, boolean  p_isDBA, boolean p_isPwdEincrypted, boolean p_isNetServerConnection) throws SQLException {
        m_url 	= p_url;
        m_user 	= p_user;
        m_pwd 	= p_pwd;
        m_driver = p_driver;
        netServerConnection = p_isNetServerConnection;
        m_database = "SAMPLE";

        // 0: do not create, 1: create, 2: create and overwrite
        int createDatabase = 0;

        // A missing user or password is replaced by the same fixed default account string, so the
        // engine always receives non-null credentials.
        if (m_user == null)
            m_user = "PBPUBLIC";
        if (m_pwd == null)
            m_pwd = "PBPUBLIC";

        Hashtable connectProperties = new Hashtable();

        // The URL is split on colons and the first two tokens are discarded; the remaining tokens
        // are rejoined with colons, so a database segment that itself contains colons survives
        // intact.
        StringTokenizer formerTokens = new StringTokenizer(m_url, ":", false);
        // skip the protocol and subprotocol parts
        formerTokens.nextToken();
        formerTokens.nextToken();

        // When nothing follows the subprotocol, the database stays SAMPLE, createDatabase stays 0
        // and no properties are passed.
        if (formerTokens.hasMoreTokens()) {
            String remainder = formerTokens.nextToken();
            while (formerTokens.hasMoreTokens()) {
                remainder += (":" + formerTokens.nextToken());
            }
            // The rejoined text is split on commas and semicolons: the first piece is the database
            // name, upper-cased, and each later piece is either the flag NEW or a name=value
            // property. Example: jdbc:x:mydb;create=force;cache.size=100 yields database MYDB,
            // createDatabase 2, and property cache.size mapped to 100.
            StringTokenizer latterTokens = new StringTokenizer(remainder, ",;", false);
            m_database = latterTokens.nextToken().toUpperCase();
            while (latterTokens.hasMoreTokens()) {
                String current = latterTokens.nextToken();
                // NEW, in any case, requests creation without overwrite, like create=true; pieces
                // are processed left to right, so the last create-related piece wins, while a
                // create value other than TRUE or FORCE changes nothing.
                if (current.equalsIgnoreCase("NEW")) {
                    createDatabase = 1;
                } else {
                    // Check to see if we have some properties.
                    StringTokenizer tokenizer = new StringTokenizer(current, "=", false);
                    // Only pieces that split into exactly two parts count as properties: a=b=c and
                    // a= are ignored silently, while a==b still counts because StringTokenizer
                    // drops empty tokens.
                    if (tokenizer.countTokens() == 2) {
                        String propertyName = tokenizer.nextToken();
                        String propertyValue = tokenizer.nextToken();

                        //check for 'create' property
                        if (propertyName.equalsIgnoreCase("Create")) {
                            //if 'create=true' is specified, the database will be created.
                            if(propertyValue.equalsIgnoreCase("TRUE")){
                                createDatabase = 1;
                            }
                            //if 'create=force' is specified, the database will be created and an existing database
                            //with the same name will be overwritten.
                            else if(propertyValue.equalsIgnoreCase("FORCE")){
                                createDatabase = 2;
                            }
                        }else{
                            // Names are lower-cased with a fixed locale so the key does not depend
                            // on the default locale; any property named create, whatever its
                            // value, is consumed above and never reaches the engine.
                            connectProperties.put(propertyName.toLowerCase(Locale.ENGLISH), propertyValue);
                        }
                    }
                }
            }
        } else {
            m_database = "SAMPLE";
        }

        try {
            // The property table, the password-encryption flag and the DBA flag are applied before
            // connect; the encryption-upgrade path rebuilds a fresh engine connection with the
            // same three steps.
            this.connection = new apiConnection(connectProperties);
            this.connection.setIsPasswordEnc(p_isPwdEincrypted);
            this.connection.setIsDBA(p_isDBA);


            try {
                // This object is passed to the engine as a back-reference, and createDatabase
                // carries 0, 1 or 2 as decoded from the URL.
                this.connection.connect(m_database, m_user, m_pwd, createDatabase, this);
            }
            catch (dbexcpException e) {
                // Encryption settings come from the global user-set property table. Encryption
                // counts as enabled only when crypto.databaseEnabled parses as true, ignoring
                // case, and the algorithm is looked up only in that case.
                boolean cryptoDbEnabled = false;
                String cryptoDbAlgo = null;

                Hashtable allProps = dbgaMain.getAllUserSetPropsHashtab();
                if (allProps != null) {
                    String temp = getPropertyValue(allProps, "crypto.databaseEnabled");
                    if (temp != null) {
                        cryptoDbEnabled = new Boolean(temp).booleanValue();
                    }
                    if (cryptoDbEnabled) {
                        cryptoDbAlgo = getPropertyValue(allProps, "crypto.databaseAlgorithm");
                    }
                }

                if (cryptoDbEnabled && cryptoDbAlgo != null &&
                    !cryptoDbAlgo.equalsIgnoreCase("<none>") && isCryptoUpgradeError(e))
                {
                    // check if db algorithm is supported for encrypted db upgrade
                    checkCryptoAlgorithm(cryptoDbAlgo);

                    // if connected database has been encrypted with the old
                    // or different crypto algorithm, automatically upgrade
                    // the database. otherwise, throw exception as usual...
                    try {
                        // The failed engine connection is disconnected first, and any failure is
                        // ignored so that it cannot prevent the upgrade attempt.
                        this.connection.disconnect();
                    }
                    catch (Throwable ignore) {
                    }

                    try {
                        upgradeCryptoDatabase(cryptoDbAlgo);
                    }
                    catch (Throwable ue) {
                        // The RuntimeException joins the original connect message and the upgrade
                        // message, with the original exception as cause. Because it is thrown
                        // inside a handler, the sibling RuntimeException handler does not catch
                        // it.
                        throw new RuntimeException(e.getMessage() + " (" + ue.getMessage() + ")", e);
                    }

                    // After a successful upgrade, a new engine connection is built and connected
                    // once more; a failure here is not retried and goes to the outer handler.
                    this.connection = new apiConnection(connectProperties);
                    this.connection.setIsPasswordEnc(p_isPwdEincrypted);
                    this.connection.setIsDBA(p_isDBA);
                    this.connection.connect(m_database, m_user, m_pwd, createDatabase, this);
                }
                else {
                    throw e;
                }
            }
            catch (RuntimeException re) {
                // A RuntimeException from the first connect is recovered only when its cause is a
                // dbexcpException with error code 2027. The pre-upgrade tool then runs against the
                // original URL and credentials, and the same engine connection object connects
                // again.
                Throwable cause = re.getCause();
                // pre-upgrade the existing database if necessary and
                // connect again.
                if (cause != null && (cause instanceof dbexcpException)) {
                    if (((dbexcpException)cause).getErrorCode() == 2027) {
                        try {
                            toolsPreUpgrade upgradeTool = new toolsPreUpgrade();
                            upgradeTool.preUpgrade(m_url, m_user, m_pwd);
                        } catch (Exception e) {
                            // The new exception keeps the original message with the tool's message
                            // appended, and it keeps the original engine exception as cause.
                            throw new RuntimeException(re.getMessage() + " (" + e.getMessage() + ")",
                                                       re.getCause());
                        }
                        // The retry reuses the existing apiConnection rather than creating a new
                        // one, and its failure is not retried again.
                        this.connection.connect(m_database, m_user, m_pwd, createDatabase, this);
                    }
                    else {
                        throw re;
                    }
                }
                else {
                    throw re;
                }
            }

            this.m_isolation = this.connection.getTransactionIsolation();

            if (isDebugLogEnabled()) {
                logDebugInfo(" New Connection. Transaction Isolation Level " + Integer.toString(m_isolation));
            }
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * Wraps an engine connection that is already open, with no URL parsing or recovery. URL, user,
     * password, database and driver stay null, so getURL, getUser and getDriverInfo return null.
     */
    public jdbcConnection(apiConnection connection) throws SQLException {
        this.connection = connection;
    }

    /**
     * Every statement factory uses the same order: checkOpen, construct the statement with this
     * connection, then registerStatement so that closeStatements can find it when tracking is
     * enabled.
     */
    public java.sql.Statement createStatement() throws SQLException {
        checkOpen();

        jdbcStatement st = new jdbcStatement(this);
        registerStatement(st);
        return st;
    }

    public java.sql.PreparedStatement prepareStatement(String sql) throws SQLException {
        checkOpen();

        jdbcPreparedStatement st = new jdbcPreparedStatement(this, sql);
        registerStatement(st);
        return st;
    }

    public java.sql.PreparedStatement prepareStatement(String sql, int autoGeneratedKey) throws SQLException {
        checkOpen();

        jdbcPreparedStatement st = new jdbcPreparedStatement(this, sql, autoGeneratedKey);
        registerStatement(st);
        return st;
    }

    /**
     * Key retrieval by column indexes is not supported: after the open check, this always throws
     * engine error 86009 naming the method, converted to SQLException.
     */
    public PreparedStatement	prepareStatement(String sql, int[] columnIndexes) throws SQLException {
        checkOpen();

        try {
            throw new dbexcpException(86009, "prepareStatement(String, int[])");
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * The call text is rewritten by jdbcCallableStatement.parse, and only the rewritten SQL
     * reaches the statement.
     */
    public java.sql.CallableStatement prepareCall(String sql) throws SQLException {
        checkOpen();

        String newSql = jdbcCallableStatement.parse(sql);
        jdbcCallableStatement st = new jdbcCallableStatement(this, newSql);
        registerStatement(st);
        return st;
    }

    public String nativeSQL(String sql) throws SQLException {
        checkOpen();

        return jdbcNativeSQL.substituteBlock(sql);
    }

    /**
     * The debug line is written before delegating, so it appears even if the engine then rejects
     * the change.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException {
        checkOpen();

        try {
            if (isDebugLogEnabled()) {
                logDebugInfo(" Set AutoCommit to " + new Boolean(autoCommit).toString());
            }

            connection.setAutoCommit(autoCommit);
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * The log line needs both debug logging and an active transaction, but the engine commit runs
     * in either case.
     */
    public void commit() throws SQLException {
        checkOpen();

        try {
            if (isDebugLogEnabled() && getCurrentTransaction() != null) {
                logDebugInfo(" Commit " );
            }

            connection.commit();
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    public void rollback() throws SQLException {
        checkOpen();

        try {
            if (isDebugLogEnabled() && getCurrentTransaction() != null) {
                logDebugInfo(" Rollback ");
            }

            connection.rollback();
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * Same as rollback apart from the log text, which includes the transaction id; the log is
     * skipped when no transaction exists, so the id lookup never runs on null.
     */
    public void rollbackImplicit() throws SQLException {
        checkOpen();

        try {
            if (isDebugLogEnabled() && getCurrentTransaction()!=null) {
                logDebugInfo(" Implicit Rollback called from Close Connection for txn id = " + getCurrentTransaction().getTransactionId());
            }

            connection.rollback();
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * A second close returns immediately. The engine session is bound to the calling thread first.
     * While the database is shutting down, statements are not closed and disconnect is not called
     * here.
     */
    public void close() throws SQLException {
        try {
            if (connection == null) {
                return;
            }

            connection.validateAndSetSessionForThread();

            // Behave as though the connection has been closed if we're shutting down.
            if(!sessionManager.getCurrentDatabase().isShutdownCalled()){

                try {
                    // The finally block guarantees disconnect, the null assignment and metadata
                    // clearing even when closing a statement throws; that exception still
                    // propagates afterwards.
                    closeStatements();
                } finally {
                    if (isDebugLogEnabled()) {
                        logDebugInfo(" Close Connection.");
                    }
                    connection.disconnect();
                    connection = null;
                    if (metaData != null) {
                        metaData.clearConnection();
                    }
                }
            }
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * Same teardown as close but without the shutdown check, so it proceeds while the database is
     * shutting down; a null connection makes it a no-op.
     */
    public void closeForShutdown() throws SQLException {
        try {
            if (connection != null) {

                connection.validateAndSetSessionForThread();

                try {
                    closeStatements();
                } finally {
                    if (isDebugLogEnabled()) {
                        logDebugInfo(" Close Connection for Shutdown.");
                    }
                    connection.disconnect();
                    connection = null;
                    if (metaData != null) {
                        metaData.clearConnection();
                    }
                }
            }
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * Only forwards to the engine's XA close: it skips checkOpen, closes no statements and leaves
     * the connection field set, so the object still reports open.
     */
    public void closeXA() throws SQLException {
        try {
            if (connection != null) {
                if (isDebugLogEnabled()) {
                    logDebugInfo(" CloseXA.");
                }
                connection.closeXA();
            }
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * The name is the local host address followed directly by the absolute path of the database's
     * main file, with no separator, so connections to the same file on one host get the same name.
     * An IOException during the lookup becomes engine error 2015.
     */
    public String getRMName() throws SQLException{
        checkOpen();

        try {
            try {
                //get address of local host
                String localHost = filePrivilegedAccess.netGetLocalHost().getHostAddress();
                //get absolute file name
                String mainDatabaseFileName =
                    connection.getSession().getDatabase().getCacheContext().getMainDatabaseFile().getFile().getAbsolutePath();

                //concatenate the above two to get the RMName.
                return localHost + mainDatabaseFileName;
            }
            catch(IOException e){
                throw new dbexcpException(2015);
            }
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * True only after close or closeForShutdown released the engine connection, or when the
     * wrapping constructor received null; there is no engine validation.
     */
    public boolean isClosed() throws SQLException {
        return (connection == null);
    }

    /**
     * Creates the metadata object at most once per connection; the second check under the lock
     * makes concurrent first calls share one instance.
     */
    public DatabaseMetaData getMetaData() throws SQLException {
        checkOpen();

        if (metaData == null) {
            synchronized (this) {
                if (metaData == null) {
                    metaData = new jdbcDatabaseMetaData(this);
                }
            }
        }
        return metaData;
    }

    /**
     * Skips the open check and returns null until getMetaData has run once.
     */
    public DatabaseMetaData getMetaDataNoValidation() {
        return metaData;
    }

    public void setReadOnly(boolean readOnly) throws SQLException {
        checkOpen();

        try {
            connection.setReadOnly(readOnly);
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    public boolean isReadOnly() throws SQLException {
        checkOpen();

        try {
            return connection.isReadOnly();
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * The catalog is only stored here for getCatalog and is never sent to the engine.
     */
    public void setCatalog(String catalog) throws SQLException {
        checkOpen();

        m_catalog = catalog;
    }

    public String getCatalog() throws SQLException {
        checkOpen();

        return m_catalog;
    }

    /**
     * Only the four standard JDBC isolation constants pass; any other value, TRANSACTION_NONE
     * included, fails with error 25405 carrying the value. Accepted levels are mapped to the
     * engine's internal code before being set.
     */
    public void setTransactionIsolation(int level) throws SQLException {
        checkOpen();
        try {
            switch (level) {
                case java.sql.Connection.TRANSACTION_READ_COMMITTED:
                    break;
                case java.sql.Connection.TRANSACTION_READ_UNCOMMITTED:
                    break;
                case java.sql.Connection.TRANSACTION_REPEATABLE_READ:
                    break;
                case java.sql.Connection.TRANSACTION_SERIALIZABLE:
                    break;
                default:
                    throw new dbexcpException(25405, Integer.toString(level));
            }
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

        try {
            if (isDebugLogEnabled()) {
                logDebugInfo(" Set Transaction Isolation Level to  " + Integer.toString(level));
            }

            connection.setIsolationLevel(connection.externalIsolationLevelToInternal(level));
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * Reads the live engine level and maps it back to the JDBC constant rather than returning
     * m_isolation.
     */
    public int getTransactionIsolation() throws SQLException {
        checkOpen();

        try {
            return connection.internalIsolationLevelToExternal(connection.getIsolationLevel());
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    public SQLWarning getWarnings() throws SQLException {
        checkOpen();

        try {
            return connection.getWarnings();
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    public void clearWarnings() throws SQLException {
        checkOpen();

        try {
            connection.clearWarnings();
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    public boolean getAutoCommit() throws SQLException {
        checkOpen();

        try {
            return connection.getAutoCommit();
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * Creates a <code>Statement</code> object that will generate
     * <code>ResultSet</code> objects with the given type and concurrency.
     *
     * @param resultSetType a result set type
     * @param resultSetConcurrency a concurrency type
     * @return a new statement object
     *
     * @exception SQLException thrown if a database access error occurs
     * or unable to get or create a statement
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
        checkOpen();

        jdbcStatement st = new jdbcStatement(this, resultSetType,
                                             resultSetConcurrency);
        registerStatement(st);
        return st;
    }

    /**
     * Creates a <code>PreparedStatement</code> object that will generate
     * <code>ResultSet</code> objects with the given type and concurrency.
     *
     * @param sql an SQL statement that may contain one or more '?' IN
     * parameter placeholders
     * @param resultSetType a result set type
     * @param resultSetConcurrency a concurrency type
     * @return a new PreparedStatement object
     *
     * @exception SQLException thrown if a database access error occurs
     * or unable to get or create a statement
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType,
                                              int resultSetConcurrency) throws SQLException {
        checkOpen();

        jdbcPreparedStatement st = new jdbcPreparedStatement(this, sql,
                                                             resultSetType,
                                                             resultSetConcurrency);
        registerStatement(st);
        return st;
    }

    /**
     * Creates a <code>CallableStatement</code> object that will generate
     * <code>ResultSet</code> objects with the given type and concurrency.
     *
     * @param resultSetType a result set type
     * @param resultSetConcurrency a concurrency type
     * @return a new statement object
     *
     * @exception SQLException thrown if a database access error occurs
     * or unable to get or create a statement
     */
    public CallableStatement prepareCall(String sql, int resultSetType,
                                         int resultSetConcurrency) throws SQLException {
        checkOpen();

        String newSql = jdbcCallableStatement.parse(sql);
        jdbcCallableStatement st = new jdbcCallableStatement(this, newSql, resultSetType,
                                                             resultSetConcurrency);
        registerStatement(st);
        return st;
    }

    /**
     * Retrieve custom map types for UDT, not supported in this version
     *
     * @throw SQLException, not supported
     */
    public Map getTypeMap() throws SQLException {
        try {
            throw new dbexcpException(86010, new Object[] { "2.0" });
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * Install custom map types for UDT, not supported in this version
     *
     * @param map new map
     * @throw SQLException, not supported
     */
    public void setTypeMap(Map map) throws SQLException {
        try {
            throw new dbexcpException(86010, new Object[] { "2.0" });
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     *
     * Reference driver specific extension to retreve licensing information
     *
     * @return licensedTo/licensedUntil or an empty string for default license version
     */
    public String getLicenseInfo() {
        // The licensee and expiration are appended only when a licensee is known, so with no
        // licensee the result is empty even if an expiration exists. Example: licensee X without
        // expiration gives Licensed to: X.
        StringBuffer licInfo = new StringBuffer();

        String licensedTo = dbgaMain.getLicensee();
        String licensedUntil = dbgaMain.getLicExpiration();
        if (licensedTo != null) {
            licInfo.append("Licensed to: " + licensedTo);

            if (licensedUntil != null) {
                licInfo.append(" Expires: " + licensedUntil);
            }
        }

        return licInfo.toString();
    }

    /**
     *
     * Reference driver specific extension to retreve licensing information
     *
     * @return true if it temporary usage license
     */
    public boolean isEvaluation() {
        // Uses only the global license's automatic expiration, so every connection gets the same
        // answer and no open check is needed.
        boolean isEvaluation = false;

        if (dbgaMain.getLicAutoExp() != null) {
            isEvaluation = true;
        }

        return isEvaluation;
    }

    /**
     *
     * Reference driver specific extension to retreve licensing information
     *
     * @return true if size of database size if controlled by password
     */
    public boolean isSizeRestricted() {
        boolean isSizeRestricted = false;

        // Only a positive database size limit counts as a restriction; zero or a negative value
        // means unrestricted.
        if (dbgaMain.getLicDatabaseSize() > 0) {
            isSizeRestricted = true;
        }

        return isSizeRestricted;
    }

    /**
     *
     * Reference driver specific extension to name the current transaction
     *
     * @param name transaction name
     */
    public void setTransactionName(String name) throws SQLException{
        checkOpen();
        try {
            connection.setTransactionName(name);
        } catch(dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     *
     * Reference driver specific extension to retreve current transaction info
     *
     * @return current transctoin or null if connection is in auto commit
     */
    public transxnBase getCurrentTransaction() throws SQLException {
        checkOpen();
        try {
            return connection.getCurrentTransaction();
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * Retrieve the transaction identifier for the current transaction.
     *
     * @return the current transaction identifier.
     */
    public int getCurrentTransactionId() throws SQLException {
        checkOpen();
        try {
            return connection.getCurrentTransactionId();
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * rebase evaluation timer
     */
    public void resetEvalPeriod() throws SQLException {
        checkOpen();

        try {
            // The timer is reset for this connection's database name, which is null when the
            // wrapping constructor was used.
            connection.resetEvalPeriod(m_database);
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * Switch to a new log file and close the old one.
     */
    public void switchLogFile() throws SQLException {
        checkOpen();

        try {
            if (connection != null) {
                connection.switchLogFile();
            }
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    public jdbcInfoDriver getDriverInfo() {
        // The driver given to the main constructor must implement jdbcInfoDriver, otherwise this
        // cast throws ClassCastException.
        return (jdbcInfoDriver) m_driver;
    }

    public String getURL() {
        return m_url;
    }

    public String getUser() {
        return m_user;
    }

    public apiConnection getApiConnection() {
        return connection;
    }

    ////////////////////////////////////////////////////////////////////////////

    public void setXAConnection() throws SQLException {
        checkOpen();

        try {
            connection.setXAConnection();
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    public boolean isXAConnection() throws SQLException {
        checkOpen();

        try {
            return connection.isXAConnection();
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    public int start(int id, byte[] globalTransactionId, byte[] branchQualifier, int flags) throws SQLException {
        checkOpen();

        try {
            if (isDebugLogEnabled()) {
                logDebugInfo(new StringBuffer()
                             .append(" start(): Global Id = " )
                             .append(globalTransactionId.toString())
                             .append(" Branch qualifier = ")
                             .append(branchQualifier.toString())
                             .append(" Flags = ")
                             .append(flags)
                             .toString());
            }

            // The engine's id for the started branch is kept for getCurrentXATransactionId until
            // end succeeds.
            int transId = connection.start(id, globalTransactionId, branchQualifier, flags);
            xaTransactionId = transId;
            return transId;
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    public void end(int id, byte[] globalTransactionId, byte[] branchQualifier, int flags) throws SQLException {
        checkOpen();

        try {
            if (isDebugLogEnabled()) {
                logDebugInfo(new StringBuffer()
                             .append(" end(): Global Id = ")
                             .append(globalTransactionId.toString())
                             .append(" Branch qualifier = ")
                             .append(branchQualifier.toString())
                             .append(" Flags = ")
                             .append(flags)
                             .toString());
            }

            connection.end(id, globalTransactionId, branchQualifier, flags);
            // Cleared only after the engine accepts end; if end throws, the previous id remains.
            xaTransactionId = 0;
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    public int prepare(int id, byte[] globalTransactionId, byte[] branchQualifier) throws SQLException {
        checkOpen();

        try {
            if (isDebugLogEnabled()) {
                logDebugInfo(new StringBuffer()
                             .append(" prepare(): Global Id = ")
                             .append(globalTransactionId.toString())
                             .append(" Branch qualifier = ")
                             .append(branchQualifier.toString())
                             .toString());
            }

            // The engine's prepare result is returned unchanged to the XA caller.
            return connection.prepare(id, globalTransactionId, branchQualifier);
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    public void commit(int id, byte[] globalTransactionId, byte[] branchQualifier, boolean p_OnePhase) throws SQLException {
        checkOpen();

        try {
            if (isDebugLogEnabled() && getCurrentTransaction() != null) {
                logDebugInfo(new StringBuffer()
                             .append(" commit(): Global Id = ")
                             .append(globalTransactionId.toString())
                             .append(" Branch qualifier = ")
                             .append(branchQualifier.toString())
                             .append(" p_OnePhase = " )
                             .append(p_OnePhase)
                             .toString());
            }

            connection.commit(id, globalTransactionId, branchQualifier, p_OnePhase);
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    public void rollback(int id, byte[] globalTransactionId, byte[] branchQualifier) throws SQLException {
        checkOpen();

        try {
            if (isDebugLogEnabled() && getCurrentTransaction() != null) {
                if (isDebugLogEnabled()) {
                    logDebugInfo(new StringBuffer()
                                 .append(" rollback(): Global Id = ")
                                 .append(globalTransactionId.toString())
                                 .append(" Branch qualifier = ")
                                 .append(branchQualifier.toString())
                                 .toString());
                }
            }

            connection.rollback(id, globalTransactionId, branchQualifier);
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    public byte[] recover(int flags) throws SQLException {
        checkOpen();

        try {
            // recoverOptimize fetches the engine's recovered identifiers as an object array, and
            // transxnXid.xidArrayToBytes packs them into one byte array; both methods run the open
            // check.
            return transxnXid.xidArrayToBytes(recoverOptimize(flags));
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    public Object[] recoverOptimize(int flags) throws SQLException {
        checkOpen();

        try {
            return (Object[]) connection.recover(flags);
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    ////////////////////////////////////////////////////////////////////////////

    public int getCurrentXATransactionId() {
        // No open check; 0 when no branch was started or the last one ended.
        return xaTransactionId;
    }

    ////////////////////////////////////////////////////////////////////////////

    public int getHoldability() throws SQLException {
        // throwNotSupported is relied on to throw; the -1 is reached only if that call returns
        // normally.
        jdbcDatabaseMetaData.throwNotSupported("getHoldability");
        return -1;
    }

    public void setHoldability(int arg0) throws SQLException {
        jdbcDatabaseMetaData.throwNotSupported("getHoldability");
    }

    ////////////////////////////////////////////////////////////////////////////

    /**
     * @return true if this connection is from PointBase network server.
     */
    public boolean getIsNetServerConnection() {
        return netServerConnection;
    }

    public void setIsNetServerConnection(boolean netServerConnection) {
        this.netServerConnection = netServerConnection;
    }

    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
        checkOpen();

        jdbcStatement st = new jdbcStatement(this,
                                             resultSetType,
                                             resultSetConcurrency,
                                             resultSetHoldability);

        registerStatement(st);
        return st;
     }

    public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
        checkOpen();

        try {
            throw new dbexcpException(86009, "prepareStatement(String, String[])");
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    public PreparedStatement prepareStatement(String sql,
                                              int resultSetType,
                                              int resultSetConcurrency,
                                              int resultSetHoldability) throws SQLException {
        checkOpen();

        jdbcPreparedStatement st = new jdbcPreparedStatement(this, sql, resultSetType, resultSetConcurrency, resultSetHoldability);
        registerStatement(st);
        return st;
    }

    public CallableStatement prepareCall(String sql,
                                         int resultSetType,
                                         int resultSetConcurrency,
                                         int resultSetHoldability) throws SQLException {
        checkOpen();

        String resultingSql = jdbcCallableStatement.parse(sql);
        jdbcCallableStatement st = new jdbcCallableStatement(this, resultingSql,resultSetType, resultSetConcurrency, resultSetHoldability);
        registerStatement(st);
        return st;
    }

    ////////////////////////////////////////////////////////////////////////////

    public synchronized Savepoint setSavepoint() throws SQLException {
        checkOpen();

        // Synchronized so concurrent calls never reuse a number. The counter starts at 14579 and
        // is post-incremented, so the first unnamed savepoint issues savepoint 14579 and the next
        // 14580. The returned object records the current transaction id so that release and
        // rollback can validate it.
        int savepointId = savepointCounter++;
        String cmd = "savepoint " +Integer.toString(savepointId);
        executeSql(cmd);
	return (Savepoint) new jdbcSavepoint(savepointId,
			 				getCurrentTransactionId());
    }

    public Savepoint setSavepoint(String name) throws SQLException {
        checkOpen();

	// The name is checked before it is concatenated into SQL text, so only a plain identifier or a
	// correctly quoted one reaches executeSql.
	checkSavepointName(name);
	String cmd = "savepoint " +name;
        executeSql(cmd);
	return (Savepoint) new jdbcSavepoint(name,
					getCurrentTransactionId());
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException {
        checkOpen();

	// The savepoint object is invalidated only after the release statement succeeds; a failure
	// leaves it untouched.
	String name = resolveSavepointName(savepoint);
	String cmd = "release savepoint " +name;
        executeSql(cmd);
	((jdbcSavepoint)savepoint).invalidate();
    }

    public void rollback(Savepoint savepoint) throws SQLException {
        checkOpen();

	// As with release, invalidation happens only after the rollback statement succeeds.
	String name = resolveSavepointName(savepoint);
	String cmd = "rollback to savepoint " +name;
        executeSql(cmd);
	((jdbcSavepoint)savepoint).invalidate();
    }

    /**
     * Store the definition and contents of the specified table in a file.
     *
     * @return the number of data used for storing contents of tables.
     */
    public int backupTables(toolsBackupTable backup,
                            backupListener listener) throws dbexcpException {
        // Unlike the JDBC methods, backupTables and restoreTables skip checkOpen and let
        // dbexcpException escape unconverted; the count comes straight from the engine.
        return this.connection.backupTables(backup, listener);
    }

    /**
     * Retrieve the definition and contents of the specified table from a file.
     *
     * @return the number of data used for storing contents of tables.
     */
    public int restoreTables(toolsBackupTable restore,
                             backupListener listener) throws dbexcpException {
        return this.connection.restoreTables(restore, listener);
    }

    /**
     * Shows locks in a database with some metrics
     * @return overview of locks in a current database
     */
    public String showLocks() {
        // Reads the static lock manager rather than this connection's engine session and needs no
        // open check.
        return lockManager.getLockManager().toString();
    }

    ////////////////////////////////////////////////////////////////////////////

    synchronized int nextSequence() {
        // Pre-increment under the object lock: the first call returns 1, and each call yields a
        // distinct value for this connection until the int overflows.
        return ++counter;
    }


    /**
     * remove statement from collection
     * @param st	statmeent object to remove
     */
    void removeStatement(jdbcStatement st) {
        // Does nothing when statements were never tracked; otherwise it removes the entry under
        // the statement's id, the same key registerStatement used.
        if (this.statements != null) {
            this.statements.remove(st.getStatementId());
        }
    }

    // Getter and setters for the pooling function
    int getStatementCacheFlag() {
        return this.statementCacheFlag;
    }

    void setStatementCacheFlag(int p_CacheFlag) {
        this.statementCacheFlag = p_CacheFlag;
    }

    void checkpoint() throws SQLException {
        checkOpen();

        // Flushes all cached pages and checkpoints through the engine; the open check runs first.
        try {
            // write al cached pages and checkpoint
            connection.writeAllBuffersAndCheckpoint();
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * Closes each tracked statement that is still reachable, then replaces the table with a fresh
     * empty one. If a close throws, the remaining statements are skipped and the old table stays
     * in place.
     */
    void closeStatements() throws SQLException {
        // in the case when statement caching is disabled get out
        if (this.statements != null) {
            collxnIntToObjHashtableEnum iterator = statements.keys();
            while (iterator.hasMoreElements()) {
                jdbcStatement st = null;
                // Entries are SoftReferences, so the garbage collector may already have reclaimed
                // a statement nothing else referenced; cleared references and missing entries are
                // skipped.
                SoftReference ref = (SoftReference)statements.get(iterator.nextElement());
                if (ref != null) { st = (jdbcStatement)ref.get(); };
                if (st != null) { st.close(); }
            }
            statements = new collxnIntToObjHashtable();
        }
    }

    /**
     * Every checked operation passes through here: a closed connection fails with engine error
     * 2003, an open one must also pass the engine's own validate, and either failure surfaces as
     * SQLException.
     */
    void checkOpen() throws SQLException {
        try {
            if (this.connection != null) {
                this.connection.validate();
            } else {
                throw new dbexcpException(2003);
            }
        }
        catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * The cast requires a jdbcSavepoint, so a savepoint from another driver throws
     * ClassCastException, and validate checks it against the current transaction id. Named
     * savepoints give their name; for an unnamed one, getSavepointName throws and the numeric id,
     * such as 14579, is used. The result is checked again because it goes into SQL text.
     */
    private String resolveSavepointName(Savepoint savepoint) throws SQLException{
        String name = null;

	((jdbcSavepoint)savepoint).validate(getCurrentTransactionId());

	try{
		name = savepoint.getSavepointName();
	}catch(SQLException ex){
		name = Integer.toString(savepoint.getSavepointId());
	}

	checkSavepointName(name);
	return name;
    }

    /**
     * Accepts a savepoint name only if it is a single regular identifier
     * (letters, digits and underscores) or a double-quoted identifier.
     */
    private static void checkSavepointName(String name) throws SQLException {
        // A quoted name needs at least one character between the quotes and must end with a quote;
        // inside, a quote may appear only as a doubled pair. Example: the six characters "a""b"
        // pass, the five characters "a"b" fail at the lone inner quote, and the two characters ""
        // fail on length.
        if (name == null || name.length() == 0) {
            throw new SQLException("Invalid savepoint name: " + name);
        }
        int len = name.length();
        if (name.charAt(0) == '"') {
            if (len < 3 || name.charAt(len - 1) != '"') {
                throw new SQLException("Invalid savepoint name: " + name);
            }
            for (int i = 1; i < len - 1; i++) {
                if (name.charAt(i) == '"') {
                    // An inner quote is accepted only when the next character before the closing
                    // quote is also a quote; the pair is then skipped as one escaped quote.
                    if (i + 1 < len - 1 && name.charAt(i + 1) == '"') {
                        i++;
                    } else {
                        throw new SQLException("Invalid savepoint name: " + name);
                    }
                }
            }
            return;
        }
        // Unquoted names may hold only letters, digits and underscores as Character defines them,
        // so non-ASCII letters pass, as do numeric names from unnamed savepoints.
        for (int i = 0; i < len; i++) {
            char c = name.charAt(i);
            if (!Character.isLetterOrDigit(c) && c != '_') {
                throw new SQLException("Invalid savepoint name: " + name);
            }
        }
    }

   /**
    * Runs one command through a temporary statement of this connection, so it goes through
    * createStatement's open check and, when tracking is enabled, through registration.
    */
   private void executeSql(String cmd) throws SQLException {
	Statement st = createStatement();
	st.execute(cmd);
	st.close();
   }

    /**
     * Dereferences the engine connection directly; every caller has already run checkOpen or
     * tested the field for null.
     */
    private boolean isDebugLogEnabled() throws dbexcpException {
        return this.connection.getDebugLogEnabled();
    }

    /**
     * Tracking starts lazily: with no table and the flag still -1 nothing is kept, otherwise the
     * table is created on first use. Statements are stored as SoftReferences under their statement
     * id, so registration alone does not stop a statement from being garbage collected.
     */
    private void registerStatement(jdbcStatement st) {
        if (statements == null) {
            // if statement cache flag was not set explicitly, assume that
            // user doesn't want to pool it
            if (statementCacheFlag == -1) {
                return;
            }
            statements = new collxnIntToObjHashtable();
        }

        if (statements != null) {
            SoftReference ref = new SoftReference(st);
            statements.put(st.getStatementId(), ref);
        }
    }

    private void logDebugInfo(String message) throws dbexcpException {
        // Binds this connection's engine session to the calling thread before the static
        // sessionManager prints the message.
        connection.validateAndSetSessionForThread();
        sessionManager.printDebugInfo(message);
    }

    private void upgradeCryptoDatabase(String newCryptoAlg) throws Exception {
        // The tool receives the database name, user, password and target algorithm as properties;
        // the constructor calls this only after disconnecting the failed engine connection.
        toolsUpgradeCryptoDb upgradeTool = new toolsUpgradeCryptoDb();
        Properties props = new Properties();
        props.put("database", m_database);
        props.put("user", m_user);
        props.put("password", m_pwd);
        props.put("newcryptoalg", newCryptoAlg);
        upgradeTool.upgrade(props);
    }

    /**
     * Checking cryptographic algorithms that don't support database
     * upgrade on the fly
     */
    private void checkCryptoAlgorithm(String cra) throws dbexcpException {
        // These three names, in any case, are refused with error 76001 and a message naming the
        // standalone upgrade tool; any other name, including an unknown one, passes.
        if (cra.equalsIgnoreCase("tea") ||
            cra.equalsIgnoreCase("idea") ||
            cra.equalsIgnoreCase("twofish"))
        {
            String msg = "A database encrypted with \"" + cra +
                "\" algorithm cannot be " +
                "automatically upgraded. " +
                "Use toolsUpgradeCryptoDb to upgrade the encrypted database.";
            throw new dbexcpException(76001, new String[] { msg });
        }
    }

    private String getPropertyValue(Hashtable props, String name) {
        // The exact key is tried first, then its lower-case form, so both crypto.databaseEnabled
        // and crypto.databaseenabled are found; the result is null when neither exists.
        String val = (String)props.get(name);
        if (val == null) {
            val = (String)props.get(name.toLowerCase(Locale.ENGLISH));
        }
        return val;
    }

    private boolean isCryptoUpgradeError(dbexcpException de) {
        // Any other code makes the constructor rethrow the original exception instead of
        // upgrading.
        int errCode = de.getErrorCode();
        if (errCode == 76002 || // Database cryto algorithm mismatch
            errCode == 25033) // Incorrect password.  Note: this may have different meaning with different
                              // crypto algo (e.g. idea/aes) but for our need it can be used
                              // as a sign for db upgrade.
        {
            return true;
        }
        return false;
    }


}
