package com.taldevex.net;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.session.sessionManager;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Process methods: port to listen on
 *						GUI, or console server
 *						database to auto open
 *
 * Can be started command line, so the database and port may be specified.
 *
 * 	Create thread that listens for connections, open socket.
 * Create optional keyboard thread for a console server.
 * Create optional GUI that prints stats.
 * Each accepted client socket gets its own connection handler.
 */
public class netServer extends Thread implements Runnable {
	/**
	 * Bound in startServer; closing it in stopServer makes accept() throw, which ends run().
	 */
	ServerSocket m_ServerSocket = null;
	netServerWindowManager m_WindowManager = null;
	netServerFileLogger m_FileLogger = null;
	/**
	 * Holds the "objectid" values added by UserEvent 1 and removed by UserEvent 2.
	 */
	Vector m_Connections = new Vector();


	public netServer( )
	{

	}
	/**
	 * If the port cannot be bound, the error is printed and the thread is never started, so run()
	 * never uses a null socket, and main ends.
	 */
	public synchronized void startServer( int ServerPort)
	{
		try
		{
			m_ServerSocket = new ServerSocket( ServerPort);
			setDaemon(true); // so a <ctrl>c will shutdown the process.
			start( ); // start executing 'run'
		}
		catch ( java.io.IOException e)
		{
			System.out.println("start server error on port "+ServerPort+": "+e);
		}
	}
	public synchronized void stopServer()
	{
		try
		{
			m_ServerSocket.close();

			//Stop the session manager.
			sessionManager.getSessionManager().terminateAllSessions();

			//Kill the cache manager.
			cacheManager.getCacheManager().closeDatabase();

			// the file logger's thread writes what is queued and ends, so the process can quit
			if ( m_FileLogger != null)
				m_FileLogger.shutdown();
		}
		catch ( Exception e)
		{
			System.out.println( "stopServer: " + e);
		}
	}

	/**
	 * Forwards the event to whichever observers are set; the result reports only whether a file
	 * logger is attached.
	 */
	public synchronized boolean ObservedEvent( String Event)
	{
		if ( m_WindowManager != null)
		{
			m_WindowManager.ObservedEvent( Event);
		}

		if ( m_FileLogger != null)
		{
			m_FileLogger.ObservedEvent( Event);
		}

		if ( m_FileLogger == null)
			return false;
		else
			return true;
	}
	/**
	 * Reads switches in order, so a later /port: or /d: overrides an earlier one; a missing value
	 * after the colon throws and ends main through the outer catch.
	 */
	public static void main( String args[] )
	{
		try
		{
			int ServerPort = dbgaProperties.getPropertyNetPort( );

			int ShowWindow = 0;
			int ShowConsole = 1;
			int LogToFile = 0;
			String Database = null;
			int lvl = 0;
			for( int i = 0; i < args.length; i++)
			{
				// Exits at once, so switches after /help are ignored.
				if ( args[i].equalsIgnoreCase( "/help") || args[i].equalsIgnoreCase( "/?"))
				{
					System.out.println( "Options:");
					System.out.println( );
					System.out.println( "  /help - display this message.");
					System.out.println( "  /win\t - show a GUI windows.");
					System.out.println( "  /file - log the display level data to a file.");
					System.out.println( "  /d:<display level> - set message display level ( 0 thru 3).");
					System.out.println( "  /database:<database name> - automatically open database.");
					System.out.println( "  /help - display this message.");
					System.out.println( );
					System.out.println( "For a non-GUI server, the following commands may be used:");
					KbdThread.printInstructions( );
					System.exit( -1);
				}
				if ( args[i].equalsIgnoreCase( "/win"))
				{
					ShowWindow = 1;
				}
				else
				if ( args[i].equalsIgnoreCase( "/file"))
				{
					LogToFile = 1;
				}

				// Only the text between the first and second colon is kept, so a name containing
				// ':' is cut short.
				if ( args[i].toLowerCase().startsWith( "/database:"))
				{
					StringTokenizer t = new StringTokenizer( args[i], ":");
					t.nextToken();
					Database = t.nextToken();
				}

				if ( args[i].toLowerCase().startsWith( "/port:"))
				{
					StringTokenizer t = new StringTokenizer( args[i], ":");
					t.nextToken();
					ServerPort = Integer.parseInt( t.nextToken());
				}

				if ( args[i].toLowerCase().startsWith( "/d:"))
				{
					StringTokenizer t = new StringTokenizer( args[i], ":");
					t.nextToken();
					lvl = Integer.parseInt( t.nextToken());

					// Rejected before the level is applied to the connection handlers.
					if ( lvl < 0 || lvl > 3)
					{
						System.err.println( "ERROR: invalid display level... range is 0 to 3 inclusive");
						System.exit( -1);
					}
				}
			}

			netServer MyServer = new netServer();
			// The listener starts before the database is opened, so clients may connect while the
			// database is still being pre-opened.
			MyServer.startServer( ServerPort);
			if ( MyServer.m_ServerSocket == null)
				return; // the port could not be bound: no database, no console

			//Now open a database...
			if ( Database != null)
			{
				//open this database in advance.
				DriverManager.registerDriver( (Driver) Class.forName("com.taldevex.net.netJDBCDriver").newInstance());
				// Opening through the server's own port forces the database to be loaded before
				// real clients arrive.
				Connection c = DriverManager.getConnection( "jdbc:pointbase://localhost:" + ServerPort + "/" + Database, "public", "public");

				Statement s = c.createStatement( );
				// The query result is discarded; it only touches the system tables so they are
				// read in advance.
				ResultSet r = s.executeQuery( "select count(*) from systables t1, syscolumns t2 where t1.tableid = t2.tableid");
				r.next();
				r.close();
				s.close();
				c.close();
			}

			MyServer.setObservationLevel( lvl);
			// Called after the pre-open connection is closed.
			dbgaProperties.setPropertiesMaxConnections( 0);

			//Show a file logger window? (before the console, whose end of input stops it)
			if ( LogToFile != 0)
				MyServer.setFileLogger( new netServerFileLogger( MyServer, null));

			if ( ShowWindow != 0)
			{
				//This will be a GUI window.
				new netServerWindowManager( MyServer);
			}
			else
			if ( ShowConsole != 0)
			{
				System.out.println( "Server started, listening on port " + ServerPort + ", display level: " + lvl + " ...");
				KbdThread kbdThread = new KbdThread( MyServer, "Keyboard thread");
				kbdThread.start();
			}
		}
		catch ( Exception e)
		{
			System.out.println( e);
		}
	}
	public void setWindowManager( netServerWindowManager a)
	{
		m_WindowManager = a;
	}
	public void setFileLogger( netServerFileLogger a)
	{
		m_FileLogger = a;
	}
	/**
	 * Accepts clients until the server socket is closed; any exception, including the one from
	 * close(), silently ends the loop.
	 */
	public void run()
	{
		/**
		 * Listen for connections.  When a client requests a connection,
		 * create a new connection handler.
		 */
		try
		{
			while ( true)
				processConnection( m_ServerSocket.accept());
		}
		catch ( Exception e)
		{
		}
	}

	/**
	 * Event 1 adds and event 2 removes the "objectid" value; other identifiers only reach the
	 * observers. The result is true only when a file logger is attached.
	 */
	public synchronized boolean UserEvent( int EventIdentifier, Hashtable Parameters)
	{
		//Event 2 removes the user from the list of connections.
		if ( EventIdentifier == 2)
		{
			m_Connections.removeElement( Parameters.get( "objectid"));
		}

		//Event 1 adds the user to the list of connections.
		if ( EventIdentifier == 1)
		{
			m_Connections.addElement( Parameters.get( "objectid"));
		}

		if ( m_WindowManager != null)
		{
			m_WindowManager.UserEvent( EventIdentifier, Parameters);
		}

		if ( m_FileLogger != null)
		{
			m_FileLogger.UserEvent( EventIdentifier, Parameters);
		}

		if ( m_FileLogger == null)
			return false;
		else
			return true;
	}
	public void setObservationLevel( int a)
	{
		netConnectionHandler.setDebugLevel( a);
	}
	public int getObservationLevel( )
	{
		return netConnectionHandler.getDebugLevel( );
	}
	/**
	 * A failure creating a handler is printed and does not stop the accept loop.
	 */
	void processConnection( Socket ConnectionSocket)
	{
		try
		{
			// The handler takes over the client socket.
			new netConnectionHandler( this, ConnectionSocket);
		}
		catch ( Exception e)
		{
			e.printStackTrace();
		}
	}
}
