/*
 * Implements a JDBC connection by parsing the connect URL into a database name and options,
 * opening an apiConnection, and forwarding transaction, isolation, warning, read-only and XA calls
 * to it. The constructor writes URL options into the static dbgaProperties, connects, and reads
 * the isolation level and debug flag from the same place. Most later methods first call
 * verifyConnection, which treats a null m_apiConnection as closed. They then turn any
 * dbexcpException from the api layer into an SQLException. close clears m_apiConnection, ending
 * use of the connection, while closeXA leaves it set; statements created here get a number from a
 * counter shared by all connections, and many JDBC 3.0 and later methods are refused with a
 * feature-not-supported error.
 */
package com.taldevex.jdbc;

import com.taldevex.api.apiConnection;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnXaResource;
import com.taldevex.transxn.transxnXid;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;
import java.util.StringTokenizer;

/**
 *	jdbcConnection implements the JDBC 2.0 java.sql.Connection interface.
 */
public class jdbcConnection extends jdbcObject
	implements  Connection,
				jdbcInfoConnection,
				transxnXaResource
{
	
	/**
	 * Driver that created this connection; when it is null the constructor calls setMaxConnections
	 * on the api connection, and getDriverInfo casts it to jdbcInfoDriver.
	 */
	protected Driver m_driver;
	/**
	 * Connect URL exactly as passed in, returned unchanged by getURL.
	 */
	protected String m_url;
	protected String m_user;
	protected String m_pwd;
	/**
	 * Upper-cased database name taken from the URL; passed to connect and to resetEvalPeriod.
	 */
	protected String m_database;
	/**
	 * Held only in this object and never sent to the api connection; null until setCatalog is
	 * called.
	 */
	protected String m_catalog;
	/**
	 * Isolation level read from dbgaProperties during construction; setTransactionIsolation
	 * changes the api connection's level without updating this field.
	 */
	protected int m_isolation;
	
	/**
	* Sequence number shared by all statements created on any connection
	*/
	private static int m_StmtSeqNum = 0;
	
	/**
	* Database api connection object
	*/
	private apiConnection m_apiConnection;
	
	/**
	 * Built lazily by getMetaData and closed by close after a successful disconnect.
	 */
	private jdbcDatabaseMetaData m_MetaData = null;
	
	/**
	 * Connection extension for JDBC Pooling implementation
	 * If this connection is created from PooledConnection,
	 * then holds the ObjHashTable containing PreparedStatements
	 */
	private collxnIntToObjHashtable m_ObjTable = null;
	
	/**
	 * Transaction Id of the current transaction running
	 */
	private int m_CurrentXATransactionId = 0;
	
	/**
	 * Number given to a pooled connection by jdbcConnPoolManager
	 */
	private int m_PoolConNum = 0;
	
	/**
	 * Whether the network server opened this connection for a client
	 */
	private boolean m_IsNetServerConnection = false;
	
	/**
	 * create a connection
	 * @param p_url the URL of the connection. URL should look like:
	 * jdbc:pointbase:[embedded][client]:[host:port]<filename parms>
     * e.g.
     * jdbc:pointbase:embedded:host:port|sample;create=true
     * jdbc:pointbase:client:host:port|sample;create=true
	 * @param p_user Username to use
	 * @param p_pwd password to use
	 * @param p_driver driver to connect
     *
	 */
	public jdbcConnection(String p_url, String p_user, String p_pwd,
							Driver p_driver) throws SQLException {
		// The raw user and password are kept here and passed to connect, which takes a missing one
		// as the public user; once connected, m_user takes the PUBLIC default applied just below.
		m_url = p_url;
		m_user = p_user;
		m_pwd = p_pwd;
		m_driver = p_driver;
		// Default name, kept when the URL has nothing after its second colon.
		m_database = "SAMPLE";
		boolean create = false;
    
		if (p_user == null)
			p_user = "PUBLIC";

		if (p_pwd == null)
			p_pwd = "PUBLIC";
    
		// Splits on colons without returning them; for jdbc:pointbase:sample;create=new the tokens
		// are jdbc, pointbase and sample;create=new.
		StringTokenizer st = new StringTokenizer(p_url, ":", false);
    
		// The first two tokens are skipped unread, so the URL must hold at least two
		// colon-separated tokens or nextToken throws NoSuchElementException.
		st.nextToken();
		st.nextToken();
		
		if (st.hasMoreTokens()) {
			//string is jdbc:pointbase:[embedded][client]: or jdbc:pointbase: only
	
			String next = st.nextToken();
      
			// Only the third and fourth tokens are joined; any further colon-separated text is
			// never read, so the database part of jdbc:pointbase:a:b;x=1 is a:b;x=1.
			if (st.hasMoreTokens()) {
				//if null, set next, if not, set next:next
				//jdbc:pointbase:embedded(client): hosts.... or
				//jdbc:pointbase: nodriver
				
				next = new StringBuffer().append(next).append(":").
							append(st.nextToken()).toString();
			}
			
			//tokenize using , and ;
			StringTokenizer st_db = new StringTokenizer(next, ",;", false);
			
			// The first comma- or semicolon-separated piece becomes the name, so
			// sample;create=new;foo=1 yields SAMPLE, and the loop below then sees create=new and
			// foo=1; empty pieces between repeated delimiters are skipped by the tokenizer.
			m_database = st_db.nextToken().toUpperCase();
			
			while (st_db.hasMoreTokens()) {
				next = st_db.nextToken();
				
				//a bare "new" parameter requests creation of the database
				if (next.equalsIgnoreCase("NEW")) {
					create = true;
					continue;
				}
                
				//A = B or C = D
				StringTokenizer line = new StringTokenizer(next, "=", false);
				
				// A parameter counts only when it splits into exactly two pieces around equals
				// signs; a=b=c gives three pieces and x gives one, and both are ignored without
				// error.
				if (line.countTokens() == 2) {
					//preprocess each parameter
					String key = line.nextToken();
					// Keys are matched without regard to case, so CREATE=NEW and create=new both
					// request creation, and any other value of Create clears the flag, even one
					// given after a bare NEW.
					String val = line.nextToken();
                    
					//Create=New vs Create=NoNeW
					if (key.equalsIgnoreCase("Create"))
						if (val.equalsIgnoreCase("new")) {
							create = true;
						}
						else {
							create = false;
						}
					else {
						//process tokens
						try {
							// Any other key is stored through the static dbgaProperties class, the
							// same place the isolation level and debug flag are read from below; a
							// value that fails number parsing is reported as an invalid number
							// format naming that value.
							dbgaProperties.setProperty(key, val, false);
						}
						catch (NumberFormatException e) {
							throw new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat, val).getSQLException();
						}
					}
				}	
			}
		}
		else
		{
			//string is jdbc:pointbase: only
			m_database = "SAMPLE";
		}
    
    
		try {
			m_apiConnection = new apiConnection();
		
			//without a driver, the connection limit is set up here
			if (p_driver == null)
				m_apiConnection.setMaxConnections();
			
			// connect is handed this object before construction has finished, including before the
			// pooled constructor has set m_ObjTable.
			m_apiConnection.connect(m_database, m_user, m_pwd, create, this);
			
			//Get the transaction Isolation Level from the 
			//propertiesTable and connect to the database with
			//that isolation level
			m_isolation = dbgaProperties.getPropertiesTransactionIsolationLevel();
			//Check if the Evaluationperiod has expired
			if( m_user != "INTERNAL_SYSTEM_ADMINISTRATOR" )
				m_apiConnection.
					checkIfEvaluationPeriodExpired(
											m_database,
											m_user,
											m_isolation);
			m_user = p_user;
		
			// The flag is checked first so the message string is built only when the debug log is
			// on; the same pattern recurs in the methods below.
			if (dbgaProperties.getPropertiesDebugLog()) {
				printLogInfo
				(new StringBuffer().append(" New Connection. Transaction Isolation Level ")
				.append(Integer.toString(m_isolation)).toString());
			}
		}
		catch (dbexcpException e) {
			// Errors from the api layer leave as SQLException; the number format error above is
			// already converted where it is raised.
			throw e.getSQLException();
		}
  }
  
  public jdbcConnection(String p_url, String p_user, String p_pwd,
    Driver p_driver, collxnIntToObjHashtable p_ObjTable)
    throws SQLException {
  
    this(p_url,p_user,p_pwd,p_driver);
    // Set only after the delegated constructor returns, so removeObj does nothing while that
    // constructor runs.
    m_ObjTable = p_ObjTable;
  }
  
  /**
  * create a Statement, defaults to non-scrollable, read-only
  * result set
  */
  public Statement createStatement() throws SQLException {
    // Like most public methods, this fails with a no-valid-connection error once close has run.
    verifyConnection();
    
    // The number comes from the class-wide counter, so statements on different connections do not
    // share one until the counter wraps.
    return (Statement)new jdbcStatement(this, getNextStmtSeqNum());
  }
  
  /**
  * create a PreparedStatement, defaults to non-scrollable, read-only
  * result set
  * @param p_sql sql statement
  */
  public PreparedStatement prepareStatement(String p_sql) throws SQLException {
    verifyConnection();
    return (PreparedStatement)new jdbcPreparedStatement(this,
                              getNextStmtSeqNum(), p_sql);
  }
  
  public CallableStatement prepareCall(String p_sql) throws SQLException {
    verifyConnection();
    
    // The statement is built from the text returned by jdbcCallableStatement.parse, not from p_sql
    // itself.
    String adjusted = jdbcCallableStatement.parse( p_sql );
    
    return (CallableStatement)new jdbcCallableStatement(this,
                              getNextStmtSeqNum(), adjusted);
  }
  
  /**
  * convert sql into db specific sql
  * @param p_sql sql statement
  */
  public String nativeSQL(String p_sql) throws SQLException {
    verifyConnection();
    
    // Translation is done by jdbcParser.substituteBlock; the connection only checks that it is
    // still open.
    return jdbcParser.substituteBlock(p_sql);
  }
  
  /**
  * set the autocommit state of the connection
  * @param p_autoCommit boolean to indicate autocommit on/off
  */
  public void setAutoCommit	(boolean p_autoCommit) throws SQLException {
    verifyConnection();
     try {
      if (dbgaProperties.getPropertiesDebugLog()) {
        printLogInfo
        (new StringBuffer().append(" Set AutoCommit to ")
        .append(new Boolean(p_autoCommit).toString()).toString());
      }
      // Only the api connection holds the autocommit state; getAutoCommit reads it back from
      // there.
      m_apiConnection.setAutoCommit(p_autoCommit);
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    };
  }
  
  /**
  * commit the transaction
  */
  public void commit() throws SQLException {
    verifyConnection();
      try {
      if (dbgaProperties.getPropertiesDebugLog()) {
        printLogInfo(" Commit ");
      }
      m_apiConnection.commit();
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  /**
  * rollback the transaction
  */
  public void rollback() throws SQLException {
    verifyConnection();
    try {
      if (dbgaProperties.getPropertiesDebugLog()) {
        printLogInfo(" Rollback ");
      }
      m_apiConnection.rollback();
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  /**
  * release all resources and map back to an unused state
  */
  public void close() throws SQLException {
    
    // close skips verifyConnection, so a second call finds m_apiConnection null and returns
    // quietly.
    try {
      if (m_apiConnection != null) {
        if (dbgaProperties.getPropertiesDebugLog()) {
          printLogInfo(" Close Connection.");
        }
        //return a session object
        m_apiConnection.disconnect();
        // Clearing the field is what isClosed and verifyConnection test; if disconnect throws, the
        // field stays set, the metadata stays open and the connection still reports open.
        m_apiConnection = null;
        
        // m_MetaData is closed but not cleared; getMetaData cannot hand it out again because its
        // verifyConnection call fails first.
        if (m_MetaData != null)
			m_MetaData.close();
      }
    }
     catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  
  /**
  * Close the XA connection only; the underlying session is kept alive.
  */
  public void closeXA() throws SQLException {
    try {
      // Unlike close, m_apiConnection is kept, so isClosed stays false and the connection remains
      // usable after closeXA; on a closed connection this does nothing.
      if (m_apiConnection != null) {
        if (dbgaProperties.getPropertiesDebugLog()) {
          printLogInfo(" CloseXA.");
        }
        m_apiConnection.closeXA();
      }
    }catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  /**
	 * XA Support,RM Code representing resource manager
	 */
  
  public String getRMName() throws SQLException {
    
    verifyConnection();
    
    String name = new String();
    try {
      try{
        // The name joins the local host address with the absolute path of the database file held
        // by the global cache manager, so it depends on the host and that file rather than on
        // m_database.
        name = InetAddress.getLocalHost().getHostAddress() +
                cacheManager.getCacheManager().getCacheContext().getDatabase().
                getFile().getAbsolutePath();
      }catch(UnknownHostException e) {
        // An unresolvable local host is reported as a data-source-not-found error.
        throw new dbexcpException(dbexcpException.dbexcpDataSourceNotFound);
      }
    }catch(dbexcpException e) {
      throw e.getSQLException();
    }
    return name;
  }
  
  /**
  * is this connection closed?
  */
  public boolean isClosed() throws SQLException {
    // No verifyConnection here, so this works after close.
    return m_apiConnection == null;
  }
  
  /**
  * get see jdbcDatabaseMetaData class
  */
  public DatabaseMetaData getMetaData() throws SQLException {
    verifyConnection();
   
    // The second null check inside the lock makes two threads racing on the first call build only
    // one metadata object; later calls skip the lock.
    if (m_MetaData == null) {
      synchronized (this) {
        if (m_MetaData == null)
          m_MetaData = new jdbcDatabaseMetaData(this);
      }
    }
    return m_MetaData;
  }
  
  /**
    * set the Read-Only
    */
  public void setReadOnly(boolean p_readOnly) throws SQLException {
    try {
      verifyConnection();
      m_apiConnection.setReadOnly(p_readOnly);
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  /*
  * get the Read-Only status
  */
  public boolean isReadOnly() throws SQLException {
    try {
      verifyConnection();
      return m_apiConnection.isReadOnly();
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  /**
  * set the Catalog (there is none for PointBase)
  * @param p_catalog the catalog name
  */
  public void setCatalog(String p_catalog) throws SQLException {
    verifyConnection();
    m_catalog = p_catalog;
  }
  
  /**
  * get the Catalog name (there is none for PointBase)
  */
  public String getCatalog() throws SQLException {
    verifyConnection();
    return m_catalog;
  }
  
  /**
  * set the transaction isolation level
  */
  public void setTransactionIsolation(int p_level) throws SQLException {
    
    try {
      // Only the four standard JDBC levels pass; TRANSACTION_NONE or any other number fails with
      // an isolation-level error carrying that number.
      switch (p_level) {
      case TRANSACTION_READ_COMMITTED	:
      case TRANSACTION_READ_UNCOMMITTED	:
      case TRANSACTION_REPEATABLE_READ	:
      case TRANSACTION_SERIALIZABLE	:
        break;
      default				:
      throw new dbexcpException(dbexcpException.dbexcpITSIsolationLevel, Integer.toString(p_level));
      }
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
    
    // The level is checked before the connection, so a bad level is reported even on a closed
    // connection.
    verifyConnection();
    
    try {
      if (dbgaProperties.getPropertiesDebugLog()) {
        printLogInfo
        (new StringBuffer().append(" Set Transaction Isolation Level to  ")
        .append(Integer.toString(p_level)).toString());
      }
      
      //convert to internal representation
      int isolation =
      m_apiConnection.externalIsolationLevelToInternal(p_level);
      
      // The api connection converts the JDBC constant to its internal code, and
      // getTransactionIsolation performs the reverse conversion, so the value read back is a JDBC
      // constant again.
      m_apiConnection.setIsolationLevel(isolation);
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  /**
  * get the transaction isolation level
  */
  public int getTransactionIsolation() throws SQLException {
    verifyConnection();
    
    try {
      int isolation = m_apiConnection.getIsolationLevel();
      
      return m_apiConnection.internalIsolationLevelToExternal(isolation);
    }
    
    catch (dbexcpException e)
    {
      throw e.getSQLException();
    }
  }
  
  /**
  * get the warnings on this connection
  */
  public SQLWarning getWarnings() throws SQLException {
    verifyConnection();
    
    try {
      return  m_apiConnection.getWarnings();
    }
    
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  /**
  * clear the warnings on this connection
  */
  public void clearWarnings() throws SQLException {
    verifyConnection();
    
    try {
      m_apiConnection.clearWarnings();
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  /**
  * get the autocommit status on this connection
  */
  public boolean getAutoCommit() throws SQLException {
    verifyConnection();
    
    try {
      return m_apiConnection.getAutoCommit();
    }
    
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  /**
  * create a Statement with the given result set type and concurrency
  */
  public Statement createStatement(int resultSetType,
    int resultSetConcurrency) throws SQLException {
    verifyConnection();
    return (Statement)new jdbcStatement(this, getNextStmtSeqNum(),
                            resultSetType, resultSetConcurrency);
  }
  
  /**
  * create a PreparedStatement with the given result set type and concurrency
  * @param p_sql sql statement
  */
  public PreparedStatement prepareStatement(String p_sql, int resultSetType,
    int resultSetConcurrency) throws SQLException {
    verifyConnection();
    return (PreparedStatement)new jdbcPreparedStatement(this,
                getNextStmtSeqNum(), p_sql, resultSetType, resultSetConcurrency);
  }
  
  public CallableStatement prepareCall(String p_sql, 
  	int resultSetType, int resultSetConcurrency) throws SQLException {
    verifyConnection();
    
    String adjusted = jdbcCallableStatement.parse( p_sql );
    
    return (CallableStatement)new jdbcCallableStatement(this,
                              getNextStmtSeqNum(), adjusted, resultSetType, resultSetConcurrency);
  }
  
  public Map getTypeMap() throws SQLException {
    try {
      // Type maps are refused on each call, open or closed, with a not-supported error naming JDBC
      // 2.0; setTypeMap below does the same.
      throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[]{"2.0"});
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  public void setTypeMap(Map p_Map)	throws SQLException {
    try {
      throw new dbexcpException(dbexcpException.dbexcpJDBCAPINotSupported, new Object[]{"2.0"});
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  public void setTransactionName(String p_trxName) throws SQLException {
    verifyConnection();
    try {
      m_apiConnection.setTransactionName(p_trxName);
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  public transxnBase getCurrentTransaction() throws SQLException {
    verifyConnection();
    // Reaches the transaction through the api connection's session; no dbexcpException is caught
    // here.
    return m_apiConnection.getSession().getCurrentTransaction();
  }
  
  public synchronized int getNextStmtSeqNum() {
    // The class lock, not the instance lock from the synchronized modifier, guards the counter,
    // because it is static and shared by all connections; after Integer.MAX_VALUE the increment
    // wraps to Integer.MIN_VALUE.
    synchronized (jdbcConnection.class) {
      return ++m_StmtSeqNum;
    }
  }
  
  public int getCurrentTransactionId() throws SQLException {
    verifyConnection();
    
    try {
      return m_apiConnection.getCurrentTransactionId();
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  public void resetEvalPeriod() throws SQLException {
    verifyConnection();
    
    try {
		// Passes the database name parsed from the URL.
		m_apiConnection.resetEvalPeriod(m_database);
		}
		catch(dbexcpException e) {
			throw e.getSQLException();
		}
  }
  
  /**
  * Switch to a new log file
  */
  public void switchLogFile() throws SQLException {
    try {
      // Does nothing on a closed connection instead of raising the no-valid-connection error.
      if (m_apiConnection != null) {
        m_apiConnection.switchLogFile();
      }
    } catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  /**
   * To get the DriverInfo, do a typecast of the
   * driver to jdbcInfoDriver
   */ 
  public jdbcInfoDriver getDriverInfo() {
    // Returns null when the connection was made without a driver; a driver that is not a
    // jdbcInfoDriver causes a ClassCastException.
    return (jdbcInfoDriver) m_driver;
  }
 
  /**
   * To get the URL that the connection object is associated with.
   */
  
  public String getURL() {
  	return m_url;
  }
  
  /**
   * To get the User associated with this connection.
   */
  public String getUser() {
  	// After construction this holds PUBLIC when no user was given.
  	return m_user;
  }
  
  public apiConnection getApiConnection() {
  	// Null after close.
  	return m_apiConnection;
  } 
  
  /**
   * Methods related to XA Support
   */ 
  
  public void setXAConnection() throws SQLException {
    
    verifyConnection();
    
    try {
      m_apiConnection.setXAConnection();
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  public boolean isXAConnection() throws SQLException {
    
    verifyConnection();
    
    return m_apiConnection.isXAConnection();
  }
  
  /*
   * XAResource operations
   */
  
  public int start(int p_formatId,byte[] p_gtrid,
                      byte[] p_bqual,int p_flags) throws SQLException {
    try {
      verifyConnection();
      if (dbgaProperties.getPropertiesDebugLog()) {
        // Array toString prints the array type and identity hash, not the id bytes, so these log
        // lines identify the array objects rather than the transaction branch.
        printLogInfo
        (new StringBuffer().append(" start(): Global Id = ")
        .append(p_gtrid.toString())
        .append(" Branch qualifier = ")
        .append(p_bqual.toString())
        .append(" Flags = ")
        .append(p_flags).toString());
      }
      int txnID = m_apiConnection.start(p_formatId,p_gtrid,p_bqual,p_flags);
      // Remembered so getCurrentXATransactionId can report it until a successful end.
      m_CurrentXATransactionId = txnID;
      return txnID;
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  
  public void end(int p_formatId,byte[] p_gtrid,
                  byte[] p_bqual,int p_flags) throws SQLException {
    try {
      verifyConnection();
      
      if (dbgaProperties.getPropertiesDebugLog()) {
        printLogInfo
        (new StringBuffer().append(" end(): Global Id = ")
        .append(p_gtrid.toString())
        .append(" Branch qualifier = ")
        .append(p_bqual.toString())
        .append(" Flags = ")
        .append(p_flags).toString());
      }
      
      m_apiConnection.end(p_formatId,p_gtrid,p_bqual,p_flags);
      // Reset only after the api end succeeds; if end throws, the old id remains.
      m_CurrentXATransactionId = 0;
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  public int prepare(int p_formatId,byte[] p_gtrid,
                        byte[] p_bqual) throws SQLException {
    try {
      verifyConnection();
      
      if (dbgaProperties.getPropertiesDebugLog()) {
        printLogInfo
        (new StringBuffer().append(" prepare(): Global Id = ")
        .append(p_gtrid.toString()).append(" Branch qualifier = ")
        .append(p_bqual.toString()).toString());
      }
      // Returns the api layer's prepare result unchanged.
      return m_apiConnection.prepare(p_formatId,p_gtrid,p_bqual);
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }

  public void commit(int p_formatId,byte[] p_gtrid,
                        byte[] p_bqual,boolean p_OnePhase) throws SQLException {
    try {
      verifyConnection();
      
      if (dbgaProperties.getPropertiesDebugLog()) {
        printLogInfo
        (new StringBuffer().append(" commit(): Global Id = ")
        .append(p_gtrid.toString())
        .append(" Branch qualifier = ")
        .append(p_bqual.toString())
        .append(" p_OnePhase = ")
        .append(p_OnePhase).toString());
      }
     	// p_OnePhase is passed through unchanged to the api layer.
     	m_apiConnection.commit(p_formatId,p_gtrid,p_bqual,p_OnePhase);
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }

  public void rollback(int p_formatId,
                       byte[] p_gtrid,byte[] p_bqual) throws SQLException {
    try {
      verifyConnection();
      
      if (dbgaProperties.getPropertiesDebugLog()) {
        printLogInfo
        (new StringBuffer().append(" rollback(): Global Id = ")
        .append(p_gtrid.toString())
        .append(" Branch qualifier = ")
        .append(p_bqual.toString()).toString());
      }
     	m_apiConnection.rollback(p_formatId,p_gtrid,p_bqual);
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }

  public byte[] recover(int p_flag) throws SQLException {
    try {
      verifyConnection();
      // recoverOptimize returns the branch ids as objects; transxnXid.xidArrayToBytes packs them
      // into one byte array for callers that need bytes.
      return transxnXid.xidArrayToBytes(this.recoverOptimize(p_flag));
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }
  
  public Object[] recoverOptimize(int p_flag) throws SQLException {
    try {
      verifyConnection();
      // The api result is cast to Object[]; any other result type would throw ClassCastException.
      return (Object[]) m_apiConnection.recover(p_flag);
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }

  public int getCurrentXATransactionId() {
  	// Zero means no XA branch has been started since the last successful end, or none ever.
  	return m_CurrentXATransactionId;
  }

  /**
   * To remove objects from the table, when closed.
   */
  void removeObj(Object obj)
  {
  	if (m_ObjTable != null)
  	{
  		// Entries are keyed by the object's hashCode, so the entry removed is whatever is stored
  		// under that hash; for a connection without a pooled table nothing happens.
  		m_ObjTable.remove(obj.hashCode());
  	}
  }
  
  public boolean getIsNetServerConnection() {
    return m_IsNetServerConnection;
  }

  public void setIsNetServerConnection(boolean p_IsNetServerConnection) {
    m_IsNetServerConnection = p_IsNetServerConnection;
  }

  public int getPoolConNum() {
    return m_PoolConNum;
  }

  public void setPoolConNum(int p_PoolConNum) {
    m_PoolConNum = p_PoolConNum;
  }

  /**
   * Close all open statements of this connection
   */
  public void closeAllStmts() throws SQLException {
    verifyConnection();
    try {
      m_apiConnection.condStmtsClose(true, null);
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }

  /**
   * Write all buffers to the database and take a checkpoint
   */
  public void writeAllBuffersAndCheckpoint() throws SQLException {
    verifyConnection();
    try {
      m_apiConnection.writeAllBuffersAndCheckpoint();
    }
    catch (dbexcpException e) {
      throw e.getSQLException();
    }
  }

  /**
   * Verify that the connection is still open.
   */
  public void verifyConnection() throws SQLException {
      try {
          // A null api connection is the only closed marker this class uses, and it becomes null
          // only in close.
          if(m_apiConnection == null)
              throw new dbexcpException(dbexcpException.dbexcpNoValidConnectionHandle);
      } catch (dbexcpException e) {
          throw e.getSQLException();
      }
  }

  /**
   * print out the logging information
   * @param p_info Information string
   */
  private void printLogInfo ( String p_info ) {
    // Output goes through the session manager singleton rather than through this class.
    sessionManager.getSessionManager().printDebugInfo ( p_info );
  }  

  /**
   * Client info is not supported.
   */
  public void setClientInfo(String p_Name, String p_Value) throws java.sql.SQLClientInfoException {
    String s[] = { "setClientInfo" };
    SQLException e = (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
    // The interface lets setClientInfo throw only SQLClientInfoException, so the message, SQLState
    // and error code of the usual not-supported SQLException are copied into one, with no map of
    // failed properties.
    throw new java.sql.SQLClientInfoException(e.getMessage(), e.getSQLState(), e.getErrorCode(), null);
  }

  public void setClientInfo(java.util.Properties p_Properties) throws java.sql.SQLClientInfoException {
    // Passes nulls so the error names setClientInfo the same way as the two-argument form.
    setClientInfo((String) null, (String) null);
  }

	public void abort(java.util.concurrent.Executor p1) throws SQLException
	{
		// Like the methods after it, this fails without checking the connection, so the same
		// not-supported error is seen whether the connection is open or closed.
		String s[] = { "abort" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Array createArrayOf(String p1, Object[] p2) throws SQLException
	{
		String s[] = { "createArrayOf" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Blob createBlob() throws SQLException
	{
		String s[] = { "createBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Clob createClob() throws SQLException
	{
		String s[] = { "createClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.NClob createNClob() throws SQLException
	{
		String s[] = { "createNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.SQLXML createSQLXML() throws SQLException
	{
		String s[] = { "createSQLXML" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	/**
	 * Only the holdability overload is refused; the two-argument and no-argument forms above
	 * create statements.
	 */
	public java.sql.Statement createStatement(int p1, int p2, int p3) throws SQLException
	{
		String s[] = { "createStatement" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Struct createStruct(String p1, Object[] p2) throws SQLException
	{
		String s[] = { "createStruct" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.util.Properties getClientInfo() throws SQLException
	{
		String s[] = { "getClientInfo" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public String getClientInfo(String p1) throws SQLException
	{
		String s[] = { "getClientInfo" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public int getHoldability() throws SQLException
	{
		String s[] = { "getHoldability" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public int getNetworkTimeout() throws SQLException
	{
		String s[] = { "getNetworkTimeout" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public String getSchema() throws SQLException
	{
		String s[] = { "getSchema" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean isValid(int p1) throws SQLException
	{
		// isValid cannot be used to probe the connection here; isClosed is the supported test.
		String s[] = { "isValid" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean isWrapperFor(Class<?> p1) throws SQLException
	{
		String s[] = { "isWrapperFor" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.CallableStatement prepareCall(String p1, int p2, int p3, int p4) throws SQLException
	{
		String s[] = { "prepareCall" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.PreparedStatement prepareStatement(String p1, int[] p2) throws SQLException
	{
		String s[] = { "prepareStatement" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.PreparedStatement prepareStatement(String p1, String[] p2) throws SQLException
	{
		String s[] = { "prepareStatement" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.PreparedStatement prepareStatement(String p1, int p2, int p3, int p4) throws SQLException
	{
		String s[] = { "prepareStatement" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.PreparedStatement prepareStatement(String p1, int p2) throws SQLException
	{
		String s[] = { "prepareStatement" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void releaseSavepoint(java.sql.Savepoint p1) throws SQLException
	{
		String s[] = { "releaseSavepoint" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void rollback(java.sql.Savepoint p1) throws SQLException
	{
		// Savepoint rollback is refused, while rollback with no argument still rolls back the
		// whole transaction.
		String s[] = { "rollback" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setHoldability(int p1) throws SQLException
	{
		String s[] = { "setHoldability" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setNetworkTimeout(java.util.concurrent.Executor p1, int p2) throws SQLException
	{
		String s[] = { "setNetworkTimeout" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Savepoint setSavepoint() throws SQLException
	{
		String s[] = { "setSavepoint" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Savepoint setSavepoint(String p1) throws SQLException
	{
		String s[] = { "setSavepoint" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setSchema(String p1) throws SQLException
	{
		String s[] = { "setSchema" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public <T> T unwrap(Class<T> p1) throws SQLException
	{
		// unwrap and isWrapperFor both refuse, so callers cannot reach this class through the
		// wrapper interface.
		String s[] = { "unwrap" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}
}
