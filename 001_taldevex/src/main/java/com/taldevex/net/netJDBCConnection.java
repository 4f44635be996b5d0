/*
 * Client side of a JDBC connection that passes most Connection calls to a remote server over one
 * socket, using request and response helpers inherited from netJDBCPrimitives. The constructor
 * parses a URL of the form prefix//host[:port]/path[;name=value...] into host, port, database
 * alias, create option and a property string. connect then opens the socket, checks the protocol,
 * sends the login data and, if the server asks for it, swaps in encrypted streams. Each remote
 * call checks the connection, takes the monitor lock, sends a request by numeric ID or by
 * method-signature string, and reads back either a primitive result or an object id, which becomes
 * a local statement or metadata object sharing the same streams. Shared state includes a cached
 * auto-commit flag, a table of open result sets closed on commit, rollback and close, and a
 * soft-reference statement cache used only for pooled connections.
 */
package com.taldevex.net;

import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnIntToObjHashtableEnum;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.jdbc.jdbcInfoConnection;
import com.taldevex.jdbc.jdbcInfoDriver;
import com.taldevex.jdbc.jdbcNativeSQL;
import com.taldevex.jdbc.jdbcSavepoint;
import com.taldevex.transxn.transxnXaResource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.Executor;

/**
 * Also serves as the XA resource and the connection-info object, so plain JDBC, XA and info calls
 * all share one socket, one pair of streams and one lock. hashCode returns the id the server
 * assigned, and openSocket sends it to attach further sockets to this connection.
 */
public class netJDBCConnection extends netJDBCPrimitives implements Connection, jdbcInfoConnection, transxnXaResource {
   // Socket connection to the server
   Socket socket = null;
   // Requests are sent to the server via this stream
   private DataOutputStream output;
   // We receive data from the server via this stream and if protocol requires it
   // we also decrypt the data being received
   private DataInputStream input;
   // Cached auto-commit state: -1 unknown, 0 off, 1 on
   private int autoCommitState = -1;
   /**
    * Driver that created the connection; it is passed to the metadata object, and getDriverInfo
    * casts it to jdbcInfoDriver.
    */
   private Driver driver = null;
   // What is the port number?
   private int port;
   // Is the connection closed?
   private boolean closed = true;
   /**
    * The whole URL is kept so that openSocket can parse host and port from it again later.
    */
   private String url;
   private String user;
   /**
    * Lock held around each request and its response in this class, so calls from different threads
    * never interleave on the shared streams; getMonitor hands it out to other code.
    */
   private Object monitor = new Object();
   /**
    * Open result sets keyed by an Integer of their hashCode, filled by putRSObject and emptied by
    * removeRSObject, closeResultSets and close.
    */
   private Hashtable resultSets = new Hashtable();
   /**
    * Built lazily by getMetaData and closed by close.
    */
   private netJDBCDatabaseMetaData metaData = null;
   // holds the id of current transaction
   private int xaTransactionId = 0;
   // pool connection object holds pool number that it is in
   private int poolConNum = -1;
   // statements registered for pooled connections
   private collxnIntToObjHashtable statementCache = null;
   // counter to keep track of number of statements
   private int counter = 0;
   // Id sent by the server during the handshake, also used as the hash code
   private int objectId;
   // Counter to keep track of savepoint numbers
   private int savepointCounter = 14579;
   
   /**
    * Parses the URL and establishes a network connection to an instance
    * of PointBase Server running on the host and port specified.
    */
   public netJDBCConnection(String url, String user, String password, Driver driver) throws SQLException {
      // Every dbexcpException raised while parsing or connecting is turned into a SQLException at
      // the end of the constructor.
      try {
         this.url = url;
         this.user = user;
         this.driver = driver;
         String allProps;
         // Determine server and port
         String sHost;
         String requestedDatabaseAlias;
         // Used unless the URL carries NEW or Create=true/force.
         String createOption = "create=false";
         // The prefix is removed by its length alone, so the caller must already have matched it;
         // the rest is split on '/'. Example: prefix + "host:9093/db/sub;create=true" gives the
         // host token "host:9093" and the path tokens "db" and "sub;create=true".
         StringTokenizer st = new StringTokenizer(url.substring("jdbc:pointbase://".length()), "/");
         try {
            sHost = st.nextToken();
            int s;
            // With no ':' the port stays 0, and buildPropertyString fills it in later.
            if ((s = sHost.indexOf(':')) != -1) {
               // host:port
               port = Integer.parseInt(sHost.substring(s + 1));
               sHost = sHost.substring(0, s);
            }
            // The remaining tokens are joined again with '/', so a database path may itself
            // contain slashes.
            String databasePath = st.nextToken();
            while (st.hasMoreTokens()) {
               databasePath += "/" + st.nextToken();
            }
            String sDBAlias = databasePath;
            // The path and the URL options are separated by ',' or ';'; the first piece is the
            // database name.
            st = new StringTokenizer(databasePath, ",;");
            databasePath = st.nextToken();
            // The alias sent to the server is upper-cased, e.g. "sample" becomes "SAMPLE".
            requestedDatabaseAlias = databasePath.toUpperCase();
            s = requestedDatabaseAlias.length();
            sDBAlias.substring(s + ((sDBAlias.length() == s) ? 0 : 1));
            Hashtable urlProps = new Hashtable();
            dbgaMain.mergeURLWithCmdLineProps(urlProps);
            // Each remaining option is either the bare word NEW or a name=value pair; a token that
            // does not split into exactly two non-empty parts on '=' is ignored.
            while (st.hasMoreTokens()) {
               String sToken = st.nextToken();
               if (sToken.equalsIgnoreCase("NEW")) { // Legacy code, same as "Create=True"
                  createOption = "create=true";
                  continue;
               }
               StringTokenizer st2 = new StringTokenizer(sToken, "=");
               if (st2.countTokens() == 2) {
                  String propName = st2.nextToken();
                  String tmpToken = st2.nextToken();
                  // Create=true or Create=force sets the create option and any other Create value
                  // leaves it unchanged; every other name goes into urlProps, lower-cased.
                  if (propName.equalsIgnoreCase("Create")) {
                     if (tmpToken.equalsIgnoreCase("true")) {
                        createOption = "create=true";
                     }
                     if (tmpToken.equalsIgnoreCase("force")) {
                        createOption = "create=force";
                     }
                  }
                  else urlProps.put(propName.toLowerCase(), tmpToken);
               }
            }
            // Besides building the string, this sets port when the URL gave none.
            allProps = buildPropertyString();
         }
         catch (Exception ex) {
            throw new dbexcpException(86023, new Object[] {"PointBase", ex.toString()});
         }
         connect(sHost, port, requestedDatabaseAlias, createOption, allProps, user, password);
      } catch (dbexcpException sqlx) {
         throw sqlx.getSQLException();
      }
   }
   
   /**
    * Opens the socket to the server, performs the handshake and
    * negotiates the encryption of the streams.
    */
   private void connect(String host, int port, String databaseAlias, String createOption, String properties, String user, String password) throws SQLException {
      String sHost = host;
      int iPort = port;
      String requestedDatabaseAlias = databaseAlias;
      String actualDatabaseAlias = user;
      String fileName = password;
      // Called before the socket opens; its body is empty.
      resetState();
      try {
         try {
            try {
               // Both a failed host name lookup and a refused socket are IOExceptions here,
               // reported as error 2004 with the host and port.
               socket = filePrivilegedAccess.netNewSocket(InetAddress.getByName(sHost), iPort);
            } catch (IOException ex) {
               throw new dbexcpException(2004, "Pointbase Server may not be running on " +
                     sHost + " at port " + iPort);
            }
            // Turns off Nagle's algorithm so that small request messages are sent at once and not
            // held back.
            socket.setTcpNoDelay(true);
            output = new DataOutputStream(socket.getOutputStream());
            // We receive data from the server via this stream
            input = new DataInputStream(socket.getInputStream());
            
            // first protocol check.
            negotiateProtocol(input, output);
            
            // Write that we are talking to jdbc connection
            output.writeBoolean(false);
            // The false flag marks a brand-new connection; openSocket sends true plus an id to
            // join an existing one.
            output.flush();
            // Read the object id for handshake id
            objectId = input.readInt();
            
            // Buffered streams over the same socket streams; every later stream swap reuses these
            // two buffers, so the plain streams above serve only the opening exchange.
            BufferedOutputStream bos = new BufferedOutputStream(socket.getOutputStream(), 4096);
            BufferedInputStream bis = new BufferedInputStream(socket.getInputStream(), 4096);
            // The login fields are written through the handler's initial streams, before any
            // algorithm has been chosen.
            output = netEncryptionHandler.getInitialDataOutputStream(bos);
            input = netEncryptionHandler.getInitialDataInputStream(bis);
            // Send database name
            output.writeUTF(requestedDatabaseAlias);
            output.writeUTF(createOption);
            output.writeUTF(properties);
            // Send network user name.
            output.writeUTF((actualDatabaseAlias == null ? "DEFAULT" : actualDatabaseAlias));
            // Send network password.
            output.writeUTF(fileName == null ? "DEFAULT" : fileName);
            // Send OS information
            output.writeUTF(filePrivilegedAccess.getProperty("os.name"));
            // OS version, Java vendor and Java version follow the OS name, each as a UTF string.
            output.writeUTF(filePrivilegedAccess.getProperty("os.version"));
            output.writeUTF(filePrivilegedAccess.getProperty("java.vendor"));
            output.writeUTF(filePrivilegedAccess.getProperty("java.version"));
            // Send this information to the server.
            flushOutput(output);
            // Set the current object id to be able to identify the connection
            setObjectId(handleJDBCObjectResponse(this, input));
            // negotiate encryption
            if (input.readBoolean()) {
               // When the server asks for encryption it sends an algorithm name and a key, and
               // both streams are rebuilt over the same buffers with them; otherwise plain data
               // streams over the buffers are used.
               String encryptionAlgorithm = input.readUTF();
               String key = input.readUTF();
               output = netEncryptionHandler.getRequestedDataOutputStream(bos, encryptionAlgorithm, key);
               input = netEncryptionHandler.getRequestedDataInputStream(bis, encryptionAlgorithm, key);
            } else {
               output = new DataOutputStream(bos);
               input = new DataInputStream(bis);
            }
            // Read and skip the pairs of objects sent by the server.
            int noWarnings = 0;
            // The server sends a count and then that many pairs of objects, which are read and
            // thrown away.
            noWarnings = input.readInt();
            
            for (int i = 0; i < noWarnings; ++i) {
               readObject(input);
               readObject(input);
            }
            // if we make the connection return a true value.
            // we do this here, so that if something goeas wrong
            // while receiving the server warnings, the connection
            // is not made.
            output.writeBoolean(true);
            // The connection is marked open only here, so validate rejects every call if any
            // earlier step threw.
            closed = false;
            // Cache result from "getAutoCommit" for fast access later.
            fetchAutoCommit();
         } catch (IOException ex) {
            // An I/O failure at any point in the handshake is reported as error 86027 with the
            // cause's text.
            throw new dbexcpException(86027, new Object[] {ex.toString()});
         }
      } catch (dbexcpException sqlx) {
         throw sqlx.getSQLException();
      }
   }
   
   /**
    * A SQL statement with no parameters may be executed immediately.
    */
   public Statement createStatement() throws SQLException {
      // validate runs both before and after the lock is taken, so a close that wins the race for
      // the lock is still caught inside it.
      validate();
      synchronized (monitor) {
         validate();
         // Request ID 0 with no parameters; the reply is the id of the remote statement object.
         sendMethodRequestByID(this, output, (short) 0, null);
         netJDBCStatement result = null;
         int targetObject = handleJDBCObjectResponse(this, input);
         // A target id of -10 makes the method return null and not a statement.
         if (targetObject != -10) {
            // create our 'local' JDBCStatement object.
            result = new netJDBCStatement(this, output, input, targetObject);
            // This records the statement only when the connection is pooled; see
            // registerStatement.
            registerStatement(result);
         }
         return result;
      }
   }
   
   /**
    * This method sends the statement to be precompiled to the database. 
    * Parameterized SQL statements with '?' place holders are precompiled by the database. They can be used efficiently for repeated execution.
    */
   public PreparedStatement prepareStatement(String sql) throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         // The SQL is the only parameter; the same text is also kept in the local prepared
         // statement.
         Serializable[] parameters = new Serializable[1];
         parameters[0] = sql;
         sendMethodRequestByID(this, output, (short) 3, parameters);
         PreparedStatement result = null;
         int targetObject = handleJDBCObjectResponse(this, input);
         if (targetObject != -10) {
            // We expect an integer objectId to be returned.
            result = new netJDBCPreparedStatement(this, output, input, targetObject, sql);
            registerStatement((netJDBCStatement)result);
         }
         return result;
      }
   }
   
   /**
    * This method sends the statement to be precompiled to the database. 
    * Parameterized SQL statements with '?' place holders are precompiled by the database. They can be used efficiently for repeated execution.
    */
   public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[2];
         parameters[0] = sql;
         parameters[1] = new Integer(autoGeneratedKeys);
         sendMethodRequestByID(this, output, (short) 6, parameters);
         PreparedStatement result = null;
         int targetObject = handleJDBCObjectResponse(this, input);
         if (targetObject != -10) {
            // We expect an integer objectId to be returned.
            result = new netJDBCPreparedStatement(this, output, input, targetObject, sql);
            registerStatement((netJDBCStatement)result);
         }
         return result;
      }
   }
   
   /**
    * Same flow as prepareStatement, but with request ID 7, and it builds a
    * netJDBCCallableStatement.
    */
   public CallableStatement prepareCall(String sql) throws SQLException
   {
      validate();
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[1];
         parameters[0] = sql;
         sendMethodRequestByID(this, output, (short) 7, parameters);
         CallableStatement result = null;
         int targetObject = handleJDBCObjectResponse(this, input);
         if (targetObject != -10) {
            // We expect an integer objectId to be returned.
            result = new netJDBCCallableStatement(this, output, input, targetObject, sql);
            registerStatement((netJDBCStatement)result);
         }
         return result;
      }
   }
   
   /**
    * Convert JDBC escape syntax into the database native syntax.
    */
   public String nativeSQL(String sql) throws SQLException {
      // Runs locally, with no request to the server and no check for a closed connection.
      return jdbcNativeSQL.substituteBlock(sql);
   }
   
   /**
    * Set the AutoCommit value.
   */
   public void setAutoCommit(boolean autoCommit) throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         // Only send the request if the state changes
         if (autoCommitState != (autoCommit == true ? 1 : 0)) {
            Serializable[] parameters = new Serializable[1];
            parameters[0] = new Boolean(autoCommit);
            sendMethodRequestByID(this, output, (short) 13, parameters);
            // Checks for and throws SQL exceptions.
            handlePrimitiveResponse(this, input);
            // The cache is updated only after the server has accepted the change, because
            // handlePrimitiveResponse throws first on an error.
            autoCommitState = (autoCommit == true ? 1 : 0);
         }
      }
   }
   
   /**
    * commit() commits the current transaction.
    */
   public void commit() throws SQLException {
      validate();
      try {
         synchronized (monitor) {
            validate();
            sendMethodRequestByID(this, output, (short) 10, null);
            // Checks for and throws SQL exceptions.
            handlePrimitiveResponse(this, input);
         }
      } finally {
         // Runs even if the commit fails; false keeps open the result sets that hold an update
         // lock and closes the rest locally.
         closeResultSets(false);
      }
   }
   
   /**
    * Roll back the current transaction.
    */
   public void rollback() throws SQLException {
      validate();
      try {
         synchronized (monitor) {
            validate();
            sendMethodRequestByID(this, output, (short) 11, null);
            // Checks for and throws SQL exceptions.
            handlePrimitiveResponse(this, input);
         }
      } finally {
         // true closes every registered result set locally, including those that hold an update
         // lock.
         closeResultSets(true);
      }
   }
   
   /**
    * Close the connection. Open result sets are closed. Once closed, this connection object becomes invalid 
    * and can't be used for any operation.
    */


   public void close() throws SQLException {
      // Closing an already closed connection returns at once without an error.
      if (isClosed()) return;
      // Ignore a close after a server shutdown.
      if (isServerShutdown()) return;
      try {
         // because the methods doing validation will no longer work (isClosed() will be true)
         // pay attention to the resource acquisition order in this method
         synchronized (monitor) {
            // Checked again under the lock, so two concurrent closes send the close request only
            // once.
            if (isClosed()) return;
            // Set before any cleanup, so validate rejects calls from other threads from this point
            // on.
            closed = true;
            closeResultSets(true);
            resultSets.clear();
            if (metaData != null)
            metaData.closeMetaData();
            // Request 28 is sent after the local cleanup; if it fails, the SQLException is
            // rethrown, but the finally block still releases the streams and the socket.
            sendMethodRequestByID(this, output, (short) 28, null);
            handlePrimitiveResponse(this, input);
         }
      } catch (SQLException sqle) {
         throw sqle;
      } finally {
         // Output, input and socket are each closed in their own try, so a failure on one does not
         // skip the others, and each field is set to null once closed.
         try {
            if (output != null) {
               output.close();
               output = null;
            }
         }
         catch (IOException ignore) {}
         try {
            if (input != null) {
               input.close();
               input = null;
            }
         }
         catch (IOException ignore) {}
         try {
            if (socket != null) {
               socket.close();
               socket = null;
            }
         }
         catch (IOException ignore) {}
      }
   }
   
   /**
    * Sends request 24 under the lock but leaves the closed flag, the streams and the socket as
    * they are.
    */
   public void closeXA() throws SQLException {
      if (isClosed()) return;
      // pay attention to the resource acquisition order in this method
      synchronized (monitor) {
         if (isClosed()) return;
         sendMethodRequestByID(this, output, (short) 24, null);
         handlePrimitiveResponse(this, input);
         return;
      }
   }
   
   // internal. show lock table.
   public String showLocks() throws SQLException {
      validate();
      String locks;
      synchronized (monitor) {
         validate();
         // Sent by method-signature string rather than by numeric ID; the reply is cast to String.
         sendMethodRequest(this, output, "showLocks()", null);
         locks = (String)handlePrimitiveResponse(this, input);
         return locks;
      }
   }
   
   // internal. switch the log file
   public void switchLogFile() throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         // Also sent by signature string; any result other than an error is discarded.
         sendMethodRequest(this, output, "switchLogFile()", null);
         handlePrimitiveResponse(this, input);
         return;
      }
   }
   
   /**
    * Reads only the local flag and never asks the server.
    */
   public boolean isClosed() throws SQLException {
      return closed;
   }
   
   /**
    * getMetaData method. Make sure we close out the metadata object
    * upon connection close.
    */
   public DatabaseMetaData getMetaData() throws SQLException {
      validate();
      // The unlocked null test skips the lock once metadata exists, and the second test under the
      // lock stops two threads from each creating an object.
      if (metaData == null) {
         synchronized (monitor) {
            validate();
            if (metaData == null) {
               sendMethodRequestByID(this, output, (short) 16, null);
               // Get the object id;
               int targetObject = handleJDBCObjectResponse(this,input);
               // A -10 reply leaves metaData null, so the next call asks the server again.
               if (targetObject != -10)
               metaData = new netJDBCDatabaseMetaData(this, output, input, targetObject, driver);
            }
         }
      }
      return metaData;
   }
   
   public void setReadOnly(boolean readOnly) throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[1];
         parameters[0] = new Boolean(readOnly);
         // The "$boolean" marker in the signature string matches the one boxed Boolean parameter.
         sendMethodRequest(this, output, "setReadOnly( $boolean )",
         parameters);
         handlePrimitiveResponse(this, input);
      }
   }
   
   public boolean isReadOnly() throws SQLException {
      validate();
      boolean ret;
      synchronized (monitor) {
         validate();
         sendMethodRequest(this, output, "isReadOnly()", null);
         // The reply is unboxed from a Boolean; a reply of any other type throws
         // ClassCastException.
         ret = ((Boolean)handlePrimitiveResponse(this, input)).booleanValue();
         return ret;
      }
   }
   
   public void setCatalog(String catalog) throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[1];
         parameters[0] = catalog;
         // Request ID 32 carries the catalog name as its one parameter.
         sendMethodRequestByID(this, output, (short) 32, parameters);
         handlePrimitiveResponse(this, input);
      }
   }
   
   public String getCatalog() throws SQLException {
      validate();
      String result;
      synchronized (monitor) {
         validate();
         sendMethodRequestByID(this, output, (short) 31, null);
         result = (String)handlePrimitiveResponse(this, input);
      }
      return result;
   }
   
   public void setTransactionIsolation(int level) throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[1];
         parameters[0] = new Integer(level);
         // Level is boxed as an Integer to match the "$int" marker in the signature.
         sendMethodRequest(this, output, "setTransactionIsolation( $int )",
         parameters);
         handlePrimitiveResponse(this, input);
      }
   }
   
   public int getTransactionIsolation() throws SQLException {
      validate();
      int ret;
      synchronized (monitor) {
         validate();
         sendMethodRequestByID(this, output, (short) 14, null);
         // The isolation level comes back boxed as an Integer.
         ret = ((Integer)handlePrimitiveResponse(this, input)).intValue();
         return ret;
      }
   }
   
   // asks the server not to close this connection automatically
   public void disableAutoClose() throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         // Sent by signature string, like the other calls marked internal.
         sendMethodRequest(this, output, "disableAutoClose()", null);
         handlePrimitiveResponse(this, input);
      }
   }
   
   public SQLWarning getWarnings() throws SQLException {
      validate();
      SQLWarning result;
      synchronized (monitor) {
         validate();
         sendMethodRequestByID(this, output, (short) 30, null);
         // Whatever warning object the server returns is passed back as is, including null.
         result  = (SQLWarning)handlePrimitiveResponse(this, input);
      }
      return result;
   }
   
   public void clearWarnings() throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         sendMethodRequestByID(this, output, (short) 27, null);
         // Request 27 has no parameters; a reply without an error means success.
         handlePrimitiveResponse(this, input);
      }
   }
   
   public boolean getAutoCommit() throws SQLException {
      validate();
      // After the first server query this is served from the cache, which setAutoCommit keeps
      // current.
      return fetchAutoCommit();
   }
   
   public String getURL() {
      return url;
   }
   
   public String getUser() {
      return user;
   }
   
   public jdbcInfoDriver getDriverInfo() {
      // Throws ClassCastException if the driver given to the constructor is not a jdbcInfoDriver.
      return (jdbcInfoDriver)driver;
   }
   
   /**
    * Returns the lock guarding this connection's streams, so other code can hold it across its own
    * requests.
    */
   public Object getMonitor() {
      return monitor;
   }
   
   /**
    * Also used by the savepoint methods to tag a savepoint and to check it later.
    */
   public int getCurrentTransactionId() throws SQLException {
      validate();
      int ret;
      synchronized (monitor) {
         validate();
         sendMethodRequestByID(this, output, (short) 29, null);
         ret = ((Integer)handlePrimitiveResponse(this, input)).intValue();
         return ret;
      }
   }
   
   /**************************************************************
    *
    * Here we handle the extra Features
    *
    **************************************************************
    */
   public void setTransactionName(String name) throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[1];
         parameters[0] = name;
         // Request ID 33 carries the name as its one parameter.
         sendMethodRequestByID(this, output, (short) 33, parameters);
         handlePrimitiveResponse(this, input);
      }
   }
   
   /**
    * Unlike most requests there is no validate call; any failure, a closed connection included, is
    * swallowed and null is returned.
    */
   public String getLicenseInfo() {
      String response = null;
      try {
         synchronized(monitor) {
            sendMethodRequest(this, output, "getLicenseInfo()", null);
            response = (String)handlePrimitiveResponse(this, input);
         }
      }
      catch (Exception ex) { }
      return response;
   }
   
   /**
    * Same pattern as getLicenseInfo: any failure gives false.
    */
   public boolean isEvaluation() {
      boolean response = false;
      try {
         synchronized(monitor) {
            sendMethodRequest(this, output, "isEvaluation()", null);
            response = ((Boolean)handlePrimitiveResponse(this, input)).booleanValue();
         }
      }
      catch (Exception ex) { }
      return response;
   }
   
   /**
    * Same pattern again: failures are swallowed and false is returned.
    */
   public boolean isSizeRestricted() {
      boolean response = false;
      try {
         synchronized(monitor) {
            sendMethodRequest(this, output, "isSizeRestricted()", null);
            response = ((Boolean)handlePrimitiveResponse(this, input)).booleanValue();
         }
      }
      catch (Exception ex) { }
      return response;
   }
   
   /**
    * No-op; nothing is sent to the server.
    */
   public void resetEvalPeriod() {
      return;
   }
   
   /**
    * A SQL statement with no parameters may be executed immediately.
    */
   public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[2];
         parameters[0] = new Integer(resultSetType);
         parameters[1] = new Integer(resultSetConcurrency);
         // Request ID 1 with the boxed type and concurrency; the reply is handled as in the
         // no-argument form.
         sendMethodRequestByID(this, output, (short) 1, parameters);
         netJDBCStatement result = null;
         int targetObject = handleJDBCObjectResponse(this, input);
         if (targetObject != -10) {
            // create our 'local' JDBCStatement object.
            result = new netJDBCStatement(this, output, input, targetObject);
            registerStatement(result);
         }
         return result;
      }
   }
   
   /**
    * This method sends the statement to be precompiled to the database. 
    * Parameterized SQL statements with '?' place holders are precompiled by the database. They can be used efficiently for repeated execution.
    */
   public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[3];
         parameters[0] = sql;
         parameters[1] = new Integer(resultSetType);
         parameters[2] = new Integer(resultSetConcurrency);
         // Request ID 4 with the SQL and the boxed type and concurrency values.
         sendMethodRequestByID(this, output, (short) 4, parameters);
         PreparedStatement result = null;
         int targetObject = handleJDBCObjectResponse(this, input);
         if (targetObject != -10) {
            // We expect an integer objectId to be returned.
            result = new netJDBCPreparedStatement(this, output, input, targetObject, sql);
            registerStatement((netJDBCStatement)result);
         }
         return result;
      }
   }
   
   public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[3];
         parameters[0] = sql;
         parameters[1] = new Integer(resultSetType);
         parameters[2] = new Integer(resultSetConcurrency);
         // Request ID 8 with the SQL and the boxed type and concurrency values.
         sendMethodRequestByID(this, output, (short) 8, parameters);
         CallableStatement result = null;
         int targetObject = handleJDBCObjectResponse(this, input);
         if (targetObject != -10) {
            // We expect an integer objectId to be returned.
            result = new netJDBCCallableStatement(this, output, input, targetObject, sql);
            registerStatement((netJDBCStatement)result);
         }
         return result;
      }
   }
   
   public Map getTypeMap() throws SQLException {
      // Currently unsupported.
      try {
         // Always throws error 86010 and never reaches the server.
         throw new dbexcpException(86010, new Object[] {"2.0"});
      } catch (dbexcpException sqlx) {
         throw sqlx.getSQLException();
      }
   }
   
   public void setTypeMap(Map map) throws SQLException {
      // Currently unsupported.
      try {
         // Always throws error 86010, so the map given is never used.
         throw new dbexcpException(86010, new Object[] {"2.0"});
      } catch (dbexcpException sqlx) {
         throw sqlx.getSQLException();
      }
   }
   
   public int getHoldability() throws SQLException {
      // unsupportedFunction always throws, so -1 is never returned.
      unsupportedFunction("getHoldability");
      return -1;
   }
   
   public void setHoldability(int holdability) throws SQLException {
      unsupportedFunction("getHoldability");
   }
   
   public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException {
      try {
         // Always throws error 86009 with the method's signature.
         throw new dbexcpException(86009, "prepareStatement(String, int[])");
      } catch (dbexcpException sqlx) {
         throw sqlx.getSQLException();
      }
   }
   
   public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException {
      try {
         // Always throws error 86009 with the method's signature.
         throw new dbexcpException(86009, "prepareStatement(String, String[])");
      } catch (dbexcpException sqlx) {
         throw sqlx.getSQLException();
      }
   }
   
   /**
    * This method asks the server to change the Connection into an XA Connection.
    */
   public void setXAConnection() throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         // Request 26 with no parameters; any non-error reply counts as success.
         sendMethodRequestByID(this, output, (short) 26, null);
         handlePrimitiveResponse(this, input);
      }
   }
   
   /**
    * Return true if this connection is xa connection.
    */
   public boolean isXAConnection() throws SQLException {
      validate();
      boolean result;
      synchronized (monitor) {
         validate();
         // The answer comes from the server each time and is not cached.
         sendMethodRequestByID(this, output, (short) 18, null);
         result = ((Boolean)handlePrimitiveResponse(this, input)).booleanValue();
      }
      return result;
   }
   
   public int start(int sessionId, byte[] xid, byte[] branchId, int timeout) throws SQLException {
      validate();
      int result;
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[4];
         parameters[0] = new Integer(sessionId);
         parameters[1] = xid;
         parameters[2] = branchId;
         parameters[3] = new Integer(timeout);
         // Session id, xid bytes, branch bytes and timeout are sent in that order.
         sendMethodRequestByID(this, output, (short) 19, parameters);
         result = ((Integer)handlePrimitiveResponse(this, input)).intValue();
         // The id the server returns is kept so getCurrentXATransactionId can answer without a
         // request.
         xaTransactionId = result;
      }
      return result;
   }
   
   public void end(int sessionId, byte[] xid, byte[] branchId, int timeout) throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[4];
         parameters[0] = new Integer(sessionId);
         parameters[1] = xid;
         parameters[2] = branchId;
         parameters[3] = new Integer(timeout);
         sendMethodRequestByID(this, output, (short) 20, parameters);
         handlePrimitiveResponse(this, input);
         // Reset only after the server accepted the end, so a failed end keeps the old id.
         xaTransactionId = 0;
      }
   }
   
   public int prepare(int sessionId, byte[] xid, byte[] branchId) throws SQLException {
      validate();
      int result;
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[3];
         parameters[0] = new Integer(sessionId);
         parameters[1] = xid;
         parameters[2] = branchId;
         sendMethodRequestByID(this, output, (short) 17, parameters);
         // The server's integer result is returned unchanged.
         result = ((Integer)handlePrimitiveResponse(this, input)).intValue();
      }
      return result;
   }
   
   public void commit(int sessionId, byte[] xid, byte[] branchId, boolean onePhase) throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[4];
         parameters[0] = new Integer(sessionId);
         parameters[1] = xid;
         parameters[2] = branchId;
         parameters[3] = new Boolean(onePhase);
         // onePhase travels as a boxed Boolean after the session, xid and branch values.
         sendMethodRequestByID(this, output, (short) 21, parameters);
         handlePrimitiveResponse(this, input);
      }
   }
   
   public void rollback(int sessionId, byte[] xid, byte[] branchId) throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[3];
         parameters[0] = new Integer(sessionId);
         parameters[1] = xid;
         parameters[2] = branchId;
         // Request 22 with the session id and the xid and branch bytes.
         sendMethodRequestByID(this, output, (short) 22, parameters);
         handlePrimitiveResponse(this, input);
      }
   }
   
   public byte[] recover(int sessionId) throws SQLException {
      validate();
      byte[] data;
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[1];
         parameters[0] = new Integer(sessionId);
         sendMethodRequestByID(this, output, (short) 23, parameters);
         // The recovered data is returned as the raw byte array the server sent.
         data = (byte[])handlePrimitiveResponse(this, input);
      }
      return data;
   }
   
   /**
    * Returns null with no request to the server.
    */
   public Object[] recoverOptimize(int sessionId) throws SQLException {
      // Does nothing.
      return null;
   }
   
   public int getCurrentXATransactionId() {
      // Holds the value from the last start, or 0 after end or before any start.
      return xaTransactionId;
   }
   
   public String getRMName() throws SQLException {
      validate();
      String result;
      synchronized (monitor) {
         validate();
         sendMethodRequestByID(this, output, (short) 25, null);
         // The name comes from the server on each call.
         result = (String)handlePrimitiveResponse(this, input);
      }
      return result;
   }
   
   /**
    * Unlike the two-argument form, the new statement is not passed to registerStatement.
    */
   public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[3];
         parameters[0] = new Integer(resultSetType);
         parameters[1] = new Integer(resultSetConcurrency);
         parameters[2] = new Integer(resultSetHoldability);
         sendMethodRequestByID(this, output, (short) 2, parameters);
         int targetObject = handleJDBCObjectResponse(this, input);
         if (targetObject == -10) {
            return null;
         }
         else {
            netJDBCStatement stmt = new netJDBCStatement(this, output, input, targetObject);
            
            return stmt;
         }
      }
   }
   
   /**
    * Request ID 9; as with the three-argument createStatement, the result is not registered.
    */
   public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[4];
         parameters[0] = sql;
         parameters[1] = new Integer(resultSetType);
         parameters[2] = new Integer(resultSetConcurrency);
         parameters[3] = new Integer(resultSetHoldability);
         sendMethodRequestByID(this, output, (short) 9, parameters);
         int targetObject = handleJDBCObjectResponse(this, input);
         if (targetObject == -10) {
            return null;
         }
         else {
            CallableStatement callStmt = new netJDBCCallableStatement(this, output, input, targetObject, sql);
            
            return callStmt;
         }
      }
   }
   
   /**
    * Request ID 5; the returned statement is not registered in the pool cache.
    */
   public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
      validate();
      synchronized (monitor) {
         validate();
         Serializable[] parameters = new Serializable[4];
         parameters[0] = sql;
         parameters[1] = new Integer(resultSetType);
         parameters[2] = new Integer(resultSetConcurrency);
         parameters[3] = new Integer(resultSetHoldability);
         sendMethodRequestByID(this, output, (short) 5, parameters);
         int targetObject = handleJDBCObjectResponse(this, input);
         if (targetObject == -10) {
            return null;
         }
         else {
            PreparedStatement preStmt = new netJDBCPreparedStatement(this, output, input, targetObject, sql);
            
            return preStmt;
         }
      }
   }
   
   /**
    * Unnamed savepoints are numbered from a per-connection counter that starts at 14579 and goes
    * up by one; the first call runs "savepoint 14579", the next "savepoint 14580".
    */
   public Savepoint setSavepoint() throws SQLException {
      int spId = savepointCounter++;
      executeSql ("savepoint "+Integer.toString(spId));
      // The current transaction id is stored with the savepoint and later passed to its validate
      // call in savepointName.
      return(new jdbcSavepoint(spId, getCurrentTransactionId()));
   }
   
   public Savepoint setSavepoint(String spName) throws SQLException {
      // The name is upper-cased and quoted, e.g. my"sp is sent as "MY""SP".
      executeSql ("savepoint " + quoteIdentifier(spName));
      return(new jdbcSavepoint(spName, getCurrentTransactionId()));
   }
   
   public void releaseSavepoint(Savepoint savepoint) throws SQLException {
      String sp = savepointName(savepoint);
      // The savepoint is invalidated only after the SQL succeeds; if execute throws, it stays as
      // it was.
      executeSql("release savepoint " + sp);
      ((jdbcSavepoint)savepoint).invalidate();
   }
   
   public void rollback(Savepoint savepoint)  throws SQLException {
      String sp = savepointName(savepoint);
      // Same order as releaseSavepoint: roll back first, then invalidate the savepoint object.
      executeSql("rollback to savepoint " + sp);
      ((jdbcSavepoint)savepoint).invalidate();
   }
   
   public int getPoolConNum() {
      // -1 means the connection is not in a pool.
      return poolConNum;
   }
   
   public void setPoolConNum(int conNum) {
      // Any value other than -1 turns on statement caching in registerStatement.
      poolConNum = conNum;
   }
   
   
   /**
    * Keep track of the RS objects and remove them from
    * hash table when they are closed.
    */
   public void putRSObject(Object rs) {
      // Keyed by hashCode, so a second object with the same hash code replaces the first.
      resultSets.put(new Integer(rs.hashCode()), rs);
   }
   
   public void removeRSObject(Object rs) {
      // Looks the entry up by the same hashCode key that putRSObject used.
      resultSets.remove(new Integer(rs.hashCode()));
   }
   
   /**
    * Throws error 2003 once the connection is closed or before connect has finished.
    */
   public void validate() throws SQLException {
      if (closed == true)
      throw (new dbexcpException(2003)).getSQLException();
   }
   
   public int hashCode() {
      // objectId is first read from the handshake, so every connection with the same server id
      // gets the same hash code.
      return objectId;
   }
   
   // Close all the registered statements
   public void closeAllStmts() throws SQLException{
      // Nothing to do when the connection was never pooled and the cache was never created.
      if(statementCache == null)
      return;
      SoftReference softRef;
      
      collxnIntToObjHashtableEnum enume = statementCache.keys();
      while  (enume.hasMoreElements()){
         netJDBCStatement tmpstt = null;
         // Entries whose statement the collector has already freed are skipped.
         softRef = (SoftReference)statementCache.get(enume.nextElement());
         if (softRef != null)
         tmpstt = (netJDBCStatement)softRef.get();
         
         if (tmpstt != null)
         tmpstt.close();
      }
      // The cache is replaced by an empty one, but only if every close above succeeded.
      statementCache = new collxnIntToObjHashtable();
   }    
   
   void closeResultSets(boolean updateLockHeldRS) {
      for (Enumeration e = resultSets.elements() ; e.hasMoreElements() ;) {
         netJDBCResultSet rs = (netJDBCResultSet)(e.nextElement());
         // With updateLockHeldRS false, result sets holding an update lock stay open and
         // registered; with true, every one is closed locally and removed.
         if (updateLockHeldRS || !rs.holdsUpdateLock()) {
            rs.closeLocal();
            removeRSObject(rs);
         }
      }
   }
   
   void closeUnheldResultSets() {
      try {
         // Only under auto-commit are the result sets without an update lock closed; an error
         // while reading auto-commit is ignored.
         if (fetchAutoCommit()) {
            closeResultSets(false);
         }
      }
      catch (SQLException ignore) {}
   }
   
   void closeAllResultSetsIfAutoCommit() {
      try {
         // Like closeUnheldResultSets but closes every result set, lock holders included.
         if (fetchAutoCommit()) {
            closeResultSets(true);
         }
      }
      catch (SQLException ignore) {}
   }
   
   /**
    * Synchronized on this object and not on monitor; each call returns a fresh value, 1, 2, 3, and
    * so on.
    */
   synchronized int nextId() {
      return ++counter;
   }
   
   void removeStatement(netJDBCStatement stmt) {
      // Does nothing when no cache exists.
      if(statementCache != null)
      statementCache.remove(stmt.getStatementId());
   }
   
   private boolean fetchAutoCommit() throws SQLException {
      // The server is asked (request 12) only when the state is unknown and the connection is
      // open; otherwise the cache answers, and a closed connection with unknown state returns
      // false.
      if (closed == false && autoCommitState == -1) {
         synchronized (monitor) {
            if (closed == false) {
               sendMethodRequestByID(this, output, (short) 12, null);
               autoCommitState = (((Boolean)handlePrimitiveResponse(this, input)).booleanValue() ? 1 : 0);
            }
         }
      }
      return autoCommitState == 1;
   }
   
   /**
    * If getSavepointName throws, as a JDBC savepoint does when it has no name, the numeric id is
    * used unquoted, e.g. id 14579 gives 14579.
    */
   private String savepointName(Savepoint savepoint)  throws SQLException{
      String result = null;
      ((jdbcSavepoint)savepoint).validate(getCurrentTransactionId());
      try{
         result = quoteIdentifier(savepoint.getSavepointName());
      }
      catch(SQLException sqle){
         // fall back to the savepoint id
         result = Integer.toString(savepoint.getSavepointId());
      }
      return result;
   }
   
   private static String quoteIdentifier(String name) {
      // Each double quote in the name is doubled and the whole name is wrapped in quotes, e.g. ab
      // becomes "AB".
      StringBuffer quoted = new StringBuffer("\"");
      String folded = name.toUpperCase();
      for (int i = 0; i < folded.length(); i++) {
         char c = folded.charAt(i);
         if (c == '"')
         quoted.append('"');
         quoted.append(c);
      }
      quoted.append('"');
      return quoted.toString();
   }
   
   private void executeSql(String sql) throws SQLException {
      // Each call uses a fresh statement, which is closed after execute returns.
      Statement stmt = createStatement();
      stmt.execute(sql);
      stmt.close();
   }
   
   /**
    * Joins every user-set property except the ini-file entry into name=value pairs separated by
    * commas, e.g. a=1,b=2, in the Hashtable's enumeration order.
    */
   private String buildPropertyString() throws SQLException
   {
      StringBuffer propLine = new StringBuffer();
      Object propValue;
      
      String propName;
      try {
         // Properties from the ini file are merged in before the properties are read.
         dbgaMain.mergeIniFileProps();
      } catch (dbexcpException sqle) {
         throw (sqle.getSQLException());
      }
      Hashtable hashtab = dbgaMain.getAllUserSetPropsHashtab();
      Enumeration enume = hashtab.keys();
      
      boolean first = true;
      while (enume.hasMoreElements()) {
         propName = (String)enume.nextElement();
         // don't send "PointBase.ini" across the wire
         if (propName.equalsIgnoreCase("PointBase.ini"))
         continue;
         // Each value is written with toString, so a value containing ',' or '=' appears in the
         // string unchanged.
         propValue = hashtab.get(propName);
         if (first == true)
         first = false;
         else
         propLine.append(",");
         propLine.append(propName + "=" + propValue.toString());
      }
      
      // default the port if the URL didn't set one
      if (port == 0) {
         // When the URL gave no port, server.port from the properties is used, else 9092; a
         // non-numeric value throws NumberFormatException, which the constructor reports as 86023.
         String portStr = (String)hashtab.get("server.port");
         if (portStr != null)
         port = (new Integer(portStr)).intValue();
         else
         port = 9092;
      }
      
      return propLine.toString();
   }
   
   /**
    * Opens an extra socket for an existing connection: it parses host and port from the stored URL
    * again, with 9092 when the URL has none, runs the protocol check, sends true with the
    * connection's hashCode, and needs true back.
    */
   static Socket openSocket(netJDBCConnection conn) throws dbexcpException {
      String sHost;
      int iPort = 9092;
      String url = conn.getURL();
      String serverAndDatabasePath = url.substring("jdbc:pointbase://".length());
      StringTokenizer st = new StringTokenizer(serverAndDatabasePath, "/");
      sHost = st.nextToken();
      int s;
      if ((s = sHost.indexOf(':')) != -1) {
         // host:port
         iPort = Integer.parseInt(sHost.substring(s + 1));
         sHost = sHost.substring(0, s);
      }
      
      Socket sackit = null;
      try {
         // A failed lookup or connect is reported here as error 86027, not 2004 as in connect.
         sackit = filePrivilegedAccess.netNewSocket(InetAddress.getByName(sHost), iPort);
         sackit.setTcpNoDelay(true);
      } catch (IOException ex) {
         throw new dbexcpException(86027,
         new Object[] {ex.toString()});
      }
      
      try {
         DataOutputStream output = null;
         DataInputStream input = null;
		 output = new DataOutputStream(sackit.getOutputStream());
         // We receive data from the server via this stream
         input = new DataInputStream(sackit.getInputStream());
         
         // first protocol check.
         negotiateProtocol(input, output);
         
         // Identify this socket as belonging to an existing connection
         output.writeBoolean(true);
         output.writeInt(conn.hashCode());
         output.flush();
         // A false answer means the server refused to attach this socket, reported as error 86027.
         if (!input.readBoolean())
         throw new dbexcpException(86027, new Object[] {"Conection failure"});
      } catch (IOException ex) {
         throw new dbexcpException(86027, new Object[] {ex.toString()});
      }
      return sackit;
   }
   
   /**
    * Writes the single byte 1 and expects a true boolean back; false is reported as an
    * incompatible protocol version (2004), and I/O errors as 86027.
    */
   private static final void negotiateProtocol(DataInputStream input, DataOutputStream output) throws dbexcpException {
      try {
         output.write(1);
         output.flush();
         if (!input.readBoolean())
         throw new dbexcpException(2004, "Incompatible network protocol version between client and server");
      } catch (IOException ex) {
         throw new dbexcpException(86027, new Object[] {ex.toString()});
      }
   }
   
   /**
    * Caching starts only once poolConNum differs from -1; entries are soft references keyed by
    * statement id, so the collector may free statements no one else holds, and closeAllStmts skips
    * those.
    */
   private void registerStatement(netJDBCStatement nStmt){
      if(statementCache == null) {
         if(poolConNum == -1)
         return;
         statementCache = new collxnIntToObjHashtable();
      }
      if(statementCache != null) {
         SoftReference softRef = new SoftReference(nStmt);
         statementCache.put(nStmt.getStatementId(), softRef);
      }
   }
   
   // UnsupportedFunction
   private void unsupportedFunction(String func) throws SQLException {
      try {
         throw new dbexcpException(86009, "p_Function");
      } catch (dbexcpException sqlx) {
         throw sqlx.getSQLException();
      }
   }
   
   private void resetState() {
   }
   
   // JDBC 4 methods, not supported
   public boolean isValid(int timeout) throws SQLException {
      return true;
      
   }

    /**
     * These JDBC 4 methods send no request: the create methods return null and the setters do
     * nothing.
     */
    public Blob createBlob() {
        return null;
    }

    public boolean isWrapperFor(Class<?> iface){
        return true;
    }

    public <T> T unwrap (Class<T> iface) {
        return null;
    }
    public NClob createNClob() {
        return null ;
    }
    public SQLXML createSQLXML() {
        return null ;
    }
    public void setClientInfo(Properties p){
    }

    /**
     * Returns a single space for any name, without looking at it.
     */
    public String getClientInfo(String name){
        return " ";
    }

    public  Properties getClientInfo(){
       return null;
    }
    public Struct createStruct(String typeName, Object[] attributes) {
        return null ;
    }
    public Array createArrayOf(String typeName, Object[] elements){
    	return null ;
    }
    
    public Clob createClob() {
        return null ;
    }
    
    /**
     * Schema calls are ignored, and getSchema always returns null.
     */
    public void setSchema(final String schema) {
    }
    public String getSchema() {
        return null ;
    }

    /**
     * abort and setNetworkTimeout do nothing; getNetworkTimeout returns 1 whatever was set.
     */
    public void abort(Executor executor) {
    }
 
    public void setNetworkTimeout(Executor executor, int milliseconds) {
    }
 
    public int getNetworkTimeout() {
        return 1;
    }
}
