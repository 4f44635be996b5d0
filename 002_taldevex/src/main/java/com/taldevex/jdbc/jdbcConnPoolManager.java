package com.taldevex.jdbc;

import com.taldevex.api.ApiConnection;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.cpool.cpoolListener;
import com.taldevex.database.databaseManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One manager per database name, kept in the static managers table. Idle connections are held per
 * user name in a PooledConnectionStack.
 */
public class jdbcConnPoolManager {

	// there is one instance per database
	private jdbcPooledConnection pool[];
	private int connectionIndex = -1;
	private int nextId = 0;
	private int poolSize = 0;
	private final int retryLimit = 2;

	// each element of this table represents a users pool of connections
	// keyed to the name of the user

	private Hashtable pools = new Hashtable();

	// maintains the current number of conections in use
	private int activeCount = 0;

	// true until this manager has been registered with its database
	private boolean registered = true;

	// represents the current alive connection pool managers
    private static collxnHashtable managers = new collxnHashtable();

	public synchronized void closePool() throws dbexcpException
	{
		closeAllConnections();
	}
		
	public void connectionClosed(jdbcPooledConnection connection) throws SQLException
	{
		jdbcConnection dbConn = (jdbcConnection)connection.getPhysicalConnection();
		String userName = dbConn.getUser();
                //close all statements opened by the connection
		dbConn.closeStatements();
		// The count drops before the connection is pooled or closed. When it reaches 0, this
		// connection's session is reset.
		adjustActiveCount(-1, dbConn);

		// XaState carries the id from nextConnectionId. Only ids below poolSize go back to the
		// pool, and later ones are closed. Example: with poolSize 5, ids 0-4 are pooled and id 5
		// onward is closed on return.
		if(dbConn.getXaState() < poolSize )
			addToPool(connection, userName);
        else dbConn.close();
	}

    /**
     * Static synchronized, so the lookup and creation of a manager and every getConnection call
     * are serialized across all databases.
     */
    public static synchronized Connection getConnection(jdbcPooledDataSource data_source, String user, String password)
		throws SQLException
    {
		String dbname = data_source.getDatabaseName();
		jdbcConnPoolManager poolMgr = (jdbcConnPoolManager)managers.get(dbname);
		if(poolMgr == null)
		{
			poolMgr = new jdbcConnPoolManager();
			managers.put(dbname,poolMgr);
		}
		Connection conn = null;

		// if the user and the pass are not supplied, get it from pooledDS
		String dsUser = (user != null ? user : data_source.getUser());
		String dsPassword = (password != null ? password: data_source.getPassword());
		conn = poolMgr.reuseConnection(data_source, dsUser, dsPassword);
		// The pooled connection is chosen by user name alone. Supplied credentials go to
		// ApiConnection.setDbProperty, and on failure the connection is closed and the error
		// rethrown.
		if(conn != null && (user != null || password != null))
			poolMgr.checkCredentials(dsUser, dsPassword, conn);
		if(conn == null)
			conn = poolMgr.createConnection(data_source, dsUser, dsPassword);
        return conn;
    }

   
    public synchronized void resetPoolManager()
    {
		reset();
	}
	
	public synchronized void reset()
	{
		pool = null;
		connectionIndex = -1;
		nextId = 0;
		poolSize = 0;
		pools = new Hashtable();
		activeCount = 0;
	}

	private void closeAllConnections() throws dbexcpException
	{
		int connectionCount = 0;
		for(Enumeration enu = pools.elements(); enu.hasMoreElements();)
		{
			PooledConnectionStack stack= (PooledConnectionStack)enu.nextElement();
			for(Enumeration enu2 = stack.getConnections();enu2.hasMoreElements();)
			{
				jdbcPooledConnection poolConn = (jdbcPooledConnection)enu2.nextElement();
				try
				{
					// A close failure is printed and skipped so the remaining connections still
					// get closed.
					poolConn.getPhysicalConnection().close();
				}
				catch(SQLException e)
				{
					System.out.println(" error in closing the connection");
				}
				connectionCount ++;
			}
		}
		// Clears the pools and counters, so ids start again at 0.
		reset();
	}

	private synchronized void adjustActiveCount(int adjustment, jdbcConnection dbConn) throws SQLException
	{
		activeCount += adjustment;
		if(activeCount == 0 && dbConn != null)
		{
			// no connection is in use any more; bring the
			// returned connection back to a known state
			dbConn.resetSession();
		}
    }

	private void addToPool(jdbcPooledConnection connection, String user)
	{
		PooledConnectionStack userConnStack = findPool(user);
		if(userConnStack == null)
			userConnStack = getOrCreatePool(user);
		userConnStack.addConnection(connection);
	}

    private jdbcPooledConnection getPooledConnection(String user)
    {
		jdbcPooledConnection poolConnection = null;
		PooledConnectionStack userConns = findPool(user);
		if(userConns != null )
			poolConnection = userConns.popConnection();
        return poolConnection;
    }


	synchronized PooledConnectionStack getOrCreatePool(String userName)
	{
		PooledConnectionStack rVal = findPool(userName);
		if(rVal == null) {
			rVal = new PooledConnectionStack(userName);
			pools.put(userName, rVal);
		}
		return rVal;
	}

	private PooledConnectionStack findPool(String userName)
	{
		PooledConnectionStack userConnStack = null;
		try
		{
			if(pools != null ) // not been reset
				userConnStack = (PooledConnectionStack)pools.get(userName);
		}
		catch(Exception e)
		{
			; // unknown user
		}
		return userConnStack;
	}

	private synchronized int nextConnectionId()
	{
		return this.nextId++;
	}

    private Connection createConnection(jdbcPooledDataSource data_source, String user, String password)
		throws SQLException
    {
		String databaseName = data_source.getDatabaseName();
	    String jdbc = "jdbc:pointbase:embedded:" + databaseName;
		if ( data_source.getDbIni() != null ) {
	    	jdbc = jdbc + ";" + data_source.getDbIni();
    	}
		jdbcPooledConnection connection = new jdbcPooledConnection(jdbc, user, password);
        connection.addConnectionEventListener(new cpoolListener(this));
		if(registered) // make sure the pool manager is registered with the database as a live one
		{
			databaseManager dbmgr = databaseManager.getDatabaseManager();
			dbmgr.getDatabase(databaseName).registerPoolMgr(this);
			// Cleared so the manager registers with its database only once. reset() does not
			// restore it, so a reset manager is not registered again.
			registered = false;
		}
		if(poolSize == 0)
		{
			// Read from the process ini on the first creation after construction or reset.
			poolSize = dbgaMain.getProcessIniProps().getIntValue("conpool.size");
			pool = new jdbcPooledConnection[poolSize];
		}
		jdbcConnection dbConn = (jdbcConnection)connection.getPhysicalConnection();
		// This id later decides whether the connection is pooled or closed when it is returned.
		dbConn.setXaState(nextConnectionId());
		// Passing null means an increment never triggers a session reset.
		adjustActiveCount(1, null);

        return connection.getConnection();
    }

    private Connection reuseConnection(jdbcPooledDataSource data_source, String user, String password)
		throws SQLException
    {
		Connection connection = null;
        jdbcPooledConnection poolConnection = null;
		jdbcConnection dbConn = null;
        int creationId = connectionIndex;
        poolConnection = getPooledConnection(user);
        if(poolConnection != null)
 		{
			poolConnection.prepareForReuse();
			connection = ((jdbcPooledConnection)poolConnection).getConnection();
		}
		try
		{
			if (connection != null)
			{
				jdbcConnectionHandle handle = (jdbcConnectionHandle)connection;

				// always make sure even recently used connections
				// have a session and a statement
				handle.getUnderlyingConnection().getApiConnection().ensureSession();
				// Counted only after ensureSession succeeds. On failure null is returned, the
				// caller creates a new connection, and that path does the counting.
				adjustActiveCount(1, null);
			}
		}
		catch(dbexcpException e)
		{
			try
			{
				poolConnection.getPhysicalConnection().close();
			}
			catch(SQLException e2)
			{
				; // already unusable
			}
            connection = null;
		}
		return connection;
    }

	/** So let us assume that connections can be kept and
	  * can be used by multiple clients given the credentials
	  * are proper
	  */
	private void checkCredentials(String user, String password, Connection connection) throws SQLException
	{
		try
		{
			ApiConnection.setDbProperty( user, password );
		}
		catch(dbexcpException e)
		{
			// close the connection before throwing the exception
			connection.close();
			throw e.getSQLException();
		}
	}
}
