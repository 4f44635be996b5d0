/*
 * Client-side JDBC Statement that runs SQL on a remote server by sending requests over a pair of
 * data streams and reading the replies. Remote calls follow one pattern: lock the connection's
 * monitor, send a request named by a numeric method id (or by a signature string for the timeout
 * and cancel calls) with serializable parameters, then read the reply with handlePrimitiveResponse
 * or handleJDBCObjectResponse. Query results come back as a server-side object id, which is
 * wrapped in a netJDBCResultSet or netJDBCNewRowSet using the same streams. The statement keeps
 * the last SQL text and the current result set. It closes the old result set before each execution
 * and asks the connection to close open result sets after commits, rollbacks and failures.
 */
package com.taldevex.net;

import com.taldevex.dbexcp.dbexcpException;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

/**
 * A statement handle whose state lives on the server under the object id set in the constructor.
 * The request and reply helpers and sessionProps come from netJDBCPrimitives.
 */
public class netJDBCStatement
    extends netJDBCPrimitives
    implements Statement {
  /**
   * These have the same values as java.sql.Statement's constants. They are passed unchanged as the
   * second argument of the generated-keys execute and executeUpdate overloads.
   */
  public static final int RETURN_GENERATED_KEYS = 1;
  public static final int NO_GENERATED_KEYS = 2;
  private String resourceBundleName = "com.taldevex.resource.resourceNetJDBCStatement";
  /**
   * Every request and reply for this statement goes through these two streams, and each result set
   * created here gets the same pair.
   */
  protected DataOutputStream outputStream;
  protected DataInputStream inputStream;
  protected netJDBCConnection connection;
  /**
   * Set to true by close, by finalize, or when a server shutdown is detected after an execute. The
   * execute methods check it first and throw the statement-closed error.
   */
  protected boolean closed = false;
  /**
   * Last SQL text passed to an execute method. handleCommitOrRollback and isNewRowSetQuery call
   * methods on it, so it must be set before they run.
   */
  protected String sql = null;
  /**
   * Cached result of the last query. getResultSet returns it without a round trip, and it is
   * closed before the next execution.
   */
  protected ResultSet resultSet = null;

  public netJDBCStatement(netJDBCConnection connection,
                          DataOutputStream outputStream,
                          DataInputStream inputStream,
                          int statementobjectid) {
    this.connection = connection;
    this.outputStream = outputStream;
    this.inputStream = inputStream;
    // Links this object to the server-side statement, so the request helpers can address it.
    setObjectId(statementobjectid);
    // Session properties are taken from the connection through a cast to netJDBCPrimitives, so the
    // connection must extend that class or this line throws ClassCastException.
    super.sessionProps = ( (netJDBCPrimitives) connection).sessionProps;
  }

  public ResultSet executeQuery(String sql) throws SQLException {
    int resultsetobjid;
    try {
      if (closed) {
        throw new dbexcpException(dbexcpException.dbexcpStatementClosed);
      }
      // The previous result set is closed before the new request is sent, while the monitor is not
      // yet held.
      closeResultSet();
      this.sql = sql;
      // Holding the connection monitor keeps each request and its reply together, so another
      // thread's reply on the same streams cannot be read by mistake.
      synchronized (connection.getMonitor()) {
        resultSet = null;
        closed = false;
        Serializable[] params = new Serializable[1];
        params[0] = sql;
        sendMethodRequestByID(connection, outputStream,
                              (short) 41,
                              params);
        // The reply is the server-side id of the result set object, or the special value checked
        // below.
        resultsetobjid = handleJDBCObjectResponse(inputStream);
        // -10 means the server returned no result set object
        if (resultsetobjid == -10) {
          resultSet = null;
          return resultSet;
        }

        // The wrapper type depends on the SQL prefix. For example, "UNISYNC NEWSNAPSHOT t" gives a
        // netJDBCNewRowSet, and "SELECT * FROM t" gives a netJDBCResultSet.
        if (isNewRowSetQuery()) {
          resultSet = new netJDBCNewRowSet(connection, this,
                                           outputStream, inputStream,
                                           resultsetobjid);
        }
        else {
          resultSet = new netJDBCResultSet(connection, this,
                                           outputStream, inputStream,
                                           resultsetobjid);
        }
        return resultSet;
      }
    }
    catch (dbexcpException e) {
      // On any failure the connection closes its result sets as it does after a rollback. A
      // dbexcpException is then turned into the SQLException the JDBC caller expects.
      connection.closeResultSetsAfterRollback();
      throw e.getSQLException();
    }
    catch (SQLException e) {
      connection.closeResultSetsAfterRollback();
      throw e;
    }
  }

  public int executeUpdate(String sql) throws SQLException {
    int result = 0;
    // The SQL is stored even if the closed check below then throws.
    this.sql = sql;
    try {
      if (closed) {
        throw new dbexcpException(dbexcpException.dbexcpStatementClosed);
      }
      closeResultSet();
      synchronized (connection.getMonitor()) {
        closed = false;
        Serializable[] params = new Serializable[1];
        params[0] = sql;
        sendMethodRequestByID(connection, outputStream,
                              (short) 42,
                              params);
        // The reply must be a boxed Integer; any other type ends in ClassCastException.
        result = ( (Integer) handlePrimitiveResponse(inputStream)).intValue();
        // For COMMIT or ROLLBACK text, handleCommitOrRollback has already closed the result sets
        // in the matching mode. Any other statement closes them as after a commit. For example, "
        // commit work" becomes "COMMIT WORK", which calls closeResultSets(false) and skips this
        // branch.
        if (!handleCommitOrRollback()) {
          connection.closeResultSetsAfterCommit();
        }
        // -1000 and -1001 are the results that may accompany a server shutdown
        if (((result == -1000) ||
             (result == -1001)) &&
            isServerShutdown()) {
          closed = true; // If shutdown, then pointbase server connection is closed
        }
        return result;
      }
    }
    catch (dbexcpException e) {
      connection.closeResultSetsAfterRollback();
      throw e.getSQLException();
    }
    catch (SQLException e) {
      connection.closeResultSetsAfterRollback();
      throw e;
    }
  }

  public int executeUpdate(String sql, int autoGeneratedKeys) throws
      SQLException {
    int result = 0;
    this.sql = sql;
    try {
      if (closed) {
        throw new dbexcpException(dbexcpException.dbexcpStatementClosed);
      }
      closeResultSet();
      synchronized (connection.getMonitor()) {
        closed = false;
        Serializable[] params = new Serializable[2];
        params[0] = sql;
        // The key flag is boxed and sent without a local range check, so the server decides how to
        // treat values other than the two constants.
        params[1] = new Integer(autoGeneratedKeys);
        sendMethodRequestByID(connection, outputStream,
                              (short) 43,
                              params);
        result = ( (Integer) handlePrimitiveResponse(inputStream)).intValue();
        if (!handleCommitOrRollback()) {
          connection.closeResultSetsAfterCommit();
        }
        // -1000 and -1001 are the results that may accompany a server shutdown
        if (((result == -1000) ||
             (result == -1001)) &&
            isServerShutdown()) {
          closed = true; // If shutdown, then pointbase server connection is closed
        }
        return result;
      }
    }
    catch (dbexcpException e) {
      connection.closeResultSetsAfterRollback();
      throw e.getSQLException();
    }
    catch (SQLException e) {
      connection.closeResultSetsAfterRollback();
      throw e;
    }
  }

  public boolean execute(String sql) throws SQLException {
    boolean result = false;
    try {
      if (closed) {
        throw new dbexcpException(dbexcpException.dbexcpStatementClosed);
      }
      this.sql = sql;
      closeResultSet();
      synchronized (connection.getMonitor()) {
        resultSet = null;
        closed = false;
        Serializable[] params = new Serializable[1];
        params[0] = sql;
        sendMethodRequestByID(connection, outputStream,
                              (short) 38,
                              params);
        result = ( (Boolean) handlePrimitiveResponse(inputStream)).booleanValue();
        // Unlike executeUpdate, the shutdown check here does not depend on the returned value.
        if (isServerShutdown()) {
          closed = true; // If shutdown, then pointbase server connection is closed
        }
        // Commit or rollback handling runs only when no result set was produced. When result is
        // true, the open result set stays available for getResultSet.
        if (!result && !handleCommitOrRollback()) {
          connection.closeResultSetsAfterCommit();
        }
        return result;
      }
    }
    catch (dbexcpException e) {
      connection.closeResultSetsAfterRollback();
      throw e.getSQLException();
    }
    catch (SQLException e) {
      connection.closeResultSetsAfterRollback();
      throw e;
    }
  }

  public boolean execute(String sql, int autoGeneratedKeys) throws SQLException {
    boolean result = false;
    try {
      if (closed) {
        throw new dbexcpException(dbexcpException.dbexcpStatementClosed);
      }
      this.sql = sql;
      closeResultSet();
      synchronized (connection.getMonitor()) {
        resultSet = null;
        closed = false;
        Serializable[] params = new Serializable[2];
        params[0] = sql;
        params[1] = new Integer(autoGeneratedKeys);

        sendMethodRequestByID(connection, outputStream,
                              (short) 39,
                              params);
        // The reply is read as a Boolean, so true means the server has a result set waiting for
        // getResultSet.
        result = ( (Boolean) handlePrimitiveResponse(inputStream)).booleanValue();
        if (isServerShutdown()) {
          closed = true; // If shutdown, then pointbase server connection is closed
        }
        if (!result && !handleCommitOrRollback()) {
          connection.closeResultSetsAfterCommit();
        }
        return result;
      }
    }
    catch (dbexcpException e) {
      connection.closeResultSetsAfterRollback();
      throw e.getSQLException();
    }
    catch (SQLException e) {
      connection.closeResultSetsAfterRollback();
      throw e;
    }
  }

  public int[] executeBatch() throws SQLException {
    int[] result = null;
    try {
      if (closed) {
        throw new dbexcpException(dbexcpException.dbexcpStatementClosed);
      }
      closeResultSet();
      synchronized (connection.getMonitor()) {
        result = null;
        // No parameters are sent: the SQL strings were already queued on the server by addBatch.
        sendMethodRequestByID(connection, outputStream,
                              (short) 40,
                              null);
        // The server returns the update counts as an int array, one entry per queued statement.
        result = (int[]) handlePrimitiveResponse(inputStream);
        return result;
      }
    }
    catch (dbexcpException e) {
      connection.closeResultSetsAfterRollback();
      throw e.getSQLException();
    }
    catch (SQLException e) {
      connection.closeResultSetsAfterRollback();
      throw e;
    }
  }

  public void close() throws SQLException {
    // Nothing happens if the server has shut down or the statement is already closed. If the
    // connection is closed, the network call is skipped but the statement is still marked closed.
    if (!isServerShutdown() && (!closed)) {
      if (!connection.isClosed()) {
        closeResultSet();
        synchronized (connection.getMonitor()) {
          sendMethodRequestByID(connection, outputStream,
                                (short) 37,
                                null);
          handlePrimitiveResponse(inputStream);
        }
      }
      closed = true;
    }
  }

  public ResultSet getResultSet() throws SQLException {
    int resultsetobjid;
    synchronized (connection.getMonitor()) {
      // A cached result set is returned without contacting the server. Otherwise the server is
      // asked for its current result, for example after execute returned true.
      if (resultSet != null) {
        return resultSet;
      }
      synchronized (connection.getMonitor()) {
        resultsetobjid = 0;
        sendMethodRequestByID(connection, outputStream,
                              (short) 50,
                              null);
        resultsetobjid = handleJDBCObjectResponse(inputStream);
      }
      if (resultsetobjid == -10) {
        resultSet = null;
        return resultSet;
      }
      // The wrapper type is chosen from the last stored SQL text, as in executeQuery.
      if (isNewRowSetQuery()) {
        resultSet = new netJDBCNewRowSet(connection, this,
                                         outputStream, inputStream,
                                         resultsetobjid);
      }
      else {
        resultSet = new netJDBCResultSet(connection, this,
                                         outputStream, inputStream,
                                         resultsetobjid);
      }
      return resultSet;
    }
  }

  public ResultSet getGeneratedKeys() throws SQLException {
    int resultsetobjid = 0;
    synchronized (connection.getMonitor()) {
      sendMethodRequestByID(connection, outputStream,
                            (short) 46,
                            null);
      resultsetobjid = handleJDBCObjectResponse(inputStream);
    }
    if (resultsetobjid == -10) {
      return null;
    }
    // A null statement is passed, and the key result set is not stored in resultSet, so
    // closeResultSet and later executions do not close it.
    return new netJDBCResultSet(connection, null, outputStream,
                                inputStream,
                                resultsetobjid);
  }

  public int getUpdateCount() throws SQLException {
    int result;
    synchronized (connection.getMonitor()) {
      sendMethodRequestByID(connection, outputStream,
                            (short) 54,
                            null);
      // The server returns the update count as a boxed Integer.
      result = ( (Integer) handlePrimitiveResponse(inputStream)).intValue();
      return result;
    }
  }

  public boolean getMoreResults() throws SQLException {
    boolean result;
    synchronized (connection.getMonitor()) {
      sendMethodRequestByID(connection, outputStream,
                            (short) 49,
                            null);
      // The cached result set is dropped, so the next getResultSet call asks the server for the
      // result that follows.
      resultSet = null;
      result = ( (Boolean) handlePrimitiveResponse(inputStream)).booleanValue();
      return result;
    }
  }

  public int getMaxFieldSize() throws SQLException {
    int result;
    synchronized (connection.getMonitor()) {
      sendMethodRequestByID(connection, outputStream,
                            (short) 47,
                            null);
      result = ( (Integer) handlePrimitiveResponse(inputStream)).intValue();
      return result;
    }
  }

  public void setMaxFieldSize(int max) throws SQLException {
    synchronized (connection.getMonitor()) {
      Serializable[] params = new Serializable[1];
      params[0] = new Integer(max);
      sendMethodRequestByID(connection, outputStream,
                            (short) 58,
                            params);
      // The reply carries no value, but it must still be read so that the next request's reply is
      // read in the right place on the stream.
      handlePrimitiveResponse(inputStream);
    }
  }

  public int getMaxRows() throws SQLException {
    int result;
    synchronized (connection.getMonitor()) {
      sendMethodRequestByID(connection, outputStream,
                            (short) 48,
                            null);
      result = ( (Integer) handlePrimitiveResponse(inputStream)).intValue();
      return result;
    }
  }

  public void setMaxRows(int max) throws SQLException {
    synchronized (connection.getMonitor()) {
      Serializable[] params = new Serializable[1];
      params[0] = new Integer(max);
      sendMethodRequestByID(connection, outputStream,
                            (short) 59,
                            params);
      handlePrimitiveResponse(inputStream);
    }
  }

  public void setEscapeProcessing(boolean enable) throws SQLException {
    synchronized (connection.getMonitor()) {
      Serializable[] params = new Serializable[1];
      params[0] = new Boolean(enable);
      sendMethodRequestByID(connection, outputStream,
                            (short) 55,
                            params);
      handlePrimitiveResponse(inputStream);
    }
  }

  public int getQueryTimeout() throws SQLException {
    int result;
    synchronized (connection.getMonitor()) {
      // This call and the two that follow name the server method by signature text, not by numeric
      // id.
      sendMethodRequest(connection, outputStream,
                        "getQueryTimeout()",
                        null);
      result = ( (Integer) handlePrimitiveResponse(inputStream)).intValue();
      return result;
    }
  }

  public void setQueryTimeout(int seconds) throws SQLException {
    synchronized (connection.getMonitor()) {
      Serializable[] params = new Serializable[1];
      params[0] = new Integer(seconds);
      sendMethodRequest(connection, outputStream,
                        "setQueryTimeout( $int )",
                        params);
      handlePrimitiveResponse(inputStream);
    }
  }

  public void cancel() throws SQLException {
    synchronized (connection.getMonitor()) {
      sendMethodRequest(connection, outputStream, "cancel()", null);
      handlePrimitiveResponse(inputStream);
    }
  }

  public final SQLWarning getWarnings() throws SQLException {
    // Warnings are kept by the connection, so this statement shares them and clearWarnings clears
    // them for the whole connection.
    return connection.getWarnings();
  }

  public void clearWarnings() throws SQLException {
    connection.clearWarnings();
  }

  public void setCursorName(String name) throws SQLException {
    try {
      // The exception is thrown and caught at once, only to turn it into a SQLException.
      throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, new Object[] {"setCursorName"});
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }

  public void addBatch(String sql) throws SQLException {
    // The SQL is queued on the server, not kept locally. executeBatch runs the queue and
    // clearBatch empties it.
    Serializable[] params = new Serializable[1];
    params[0] = sql;
    synchronized (connection.getMonitor()) {
      sendMethodRequestByID(connection, outputStream,
                            (short) 34,
                            params);
      handlePrimitiveResponse(inputStream);
    }
  }

  public void clearBatch() throws SQLException {
    synchronized (connection.getMonitor()) {
      sendMethodRequestByID(connection, outputStream,
                            (short) 36,
                            null);
      handlePrimitiveResponse(inputStream);
    }
  }

  public Connection getConnection() throws SQLException {
    // Returns the netJDBCConnection passed to the constructor.
    return connection;
  }

  public int getResultSetConcurrency() throws SQLException {
    int result;
    synchronized (connection.getMonitor()) {
      sendMethodRequestByID(connection, outputStream,
                            (short) 51,
                            null);
      result = ( (Integer) handlePrimitiveResponse(inputStream)).intValue();
      return result;
    }
  }

  public int getResultSetType() throws SQLException {
    int result;
    synchronized (connection.getMonitor()) {
      sendMethodRequestByID(connection, outputStream,
                            (short) 53,
                            null);
      result = ( (Integer) handlePrimitiveResponse(inputStream)).intValue();
      return result;
    }
  }

  public int getFetchDirection() throws SQLException {
    int result;
    synchronized (connection.getMonitor()) {
      sendMethodRequestByID(connection, outputStream,
                            (short) 44,
                            null);
      result = ( (Integer) handlePrimitiveResponse(inputStream)).intValue();
      return result;
    }
  }

  public void setFetchDirection(int direction) throws SQLException {
    synchronized (connection.getMonitor()) {
      Serializable[] params = new Serializable[1];
      params[0] = new Integer(direction);
      sendMethodRequestByID(connection, outputStream,
                            (short) 56,
                            params);
      handlePrimitiveResponse(inputStream);
    }
  }

  public int getFetchSize() throws SQLException {
    int result;
    synchronized (connection.getMonitor()) {
      sendMethodRequestByID(connection, outputStream,
                            (short) 45,
                            null);
      result = ( (Integer) handlePrimitiveResponse(inputStream)).intValue();
      return result;
    }
  }

  public void setFetchSize(int rows) throws SQLException {
    synchronized (connection.getMonitor()) {
      Serializable[] params = new Serializable[1];
      params[0] = new Integer(rows);
      sendMethodRequestByID(connection, outputStream,
                            (short) 57,
                            params);
      handlePrimitiveResponse(inputStream);
    }
  }

  public boolean getMoreResults(int current) throws SQLException {
    // throwUnsupported always throws, so the return below is there only for the compiler. The same
    // holds for the following overloads.
    throwUnsupported("getMoreResults");
    return false;
  }

  public int executeUpdate(String sql, int[] columnIndexes) throws SQLException {
    throwUnsupported("executeUpdate");
    return -1;
  }

  public int executeUpdate(String sql, String[] columnNames) throws SQLException {
    throwUnsupported("executeUpdate");
    return -1;
  }

  public boolean execute(String sql, int[] columnIndexes) throws SQLException {
    throwUnsupported("execute");
    return false;
  }

  public boolean execute(String sql, String[] columnNames) throws SQLException {
    throwUnsupported("execute");
    return false;
  }

  public int getResultSetHoldability() throws SQLException {
    int result;
    synchronized (connection.getMonitor()) {
      sendMethodRequestByID(connection, outputStream,
                            (short) 52,
                            null);
      result = ( (Integer) handlePrimitiveResponse(inputStream)).intValue();
      return result;
    }
  }

  protected void throwUnsupported(String function) throws SQLException {
    try {
      // Wraps the not-supported error as a SQLException, using the same throw-and-catch pattern as
      // setCursorName.
      throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "p_Function");
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }

  protected void closeResultSet() throws SQLException {
    // The field is left pointing at the closed result set, and callers that run a new query
    // replace it.
    if (resultSet != null) {
      resultSet.close();
    }
  }

  /**
   * Checks the statement first and then the connection, and turns either failure into a
   * SQLException.
   */
  void ensureOpen() throws SQLException {
    try {
      if (closed) {
        throw new dbexcpException(dbexcpException.dbexcpStatementClosed);
      }
      connection.checkNotClosed();
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }

  boolean handleCommitOrRollback() {
    // Trimming and upper-casing make the check ignore case and leading spaces. It is a prefix
    // test, so "rollback to savepoint s" also counts as a rollback, and all result sets are closed
    // with closeResultSets(true). A true return tells the caller the result sets are already
    // handled.
    String trimmedSQL = sql.trim().toUpperCase();
    if (trimmedSQL.startsWith("COMMIT")) {
      connection.closeResultSets(false);
      return true;
    }
    if (trimmedSQL.startsWith("ROLLBACK")) {
      connection.closeResultSets(true);
      return true;
    }
    return false;
  }

  protected boolean isNewRowSetQuery() {
    // Unlike handleCommitOrRollback, this test is case-sensitive and does not trim. So " UNISYNC
    // NEWUPDATE" with a leading space, or a lowercase "unisync newupdate", returns false and gets
    // a plain netJDBCResultSet.
    if (sql.startsWith("UNISYNC NEWUPDATE")) {
      return true;
    }
    else if (sql.startsWith("UNISYNC NEWSNAPSHOT") ||
             sql.startsWith("UNISYNC JOINSNAPSHOT")) {
      return true;
    }
    else {
      return false;
    }
  }

  protected void finalize() throws Throwable {
    // When the garbage collector finalizes an unclosed statement, a release request is sent under
    // the monitor. The statement is then marked closed whether or not that call was made.
    if (!closed) {
      synchronized (connection.getMonitor()) {
        sendMethodRequestByID(connection, outputStream,
                              (short) 178,
                              null);
        handlePrimitiveResponse(inputStream);
      }
    }
    closed = true;
  }

    // JDBC methods of later versions than this driver implements: not supported.

    public boolean isClosed() throws java.sql.SQLException
    {
        // Each of these later-JDBC methods throws the not-supported SQLException at once, with no
        // server round trip.
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "isClosed()").getSQLException();
    }

    public void setPoolable(boolean p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setPoolable(boolean)").getSQLException();
    }

    public boolean isPoolable() throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "isPoolable()").getSQLException();
    }

    public void closeOnCompletion() throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "closeOnCompletion()").getSQLException();
    }

    public boolean isCloseOnCompletion() throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "isCloseOnCompletion()").getSQLException();
    }

    public <T> T unwrap(Class<T> p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "unwrap(Class)").getSQLException();
    }

    public boolean isWrapperFor(Class<?> p0) throws java.sql.SQLException
    {
        // Returns false for any class, matching unwrap, which refuses every request.
        return false;
    }
}
