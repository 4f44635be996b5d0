/*
 * Serves one remote JDBC client over a socket on its own thread. It runs each call the client
 * names against server-side shadow JDBC objects and writes the result back. run performs the
 * channel handshake, reads the login block, opens a local or pooled connection and registers it,
 * then loops through handleRequest and dispatchRequest until a request returns false or the stream
 * fails. dispatchRequest finds the target object through the two-level clientConnections map and
 * lets handleResultSetRoutine answer bulk fetch and metadata calls directly. Otherwise it invokes
 * by reflection or through the numeric switch in invokeRoutine, and it always finishes with
 * handleCloseRoutine. Trace levels and the host-name cache are static, so every handler shares
 * them.
 */
package com.taldevex.net;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnIntToObjHashtableEnum;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.i18n.i18nManager;
import com.taldevex.jdbc.jdbcCallableStatement;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.jdbc.jdbcConnection30;
import com.taldevex.jdbc.jdbcDatabaseMetaData;
import com.taldevex.jdbc.jdbcINewRowSet;
import com.taldevex.jdbc.jdbcInfoConnection;
import com.taldevex.jdbc.jdbcParameterMetaData;
import com.taldevex.jdbc.jdbcPooledDataSource;
import com.taldevex.jdbc.jdbcPreparedStatement;
import com.taldevex.jdbc.jdbcResultSet;
import com.taldevex.jdbc.jdbcStatement;
import com.taldevex.jdbc.jdbcTmpResultSet;
import com.taldevex.jdbc.jdbcUniversalDriver;
import com.taldevex.session.sessionManager;
import com.taldevex.util.utilFindClass;
import com.taldevex.util.utilReflection;
import com.taldevex.util.utilSequenceNumber;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.Socket;
import java.net.SocketException;
import java.sql.BatchUpdateException;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.NoSuchElementException;

public class netConnectionHandler extends netJDBCPrimitives implements Runnable, netMethodMapping {
    /**
     * Base name of the resource bundle that supplies the localized error texts sent to the client
     * and printed on a fatal SQL state.
     */
    private String bundleName = "com.taldevex.resource.resourceNetConnectionHandler";
    /**
     * Set to true when routine ID 38 runs a statement whose text starts with "shut", and set back
     * to false for ID 42. handleShutdown reads it to choose the type of value it replies with.
     */
    private boolean shutdownRequested = false;
    Thread handlerThread = null;// the thread serving this client

    Hashtable connectionProperties = null;// properties reported by the client

    Socket socket = null;// socket for communication with the client

    /**
     * Maps a client connection ID, the integer the client sent at login, to that connection's
     * shadow table. The shadow table maps an integer key to a server-side JDBC object.
     * dispatchRequest resolves both levels on every request, and handleCloseRoutine removes
     * entries as objects are closed.
     */
    collxnIntToObjHashtable clientConnections = new collxnIntToObjHashtable();
    /**
     * Owning server. It receives the open and close user events and each call log line, stops
     * itself on a shutdown request, and its connectionHandlers count decides whether a
     * last-connection shutdown is allowed.
     */
    netServer server;

    /**
     * Host names resolved per Socket, so logCall does at most one reverse DNS lookup for each
     * socket. The table is static and shared by all handlers.
     */
    static Hashtable hostNameCache = new Hashtable();
    /**
     * Per-routine logging thresholds keyed by "class::method". logCall compares them with
     * traceLevel to decide whether a call is written.
     */
    static Hashtable methodTraceLevels = new Hashtable();
    /**
     * Global trace level, set through setTraceLevel. At 0 no call is logged, because every
     * threshold is at least 0. At 3 or more every call is logged without consulting the table.
     */
    static int traceLevel = 0;

    /**
     * Created by reflection only when the client asks for an encrypted channel. While it is null,
     * run uses the plain audited streams.
     */
    private Object encryptionHandler = null;
    private Class encryptionHandlerClass = null;
    /**
     * Session ID taken from the session manager once the database connection exists. logCall
     * stamps it on every line.
     */
    private int sessionId = 0;

    /**
     * Per-handler counter. It is passed to each sendResponse call that also receives a shadow
     * table.
     */
    private utilSequenceNumber sequenceNumber = new utilSequenceNumber();

    /**
     * True from the open user event until a close event is fired. The close-firing paths in run
     * and handleCloseRoutine either test it or clear it, so a later path does not report the close
     * again.
     */
    private boolean connected;

    static {
        // Routines at threshold 2 (batch calls, execute, parameter setters and column getters) are
        // logged only at traceLevel 3 or more. Routines at threshold 1 (commit, rollback, queries,
        // statement creation, metadata) are already logged at traceLevel 2. For example, at
        // traceLevel 2 commit is logged but setInt is not.
        methodTraceLevels.put("com.taldevex.jdbc.jdbcStatement::executeUpdate", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcStatement::execute", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcStatement::executeBatch", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcStatement::addBatch", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcPreparedStatement::addBatch", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcPreparedStatement::executeBatch", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcPreparedStatement::executeUpdate", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcPreparedStatement::execute", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcPreparedStatement::setObject", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcPreparedStatement::setString", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcPreparedStatement::setFloat", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcPreparedStatement::setDouble", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcPreparedStatement::setBytes", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcPreparedStatement::setByte", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcPreparedStatement::setInt", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcResultSet::setBinaryStream", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcResultSet::getString", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcResultSet::getObject", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcResultSet::getInt", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcResultSet::getByte", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcResultSet::getBytes", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcResultSet::getDouble", new Integer(2));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcResultSet::getFloat", new Integer(2));

        methodTraceLevels.put("com.taldevex.jdbc.jdbcConnection::commit", new Integer(1));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcConnection::rollback", new Integer(1));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcConnection::isReadOnly", new Integer(1));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcResultSet::getMetaData", new Integer(1));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcResultSetMetaData::getColumnCount", new Integer(1));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcPreparedStatement::executeQuery", new Integer(1));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcStatement::executeQuery", new Integer(1));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcConnection::setAutoCommit", new Integer(1));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcStatement::getResultSet", new Integer(1));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcStatement::getUpdateCount", new Integer(1));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcPreparedStatement::getResultSet", new Integer(1));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcPreparedStatement::getUpdateCount", new Integer(1));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcConnection::prepareStatement", new Integer(1));
        methodTraceLevels.put("com.taldevex.jdbc.jdbcConnection::createStatement", new Integer(1));
    }

    /**
     * The serving thread is started inside the constructor. server and socket are assigned before
     * start, and Thread.start makes those writes visible to run on the new thread.
     */
    public netConnectionHandler(netServer a_server, Socket a_socket) {
        super(true);
        server = a_server;
        socket = a_socket;
        handlerThread = new Thread(this); // Create a new thread for this class
        handlerThread.start(); // and start it
    }

    /**
     * Runs the whole client session: handshake, login, request loop, then cleanup and a final
     * byte-count log line. Every exception ends up caught here, so the thread ends quietly after
     * printing a stack trace.
     */
    public void run() {
        //The client connection socket was accepted
        try {
            DataInputStream input = null;
            DataOutputStream output = null;
            // Turns off Nagle's algorithm so the many small request and reply messages go out at
            // once instead of waiting to be coalesced.
            socket.setTcpNoDelay(true);

            // the client announces whether it wants an encrypted channel
            input = new DataInputStream(socket.getInputStream());
            output = new DataOutputStream(socket.getOutputStream());

            // The first handshake string chooses the channel. "one" asks for encryption. Any other
            // value keeps the plain streams and gets no reply in this step.
            String keyType = input.readUTF();
            try {
                if (keyType.equalsIgnoreCase("one")) {
                    // Because the handler is loaded by name, a missing or failing encryption class
                    // ends up in the catch below. That catch answers "two" instead of "one",
                    // telling the client encryption was not set up.
                    encryptionHandlerClass = Class.forName("com.taldevex.net.netEncryptionHandler");
                    encryptionHandler = encryptionHandlerClass.newInstance();
                    output.writeUTF("one");
                    output.flush();
                    ((netEncryptionHandler)encryptionHandler).setSocket (socket);
                    // From here on, the key parameters are read through the encryption handler's
                    // initial stream rather than the raw socket stream.
                    input = ((netEncryptionHandler)encryptionHandler).getInitialDataInputStream(true);
                }
            } catch (Exception e) {
                output.writeUTF ("two");
                output.flush ();
            }

            String keyLen = null;
            String algName = null;

            try {
                // Key length and algorithm name are read as strings and used later only if
                // encryption is active. If the reads fail, -1 is written and the handshake still
                // goes on.
                keyLen = input.readUTF();
                algName = input.readUTF();
            } catch (Exception e) {
                output.writeInt (-1);
                output.flush ();
            }
            // Two fixed integers end the handshake on every path that reaches this point, after
            // any -1 written above.
            output.writeInt (4);
            output.flush ();
            output.writeInt (8);
            output.flush ();


            DataInputStream dataInput = null;
            DataOutputStream dataOutput;
            // Request traffic uses 4096-byte buffered streams wrapped in audit streams that count
            // bytes. Those counts feed the close log line at the end of run.
            netAuditOutputStream outOut = new netAuditOutputStream (new BufferedOutputStream (socket.getOutputStream (), 4096));
            netAuditInputStream inIn = new netAuditInputStream (new BufferedInputStream (socket.getInputStream (), 4096));

            dataInput = new DataInputStream(inIn);
            dataOutput = new DataOutputStream(outOut);

            // With encryption on, the handler wraps the audited streams using the negotiated
            // algorithm and key length. The audit counts therefore measure the encrypted bytes on
            // the wire.
            if (null != encryptionHandler) {
                dataOutput = ((netEncryptionHandler)encryptionHandler).getRequestedDataOutputStream (outOut, algName, keyLen);
                dataInput = ((netEncryptionHandler)encryptionHandler).getRequestedDataInputStream (inIn, algName, keyLen);
            }

            // The login block is read in this fixed order: client ID; pooled flag; pooled-user
            // flag, only when pooled; database; parameters; URL parameters; user; password; and
            // four client platform strings. The client must write them in the same order.
            int clientID = dataInput.readInt();
            boolean usePooledConnection = dataInput.readBoolean ();
            boolean usePooledUser = false;
            if (usePooledConnection) {
                usePooledUser = dataInput.readBoolean ();
            }
            String database = dataInput.readUTF();

            String databaseParameters = dataInput.readUTF();
            String databaseURLParameters = dataInput.readUTF();
            String user = dataInput.readUTF();
            String password = dataInput.readUTF();
            String OSName = dataInput.readUTF();
            String OSVersion = dataInput.readUTF();
            String javaVendor = dataInput.readUTF();
            String javaVersion = dataInput.readUTF();

            // The thread is renamed "database/user from: host(address)" plus its old name, so
            // thread dumps show which client each handler serves.
            Thread.currentThread().setName(database + "/" + user + " from: " + socket.getInetAddress().getHostName() + "(" + socket.getInetAddress().getHostAddress() + ")" + Thread.currentThread().getName());

            Connection connection = null; // connection to the database server
            try
            {
                // Example: database "sales", parameters "a=1" and URL parameters "b=2" give the
                // fixed JDBC prefix followed by "sales;a=1;b=2". An empty URL parameter string
                // drops the last ";b=2" part, and readUTF never returns null here.
                String extlinePropertyString = "jdbc:pointbase:" + database + ";" + databaseParameters;

                if ((databaseURLParameters != null) && (databaseURLParameters.length() > 0)) {
                    extlinePropertyString = extlinePropertyString + ";" + databaseURLParameters;
                }
                // The session manager is flagged as server side before any connection is created.
                sessionManager.getSessionManager().setServerFlag();

                // A fresh shadow table for this login. It is handed to the direct connection
                // constructors and later registered under the client's ID.
                collxnIntToObjHashtable connMap = new collxnIntToObjHashtable();
                if (usePooledConnection) {
                    jdbcPooledDataSource ds = new jdbcPooledDataSource ();
                    ds.setDatabaseName(database);
                    // The pooled data source gets the same parameters, joined with ';' only when
                    // URL parameters are present, e.g. "a=1;b=2", or just "a=1".
                    ds.setDbIni (databaseURLParameters.length() == 0 ? databaseParameters : databaseParameters + ";" + databaseURLParameters);
                    ds.setUser (user);
                    ds.setPassword (password);
                    // With the pooled-user flag, the credentials are passed on the call. Without
                    // it, the data source's own user and password, set just above, are used.
                    if (usePooledUser) {
                        connection = ds.getConnection (user, password);
                    } else {
                        connection = ds.getConnection ();
                    }
                } else {
                // The JDBC 3.0 connection class is chosen when the driver reports JDBC 3.0
                // support. Otherwise the base connection class is used with the same arguments.
                if (jdbcUniversalDriver.m_isJDBC30)
                    connection = new jdbcConnection30(extlinePropertyString, user, password, (jdbcUniversalDriver)null, connMap);
                else
                    connection = new jdbcConnection(extlinePropertyString, user, password, (jdbcUniversalDriver)null, connMap);
                }
                sessionManager.getSessionManager();
                // Read after the connection is created, so it is the session current on this
                // thread once the connection exists.
                sessionId = sessionManager.getCurrentSession().getSessionId();

                // connection properties reported to the server's listeners
                connectionProperties = new Hashtable();
                // These properties go with the open and close user events to the server.
                // "objectid" carries this handler itself so a listener can tell sessions apart.
                connectionProperties.put("os.name", OSName);
                connectionProperties.put("os.version", OSVersion);
                connectionProperties.put("java.vendor", javaVendor);
                connectionProperties.put("java.version", javaVersion);
                connectionProperties.put("user", user);
                connectionProperties.put("password", password);
                connectionProperties.put("objectid", this);

                // The password is replaced by asterisks in the logged arguments. The real value is
                // only in connectionProperties.
                Serializable[] temp = {database, user, "****"};
                // "getConnection" has no entry in methodTraceLevels, so this line is logged only
                // at traceLevel 3 or more.
                logCall(null, clientID, "getConnection" , temp.length, temp);

                //The first shadow object is always the connection
                connMap.put(connection.hashCode(), connection);

                // Registered under the client-chosen ID. Each request's first integer must match
                // it, or dispatchRequest answers with an error and ends the session.
                clientConnections.put(clientID, connMap);
                // The login reply is an OK followed by the connection. The open event is fired
                // only after this reply has been written.
                sendOK(dataOutput);
                sendResponse(dataOutput, connection, connMap, sequenceNumber);
                server.UserEvent (1, connectionProperties);
                connected = true;

                while(handleRequest(dataOutput, dataInput)); // handle each request

            }
            catch (EOFException e) // if the connection is killed abruptly
            {
            }
            catch (SQLException e)
            {
                // Send the SQLException back to the client.
                sendError(dataOutput, e);
                // For SQL state ZA005, the message and a localized note are printed and the JVM
                // exits with -1. System.exit does not return, so the finally block below does not
                // run in that case.
                if (e.getSQLState().equals("ZA005")) {
                    System.out.println(e.getMessage().trim());
                    System.out.println(i18nManager.getString(bundleName,"ZA005"));
                    System.exit(-1);
                }
            }
            catch (SocketException e)
            {
                // A socket error fires the close event here and clears connected, so the finally
                // block does not fire it a second time.
                server.UserEvent (2, connectionProperties);//CLOSE
                connected = false;
            }
            finally
            {
                // Runs on every exit from the inner try except System.exit. Errors while closing
                // are dropped so the stream and socket cleanup still happens.
                if (connection != null) {
                    try {
                        connection.close();
                    } catch (SQLException e) {
                        // not much can be done at this point other than quietly ignore the exception
                    }
                }

                // Flushing first lets an error reply written by the catches reach the client
                // before the streams are closed.
                flushOutput (dataOutput);

                // free up the connection socket handler
                try {if (dataOutput != null) dataOutput.close();} catch (IOException e2){/* ignore */}
                try {if (dataInput != null) dataInput.close();} catch (IOException e2){/* ignore */}
                try {if (socket != null) socket.close();} catch (IOException e2){/* ignore */}

                // Fires the close event for sessions that ended by EOF, an SQL error or an
                // uncaught exception while still marked connected.
                if (connected) {
                    server.UserEvent (2, connectionProperties);//CLOSE
                    connected = false;
                }
            }

            // Reached only when the inner try ended normally or through one of its three catches.
            // Any other exception goes from the finally block straight to the outer catch, and
            // this log line is skipped.
            Serializable[] temp = {"Bytes Tx: " + outOut.getBytesWritten() + ", Avg per flush: " + outOut.getAverageBytesPerFlush(), "Bytes Rx: " + inIn.getBytesRead()};
            logCall(connection, clientID, "close", temp.length, temp);
        } catch (Exception e) {
            // Catches failures during the handshake or login read, and exceptions from the request
            // loop that the inner try does not catch, after its finally cleanup has run.
            e.printStackTrace ();
        }
    }

    /**
     * Returns dispatchRequest's result, where false ends run's loop. When the database allows only
     * one connection, the dispatch runs while holding this handler's monitor; otherwise no lock is
     * taken.
     */
    protected boolean handleRequest(DataOutputStream output, DataInputStream input) throws Exception
    {
        boolean b;
        int verify = 0;
        // do serialization if required
        if ( sessionManager.getCurrentDatabase().getDatabaseIniParams().getMaxConnections( ) == 1 ) {
            synchronized (this){
                b = dispatchRequest (output, input);
            }
        } else {
            b = dispatchRequest (output, input);
        }
        return b;
    }

    /**
     * Reads one request and writes its reply. Returns false only when the connection ID or object
     * ID cannot be found, or when a connection close has torn the session down.
     */
    protected boolean dispatchRequest(DataOutputStream output, DataInputStream input) throws Exception
    {
        int clientID = 0;

        //input the object ID and map it to shadow table.
        int connectionID = input.readInt();
        // The first integer chooses the client connection in clientConnections, and this one
        // chooses the object inside that connection's shadow table.
        clientID = input.readInt();

        collxnIntToObjHashtable connMap = (collxnIntToObjHashtable)clientConnections.get(connectionID);
        // An unknown connection ID or object ID gets an SQL error and returns false, which ends
        // the session.
        if (connMap == null) {
            sendError (output, new SQLException(i18nManager.getString (bundleName, "ERROR_Could_Not_Locate_ClientID", new Object[] {(new Integer(connectionID)).toString ()})));
            return false;
        }

        Object obj = connMap.get(clientID);
        if (obj == null) {
            sendError (output, new SQLException (i18nManager.getString (bundleName, "ERROR_Could_Not_Locate_server_side_shadow_Object", new Object[] {(new Integer(clientID)).toString ()})));
            return false;
        }

        //read and parse the verb from the client
        byte routineType = input.readByte();
        String routine = null;
        short routineID = -1;
        // routineType 0 sends the name as UTF and leaves routineID at -1, so none of the ID-based
        // shortcuts below match. Any other value sends a short ID that is turned into a name
        // through m_MethodIdToName.
        if (routineType == 0)
        {
            routine = input.readUTF();
        }
        else // reusable method ID
        {
            routineID = input.readShort();
            // An ID outside the bounds of m_MethodIdToName throws ArrayIndexOutOfBoundsException.
            // None of the catches below handle it, so it ends the session through run.
            routine = m_MethodIdToName[routineID];
        }

        // input the arguments
        Serializable[] args = null;
        Class[] argClasses = null;
        int numArguments = 0;
        // The argument count comes first, then each argument through readObject. A count of 0
        // leaves args null, which Method.invoke accepts as no arguments.
        numArguments = input.readInt();
        if (0 < numArguments)
        {
            args = new Serializable[numArguments];
            argClasses = new Class[numArguments];
            for (int i=0; i<numArguments; i++)
            {
                args[i] = (Serializable)readObject(input);
                argClasses[i] = utilFindClass.findArgumentClass(args[i]);
            }
        }
        {
            try {
                Class<?> objClass = obj.getClass();
                String objClassName = objClass.getName();

                // Shortcut first. True means handleResultSetRoutine has already written the whole
                // reply, so the log line, the invocation and the OK/response below are skipped.
                if (false == handleResultSetRoutine (connectionID, obj, args, objClassName, routine, routineID, output)) {
                    // The log key is the target's fully qualified class name, "::" and the routine
                    // string. logCall matches it against methodTraceLevels.
                    logCall(obj, connectionID, objClass.getName()+ "::" + routine, numArguments, args);
                    Object returnObj = null;
                    Method method;
                    //we need to invoke the method to perform the various jdbc commands for the
                    //driver
                    if ((routineType & 2) == 0) // look the method up by name
                    {
                        // A failure inside the reflected method comes back wrapped in
                        // InvocationTargetException and is unwrapped in the catch below.
                        method = utilReflection.findMethod(objClass, routine);
                        returnObj = method.invoke(obj, args);
                    }
                    else
                    {
                        // invokeRoutine calls the JDBC method directly, so its SQLException
                        // reaches the SQLException catch without wrapping.
                        returnObj = invokeRoutine(obj, args, routineID);
                    }

                    // Every normal reply is an OK followed by the value. A void call sends null.
                    sendOK(output);
                    sendResponse(output, returnObj, connMap, sequenceNumber);
                }
                // Runs after every request that got this far, shortcuts included. Its result
                // decides whether run keeps reading requests.
                return handleCloseRoutine (connectionID, obj, args, objClassName, routineID, routine, output);
            }
            catch (NoSuchMethodException e) {
                // Falls through to the final return true, so an unknown method name ends only this
                // request, not the session.
                sendError (output, new SQLException(i18nManager.getString(bundleName, "ERROR_No_Such_Method", new Object[] {routine})));

            }
            // handle the thrown SQLException
            catch (SQLException e)
            {
                int errorCode = e.getErrorCode();
                // Error codes 90000 and 90001 do not go back as errors. They start a server
                // shutdown, with lastConnection true or false respectively.
                if (errorCode == 90000) {
                    handleShutdown (output, connMap, true);
                } else if (errorCode == 90001) {
                    handleShutdown (output, connMap, false);
                } else  {
                    if(e instanceof BatchUpdateException) {
                        sendError(output, (BatchUpdateException)e);
                    } else {
                        sendError(output, e);
                    }
                }
            }
            // handle the thrown non SQLException
            catch (InvocationTargetException e)
            {
                // The cause is the exception thrown by the invoked method itself.
                Throwable cause = e.getTargetException ();
                try {
                    // If BatchUpdateException cannot be loaded, the exception is ignored and the
                    // cause goes through the general handling below.
                    Class.forName ("java.sql.BatchUpdateException");
                    if (cause instanceof BatchUpdateException) {
                        sendError (output, (BatchUpdateException)cause);
                        return true;
                    }

                } catch (Exception e1) {
                    // BatchUpdateException unavailable; the error is sent below
                }

                // An SQLException cause gets the same treatment as one thrown directly: the
                // shutdown codes, or the error sent as it is.
                if (cause instanceof SQLException) {
                    int errorCode = ((SQLException)cause).getErrorCode();
                    if (errorCode == 90000) {
                        handleShutdown (output, connMap, true);
                    } else if (errorCode == 90001) {
                        handleShutdown (output, connMap, false);
                    } else  {
                        sendError (output, (SQLException)cause);
                    }
                    return true;
                }

                // Any other cause is wrapped in an SQLException with state ZG000 and code 25000.
                // The error reply is sent before writeErrorLog writes the full details to the
                // error log. A null cause gets a message without cause text and no log entry.
                if (cause != null) {
                    sendError (output, new SQLException (i18nManager.getString (bundleName, "ERROR_While_Executing", new Object[]
							 {
								 routine,
								 cause.toString ()
							 }), "ZG000", 25000));

                    writeErrorLog (cause);
                }
                else {
                    sendError (output,
							   new SQLException(i18nManager.getString(bundleName,
							   "ERROR_While_Executing_No_Cause",
							   new Object[] { routine }),
								"ZG000", 25000));
                }
            }
            // Every error handled above keeps the session open.
            return true;
        }
    }

    /**
     * Sends the shutdown notice and reply, then stops the server. When lastConnection is true and
     * the server has more than one handler, it sends error 90002 carrying the handler count
     * instead and nothing is stopped. Example: three handlers give an error with "3".
     */
    private void handleShutdown(DataOutputStream output, collxnIntToObjHashtable connMap, boolean lastConnection) throws IOException {
        try {

            if (lastConnection && (server.connectionHandlers.size () > 1)) {
                throw new dbexcpException (90002, new Object[] { (new Integer(server.connectionHandlers.size ())).toString ()});
            }

            // The reply value matches the client call that started the shutdown. When
            // shutdownRequested is set it is Boolean false, the type execute returns; otherwise it
            // is an Integer code chosen by lastConnection, the type executeUpdate returns.
            sendServerShutdown (output);
            if (lastConnection) {
                if (shutdownRequested) {
                    sendResponse (output, new Boolean (false), connMap, sequenceNumber);
                } else {
                    sendResponse (output, new Integer (-1000), connMap, sequenceNumber);
                }
            } else {
                if (shutdownRequested) {
                    sendResponse (output, new Boolean (false), connMap, sequenceNumber);
                } else {
                    sendResponse (output, new Integer (-1001), connMap, sequenceNumber);
                }
            }

            // The server is stopped only after the reply has been written to this client.
            server.stopServer (true);

        } catch (dbexcpException e) {
            sendError (output, e.getSQLException ());
        }
    }

    /**
     * Formats one call as a log line and hands it to the server. The filter works like this: below
     * traceLevel 3, the routine must appear in methodTraceLevels with a threshold lower than
     * traceLevel. Example: at traceLevel 2, commit (threshold 1) is logged, while setInt
     * (threshold 2) and unlisted routines are not.
     */
    protected void logCall(Object obj, int clientID, String routine, int numArguments, Serializable[] args)
    {
        if (traceLevel < 3) {
            Integer hObj = (Integer)methodTraceLevels.get (routine);
            if ((hObj == null) || (hObj.intValue() >= traceLevel)) {
                return;
            }
        }

        // The reverse lookup runs once per socket, and later calls reuse the cached name.
        String hostName = (String)hostNameCache.get(socket);
        if (hostName == null)
        {
            hostName = socket.getInetAddress().getHostName();
            hostNameCache.put(socket, hostName);
        }

        int numberOfColumns = 0;

        StringBuffer logText = new StringBuffer ();

        logText.append (new Date(System.currentTimeMillis()) + " ");
        logText.append ("Con ID: " + clientID + " ");
        logText.append ("Session: " + sessionId + " ");

        if (null != obj) {
            // Statement targets also get their hashCode, so the lines for one statement can be
            // grouped.
            if ((obj instanceof jdbcStatement)) {

                int hashCode = obj.hashCode ();

                logText.append ("Stmt ID: " + hashCode+ " ");
            }
        }

        logText.append (" [");
        logText.append (hostName);
        logText.append ("] ");

        if (-1 != routine.indexOf ("com.taldevex.jdbc")) {
            // strip the package prefix and the following dot
            logText.append (routine.substring (19));
        } else {
            logText.append (routine);
        }

        logText.append ("( \"");

        // Arguments are written inside quotes. Line breaks are turned into spaces so each call
        // stays on one log line, and null arguments are left out.
        for (int pos=0; pos < numArguments; pos++) {
            Object arg = args[pos];
            if (arg != null)
            {
                logText.append (arg.toString ().replace ('\n', ' ').replace ('\r', ' '));
                if (pos < numArguments-1)
                {
                    logText.append (", ");
                }
            }
        }
        logText.append ("\" )");

        // The server's observer sees the line first. It is printed to standard output only when
        // ObservedEvent returns false.
        if (false ==  server.ObservedEvent (logText.toString ())) {
            System.out.println (logText.toString ());
        }
    }

    /**
     * These are methods that result set processing will hit repeatedly.  We return true if this was
     * a routine we processed.  If it was a routine to be processed later, we return false.
     */

    boolean handleResultSetRoutine (int clientID, Object obj, Object[] args, String objClassName, String routine, short routineID, DataOutputStream output) throws IOException, SQLException, InvocationTargetException, NoSuchMethodException, IllegalAccessException {

        int cnt;
        // For IDs 176 and 178 nothing is written and true is returned, so neither reflection nor
        // invokeRoutine runs. handleCloseRoutine then removes the object and sends the only reply.
        if ((routineID == 176) || (routineID == 178)) {
            return true;
        } else if ((routineID == 38) && (args != null) && ((String)args[0] != null) && ((String)args[0]).toLowerCase ().startsWith ("shut") ) {
            shutdownRequested = true;
        } else if ((routineID == 42) && (args != null) && ((String)args[0] != null) && ((String)args[0]).toLowerCase ().startsWith ("shut") ) {
            shutdownRequested = false;
        } else if ((routineID == 179) && (((Integer)args[0]).intValue() == -1)) {
            ResultSetMetaData metaData = (ResultSetMetaData) obj;
            for (cnt=1; cnt <= metaData.getColumnCount (); cnt++) {
                int type;
                sendOK(output);
                type = metaData.getColumnType (cnt);
                sendResponseNoFlushInt (output, type, false);
            }
            flushOutput (output);
            return true;
        } else if ((routineID == 180) && (((Integer)args[0]).intValue() == -1)) {
            ResultSetMetaData metaData = (ResultSetMetaData) obj;
            for (cnt=1; cnt <= metaData.getColumnCount (); cnt++) {
                String label;
                sendOK(output);
                label = metaData.getColumnLabel (cnt);
                sendResponseNoFlushString (output, label, false);
            }
            flushOutput (output);
            return true;
        } else if ((routineID == 108) && (((Integer)args[0]).intValue() == -1)) {
            ResultSetMetaData metaData = (ResultSetMetaData) obj;
            for (cnt=1; cnt <= metaData.getColumnCount (); cnt++) {
                sendOK(output);
                int dispSize = metaData.getColumnDisplaySize (cnt);
                sendResponseNoFlushInt (output, dispSize, false);
            }
            flushOutput (output);
            return true;
        } else if ((routineID == 174) || (routineID == 175) || (routineID == 171)) {

            ResultSet objResultSet = (ResultSet)obj;
            ResultSetMetaData metaData = objResultSet.getMetaData ();
            int numRows = 0;
            int curRow;
            boolean result;

            if (objResultSet instanceof jdbcResultSet) {
                // refreshRow sends a single row. next and absolute send up to the fetch size,
                // after clearing the row cache. A temporary result set uses its fetch size without
                // clearing, and any other class gets a count of 0 and no rows.
                if ((routineID == 171)) {
                    numRows = 1;
                } else {
                    numRows = ((jdbcResultSet)objResultSet).getFetchSize();
                    ((jdbcResultSet)objResultSet).clearRowCache ();
                }
            } else if (objResultSet instanceof jdbcTmpResultSet) {
                numRows = ((jdbcTmpResultSet)objResultSet).getFetchSize();
            }
            sendOK(output);
            sendResponseNoFlushInt (output, numRows, false);

            for (curRow = 0; curRow < numRows; curRow++) {

                // absolute with args[0] positions only the first row, and the later rows use next.
                // Example: absolute 5 with fetch size 3 sends rows 5, 6 and 7, or stops with false
                // at the end of the data.
                if ((curRow == 0) && (routineID == 175)) {
                    result = objResultSet.absolute (((Integer)args[0]).intValue ());
                } else if ((routineID == 171)) {
                    // The refresh path always reports the row as present and then sends its
                    // columns.
                    objResultSet.refreshRow ();
                    result = true;
                } else {
                    result = objResultSet.next ();
                }

                if (result)
                {
                    sendOK(output);
                    sendResponseNoFlushBoolean (output, true, false);
                    for (cnt=1; cnt <= metaData.getColumnCount (); cnt++) {
                        sendOK(output);

                        if (objResultSet instanceof jdbcResultSet)
                        {
                            // Encoding for driver result sets: base type 1 picks an int, long,
                            // short or string getter by internal SQL type, and every other base
                            // type uses the column's JDBC type. wasNull is read right after each
                            // getter so the null flag belongs to that cell.
                            switch (((jdbcResultSet)objResultSet).getBaseType (cnt))
                            {
                            case 1:
                                switch (((jdbcResultSet)objResultSet).getInternalSQLType (cnt))
                                {
                                case 4:
                                    sendResponseNoFlushInt (output, objResultSet.getInt (cnt), objResultSet.wasNull ());
                                    break;
                                case 9:
                                    sendResponseNoFlushLong (output, objResultSet.getLong (cnt), objResultSet.wasNull ());
                                    break;
                                case 5:
                                    sendResponseNoFlushShort (output, objResultSet.getShort (cnt), objResultSet.wasNull ());
                                    break;
                                default:
                                    sendResponseNoFlushString (output, objResultSet.getString (cnt), objResultSet.wasNull ());
                                    break;
                                }
                                break;
                            default:
                                switch (metaData.getColumnType (cnt))
                                {
                                // These are the java.sql.Types codes LONGVARBINARY, VARBINARY,
                                // BINARY, LONGVARCHAR, BLOB and CLOB. They are sent as a binary
                                // stream paired with the length from getLobDataLength, and all
                                // other types go as strings.
                                case -4:
                                case -3:
                                case -2:
                                case -1:
                                case 2004:
                                case 2005:
                                    sendResponseNoFlush (output,
											new netLengthedInputStream (objResultSet.getBinaryStream (cnt), ((jdbcResultSet)objResultSet).getLobDataLength (cnt)),
											null, null);

                                    break;
                                default:
                                    sendResponseNoFlushString (output, objResultSet.getString (cnt), objResultSet.wasNull ());
                                    break;
                                }
                            }
                        }
                        // Temporary result sets choose the encoding by JDBC column type alone,
                        // using the same stream-or-string rule.
                        if (objResultSet instanceof jdbcTmpResultSet)
                        {
                            switch (metaData.getColumnType (cnt))
                            {
                            case -4:
                            case -3:
                            case -2:
                            case -1:
                            case 2004:
                            case 2005:
                                sendResponseNoFlush (output,
										new netLengthedInputStream (objResultSet.getBinaryStream (cnt), ((jdbcTmpResultSet)objResultSet).getLobDataLength (cnt)),
										null, null);
                                break;
                            default:
                                sendResponseNoFlushString (output, objResultSet.getString (cnt), objResultSet.wasNull ());
                                break;
                            }
                        }
                    }
                }
                else
                {
                    sendOK(output);
                    sendResponseNoFlushBoolean (output, false, false);
                    break;
                }

            }
            flushOutput (output);
            return true;
        }

        // Matched by a name prefix that includes "(" and by class-name suffix, so it works for
        // both name and ID requests. After advancing the block, it sends the total, that many
        // rows, then the same number of updated rows. Example: a total of 2 gives a count and four
        // row replies.
        if (routine.startsWith ("nextBlock(") && objClassName.endsWith ("NewRowSet")) {
            // send the next block of rows followed by their updated counterparts
            jdbcINewRowSet rowSet = (jdbcINewRowSet)obj;
            rowSet.nextBlock ();
            int totalRows = rowSet.getTotalRows ();
            sendOK(output);
            sendResponseNoFlushInt (output, totalRows, false);
            collxnVector rows = rowSet.getRows ();
            collxnVector updatedRows = rowSet.getUpdatedRows ();
            for (int row = 0; row < totalRows; row++) {
                collxnVector rowData = (collxnVector)rows.elementAt (row);
                sendOK(output);
                sendResponse(output, rowData, null, null);
            }
            for (int row = 0; row < totalRows; row++) {
                collxnVector rowData = (collxnVector)updatedRows.elementAt (row);
                sendOK(output);
                sendResponse(output, rowData, null, null);
            }
            flushOutput (output);
            return true;
        }
        // For a connection close, the entry keyed by the hashCode of getMetaData()'s result is
        // removed. Returning true skips the normal invocation and reply, because
        // handleCloseRoutine closes the connection and sends the only reply.
        if (routine.startsWith ("close(") && objClassName.endsWith ("Connection")) {
            collxnIntToObjHashtable connMap = (collxnIntToObjHashtable)clientConnections.get(clientID);
            if (connMap == null) {
                System.out.println ("unable to locate client's id in server map");
                return true;
            }
            if (obj instanceof jdbcConnection) {
                connMap.remove (((jdbcConnection)obj).getMetaData ().hashCode ());
            }
            return true;
        }
        // ID 177 (result-set close in invokeRoutine) drops the entry keyed by the metadata's
        // hashCode, then returns false so the close is invoked and answered in the normal way.
        if (routineID == 177) {
            collxnIntToObjHashtable connMap = (collxnIntToObjHashtable)clientConnections.get(clientID);
            if (connMap == null) {
                System.out.println ("unable to locate client's id in server map");
                return true;
            }
            if (obj instanceof jdbcResultSet) {
                connMap.remove (((jdbcResultSet)obj).getMetaData ().hashCode ());
            } else if (obj instanceof jdbcTmpResultSet) {
                connMap.remove (((jdbcTmpResultSet)obj).getMetaData ().hashCode ());
            }
            return false;
        }

        return false;
    }

    /**
     * Runs after every handled request. True keeps the session going, false ends it.
     */
    boolean handleCloseRoutine (int clientID, Object obj, Object[] args, String objClassName, short routineID, String routine, DataOutputStream output) throws IOException, SQLException, InvocationTargetException, NoSuchMethodException, IllegalAccessException {

        // These IDs were skipped by handleResultSetRoutine, so the object is removed by hashCode
        // and a null reply is sent here. The reply goes out even when the connection map is
        // missing, so the client still gets an answer.
        if ((routineID == 176) || (routineID == 178)) {
            collxnIntToObjHashtable connMap = (collxnIntToObjHashtable)clientConnections.get(clientID);
            if (connMap == null) {
                System.out.println ("unable to locate client's id in server map");
                sendOK(output);
                sendResponse(output, null, null, null);
                return true;
            }
            connMap.remove (obj.hashCode ());
            sendOK(output);
            sendResponse(output, null, null, null);
            return true;
        } else if (routine.startsWith ("close(")) {
            collxnIntToObjHashtable connMap = (collxnIntToObjHashtable)clientConnections.get(clientID);
            if (connMap == null) {
                System.out.println ("unable to locate client's id in server map");
                return true;
            }
            connMap.remove (obj.hashCode ());

            // A connection close first closes every other shadow object still in the table, then
            // the connection itself.
            if (objClassName.endsWith ("Connection")) {
                try
                {
                    Object obj2;
                    collxnIEnumerator objEnum = connMap.elements();
                    // numElements limits the loop to the table's starting size, so it stops after
                    // that many steps even if the enumerator keeps reporting more.
                    int numElements = connMap.size ();

                    //close all Statement, PreparedStatement, CallableStatement, and ResultSet objects
                    while (objEnum.hasMoreElements() && (numElements-- > 0))
                    {
                        try
                        {
                            obj2 = objEnum.nextElement();
                            if (obj2 == obj);//the connection itself is closed below
                            else
                            {
                                // Each object is closed by a reflected no-argument close. Objects
                                // with no such method are skipped, and failures inside close are
                                // printed while the loop moves on to the next object.
                                obj2.getClass().getMethod("close", null).invoke(obj2, null);
                            }
                        }
                        catch (NoSuchMethodException e)
                        {
                            //might close on the ResultSetMetaData, not a
                            //problem so ignore this exception
                        }
                        catch (InvocationTargetException e)
                        {
                            e.getTargetException().printStackTrace();
                        }
                        catch (IllegalAccessException e)
                        {
                            e.printStackTrace();
                        }
                        catch (NoSuchElementException e)
                        {
                            //move on to next object in enumeration
                        }
                        catch (Exception e)
                        {
                            System.out.println (e);
                        }
                    }

                }
                catch(dbexcpException e){
                    // The driver exception is turned into an SQLException and rethrown once the
                    // finally block has run.
                    throw (e.getSQLException());
                }
                finally
                {
                    // now, call close of the actual connection
                    Object returnObj = null;
                    // The connection is closed and answered in finally, so the reply goes out even
                    // when the pass above threw. Clearing the map and removing the ID makes later
                    // requests with this ID fail the lookup in dispatchRequest.
                    Method method = obj.getClass().getMethod("close", null);
                    returnObj = method.invoke(obj, null);
                    sendOK(output);
                    sendResponse(output, returnObj, null, null);
                    connMap.clear();
                    clientConnections.remove (clientID);
                }
                if (connected) {
                    server.UserEvent (2, connectionProperties);//CLOSE
                    connected = false;
                }

                // False ends run's request loop, and its finally then closes the streams and the
                // socket.
                return false;
            }
        }
        return true;
    }

    private Object invokeRoutine (Object obj, Serializable args[], short routineID) throws dbexcpException, SQLException {
        Object returnObj=null;

        // Direct dispatch for requests with bit 2 set. Each case casts the target and arguments to
        // the types it expects, auto-unboxing wrappers and boxing primitive results; void calls
        // return null. A cast that does not match throws ClassCastException, which dispatchRequest
        // does not catch, so the session ends through run.
        switch (routineID) {
        // IDs 0 to 33 target the connection. Cases that cast to jdbcConnection call
        // driver-specific methods, such as the three- and four-argument overloads in 2, 5 and 9
        // and the calls in 17 to 26.
        case 0: {
            returnObj = ((Connection)obj).createStatement();
            break;
        }
        case 1: {
            returnObj = ((Connection)obj).createStatement((Integer)args[0], (Integer)args[1]);
            break;
        }
        case 2: {
            returnObj = ((jdbcConnection)obj).createStatement((Integer)args[0], (Integer)args[1], (Integer)args[2]);
            break;
        }
        case 3: {
            returnObj = ((Connection)obj).prepareStatement ((String)args[0]);
            break;
        }
        case 4: {
            returnObj = ((Connection)obj).prepareStatement ((String)args[0],(Integer)args[1], (Integer)args[2]);
            break;
        }
        case 5: {
            returnObj = ((jdbcConnection)obj).prepareStatement ((String)args[0], (Integer)args[1], (Integer)args[2], (Integer)args[3]);
            break;
        }
        case 6: {
            returnObj = ((jdbcConnection)obj).prepareStatement ((String)args[0], (Integer)args[1]);
            break;
        }
        case 7: {
            returnObj = ((Connection)obj).prepareCall ((String)args[0]);
            break;
        }
        case 8: {
            returnObj = ((Connection)obj).prepareCall ((String)args[0],(Integer)args[1], (Integer)args[2]);
            break;
        }
        case 9: {
            returnObj = ((jdbcConnection)obj).prepareCall ((String)args[0], (Integer)args[1], (Integer)args[2], (Integer)args[3]);
            break;
        }
        case 10: {
            ((Connection)obj).commit();
            break;
        }
        case 11: {
            ((Connection)obj).rollback();
            break;
        }
        case 12: {
            returnObj = new Boolean (((Connection)obj).getAutoCommit());
            break;
        }
        case 13: {
            ((Connection)obj).setAutoCommit((Boolean)args[0]);
            break;
        }
        case 14: {
            returnObj = new Integer (((Connection)obj).getTransactionIsolation());
            break;
        }
        case 15: {
            ((Connection)obj).setTransactionIsolation((Integer)args[0]);
            break;
        }
        case 16: {
            returnObj = ((Connection)obj).getMetaData();
            break;
        }

        case 17: {
            //xa methods
            returnObj = new Integer (((jdbcConnection)obj).prepare ( ((Integer)args[0]).intValue(), (byte[])args[1], (byte[])args[2]));
            break;
        }
        case 18: {
            returnObj = new Boolean (((jdbcConnection)obj).isXAConnection ());
            break;
        }
        case 19: {
            returnObj = new Integer (((jdbcConnection)obj).start ( ((Integer)args[0]).intValue(), (byte[])args[1], (byte[])args[2], ((Integer)args[3]).intValue()));
            break;
        }
        case 20: {
            ((jdbcConnection)obj).end ((Integer)args[0], (byte[])args[1], (byte[])args[2],(Integer) args[3]);
            break;
        }
        case 21: {
            ((jdbcConnection)obj).commit ( ((Integer)args[0]).intValue(), (byte[])args[1], (byte[])args[2],((Boolean)args[3]).booleanValue());
            break;
        }
        case 22: {
            ((jdbcConnection)obj).rollback ( ((Integer)args[0]).intValue(), (byte[])args[1], (byte[])args[2]);
            break;
        }
        case 23: {
            returnObj = ((jdbcConnection)obj).recover ((Integer)args[0]);
            break;
        }
        case 24: {
            ((jdbcConnection)obj).closeXA ();
            break;
        }
        case 25: {
            returnObj = ((jdbcConnection)obj).getRMName ();
            break;
        }
        case 26: {
            ((jdbcConnection)obj).setXAConnection ();
            break;
        }
        case 27: {
            ((Connection)obj).clearWarnings ();
            break;
        }
        case 28: {
            ((Connection)obj).close();
            break;
        }
        case 29: {
            returnObj = new Integer (((jdbcConnection)obj).getCurrentTransactionId());
            break;
        }

        case 30: {
            returnObj = ((Connection)obj).getWarnings();
            break;
        }
        case 31: {
            returnObj = ((Connection)obj).getCatalog();
            break;
        }
        case 32: {
            ((Connection)obj).setCatalog((String)args [0]);
            break;
        }
        case 33: {
            ((jdbcInfoConnection)obj).setTransactionName((String)args [0]);
            break;
        }
        // IDs 34 to 59 target jdbcStatement. The SQL text or setting value is always args[0].
        case 34: {
            ((jdbcStatement)obj).addBatch ((String)args[0]);
            break;
        }
        case 35: {
            ((jdbcStatement)obj).cancel ();
            break;
        }
        case 36: {
            ((jdbcStatement)obj).clearBatch ();
            break;
        }
        case 37: {
            ((jdbcStatement)obj).close ();
            break;
        }
        case 38: {
            // handleResultSetRoutine has already checked this SQL for the "shut" prefix before
            // this case runs.
            returnObj = new Boolean (((jdbcStatement)obj).execute ((String)args[0]));
            break;
        }
        case 39: {
            returnObj = new Boolean (((jdbcStatement)obj).execute ((String)args[0], (Integer)args[1]));
            break;
        }
        case 40: {
            returnObj = ((jdbcStatement)obj).executeBatch ();
            break;
        }
        case 41: {
            returnObj = ((jdbcStatement)obj).executeQuery((String)args[0]);
            break;
        }
        case 42: {
            returnObj = new Integer (((jdbcStatement)obj).executeUpdate ((String)args[0]));
            break;
        }
        case 43: {
            returnObj = new Integer (((jdbcStatement)obj).executeUpdate ((String)args[0], (Integer)args[1]));
            break;
        }
        case 44: {
            returnObj = new Integer (((jdbcStatement)obj).getFetchDirection ());
            break;
        }
        case 45: {
            returnObj = new Integer (((jdbcStatement)obj).getFetchSize ());
            break;
        }
        case 46: {
            returnObj = ((jdbcStatement)obj).getGeneratedKeys ();
            break;
        }
        case 47: {
            returnObj = new Integer (((jdbcStatement)obj).getMaxFieldSize ());
            break;
        }
        case 48: {
            returnObj = new Integer (((jdbcStatement)obj).getMaxRows ());
            break;
        }
        case 49: {
            returnObj = new Boolean (((jdbcStatement)obj).getMoreResults ());
            break;
        }
        case 50: {
            returnObj = ((jdbcStatement)obj).getResultSet();
            break;
        }
        case 51: {
            returnObj = new Integer (((jdbcStatement)obj).getResultSetConcurrency ());
            break;
        }
        case 52: {
            returnObj = new Integer (((jdbcStatement)obj).getResultSetHoldability ());
            break;
        }
        case 53: {
            returnObj = new Integer (((jdbcStatement)obj).getResultSetType ());
            break;
        }
        case 54: {
            returnObj = new Integer (((jdbcStatement)obj).getUpdateCount ());
            break;
        }
        case 55: {
            ((jdbcStatement)obj).setEscapeProcessing ((Boolean)args [0]);
            break;
        }
        case 56: {
            ((jdbcStatement)obj).setFetchDirection ((Integer)args [0]);
            break;
        }
        case 57: {
            ((jdbcStatement)obj).setFetchSize ((Integer)args [0]);
            break;
        }
        case 58: {
            ((jdbcStatement)obj).setMaxFieldSize ((Integer)args [0]);
            break;
        }
        case 59: {
            ((jdbcStatement)obj).setMaxRows ((Integer)args [0]);
            break;
        }
        // IDs 60 to 92 target jdbcPreparedStatement. For setters, args[0] is the parameter index
        // and the following arguments are the value and any type, length or Calendar.
        case 60: {
            ((jdbcPreparedStatement)obj).addBatch ();
            break;
        }
        case 61: {
            ((jdbcPreparedStatement)obj).clearBatch ();
            break;
        }
        case 62: {
            ((jdbcPreparedStatement)obj).clearParameters ();
            break;
        }
        case 63: {
            returnObj = ((jdbcPreparedStatement)obj).executeBatch ();
            break;
        }
        case 64: {
            returnObj = ((jdbcPreparedStatement)obj).executeQuery();
            break;
        }
        case 65: {
            returnObj = new Integer (((jdbcPreparedStatement)obj).executeUpdate ());
            break;
        }
        case 66: {
            returnObj = ((jdbcPreparedStatement)obj).getMetaData ();
            break;
        }
        case 67: {
            ((jdbcPreparedStatement)obj).setNull ((Integer)args[0], (Integer)args [1]);
            break;
        }
        case 68: {
            ((jdbcPreparedStatement)obj).setBoolean ((Integer)args[0], (Boolean)args [1]);
            break;
        }
        case 69: {
            ((jdbcPreparedStatement)obj).setByte ((Integer)args[0], (Byte)args [1]);
            break;
        }
        case 70: {
            ((jdbcPreparedStatement)obj).setShort ((Integer)args[0], (Short)args [1]);
            break;
        }
        case 71: {
            ((jdbcPreparedStatement)obj).setInt ((Integer)args[0], (Integer)args [1]);
            break;
        }
        case 72: {
            ((jdbcPreparedStatement)obj).setLong ((Integer)args[0], (Long)args [1]);
            break;
        }
        case 73: {
            ((jdbcPreparedStatement)obj).setFloat ((Integer)args[0], (Float)args [1]);
            break;
        }
        case 74: {
            ((jdbcPreparedStatement)obj).setDouble ((Integer)args[0], (Double)args [1]);
            break;
        }
        case 75: {
            ((jdbcPreparedStatement)obj).setBigDecimal ((Integer)args[0], (BigDecimal)args [1]);
            break;
        }
        case 76: {
            ((jdbcPreparedStatement)obj).setString ((Integer)args[0], (String)args [1]);
            break;
        }
        case 77: {
            ((jdbcPreparedStatement)obj).setBytes ((Integer)args[0], (byte[])args [1]);
            break;
        }
        case 78: {
            ((jdbcPreparedStatement)obj).setDate ((Integer)args[0], (java.sql.Date)args [1]);
            break;
        }
        case 79: {
            ((jdbcPreparedStatement)obj).setTime ((Integer)args[0], (java.sql.Time)args [1]);
            break;
        }
        case 80: {
            ((jdbcPreparedStatement)obj).setTimestamp ((Integer)args[0], (java.sql.Timestamp)args [1]);
            break;
        }
        case 81: {
            ((jdbcPreparedStatement)obj).setAsciiStream((Integer)args[0], (InputStream) args[1], (Integer) args[2]);
            break;
        }
        case 82: {
            ((jdbcPreparedStatement)obj).setUnicodeStream((Integer) args[0], (InputStream) args[1], (Integer) args[2]);
            break;
        }
        case 83: {
            ((jdbcPreparedStatement)obj).setBinaryStream((Integer)args[0], (InputStream) args[1], (Integer) args[2]);
            break;
        }
        case 84: {
            ((jdbcPreparedStatement)obj).setObject((Integer)args[0], (Object) args[1], (Integer) args[2], (Integer) args[3]);
            break;
        }
        case 85: {
            ((jdbcPreparedStatement)obj).setObject((Integer)args[0], (Object) args[1], (Integer) args[2]);
            break;
        }
        case 86: {
            ((jdbcPreparedStatement)obj).setObject((Integer)args[0], (Object) args[1]);
            break;
        }
        case 87: {
            ((jdbcPreparedStatement)obj).setBlob((Integer)args[0], (Blob) args[1]);
            break;
        }
        case 88: {
            ((jdbcPreparedStatement)obj).setCharacterStream((Integer)args[0], (Reader) args[1], (Integer) args[2]);
            break;
        }
        case 89: {
            ((jdbcPreparedStatement)obj).setClob((Integer)args[0], (Clob) args[1]);
            break;
        }
        case 90: {
            ((jdbcPreparedStatement)obj).setDate((Integer)args[0], (java.sql.Date) args[1], (Calendar) args[2]
                                                );
            break;
        }
        case 91: {
            ((jdbcPreparedStatement)obj).setTime((Integer)args[0], (java.sql.Time) args[1], (Calendar) args[2]);
            break;
        }
        case 92: {
            ((jdbcPreparedStatement)obj).setTimestamp((Integer)args[0], (java.sql.Timestamp) args[1], (Calendar) args[2]);
            break;
        }
        case 93: {
            // IDs 93 to 103 target result sets. Where a case tests instanceof, any object that is
            // not jdbcResultSet is cast to jdbcTmpResultSet. Cases 99 and 101 do nothing and
            // return null for other classes.
            returnObj = ((ResultSet)obj).getMetaData ();
            break;
        }
        case 94: {
            if (obj instanceof jdbcResultSet) {
                returnObj = new Boolean (((jdbcResultSet)obj).isFirst ());
            } else {
                returnObj = new Boolean (((jdbcTmpResultSet)obj).isFirst ());
            }
            break;
        }
        case 95: {
            if (obj instanceof jdbcResultSet) {
                returnObj = new Boolean (((jdbcResultSet)obj).isBeforeFirst ());
            } else {
                returnObj = new Boolean (((jdbcTmpResultSet)obj).isBeforeFirst ());
            }
            break;
        }
        case 96: {
            if (obj instanceof jdbcResultSet) {
                returnObj = new Boolean (((jdbcResultSet)obj).isLast ());
            } else {
                returnObj = new Boolean (((jdbcTmpResultSet)obj).isLast ());
            }
            break;

        }
        case 97: {
            if (obj instanceof jdbcResultSet) {
                returnObj = new Boolean (((jdbcResultSet)obj).isAfterLast ());
            } else {
                returnObj = new Boolean (((jdbcTmpResultSet)obj).isAfterLast ());
            }
            break;
        }
        case 98: {
            if (obj instanceof jdbcResultSet) {
                returnObj = new Integer (((jdbcResultSet)obj).getRow ());
            } else {
                returnObj = new Integer (((jdbcTmpResultSet)obj).getRow ());
            }
            break;
        }
        case 99: {
            if (obj instanceof jdbcResultSet) {
                ((jdbcResultSet)obj).setToRow ((Integer)args[0]);
            }
            break;
        }
        case 100: {
            if (obj instanceof jdbcResultSet) {
                ((jdbcResultSet)obj).updateRow ();
            } else {
                ((jdbcTmpResultSet)obj).updateRow ();
            }
            break;
        }
        case 101: {
            if (obj instanceof jdbcResultSet) {
                ((jdbcResultSet)obj).moveToInsertRow ();
            }
            break;
        }
        case 102: {
            if (obj instanceof jdbcResultSet) {
                ((jdbcResultSet)obj).insertRow ();
            } else {
                ((jdbcTmpResultSet)obj).insertRow ();
            }
            break;

        }
        case 103: {
            if (obj instanceof jdbcResultSet) {
                ((jdbcResultSet)obj).deleteRow ();
            } else {
                ((jdbcTmpResultSet)obj).deleteRow ();
            }
            break;
        }
        case 104: {
            // IDs 104 to 115 target ResultSetMetaData with the column index in args[0]. 108 gets
            // here only when that index is not -1.
            returnObj = new Integer (((ResultSetMetaData)obj).getColumnCount());
            break;
        }
        case 105: {
            returnObj = new Boolean (((ResultSetMetaData)obj).isAutoIncrement( (Integer)args[0]));
            break;
        }
        case 106: {
            returnObj = new Integer (((ResultSetMetaData)obj).isNullable( (Integer)args[0]));
            break;
        }
        case 107: {
            returnObj = new Boolean (((ResultSetMetaData)obj).isSigned( (Integer)args[0]));
            break;
        }
        case 108: {
            returnObj = new Integer (((ResultSetMetaData)obj).getColumnDisplaySize( (Integer)args[0]));
            break;
        }
        case 109: {
            returnObj = ((ResultSetMetaData)obj).getColumnName( (Integer)args[0]);
            break;
        }
        case 110: {
            returnObj = ((ResultSetMetaData)obj).getSchemaName ((Integer) args [0]);
            break;
        }
        case 111: {
            returnObj = new Integer (((ResultSetMetaData)obj).getPrecision( (Integer)args[0]));
            break;
        }
        case 112: {
            returnObj = new Integer (((ResultSetMetaData)obj).getScale( (Integer)args[0]));
            break;
        }
        case 113: {
            returnObj = ((ResultSetMetaData)obj).getTableName( (Integer)args[0]);
            break;
        }
        case 114: {
            returnObj = ((ResultSetMetaData)obj).getCatalogName( (Integer)args[0]);
            break;
        }
        case 115: {
            returnObj = ((ResultSetMetaData)obj).getColumnTypeName( (Integer)args[0]);
            break;
        }
        case 116: {
            // IDs 116 to 140 target jdbcDatabaseMetaData. The catalog, schema and name patterns
            // are passed through unchanged, and result sets are returned as objects.
            returnObj = new Integer (((jdbcDatabaseMetaData)obj).getDefaultTransactionIsolation());
            break;
        }
        case 117: {
            returnObj = ((jdbcDatabaseMetaData)obj).getProcedures( (String)args[0], (String)args [1], (String)args [2]);
            break;
        }
        case 118: {
            returnObj = ((jdbcDatabaseMetaData)obj).getProcedureColumns( (String)args[0], (String)args [1], (String)args [2], (String) args [3]);
            break;
        }
        case 119: {
            returnObj = ((jdbcDatabaseMetaData)obj).getTables( (String)args[0], (String)args [1], (String)args [2], (String[]) args [3]);
            break;
        }
        case 120: {
            returnObj = ((jdbcDatabaseMetaData)obj).getSchemas();
            break;
        }
        case 121: {
            returnObj = ((jdbcDatabaseMetaData)obj).getCatalogs();
            break;
        }
        case 122: {
            returnObj = ((jdbcDatabaseMetaData)obj).getTableTypes();
            break;
        }
        case 123: {
            returnObj = ((jdbcDatabaseMetaData)obj).getColumns((String)args[0], (String)args [1], (String)args [2], (String)args [3]);
            break;
        }
        case 124: {
            returnObj = ((jdbcDatabaseMetaData)obj).getColumnPrivileges((String)args[0], (String)args [1], (String)args [2], (String)args [3]);
            break;
        }
        case 125: {
            returnObj = ((jdbcDatabaseMetaData)obj).getTablePrivileges((String)args[0], (String)args [1], (String)args [2]);
            break;
        }
        case 126: {
            returnObj = ((jdbcDatabaseMetaData)obj).getBestRowIdentifier((String)args[0], (String)args [1], (String)args [2],
										(Integer)args [3], (Boolean)args [4]);
            break;
        }
        case 127: {
            returnObj = ((jdbcDatabaseMetaData)obj).getVersionColumns((String)args[0], (String)args [1], (String)args [2]
									  );
            break;
        }
        case 128: {
            returnObj = ((jdbcDatabaseMetaData)obj).getPrimaryKeys((String)args[0], (String)args [1], (String)args [2]);
            break;
        }
        case 129: {
            returnObj = ((jdbcDatabaseMetaData)obj).getImportedKeys((String)args[0], (String)args [1], (String)args [2]);
            break;
        }
        case 130: {
            returnObj = ((jdbcDatabaseMetaData)obj).getExportedKeys((String)args[0], (String)args [1], (String)args [2]);
            break;
        }
        case 131: {
            returnObj = ((jdbcDatabaseMetaData)obj).getCrossReference((String)args[0], (String)args [1], (String)args [2],
									 (String)args [3], (String)args [4], (String)args [5]);
            break;
        }
        case 132: {
            returnObj = ((jdbcDatabaseMetaData)obj).getTypeInfo();
            break;
        }
        case 133: {
            returnObj = ((jdbcDatabaseMetaData)obj).getIndexInfo((String)args[0], (String)args [1], (String)args [2],
								(Boolean)args [3], (Boolean)args [4]);
            break;
        }
        case 134: {
            returnObj = ((jdbcDatabaseMetaData)obj).getUDTs((String)args[0], (String)args [1], (String)args [2],
								(int[])args [3]);
            break;
        }
        case 135: {
            returnObj = new Boolean (((jdbcDatabaseMetaData)obj).supportsResultSetType( ((Integer)args [0]).intValue()));
            break;
        }
        case 136: {
            returnObj = new Boolean (((jdbcDatabaseMetaData)obj).supportsResultSetConcurrency( ((Integer)args [0]).intValue(), ((Integer)args [1]).intValue()));
            break;
        }
        case 137: {
            returnObj = ((jdbcDatabaseMetaData)obj).getSuperTypes((String)args[0], (String)args [1], (String)args [2]);
            break;
        }
        case 138: {
            returnObj = ((jdbcDatabaseMetaData)obj).getSuperTables((String)args[0], (String)args [1], (String)args [2]);
            break;
        }
        case 139: {
            returnObj = ((jdbcDatabaseMetaData)obj).getAttributes((String)args[0], (String)args [1], (String)args [2], (String)args [3]);
            break;
        }
        case 140: {
            returnObj = ((jdbcDatabaseMetaData)obj).getSQLKeywords ();
            break;
        }
        case 141: {
            ((jdbcCallableStatement)obj).registerOutParameter (((Integer)args[0]).intValue (), ((Integer)args[1]).intValue ());
            break;
        }
        case 142: {
            ((jdbcCallableStatement)obj).registerOutParameter (((Integer)args[0]).intValue (), ((Integer)args[1]).intValue (), ((Integer)args[2]).intValue ());
            break;
        }
        case 143: {
            returnObj = new Boolean (((jdbcCallableStatement)obj).wasNull ());
            break;
        }
        case 144: {
            returnObj = ((jdbcCallableStatement)obj).getString (((Integer)args[0]).intValue ());
            break;
        }
        case 145: {
            returnObj = new Boolean (((jdbcCallableStatement)obj).getBoolean (((Integer)args[0]).intValue ()));
            break;
        }
        case 146: {
            returnObj = new Byte (((jdbcCallableStatement)obj).getByte (((Integer)args[0]).intValue ()));
            break;
        }
        case 147: {
            returnObj = new Short (((jdbcCallableStatement)obj).getShort (((Integer)args[0]).intValue ()));
            break;
        }
        case 148: {
            returnObj = new Integer (((jdbcCallableStatement)obj).getInt (((Integer)args[0]).intValue ()));
            break;
        }
        case 149: {
            returnObj = new Long (((jdbcCallableStatement)obj).getLong (((Integer)args[0]).intValue ()));
            break;
        }
        case 150: {
            returnObj = new Float (((jdbcCallableStatement)obj).getFloat (((Integer)args[0]).intValue ()));
            break;
        }
        case 151: {
            returnObj = new Double (((jdbcCallableStatement)obj).getDouble (((Integer)args[0]).intValue ()));
            break;
        }
        case 152: {
            returnObj = ((jdbcCallableStatement)obj).getBigDecimal (((Integer)args[0]).intValue (), ((Integer)args[1]).intValue ());
            break;
        }
        case 153: {
            returnObj = ((jdbcCallableStatement)obj).getBigDecimal (((Integer)args[0]).intValue ());
            break;
        }
        case 154: {
            returnObj = ((jdbcCallableStatement)obj).getBytes (((Integer)args[0]).intValue ());
            break;
        }
        case 155: {
            returnObj = ((jdbcCallableStatement)obj).getDate (((Integer)args[0]).intValue ());
            break;
        }
        case 156: {
            returnObj = ((jdbcCallableStatement)obj).getTime (((Integer)args[0]).intValue ());
            break;
        }
        case 157: {
            returnObj = ((jdbcCallableStatement)obj).getTimestamp (((Integer)args[0]).intValue ());
            break;
        }
        case 158: {
            returnObj = ((jdbcCallableStatement)obj).getObject (((Integer)args[0]).intValue ());
            break;
        }
        case 159: {
            ((jdbcCallableStatement)obj).registerOutParameter (((Integer)args[0]).intValue (), ((Integer)args[1]).intValue (), (String) args [2]);
            break;
        }
        case 160: {
            returnObj = ((jdbcCallableStatement)obj).executeBatch ();
            break;
        }
        case 161: {
            returnObj = ((jdbcCallableStatement)obj).getArray (((Integer)args[0]).intValue ());
            break;
        }
        case 162: {
            returnObj = ((jdbcCallableStatement)obj).getBlob (((Integer)args[0]).intValue ());
            break;
        }
        case 163: {
            returnObj = ((jdbcCallableStatement)obj).getClob (((Integer)args[0]).intValue ());
            break;
        }
        case 164: {
            returnObj = ((jdbcCallableStatement)obj).getRef (((Integer)args[0]).intValue ());
            break;
        }
        case 165: {
            returnObj = ((jdbcCallableStatement)obj).getDate (((Integer)args[0]).intValue (), (Calendar) args [1]);
            break;
        }
        case 166: {
            returnObj = ((jdbcCallableStatement)obj).getTime (((Integer)args[0]).intValue (), (Calendar) args [1]);
            break;
        }
        case 167: {
            returnObj = ((jdbcCallableStatement)obj).getTimestamp (((Integer)args[0]).intValue (), (Calendar) args [1]);
            break;
        }
        case 168: {
            // IDs 168 to 177 act on result sets. handleResultSetRoutine always answers 171, 174
            // and 175 itself, so dispatchRequest never reaches those three cases.
            if (obj instanceof jdbcResultSet)
                returnObj = ((jdbcResultSet)obj).getString (((Integer)args[0]).intValue ());
            else
                returnObj = ((jdbcTmpResultSet)obj).getString (((Integer)args[0]).intValue ());
            break;
        }
        case 169: {
            if (obj instanceof jdbcResultSet)
                returnObj = new Integer (((jdbcResultSet)obj).getInt (((Integer)args[0]).intValue ()));
            else
                returnObj = new Integer (((jdbcTmpResultSet)obj).getInt (((Integer)args[0]).intValue ()));
            break;
        }
        case 170: {
            if (obj instanceof jdbcResultSet)
                returnObj = new Long (((jdbcResultSet)obj).getLong (((Integer)args[0]).intValue ()));
            else
                returnObj = new Long (((jdbcTmpResultSet)obj).getLong (((Integer)args[0]).intValue ()));
            break;
        }
        case 171: {
            if (obj instanceof jdbcResultSet) {
                ((jdbcResultSet)obj).refreshRow ();
            } else {
                ((jdbcTmpResultSet)obj).refreshRow ();
            }
            break;
        }
        case 172: {
            if (obj instanceof jdbcResultSet) {
                returnObj = new Boolean (((jdbcResultSet)obj).rowUpdated ());
            } else {
                returnObj = new Boolean (((jdbcTmpResultSet)obj).rowUpdated ());
            }
            break;
        }
        case 173: {
            if (obj instanceof jdbcResultSet) {
                returnObj = new Boolean (((jdbcResultSet)obj).rowDeleted ());
            } else {
                returnObj = new Boolean (((jdbcTmpResultSet)obj).rowDeleted ());
            }
            break;
        }
        case 174: {
            if (obj instanceof jdbcResultSet) {
                returnObj = new Boolean (((jdbcResultSet)obj).next ());
            } else {
                returnObj = new Boolean (((jdbcTmpResultSet)obj).next ());
            }
            break;
        }
        case 175: {
            if (obj instanceof jdbcResultSet) {
                returnObj = new Boolean (((jdbcResultSet)obj).absolute (((Integer)args[0]).intValue ()));
            } else {
                returnObj = new Boolean (((jdbcTmpResultSet)obj).absolute (((Integer)args[0]).intValue ()));
            }
            break;
        }
        case 177: {
            if (obj instanceof jdbcResultSet) {
                ((jdbcResultSet)obj).close ();
            } else {
                ((jdbcTmpResultSet)obj).close ();
            }
            break;
        }
        case 179: {
            // IDs 179 and 180 reach here only when the column index is not -1. With -1,
            // handleResultSetRoutine returns all columns at once.
            returnObj = new Integer (((ResultSetMetaData)obj).getColumnType ( (Integer)args[0]));
            break;
        }
        case 180: {
            returnObj = ((ResultSetMetaData)obj).getColumnLabel( (Integer)args[0]);
            break;
        }
        case 181: {
            returnObj = ((ResultSetMetaData)obj).getColumnClassName( (Integer)args[0]);
            break;
        }
        case 182: {
            // IDs 182 and 183 target jdbcPreparedStatement: argument-less execute and parameter
            // metadata.
            returnObj = new Boolean (((jdbcPreparedStatement)obj).execute());
            break;
        }
        case 183: {
            returnObj = ((jdbcPreparedStatement)obj).getParameterMetaData ();
            break;
        }
        case 184: {
            // IDs 184 to 192 target jdbcParameterMetaData, with the parameter index in args[0].
            returnObj = new Integer (((jdbcParameterMetaData)obj).getParameterCount ());
            break;
        }
        case 185: {
            returnObj = new Integer (((jdbcParameterMetaData)obj).getParameterType ( (Integer)args[0]));
            break;
        }
        case 186: {
            returnObj = ((jdbcParameterMetaData)obj).getParameterTypeName( (Integer)args[0]);
            break;
        }
        case 187: {
            returnObj = ((jdbcParameterMetaData)obj).getParameterClassName( (Integer)args[0]);
            break;
        }
        case 188: {
            returnObj = new Integer (((jdbcParameterMetaData)obj).getPrecision( (Integer)args[0]));
            break;
        }
        case 189: {
            returnObj = new Integer (((jdbcParameterMetaData)obj).getScale( (Integer)args[0]));
            break;
        }
        case 190: {
            returnObj = new Integer (((jdbcParameterMetaData)obj).isNullable( (Integer)args[0]));
            break;
        }
        case 191: {
            returnObj = new Boolean (((jdbcParameterMetaData)obj).isSigned( (Integer)args[0]));
            break;
        }
        case 192: {
            returnObj = new Integer (((jdbcParameterMetaData)obj).getParameterMode( (Integer)args[0]));
            break;
        }

        default: {
            // Any ID not listed fails with driver error 15029, which names the ID.
            throw new dbexcpException(15029, "routine id = " + routineID);
        }
        }
        return returnObj;
    }

    /**
     * Static, so the new level applies at once to the logging of every handler, including sessions
     * already running.
     */
    public static void setTraceLevel (int newLevel) {
        traceLevel = newLevel;
    }

    public static int getTraceLevel () {
        return traceLevel;
    }

    /**
     * Returns the handler's own map object, so changes made by the caller affect dispatching.
     */
    public collxnIntToObjHashtable getConnectionMap() { return clientConnections; }
    public Thread getHandlerThread() { return handlerThread; }
    /**
     * Describes this handler's client connections and their open objects.
     */
    public String toString()
    {
        // Builds a listing of each client connection and its shadow objects. Connections get their
        // isolation level and statements their SQL text.
        StringBuffer buf = new StringBuffer();

        buf.append("*** Connection: " + handlerThread.getName() + ", id:" + handlerThread.hashCode() + " ...\n");
        collxnIntToObjHashtableEnum connEnum = clientConnections.keys();
        int numElements = clientConnections.size ();
        // Both loops are limited by the map sizes read before they start, and a missing connection
        // map is skipped.
        while (connEnum.hasMoreKeys() && (numElements-- > 0))
        {
            collxnIntToObjHashtable connMap = (collxnIntToObjHashtable)clientConnections.get(
				connEnum.nextKey());
            if (connMap == null)
                continue;
            Object obj;
            collxnIEnumerator objEnum = connMap.elements();
            int numObjs = connMap.size ();
            // Any exception while describing a connection's objects ends that connection's listing
            // silently and moves on to the next connection.
            try {
                while(objEnum.hasMoreElements() && (numObjs-- > 0))
                {
                    obj = objEnum.nextElement();
                    buf.append("   " + obj.getClass().getName() + ", id:" +
							   obj.hashCode() + ": ");

                    // The label is appended for every object, but a level name follows only for
                    // Connection objects. Unknown levels are shown with their numeric value.
                    buf.append( "Transaction Isolation: " );
                    if (obj != null) {
                        if (obj instanceof Connection){
                            Connection conn = (Connection)obj;
                            switch(conn.getTransactionIsolation())
                            {
                            case Connection.TRANSACTION_READ_UNCOMMITTED:
                                buf.append("TRANSACTION_READ_UNCOMMITTED");
                                break;
                            case Connection.TRANSACTION_READ_COMMITTED:
                                buf.append("TRANSACTION_READ_COMMITTED");
                                break;
                            case Connection.TRANSACTION_REPEATABLE_READ:
                                buf.append("TRANSACTION_REPEATABLE_READ");
                                break;
                            case Connection.TRANSACTION_SERIALIZABLE:
                                buf.append("TRANSACTION_SERIALIZABLE");
                                break;
                            default:
                                buf.append("Transaction isolation level unknown (" +
										   conn.getTransactionIsolation() + ")");
                                break;
                            }
                        }
                        if (obj instanceof jdbcStatement || obj instanceof jdbcPreparedStatement) {
                            buf.append (" - ");
                            // The SQL text shown is the statement's current command.
                            String inSQL = ((jdbcStatement)obj).getCommand ();
                            buf.append (inSQL);
                        }
                        buf.append ("\n");
                    }
                }
            } catch (Exception e) {}
        }

        // The total counts client connections on this handler, not objects.
        buf.append ("\r\nTotal: " + clientConnections.size () + " connections");

        return buf.toString();
    }

    /**
     * Appends one error record to the database's error log file: the global properties, a
     * timestamp, the stack trace and this handler's state from toString. Called only after the
     * error reply has been sent, and any failure here is swallowed so the session goes on.
     */
    void writeErrorLog (Throwable th) {
        try {
            PrintWriter pw = sessionManager.getCurrentDatabase().getTraceLog().openErrorLogFile();

            pw.println("*********************INI PARAMETERS***************************");

            dbgaProperties.getGlobaldbgaProperties().saveProperties(pw);

            pw.println("*************START ERROR DESCRIPTION***************************");
            pw.println(new Date(System.currentTimeMillis()));
            pw.println("Non-SQL Exception was thrown.");
            pw.println();
            th.printStackTrace(pw);
            pw.println();
            pw.println("Server State: ");
            pw.println(this.toString());
            pw.println("**************END ERROR DESCRIPTION*****************************");
            // Closing the writer ends this record.
            pw.close();
        } catch (Exception e) {}
    }

}
