package com.taldevex.net;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.crypto.cryptoBlowfishCipher;
import com.taldevex.crypto.cryptoEncryptedInputStream;
import com.taldevex.crypto.cryptoEncryptedOutputStream;
import com.taldevex.crypto.cryptoTeaCipher;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.jdbc.jdbcPreparedStatement;
import com.taldevex.jdbc.jdbcResultSet;
import com.taldevex.jdbc.jdbcStatement;
import com.taldevex.lock.lockKey;
import com.taldevex.lock.lockRequest;
import com.taldevex.transxn.transxnBase;
import com.taldevex.util.utilReflection;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Socket;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Pointbase Embedded Network Server class.
 *
 * Encapsulates per-connection behaviour, state and configuration.
 */
public class netConnectionHandler extends netJDBCPrimitives implements Runnable {
    /**
     * This thread runs run() for the life of the socket.
     */
    Thread m_connectionThread = null ;

    //** Hashtable of connection properties.
    Hashtable   m_UserInfo = null;

    //** Socket connection to the client.
    Socket      m_Socket = null;

    //** Object containing server-side objects. (statements, etc.)
    Hashtable   m_CnxTable = new Hashtable();

    /**
     * The server receives the connect and disconnect events (1 and 2) and the debug lines.
     */
    netServer m_Srv = null;

    /**
     * Static, so the cache is shared by every handler. It is keyed by Socket and only ever filled,
     * never emptied.
     */
    static Hashtable mapIPToString = new Hashtable();

    //** Current debug level.
    static int m_CurrentDbgLevel = 0;


    //** Mapping between method name and debug level.
    //** Calls are only logged when their level is below the current debug level.
    static Hashtable mapMethodNameToDebugLevel = new Hashtable();
    static {
        // statement execution, parameter setting and column fetching.
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcStatement::executeUpdate", new Integer(2));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcStatement::execute", new Integer(2));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcPreparedStatement::executeUpdate", new Integer(2));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcPreparedStatement::execute", new Integer(2));

        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcPreparedStatement::setObject", new Integer(2));

        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcPreparedStatement::setString", new Integer(2));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcPreparedStatement::setFloat", new Integer(2));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcPreparedStatement::setDouble", new Integer(2));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcPreparedStatement::setBytes", new Integer(2));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcPreparedStatement::setByte", new Integer(2));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcPreparedStatement::setInt", new Integer(2));


        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcResultSet::setBinaryStream", new Integer(2));

        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcResultSet::getString", new Integer(2));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcResultSet::getObject", new Integer(2));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcResultSet::getInt", new Integer(2));

        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcResultSet::getByte", new Integer(2));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcResultSet::getBytes", new Integer(2));

        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcResultSet::getDouble", new Integer(2));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcResultSet::getFloat", new Integer(2));



        // Transaction-related and metadata.
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcConnection::commit", new Integer(1));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcConnection::rollback", new Integer(1));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcConnection::isReadOnly", new Integer(1));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcResultSet::getMetaData", new Integer(1));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcResultSetMetaData::getColumnCount", new Integer(1));


        // queries, results and statement creation.
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcPreparedStatement::executeQuery", new Integer(1));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcStatement::executeQuery", new Integer(1));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcConnection::setAutoCommit", new Integer(1));

        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcStatement::getResultSet", new Integer(1));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcStatement::getUpdateCount", new Integer(1));

        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcPreparedStatement::getResultSet", new Integer(1));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcPreparedStatement::getUpdateCount", new Integer(1));

        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcConnection::prepareStatement", new Integer(1));
        mapMethodNameToDebugLevel.put("com.taldevex.jdbc.jdbcConnection::createStatement", new Integer(1));
    }

    public String dumpLocks() {
        // Connection
        //  +--> CurrentTransaction
        //        +--> LockTable:   [lockKey-->lockRequest]
        StringBuffer sb = new StringBuffer();
        try {

            // The thread name has already been set in run to database, user and host. The id is
            // the thread's hashCode.
            sb.append("  Connection: " + m_connectionThread.getName() + ", id:" + m_connectionThread.hashCode() +" ...\r\n");

            Enumeration eCnx = m_CnxTable.elements();
            while (eCnx.hasMoreElements()) {
                jdbcConnection cnx = null;
                
                // iterate and find the underlying connection instance.
                Hashtable ht = (Hashtable) eCnx.nextElement();
                Enumeration e_ht = ht.elements();
                while (e_ht.hasMoreElements()) {
                    Object o = e_ht.nextElement();
                    // Each client table holds at most the connection plus its statements and
                    // results; the first Connection found is taken.
                    if (o instanceof Connection) {
                        cnx = (jdbcConnection) o;
                        break;
                    }
                }


                if (cnx != null) {

                    switch (cnx.getTransactionIsolation()) {
                        case java.sql.Connection.TRANSACTION_READ_UNCOMMITTED:
                            sb.append("   TRANSACTION_READ_UNCOMMITTED");
                            break;
                        case java.sql.Connection.TRANSACTION_READ_COMMITTED:
                            sb.append("   TRANSACTION_READ_COMMITTED");
                            break;
                        case java.sql.Connection.TRANSACTION_REPEATABLE_READ:
                            sb.append("   TRANSACTION_REPEATABLE_READ");
                            break;
                        case java.sql.Connection.TRANSACTION_SERIALIZABLE:
                            sb.append("   TRANSACTION_SERIALIZABLE");
                            break;
                        default:
                            sb.append("   Transaction isolation level unknown (" + cnx.getTransactionIsolation() + ")");
                            break;
                    }
                    sb.append("\r\n");

                    transxnBase tb = cnx.getCurrentTransaction();
                    if (tb != null) {
                        collxnIEnumerator eLockTable = tb.getLockTable().keys();
                        while (eLockTable.hasMoreElements()) {
                            lockKey lk = (lockKey) eLockTable.nextElement();
                            sb.append("    " + lk);
                            lockRequest lr = (lockRequest) tb.getLockTable().get(lk);
                            sb.append(", " +  lr);
                            sb.append("\r\n");
                        }
                    }
                    else {
                        sb.append("    No current transaction active");
                    }

                }
            }

        } catch (Exception e) {
            // A failure part way through still returns whatever was collected so far.
            e.printStackTrace();
        }

        return sb.toString();
    }

    boolean preInvokationProcessing(int clientId, Object shadow, Object[] args, String cName, String methodName, final DataOutputStream out) throws IOException, SQLException, InvocationTargetException, NoSuchMethodException, IllegalAccessException {

        // check for batching of resultset's getColumn*
        // (many of these calls can be bundled into one packet)

        boolean handled = false;

        // An index of -1 asks for every column. One OK and value pair is sent per column, in
        // column order, with a single flush; three columns give three pairs. The client must read
        // exactly getColumnCount pairs.
        if (methodName.equals("getColumnType") && cName.endsWith("ResultSetMetaData") &&
        ((Integer) args[0]).intValue() == -1) {

            ResultSetMetaData srsmd = (ResultSetMetaData)shadow;

            for (int i = 1; i <= srsmd.getColumnCount(); i++) {
                sendOK(out);
                sendResponseNoFlush(out, new Integer(srsmd.getColumnType(i)), null);
            }
            flushOutput(out);

            handled = true;
        }
        else  if (methodName.equals("getColumnLabel") && cName.endsWith("ResultSetMetaData") &&
        ((Integer) args[0]).intValue() == -1) {

            ResultSetMetaData srsmd = (ResultSetMetaData)shadow;

            for (int i = 1; i <= srsmd.getColumnCount(); i++) {
                sendOK(out);
                sendResponseNoFlush(out, srsmd.getColumnLabel(i), null);
            }
            flushOutput(out);

            handled = true;
        }
        else  if (methodName.equals("getColumnDisplaySize") && cName.endsWith("ResultSetMetaData") &&
        ((Integer) args[0]).intValue() == -1) {

            ResultSetMetaData srsmd = (ResultSetMetaData)shadow;

            for (int i = 1; i <= srsmd.getColumnCount(); i++) {
                sendOK(out);
                sendResponseNoFlush(out, new Integer(srsmd.getColumnDisplaySize(i)), null);
            }
            flushOutput(out);

            handled = true;
        }
        else if (methodName.equals("next") && cName.endsWith("ResultSet") && dbgaProperties.getPropertyFetchBlockSize() > 0) {            

            // Get the ResultSet and its ResultSetMetaData
            ResultSet rs = (ResultSet)shadow;
            ResultSetMetaData rsmd = rs.getMetaData();

            // Reading past the last row closes the result set, and with auto commit the commit
            // that follows closes the connection's other result sets: while another is open, only
            // the row asked for is read, so that this comes when the client asks past the last row.
            int blockSize = dbgaProperties.getPropertyFetchBlockSize();
            boolean bOtherOpen = false;
            Connection cnx = null;
            Enumeration eShadows = ((Hashtable) m_CnxTable.get(new Integer(clientId))).elements();
            while (eShadows.hasMoreElements()) {
                Object o = eShadows.nextElement();
                if (o instanceof Connection)
                    cnx = (Connection) o;
                else if ((o instanceof jdbcResultSet) && (o != rs) && !((jdbcResultSet) o).isClosed())
                    bOtherOpen = true;
            }
            // Forcing one row only matters under auto-commit, when another result set of the same
            // client is still open.
            if (bOtherOpen && (cnx != null) && cnx.getAutoCommit())
                blockSize = 1;

            //handshake and write out fetch size to client.
            sendOK(out);
            // Wire format: OK and the block size, then for each row OK and true followed by OK and
            // a value per column. When the rows run out, OK and false end the block early.
            sendResponseNoFlush(out, new Integer(blockSize), null);

            // Loop to get "fetch-size" records from each column
            for (int i = 0; i < blockSize; i++) {
                if (rs.next()) {
                    // write out the next row handshake.
                    sendOK(out);
                    sendResponseNoFlush(out, new Boolean(true), null);

                    for (int j = 1; j <= rsmd.getColumnCount(); j++) {
                        // Get the value for each of the columns
                        sendOK(out);

                        switch (rsmd.getColumnType(j)) {
                            // Long and binary data types are sent as a byte array.
                            case Types.LONGVARBINARY:
                            case Types.VARBINARY:
                            case Types.BINARY:
                            case Types.LONGVARCHAR:
                                sendResponseNoFlush(out, rs.getBytes(j), null);
                                break;
                            default:
                                sendResponseNoFlush(out, rs.getString(j), null);
                                break;
                        }
                    }
                } else {
                    // write out the no-next-row handshake.
                    sendOK(out);
                    sendResponseNoFlush(out, new Boolean(false), null);
                    break;
                }
            }
            flushOutput(out);

            handled = true;
        }
        else if (methodName.equals("close") && cName.endsWith("Connection")) {
            // don't actually close the connection until the removal from the Connection table.
            // it will be handled during post-invokation processing.
            handled = true;
        }

        return handled;
    }

    public netConnectionHandler(netServer netSrv, Socket sock) {
        m_Srv           =   netSrv;
        m_Socket        =   sock;

        // The thread starts inside the constructor, so the server and socket fields must be
        // assigned before this line.
        m_connectionThread = new Thread(this);
        m_connectionThread.start();
    }

    // non-synchronized.
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("*** Connection: " + m_connectionThread.getName() + ", id:" + m_connectionThread.hashCode() +" ...\n");

        Enumeration cnxIDs = m_CnxTable.keys();
        Enumeration shadowContainers = null;
        while (cnxIDs.hasMoreElements()) {
            // The table can change while it is being walked, so a client removed between keys()
            // and get() yields null and is skipped.
            Hashtable cnxLevelObjs = (Hashtable) m_CnxTable.get(cnxIDs.nextElement());
            if (cnxLevelObjs == null) continue;

            shadowContainers = cnxLevelObjs.elements();

            while (shadowContainers.hasMoreElements()) {
                // handle the individual shadow objects.
                Object o = shadowContainers.nextElement();
                sb.append("   " + o.getClass().getName() + ", id:" + o.hashCode());
                if (o instanceof jdbcStatement ||
                    o instanceof jdbcPreparedStatement) {
                    sb.append(" - ");
                    sb.append( ((jdbcStatement)o).getCommand() );
                }

                sb.append("\n");
            }

        }
        // This counts client entries, one per connection opened through this handler.
        sb.append("\r\nTotal: " + m_CnxTable.size() + " connections");

        return sb.toString();
    }

    //** Get server-side objects for this connection.
    public Hashtable getConnectionTable() {
        return m_CnxTable;
    }

    //** Process the next request, serialized when only one connection is allowed.
    protected boolean processNextRequestChooser(DataOutputStream out, DataInputStream in) throws Exception {
        // With a single allowed connection, the whole request runs under this handler's monitor. A
        // socket exception then ends the loop quietly instead of reaching the disconnect handling
        // in run.
        if (dbgaProperties.getPropertiesMaxConnections() == 1) {

            synchronized(this) {
                try {
                    return _processNextRequest(out, in);
                }
                catch (SocketException se) {
                    return false;
                }
            }
            
        }

        return _processNextRequest(out, in);

    }
    protected boolean _processNextRequest(DataOutputStream out, DataInputStream in) throws Exception {
        //
        // Read a packet from the wire.
        //
        // Requests are formated in the following way:
        //    4 bytes - clientID
        //    4 bytes - objectID
        //    UTF    - methodName
        //    4 bytes - arg count
        //    args
        //

        int clientID = in.readInt();
        // Every request names a shadow by its hashCode key. An unknown client or shadow ends the
        // session after the error is sent.
        int shadowID = in.readInt();
        Hashtable sharedObjects = (Hashtable) m_CnxTable.get(new Integer(clientID));
        if (sharedObjects == null) {
            sendError(out, new SQLException("Could not locate client id " + clientID + " in server map"));
            return false;
        }

        Object shadow = sharedObjects.get(new Integer(shadowID));

        if (shadow == null) {
            sendError(out, new SQLException("Could not locate server-side shadow object. (" + shadowID + ")"));
            return false;
        }

        // Get the method name
        String methodName = in.readUTF();

        // Get the args.
        Object[] rgArgs = null;
        Class[] theParameterTypes = null;
        int arglen = in.readInt();

        // With zero (or negative) arguments both arrays stay null, so only a no-argument method
        // can be found and invoked.
        if (arglen > 0) {
            rgArgs = new Object[arglen];
            theParameterTypes = new Class[arglen];

            for (int i = 0; i < arglen; i++) {
                // a stream parameter arrives as a netLengthedInputStream, which is not Serializable
                rgArgs[i] = readObject(in);
                theParameterTypes[i] = netJDBCPrimitives.findArgumentClass(rgArgs[i]);
            }
        }

        try {
            // When the pre-phase has already answered, the reflective call is skipped, but the
            // post-phase still runs. This is how a Connection close reaches
            // postInvokationProcessing.
            if (!preInvokationProcessing(clientID, shadow, rgArgs, shadow.getClass().getName(), methodName, out)) {

                //
                // second phase... Find the method on the server-side, and invoke it.
                //
                Method m = utilReflection.findMethod(shadow, methodName, arglen, theParameterTypes);

                // The key is "fully.qualified.Class::method", which is the form used in
                // mapMethodNameToDebugLevel.
                printDebugInfo(shadow, clientID, shadow.getClass().getName() + "::" + methodName, arglen, rgArgs);

                Object retValue = m.invoke(shadow, rgArgs);

                sendOK(out);

                // send back the return value...
                sendResponse(out, retValue, sharedObjects);
            }

            return postInvokationProcessing(clientID, shadow, rgArgs, shadow.getClass().getName(), methodName, out);

        } catch (NoSuchMethodException nsme) {
            // Each of these errors leaves the session open, because the method then returns true.
            sendError(out,
                new SQLException("No method of this name found: " + methodName));
        } catch (java.sql.SQLException sqle) {
            // catch only those coming from the pb engine.
            sendError(out, sqle);
        } catch (java.lang.reflect.InvocationTargetException ite) {
            // If an exception is generated, this is what will be returned
            // to the caller. The response is immediate and final, no more
            // info will be sent about this request.
            Throwable t = ite.getTargetException();
            if (t instanceof java.sql.SQLException)
                sendError(out, (SQLException) t);
            else if (t != null) {
                sendError(out, new SQLException("Exception occured on server while executing: " + methodName + " ...[" + t.toString() + "]", "ZG000", 25000));
                logError(t);
            } else {
                sendError(out, new SQLException("Exception occured on server while executing: " + methodName + " - Unable to determine the cause.", "ZG000", 25000));
            }
        }

        return true;
    }

    public Thread getConnectionThread() {
        return m_connectionThread;
    }

    public static void setDebugLevel(int dbgLevel) {
        m_CurrentDbgLevel = dbgLevel;
    }
    public static int getDebugLevel() {
        return m_CurrentDbgLevel;
    }

    void logError(Throwable t) {
        // The file is opened for appending, relative to the working directory. Each entry records
        // the time, the stack trace and the full shadow state from toString.
        final String errorLog = "PointbaseErrorLog.log";

        try {
            FileOutputStream fos = new FileOutputStream(errorLog, true);
            PrintWriter pw = new PrintWriter(fos);

            pw.println("***************************************************");
            Date d = new Date(System.currentTimeMillis());
            pw.println(d);
            pw.println("Non-SQL Exception was thrown.");
            pw.println();
            t.printStackTrace(pw);
            pw.println();

            pw.println("Server State: ");
            pw.println(toString());

            pw.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void run() {

        try {

            // Get Streams ********************
            m_Socket.setTcpNoDelay(true);

            // In the first phase only the input is decrypted, with a fixed key. The reply carrying
            // the protocol version goes out unencrypted.
            DataInputStream dataIn = new DataInputStream(new cryptoEncryptedInputStream(new cryptoTeaCipher("TEA_KEY_PLACEHOLDER"), m_Socket.getInputStream()));
            DataOutputStream dataOut = new DataOutputStream((m_Socket.getOutputStream()));

            // Stays -1 when the nonce cannot be read, and the second-phase key below is then "-1".
            int initialRecvNonce = -1;
            try {
                // READ the encryption nonce
                initialRecvNonce = dataIn.readInt();
            } catch (Exception e) {
                // A bad nonce does not end the session here;
                // at this point the subsequent streams DO NOT work.

                // we'll send back a -1 twice, so we can ignore it client-side.
                dataOut.writeInt(-1);
                dataOut.writeInt(-1);
            }

            // protocol version.
            dataOut.writeInt(0x00000003); // major
            dataOut.writeInt(0x00000001); // minor

            // MUST flush the outputstream, to send the reply back to client
            dataOut.flush();


            //
            // Now create the second-phase streams, keyed by the nonce.
            //
            String cipherKey = Integer.toString(initialRecvNonce);

            // The audit streams sit between the socket buffers and the cipher, so their counts are
            // of encrypted bytes on the wire. They feed the close log line below.
            netAuditOutputStream auditOut = new netAuditOutputStream(new BufferedOutputStream(m_Socket.getOutputStream()));
            dataOut = new DataOutputStream(new cryptoEncryptedOutputStream(new cryptoBlowfishCipher(cipherKey), auditOut));
            dataOut.flush();


            netAuditInputStream auditIn = new netAuditInputStream(new BufferedInputStream(m_Socket.getInputStream()));
            dataIn = new DataInputStream(new cryptoEncryptedInputStream(new cryptoBlowfishCipher(cipherKey), auditIn));


            /// fetch the information from the client....
            int clientID = dataIn.readInt();

            String databaseName =   dataIn.readUTF();
            String userName =       dataIn.readUTF();
            String password =       dataIn.readUTF();

            // Reading the properties that the client provides
            String os_name =       dataIn.readUTF();
            String os_version =    dataIn.readUTF();
            String java_vendor =   dataIn.readUTF();
            String java_version =  dataIn.readUTF();

            // This renames the handler's own thread, which is why the dumps and debug lines show
            // the database, user and host.
            Thread.currentThread().
                setName(databaseName + "/" + userName + " from: " + m_Socket.getInetAddress().getHostName() + "(" + m_Socket.getInetAddress().getHostAddress() + ")" +Thread.currentThread().getName());


            //
            // construct a connection instance.
            //
            jdbcConnection conn = null;
            try {
                String url = "jdbc:pointbase:" + databaseName;
                conn = new jdbcConnection(url, userName, password,  null);
                conn.setIsNetServerConnection(true);

                // Fill out the Hashtable with the user's properties.
                m_UserInfo = new Hashtable();
                m_UserInfo.put("os.name",os_name);
                m_UserInfo.put("os.version",os_version);
                m_UserInfo.put("java.vendor",java_vendor);
                m_UserInfo.put("java.version",java_version);
                m_UserInfo.put("user",userName);
                m_UserInfo.put("password",password);
                m_UserInfo.put("objectid", this);

                // The password is masked before logging.
                Serializable[] getConnArgs = new Serializable[] {databaseName, userName, "****"};
                printDebugInfo(null, clientID, "getConnection", getConnArgs.length, getConnArgs);

                Hashtable sharedObjects = new Hashtable();
                // Shadows are keyed by their hashCode, and the close handling removes them by the
                // same key. The id the client is given for this connection is therefore its hash.
                sharedObjects.put(new Integer(conn.hashCode()), conn);

                // and add usertable to cnx table
                m_CnxTable.put(new Integer(clientID), sharedObjects);

                // give the client the reference.
                sendOK(dataOut);
                sendResponse(dataOut, conn, sharedObjects);

                // Send the user event message (connected) to the monitor
                m_Srv.UserEvent(1, m_UserInfo);

                // Runs until a request returns false: an unknown client or shadow id, a Connection
                // close, or, when only one connection is allowed, a socket exception.
                while (processNextRequestChooser(dataOut, dataIn)) {
                }
            } catch (EOFException eofe) {
                // the client ended without closing its connection
                m_Srv.UserEvent(2, m_UserInfo);
                dataOut.close();
                dataIn.close();
            } catch (SQLException sqle) {
                // send back the error to the client.
                sendError(dataOut, sqle);
            } catch (RuntimeException re) {
                // an engine failure that is not an SQLException goes back as one, as a request's does.
                sendError(dataOut, new SQLException("Exception occured on server while executing: getConnection ...[" + re.toString() + "]", "ZG000", 25000));
                logError(re);
            } catch (java.net.SocketException se) {
                // happens when a client forcibly disconnects without closing
                m_Srv.UserEvent(2, m_UserInfo);

                // the client was closed
                try {
                    dataOut.close();
                    dataIn.close();
                } catch (Exception ex) {
                }
            } finally {
                // make sure we clean up resources...
                if (conn != null) {
                    // This runs even after a client close has already closed the connection
                    // through reflection.
                    conn.close();
                }

                // flush the output so the audit info gets written back to the client.
                flushOutput(dataOut);

                m_Socket.close();
            }

            Serializable[] closeArgs = new Serializable[] {"Bytes Tx: " + auditOut.getSentByteCount() + ", Avg per flush: " + auditOut.getAvgBufferedSizeSent(), "Bytes Rx: " + auditIn.getReceivedByteCount()};
            printDebugInfo(conn, clientID, "close", closeArgs.length, closeArgs);

            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.gc();
    }

    boolean postInvokationProcessing(int clientID, Object shadowDS, Object[] rgArgs, String shadowOrgName, String methodName, final DataOutputStream out) throws IOException, SQLException, InvocationTargetException, NoSuchMethodException, IllegalAccessException {
        //
        // after a close, remove the closed shadow objects from the table.
        //

        if (methodName.equals("close")) {
            Hashtable sharedObjects = (Hashtable) m_CnxTable.get(new Integer(clientID));
            if (sharedObjects == null) {
                System.out.println("unable to locate client's id in server map");
                return true;
            }

            // The closed shadow is removed first, so for a Connection the loop below does not
            // close it a second time.
            sharedObjects.remove(new Integer(shadowDS.hashCode()));

            if (shadowOrgName.endsWith("Connection")) {
                // connection-level shadow removal.
                try {
                    // on server-side, we go through and call close on each potentially open object.
                    Enumeration eShadows = sharedObjects.elements();
                    while (eShadows.hasMoreElements()) {
                        try {
                            Object o = eShadows.nextElement();
                            // Only public no-argument close methods are found. Objects without one
                            // are skipped, and a failure in one object does not stop the others.
                            o.getClass().getMethod("close", null).invoke(o, null);
    
                        } catch (NoSuchMethodException nsme) {
                            // an exception is OK here, as certain types of objects
                            // do not have a close() method.
                        } catch (InvocationTargetException ite) {
                            ite.getTargetException().printStackTrace();
                        } catch (IllegalAccessException iae) {
                            iae.printStackTrace();
                        } catch (Exception e) {
                            System.out.println(e);
                        }
                    }
                } finally {
                    // now close the connection itself.
                    Object retVal = shadowDS.getClass().getMethod("close", null).invoke(shadowDS, null);

                    sendOK(out);
                    sendResponse(out, retVal, null);

                    // clear the hashtable, and remove entry from connections.
                    sharedObjects.clear();
                    m_CnxTable.remove(new Integer(clientID));
                }

                // user closed
                m_Srv.UserEvent(2, m_UserInfo);
                // Returning false ends the request loop; run then closes the connection and the
                // socket.
                return false;

            }
            // a result set's metadata shadow is removed together with it
            else if (shadowDS instanceof jdbcResultSet) {
                // The result set's metadata is looked up by its hashCode, the same key that every
                // shadow is stored under.
                sharedObjects.remove(new Integer(((jdbcResultSet)shadowDS).getMetaData().hashCode()));
            }
        }


        return true;

    }

    /**
     * Filters calls for logging. At level 3 or above every call is logged. Below 3, a call is
     * logged only if its name is in the map with a level strictly under the current one. For
     * example, at level 2 commit (mapped to 1) is logged but setInt (mapped to 2) is not. At level
     * 0 nothing is logged. Unmapped names such as "getConnection" and "close" appear only from
     * level 3.
     */
    protected void printDebugInfo(Object o, int clientID, String methodName, final int numParams, final Object[] params) {
        if (m_CurrentDbgLevel < 3) {
            Integer i_logLevel = (Integer) mapMethodNameToDebugLevel.get(methodName);
            if (i_logLevel == null || i_logLevel.intValue() >= m_CurrentDbgLevel) return;
        }
        // Host names are cached per socket, so the reverse lookup runs once per socket rather than
        // on every logged call.
        String hostName = (String) mapIPToString.get(m_Socket);
        if (hostName == null) {
            hostName = m_Socket.getInetAddress().getHostName();
            mapIPToString.put(m_Socket, hostName);
        }

        int stmtID = 0;

        StringBuffer sb = new StringBuffer();

        sb.append("Con ID: " + clientID + " ");
        if (o != null && o instanceof jdbcStatement) {
            stmtID = o.hashCode();
            sb.append("Stmt ID: " + stmtID + " ");
        }

        sb.append(" [");
        sb.append(hostName);
        sb.append("] ");
        sb.append(methodName);
        sb.append( "( " );
        sb.append('"');

        // write params
        for (int i = 0; i < numParams; i++) {
            if (params[i] != null) {
                // Line breaks inside values become spaces, so each call stays on one log line.
                // Null parameters are left out.
                sb.append(params[i].toString().replace('\n', ' ').replace('\r', ' '));
                if (i < numParams - 1) {
                    sb.append(", ");
                }
            }
        }
        sb.append('"');
        sb.append( " )" );

        // The line goes to standard output only when the server reports that no observer took it.
        if (! m_Srv.ObservedEvent(sb.toString()))
            System.out.println(sb.toString());
    }

}
