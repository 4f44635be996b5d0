package com.taldevex.net;

import com.taldevex.database.database;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.i18n.i18nManager;
import com.taldevex.session.sessionManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* This class implements the main Server.
* <p>
* Threading Model : Each client connection handled by netConnectionHandler.
*/
public class netServer extends Thread implements Runnable {
    /**
     * Resource file for NetServer.
     */
    private static String resourceName = "com.taldevex.resource.resourceNetServer";

    /**
     * Delay before shutting down, in milliseconds.
     */
    private static final long shutdownDelayMillis = 1000;

    /**
     * Server socket for this class.
     */
    ServerSocket serverSocket = null;


    /**
     * Server window manager that interfaces with the Server window.
     */
    netServerWindowManager windowManager = null;

    /**
     * File logger for observations of connections, disconnects and killed connection.
     */
    netServerFileLogger fileLogger = null;

    /**
     * Export version string indicating what kind of build is running.
     */
    private String versionString = " ? version (awaiting first connection) ";

    /**
     * Export version string indicating what kind of build is running.
     */
    public String getVersionString() {return versionString;}
    public void setVersionString(String pVersion) {versionString = pVersion;}

    /**
     * Export sets true while an evaluation version is running.
     */
    private boolean isEvalVersion = false;


    /**
     * Export sets true while an evaluation version is running.
     */
    public boolean getIsEvalVersion() { return isEvalVersion; }
    public void setIsEvalVersion(boolean pIsEvalVersion) {
        isEvalVersion = pIsEvalVersion;

        if (isEvalVersion) {
            setVersionString(" evaluation version ");
        }
    }


    /**
     * Export sets true while a size restricted version is running.
     */
    private boolean isSizeRestrictedVersion = false;

    /**
     * Export sets true while a size restricted version is running.
     */
    public boolean getIsSizeRestrictedVersion() {
      return isSizeRestrictedVersion;
    }
    public void setIsSizeRestrictedVersion(boolean pIsSizeRestrictedVersion) {
        isSizeRestrictedVersion = pIsSizeRestrictedVersion;

        if (isSizeRestrictedVersion) {
            setVersionString(" size restricted version ");
        }
    }

    /**
     * Object ids of the currently logged on users.
     */
    Vector objectIds = new Vector();

    /**
     * Main method for the NetServer.
     */
    public static void main(String args[]) {
        // Order matters: parse every option, resolve the ini file and port, start listening, open
        // the requested database, set the level, start the UI, and attach the file logger last.
        // Events raised before the logger is attached are not written to the log file.
        try {
            // -1 marks "not given on the command line". It is resolved further down from the
            // server.port system property, then the ini properties, then 9092.
            int port                    = -1;
            String iniFileName          = null;
            String bindAddress          = null;
            boolean windowFlag          = false;
            boolean fileLogFlag         = false;
            // This flag is also passed to startServer as the daemon flag. With /noconsole the
            // accept thread is non-daemon, so that thread alone keeps the JVM running after main
            // returns.
            boolean consoleOutput       = true;
            String logFileName          = null;
            String databaseName         = null;
            int observationLevel        = 0;
            netServer server            = null;

            //  Parse the Main arguments...
            for (int index = 0; index < args.length; index++) {
                // Look for the $help flag
                if (args[index].equalsIgnoreCase("/help") ||
                    args[index].equalsIgnoreCase("/?")) {
                    // Help exits at once with status -1, so options after it are never parsed and
                    // nothing has been started yet.
                    System.out.println(i18nManager.getString(resourceName, "Help_MSG_1"));
                    System.out.println();
                    System.out.println(i18nManager.getString(resourceName, "Help_MSG_2"));
                    System.out.println(i18nManager.getString(resourceName, "Help_MSG_3"));
                    System.out.println(i18nManager.getString(resourceName, "Help_MSG_4"));
                    System.out.println(i18nManager.getString(resourceName, "Help_MSG_5"));
                    System.out.println(i18nManager.getString(resourceName, "Help_MSG_7"));
                    System.out.println(i18nManager.getString(resourceName, "Help_MSG_9"));
                    System.out.println(i18nManager.getString(resourceName, "Help_MSG_10"));
                    System.out.println();
                    System.out.println(i18nManager.getString(resourceName, "Help_MSG_8"));
                    KbdThread.printInstructions();
                    System.exit(-1);
                }

                // Parse the Window option
                if (args[index].equalsIgnoreCase("/win")) {
                    // Each option is tested on its own rather than with else-if. A repeated option
                    // overwrites the earlier value.
                    windowFlag = true;
                }

                // Parse the No Console option
                if (args[index].equalsIgnoreCase("/noconsole")) {
                    consoleOutput = false;
                }

                // Parse File logging option
                if (args[index].toLowerCase(Locale.ENGLISH).startsWith("/file")) {
                    // A bare "/file", or one with nothing after the separator, is ignored and file
                    // logging stays off. indexOf finds the first colon, so "/file:C:\x.log" yields
                    // "C:\x.log".
                    if (args[index].toLowerCase(Locale.ENGLISH).startsWith("/file:")) {
                        int postion = args[index].indexOf(':', 0);
                        if (postion != (args[index].length() - 1)) {
                            fileLogFlag = true;
                            logFileName = args[index].substring(postion + 1);
                        }
                    }
                    else if (args[index].toLowerCase(Locale.ENGLISH).startsWith("/file=")) {
                        int postion = args[index].indexOf('=', 0);
                        if (postion != (args[index].length() - 1)) {
                            fileLogFlag = true;
                            logFileName = args[index].substring(postion + 1);
                        }
                    }
                }

                // Parse database initialization option
                if (args[index].toLowerCase(Locale.ENGLISH).startsWith("/database:") ||
                    args[index].toLowerCase(Locale.ENGLISH).startsWith("/database=")) {
                        // Index 9 is the character just after "/database", which is ':' or '='.
                        // The name is the second token, so "/database:a:b" gives "a". With nothing
                        // after the separator nextToken throws, the outer catch prints the
                        // exception, and the server is never started.
                        StringTokenizer tokenizer = new StringTokenizer(args[index], new String(new char[] { args[index].charAt(9) }));
                        tokenizer.nextToken();
                        databaseName = tokenizer.nextToken();
                }


                // Parse the default $ini file location
                if (args[index].toLowerCase(Locale.ENGLISH).startsWith("/pointbase.ini")) {
                    // The ini file name is handed to dbgaMain as soon as it is parsed. Like /file,
                    // a value that is empty after the separator is ignored.
                    if (args[index].toLowerCase(Locale.ENGLISH).startsWith("/pointbase.ini:")) {
                        int postion = args[index].indexOf(':', 0);
                        if (postion != (args[index].length() - 1)) {
                            iniFileName = args[index].substring(postion + 1);
                            dbgaMain.setIniFileName(iniFileName);
                       }
                    }
                    else if (args[index].toLowerCase(Locale.ENGLISH).startsWith("/pointbase.ini=")) {
                        int postion = args[index].indexOf('=', 0);
                        if (postion != (args[index].length() - 1)) {
                            iniFileName = args[index].substring(postion + 1);
                            dbgaMain.setIniFileName(iniFileName);
                       }
                    }
                }

                // Parse TCP/IP server port number option
                if (args[index].toLowerCase(Locale.ENGLISH).startsWith("/port")) {
                    // Only the NumberFormatException is reported with ERROR_Port. "/port:" with no
                    // value throws from nextToken into the outer catch instead. The range is not
                    // checked here; ServerSocket rejects values outside 0..65535, and that reaches
                    // the start failure message.
                    if (args[index].toLowerCase(Locale.ENGLISH).startsWith("/port:")) {
                        StringTokenizer tokenizer = new StringTokenizer(args[index], ":");
                        tokenizer.nextToken();  // skip /port
                        try {
                            port = Integer.parseInt(tokenizer.nextToken());
                        }
                        catch (NumberFormatException exception) {
                            System.err.println(i18nManager.getString(resourceName, "ERROR_Port"));
                            System.exit(-1);
                        }
                    }
                    else if (args[index].toLowerCase(Locale.ENGLISH).startsWith("/port=")) {
                        StringTokenizer tokenizer = new StringTokenizer(args[index], "=");
                        tokenizer.nextToken();  // skip /port
                        try {
                            port = Integer.parseInt(tokenizer.nextToken());
                        }
                        catch (NumberFormatException exception) {
                            System.err.println(i18nManager.getString(resourceName, "ERROR_Port"));
                            System.exit(-1);
                        }
                    }
                }

                // Parse TCP/IP server bind address
                if (args[index].toLowerCase(Locale.ENGLISH).startsWith("/bind:") ||
                    args[index].toLowerCase(Locale.ENGLISH).startsWith("/bind=")) {
                    bindAddress = args[index].substring(6);
                }

                // Parse the debug level option.
                if (args[index].toLowerCase(Locale.ENGLISH).startsWith("/d")) {
                    if (args[index].toLowerCase(Locale.ENGLISH).startsWith("/d:")) {
                        StringTokenizer tokenizer = new StringTokenizer(args[index], ":");
                        tokenizer.nextToken();  // skip /d
                        try {
                            observationLevel = Integer.parseInt(tokenizer.nextToken());
                            if (observationLevel < 0 || observationLevel > 3) {
                                System.err.println(i18nManager.getString(resourceName, "ERROR_Diplay_Range"));
                                System.exit(-1);
                            }
                        }
                        catch (NumberFormatException exception) {
                            System.err.println(i18nManager.getString(resourceName, "ERROR_Diplay_Range"));
                            System.exit(-1);
                        }
                    }
                    else if (args[index].toLowerCase(Locale.ENGLISH).startsWith("/d=")) {
                        StringTokenizer tokenizer = new StringTokenizer(args[index], "=");
                        tokenizer.nextToken();  // skip /d ( equivalent to /d: )
                        try {
                            observationLevel = Integer.parseInt(tokenizer.nextToken());
                            if (observationLevel < 0 || observationLevel > 3) {
                                System.err.println(i18nManager.getString(resourceName, "ERROR_Diplay_Range"));
                                System.exit(-1);
                            }
                        }
                        catch (NumberFormatException exception) {
                            System.err.println(i18nManager.getString(resourceName, "ERROR_Diplay_Range"));
                            System.exit(-1);
                        }
                    }
                }
            }

            // Set a default $ini file based on system property
            if (iniFileName == null) {
                // The property name is lowered before lookup, so only the all-lowercase spelling
                // of the key is honoured.
                iniFileName = System.getProperty("PointBase.ini".toLowerCase(Locale.ENGLISH));
                if (iniFileName != null) {
                    dbgaMain.setIniFileName(iniFileName);
                }
            }

            // Parse server port by user and server default values
            if (port == -1) {
                    // The command line wins, then the system property, then the ini file. A
                    // non-numeric value throws NumberFormatException from the Integer conversion
                    // into the outer catch, and the server is not started.
                    String portNumber = System.getProperty("server.port");
                    if (portNumber == null)
                        portNumber = (String)dbgaMain.getTentativeIniProps(null).get("server.port");
                    if (portNumber != null)
                        port = new Integer(portNumber);
                    else
                        port = 9092;
            }

            // Start the server on the user defined/default tcpip port.
            server = new netServer();
            try
            {
                // consoleOutput doubles as the daemon flag here.
                server.startServer(port, consoleOutput, bindAddress);
            }
            catch (Exception ex)
            {
                // Any failure to listen ends main before the database, UI or logger is set up.
                System.out.println("Unable to start the server. " + ex.getMessage());
                return;
            }

            // Initialize the database if requested.
            if (databaseName != null) {
                // The database is opened only after the server is already accepting connections.
                // The count is read and discarded; connecting and running one catalog query are
                // the only effects.
                DriverManager.registerDriver((Driver)Class.forName("com.taldevex.jdbc.jdbcEmbeddedDriver").newInstance());
                Connection connection = DriverManager.getConnection("jdbc:pointbase:" + databaseName, "PBPUBLIC", "PBPUBLIC");
                Statement statement = connection.createStatement();
                ResultSet resultset = statement.executeQuery("SELECT COUNT(*) FROM SYSTABLES T1, SYSCOLUMNS T2 WHERE T1.TABLEID = T2.TABLEID");
                resultset.next();
                resultset.close();
                statement.close();
                connection.close();
            }

            // Set the debug level
            server.setObservationLevel(observationLevel);

            // Now display the window or console interface
            if (windowFlag)
                new netServerWindowManager(server);
            else {  // If we are running in console mode
                // With neither /win nor console output, no interface at all is started.
                if (consoleOutput) {
                    System.out.println(i18nManager.getString(resourceName, "MSG_Server_Main",
                                                             new Object[] { new Integer(port).toString(),
                                                                            new Integer(observationLevel).toString() }));
                    // The keyboard thread exists only in console mode, not alongside the window.
                    new KbdThread(server, "PBNetServerKeyboard").start();
                }
            }

            // Start the file logger if requested
            if (fileLogFlag)
                server.setFileLogger(new netServerFileLogger(server, logFileName));
        }
        catch (Exception exception) {
            // A setup failure is printed and main returns. An accept thread that was already
            // started keeps running.
            System.out.println(exception);
        }
    }


    /**
     * Set the GUI window manager.
     */
    public void setWindowManager(netServerWindowManager windowManager) {
        this.windowManager = windowManager;
    }

    /**
     * Set the File logger.
     */
    public void setFileLogger(netServerFileLogger fileLogger) {
        this.fileLogger = fileLogger;
    }

    /**
     * Starts the server on the specified port.
     *
     * @param   port tcp/ip port where server clients connect.
     */
    public synchronized void startServer(int port) throws Exception {
        // Defaults to a daemon accept thread.
        startServer(port, true);
    }

    /**
     * Starts the server on the specified port.
     *
     * @param   port tcp/ip port where server clients connect.
     * @param   daemon boolean flag to set the server as a daemon process.
     */
    public synchronized void startServer(int port, boolean daemon) throws Exception {
        startServer(port, daemon, null);
    }

    /**
     * Starts the server on the specified port.
     *
     * @param   port tcp/ip port where server clients connect.
     * @param   daemon boolean flag to set the server as a daemon process.
     * @param   bindAddress IP address to which this socket must be bound.
     */
    public synchronized void startServer(int port, boolean daemon, String bindAddress) throws Exception {
        try {
            if (bindAddress == null) {
                // With no bind address the socket listens on all local addresses.
                serverSocket = new ServerSocket(port);
            }
            else {
                InetAddress address = InetAddress.getByName(bindAddress);
                // A backlog of 0 makes ServerSocket use its implementation default.
                serverSocket = new ServerSocket(port, 0, address);
            }

            // If daemon then set the isDaeom flag..
            if (daemon)
                setDaemon(daemon);
            setName("PBNetServer");

            // Start the server thread.
            start();
        }
        catch (IOException exception) {
            // Only IOExceptions are wrapped in the localized message, and UnknownHostException is
            // among them. An out-of-range port propagates as IllegalArgumentException.
            throw new Exception(i18nManager.getString(resourceName, "ERROR_Start_Server", new Object[] { exception.toString()}));
        }
    }

    /**
     * Stops the server allowing current requests to complete, close all
     * active connections & shutdown all open databases.
     */
    public synchronized void stopServer() {
        // All sessions are terminated and the JVM is kept. force matters only when a database is
        // given.
        stopServer(null, false, true);
    }

    /**
     * Stops the server allowing current requests to complete, close all
     * active connations & shutdown all open databases.
     * @param db database to shut down, or null to terminate all sessions
     * @param exitJvm whether to exit the JVM afterwards
     * @param force passed on when shutting down the database
     */
    public synchronized void stopServer(final database db, final boolean exitJvm, final boolean force) {
        // The work runs on its own thread, so the caller returns at once, even when the caller is
        // a connection or the keyboard thread.
        Thread shutdownThread = new Thread() {
                                      public void run() {
                                          try {
                                              // Sleep a little to give the connections a chance to close out
                                              Thread.sleep(shutdownDelayMillis);
                                              // A null db ends every session; otherwise only that
                                              // database is shut down.
                                              if (db == null)
                                                  sessionManager.getSessionManager().terminateAllSessions();
                                              else
                                                  sessionManager.getSessionManager().shutdownDB(db, force);

                                              // The file logger is told to stop before the socket
                                              // is closed.
                                              if (fileLogger != null)
                                                  fileLogger.shutdown();

                                              // Close the network socket...
                                              serverSocket.close();
                                          } catch (Exception exception) {
                                              System.out.println(i18nManager.getString(resourceName, "ERROR_StopServer",
                                                                 new Object[] { exception.toString() }));
                                          }
                                          // Reached whether or not the steps above failed. With
                                          // exitJvm the closing message is never printed.
                                          if (exitJvm)
                                              System.exit(0);
                                          System.out.println(i18nManager.getString(resourceName, "StopServer_Fine", new Object[] { "PointBase" }));
                                      }
                                  };
        // The thread name identifies the shutdown thread in thread dumps.
        shutdownThread.setName("PBNetServerStop");
        shutdownThread.start();
    }


    /**
     * Main server loop. Accepts connections from clients and initiates a servicing thread
     * fror each one of those clients.
     */
    public void run() {
        // The loop ends only through an exception. A SocketException is the expected result of
        // stopServer closing the socket. Any other exception is printed and also ends accepting,
        // with no restart.
        try {
            while (true) {
                handleConnection(filePrivilegedAccess.netAccept(serverSocket));
            }
        }
        catch (SocketException e) {
            // Sever is shutting down normally.
        }
        catch (Exception e) {
            e.printStackTrace(System.err);
        }
    }

    /**
     * Handle client connection for the server.
     */
    void handleConnection(Socket socket) {
        try {
            // Tolerates runtimes where Socket has no setKeepAlive method.
            try {
                // Always want to detect broken connections.
                socket.setKeepAlive(true);
            } catch (NoSuchMethodError e) {}
            // A failure while setting up one connection is printed and does not stop the accept
            // loop.
            new netConnectionHandler(this, socket);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Set the observation level of this server
     *
     * @param level the observation level.
     */
    public void setObservationLevel(int level) {
        // The level is set on the netConnectionHandler class, not on this instance.
        netConnectionHandler.setDebugLevel(level);
    }

    /**
     * Get the observation level of this server
     *
     * @return the observation level.
     */
    public int getObservationLevel() {
        return netConnectionHandler.getDebugLevel();
    }

    /**
     * Observed normal events.
     *
     * @param pMessage message that was generated by a component.
     * @return boolean true uf event has been logged otherwise false
     */
    synchronized public boolean ObservedEvent(String pMessage) {
        // The window and the file logger each get the message if present. The return value
        // reflects only the file logger.
        if (windowManager != null)
            windowManager.ObservedEvent(pMessage);
        if (fileLogger != null)
            fileLogger.ObservedEvent(pMessage);
        return fileLogger != null;
    }

    /**
     * Report user events such as logon and log off to the server logs.
     *
     * @param eventType the type of user event such as logon or log off.
     * @param eventDetails details about the user and its environment.
     */
    synchronized public boolean UserEvent(int eventType, Hashtable eventDetails) {
        // 2 is a log off event
        if (eventType == 2) {
            // Type 2 removes the first equal id and is a no-op when the id is absent. Type 1
            // appends, and duplicates are kept. Other types are only forwarded.
            objectIds.removeElement(eventDetails.get("objectid"));
        }

        // 1 is a log on event
        if (eventType == 1) {
            objectIds.addElement(eventDetails.get("objectid"));
        }

        if (windowManager != null)
            windowManager.UserEvent(eventType,  eventDetails);
        if (fileLogger != null)
            fileLogger.UserEvent(eventType, eventDetails);
        return fileLogger != null;
    }


    /**
     * Retrieves the name of the Resource file for NetServer
     */
    static String getResourceName() {
        return resourceName;
    }
}
