package com.taldevex.jdbc;

import com.taldevex.api.apiConnection;
import com.taldevex.api.apiResultHeader;
import com.taldevex.api.apiStatement;
import com.taldevex.dbexcp.dbexcpException;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
* A <code>jdbcStatement</code> implements interface
* <code>java.sql.Statement</code>.
* <P>
* The <code>Statement</code> interface defines methods for executing SQL
* statements and obtaining results.
*/
public class jdbcStatement implements Statement {

    /**
     * Null until the first execution and again after close; getCommandType needs it to be
     * non-null.
     */
    protected apiStatement m_apiStatement;
    protected apiConnection m_apiConnection;

    /**
     * Null when the last execution produced no result set; otherwise holds one entry per result
     * header.
     */
    protected ResultSet[] m_ResultSets = null;
    /**
     * Set to 0 by the constructor and by every execution, so -1 is never observed through
     * getResultSetIndex.
     */
    protected int m_ResultSetIndex = -1;

    protected boolean m_bClosed = false;
    protected int m_rowCount = 0;

    protected String m_sql = null;

    private int m_max_field_size = 0;
    /**
     * Returned by getMaxRows until setMaxRows replaces it; this class only stores the value.
     */
    private int m_max_rows = 0;
    private int m_timeout = 0;

    public jdbcStatement(apiConnection conn) {
        m_rowCount = 0;
        m_apiStatement = null;
        m_apiConnection = conn;
        resetResultSetIndex();
    }

    /**
     * The connection that created this statement; null when the statement was made on an
     * apiConnection directly.
     */
    protected jdbcConnection m_Connection = null;

    /**
     * Creates a statement of the given connection. The sequence number is not kept.
     */
    public jdbcStatement(jdbcConnection conn, int seqNum) {
        this(conn.getApiConnection());
        m_Connection = conn;
    }

    /**
     * The result sets are always forward-only and read-only, so the requested type and
     * concurrency are not kept.
     */
    public jdbcStatement(jdbcConnection conn, int seqNum, int resultSetType,
                         int resultSetConcurrency) {
        this(conn, seqNum);
    }


    /**
     * Closes this statement and releases its result sets and resources.
     */
    public void close() throws SQLException {
        // The closed flag is set even when no statement was ever executed, so every later
        // execution throws.
        try {
            // A second close does nothing more.
            if (!m_bClosed && m_apiStatement != null) {
                clearResultSets();
                releaseResources();
                m_apiStatement = null;
            }
            m_bClosed = true;
        } catch (dbexcpException aexcp){
            throw aexcp.getSQLException();
        }
    }


    /**
        Executes the input <i>sql</i> which can return one or multiple ResultSets.
        Returns true if the first result is a <code>ResultSet</code>.
     */
    public boolean execute(String sql) throws SQLException {
        // Returns false both for update statements and for statements that produced no result set.
        executeQuery( sql );
        if ( getResultSet() == null )
            return false;
        else
            return true;
    }

    /**
        Retrieves the current result as an update count; if the result is a <i>ResultSet</i>,
        -1 is returned.
     */
    public int getUpdateCount() throws SQLException {
        // This is -1 while result sets exist and -1 after clearResultSets, so only the
        // no-result-set path yields a real count.
        return m_rowCount;
    }

    void addResultSet( ResultSet resultset ){
        // Requires m_ResultSets to be non-null and the current index within it; otherwise this
        // throws a runtime exception.
        m_ResultSets[m_ResultSetIndex] = resultset;
    }


    /**
        Executes the input <i>sql</i> (e.g. INSERT, UPDATE, or DELETE )
        and returns the resulting update count.
     */
    public int executeUpdate(String sql) throws SQLException {
        executeQuery( sql );
        // This is -1 if the statement produced result sets instead of a count.
        return m_rowCount;
    }

    /**
     * Returns null when the statement produced no result set.
     */
    public ResultSet executeQuery(String sql) throws SQLException {

        if (m_bClosed)
            throw new SQLException("This statement is closed");

        //close all result sets & free up resources
        clearResultSets();

        try {
            // Stored before compiling, so getCommand reports this text even when compile or
            // execute fails.
            m_sql = sql;
            // The previous statement is closed only after its result sets were closed by
            // clearResultSets above.
            if( m_apiStatement != null){
                // closed with its pooled connection's handle, while the connection lives on
                if (m_apiStatement.isClosed() && (m_apiConnection.getSession() != null))
                    throw new dbexcpException(dbexcpException.dbexcpNoValidConnectionHandle);
                m_apiStatement.close();
            }

            // Each execution gets a fresh statement from the connection.
            m_apiStatement = m_apiConnection.createStatement();

            m_apiStatement.compile(sql);
            m_apiStatement.execute();

            return processResults();

        } catch (dbexcpException aexcp) {
            throw aexcp.getSQLException();
        }
    }

    /**
     * Gets the maxRows limit for ResultSets generated by this Statement.
     */
    public int getMaxRows() throws SQLException {
        return m_max_rows;
    }

    /**
     * Sets the maxRows limit for ResultSets generated by this Statement.
     */
    public void setMaxRows(int max_rows) throws SQLException{
        m_max_rows = max_rows;
    }

    /**
        Cursor names are not supported; this method always throws.
        @param name An SQL cursor name
      */
    public void setCursorName(String name) throws SQLException {
        throw new SQLException("setCursorName() not supported");
    }

    /**
     * Gets the max limit of the size of the bytes that can be returned for
     * a column.
     */
    public int getMaxFieldSize() throws SQLException {
        return m_max_field_size;
    }

    /**
     * Sets the max limit of the size of the bytes that can be returned for
     * a column.
     */
    public void setMaxFieldSize(int max) throws SQLException {
        m_max_field_size = max;
    }

    protected int getCommandType(){
        return m_apiStatement.getCommandId();
    }

    /**
     * Retrieves the stored query timeout in seconds.
     */
    public int getQueryTimeout() throws SQLException { return m_timeout; }

    /**
     * Stores the query timeout in seconds.
     */
    public void setQueryTimeout(int sec) throws SQLException { m_timeout = sec; }


    public ResultSet getResultSet() {

        if (m_ResultSets == null || m_ResultSetIndex >= m_ResultSets.length)
            return null;

        return m_ResultSets[m_ResultSetIndex];
    }


    /**
        Moves to the next ResultSet, if one is available, and closes the previous one.
        Returns true if there is a next ResultSet, false otherwise.
     */
    public boolean getMoreResults() throws SQLException {
        // A true result closes the previous result set. Moving past the last one returns false,
        // and that result set stays open until the next clearResultSets.
        boolean bNext = false;
        // What follows is a result set or nothing, never an update count.
        m_rowCount = -1;
        if (m_ResultSets != null) {
            m_ResultSetIndex++;
            bNext = m_ResultSetIndex < m_ResultSets.length;
            if (bNext)
                m_ResultSets[m_ResultSetIndex - 1].close();
        }
        return bNext;
    }

    public void cancel() {}

    /**
     * Warnings are never recorded, so this is always null.
     */
    public final SQLWarning getWarnings() throws SQLException { return null; }

    public void clearWarnings() throws SQLException { }

    /**
        Returns the SQL command string that was last executed.
    */
    public String getCommand() {
        return m_sql;
    }

    protected void clearResultSets() {

        // Set first so the update count reads -1 even if closing a result set fails below.
        m_rowCount = -1;

        // A failure while closing is printed and not rethrown, so callers go on as if clearing
        // succeeded.
        try {

            if(m_ResultSets != null) {

                for (int i = 0; i < m_ResultSets.length; i++) {
                    m_ResultSets[i].close();
                }
            }

            m_ResultSets = null;

            resetResultSetIndex();

        } catch (SQLException aexcp) {
            aexcp.printStackTrace();
        }
    }


    public void finalize() {
        try {
            // Errors during finalization are ignored.
            close();
        } catch (SQLException aexcp) {
        }
    }

    /**
     * Builds one jdbcResultSet per result header and returns the first, or null when there are
     * none.
     */
    public ResultSet processResults() throws dbexcpException {
        int rsCount = m_apiStatement.getResultSetCount();
        resetResultSetIndex();

        // With no result sets, header 0 carries the update count, and the statement's resources
        // are released at once.
        if (rsCount == 0){
            apiResultHeader metaData = m_apiStatement.fetchMetaData(0);
            m_rowCount = metaData.getResultHeaderCount();
            m_apiStatement.releaseResources();
            m_ResultSets = null;
            return null;
        } else {
            // With result sets, the update count is -1.
            m_rowCount = -1;
            m_ResultSets = new ResultSet[rsCount];
        }

        for (int i = 0; i < rsCount; i++) {
            apiResultHeader metaData = m_apiStatement.fetchMetaData(i);
            m_ResultSets[i] = new jdbcResultSet(metaData, this);
        }
        return getResultSet();
    }

    void releaseResources() throws dbexcpException, SQLException {
        clearResultSets();
        if (m_apiStatement != null) {
            // no commit here: the result sets just closed and the updates committed their own
            // work, and a commit would close the cursors of the connection's other statements
            m_apiStatement.close();
        }
    }

    public apiStatement getApiStatement(){
        return m_apiStatement;
    }

    public void setEscapeProcessing(boolean enable) throws SQLException {
        // Always throws, whatever the argument.
        throw new SQLException("This Driver doesn't support escape processing.");
    }

    int getResultSetIndex(){
        return m_ResultSetIndex;
    }

    void resetResultSetIndex(){
        m_ResultSetIndex = 0;
    }

    /**
     * @return the connection that created this statement, null if it was made on an
     * apiConnection directly
     */
    public java.sql.Connection getConnection() throws SQLException {
        return m_Connection;
    }

    /**
     * The result sets are always forward-only.
     */
    public int getResultSetType() throws SQLException {
        return ResultSet.TYPE_FORWARD_ONLY;
    }

    /**
     * The result sets are always read-only.
     */
    public int getResultSetConcurrency() throws SQLException {
        return ResultSet.CONCUR_READ_ONLY;
    }

    public boolean isClosed() throws SQLException {
        return m_bClosed;
    }

    public void addBatch(String p1) throws SQLException {
        String s[] = { "addBatch" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public void clearBatch() throws SQLException {
        String s[] = { "clearBatch" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public void closeOnCompletion() throws SQLException {
        String s[] = { "closeOnCompletion" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public boolean execute(String p1, int[] p2) throws SQLException {
        String s[] = { "execute" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public boolean execute(String p1, String[] p2) throws SQLException {
        String s[] = { "execute" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public boolean execute(String p1, int p2) throws SQLException {
        String s[] = { "execute" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public int[] executeBatch() throws SQLException {
        String s[] = { "executeBatch" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public int executeUpdate(String p1, int[] p2) throws SQLException {
        String s[] = { "executeUpdate" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public int executeUpdate(String p1, String[] p2) throws SQLException {
        String s[] = { "executeUpdate" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public int executeUpdate(String p1, int p2) throws SQLException {
        String s[] = { "executeUpdate" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public int getFetchDirection() throws SQLException {
        String s[] = { "getFetchDirection" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public int getFetchSize() throws SQLException {
        String s[] = { "getFetchSize" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public ResultSet getGeneratedKeys() throws SQLException {
        String s[] = { "getGeneratedKeys" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public boolean getMoreResults(int p1) throws SQLException {
        String s[] = { "getMoreResults" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public int getResultSetHoldability() throws SQLException {
        String s[] = { "getResultSetHoldability" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public boolean isCloseOnCompletion() throws SQLException {
        String s[] = { "isCloseOnCompletion" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public boolean isPoolable() throws SQLException {
        String s[] = { "isPoolable" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public boolean isWrapperFor(Class<?> p1) throws SQLException {
        String s[] = { "isWrapperFor" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public void setFetchDirection(int p1) throws SQLException {
        String s[] = { "setFetchDirection" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public void setFetchSize(int p1) throws SQLException {
        String s[] = { "setFetchSize" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public void setPoolable(boolean p1) throws SQLException {
        String s[] = { "setPoolable" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }

    public <T> T unwrap(Class<T> p1) throws SQLException {
        String s[] = { "unwrap" };
        throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    }
}
