/*
 * Keeps one connection pool per database name, lowercased, in a static registry, and hands out
 * JDBC connections from it by reusing a pooled connection for the same user and password or else
 * creating a new one. Each new physical connection gets a sequential number from zero, stored on
 * the embedded or network connection. When a connection closes, only those numbered below the
 * configured pool size go back to a per-user bucket; the rest are closed. An active count is kept
 * and an embedded connection is checkpointed when it drops to zero. Closing or resetting a pool
 * swaps in empty maps and zeroes every counter.
 */
package com.taldevex.jdbc;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.cpool.cpoolListener;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.net.netJDBCConnection;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

public class jdbcConnPoolManager {

  /**
   * Next number handed out by nextConnectionId; set back to zero by resetState, so numbering
   * restarts after a close or reset.
   */
  private int identityCount = 0;
  /**
   * Zero means not loaded yet; createConnection reads it from the process properties the first
   * time it sees zero.
   */
  private int minPoolSize = 0;
  /**
   * Maps a user name to that user's bucket of idle pooled connections.
   */
  private Hashtable userPools = new Hashtable();
  /**
   * Maps each pooled connection to the password it was created with, a null password stored as the
   * empty string, so reuse can require the same password.
   */
  private Hashtable connectionPasswords = new Hashtable();

  /**
   * Incremented when a connection is created or reused and decremented when one is closed.
   */
  private int activeCount;


    // Cache the connection pool per db.
    private static collxnHashtable poolRegistry = new collxnHashtable();

    //-----------------------------------------------------------

    public static synchronized Connection getConnection(jdbcPooledDataSource mDataSource, 
                                                        String userName,
                                                        String passwd) throws SQLException {
        // We are using the db name as a key.
        String dbName = mDataSource.getDatabaseName().toLowerCase();
        
        // Keyed by the lowercased name, so names differing only in case share one manager.
        jdbcConnPoolManager poolManager = (jdbcConnPoolManager)poolRegistry.get(dbName);
        
        if (poolManager == null) {
            poolManager = new jdbcConnPoolManager();
            poolRegistry.put(dbName, poolManager);
        }

        // Check if username and password are provided otherwise check the data source for
        // these values
        String user = (userName == null)? mDataSource.getUser() : userName; 
        // An explicit argument wins even when the data source also has a value; a null argument
        // falls back to the data source.
        String pwd = (passwd == null)? mDataSource.getPassword() : passwd;
        
        // Null here means no idle connection for this user, a password mismatch, or a failed
        // validity check; in every case a new connection is created.
        Connection connection = poolManager.reuseConnection(mDataSource, user, pwd);
        
        if (connection == null) {
            connection = poolManager.createConnection(mDataSource, user, pwd);
        }
        
        return connection;
    }

    /**
     * Returns null when no pool has been made for this name yet.
     */
    public static jdbcConnPoolManager getConnection(String dbName) {
      return (jdbcConnPoolManager) poolRegistry.get(dbName.toLowerCase());
    }
    
    public static void closePool(String dbName) throws SQLException {
      jdbcConnPoolManager mgr = (jdbcConnPoolManager) poolRegistry.get(dbName.toLowerCase());
      
      if(mgr != null) {
        mgr.closePool();
      }
    }

    public synchronized void closePool() throws SQLException {
        closeAllConnections();
    }

    public void connectionClosed(jdbcPooledConnection con) throws SQLException {
        // The physical connection is checked by type: anything that is not an embedded
        // jdbcConnection is cast to netJDBCConnection.
        Connection conn = con.getPhysicalConnection();

        if (conn instanceof jdbcConnection) {
            jdbcConnection mJDBCConnection = (jdbcConnection) conn;
            String userName = mJDBCConnection.getUser();
            
            // Rolls back and closes statements before the connection is pooled or closed, so a
            // reused connection starts with no open work.
            mJDBCConnection.rollbackImplicit();
            mJDBCConnection.closeStatements();
            
            // Pooling depends on the connection's number, not on how many are idle: with a pool
            // size of 5, connections numbered 0 to 4 come back to the bucket and later ones are
            // closed and lose their stored password.
            if (mJDBCConnection.getStatementCacheFlag() < minPoolSize)
                returnToPool(con, userName);
            else {
                connectionPasswords.remove(con);
                conn.close();        
            }
        } else {
            netJDBCConnection connJDBCConnection = (netJDBCConnection) conn;
            String userName = connJDBCConnection.getUser();
         
            connJDBCConnection.rollback();
            connJDBCConnection.closeAllStmts(); 

            if (connJDBCConnection.getPoolConNum()<minPoolSize)
                returnToPool(con,userName);
            else {
                connectionPasswords.remove(con);
                conn.close();        
            }
        }

        // Runs for pooled and closed connections alike, passing the physical connection so an
        // embedded one can be checkpointed if this was the last active connection.
        updateActiveCount(-1, conn);
    }

    public synchronized void resetPool() {
        // Unlike closePool, this drops the maps without closing any physical connection.
        resetState();
    }

    public static void resetPool(String dbName) {
        jdbcConnPoolManager mgr = (jdbcConnPoolManager) poolRegistry.get(dbName.toLowerCase());
        if (mgr != null) {
            mgr.resetPool();
        }
    }

    /*****************************************************************
    * 
    * private methods called by the public methods 
    * 
    ****************************************************************/

    private void closeAllConnections() throws SQLException {
        int connectionCount = 0;

        for (Enumeration ucb = userPools.elements();
             ucb.hasMoreElements(); ) {

            PooledConnectionBucket ccb = (PooledConnectionBucket) ucb.nextElement();

            for (Enumeration e = ccb.connectionElements();
                 e.hasMoreElements(); ) {
                jdbcPooledConnection fc = (jdbcPooledConnection) e.nextElement();

                try {
                    // A close failure is printed and the loop goes on, so one bad connection does
                    // not stop the others from closing.
                    fc.getPhysicalConnection().close();
                } catch (SQLException ex) {
                    System.out.println(" error in closing the connection");
                }
                connectionCount++;
            }
        }
        resetState();
    }

    
    private synchronized void updateActiveCount(int incr, Connection conn) throws SQLException {

        activeCount += incr;

        // If there no longer any active connections, server should
        // checkpoint.
        if (activeCount == 0 
            && (conn != null)
            && (conn instanceof jdbcConnection)) {
            jdbcConnection jdbcConn = (jdbcConnection) conn;
            jdbcConn.checkpoint();
        }
    }
    
    private void returnToPool(jdbcPooledConnection fc, String userName) {

        PooledConnectionBucket ucb = findUserPool(userName);

        if (ucb == null) {
            // Creates the bucket under the lock when this user has none yet.
            ucb = getOrCreateUserPool(userName);
        }
        
        ucb.addConnection(fc);

    }

    private jdbcPooledConnection takeFreeConnection(String userName) {

        PooledConnectionBucket ucb = findUserPool(userName);            

        jdbcPooledConnection fc = null;

        if (ucb != null) {
            fc = ucb.takeConnection();
        }

        return fc;
    }

    /**
     * Looks the bucket up again under the lock, so two callers for the same user end up sharing
     * one bucket.
     */
    synchronized PooledConnectionBucket getOrCreateUserPool(String userName) {

        PooledConnectionBucket ucb = findUserPool(userName);

        if (ucb == null) {
            ucb = new PooledConnectionBucket(userName);
            userPools.put(userName, ucb);
        }

        return ucb;
    }

    private PooledConnectionBucket findUserPool(String userName) {
        PooledConnectionBucket ucb = null;

        // Try to get the pool of connections for this user
        try {
            // Hashtable rejects a null key by throwing, and the catch turns that into no bucket,
            // so a null user never matches a pool.
            if (userPools != null) {
                ucb = (PooledConnectionBucket) userPools.get(userName);
            }
        }
        catch (Exception e) {}
        
        return ucb;
    }
    
    private synchronized int nextConnectionId() {
        // Post-increment: the first connection after a reset gets number 0.
        return identityCount++;
    }

    private boolean passwordMatches(jdbcPooledConnection fc, String passwd) {
        Object stored = connectionPasswords.get(fc);
        // Null is compared as the empty string, matching how createConnection stores it; a
        // connection with no stored entry never matches.
        return stored != null && stored.equals(passwd == null ? "" : passwd);
    }

    
    private Connection createConnection(jdbcPooledDataSource mDataSource, String user, String passwd) throws SQLException {
    
        // The pooled connection is built from the data source URL, while the registry key is the
        // database name.
        String dbName = mDataSource.getUrl();

        jdbcPooledConnection fc = new jdbcPooledConnection(dbName, user, passwd);
            
        // The listener lets pool events reach connectionClosed for this manager.
        fc.addConnectionEventListener(new cpoolListener(this));
        connectionPasswords.put(fc, passwd == null ? "" : passwd);

        int cpoolNum = nextConnectionId();
        
        // Set the connection number in the physical connection 
        Connection con = fc.getPhysicalConnection();
        // The number is stored where connectionClosed later reads it to decide between pooling and
        // closing.
        if(con instanceof jdbcConnection) {
            ((jdbcConnection) con).setStatementCacheFlag(cpoolNum);
        }
        else {
            ((netJDBCConnection) con).setPoolConNum(cpoolNum);
        }
        
        // If the configured size is itself zero, the properties are read again on every creation.
        if(minPoolSize == 0) {
            dbgaMain.setProcessProps();
            minPoolSize = dbgaMain.getProcessIniProps().getIntValue("conpool.size");    
        }
        
        updateActiveCount(1, null);

        return fc.getConnection();
    }

    private Connection reuseConnection(jdbcPooledDataSource mDataSource, 
                                       String user, String passwd)
        throws SQLException {

        Connection con = null;
        jdbcPooledConnection fc = null;

        // Get a free physical connection from free connection pool of this user
        fc = takeFreeConnection(user);

        // On mismatch the connection goes back to the same user's bucket and null is returned, so
        // the caller opens a new connection instead.
        if (fc != null && !passwordMatches(fc, passwd)) {
            returnToPool(fc, user);
            fc = null;
        }
      
        if (fc != null) {
            con = fc.getConnection();
        }
        
        if (con != null) {
            // Free connections found

            Connection physicalCon = 
                ((jdbcConnectionHandle)con).getPhysicalConnection();

            // Check if the connection is valid or not.
            try {
                // Validates by type: checkOpen for an embedded connection, validate for a network
                // one.
                if(physicalCon instanceof jdbcConnection)
                   ((jdbcConnection) physicalCon).checkOpen();
                else
                  ((netJDBCConnection) physicalCon).validate();

                updateActiveCount(1, null);
            }
            catch (SQLException e) {
                // The pooled connections may be bad; close and clear all pools.
                closeAllConnections();
                // A single failed check clears every bucket for this database, and the caller then
                // creates a fresh connection.
                con = null;
            }
        }
        
        return con;
    }
    
    private void resetState() {
        identityCount = 0;
        minPoolSize = 0;
        userPools = new Hashtable();    // garbage collect old connections!
        connectionPasswords = new Hashtable();
        activeCount = 0;
    }
}
