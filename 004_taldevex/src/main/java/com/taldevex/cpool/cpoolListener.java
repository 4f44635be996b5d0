package com.taldevex.cpool;

import com.taldevex.jdbc.jdbcConnPoolManager;
import com.taldevex.jdbc.jdbcPooledConnection;

import java.sql.SQLException;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;

public class cpoolListener
implements ConnectionEventListener
{
    public cpoolListener()
    {
    }
    
    /**
     * Hands a closed logical connection back to the pool manager; any SQLException from the
     * manager is swallowed, so the listener never fails the client's close() call.
     */
    public void connectionClosed(ConnectionEvent event)
    {
        jdbcPooledConnection pooledConn = (jdbcPooledConnection)(event.getSource());
        jdbcConnPoolManager poolManager = 
            jdbcConnPoolManager.getPoolManager();

        try {
            // When the client calls close() on a pooled connection
            // the connection is handed back to the pool manager
            // instead of being physically closed.
            poolManager.connectionClosed(pooledConn);
        } catch (SQLException e) {
        }

    }
    
    /**
     * Connection errors are ignored, so the pool keeps the failing connection.
     */
    public void connectionErrorOccurred(ConnectionEvent event)
    {
    }

}
