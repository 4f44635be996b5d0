package com.taldevex.jdbc;

import com.taldevex.api.apiConnection;
import com.taldevex.api.apiResultHeader;
import com.taldevex.api.apiStatement;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtNumber;
import com.taldevex.session.sessionManager;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

/**
 * JDBC Statement over one API statement, created on first execute and reused after. m_CursorType
 * packs three flag groups: low nibble scroll type (1 forward, 2 insensitive, 4 sensitive), next
 * nibble concurrency (0x10 read only, 0x20 updatable), third nibble holdability (0x100 close at
 * commit, 0x200 hold). The getters mask these groups back out.
 */
public class jdbcStatement extends jdbcObject implements Statement {
    //------------------------------------------------
    // Constants
    /**
     * The constant indicating that auto-generated keys should be returned; used in
     * <code>Statement.execute</code> and <code>Statement.executeUpdate</code>
     * when the command is known to be an insert statement.
     */
    public static final int RETURN_GENERATED_KEYS = 1;
    /**
     * The constant indicating that auto-generated keys should NOT be returned; used in
     * <code>Statement.execute</code> and <code>Statement.executeUpdate</code>
     * when the command is know to be an insert statement.
     */
    public static final int NO_GENERATED_KEYS = 2;

    //------------------------------------------------
    // Variables

    /**
     * This is the API statement that we hold.
     */
    protected apiStatement m_ApiStatement;

    /**
     * API connection that is passed in
     */
    protected apiConnection m_ApiConnection;

    /**
     * JDBC connection that is passed in
     */
    protected jdbcConnection m_JdbcConnection;

    /**
     * This is the virtual result set that we return to the caller.
     */
    protected ResultSet[] m_ResultSets = null;

    /**
     * Index of the current result set.
     */
    protected int m_ResultSetIndex = -1;

    protected boolean m_Closed = false;

    /**
     * Update count of the last execute, or -1 when there is none.
     */
    protected int m_rowCount;

    /**
     * The sql statement for this module that we were requested to do.
     */
    protected String m_sql = null;

    protected boolean m_EscapeProcessing = true;


    /**
     * Cursor type, concurrency and holdability flags passed to the
     * API statement.
     */
    protected int m_CursorType;

    //JDBC levels.
    protected int m_FetchSize;
    protected int m_FetchDirection;
    protected int m_max_rows = 0;
    protected int m_queryTimeout = 0;

    private int maxFieldSize = 0;
    private int stmtId;
    private int resultSetNum;
    private Vector batch;


    private static final int EXECUTE = 0;
    private static final int EXECUTE_QUERY = 1;
    private static final int EXECUTE_UPDATE = 2;


    //------------------------------------------------


    /**
     * Constructor.
     * <p>
     */

    public jdbcStatement() {
    }

    public jdbcStatement(jdbcConnection jdbccon) throws SQLException {
        try {

            // There is no update count until an execute; closeResultSets and getMoreResults set it
            // to -1.
            m_rowCount = 0;
            m_ApiStatement = null;
            // Read before the flags below, which depend on the connection's holdability setting.
            m_ApiConnection = jdbccon.getApiConnection();

            // Forward-only and read-only; holdability follows the connection setting
            m_CursorType = 0x11 |
                    (m_ApiConnection.getCursorHoldAcrossCommit() ?
                            0x200 :
                            0x100);

            m_JdbcConnection = jdbccon;
            // Index 0 means the first result set of the next execute.
            resetResultSetIndex();

            stmtId = m_JdbcConnection.nextSequence();
            batch = new Vector();
            // Starts at the connection's block size, the same value setFetchSize(0) restores.
            m_FetchSize = m_ApiConnection.getFetchBlockSize();
            m_FetchDirection = 1;


        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }


    public jdbcStatement( jdbcConnection jdbccon,
                             int resultSetType,
                             int resultSetConcurrency) throws SQLException{
        // NO_GENERATED_KEYS is 2, the same value as ResultSet.CLOSE_CURSORS_AT_COMMIT, so this
        // call first sets holdability to close at commit (0x100).
        this( jdbccon, resultSetType, resultSetConcurrency, NO_GENERATED_KEYS);
        try {
            if ( m_ApiConnection.getCursorHoldAcrossCommit())
            {
                // Drops the holdability nibble but keeps type and concurrency, then sets hold. For
                // example 0x111 becomes 0x11 and then 0x211.
                m_CursorType &= 0x00ff;
                m_CursorType |= 0x200;
            }
        }catch(dbexcpException e){
            throw e.getSQLException();
        }
    }

    public jdbcStatement( jdbcConnection jdbccon,
                             int resultSetType,
                             int resultSetConcurrency,
                             int resultSetHoldability) throws SQLException {

        this( jdbccon);

        // Throws away the default flags built by the one-argument constructor, so only the three
        // requested groups end up set.
        m_CursorType = 0;

        try {

            switch(resultSetType){
                case ResultSet.TYPE_FORWARD_ONLY:
                    m_CursorType |= 1;
                    break;
                case ResultSet.TYPE_SCROLL_INSENSITIVE:
                    m_CursorType |= 2;
                    break;
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    m_CursorType |= 4;
                    break;
                default:
                    throw new dbexcpException(25017,
                            (new Integer(resultSetType)).toString() );
            }

            switch (resultSetConcurrency) {
                case ResultSet.CONCUR_READ_ONLY:
                    m_CursorType |= 0x10;
                    break;
                case ResultSet.CONCUR_UPDATABLE:
                    m_CursorType |= 0x20;
                    break;
                default:
                    throw new dbexcpException(25018,
                            (new Integer(resultSetConcurrency).toString()) );
            }

            switch (resultSetHoldability) {
                case ResultSet.HOLD_CURSORS_OVER_COMMIT:
                    m_CursorType |= 0x200;
                    break;
                case ResultSet.CLOSE_CURSORS_AT_COMMIT:
                    m_CursorType |= 0x100;
                    break;
                default:
                    // Uses the same error number as an unknown concurrency value.
                    throw new dbexcpException(25018,
                            (new Integer(resultSetHoldability).toString()));
            }


        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

    }

    /**
     * Executes a query and returns its first result set.
     */
    public ResultSet executeQuery(String sqL) throws SQLException {
        // closeResultSets resets the index to 0 and processResults leaves it there, so this
        // returns the first result set.
        executeSql( sqL, EXECUTE_QUERY, NO_GENERATED_KEYS);

        // A statement without results has already been rejected with 86034, so null is only a
        // fallback here.
        if (m_ResultSets == null) {
            return null;
        } else {
            return m_ResultSets[m_ResultSetIndex];
        }
    }

    /**
     * @return either the row count for SQL Data Manipulation Language
     * or statemetns that return nothing.
     */
    public int executeUpdate(String sqL) throws SQLException {
        executeSql( sqL, EXECUTE_UPDATE, NO_GENERATED_KEYS);

        return m_rowCount;
    }

    public int executeUpdate(String sql, int i) throws SQLException {
        executeSql( sql, EXECUTE_UPDATE, i);
        return m_rowCount;
    }

    public boolean execute(String sql) throws SQLException {
        executeSql( sql, EXECUTE, NO_GENERATED_KEYS);
        // True exactly when processResults built at least one result set. When it returns false,
        // getUpdateCount holds the row count.
        return ( m_ResultSets != null);
    }

    public boolean execute(String sql, int i) throws SQLException {
        executeSql( sql, EXECUTE, i);
        return ( m_ResultSets != null);
    }

    /**
     * Execute a batch of SQL statements such as INSERT, UPDATE or DELETE, or
     * DDL statements.
     * <p>
     * Will throw a <code>BatchUpdateException</code> if a failure occurs
     * or the SQL statement is a SELECT.
     *
     * @return Array of update counts in the same order in which the commands
     * were added to the batch.
     */

    public int[] executeBatch() throws BatchUpdateException {
        // Counts are stored in batch order. k counts the commands that finished, so on failure the
        // exception carries only those k counts.
        int[] updc = null;
        int k = 0;
        try {
            try {

                validate();

                updc = new int[batch.size()];
                Enumeration directions = batch.elements();

                while (directions.hasMoreElements()) {
                    String sql = (String) directions.nextElement();
                    // A command is refused when it begins with SELECT in any case, ignoring
                    // leading blanks. executeUpdate would also refuse any other command that
                    // returns rows, with the same error 86006.
                    if (sql.toUpperCase().trim().startsWith("SELECT")) {
                        throw new dbexcpException(86006);
                    } else {
                        updc[k] = executeUpdate(sql);
                    }
                    k++;
                }

            } catch (dbexcpException dest) {
                throw dest.getSQLException();
            }
        } catch (SQLException ex) {
            // Copies the counts of the commands that finished before the failure. For example,
            // with 5 commands and a failure on the third, rc holds two counts.
            int[] rc = new int[k];

            for (int i = 0; i < rc.length; i++) {
                rc[i] = updc[i];
            }

            throw new BatchUpdateException(ex.getMessage(), ex.getSQLState(), ex.getErrorCode(), rc);
        } finally {
            // The batch is emptied whether it succeeded or failed, so a retry needs a new
            // addBatch.
            batch.removeAllElements();
        }

        return updc;
    }


    /**
     * Closes this statement
     */
    public void close() throws SQLException {
        try {
            // A second close does nothing.
            if (!m_Closed) {
                if (isDebugLogEnabled()) {
                    printDebugInfo(" Close Statement. ");
                }
                // Must come before releaseState, which sets the connection reference to null.
                unregisterStatement();

                // Result sets are closed before the API statement that feeds them.
                closeResultSets();

                if (m_ApiStatement != null)
                    m_ApiStatement.close();

                releaseState();

            }
        } catch (dbexcpException e) {
            throw e.getSQLException();
       }
    }

    /**
     * Returns the current result set
     * <p>
     */
    public ResultSet getResultSet() throws SQLException {
        try {
            validate();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

        if (m_ResultSets == null || m_ResultSetIndex >= m_ResultSets.length) {
            return null;
        }

        return m_ResultSets[m_ResultSetIndex];
    }


    /**
     * If the result to follow is an insert or update the rowcount will be
     * returned.
     */
    public int getUpdateCount() throws SQLException {
        try {
            validate();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
        return m_rowCount;
    }

    /**
     * Getmore results will scroll through any insert/update counts or
     * result sets that were returned as a result of this execute statement.
     *
     * We support only the default JDBC scrolling through the results.
     *
     */
    public boolean getMoreResults() throws SQLException {
        try {
            validate();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
        boolean more = false;

        if (m_ResultSets != null) {
            // Advances past the current result set. more is false once the index reaches the array
            // length.
            m_ResultSetIndex++;
            more = m_ResultSetIndex < m_ResultSets.length;

            // When the index was already at the end, no result set is closed and the API statement
            // is not advanced again.
            if (m_ResultSetIndex - 1 < m_ResultSets.length) {
                m_ResultSets[m_ResultSetIndex - 1].close();
                // The current result set is closed before the API statement moves on to its next
                // result.
                m_ApiStatement.rsNull();
                m_ApiStatement.getMoreResults();
            }
        }

        // After a move there is never an update count, even when no result sets remain.
        m_rowCount = -1;

        return more;
    }

    //==============================================
    //From JDBC 2.0
    /**
     * The maximum number of bytes that can be returned for any
     * char or binary column.
     */
    public int getMaxFieldSize() throws SQLException {
        try {
            validate();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
        return maxFieldSize;
    }


    /**
     * Sets the maximum number of bytes that can be returned for any
     * char or binary column.
     *
     * @param field_size must not be negative.
     */
    public void setMaxFieldSize(int field_size) throws SQLException {
        try {
            validate();
            if (field_size < 0)
                throw new dbexcpException(86033,
                        Integer.toString(field_size));

        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
        // Only stored here. This class does not pass it to the API statement.
        maxFieldSize = field_size;
    }


    /**
     * The max number of rows that can be returned from a select query.
     * <p>
     */
    public int getMaxRows() throws SQLException {
        try {
            validate();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
        return m_max_rows;
    }

    /**
     * The maximum number of rows that are returned from a select query.
     * <p>
     *
     * @param maxrows is the max number of rows.
     */
    public void setMaxRows(int maxrows) throws SQLException {
        try {
            validate();
            if (maxrows < 0)
                throw new dbexcpException(86032,
                        Integer.toString(maxrows));

        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
        // Zero means no limit. The value is passed to the API statement on each execute.
        m_max_rows = maxrows;
    }

    /**
     * Turns processing of the escape syntax on or off.
     * <p>
     */
    public void setEscapeProcessing(boolean flag) throws SQLException {
        try {
            validate();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

        m_EscapeProcessing = flag;
    }

    /**
     * Returns the query time out limit.
     *
     */
    public int getQueryTimeout() throws SQLException {

        try {
            validate();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

        return m_queryTimeout;
    }


    /**
     * Sets the query time out limit and passes it to the API statement.
     *
     * @param seconds must not be negative.
     */
    public void setQueryTimeout(int seconds) throws SQLException {

        try {
            validate();

            if (seconds < 0) {
                throw new dbexcpException(86035,
                        Integer.toString(seconds));
            }

            // Kept so it can be applied when the API statement is created at the first execute.
            m_queryTimeout = seconds;

            // Before the first execute there is no API statement, so only the field is set.
            if (m_ApiStatement != null)
                m_ApiStatement.setQueryTimeout(seconds);

        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * Cancels the running API statement, if there is one.
     * <p>
     */
    public void cancel() throws SQLException {
        try {
            validate();
            if (m_ApiStatement != null) {
                if (isDebugLogEnabled()) {
                    printDebugInfo(" Cancel");
                }
                m_ApiStatement.cancel();
            }
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * Returns any warnings that the connection gave us.
     * <p>
     *
     * @return warnings from the connect.
     */
    final public SQLWarning getWarnings() throws SQLException {
        try {
            validate();
            // Warnings are held by the connection, so every statement on it sees the same list.
            return m_ApiConnection.getWarnings();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * Clears the warnings that the connection has already given us.
     * <p>
     */
    final public void clearWarnings() throws SQLException {
        try {
            validate();
            m_ApiConnection.clearWarnings();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * NOT SUPPORTED: Set the name for a cursor for this statement.
     * <p>
     * Currently this throws a dbexcpException
     *
     * @param name is the name of the cursor. Not checked.
     */
    public void setCursorName(String name) throws SQLException {

        try {
            // Always throws. The name is never used.
            throw new dbexcpException(86009,
                    new Object[]{"setCursorName"});
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

    }

    //=================================
    //
    // Batch Utilites
    //
    //=================================

    /**
     * Adds a SQL statement to the batch.
     *
     * @param sql Command to be added.
     */
    public void addBatch(String sql) throws SQLException {
        try {
            validate();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

        // A null or SELECT command is accepted here and only fails later, inside executeBatch.
        batch.addElement(sql);

    }

    /**
     * Clears previous statments associated with this batch update.
     *
     */
    public void clearBatch() throws SQLException {
        try {
            validate();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

        batch.removeAllElements();

    }


    /**
     * Return the connection that this statement was created with.
     * <p>
     */
    public Connection getConnection() throws SQLException {
        try {
            validate();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
        return m_JdbcConnection;
    }

    /**
     * Return the connection that this statement was created with.
     * <p>
     */
    jdbcConnection getJdbcConnection() {
        return m_JdbcConnection;
    }


    /**
     * Returns the concurrency held in the cursor flags; read only
     * unless the statement was created updatable.
     * <p>
     */
    public int getResultSetConcurrency() throws SQLException {
        try {
            validate();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

        // Only the concurrency nibble is tested. Any value other than 0x20 reports read only.
        switch (m_CursorType & 0xf0) {
            case 0x20:
                return ResultSet.CONCUR_UPDATABLE;
            default:
                return ResultSet.CONCUR_READ_ONLY;
        }
    }

    /**
     * Returns the scroll type held in the cursor flags.
     * <p>
     */
    public int getResultSetType() throws SQLException {
        try {
            validate();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

        // Only the scroll-type nibble is tested. A value of 1 or 0 reports forward only.
        switch (m_CursorType & 0xf) {
            case 2:
                return ResultSet.TYPE_SCROLL_INSENSITIVE;
            case 4:
                return ResultSet.TYPE_SCROLL_SENSITIVE;
            default:
                return ResultSet.TYPE_FORWARD_ONLY;
        }
    }

    /**
     * Returns the fetch direction as a JDBC constant.
     *
     * @return the direction used when accessing the rows for a result set.
     *         <p>
     */
    public int getFetchDirection() throws SQLException {
        try {
            validate();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
        // Internal codes are 1 forward, 2 reverse and 4 unknown. execute passes only "is reverse"
        // on to the API statement.
        switch (m_FetchDirection) {
            case 2:
                return ResultSet.FETCH_REVERSE;
            case 4:
                return ResultSet.FETCH_UNKNOWN;
            default:
                return ResultSet.FETCH_FORWARD;
        }
    }

    /**
     * Allow the fetch direction to be directly specified forwards or backwards.
     */
    public void setFetchDirection(int direction) throws SQLException {
        try {
            validate();
            switch (direction) {
                case ResultSet.FETCH_FORWARD:
                    m_FetchDirection = 1;
                    break;

                case ResultSet.FETCH_REVERSE:
                    // A forward-only cursor cannot fetch in reverse
                    if ((m_CursorType & 0xf) == 1) {
                        throw new dbexcpException(25019);
                    }
                    m_FetchDirection = 2;
                    break;

                case ResultSet.FETCH_UNKNOWN:
                    m_FetchDirection = 4;
                    break;

                default:
                    // Any value other than the three fetch constants is refused.
                    throw new dbexcpException(25218);
            }
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }


    /**
     * Returns the fetch size. It starts as the connection's fetch
     * block size.
     */
    public int getFetchSize() throws SQLException {
        try {
            validate();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
        return m_FetchSize;
    }


    /**
     * Allow the fetch size to be set by the caller.
     */
    public void setFetchSize(int fetchsize) throws SQLException {
        try {
            validate();
            // Negative sizes are refused. Zero falls through to the default branch below.
            if (fetchsize < 0)
                throw new dbexcpException(86031,
                        new Object[]{new Integer(fetchsize)});


            if (fetchsize > 0) {
                m_FetchSize = fetchsize;
            } else {
                // For the number zero, it's a signal for the db to
                // use its default value for the fetch size.
                m_FetchSize = m_ApiConnection.getFetchBlockSize();       // A default size.
            }


        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    /**
     * Get the keys that have been auto-generated from an auto-incrememt
     * table column.
     * <p>
     * If the value is not set then return an empty resultset.
     *
     * @return ResultSet containing auto-generated keys.
     */
    public ResultSet getGeneratedKeys() throws SQLException {
        try {
            validate();

            jdbcTmpResultSet rs = new jdbcTmpResultSet();

            collxnVector atuoinc_values = null;

            // Keys are read only when the last execute asked for them. Otherwise the result set
            // comes back empty with no metadata.
            if (m_ApiStatement != null && m_ApiStatement.getReturnGeneratedKeys()) {
                atuoinc_values = m_ApiStatement.getGeneratedKeys();
            }

            if (atuoinc_values == null) {
                return rs;
            }

            collxnVector metadata = new collxnVector();

            // The result has exactly one column, described by the identity column's metadata.
            metadata.addElement(m_ApiStatement.getIdentityColumnMD());
            rs.setMetaData(new jdbcResultSetMetaData(new apiResultHeader(metadata)));


            for (collxnIEnumerator e = atuoinc_values.elements();
                 e.hasMoreElements();) {
                dtNumber value = (dtNumber) e.nextElement();
                // We only have one column - the pk.
                Object[] pk = {value.toString()};
                rs.appendRow(pk);

            }
            return rs;
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }
    //================================================================
    //
    //              Statement Not Supported.
    //
    //=================================================================

    /**
     * NOT SUPPORTED: Moves to this <code>ResultSet</code> object's next result.
     * <p>
     * Currently this throws a dbexcpException
     */
    public boolean getMoreResults(int current) throws SQLException {
        // Always throws. The return below only satisfies the compiler.
        jdbcDatabaseMetaData.throwNotSupported("getMoreResults");
        return false;
    }

    /**
     * NOT SUPPORTED.
     * <p>
     * Currently this throws a dbexcpException
     */
    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        jdbcDatabaseMetaData.throwNotSupported("executeUpdate");
        return -1;
    }

    /**
     * NOT SUPPORTED.
     * <p>
     * Currently this throws a dbexcpException
     */
    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        jdbcDatabaseMetaData.throwNotSupported("executeUpdate");
        return -1;
    }

    /**
     * NOT SUPPORTED.
     * <p>
     * Currently this throws a dbexcpException
     */
    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        jdbcDatabaseMetaData.throwNotSupported("execute");
        return false;
    }

    /**
     * NOT SUPPORTED.
     * <p>
     * Currently this throws a dbexcpException
     */
    public boolean execute(String sql, String[] columnNames) throws SQLException {
        jdbcDatabaseMetaData.throwNotSupported("execute");
        return false;
    }

    /**
     * @return result set holdability.
     * @throws SQLException
     */
    public int getResultSetHoldability() throws SQLException {
        try {
            validate();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
        // Only the holdability nibble is tested. Any value other than 0x200 reports close at
        // commit.
        switch (m_CursorType & 0xf00) {
            case 0x200:
                return ResultSet.HOLD_CURSORS_OVER_COMMIT;
            default:
                return ResultSet.CLOSE_CURSORS_AT_COMMIT;
        }
    }


    //================================================================
    // Additions for visibility to packages
    //=================================================================

    /**
     * return the resultset array that holds the packaged results.
     */
    public ResultSet[] getAllResultSets() {
        return m_ResultSets;
    }

    /*
     * return the underlying apiStatement.
     */
    public apiStatement getApiStatement() {
        return m_ApiStatement;
    }

/*
* Return the sql last executed by this statement.
*/

    public String getCommand() {
        return m_sql;
    }


    /**
     * Fetch a block of rows and their metadata from the API statement.
     * <p>
     */
    public boolean fetchBlock(collxnVector data, collxnVector metadata)
            throws dbexcpException {
        // Requires an execute to have happened, because m_ApiStatement is null before the first
        // one.
        return (m_ApiStatement.fetchBlock(data, metadata));
    }


    public apiResultHeader[] fetchMetaDataArray() throws dbexcpException {

        return m_ApiStatement.fetchMetaDataArray();
    }


    jdbcResultSetMetaData getMetaData2() {
        // Always returns null.
        return null;
    }


    //==============================================
    //
    // MISC package methods
    //
    //==============================================


    int getStatementId() {
        return stmtId;
    }

    void closeResultSet(int rsNum) throws dbexcpException {
        // Before the first execute there is nothing to close.
        if (m_ApiStatement != null)
            m_ApiStatement.closeResultSet(rsNum);
    }

    int getCursorFlags() {
        return m_CursorType;
    }

    int getFetchBlockSize() throws dbexcpException {
        return m_ApiConnection.getFetchBlockSize();
    }

    boolean isDebugLogEnabled() throws dbexcpException {
        return m_ApiConnection.getDebugLogEnabled();
    }

    boolean isStreamCheck() throws dbexcpException {
        return m_ApiConnection.getStreamCheck();
    }

    boolean isStreamUseLength() throws dbexcpException {
        return m_ApiConnection.getStreamUseLength();
    }



    // ======================================================
    //                  Protected methods
    // ======================================================


    /**
     * Returns the current of virtual result sets.
     */
    protected int getResultSetIndex() {
        return m_ResultSetIndex;
    }

    /**
     * Process the results from an execute statement.  If there are
     * results, create the meta data.
     */

    protected final boolean processResults() throws dbexcpException {
        // Zero result sets means the command returns only a row count.
        int resultsets_count = m_ApiStatement.getResultSetCount();

        if (resultsets_count == 0) {
            m_rowCount = m_ApiStatement.getRowCount();
            m_ResultSets = null;
        } else {
            // When there are result sets there is no update count, so it is -1.
            m_rowCount = -1;
            m_ResultSets = new jdbcResultSet[resultsets_count];

            for (int i = 0; i < resultsets_count; i++) {

                // When the API statement reports isNewUnisyncCommand, every slot gets a
                // jdbcNewRowSet and no metadata is fetched.
                if (m_ApiStatement.isNewUnisyncCommand()) {
                    m_ResultSets[i] = new jdbcNewRowSet(null, this, i);
                } else {
                    apiResultHeader rsHeader;
                    // A subclass may supply the first header through getResultHeader. In this
                    // class it always returns null, so the metadata is fetched.
                    if (i == 0 && (rsHeader = getResultHeader()) != null) {
                    } else {
                        rsHeader = m_ApiStatement.fetchMetaData(i);
                    }

                    m_ResultSets[i] = new jdbcResultSet(rsHeader, this, i);
                }

                if (isDebugLogEnabled()) {
                    printDebugInfo(" Created ResultSet Rs" + Integer.toString(resultSetNum));
                }
            }
        }

        return (m_ResultSets != null);
    }

    /**
     * Reset the resultset array index back to zero. The associated
     * resultsets must have been closed or will be if left to the app.
     */
    protected void resetResultSetIndex() {
        m_ResultSetIndex = 0;
    }

    /**
     * Put the passed resultset into the resultset array at the
     * current index.
     */
    protected void addResultSet(ResultSet eld) {
        // Needs a non-null array, so it is only valid after processResults has built one.
        m_ResultSets[m_ResultSetIndex] = eld;
    }

    /**
     * Close the associated resultsets that were returned from an execute.
     *
     */
    protected void closeResultSets() {
        // After this there are no results and no update count, and the index is back at 0.
        m_rowCount = -1;

        try {
            if (m_ResultSets != null) {
                for (int i = 0; i < m_ResultSets.length; i++) {
                    if (m_ResultSets[i] != null) {
                        m_ResultSets[i].close();
                    }
                }
            }

            m_ResultSets = null;
            resetResultSetIndex();

        } catch (SQLException ex) {
            // Close failures are printed, not thrown, so execute and close go on.
            ex.printStackTrace();
        }
    }

    /**
     * return the command type.
     *
     * @return command type.
     */
    protected int getCommandType() {
        return m_ApiStatement.getCommandId();
    }

    protected void printDebugInfo(String msg) throws dbexcpException {
        StringBuffer sbuf = new StringBuffer(msg.length() + 10);
        sbuf.append(" Stmt");
        sbuf.append(Integer.toString(stmtId));
        sbuf.append(msg);
        // The thread's session is set before the session manager is asked to print.
        validateAndSetSessionForThread();
        sessionManager.printDebugInfo(sbuf.toString());
    }

    protected int getNextResultSetNum() {
        // Pre-increment, so the first number handed out is 1.
        return ++resultSetNum;
    }

    protected apiResultHeader getResultHeader() throws dbexcpException {
        return null;
    }

    protected int getCursorType() {
        int ct = m_ApiStatement.getCursorType();

        // Zero means the API statement has no cursor type of its own
        return (ct == 0) ?
                m_CursorType : ct;
    }

    protected void validate() throws dbexcpException {
        // The connection is checked first, so a closed connection is reported before a closed
        // statement.
        m_ApiConnection.validate();

        if (m_Closed)
            throw new dbexcpException(86005);
    }

    protected void validateAndSetSessionForThread() throws dbexcpException {
        m_ApiConnection.validateAndSetSessionForThread();

        if (m_Closed)
            throw new dbexcpException(86005);
    }


    /**
     * The finalization class will close any un-closed statements.
     * <p>
     */
    protected void finalize() throws Throwable {
        if ( !m_Closed && m_ApiStatement != null ){
            // Closing under the connection's command monitor keeps this close from interleaving
            // with a command running on the same connection. The statement is not removed from the
            // connection here.
            synchronized (m_ApiConnection.getCommandMonitor()) {
                m_ApiStatement.close();
            }
            releaseState();
        }
    }

    private boolean executeSql( String sql, int expect, int autokeys) throws SQLException {

        try {
            // The session is bound to this thread before any work on the API connection.
            validateAndSetSessionForThread();

            m_ApiConnection.clearWarnings();

            //== Any statement type from app will release the current result set
            closeResultSets();

            //== Set new statement
            m_sql = sql;

            //== Acquire additional resources to carry out statement
            if ( m_ApiStatement != null) {
                // A reused API statement gets its resources released instead of being replaced. A
                // new one gets the stored timeout, because setQueryTimeout could only store it
                // while none existed.
                m_ApiStatement.releaseResources();
            }else{
                m_ApiStatement = m_ApiConnection.createStatement();
                m_ApiStatement.setQueryTimeout( m_queryTimeout);
            }

            //== Prepare to send sql statement
            if (isDebugLogEnabled()) {
                printDebugInfo(" execute \" " + m_sql + " \" ");
            }

            if( m_EscapeProcessing){
                String sqlescaped = jdbcParser.parseEscapeSyntax(m_sql);

                m_ApiStatement.compile( sqlescaped);
            }else {
                m_ApiStatement.compile( m_sql);
            }

            //== Is resultset expected from this sql
            boolean rs_exist = m_ApiStatement.isResultSetExist();

            // The check runs after compile but before execute, so a mismatched command is never
            // run.
            switch (expect) {
                case EXECUTE_QUERY:
                    if (!rs_exist) {
                        throw new dbexcpException(86034);
                    }
                    break;

                case EXECUTE_UPDATE:
                    if (rs_exist) {
                        throw new dbexcpException(86006);
                    }
                    break;

                case EXECUTE:
                    break;
            }

	    // This call only ever turns the flag on.
	    if (autokeys == RETURN_GENERATED_KEYS)
                m_ApiStatement.setReturnGeneratedKeys(true);

            m_ApiStatement.execute(
							m_CursorType,
							(m_FetchDirection == 2),
							m_max_rows
			   );

            boolean wasResultSet = false;

            // Once the database is shutting down, results are not read and the statement is marked
            // closed.
            if (!sessionManager.getCurrentDatabase().isShutdownCalled()) {
                wasResultSet = processResults();
            }else{
                m_Closed = true;
            }

            // This must follow processResults, which sets the m_rowCount values tested here. The
            // check runs only for network-server connections.
            if (sessionManager.getCurrentSession().
                    getJDBCConnection().
                    getIsNetServerConnection()) {
                // Has the client disconnected?
                if (m_rowCount == -1000) {
                    throw new dbexcpException(90000);
                }
    
                if (m_rowCount == -1001) {
                    throw new dbexcpException(90001);
                }
            }

            return wasResultSet;
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }
    }

    private void releaseState(){
        // Sets the closed flag first, so validate rejects any later use.
        m_Closed = true;
        m_ApiStatement = null;
        m_JdbcConnection = null;
        m_sql = null;
        m_ResultSets = null;
    }

    private void unregisterStatement(){
        m_JdbcConnection.removeStatement( this);
    }

}
