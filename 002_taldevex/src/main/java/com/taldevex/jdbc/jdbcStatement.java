package com.taldevex.jdbc;

import com.taldevex.api.apiConn;
import com.taldevex.api.apiStmt;
import com.taldevex.api.apiMetaData;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.dtValue;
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
 * Result set type, concurrency and holdability are packed into flags. 0xf holds the type (0x1
 * forward only, 0x2 scroll insensitive, 0x4 scroll sensitive), 0xf0 the concurrency (0x10 read
 * only, 0x20 updatable) and 0xf00 the holdability (0x100 close at commit, 0x200 hold over commit).
 * The getResultSet* methods decode the same bits.
 */
public class jdbcStatement extends jdbcObject implements Statement {

    public static final int RETURN_GENERATED_KEYS = 1;
    public static final int NO_GENERATED_KEYS     = 2;

    protected apiStmt        apiStatement;
    protected apiConn         apiConnection;
    protected jdbcConnection connection;
    protected ResultSet[] resultSets      = null; // The ResultSet list.
    protected int         currentResultIndex = -1;
    protected boolean     closed          = false; // Are we closed?
    protected int         updateCount; // What update count did we get, if any
    protected String      command         = null; // The current command.
    protected boolean     escapeProcessing = true; // Are we escaping processing.
    protected int         flags; // Flags defining the result type attributes
    protected int         fetchSize; // Current fetch size.
    protected int         fetchDirection; // Current fetch direction: 1 forward, 2 reverse, 4 unknown
    protected int         maxRows          = 0;            // The maximum row count
    protected int         queryTimeout = 0; // Current query timeout
    private jdbcConnection      owningConnection; // Who allocated us?

    // Other members
    private int         maxFieldSize     = 0;            // Current maximum field length
    private int         reserved         = 0;
    private int         seqNum;                          // Our sequence number
    private int         debugSeq; // Sequence number used for debugging output only
    private Vector batch;

    // States
    private static final int     STATE_IDLE =   0;
    private static final int     STATE_ACTIVE = 1;
    private static final int     STATE_DONE =   2;

    public jdbcStatement() {}

    public jdbcStatement( jdbcConnection connection, int seqNum ) throws SQLException
    {
        try {
            this.updateCount = 0;
            this.apiStatement = null;
            this.apiConnection = connection.getApiConnection();
            // Forward only, read only; holdability follows the connection.
            this.flags = 0x11
                         | (apiConnection.isHoldCursors() ? 0x200
                         : 0x100);
            this.seqNum = seqNum;
            this.updateCount = 0;
            this.connection = connection;
            resetResultIndex();
            // This replaces the seqNum argument with the connection's next number, and logDebug
            // prints that value.
            this.seqNum = this.connection.getNextStmtSeqNum();
            this.batch = new Vector();
            this.fetchSize  = apiConnection.getDefaultFetchSize();
            this.fetchDirection = 1;
        } catch (dbexcpException ex) {
            throw ex.getSQLException();
        }
    }

    /**
     * Advanced statement constructor
     * See JDBC docs for complete desc.
     */
    public jdbcStatement( jdbcConnection connection,
                             int seqNum,
                             int resultSetType,
                             int resultSetConcurrency) throws SQLException
    {
        // Builds the flags with close-at-commit, then may switch them to hold when the database
        // property is set. For example, 0x111 masked with 0xff gives 0x11, which becomes 0x211.
        this(connection, seqNum, resultSetType, resultSetConcurrency, ResultSet.CLOSE_CURSORS_AT_COMMIT);
        if (sessionManager.getCurrentDatabase().getDbProps().getBooleanValue("cursor.holdAcrossCommit")) {
            this.flags &= 0xff;
            this.flags |= 0x200;
        }
    }

    /**
     * Advanced statement constructor
     * See JDBC docs for complete desc.
     */
    public jdbcStatement( jdbcConnection connection,
                             int seqNum,
                             int resultSetType,
                             int resultSetConcurrency,
                             int resultSetHoldability) throws SQLException
    {
        this(connection, seqNum);
        // Drops the defaults from the two-argument constructor so only the three given values set
        // the flags. Fetch size and direction keep their defaults. Example: scroll insensitive,
        // updatable and hold give 0x2 | 0x20 | 0x200 = 0x222.
        this.flags = 0;
        try {
            switch (resultSetType) {

                case ResultSet.TYPE_FORWARD_ONLY:
                    this.flags |= 0x1;
                    break;
                case ResultSet.TYPE_SCROLL_INSENSITIVE:
                    this.flags |= 0x2;
                    break;
                case ResultSet.TYPE_SCROLL_SENSITIVE:
                    this.flags |= 0x4;
                    break;
                default:
                    throw new dbexcpException(25017,
                                              new Integer(resultSetType).toString());
                }

            switch (resultSetConcurrency) {

                case ResultSet.CONCUR_READ_ONLY:
                    this.flags |= 0x10;
                    break;
                case ResultSet.CONCUR_UPDATABLE:
                    this.flags |= 0x20;
                    break;
                default:
                    throw new dbexcpException(25018,
                                              new Integer(resultSetConcurrency).toString());
                }

            switch (resultSetHoldability) {
                case ResultSet.HOLD_CURSORS_OVER_COMMIT:
                    this.flags |= 0x200;
                    break;
                case ResultSet.CLOSE_CURSORS_AT_COMMIT:
                    this.flags |= 0x100;
                    break;
                default:
                   // Holdability values that are not valid throw the same error code as
                   // concurrency values that are not valid.
                   throw new dbexcpException(25018,
                                              new Integer(resultSetHoldability).toString());
            }

        } catch (dbexcpException ex) {
            throw ex.getSQLException();
        }
    }

    /**
     * Execute the query and set the resultset.
     *
     * See JDBC docs for complete desc.
     */

    public ResultSet executeQuery(String sql) throws SQLException
    {
        // With needResult 1, a statement that yields no result set fails with 86034 instead of
        // returning null.
        executeInternal(sql, 1, NO_GENERATED_KEYS);
        return getResultSet();
    }

    /**
     * Shared method to execute statement.
     */
    private boolean executeInternal(String sql, int needResult, int autoGenMode) throws SQLException {
        String cmd;   // The parsed command.
        boolean created   = false;
        boolean hasResult = false;

        try {
            // Check that we are open.
            checkOpen();

            // Clear any pending warnings.
            apiConnection.clearWarnings();

            // Clear any existing results.
            this.clearResults();

            // Set up the command and the statement.
            this.command = sql;
            // Only the first execute creates the apiStatement; later executes reset and reuse it.
            if (apiStatement != null) {
                apiStatement.reset();
            } else {
                apiStatement = apiConnection.createStatement();
                apiStatement.setQueryTimeout(queryTimeout);
            }
            if (isTracing()) {
                logDebug(" execute \" " + command + " \" ");
            }
            if (escapeProcessing) {
                cmd = jdbcParser.parseEscapeSyntax(command);
                apiStatement.execute(cmd);
            } else {
                apiStatement.execute(command);
            }

            // The result check runs before any rows are fetched, so a wrong kind of statement
            // fails without building result sets.
            hasResult = apiStatement.hasResultSet();

            switch (needResult) {

                case 1: // Must have result.
                    if (!hasResult) {
                        throw new dbexcpException(86034);
                    }
                    break;
                case 2: // Should have no result.
                    if (hasResult) {
                        throw new dbexcpException(86006);
                    }
                    break;
            }

            // Fetch the results and create a ResultSet for each one.

            apiStatement.setFetchMode(autoGenMode);
            apiStatement.fetchRows(flags,
                                   fetchDirection == 2,
                                   maxRows);
            
           
            // Once database shutdown has started, no result sets are built. The statement is
            // marked closed and returns false, so getResultSet gives null.
            if (!sessionManager.getCurrentDatabase().isShutdownCalled()) {
               created = createResultSets();
            } else {
                closed = true;
            } 

	    // The update counts -1000 and -1001 are turned into errors.
	    if
	    (
		(
		!sessionManager.getSessionManager().getNewEmbeddedFlag() ||
		sessionManager.getSessionManager().getServerFlag()
		)  &&
		(
		(updateCount == -1000) || 
		(updateCount == -1001)
		)
	    )
	    {
		// These two update counts become errors only when the session is not the new embedded kind
		// or is a server session. Otherwise they are returned to the caller as they are.
		if (updateCount == -1000)
		{
		   throw new dbexcpException(90000);
		}
		else if (updateCount == -1001)
		{
		   throw new dbexcpException(90001);    
		}	       
	    }	    	  

        } catch (dbexcpException ex) {
            throw ex.getSQLException();
        }
        return created;
    }

    /**
     * Execute an update.
     *
     * See JDBC docs for complete desc.
     */

   public int executeUpdate(String sql) throws SQLException {
        // Run the statement.

       executeInternal(sql, 2, NO_GENERATED_KEYS);

        // Return the update count.
       return updateCount;
    }

   public int executeUpdate(String sql, int autoGenKeys) throws SQLException
    {
        executeInternal(sql, 2, autoGenKeys);
        return updateCount;
    }


    /**
     * Execute the given specified statement. Affected resultset are affected
     * like in JDBC.
     *
     * See JDBC docs for complete desc.
     */

    public boolean execute(String sql) throws SQLException {
        executeInternal(sql, 0, NO_GENERATED_KEYS);
        // Returns true when the first result is a result set, and false when it is an update
        // count.
        return getResultSet() != null;
    }

    public boolean execute(String sql, int autoGenKeys) throws SQLException
    {
        executeInternal(sql, 0, autoGenKeys);
        return getResultSet() != null;
    }


    /**
     * Return the generated keys, or an empty result set if there are none.
     */
    public ResultSet getGeneratedKeys() throws SQLException
    {
        try {
            checkOpen();
            // If no generated keys, then return an empty result set.
            collxnVector methods = apiStatement.getGeneratedKeys();
            jdbcTmpResultSet resultSet = new jdbcTmpResultSet();

            if (methods == null) {
                return resultSet;
            }

            // Construct a new resultset.
            collxnVector columns = new collxnVector();
            columns.addElement( apiStatement.getGeneratedKeyColumn());
            resultSet.setMetaData(new jdbcResultSetMetaData(new apiMetaData(columns)));
            collxnIEnumerator vec = methods.elements();
            while (vec.hasMoreElements()) {
                dtValue method = (dtValue) vec.nextElement();
                Object row[] = new Object[1];
                row[0] = method.toString();
                resultSet.appendRow(row);
            }
            return resultSet;
        } catch (dbexcpException ex) {
            throw ex.getSQLException();
        }
    }

    /**
     * Execute a batch. Returns an array containing the update counts.
     *
     * See JDBC docs for complete desc.
     */
    public int[] executeBatch() throws BatchUpdateException {
        // p counts the items that succeeded, so the partial counts in the BatchUpdateException
        // hold exactly the updates already run.
        String sqlinst;
        int p   = 0;
        int ret[] = null;

        try {
            try {
                checkOpen();

                // Allocate the array to hold the return codes
                ret = new int[batch.size()];

                // Work through each of the items.
                for (Enumeration e = batch.elements(); e.hasMoreElements();) {

                    // Get the next instruction.
                    sqlinst = (String) e.nextElement();

                    // SELECT is not allowed in a batch
                    if (sqlinst.toUpperCase().trim().startsWith("SELECT")) {
                        // The check ignores case and leading whitespace, so " select ..." is
                        // rejected too.
                        throw new dbexcpException(86006);
                    }
                    // Each item goes through executeUpdate, which clears the previous item's
                    // results and also rejects statements that return rows.
                    ret[p] = this.executeUpdate(sqlinst);
                    p++;
                }
            } catch (dbexcpException ex) {
                throw ex.getSQLException();
            }
        }
        catch (SQLException ex) {
            // We need to create a batch update exception.
            int st[] = new int[p];
            // If checkOpen failed, p is 0 and ret is never read. If the third of five items fails,
            // st holds the first two counts.
            for (int i =0; i < st.length; i++) {
                st[i] = ret[i];
            }
            BatchUpdateException exc = new BatchUpdateException(ex.getMessage(), ex.getSQLState(), ex.getErrorCode(), st);
            throw exc;
        }
        finally {
            // Clear the batch, whatever has or has not been done.
            batch.removeAllElements();
        }
        // Finish
        return ret;
    }

    /**
     * Close this statement. Also, go through the resultsets and close them.
     *
     * See JDBC docs for complete desc.
     */

    public void close() throws SQLException {
        try {
            // Nothing happens when already closed or when no statement has been executed yet.
            if (!this.closed && apiStatement != null) {

                // A statement held over commit is only marked closed;
                // its apiStatement stays open.
                if (!apiStatement.isHeldOverCommit()) {
                    apiConnection.checkOpen();
                    if (isTracing()) {
                        logDebug(" Close Statement. ");
                    }
                    this.clearResults();
                    apiStatement.close();
                    releaseResources();
                } else {
                    // The apiStatement is neither closed nor released here, so its fields stay
                    // set.
                    this.clearResults();
                    closed = true;
                }

                // Both branches remove the statement from its owning connection's list.
                unregister(); // Remove statement from the connection's statement list
            }

        } catch (dbexcpException ex) {
            throw ex.getSQLException();
        }
    }

    /**
     * Return current result set. Null if we have none.
     *
     * See JDBC docs for complete desc.
     */

    public ResultSet getResultSet() {
        // resultSets is null after an update, after clearResults and after close.
        if (resultSets == null || currentResultIndex >= resultSets.length) {
            return null;
        } else {
            return resultSets[currentResultIndex];
        }
    }

    /**
     * Return update count (see JDBC doc).
     *
     * See JDBC docs for complete desc.
     */

    public int getUpdateCount() throws SQLException {
        return updateCount;
    }

    /**
     * Are there more results?
     *
     * See JDBC docs for complete desc.
     */

    public boolean getMoreResults() throws SQLException {

        boolean more = false;

        if (resultSets != null) {
            // Moves to the next result, closes the previous result set and advances the
            // apiStatement to match.
            currentResultIndex++;

            more = (currentResultIndex < resultSets.length);

            // close previous before ref to next
            if ((currentResultIndex - 1) < resultSets.length)
            {
               resultSets[currentResultIndex - 1].close();
               apiStatement.advanceRow();
            }
        }

        // Clear the update count
        updateCount = -1;
        // Done.
        return more;
    }

    /**
     * Get current maximum field length.
     *
     * See JDBC docs for complete desc.
     */

    public int getMaxFieldSize() throws SQLException {
        return maxFieldSize;
    }

    /**
     * Set the current maximum field length.
     *
     * See JDBC docs for complete desc.
     */
    public void setMaxFieldSize(int max) throws SQLException {
        try {
            checkOpen();

            // Zero is allowed. Negative sizes fail with 86033 and leave the stored value
            // unchanged.
            if (max < 0) {
                throw new dbexcpException(86033,
                                              Integer.toString(max));
            }

        } catch (dbexcpException ex) {
            throw ex.getSQLException();
        }
        maxFieldSize = max;
    }

    /**
     * Get current maximum row count.
     *
     * See JDBC docs for complete desc.
     */
    public int getMaxRows() throws SQLException {
        return maxRows;
    }

    /**
     * Set the current maximum row count.
     *
     * See JDBC docs for complete desc.
     */
    public void setMaxRows( int max ) throws SQLException {
        try {
            checkOpen();

            // Zero is allowed. The value is passed to fetchRows at the next execute and does not
            // affect result sets that already exist.
            if (max < 0) {
              throw new dbexcpException(86032,
                                              Integer.toString(max));
            }

        } catch (dbexcpException ex) {
            throw ex.getSQLException();
        }
        maxRows = max;
    }

    public void setEscapeProcessing( boolean val ) throws SQLException {
        escapeProcessing = val;
    }

    public int getQueryTimeout() throws SQLException
    {
        return queryTimeout;
    }

    public void setQueryTimeout(int queryTimeout) throws SQLException {
        try {
            checkOpen();
            // Negative values fail with 86035 and the stored value is left unchanged.
            if (queryTimeout < 0) {
                throw new dbexcpException(86035,
                                              Integer.toString(queryTimeout));
            }
            this.queryTimeout = queryTimeout;
            if (apiStatement != null) {
               apiStatement.setQueryTimeout(queryTimeout);
            }
        } catch (dbexcpException ex) {
            throw ex.getSQLException();
        }
    }

    /**
     * Cancel the current query.
     *
     * See JDBC docs for complete desc.
     */
    public void cancel() throws SQLException {
        try {
            checkOpen();
            if (apiStatement != null) {
                if (isTracing()) {
                    logDebug(" Cancel");
                }
                // Only marks the statement. Before the first execute there is no apiStatement and
                // the call does nothing.
                apiStatement.markCancelled();
            }
        } catch (dbexcpException ex) {
            throw ex.getSQLException();
        }
    }

    /**
     * Returns top warning.
     */
    public final SQLWarning getWarnings() throws SQLException {
        try {
            return apiConnection.getWarnings();
        } catch (dbexcpException ex) {
            throw ex.getSQLException();
        }
    }

    /**
     * Clear the warning chain.
     */
    public final void clearWarnings() throws SQLException {
        apiConnection.clearWarnings();
        return;
    }

    /**
     * Cursor names are not supported; always throws.
     */
    public void setCursorName(String name) throws SQLException {
        try {
            checkOpen();
            throw new dbexcpException(86009, new Object[]
                                      {"setCursorName"});
        } catch (dbexcpException ex) {
            throw ex.getSQLException();
        }
    }

    /**
     * Add a statement to the batch. SELECT statements are rejected when
     * the batch is executed.
     */
    public void addBatch(String item) throws SQLException {
        batch.addElement(item);
    }

    /**
     * Clear the existing batch.
     */
    public void clearBatch() throws SQLException {
        batch.removeAllElements();
    }

    /**
     * Get the connection that holds this statement.
     */
    public Connection getConnection() throws SQLException {
        return connection;
    }

    /**
     * Return the jdbc connection that holds this statement.
     */
    jdbcConnection getJdbcConnection() {
        return connection;
    }

    /**
     * Return current result set concurrency for this statement
     */
    public int getResultSetConcurrency() throws SQLException {
        // Any concurrency bits other than 0x20 are read as read only.
        switch (flags & 0xf0) {

            case 0x20:
                return ResultSet.CONCUR_UPDATABLE;
            default:
                return ResultSet.CONCUR_READ_ONLY;
        }
    }

    /**
     * Return current result set type for this statement.
     */
    public int getResultSetType() throws SQLException {
        switch (flags & 0xf) {

            case 0x2:
                return ResultSet.TYPE_SCROLL_INSENSITIVE;
            case 0x4:
                return ResultSet.TYPE_SCROLL_SENSITIVE;
            default:
                return ResultSet.TYPE_FORWARD_ONLY;
        }
    }

    /**
     * Return current result set fetch direction for this statement.
     */
    public int getFetchDirection() throws SQLException {
        switch (fetchDirection) {

            case 2:
                return ResultSet.FETCH_REVERSE;
            case 4:
                return ResultSet.FETCH_UNKNOWN;
            default:
                return ResultSet.FETCH_FORWARD;
        }
    }

    /**
     * Set result set fetch direction for this statement.
     */
    public void setFetchDirection(int direction) throws SQLException
    {
        try {
            checkOpen();
            // The stored codes are internal: 1 forward, 2 reverse, 4 unknown. fetchRows receives
            // only whether the code is 2.
            switch (direction) {

                case ResultSet.FETCH_FORWARD:
                    fetchDirection = 1;
                    break;

                case ResultSet.FETCH_REVERSE:
                    // Reverse fetching is refused for forward-only statements.
                    if ((flags & 0xf) == 0x1) {
                        throw new dbexcpException(25019);
                    }
                    fetchDirection = 2;
                    break;

                case ResultSet.FETCH_UNKNOWN:
                    fetchDirection = 4;
                    break;
                default:
                    throw new dbexcpException(25218);
            }
        } catch (dbexcpException ex) {
            throw ex.getSQLException();
        }
    }

    /**
     * Return current fetch size for this statement.
     */
    public int getFetchSize() throws SQLException {
        return fetchSize;
    }

    /**
     * Set the fetch size for this statement. A size of zero restores the
     * connection's default fetch size.
     */
    public void setFetchSize(int size) throws SQLException
    {
        try {
            checkOpen();
            // Zero restores the connection default. Negative sizes fail with 86031.
            if (size < 0) {
                throw new dbexcpException(86031, new Object[]
                                          {new Integer(size)});
            } else if (size > 0) {
                fetchSize = size;
            } else {
                fetchSize = apiConnection.getDefaultFetchSize();
            }
        } catch (dbexcpException ex) {
            throw ex.getSQLException();
        }
    }

    /**
     * Not supported - reported through jdbcDatabaseMetaData.notSupported.
     */
    public boolean getMoreResults(int current) throws SQLException {
        jdbcDatabaseMetaData.notSupported("getMoreResults");
        return false;
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
        jdbcDatabaseMetaData.notSupported("executeUpdate");
        return -1;
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException {
        jdbcDatabaseMetaData.notSupported("executeUpdate");
        return -1;
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException {
        jdbcDatabaseMetaData.notSupported("execute");
        return false;
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException {
        jdbcDatabaseMetaData.notSupported("execute");
        return false;
    }

    public int getResultSetHoldability() throws SQLException {
        // Anything other than 0x200, including no holdability bits, is reported as close at
        // commit.
        switch (flags & 0xf00) {

            case 0x200:
                return ResultSet.HOLD_CURSORS_OVER_COMMIT;
            default:
                return ResultSet.CLOSE_CURSORS_AT_COMMIT;
        }
    }

    /////////////////////////////////////////////////////////////////////
    // Internal methods
    /////////////////////////////////////////////////////////////////////

    public apiStmt getApiStatement() {
        return apiStatement;
    }

    public String getCommand() {
        return command;
    }

    public boolean fetchBlock(collxnVector rows, collxnVector updates) throws dbexcpException {
        return apiStatement.fetchBlock(rows, updates);
    }

    public apiMetaData[] fetchMetaDataArray() throws dbexcpException {
        return apiStatement.fetchMetaDataArray();
    }

    jdbcResultSetMetaData getStatementMetaData() {
        // A plain statement has no metadata before execution.
        return null;
    }

    int getSeqNum() {
        return seqNum;
    }

    /**
     * Does nothing before the first execute, because there is no apiStatement to limit yet.
     */
    void applyLimit(int maxRows) throws dbexcpException {
        if (apiStatement !=  null) {
            apiStatement.setLimit(maxRows);
        }
    }

    int getFlags() {
        return flags;
    }

    protected int getResultSetIndex() {
        return currentResultIndex;
    }

    /////////////////////////////////////////////////////////////////////
    // Protected methods
    /////////////////////////////////////////////////////////////////////

    // Create the resultsets from the internal API results.
    protected final boolean createResultSets() throws dbexcpException {

        // Query the apiStatement for the number of results and create a
        // ResultSet for each one. Either there are result sets or there
        // is an update count.
        int rowBound = apiStatement.getResultCount();

        if (rowBound == 0) {
            // No result sets then.

            updateCount = apiStatement.getUpdateCount();
            resultSets = null;
        } else {
            int             done = 0;
            updateCount = -1;
            resultSets = new jdbcResultSet[rowBound];

            for (;done < rowBound; done++) {

                // Set the result and get the result set.
                if (apiStatement.isRowSet()) {
                    // Row-set results are built without metadata. Other results get metadata per
                    // index.
                    resultSets[done] = new jdbcNewRowSet(null,
                                           this, done);
                } else {
                    apiMetaData rsmd = null;

                    // Subclasses may supply the metadata of the first result.
                    if (done == 0) {
                        // getInitialMetaData is asked only for the first result. A null answer
                        // falls back to the statement's own metadata.
                        rsmd = getInitialMetaData();
                    }

                    if (rsmd == null) {
                        rsmd = apiStatement.getResultMetaData(done);
                    }
                    resultSets[done] = new jdbcResultSet(rsmd, this, done);
                }

                if (isTracing()) {
                    logDebug(" Created ResultSet Rs" + Integer.toString(debugSeq));
                }

            }
        }
        return resultSets != null;
    }

    protected void resetResultIndex() {
        currentResultIndex = 0;
    }

    /**
     * Sets the current ResultSet so that getResultSet can return it to the
     * caller.
     */
    protected void setCurrentResultSet(ResultSet rs) {
        // Needs resultSets to be non-null, which means it can only be called after an execute that
        // produced result sets.
        resultSets[currentResultIndex] = rs;
    }

    /**
     * Clear the results and close down the resultsets.
     */
    protected void clearResults() {
        // Slots that are null are skipped. A close failure is printed, not thrown, so an execute
        // or close can go on.
        updateCount = -1 ;

        try {
            if (resultSets != null) {
                for (int i = 0; i < resultSets.length; i++) {
                    if (!(resultSets[i] == null)) { resultSets[i].close();}
                }
            }

            resultSets = null;
            resetResultIndex();
        }//end try
        catch (SQLException e)
        {
           e.printStackTrace();
        }//end catch
    }

    protected int getApiResult() {
        return apiStatement.getResult();
    }

    protected void logDebug(String info) {
        // For example, seqNum 7 and " Cancel" give " Stmt7 Cancel". The extra 10 only sizes the
        // buffer.
        StringBuffer temp = new StringBuffer(info.length() + 10);
        temp.append(" Stmt");
        temp.append(Integer.toString(seqNum));
        temp.append(info);
        sessionManager.printDebugInfo(temp.toString());
    }


    protected int nextDebugSeq() {
        return ++debugSeq;
    }

    protected apiMetaData getInitialMetaData() throws dbexcpException {
        return null;
    }

    protected int getApiOptions() {
        // A nonzero option value from the apiStatement takes precedence. Zero falls back to the
        // statement's own flags.
        int opts = apiStatement.getOptions();
        return (opts == 0 ? flags : opts);
    }

    /////////////////////////////////////////////////////////////////////
    // Utility Methods
    /////////////////////////////////////////////////////////////////////

    int getDefaultFetchSize() throws dbexcpException {
        return apiConnection.getDefaultFetchSize();
    }

    boolean isTracing() throws dbexcpException {
        return apiConnection.isTracing();
    }

    boolean isTracingQueries() throws dbexcpException {
        return apiConnection.isTracingQueries();
    }

    boolean isTracingResults() throws dbexcpException {
        return apiConnection.isTracingResults();
    }

    private void clearReserved() {
    }

    protected void checkOpen() throws dbexcpException {
        // The connection is checked first, so a closed connection reports its own error before
        // 86005.
        apiConnection.checkOpen(); // Make sure the parent connection is open.
        if (closed) {
            throw new dbexcpException(86005);
        }
    }

    // Release all resources.... called from close and finalize.
    private void releaseResources() {
        // After this, checkOpen fails with 86005 and getConnection returns null.
        closed = true;
        apiStatement = null;
        connection = null;
        command = null;
        resultSets = null;
    }

    // Statement registration methods to maintain a list of active
    // statements for each connection.
    void registerOwner(jdbcConnection who) {
        owningConnection = who;
    }

    void unregister() {
        // Does nothing unless registerOwner was called.
        if ( owningConnection != null ) {
            owningConnection.removeStatement(this);
        }
    }

    public ResultSet[] getAllResultSets() {
       return resultSets;
    }

    /**
     * Finalizer - releases the API statement if still open.
     */
    protected void finalize() throws Throwable {
        if (!closed && apiStatement != null) {
            // The finalizer thread runs apart from callers, so closing happens under the
            // connection lock.
            synchronized (apiConnection.getLock()) {
                apiStatement.close();
            }
            releaseResources();
        }
    }
}
