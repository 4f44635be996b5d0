package com.taldevex.jdbc;

import com.taldevex.api.apiConnection;
import com.taldevex.cpool.cpoolListener;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.session.sessionManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One shared instance keeps, per user name, pooled connections that are free for reuse. It counts
 * active connections and checkpoints when the last one closes.
 */
public class jdbcConnPoolManager
{
    private static jdbcConnPoolManager m_PoolMgr = new jdbcConnPoolManager();
    private jdbcPooledConnection[] m_DefPool;
    private int m_DefPoolIndex = -1;
    private int m_SeqNum = 0;
    private int m_PoolSize = 0;
    private final int DEFAULT_POOL_SIZE = 2;
    private Hashtable m_UserTable = new Hashtable();
    private int m_ActiveConCount;
    private static boolean m_First = true;

    jdbcConnPoolManager(){}

	public static jdbcConnPoolManager getPoolManager()
	{
		if (m_First)
		{
			// register the pool manager with the API layer on first use
			com.taldevex.api.apiConnection.registerPoolMgr();
			m_First = false;
		}
		return m_PoolMgr;
	}
	
	public static synchronized void closePool() throws dbexcpException
	{
		getPoolManager().closeConnections();
	}

	/**
	 * Uncommitted work is rolled back and statements are closed before the count goes down, so
	 * that a checkpoint taken at zero comes after them; the next handle starts with auto commit,
	 * as a new connection does.
	 */
	public void connectionClosed(jdbcPooledConnection ppc) throws SQLException
	{
		jdbcConnection con = (jdbcConnection)ppc.getPhysicalConnection();
		String user = con.getUser();
		
		con.rollback();
		con.setAutoCommit(true);

		//close all open statements
		con.closeAllStmts();

		//decrement connection count, write all buffers and checkpoint if 0
		updateActiveCon(-1, con);

		//add to pool as free connection if the pool size has not yet been reached
		if ( con.getPoolConNum() < m_PoolSize )
		{
			addCon(ppc, user);

		}
		else
		{
			con.close();
		}
	}

	/**
	 * returns a connection for the given jdbcPooledDataSource, taken from
	 * the pool if a free one exists, otherwise newly created
	 * 
	 * @param ds		pooled datasource
	 * @param username	username
	 * @param passwd	password
	 * 
	 * @return	connection
	 * @exception	SQLException
	 */
	public synchronized Connection getConnection( jdbcPooledDataSource ds, String username, String passwd )
		throws SQLException
	{
		Connection con = null;
		// explicitly given credentials have to be validated
		boolean validate = username != null || passwd != null;
		if ( username == null )
		{
			username = ds.getUser();
		}
		if ( passwd == null )
		{
			passwd = ds.getPassword();
		}
		
		// Free connections are looked up by user name only, so validation is what checks a
		// caller-supplied password.
		con = getFreeConnection( ds, username, passwd );
		
		// if we should validate the user, do so
		if (con != null && validate)
			validateUser(username, passwd, con);

		//create a new connection if there is not a free one
		if( con == null )
		{
			con = getNewConnection( ds, username, passwd );
		}

		return con;
	}
	
	public static synchronized void resetPoolManager()
	{
		getPoolManager().reset();
	}

	/**
	 * Only forgets the pools and counters. The connections are not closed, which closeConnections
	 * does before it calls this.
	 */
	public synchronized void reset()
	{
		m_DefPool = null;
		m_DefPoolIndex = -1;
		m_SeqNum = 0;
		m_PoolSize = 0;
		m_UserTable = new Hashtable();
		m_ActiveConCount = 0;
	}

	private void closeConnections() throws dbexcpException
	{
		int count = 0;
		//close normal pool connections
		Enumeration userTables = m_UserTable.elements();
		while ( userTables.hasMoreElements() )
		{
			userPool pool = (userPool)userTables.nextElement();
			Enumeration poolCons = pool.elements();
			while ( poolCons.hasMoreElements() )
			{
				jdbcPooledConnection pooledcon = (jdbcPooledConnection)poolCons.nextElement();
				try
				{
					pooledcon.getPhysicalConnection().close();
				}
				catch ( SQLException se )
				{
					System.out.println(" error in closing the connection");
				}
				count++;
			}
		}
		reset();
			
	}

	private synchronized void updateActiveCon( int cnt, jdbcConnection con ) throws SQLException
	{
		m_ActiveConCount += cnt;
		// A null connection, as passed when a connection is opened, never triggers a checkpoint.
		if ( m_ActiveConCount == 0 && con != null )
		{
			con.writeAllBuffersAndCheckpoint();
		}
	}

	private void addCon( jdbcPooledConnection con, String username )
	{
		userPool uc = getPool(username);
		if ( uc == null )
		{
			uc = createPool( username );
		}

		uc.addCon( con );
	}

	private jdbcPooledConnection getCon( String username )
	{
		userPool uc = getPool( username );
		jdbcPooledConnection con = null;
		if ( uc != null )
		{
			con = uc.getCon();
		}

		return con;
	}
	
	synchronized userPool createPool( String username )
	{
		// Checks again under the lock, so two callers cannot create two pools for one user.
		userPool uc = getPoolManager().getPool(username);
		if ( uc == null )
		{
			uc  = new userPool( username );
			m_UserTable.put( username, uc );
		}
		return uc;
	}
	
	private userPool getPool( String username )
	{
		userPool uc = null;
		try
		{
			// Any lookup failure, such as a null user name in the Hashtable, becomes "no pool".
			if ( m_UserTable != null )
				uc = (userPool)m_UserTable.get(username);
		}
		catch ( Exception e )
		{
			// don't throw an exception
		}

		return uc;
	}

	private synchronized int getNextSeqNum()
	{
		return m_SeqNum++;
	}
	
	private Connection getNewConnection( jdbcPooledDataSource ds, String username, String passwd ) throws SQLException
	{
		String URL = "jdbc:pointbase:embedded:" + ds.getDatabaseName();
		if( ds.getDbIni() != null ) {
		    URL = (URL) + ";" + (ds.getDbIni());
		}
		jdbcPooledConnection jpc = null;
		// The embedded URL's connections keep a session each, however many one thread holds, as
		// the embedded driver sets up.
		sessionManager.getSessionManager().setNewEmbeddedFlag(true);
		jpc = new jdbcPooledConnection(URL, username, passwd);

		jpc.addConnectionEventListener(new cpoolListener());

		// The pool size is read from the data source, or the properties if it sets none, when the
		// first connection is created, and again after every reset.
		if ( m_PoolSize == 0 )
		{
			m_PoolSize = ds.getPoolSize() > 0 ? ds.getPoolSize() : dbgaProperties.getPropertiesConPoolSize();

			m_DefPool = new jdbcPooledConnection[m_PoolSize];
		}

		((jdbcConnection)jpc.getPhysicalConnection()).setPoolConNum( getNextSeqNum() );
		updateActiveCon( 1, null );

		return jpc.getConnection();
	}
	
	private Connection getFreeConnection( jdbcPooledDataSource ds, String user, String password ) throws SQLException
	{
		Connection con = null;
		jdbcPooledConnection jpc = null;
		int index = m_DefPoolIndex;

		jpc = getCon( user );
		if (jpc != null)
		{
			jpc.setConnection();
			con = jpc.getConnection();
		}


		// check to make sure the connection is valid
		try
		{
			if ( con != null )
			{
				apiConnection pcon = ((jdbcConnectionHandle)con).getPhysicalConnection().getApiConnection();
				pcon.isConnectionValid();
				updateActiveCon( 1, null );
			}
		}
		catch ( dbexcpException dbe )
		{
			// invalid connection; the caller creates a new one
			con = null;
		}

		return con;
	}
	
	private void validateUser(String username, String password, Connection con) throws SQLException {
		try
		{
			apiConnection.validateUser(username, password);
		}
		catch (dbexcpException dbe)
		{
			// user is invalid, so close the connection
			con.close();
			throw dbe.getSQLException();
		}		
	}
}
