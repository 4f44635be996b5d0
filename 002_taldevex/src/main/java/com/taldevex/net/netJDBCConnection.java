/*
 * Implements a JDBC connection whose calls run on a remote database server over one socket. Each
 * constructor turns its input (a URL or a pooled data source) into host, port, database name,
 * create option and key=value settings, then calls connect(). connect() sends a random nonce under
 * a TEA cipher, checks the server's version, and switches both directions to Blowfish streams
 * keyed by that nonce. It then logs in and stores the object id the server assigns. Afterwards
 * most methods take the monitor lock, write a numbered or named method request to the shared
 * output stream and read the reply from the shared input stream. Statements and metadata created
 * here are handed those same streams, and open result sets registered in a table are closed on
 * commit, rollback and close.
 */
package com.taldevex.net;

import com.taldevex.crypto.cryptoBlowfishCipher;
import com.taldevex.crypto.cryptoEncryptedInputStream;
import com.taldevex.crypto.cryptoEncryptedOutputStream;
import com.taldevex.crypto.cryptoTeaCipher;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.file.FileUtils;
import com.taldevex.jdbc.jdbcInfoConnection;
import com.taldevex.jdbc.jdbcInfoDriver;
import com.taldevex.jdbc.jdbcParser;
import com.taldevex.jdbc.jdbcPooledDataSource;
import com.taldevex.jdbc.jdbcUniversalDriver;
import com.taldevex.transxn.transxnXaResource;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.Socket;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * Besides the standard Connection calls, it serves connection-information queries and XA branch
 * calls (start, end, prepare, commit, rollback, recover). All of these go through the same streams
 * and lock.
 */
public class netJDBCConnection
    extends netJDBCPrimitives
    implements Connection, jdbcInfoConnection, transxnXaResource
{
    /**
     * Parses a URL of the form prefix, host[:port], slash, then the database name followed by
     * options separated by commas or semicolons. For example,
     * "server:9093/sample;new;cache.size=5" after the prefix yields host "server", port 9093,
     * database "SAMPLE", create=true and the setting cache.size=5.
     */
    public netJDBCConnection(String connectionUrl, String userName, String password, Driver jdbcDriver)
        throws SQLException
    {
        resourceName = "com.taldevex.resource.resourceNetJDBCConnection";
        socket = null;
        // -1 means the auto-commit mode is not yet known; getAutoCommit fills it in with a round
        // trip and caches it as 0 or 1.
        autoCommitState = -1;
        driver = null;
        closed = true;
        // Serializes each request with its reply, so two threads never interleave frames on the
        // shared streams.
        monitor = new Object();
        lock = new Object();
        reserveCount = 0;
        reserveFlag = false;
        reserveId = -1;
        // Open result sets keyed by their hash code; closeResultSets walks this table on commit,
        // rollback and close.
        resultSets = new Hashtable();
        metaData = null;
        encryptionHandler = null;
        encryptionClass = null;
        xaTransactionId = 0;
        try
        {
            url = connectionUrl;
            user = userName;
            driver = jdbcDriver;
            // Must be false before connect() runs, because connect() ends with getAutoCommit(),
            // which fails through checkNotClosed while closed is true.
            closed = false;
            // Drops the fixed prefix by its length and splits the rest on slashes. The first piece
            // is host[:port]; the remaining pieces form the database path.
            StringTokenizer urlTokenizer = new StringTokenizer(connectionUrl.substring("jdbc:pointbase://".length()), "/", false);
            String hostPort = null;
            String host = null;
            String databaseName = null;
            String createOption = "create=false";
            String iniSettings = null;
            try
            {
                // A URL with nothing after the prefix throws NoSuchElementException here, and the
                // catch below turns it into the URL error.
                hostPort = urlTokenizer.nextToken();
                host = hostPort;
                String rest = "";
                int colon = hostPort.indexOf(':');
                if(colon != -1)
                {
                    host = hostPort.substring(0, colon);
                    // With no colon, port stays 0 and buildConnectionString later chooses it. A
                    // non-numeric port throws here and also becomes the URL error.
                    port = Integer.parseInt(hostPort.substring(colon + 1, hostPort.length()));
                }
                String path = urlTokenizer.nextToken();
                // Rejoins the remaining slash-separated tokens, so "h/a/b" gives path "a/b" rather
                // than just "a".
                for(; urlTokenizer.hasMoreTokens(); path = path + "/" + urlTokenizer.nextToken());
                rest = path;
                StringTokenizer optionTokenizer = new StringTokenizer(path, ",;", false);
                // The database name is the text before the first comma or semicolon, upper-cased
                // so that "sample" and "SAMPLE" name the same database.
                databaseName = optionTokenizer.nextToken();
                databaseName = databaseName.toUpperCase();
                int nameLength = databaseName.length();
                // Cuts the name and, if there is more, the one separator after it. For
                // "SAMPLE;new", with length 10 and name length 6, rest becomes "new".
                rest = rest.substring(nameLength + (rest.length() != nameLength ? 1 : 0), rest.length());
                Hashtable hashtable = new Hashtable();
                // The table is handed to dbgaMain before it is filled; buildConnectionString reads
                // the settings back through dbgaMain.getThLocal.
                dbgaMain.setThLocal(hashtable);
                while(optionTokenizer.hasMoreTokens())
                {
                    String option = optionTokenizer.nextToken();
                    // A bare "new" in any case asks the server to create the database.
                    if(option.equalsIgnoreCase("NEW"))
                    {
                        createOption = "create=true";
                        continue;
                    }
                    StringTokenizer pairTokenizer = new StringTokenizer(option, "=", false);
                    // Options that are not exactly key=value, such as "flag" or "a=b=c", are
                    // skipped without error.
                    if(pairTokenizer.countTokens() != 2)
                        continue;
                    String key = pairTokenizer.nextToken();
                    String value = pairTokenizer.nextToken();
                    // Only "true" and "force" change the create option; any other value of Create
                    // leaves the earlier choice in place.
                    if(key.equalsIgnoreCase("Create"))
                    {
                        if(value.equalsIgnoreCase("true"))
                            createOption = "create=true";
                        if(value.equalsIgnoreCase("force"))
                            createOption = "create=force";
                        continue;
                    }
                    // Keys are stored lower-cased, so if the same key appears twice in any case,
                    // the later value wins.
                    hashtable.put(key.toLowerCase(), value);
                }

                // Merges the settings into one comma-joined string and, when port is still 0,
                // picks the port.
                iniSettings = buildConnectionString();
            }
            catch(Exception exception)
            {
                String message = exception.toString();
                Object args[] = {
                    "PointBase", message
                };
                // Any failure while parsing, including bad numbers and missing tokens, is reported
                // as one URL error that carries the exception's text.
                throw new dbexcpException(dbexcpException.dbexcpConnectionURLError, args);
            }
            // Connects as a non-pooled connection; the database name is already upper-cased.
            connect(host, port, databaseName, createOption, iniSettings, userName, password, false, false);
        }
        catch(dbexcpException dbexcpexception)
        {
            // Converts the internal exception into the SQLException that the JDBC API declares.
            throw dbexcpexception.getSQLException();
        }
    }

    /**
     * Builds a connection from a pooled data source's server, port, database and settings. A null
     * userName or password falls back to the data source's own value.
     */
    public netJDBCConnection(jdbcPooledDataSource dataSource, String userName, String password)
        throws SQLException
    {
        resourceName = "com.taldevex.resource.resourceNetJDBCConnection";
        socket = null;
        autoCommitState = -1;
        driver = null;
        closed = true;
        monitor = new Object();
        lock = new Object();
        reserveCount = 0;
        reserveFlag = false;
        reserveId = -1;
        resultSets = new Hashtable();
        metaData = null;
        encryptionHandler = null;
        encryptionClass = null;
        xaTransactionId = 0;
        closed = false;
        String serverName = dataSource.getServerName();
        String databaseName = dataSource.getDatabaseName();
        // connect() only compares this with "create=false", so connections made this way always
        // send the database name with ",new".
        String createOption = "create=new";
        String dbIni = dataSource.getDbIni();
        // A null setting string becomes empty, which yields no tokens and so no settings.
        if(dbIni == null)
            dbIni = "";
        String connectUser = userName != null ? userName : dataSource.getUser();
        String connectPassword = password != null ? password : dataSource.getPassword();
        // True when the caller passed either credential, even if the other one came from the data
        // source.
        boolean explicitCredentials = userName != null || password != null;
        port = dataSource.getPortNumber();
        Hashtable hashtable = new Hashtable();
        StringTokenizer iniTokenizer = new StringTokenizer(dbIni, ",;", false);
        while(iniTokenizer.hasMoreTokens()) 
        {
            String setting = iniTokenizer.nextToken();
            StringTokenizer pairTokenizer = new StringTokenizer(setting, "=", false);
            // Only exact key=value entries are kept. Unlike the URL form, there is no NEW or
            // Create handling here, so such entries are stored as ordinary settings.
            if(pairTokenizer.countTokens() == 2)
            {
                String key = pairTokenizer.nextToken();
                String value = pairTokenizer.nextToken();
                hashtable.put(key.toLowerCase(), value);
            }
        }
        // Unlike the URL constructor, the table is filled before it is handed over.
        dbgaMain.setThLocal(hashtable);
        // Replaces the raw setting string with the merged one and, if the data source gave port 0,
        // chooses the port.
        dbIni = buildConnectionString();
        connect(serverName, port, databaseName, createOption, dbIni, connectUser, connectPassword, true, explicitCredentials);
    }

    /**
     * Opens the socket and runs the handshake and login in a fixed order: nonce, version check,
     * switch to Blowfish, login, object id, auto-commit query. Any failure closes the socket and
     * surfaces as an SQLException.
     */
    private void connect(String host, int portNumber, String databaseName, String createOption, String iniSettings, String userName, String password, boolean pooled, boolean explicitCredentials)
        throws SQLException
    {
        // Session properties are loaded before any network traffic.
        loadSessionProps();
        boolean connected = false;
        try
        {
            try
            {
                try
                {
                    // A failed connect is reported as error 2004 with the host and port in the
                    // text.
                    socket = FileUtils.openSocket(InetAddress.getByName(host), portNumber);
                }
                catch(IOException ioexception)
                {
                    throw new dbexcpException(2004, "Pointbase Server may not be running on " + host + " at port " + portNumber);
                }
                // Disables Nagle's algorithm, so each small request frame goes out at once instead
                // of waiting to be merged.
                socket.setTcpNoDelay(true);
                // The nonce goes to the server TEA-encrypted; it keys both Blowfish streams of the session.
                int nonce = new Random().nextInt();
                // Taken from the superclass's hashCode because this class's own hashCode returns
                // clientId itself. The value identifies this client to the server, here and in
                // openSocket.
                clientId = super.hashCode();
                // This first, unbuffered TEA stream carries only the nonce; it is replaced by a
                // Blowfish stream once the version check passes.
                output = new DataOutputStream(new cryptoEncryptedOutputStream(new cryptoTeaCipher("TEA_KEY_PLACEHOLDER"), socket.getOutputStream()));
                output.writeInt(nonce);
                output.flush();
                // The version reply is read straight from the socket, without decryption.
                input = new DataInputStream(socket.getInputStream());
                int majorVersion = input.readInt();
                int minorVersion = input.readInt();
                // A negative major or minor number is the server's way of saying the data source
                // was not found.
                if(majorVersion < 0 || minorVersion < 0)
                    throw new dbexcpException(dbexcpException.dbexcpDataSourceNotFound, new Object[] {
                        "PointBase"
                    });
                // the server must not be newer than this client (5.3)
                Float serverVersion = new Float(Integer.toString(majorVersion) + "." + Integer.toString(minorVersion));
                // Builds 5.3 as a float. A server reporting 5.2 passes, while 6.0 fails with error
                // 2017, which reports both versions.
                Float clientVersion = new Float(Integer.toString(5) + "." + Integer.toString(3));
                if(serverVersion.floatValue() > clientVersion.floatValue())
                {
                    Object args[] = {
                        "PointBase", serverVersion, clientVersion
                    };
                    throw new dbexcpException(2017, args);
                }
                // The nonce's decimal text keys both Blowfish ciphers. Both sides know it, so the
                // streams in each direction are encrypted the same way from here on.
                String key = Integer.toString(nonce);
                output = new DataOutputStream(new cryptoEncryptedOutputStream(new cryptoBlowfishCipher(key), new BufferedOutputStream(socket.getOutputStream(), 4096)));
                input = new DataInputStream(new cryptoEncryptedInputStream(new cryptoBlowfishCipher(key), new BufferedInputStream(socket.getInputStream(), 4096)));
                // Sends clientId, the value hashCode returns.
                output.writeInt(hashCode());
                // the server opens the database by name; the create option rides along as in an embedded URL
                output.writeUTF(createOption.equals("create=false") ? databaseName : databaseName + ",new");
                // A null user name or password is sent as the literal "DEFAULT".
                output.writeUTF(userName != null ? userName : "DEFAULT");
                output.writeUTF(password != null ? password : "DEFAULT");
                // The client's OS and Java runtime properties end the login record.
                output.writeUTF(FileUtils.getSystemProperty("os.name"));
                output.writeUTF(FileUtils.getSystemProperty("os.version"));
                output.writeUTF(FileUtils.getSystemProperty("java.vendor"));
                output.writeUTF(FileUtils.getSystemProperty("java.version"));
                // The login must leave the 4096-byte buffer before the blocking read below, or the
                // server never sees it and both sides wait.
                flushOutput(output);
                // The server's id for this connection; setObjectId stores it so later requests are
                // addressed to it.
                int objectId = handleJDBCObjectResponse(input);
                setObjectId(objectId);
                // Primes the cached auto-commit state and confirms the session answers. Only after
                // this is the connection counted as made.
                getAutoCommit();
                connected = true;
            }
            catch(IOException ioexception)
            {
                Object args[] = {
                    ioexception.toString()
                };
                // I/O failures anywhere in the handshake become a connection I/O error that
                // carries the exception text.
                throw new dbexcpException(dbexcpException.dbexcpConnectionIOError, args);
            }
        }
        catch(dbexcpException dbexcpexception)
        {
            throw dbexcpexception.getSQLException();
        }
        finally
        {
            // On any failure the socket is closed here, so a half-open session is not left behind;
            // close errors are ignored.
            if(!connected && socket != null)
                try
                {
                    socket.close();
                }
                catch(IOException ex) { }
        }
    }

    /**
     * Sends request 0 and wraps the returned object id in a statement that shares this
     * connection's streams. An id of -10 means the server made no object, and null is returned.
     */
    public Statement createStatement()
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            sendMethodRequestByID(this, output, (short)0, null);
            int objectId = handleJDBCObjectResponse(input);
            if(objectId == -10)
                return null;
            else
                return new netJDBCStatement(this, output, input, objectId);
        }
    }

    public PreparedStatement prepareStatement(String sql)
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            Serializable args[] = {
                sql
            };
            sendMethodRequestByID(this, output, (short)3, args);
            int objectId = handleJDBCObjectResponse(input);
            if(objectId == -10)
                return null;
            // The driver-wide JDBC 3.0 flag picks between the two prepared statement classes; both
            // get the SQL text as well as the id.
            if(jdbcUniversalDriver.m_isJDBC30)
                return new netJDBCPreparedStatement30(this, output, input, objectId, sql);
            else
                return new netJDBCPreparedStatement(this, output, input, objectId, sql);
        }
    }

    public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys)
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            Serializable args[] = {
                sql, new Integer(autoGeneratedKeys)
            };
            sendMethodRequestByID(this, output, (short)6, args);
            int objectId = handleJDBCObjectResponse(input);
            if(objectId == -10)
                return null;
            if(jdbcUniversalDriver.m_isJDBC30)
                return new netJDBCPreparedStatement30(this, output, input, objectId, sql);
            else
                return new netJDBCPreparedStatement(this, output, input, objectId, sql);
        }
    }

    /**
     * Request 7; a -10 id gives null, otherwise the JDBC 3.0 flag picks the callable statement
     * class.
     */
    public CallableStatement prepareCall(String sql)
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            Serializable args[] = {
                sql
            };
            sendMethodRequestByID(this, output, (short)7, args);
            int objectId = handleJDBCObjectResponse(input);
            if(objectId == -10)
                return null;
            if(jdbcUniversalDriver.m_isJDBC30)
                return new netJDBCCallableStatement30(this, output, input, objectId, sql);
            else
                return new netJDBCCallableStatement(this, output, input, objectId, sql);
        }
    }

    /**
     * Rewritten locally by jdbcParser, with no server round trip.
     */
    public String nativeSQL(String sql)
        throws SQLException
    {
        return jdbcParser.substituteBlock(sql);
    }

    public void setAutoCommit(boolean autoCommit)
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            // Skips the round trip when the cached state already matches. While the state is still
            // -1 (unknown), the request is always sent.
            if(autoCommitState != (autoCommit ? 1 : 0))
            {
                Serializable args[] = {
                    new Boolean(autoCommit)
                }
                ;
                sendMethodRequestByID(this, output, (short)13, args);
                handlePrimitiveResponse(input);
                // The cache is updated only after the reply has been read, so a failed request
                // leaves the old state in place.
                autoCommitState = autoCommit ? 1 : 0;
            }
        }
    }

    /**
     * Request 10. The finally block closes the non-updatable result sets even if the commit itself
     * fails.
     */
    public void commit()
        throws SQLException
    {
        try
        {
            synchronized(monitor)
            {
                checkNotClosed();
                sendMethodRequestByID(this, output, (short)10, null);
                handlePrimitiveResponse(input);
            }
        }
        finally
        {
            closeResultSets(false);
        }
    }

    /**
     * Request 11. Unlike commit, every registered result set is closed afterwards, updatable ones
     * included.
     */
    public void rollback()
        throws SQLException
    {
        try
        {
            synchronized(monitor)
            {
                checkNotClosed();
                sendMethodRequestByID(this, output, (short)11, null);
                handlePrimitiveResponse(input);
            }
        }
        finally
        {
            closeResultSets(true);
        }
    }

    /**
     * When isServerShutdown reports true, the whole body is skipped, including the closing of
     * streams and socket.
     */
    public void close()
        throws SQLException
    {
        if(!isServerShutdown())
            try
            {
                synchronized(monitor)
                {
                    // On an already closed connection no request is sent, but the finally block
                    // still closes the streams and socket again.
                    if(!isClosed())
                    {
                        // Result sets and cached metadata are released before request 28 is sent.
                        // closed is set only after the server replies; the finally block below
                        // closes the streams and socket either way.
                        closeResultSets(true);
                        resultSets.clear();
                        if(metaData != null)
                            metaData.releaseResources();
                        sendMethodRequestByID(this, output, (short)28, null);
                        handlePrimitiveResponse(input);
                        closed = true;
                    }
                }
            }
            catch(SQLException ex)
            {
                // Rethrown unchanged; the finally block still closes the streams and socket first.
                throw ex;
            }
            finally
            {
                try
                {
                    if(output != null)
                        output.close();
                }
                catch(IOException ex) { }
                try
                {
                    if(input != null)
                        input.close();
                }
                catch(IOException ex) { }
                try
                {
                    if(socket != null)
                        socket.close();
                }
                catch(IOException ex) { }
            }
    }

    /**
     * Sends request 24 unless the connection is already closed, in which case it returns at once.
     * It leaves closed and the socket unchanged.
     */
    public void closeXA()
        throws SQLException
    {
        synchronized(monitor)
        {
            if(isClosed())
            {
                return;
            } else
            {
                sendMethodRequestByID(this, output, (short)24, null);
                handlePrimitiveResponse(input);
                return;
            }
        }
    }

    /**
     * Named requests like this one send a method signature string instead of a numeric id; the
     * server's reply is cast to the expected type.
     */
    public String showLocks()
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            sendMethodRequest(this, output, "showLocks()", null);
            return (String)handlePrimitiveResponse(input);
        }
    }

    public void switchLogFile()
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            sendMethodRequest(this, output, "switchLogFile()", null);
            handlePrimitiveResponse(input);
        }
    }

    /**
     * Reads the flag without the lock. It turns true only after the server has acknowledged
     * close().
     */
    public boolean isClosed()
        throws SQLException
    {
        return closed;
    }

    /**
     * Created at most once: the closed check runs outside the lock, and the null test is repeated
     * inside it so two threads cannot both send request 16. If the server returns -10, metaData
     * stays null and the next call asks again.
     */
    public DatabaseMetaData getMetaData()
        throws SQLException
    {
        checkNotClosed();
        if(metaData == null)
            synchronized(monitor)
            {
                if(metaData == null)
                {
                    sendMethodRequestByID(this, output, (short)16, null);
                    int objectId = handleJDBCObjectResponse(input);
                    if(objectId != -10)
                        metaData = new netJDBCDatabaseMetaData(this, output, input, objectId, driver);
                }
            }
        return metaData;
    }

    /**
     * The argument list pairs the "$boolean" token in the signature with the Boolean sent in its
     * place.
     */
    public void setReadOnly(boolean readOnly)
        throws SQLException
    {
        checkNotClosed();
        synchronized(monitor)
        {
            Serializable args[] = {
                new Boolean(readOnly)
            };
            sendMethodRequest(this, output, "setReadOnly( $boolean )", args);
            handlePrimitiveResponse(input);
        }
    }

    public boolean isReadOnly()
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            sendMethodRequest(this, output, "isReadOnly()", null);
            return ((Boolean)handlePrimitiveResponse(input)).booleanValue();
        }
    }

    /**
     * Request 32 sends the catalog name; the reply carries no value.
     */
    public void setCatalog(String catalog)
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            Serializable args[] = {
                catalog
            };
            sendMethodRequestByID(this, output, (short)32, args);
            handlePrimitiveResponse(input);
        }
    }

    /**
     * Request 31 returns the server's current catalog name.
     */
    public String getCatalog()
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            sendMethodRequestByID(this, output, (short)31, null);
            return (String)handlePrimitiveResponse(input);
        }
    }

    /**
     * Sent by signature with "$int"; whether the level is allowed is left to the server.
     */
    public void setTransactionIsolation(int level)
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            Serializable args[] = {
                new Integer(level)
            };
            sendMethodRequest(this, output, "setTransactionIsolation( $int )", args);
            handlePrimitiveResponse(input);
        }
    }

    /**
     * Request 14 returns the isolation level as an Integer.
     */
    public int getTransactionIsolation()
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            sendMethodRequestByID(this, output, (short)14, null);
            return ((Integer)handlePrimitiveResponse(input)).intValue();
        }
    }

    public void disableAutoClose()
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            sendMethodRequest(this, output, "disableAutoClose()", null);
            handlePrimitiveResponse(input);
        }
    }

    /**
     * Request 30 returns the server's warning chain, or whatever SQLWarning object the reply
     * holds.
     */
    public SQLWarning getWarnings()
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            sendMethodRequestByID(this, output, (short)30, null);
            return (SQLWarning)handlePrimitiveResponse(input);
        }
    }

    public void clearWarnings()
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            sendMethodRequestByID(this, output, (short)27, null);
            handlePrimitiveResponse(input);
        }
    }

    /**
     * After the first fetch (often during connect) the answer comes from the cache. setAutoCommit
     * keeps the cache in step.
     */
    public boolean getAutoCommit()
        throws SQLException
    {
        checkNotClosed();
        if(autoCommitState == -1)
            synchronized(monitor)
            {
                // Checked again inside the lock, since another thread may have closed the
                // connection after the first check.
                checkNotClosed();
                sendMethodRequestByID(this, output, (short)12, null);
                autoCommitState = ((Boolean)handlePrimitiveResponse(input)).booleanValue() ? 1 : 0;
            }
        return autoCommitState == 1;
    }

    public String getURL()
    {
        return url;
    }

    public String getUser()
    {
        return user;
    }

    /**
     * driver is null for connections built from a pooled data source, so this returns null for
     * them.
     */
    public jdbcInfoDriver getDriverInfo()
    {
        return (jdbcInfoDriver)driver;
    }

    /**
     * Exposes the lock that requests on this connection's shared streams are made under.
     */
    public Object getMonitor()
    {
        return monitor;
    }

    /**
     * Request 29, sent without a closed check.
     */
    public int getCurrentTransactionId()
        throws SQLException
    {
        synchronized(monitor)
        {
            sendMethodRequestByID(this, output, (short)29, null);
            return ((Integer)handlePrimitiveResponse(input)).intValue();
        }
    }

    /**
     * Request 33 sends the name for the current transaction, again without a closed check.
     */
    public void setTransactionName(String name)
        throws SQLException
    {
        synchronized(monitor)
        {
            Serializable args[] = {
                name
            };
            sendMethodRequestByID(this, output, (short)33, args);
            handlePrimitiveResponse(input);
        }
    }

    /**
     * Any failure, including a closed connection or server error, yields null instead of an
     * exception.
     */
    public String getLicenseInfo()
    {
        String info = null;
        try
        {
            synchronized(monitor)
            {
                sendMethodRequest(this, output, "getLicenseInfo()", null);
                info = (String)handlePrimitiveResponse(input);
            }
        }
        catch(Exception ex) { }
        return info;
    }

    /**
     * Any failure yields false.
     */
    public boolean isEvaluation()
    {
        boolean evaluation = false;
        try
        {
            synchronized(monitor)
            {
                sendMethodRequest(this, output, "isEvaluation()", null);
                evaluation = ((Boolean)handlePrimitiveResponse(input)).booleanValue();
            }
        }
        catch(Exception ex) { }
        return evaluation;
    }

    /**
     * Any failure yields false.
     */
    public boolean isSizeRestricted()
    {
        boolean sizeRestricted = false;
        try
        {
            synchronized(monitor)
            {
                sendMethodRequest(this, output, "isSizeRestricted()", null);
                sizeRestricted = ((Boolean)handlePrimitiveResponse(input)).booleanValue();
            }
        }
        catch(Exception ex) { }
        return sizeRestricted;
    }

    public void resetEvalPeriod()
    {
    }

    /**
     * Request 1 with the result set type and concurrency; -10 again means null.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        synchronized(monitor)
        {
            Serializable args[] = {
                new Integer(resultSetType), new Integer(resultSetConcurrency)
            };
            sendMethodRequestByID(this, output, (short)1, args);
            int objectId = handleJDBCObjectResponse(input);
            if(objectId == -10)
                return null;
            else
                return new netJDBCStatement(this, output, input, objectId);
        }
    }

    /**
     * Request 4; the JDBC 3.0 flag picks the class as in the one-argument form.
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        synchronized(monitor)
        {
            Serializable args[] = {
                sql, new Integer(resultSetType), new Integer(resultSetConcurrency)
            };
            sendMethodRequestByID(this, output, (short)4, args);
            int objectId = handleJDBCObjectResponse(input);
            if(objectId == -10)
                return null;
            if(jdbcUniversalDriver.m_isJDBC30)
                return new netJDBCPreparedStatement30(this, output, input, objectId, sql);
            else
                return new netJDBCPreparedStatement(this, output, input, objectId, sql);
        }
    }

    /**
     * Request 8. It always builds a netJDBCCallableStatement, whatever m_isJDBC30 holds.
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency)
        throws SQLException
    {
        synchronized(monitor)
        {
            Serializable args[] = {
                sql, new Integer(resultSetType), new Integer(resultSetConcurrency)
            };
            sendMethodRequestByID(this, output, (short)8, args);
            int objectId = handleJDBCObjectResponse(input);
            if(objectId == -10)
                return null;
            else
                return new netJDBCCallableStatement(this, output, input, objectId, sql);
        }
    }

    /**
     * Always throws the API-not-supported error with the argument "2.0".
     */
    public Map getTypeMap()
        throws SQLException
    {
        try
        {
            Object args[] = {
                "2.0"
            };
            throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, args);
        }
        catch(dbexcpException dbexcpexception)
        {
            throw dbexcpexception.getSQLException();
        }
    }

    /**
     * Always throws the API-not-supported error, like getTypeMap.
     */
    public void setTypeMap(Map map)
        throws SQLException
    {
        try
        {
            Object args[] = {
                "2.0"
            };
            throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, args);
        }
        catch(dbexcpException dbexcpexception)
        {
            throw dbexcpexception.getSQLException();
        }
    }

    /**
     * throwUnsupported always throws, so -1 is never returned.
     */
    public int getHoldability()
        throws SQLException
    {
        throwUnsupported("getHoldability");
        return -1;
    }

    public void setHoldability(int holdability)
        throws SQLException
    {
        throwUnsupported("getHoldability");
    }

    /**
     * Always throws the method-not-supported error; nothing is sent to the server.
     */
    public PreparedStatement prepareStatement(String sql, int columnIndexes[])
        throws SQLException
    {
        try
        {
            throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "prepareStatement(String, int[])");
        }
        catch(dbexcpException dbexcpexception)
        {
            throw dbexcpexception.getSQLException();
        }
    }

    /**
     * Always throws the method-not-supported error; nothing is sent to the server.
     */
    public PreparedStatement prepareStatement(String sql, String columnNames[])
        throws SQLException
    {
        try
        {
            throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "prepareStatement(String, String[])");
        }
        catch(dbexcpException dbexcpexception)
        {
            throw dbexcpexception.getSQLException();
        }
    }

    /**
     * Savepoint calls all throw the method-not-supported error without contacting the server.
     */
    public Savepoint setSavepoint()
        throws SQLException
    {
        try
        {
            throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setSavepoint(Savepoint())");
        }
        catch(dbexcpException dbexcpexception)
        {
            throw dbexcpexception.getSQLException();
        }
    }

    public Savepoint setSavepoint(String name)
        throws SQLException
    {
        try
        {
            throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setSavepoint(Savepoint())");
        }
        catch(dbexcpException dbexcpexception)
        {
            throw dbexcpexception.getSQLException();
        }
    }

    /**
     * Always throws the method-not-supported error, like the other savepoint calls.
     */
    public void releaseSavepoint(Savepoint savepoint)
        throws SQLException
    {
        try
        {
            throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "releaseSavepoint(Savepoint())");
        }
        catch(dbexcpException dbexcpexception)
        {
            throw dbexcpexception.getSQLException();
        }
    }

    public void rollback(Savepoint savepoint)
        throws SQLException
    {
        try
        {
            throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "rollback(Savepoint())");
        }
        catch(dbexcpException dbexcpexception)
        {
            throw dbexcpexception.getSQLException();
        }
    }

    /**
     * Always throws an SQLException built from the method-not-supported error.
     */
    private void throwUnsupported(String functionName)
        throws SQLException
    {
        try
        {
            throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "p_Function");
        }
        catch(dbexcpException dbexcpexception)
        {
            throw dbexcpexception.getSQLException();
        }
    }

    /**
     * Request 26 marks this session on the server as taking part in XA work.
     */
    public void setXAConnection()
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            sendMethodRequestByID(this, output, (short)26, null);
            handlePrimitiveResponse(input);
        }
    }

    /**
     * Request 18 asks the server whether the session is in XA mode.
     */
    public boolean isXAConnection()
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            sendMethodRequestByID(this, output, (short)18, null);
            return ((Boolean)handlePrimitiveResponse(input)).booleanValue();
        }
    }

    /**
     * Request 19 starts a branch. The Integer the server returns is cached in xaTransactionId, so
     * getCurrentXATransactionId can answer without a round trip.
     */
    public int start(int formatId, byte globalTransactionId[], byte branchQualifier[], int flags)
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            Serializable args[] = {
                new Integer(formatId), globalTransactionId, branchQualifier, new Integer(flags)
            };
            sendMethodRequestByID(this, output, (short)19, args);
            xaTransactionId = ((Integer)handlePrimitiveResponse(input)).intValue();
            return xaTransactionId;
        }
    }

    /**
     * After request 20 succeeds, the cached branch id is reset to 0, meaning no active branch.
     */
    public void end(int formatId, byte globalTransactionId[], byte branchQualifier[], int flags)
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            Serializable args[] = {
                new Integer(formatId), globalTransactionId, branchQualifier, new Integer(flags)
            };
            sendMethodRequestByID(this, output, (short)20, args);
            handlePrimitiveResponse(input);
            xaTransactionId = 0;
        }
    }

    /**
     * Request 17 returns the server's prepare result as an int.
     */
    public int prepare(int formatId, byte globalTransactionId[], byte branchQualifier[])
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            Serializable args[] = {
                new Integer(formatId), globalTransactionId, branchQualifier
            };
            sendMethodRequestByID(this, output, (short)17, args);
            return ((Integer)handlePrimitiveResponse(input)).intValue();
        }
    }

    /**
     * Request 21; onePhase tells the server whether to skip the prepare step.
     */
    public void commit(int formatId, byte globalTransactionId[], byte branchQualifier[], boolean onePhase)
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            Serializable args[] = {
                new Integer(formatId), globalTransactionId, branchQualifier, new Boolean(onePhase)
            };
            sendMethodRequestByID(this, output, (short)21, args);
            handlePrimitiveResponse(input);
        }
    }

    /**
     * Request 22 rolls back the identified branch on the server.
     */
    public void rollback(int formatId, byte globalTransactionId[], byte branchQualifier[])
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            Serializable args[] = {
                new Integer(formatId), globalTransactionId, branchQualifier
            };
            sendMethodRequestByID(this, output, (short)22, args);
            handlePrimitiveResponse(input);
        }
    }

    /**
     * Request 23 returns the server's byte array for the given flag as is.
     */
    public byte[] recover(int flag)
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            Serializable args[] = {
                new Integer(flag)
            };
            sendMethodRequestByID(this, output, (short)23, args);
            return (byte[])handlePrimitiveResponse(input);
        }
    }

    /**
     * Always returns null without contacting the server.
     */
    public Object[] recoverOptimize(int flag)
        throws SQLException
    {
        return null;
    }

    /**
     * Returns the id cached by start(); it is 0 before any start and after end().
     */
    public int getCurrentXATransactionId()
    {
        return xaTransactionId;
    }

    /**
     * Request 25 returns the resource manager name.
     */
    public String getRMName()
        throws SQLException
    {
        synchronized(monitor)
        {
            checkNotClosed();
            sendMethodRequestByID(this, output, (short)25, null);
            return (String)handlePrimitiveResponse(input);
        }
    }

    /**
     * Request 2 adds holdability to type and concurrency; the returned object is a plain
     * netJDBCStatement.
     */
    public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        synchronized(monitor)
        {
            Serializable args[] = {
                new Integer(resultSetType), new Integer(resultSetConcurrency), new Integer(resultSetHoldability)
            };
            sendMethodRequestByID(this, output, (short)2, args);
            int objectId = handleJDBCObjectResponse(input);
            if(objectId == -10)
                return null;
            else
                return new netJDBCStatement(this, output, input, objectId);
        }
    }

    /**
     * Request 9; it always builds a netJDBCCallableStatement.
     */
    public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        synchronized(monitor)
        {
            Serializable args[] = {
                sql, new Integer(resultSetType), new Integer(resultSetConcurrency), new Integer(resultSetHoldability)
            };
            sendMethodRequestByID(this, output, (short)9, args);
            int objectId = handleJDBCObjectResponse(input);
            if(objectId == -10)
                return null;
            else
                return new netJDBCCallableStatement(this, output, input, objectId, sql);
        }
    }

    /**
     * Request 5; the JDBC 3.0 flag picks the prepared statement class.
     */
    public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability)
        throws SQLException
    {
        synchronized(monitor)
        {
            Serializable args[] = {
                sql, new Integer(resultSetType), new Integer(resultSetConcurrency), new Integer(resultSetHoldability)
            };
            sendMethodRequestByID(this, output, (short)5, args);
            int objectId = handleJDBCObjectResponse(input);
            if(objectId == -10)
                return null;
            if(jdbcUniversalDriver.m_isJDBC30)
                return new netJDBCPreparedStatement30(this, output, input, objectId, sql);
            else
                return new netJDBCPreparedStatement(this, output, input, objectId, sql);
        }
    }

    /**
     * With closeAll false, updatable result sets stay open and registered; every other set is
     * scheduled to close and removed from the table.
     */
    void closeResultSets(boolean closeAll)
    {
        for(Enumeration enumeration = resultSets.elements(); enumeration.hasMoreElements();)
        {
            netJDBCResultSet resultSet = (netJDBCResultSet)enumeration.nextElement();
            if(closeAll || !resultSet.isUpdatable())
            {
                // Scheduled to close, then removed from the table so a later pass does not close
                // it again.
                resultSet.scheduleClose();
                removeRSObject(resultSet);
            }
        }

    }

    /**
     * Runs only in auto-commit mode, keeping updatable sets open. A failed auto-commit query is
     * ignored and closes nothing.
     */
    void closeResultSetsAfterCommit()
    {
        try
        {
            if(getAutoCommit())
                closeResultSets(false);
        }
        catch(SQLException ex) { }
    }

    /**
     * Runs only in auto-commit mode and closes every registered set; errors are ignored.
     */
    void closeResultSetsAfterRollback()
    {
        try
        {
            if(getAutoCommit())
                closeResultSets(true);
        }
        catch(SQLException ex) { }
    }

    /**
     * Keyed by the object's hash code, so two result sets with equal hash codes share one slot and
     * the later one replaces the earlier.
     */
    public void putRSObject(Object resultSet)
    {
        resultSets.put(new Integer(resultSet.hashCode()), resultSet);
    }

    /**
     * Removes by hash code, which must give the same value as when the object was put.
     */
    public void removeRSObject(Object resultSet)
    {
        resultSets.remove(new Integer(resultSet.hashCode()));
    }

    /**
     * Every guarded request calls this first; a closed connection gives the no-connection error as
     * an SQLException.
     */
    void checkNotClosed()
        throws SQLException
    {
        try
        {
            if(closed)
                throw new dbexcpException(dbexcpException.dbexcpNoConnectionExists);
        }
        catch(dbexcpException dbexcpexception)
        {
            throw dbexcpexception.getSQLException();
        }
    }

    /**
     * Fixed once connect() has run; the same value goes to the server at login and in openSocket.
     */
    public int hashCode()
    {
        return clientId;
    }

    /**
     * Merges the settings, then joins them as key=value pairs separated by commas. For example,
     * {cache=5, mode=x} gives "cache=5,mode=x", in Hashtable enumeration order.
     */
    private String buildConnectionString()
        throws SQLException
    {
        StringBuffer buffer = new StringBuffer();
        try
        {
            // Merge errors surface as SQLException before anything is read.
            dbgaMain.mergeIniProps();
        }
        catch(dbexcpException dbexcpexception)
        {
            throw dbexcpexception.getSQLException();
        }
        Hashtable settings = dbgaMain.getThLocal();
        Enumeration enumeration = settings.keys();
        boolean first = true;
        while(enumeration.hasMoreElements()) 
        {
            String key = (String)enumeration.nextElement();
            Object value = settings.get(key);
            if(first)
                first = false;
            else
                buffer.append(",");
            buffer.append(key + "=" + value.toString());
        }
        // A port of 0 means none was given. The "server.port" setting is used if present,
        // otherwise 9092. A non-numeric setting throws NumberFormatException here.
        if(port == 0)
        {
            String configuredPort = (String)settings.get("server.port");
            if(configuredPort != null)
                port = (new Integer(configuredPort)).intValue();
            else
                port = 9092;
        }
        return buffer.toString();
    }

    /**
     * Reads a count, then count*2+1 objects (index 0 to count*2 inclusive). A count of 2 therefore
     * reads 5 objects. Errors are printed, not thrown.
     */
    private void skipResponse()
    {
        try
        {
            int count = input.readInt();
            for(int index = 0; index <= count * 2; index++)
            {
                readObject(input);
            }

        }
        catch(IOException ioexception)
        {
            System.out.println(" IO Excp " + ioexception);
        }
        catch(dbexcpException dbexcpexception)
        {
            System.out.println(" dbexcp " + dbexcpexception);
        }
    }

    /**
     * Opens a second, separate socket to the host in the connection's URL. It sends "zero" and the
     * client id in the clear and expects a true reply. url is set only by the URL constructor.
     */
    static Socket openSocket(netJDBCConnection connection)
        throws dbexcpException
    {
        // Used when the URL has no port. The server.port setting is not consulted here.
        int portNumber = 9092;
        StringTokenizer urlTokenizer = new StringTokenizer(connection.getURL().substring("jdbc:pointbase://".length()), "/", false);
        String host = urlTokenizer.nextToken();
        int colon = host.indexOf(':');
        if(colon != -1)
        {
            // For "host:9100/db", portNumber becomes 9100 and host becomes "host".
            portNumber = Integer.parseInt(host.substring(colon + 1, host.length()));
            host = host.substring(0, colon);
        }
        Socket socket = null;
        try
        {
            socket = FileUtils.openSocket(InetAddress.getByName(host), portNumber);
            socket.setTcpNoDelay(true);
        }
        catch(IOException ioexception)
        {
            Object args[] = {
                ioexception.toString()
            };
            throw new dbexcpException(dbexcpException.dbexcpConnectionIOError, args);
        }
        try
        {
            DataOutputStream dataoutputstream = new DataOutputStream(socket.getOutputStream());
            DataInputStream datainputstream = new DataInputStream(socket.getInputStream());
            dataoutputstream.writeUTF("zero");
            dataoutputstream.writeInt(connection.hashCode());
            dataoutputstream.flush();
            // A false reply from the server is reported as a connection I/O error.
            if(!datainputstream.readBoolean())
                throw new dbexcpException(dbexcpException.dbexcpConnectionIOError, new Object[] {
                    "Conection failure"
                });
        }
        catch(IOException ioexception)
        {
            Object args[] = {
                ioexception.toString()
            };
            throw new dbexcpException(dbexcpException.dbexcpConnectionIOError, args);
        }
        return socket;
    }

    private String resourceName;
    /**
     * 0 until the URL, the data source, or buildConnectionString sets it.
     */
    private int port;
    /**
     * Set only by the URL constructor; null for connections built from a data source.
     */
    private String url;
    private String user;
    /**
     * Package-visible; both handshake streams and all later streams are built on it.
     */
    Socket socket;
    private DataOutputStream output;
    private DataInputStream input;
    private int clientId;
    /**
     * -1 unknown, 0 off, 1 on.
     */
    private int autoCommitState;
    private Driver driver;
    /**
     * True until a constructor clears it, and true again after close() is acknowledged.
     */
    private boolean closed;
    private Object monitor;
    private Object lock;
    private int reserveCount;
    private boolean reserveFlag;
    private int reserveId;
    private Hashtable resultSets;
    /**
     * Lazily created by getMetaData and released in close().
     */
    private netJDBCDatabaseMetaData metaData;
    private Object encryptionHandler;
    private Class encryptionClass;
    /**
     * Branch id returned by start() and cleared by end().
     */
    private int xaTransactionId;

    // JDBC methods of later versions than this driver implements: not supported.

    public boolean isValid(int p0) throws java.sql.SQLException
    {
        // Always throws the method-not-supported error.
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "isValid(int)").getSQLException();
    }

    public void abort(java.util.concurrent.Executor p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "abort(Executor)").getSQLException();
    }

    public java.sql.Clob createClob() throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "createClob()").getSQLException();
    }

    public java.sql.Blob createBlob() throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "createBlob()").getSQLException();
    }

    public java.sql.NClob createNClob() throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "createNClob()").getSQLException();
    }

    public java.sql.SQLXML createSQLXML() throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "createSQLXML()").getSQLException();
    }

    public void setClientInfo(java.util.Properties p0) throws java.sql.SQLClientInfoException
    {
        // These overloads may only throw SQLClientInfoException, so the error's message is carried
        // in an UnsupportedOperationException instead.
        throw new UnsupportedOperationException(new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setClientInfo(Properties)").getSQLException().getMessage());
    }

    public void setClientInfo(String p0, String p1) throws java.sql.SQLClientInfoException
    {
        throw new UnsupportedOperationException(new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setClientInfo(String, String)").getSQLException().getMessage());
    }

    public java.util.Properties getClientInfo() throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getClientInfo()").getSQLException();
    }

    public String getClientInfo(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getClientInfo(String)").getSQLException();
    }

    public java.sql.Array createArrayOf(String p0, Object[] p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "createArrayOf(String, Object[])").getSQLException();
    }

    public java.sql.Struct createStruct(String p0, Object[] p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "createStruct(String, Object[])").getSQLException();
    }

    public void setSchema(String p0) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setSchema(String)").getSQLException();
    }

    public String getSchema() throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getSchema()").getSQLException();
    }

    public void setNetworkTimeout(java.util.concurrent.Executor p0, int p1) throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "setNetworkTimeout(Executor, int)").getSQLException();
    }

    public int getNetworkTimeout() throws java.sql.SQLException
    {
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getNetworkTimeout()").getSQLException();
    }

    public <T> T unwrap(Class<T> p0) throws java.sql.SQLException
    {
        // Always throws the method-not-supported error.
        throw new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "unwrap(Class)").getSQLException();
    }

    public boolean isWrapperFor(Class<?> p0) throws java.sql.SQLException
    {
        // Always false, matching unwrap, which never succeeds.
        return false;
    }
}
