package com.taldevex.net;

import com.taldevex.dbga.dbgaProperties;
import com.taldevex.file.FileDeleter;
import com.taldevex.i18n.i18nManager;
import com.taldevex.session.sessionManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * The network server's control thread. <P>
 * Invoke <B>startServer</b> to open the server socket and start accepting
 * connections and <B>stopServer</b> to stop the server.
 *
 */
public class netServer extends Thread implements Runnable {

    ServerSocket	serverSocket	= null;
		
	netServerWindowManager		windowManager 	= null;
	
	netServerFileLogger			fileLogger 		= null;
	
    private static String resourceName = "com.taldevex.resource.resourceNetServer";

	public netServer() {}
	
	/**
	 * Delay millis for server to stop gracefully
	 */
	private static final long stopDelayMillis = 1000L;

	/**
	 * the main invocator for this thread. Take file and window arguments.
	 * Also window and port arguments can be specified 
	 *
	 * @param args The array of command line options.
	 */
	public static void main(String[] args)  {

		try {

			// The configured port is the default; /port overrides it. It is read before the
			// arguments are parsed, so a properties file given with /pointbase.ini does not change
			// it.
			int port = dbgaProperties.getGlobaldbgaProperties().getPropertyNetPort();
			
			int winport = 0;
			int fileport = 0;
			boolean console = true;
			String logfile = null;
			int level = 0;
			
			// parse command line arguments
			for (int indx = 0; indx < args.length; indx++) {
				
				// if the user wants help
				if (args[indx].equalsIgnoreCase("/help") || args[indx].equalsIgnoreCase("/?")) {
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
					KbdThread.printHelp();
					System.exit(-1);
				}
					
				// check if a window is needed
				if (args[indx].equalsIgnoreCase("/win")) {
					winport = 1;
				}

				// if console
				if (args[indx].equalsIgnoreCase("/noconsole")) {
					console = false;
				}

				// check if logging is needed
				if (args[indx].toLowerCase().startsWith("/file")) {
				
					if (args[indx].toLowerCase().startsWith("/file:")) {
					
						int i = args[indx].indexOf(':', 0);
						// A value left empty after the separator is ignored, and logging stays
						// off. Example: "/file:net.log" logs to net.log.
						if (i != args[indx].length()-1) {
							fileport = 1;
							logfile = args[indx].substring(i+1);
						}
					}
					else if (args[indx].toLowerCase().startsWith("/file=")) {
						
						int i = args[indx].indexOf('=', 0);
						if (i != args[indx].length()-1) {
							fileport = 1;
							logfile = args[indx].substring(i+1);
						}							
					}
				}

				// if the user specified a new pointbase.ini
				if (args[indx].toLowerCase().startsWith("/pointbase.ini")) {
					if (args[indx].toLowerCase().startsWith("/pointbase.ini:")) {
						int i = args[indx].indexOf(':', 0);
						if (i != args[indx].length()-1) {
							String iniFullPathFile = args[indx].substring(i+1);
							dbgaProperties.getGlobaldbgaProperties().setloadPropertiesFromFile(iniFullPathFile);
						}
					}
					else if (args[indx].toLowerCase().startsWith("/pointbase.ini=")) {
						int i = args[indx].indexOf('=', 0);
						if (i != args[indx].length()-1) {
							String iniFullPathFile = args[indx].substring(i+1);
							dbgaProperties.getGlobaldbgaProperties().setloadPropertiesFromFile(iniFullPathFile);
						}							
					}
				}
				
				// check for port number
				if (args[indx].toLowerCase().startsWith("/port")) {
					if (args[indx].toLowerCase().startsWith("/port:")) {
						StringTokenizer st = new StringTokenizer(args[indx], ":");
						String tmp = st.nextToken();
						try {
							tmp = st.nextToken();
							port = Integer.parseInt(tmp);
						}
						catch (NumberFormatException ne) {
							System.err.println(i18nManager.getString(resourceName, "ERROR_Port"));
							System.exit(-1);
						}
					}
					else if (args[indx].toLowerCase().startsWith("/port=")) {
						StringTokenizer st = new StringTokenizer(args[indx], "=");
						String tmp = st.nextToken();
						try {
							tmp = st.nextToken();
							port = Integer.parseInt(tmp);
						}
						catch (NumberFormatException ne) {
							System.err.println(i18nManager.getString(resourceName, "ERROR_Port"));
							System.exit(-1);
						}
					}
				}

				// check for display level
				if (args[indx].toLowerCase().startsWith("/d")) {
					if (args[indx].toLowerCase().startsWith("/d:")) {
						StringTokenizer st = new StringTokenizer(args[indx], ":");
						String tmp = st.nextToken();
						try {
							tmp = st.nextToken();
							level = Integer.parseInt(tmp);
							if (level < 0 || level > 3) {
								System.err.println(i18nManager.getString(resourceName, "ERROR_Diplay_Range"));
								System.exit(-1);
							}
						}
						catch (NumberFormatException ne) {
							System.err.println(i18nManager.getString(resourceName, "ERROR_Diplay_Range"));
							System.exit(-1);
						}
					}
					else if (args[indx].toLowerCase().startsWith("/d=")) {
						StringTokenizer st = new StringTokenizer(args[indx], "=");
						String tmp = st.nextToken();
						try {
							tmp = st.nextToken();
							level = Integer.parseInt(tmp);
							if (level < 0 || level > 3) {
								System.err.println(i18nManager.getString(resourceName, "ERROR_Diplay_Range"));
								System.exit(-1);
							}
						}
						catch (NumberFormatException ne) {
							System.err.println(i18nManager.getString(resourceName, "ERROR_Diplay_Range"));
							System.exit(-1);
						}
					}
				}
			}

			// control thread
			netServer s = new netServer();
			
			// start the server
			try {
				// The accept thread is a daemon only when a console is used. With /noconsole it
				// alone keeps the process running; otherwise the keyboard thread does.
				s.startServer(port, console);
			}
			catch (Exception e) {
                                System.out.println("Unable to start the server. " + e.getMessage());
				return;
			}

			// The trace level is held statically on netConnectionHandler, so it applies to the
			// whole server.
			s.setObservationLevel(level);

			// check if windows are needed
			if (winport != 0) {
				// /win takes precedence, so no keyboard thread starts even without /noconsole.
				new netServerWindowManager(s);
			}
			else if (console) {
                                System.out.println(i18nManager.getString(resourceName, "MSG_Server_Main",
                                        new Object [] { new Integer(port).toString(), new Integer(level).toString()}));
                                new KbdThread(s, "Keyboard thread").start();
			}

			// check if logging is needed
			if (fileport != 0) {
				// The file logger is attached after the server starts, so events before this point
				// are not written to the file.
				s.setFileLogger(new netServerFileLogger(s, logfile));
			}	

		}
		catch (Exception e) {
                        System.out.println(e);
		}
    }

    public void setWindowManager(netServerWindowManager wm) {

		windowManager = wm;
    }

    public void setFileLogger(netServerFileLogger fl) {

		fileLogger = fl;
    }
	
	/**
	 * Start the server on the given port as a daemon thread
	 *
	 */
	public synchronized void startServer(int port) throws Exception {

		startServer(port, true);
	}

	/**
	 * Open the server socket on the given port and start the server thread
	 *
	 */
	public synchronized void startServer(int port, boolean asDaemon) throws Exception {

		try {
		  // The socket is bound before start(). A bind failure is rethrown with a localized
		  // message and the thread is never started. A second successful call fails in start(),
		  // since a thread can start only once.
		  serverSocket = new ServerSocket(port); // Might throw an IOException

			if (asDaemon) {
				setDaemon(true);
			}
			this.start();
		} 
		catch (IOException e) {
            throw new Exception(i18nManager.getString(resourceName, "ERROR_Start_Server",
                    new Object [] { e.toString()}));
        }
    }

	/**
	 * Stop the server without exiting the process
	 *
	 */
	public synchronized void stopServer() {

		stopServer(false);
	}
	
    /**
     * Stop the network server in a separate thread whilst close the
     * current interfaces gracefully
     *
     */
    public synchronized void stopServer(final boolean exitProcess) {

		// Runs on its own thread so the caller, such as the keyboard thread, returns at once.
		Thread t = new Thread() {
			
			private final netServer owner = netServer.this;

			// will determine if quick exit is required
			private final boolean exitOnStop = exitProcess;

			public void run() {

				try {

					Thread.sleep(stopDelayMillis); // wait for quit response

					try {

						// cleanup current allocated client sessions
						sessionManager.getSessionManager().terminateAllSessions();

					} catch (NullPointerException ne) {
					}

					if (owner.fileLogger != null) {
						owner.fileLogger.stopLogging();
					}

					// Closing the socket makes the blocked accept in run throw SocketException,
					// which ends the accept loop.
					owner.serverSocket.close();
					
				} 
				catch (Exception e) {
					System.out.println(i18nManager.getString(getResourceName(), "ERROR_StopServer", new Object[] { e.toString() }));
				}

				// On exit the success message below is never printed.
				if (exitOnStop) {
					System.exit(0);
				}
				System.out.println(i18nManager.getString(getResourceName(), "StopServer_Fine", new Object[] { "PointBase" }));
			}
		};
		
		t.start();
	}



    public void run() {

    	try {
    		
			while (true) {

	    	    Socket socket = null;

	    	    socket = FileDeleter.acceptConnection(serverSocket); // might throw IOException

				handleConnection(socket);

			}
		} 
		catch (SocketException e) {
			// this is a normal state as stopServer closes socket thus quits accept
		} 
		catch (Exception e) {
		    e.printStackTrace(System.err);
		}
    }

    /**
     * Holds the "objectid" values from logon events and is updated only by UserEvent.
     */
    Vector connections = new Vector();
    void handleConnection(Socket socket) {

        try {

			try {
				// Keep-alive lets dead peers be detected. The catch covers runtimes whose Socket
				// lacks this method.
				socket.setKeepAlive(true);
			}
			catch (NoSuchMethodError nsme) {
				// setKeepAlive is not available on this JVM
			}

			// The handler is not stored here.
			netConnectionHandler connect = new netConnectionHandler(this, socket);
					
	    } 
		catch (Exception e) {
		    e.printStackTrace();
		}
    }
	
	
	/**
	 * Set the observation level for connection handlers created from this server
	 */
	public void setObservationLevel(int level) {
		
		netConnectionHandler.setTraceLevel(level);
	}

	public int getObservationLevel() {

		return netConnectionHandler.getTraceLevel();
	}
	

	/**
	 * Forwards the event to the window and file loggers. Returns whether a file logger is
	 * attached.
	 */
	synchronized public boolean ObservedEvent(String description) {
		
		if (windowManager != null)
			windowManager.ObservedEvent(description);

		if (fileLogger != null)
			fileLogger.logMessage(description);
			
		return fileLogger != null;
	}
	

	/**
	 * Track connections on logon (1) and logoff (2) and forward the event
	 */
	synchronized public boolean UserEvent(int type, Hashtable details) {

		// Type 2 removes and type 1 adds. Any other type is only forwarded.
		if (type == 2)
			connections.removeElement(details.get("objectid"));

		if (type == 1)
			connections.addElement(details.get("objectid"));
			
		if (windowManager != null)
			windowManager.UserEvent(type, details);

		if (fileLogger != null)
			fileLogger.logUserEvent(type, details);
			
		return fileLogger != null;
	}

	static String getResourceName() {
		return resourceName;
	}
}
