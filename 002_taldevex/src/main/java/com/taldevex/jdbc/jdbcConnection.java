/*
 * Adapts an ApiConnection from the engine to java.sql.Connection and to transxnXaResource, turning
 * each dbexcpException into the SQLException it carries via getSQLException. The main constructor
 * parses the JDBC URL into a database name, a create mode and lower-cased key=value properties,
 * then opens the ApiConnection, retrying once after a pre-upgrade when the connect fails with
 * error 2027. Statement, transaction and XA methods first call verifyConnection, which fails once
 * close has set apiConnection to null. Statement factories number each statement from a static
 * counter. When a connection pool is registered for the current database, they also keep soft
 * references to the statements in statementTable, so closeStatements can roll back and close them
 * before the engine connection closes.
 */
package com.taldevex.jdbc;

import com.taldevex.api.ApiConnection;
import com.taldevex.backup.backupListener;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnIntToObjHashtableEnum;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.file.FileUtils;
import com.taldevex.lock.LockManager;
import com.taldevex.session.sessionManager;
import com.taldevex.tools.toolsBackupTable;
import com.taldevex.tools.toolsPreUpgrade;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnXaResource;
import com.taldevex.transxn.transxnXid;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Savepoint;
import java.sql.Statement;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

public class jdbcConnection extends jdbcObject implements Connection, jdbcInfoConnection,
                                                          transxnXaResource 
{
   /**
    * The underlying driver
    */
   protected Driver   driver;

   /**
    * Kept whole; the pre-upgrade path passes this full URL as the database name.
    */
   protected String   url;          // the database url

   /**
    * user and password are passed unchanged to connectDatabase and to toolsPreUpgrade.
    */
   protected String   user;
 
   protected String   password;
   
   /**
    * The upper-cased first URL entry after the second colon, or SAMPLE when the URL has nothing
    * there; resetEvalPeriod also uses it as the schema name.
    */
   protected String database;
   
   /**
    * Only stored and returned here; setCatalog does not pass it to the engine.
    */
   protected String catalog;
   
   /**
    * Read from the engine right after connecting; setTransactionIsolation does not update it.
    */
   protected int transactionIsolation;

   /**
    * Static, so sequence numbers continue across all connections; getNextStmtSeqNum
    * pre-increments, so the first number handed out is 1.
    */
   private static int sequenceCounter = 0;

   private ApiConnection apiConnection;

   /**
    * Created lazily by getMetaData and closed together with the connection by close or
    * closeInternal.
    */
   private jdbcDatabaseMetaData metaData = null;

   /**
    * Set only by the constructor that takes a collxnIntToObjHashtable; removeObject deletes
    * entries keyed by an object's hashCode and does nothing while this is null.
    */
   private collxnIntToObjHashtable  handles = null;


   /**
    * Id returned by the last successful xaStart; end resets it to 0, so 0 means no XA branch is
    * active on this connection.
    */
   private int xaTransactionId = 0;
   /**
    * Constructor
    * 
    * @param p_URL
    * @param p_User
    * @param p_Password
    */   
   public jdbcConnection(String p_URL, String p_User, String p_Password, 
			 Driver p_Driver,
			 boolean p_UseChecksum, boolean p_UseHoldable)
	   throws SQLException {
       
       this.url = p_URL;
       this.user = p_User;
       this.password = p_Password;
       this.driver = p_Driver;
	   this.database = "SAMPLE";
	   
       // 1 = create, 2 = force create
       int create = 0;
       String user = 	"PBPUBLIC";
       String password = "PBPUBLIC";
       if (p_User != null)
       {
    	   user = p_User;
       }
       if (p_Password != null)
       {
	   password = p_Password;

       }
       String bootInfo = null;
       Hashtable table = new Hashtable();
       // Splitting on ':' with the delimiters dropped, the first two tokens (for example jdbc and
       // the subprotocol) are skipped; a URL with fewer than two such tokens makes nextToken throw
       // NoSuchElementException.
       StringTokenizer st = new StringTokenizer(p_URL, ":", false);
       // Skip the first two URL tokens
       st.nextToken();
       st.nextToken();
       if (st.hasMoreTokens()==true)
       {
	   // Trace for jdbc:sub:mydb,new,Create=force,foo=bar: tmpToken becomes
	   // mydb,new,Create=force,foo=bar and the database is MYDB. Then new sets create to 1,
	   // Create=force raises it to 2, and foo=bar is stored as foo -> bar. Colons inside the
	   // properties survive because of the rejoin.
	   String tmpToken = st.nextToken();
	   // Rejoin the rest; the first entry is the database name,
	   // the rest are the properties
	   while(st.hasMoreTokens()){
	       tmpToken = tmpToken + ":" + st.nextToken();
	   }
	   // Both ',' and ';' separate entries, and StringTokenizer skips empty entries between
	   // adjacent separators.
	   st = new StringTokenizer(tmpToken, ",;", false);

        // Get the database. assuming the database name
        // is always the first entry.
        this.database = st.nextToken().toUpperCase();
        // other settings
        while (st.hasMoreTokens()) {
            // Entries are applied in order, so the last create setting in the URL wins; for
            // example NEW after Create=FORCE sets create back to 1.
            String t = st.nextToken();
            // Handle the case of "Create"
            if (t.equalsIgnoreCase("NEW")==true) {
                create = 1;
                continue;
            }
            // key=value property
            StringTokenizer tmp = new StringTokenizer(t, "=", false);
            // Entries such as a=b=c or key= do not split into exactly two tokens and are dropped
            // silently.
            if (tmp.countTokens() != 2) {
                continue;
            }
            String key  = tmp.nextToken();
            String val = tmp.nextToken();
            // A Create value other than TRUE or FORCE leaves create unchanged and is not stored as
            // a property either.
            if ((key.equalsIgnoreCase("Create")) == true) {                
                if ((val.equalsIgnoreCase("TRUE")) == true) {
                    create = 1;
                } else if ((val.equalsIgnoreCase("FORCE")) == true) {
                    create = 2;
                }
                continue;
            }
            // Put the key and value into the table
            table.put(key.toLowerCase(), val);
			if (key.equals("PointBase.ini"))
			{
	    		String iniName = val;
			}

        }
       } else
       {
	   this.database = "SAMPLE";
       }
       // Create an API Connection
       try
       {
		// The engine receives only the remaining properties, keyed in lower case with values as
		// written.
		this.apiConnection = new ApiConnection(table);

    // Set the session options on the API connection
    apiConnection.setUseHoldable(p_UseHoldable);
    apiConnection.setUseChecksum(p_UseChecksum);
		try {
		    apiConnection.connectDatabase(this.database,
			this.user, this.password, create, this);
		} catch (RuntimeException re){
		    // Only a RuntimeException whose cause is a dbexcpException with code 2027 takes the
		    // upgrade path; any other RuntimeException propagates unchanged.
		    Throwable cause = re.getCause();
		    if (cause != null && cause instanceof dbexcpException){
			dbexcpException dbexcp = (dbexcpException) cause;
			// After a successful pre-upgrade the connect is attempted exactly once more, and a
			// failure there propagates without another retry.
			if (dbexcp.getErrorCode() == 2027){
			    // Need to do a preupgrade
			    String dbname =  this.url;
			    try{
				toolsPreUpgrade preUpgrade = 
				    new toolsPreUpgrade();
				// If the pre-upgrade fails, the new RuntimeException joins both messages and keeps
				// the original connect failure as its cause.
				preUpgrade.preUpgrade(dbname, this.user, 
					this.password);
			    } catch (Exception e){
				throw new RuntimeException(
					re.getMessage() + " (" + 
					e.getMessage() + ")", 
					re.getCause());
			    }
			    // now try the open again
			    apiConnection.connectDatabase(this.database,
				this.user, this.password, create, this);
			} else {
			    // just re-throw this
			    throw re;
			}
		    } else {
			// just re-throw this
			throw re;
		    }
		}
		// Read only after the connect has succeeded, so it reflects the session that was just
		// opened.
		transactionIsolation = this.apiConnection.getIsolationLevel();
		if (isTraceEnabled()) {
		    logDebug(" New Connection. Transaction Isolation Level " +
			   Integer.toString(transactionIsolation));
		}
	} catch(dbexcpException p_Ex) {
	    // A dbexcpException from ApiConnection creation or from the connect is turned into the
	    // SQLException it carries.
	    throw p_Ex.getSQLException();
	} 
   }
    /**
     * Constructor
     * 
     * @param p_URL
     * @param p_User
     * @param p_Password
     */   
    public jdbcConnection(String p_URL,String p_User,String p_Password, 
			 Driver p_Driver,
			 collxnIntToObjHashtable p_Table)
	   throws SQLException {
	    // Checksum and holdable are both off on this path, and the handles table is attached only
	    // once the connection has opened successfully.
	    this(p_URL, p_User, p_Password, p_Driver, false, false);        
	    this.handles = p_Table;
    }

    /**
     * Wraps an ApiConnection that is already open, so url, user, driver and database stay null and
     * transactionIsolation stays 0. As a result, getURL, getUser and getDriverInfo return null
     * here.
     */
    public jdbcConnection(ApiConnection p_ApiConnection)
	throws SQLException {
	    apiConnection = p_ApiConnection;
    }
 
    //-----------------------------------------------------------------                  
    // java.sql.Connection interfaces
    //-----------------------------------------------------------------                  
    public Statement createStatement() throws SQLException  
    {
	verifyConnection();
	// Each statement gets a fresh sequence number; registerStatement uses it as the key in
	// statementTable, and unregisterStatement later removes by it.
	jdbcStatement localStmt =
		new jdbcStatement(this,
	    getNextStmtSeqNum());

	registerStatement(localStmt);
	return localStmt;
    }
    
    public PreparedStatement prepareStatement(String p_SQL) throws SQLException  
    { 
	verifyConnection();
	PreparedStatement ps = null;

	// m_isJDBC30 picks the subclass; both results are registered through a jdbcStatement cast, so
	// both must extend jdbcStatement.
	if (jdbcUniversalDriver.m_isJDBC30)
		ps = 
	    (PreparedStatement) new jdbcPreparedStatement30(
	    this, getNextStmtSeqNum(),
		p_SQL);
	else
		ps = 
	    new jdbcPreparedStatement(
	    this, getNextStmtSeqNum(),
		p_SQL);
	registerStatement((jdbcStatement)ps);

	return ps;
    }
    
    public PreparedStatement prepareStatement(String p_SQL, int p_Autogenerated) 
	throws SQLException  
    {
	verifyConnection();
	    PreparedStatement ps = null;

	if (jdbcUniversalDriver.m_isJDBC30)
		ps = 
	    (PreparedStatement) new jdbcPreparedStatement30(
	    this, getNextStmtSeqNum(),
		p_SQL, p_Autogenerated);
	else
		ps = 
	    new jdbcPreparedStatement(
	    this, getNextStmtSeqNum(),
		p_SQL, p_Autogenerated);
	registerStatement((jdbcStatement)ps);

	return ps;
    }
    
    public PreparedStatement prepareStatement(String p_SQL, int[] p_ColumnIndexes) 
	throws SQLException  
    { 
	verifyConnection();
	try
	{
	    // Always fails, after verifyConnection has confirmed the connection is open; the
	    // dbexcpException is thrown and caught here only to obtain its SQLException.
	    throw new dbexcpException(86009,
		"prepareStatement(String, int[])");
	}
	catch(dbexcpException p_exc)
	{
	    throw p_exc.getSQLException();
	}
    }
    
    public CallableStatement prepareCall(String p_Sql) throws SQLException  
    {
	verifyConnection();

	// parse rewrites the call text before the statement is built, so the statement only ever sees
	// the rewritten SQL.
	p_Sql = jdbcCallableStatement.parse(p_Sql);
    CallableStatement cs = null;
    	
	if (jdbcUniversalDriver.m_isJDBC30)
	    	cs													 
	    = (CallableStatement)
	    new jdbcCallableStatement30(this,
		getNextStmtSeqNum(),
		p_Sql          );
	else
    		cs													 
	    =
	    new jdbcCallableStatement(this,
		getNextStmtSeqNum(),
		p_Sql          );

    	registerStatement((jdbcStatement)cs);

    	return cs;
    }
    
    public String nativeSQL(String p_Sql) throws SQLException  
    { 
	verifyConnection();

	// Only the text rewrite happens here; the SQL is not executed.
	return jdbcNativeSQL.substituteBlock(p_Sql);
    }
    
    public void setAutoCommit(boolean p_AutoCommit) throws SQLException  
    { 
	verifyConnection();

	try
	{
	    if (isTraceEnabled()) {
		logDebug(" Set AutoCommit to " + new Boolean(p_AutoCommit).
		    toString());
	    }

	    apiConnection.setAutoCommit(p_AutoCommit);
	} catch (dbexcpException p_Ex) {
	    throw p_Ex.getSQLException();
	}
    }
    
    public void commit() throws SQLException  
    { 
	verifyConnection();

	try
	{
	    // getCurrentTransaction runs verifyConnection again and asks the engine session, so the
	    // message is logged only when a transaction object exists; the commit itself is sent
	    // either way.
	    if (isTraceEnabled() && getCurrentTransaction() != null) {
		logDebug(" Commit ");
	    }
	    
	    apiConnection.commit();
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }
    
    public void rollback() throws SQLException  
    { 
	verifyConnection();

	try
	{
	    if (isTraceEnabled() && getCurrentTransaction() != null) {
		logDebug(" Rollback ");
	    }
	    
	    apiConnection.rollback();
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }

    /**
     * Same as rollback apart from its trace message; closeStatements calls it first, so pending
     * work is rolled back whenever the connection closes.
     */
    public void rollbackImplicit() throws SQLException  
    { 
	verifyConnection();

	try
	{
	    if (isTraceEnabled() && getCurrentTransaction() != null) {
		logDebug(" Implicit Rollback called from Close Connection");
	    }
	    
	    apiConnection.rollback();
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }
    
    public void close() throws SQLException  
    {
      try
          {
          // A second close returns here, so calling close repeatedly is harmless.
          if(apiConnection==null)
              return;

          apiConnection.ensureSession();
	  // Don't do anything if we are shutting down.
	  if (sessionManager.
	      getCurrentDatabase().isShutdownCalled() == true) {
	      // During shutdown the connection is left open with apiConnection still set, and
	      // closeInternal performs the close instead.
	      return;
	  }
	  // close all statement
	  closeStatements();

	  // close connection
	if (isTraceEnabled()) {
	    logDebug(" Close Connection.");
	}

	// closeStatements must run before this: its rollbackImplicit goes through verifyConnection,
	// which fails with error 2003 once apiConnection is null.
	apiConnection.close();

	// Nulling the reference is what isClosed and verifyConnection test.
	apiConnection = null;

        // Metadata is closed after the engine connection; it cannot be reached again because
        // getMetaData calls verifyConnection first.
        if (metaData != null)
            metaData.close();
        }
        catch(dbexcpException p_Ex)
        {
            throw p_Ex.getSQLException();
        }
    }
    
    /**
     * Closes the connection during shutdown.
     */
    public void closeInternal() throws SQLException
    {
        try
        {
            // Unlike close, this ignores the shutdown flag, and it quietly does nothing when the
            // connection is already closed.
            if (apiConnection != null)
            {
                apiConnection.ensureSession();

	        // close all statement
	        closeStatements();

	        // close connection
		if (isTraceEnabled()) {
		    logDebug(" Close Connection for Shutdown.");
		}
	        apiConnection.close();
                apiConnection = null;
                
                if (metaData != null)
                    metaData.close();
            }
        }
        catch(dbexcpException p_Ex)
        {
            throw p_Ex.getSQLException();
        }
    }
    
    public void closeXA() throws SQLException  
    {
      try
      {
          if(apiConnection==null)
              return;
    
  		if (isTraceEnabled()) {
  		    logDebug(" CloseXA.");
  		}
  		
    // Only flushes a checkpoint; the connection stays open and its statements are untouched.
    apiConnection.flushCheckpoint();
      }
      catch(dbexcpException p_Ex)
      {
          throw p_Ex.getSQLException();
      }
    }
    
    public String getRMName() throws SQLException  
    {
	verifyConnection();

	try
	{
	    return FileUtils.localHost().getHostAddress()+
	    sessionManager.
	    getCurrentDatabase().getCacheContext().getFileContext().getDirectory().getAbsolutePath();
	}
	catch(IOException p_e)
	{
	    throw new dbexcpException(2015).getSQLException();
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }

    public boolean isClosed() throws SQLException  
    { 
	if(apiConnection==null)
		return true;
	else
		return false;
    }
    
    public DatabaseMetaData getMetaData() throws SQLException  
    { 
	verifyConnection();

    /*
     * use synchronized idiom to handle the fast/slow case.
     * This avoids the overhead of synchronizing in the fast case.
     */
    if (metaData == null)
    {
    	synchronized(this)
    	{
				if (metaData == null)
				{
		    	// Passing this lets the metadata object reach the connection; under the lock it is
		    	// created at most once per connection.
		    	metaData = new jdbcDatabaseMetaData(this);
				}
    	}
    }
    return metaData;

    }
    
    public void setReadOnly(boolean p_ReadOnly) throws SQLException  
    { 
	try
	{
	    verifyConnection();
	    apiConnection.setReadOnly(p_ReadOnly);

	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }
    
    public boolean isReadOnly() throws SQLException  
    { 
	try
	{
	    verifyConnection();
	    return apiConnection.isReadOnly();
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }
    
    public void setCatalog(String p_Catalog) throws SQLException  
    { 
	verifyConnection();

	this.catalog = p_Catalog;
    }
    
    public String getCatalog() throws SQLException  
    { 
	verifyConnection();

	return this.catalog;
    }
    
    public void setTransactionIsolation(int p_Level) throws SQLException  
    {
	try
	{
	    // The accepted values are the java.sql.Connection constants READ_UNCOMMITTED 1,
	    // READ_COMMITTED 2, REPEATABLE_READ 4 and SERIALIZABLE 8. Anything else, including
	    // TRANSACTION_NONE 0, fails with error 25405 before the connection is even checked.
	    switch(p_Level)
	    {
		case 1:
		case 2:
		case 4:
		case 8:
		      break;
		default:
		      throw new dbexcpException(25405, 
		          Integer.toString(p_Level));
	    }		   
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}

    	verifyConnection();
	try
	{
	    if (isTraceEnabled()) {
		logDebug(" Set Transaction Isolation Level to  " + 
		    Integer.toString(p_Level));
	    }
	    
	    // mapIsolationCode converts the JDBC constant into the engine's own code before
	    // setIsolation receives it.
	    this.apiConnection.setIsolation(this.apiConnection.mapIsolationCode(p_Level));
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}

    }
    
    public int getTransactionIsolation() throws SQLException  
    { 
	verifyConnection();

	try
	{
	    return apiConnection.mapXaFlag(apiConnection.getConnectionStatus());
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }
    
    public SQLWarning getWarnings() throws SQLException  
    { 
	verifyConnection();

	try
	{
	    return apiConnection.getWarnings();
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }
    
    public void clearWarnings() throws SQLException  
    {
	verifyConnection();

	apiConnection.clearWarnings();
    }
    
    public boolean getAutoCommit() throws SQLException  
    {
	verifyConnection();

	try
	{
	    return apiConnection.isAutoCommit();
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }

    // JDK 1.2 methods
    public Statement createStatement(int p_ResultSetType, int p_ResultSetConcurrency) 
	throws SQLException  
    { 
	verifyConnection();

	jdbcStatement tmpStmt =
	              new jdbcStatement(this,
				getNextStmtSeqNum(),
				p_ResultSetType, 
				p_ResultSetConcurrency);

	registerStatement(tmpStmt);

	return tmpStmt;
    }
    
    public PreparedStatement 
        prepareStatement(String p_SQL, int p_ResultSetType, int p_ResultSetConcurrency) 
		throws SQLException  
    {
	verifyConnection();


	PreparedStatement ps =  null;
	if (jdbcUniversalDriver.m_isJDBC30)
		ps =  
	    (PreparedStatement) new jdbcPreparedStatement30(
	    this, getNextStmtSeqNum(),
		p_SQL, p_ResultSetType, p_ResultSetConcurrency);
	else
		ps =  
	    new jdbcPreparedStatement(
	    this, getNextStmtSeqNum(),
		p_SQL, p_ResultSetType, p_ResultSetConcurrency);

	registerStatement((jdbcStatement)ps);

	return ps;
    }
    
    public CallableStatement 
        prepareCall(String p_Sql, int p_ResultSetType, int p_ResultSetConcurrency) 
		throws SQLException  
    { 
	verifyConnection();

	p_Sql = jdbcCallableStatement.parse(p_Sql);

    	// Builds a jdbcCallableStatement whether or not m_isJDBC30 is set, unlike
    	// prepareCall(String).
    	CallableStatement stmt = (CallableStatement)
	    new jdbcCallableStatement(this,
		getNextStmtSeqNum(),
		p_Sql              ,
		p_ResultSetType,
		p_ResultSetConcurrency);

    	registerStatement((jdbcStatement)stmt);

    	return stmt;
    }

    public Map getTypeMap() throws SQLException  
    {
        try
        {
            // Always fails; the argument array supplies 2.0 as the message parameter of error
            // 86010.
            throw new dbexcpException(86010,
				new Object[]{ "2.0" });
        }
        catch(dbexcpException p_Ex)
        {
            throw p_Ex.getSQLException();
        }
    }

    public void setTypeMap(Map p_Map) throws SQLException  
    { 
        try
        {
            throw new dbexcpException(86010,
				 new Object[]{ "2.0" });


        }
        catch(dbexcpException p_Ex)
        {
            throw p_Ex.getSQLException();
        }
        
    }


    public String getLicenseInfo() {
	    // Returns an empty string when there is no licensee, and shows an expiration only together
	    // with a licensee, as in Licensed to: X Expires: Y.
	    StringBuffer returnVal = new StringBuffer();

	    String licensee = dbgaMain.getLicensee();
	    String expires = dbgaMain.getLicExpiration();
	    if (licensee != null)
	    {
		returnVal.append("Licensed to: " + licensee);
		if (expires != null)
		{
		    returnVal.append(" Expires: " + expires);
		}
	    }
	    return returnVal.toString();
    }

    public boolean isEvaluation() {
	boolean returnVal = false;
	// Any non-null auto-expiration value marks the license as an evaluation.
	if (dbgaMain.getLicAutoExp() != null)
	{
	    returnVal = true;
	}
	return returnVal;
    }

    public boolean isSizeRestricted() {
	boolean returnVal = false;
	// A size limit of 0 or less counts as unrestricted.
	if (dbgaMain.getLicDatabaseSize() > 0)
	{
	    returnVal = true;
	}
	return returnVal;
    }

    /**
     * PointBase-specific method 
     * to set the transaction name.
     */
    public void setTransactionName(String p_Name) throws SQLException {
	verifyConnection();

	try
	{
	    // The name is handed to the engine's setSessionProperty as its only argument.
	    apiConnection.setSessionProperty(p_Name);
	}
	catch(dbexcpException dbexc)
	{
	    throw dbexc.getSQLException();
	}
    }

    /**
     * PointBase-extension to get the current transaction.
     */
    public transxnBase getCurrentTransaction() throws SQLException {
	verifyConnection();

	// Read through the engine session; commit and rollback use a null result to skip their trace
	// message.
	return apiConnection.getSession().getTransaction();
    }

    /**
     * Returns the next statement sequence number, shared by all connections.
     */    
    public synchronized int getNextStmtSeqNum() 
    {
        return ++sequenceCounter;
    }


    /**
     * PointBase-extension to get the current transaction ID.
     *
    */
    public int getCurrentTransactionId() throws SQLException {
	verifyConnection();

	return apiConnection.getTransactionId();
    }

    /**
     * PointBase-extension to reset the evaluation period of the schema.
     * This also functions as a verification that the connection is valid.
     */
    public void resetEvalPeriod() throws SQLException {
	verifyConnection();

	try {
	    // Works by setting the schema name to the connection's database name, which is MYDB for
	    // the URL traced in the constructor and null on a connection built from an existing
	    // ApiConnection.
	    apiConnection.setSchemaName(database);
	} catch(dbexcpException dbexc) {
	    throw dbexc.getSQLException();
	}
    }
    /**
     * PointBase-extension to force changing out the log file.
     */
    public void switchLogFile() throws SQLException {
	try {
	    // There is no verifyConnection here, so on a closed connection this quietly does nothing
	    // instead of failing.
	    if (apiConnection != null)
		apiConnection.flushLog();
	} catch (dbexcpException p_Ex) {
	    throw p_Ex.getSQLException();
	}
    }


    //------------------------------------------------------------------    
    // jdbcConnection Methods
    //------------------------------------------------------------------    
    public jdbcInfoDriver getDriverInfo()
    {
	// The cast requires the Driver given to the constructor to implement jdbcInfoDriver; a driver
	// that does not makes this throw ClassCastException.
	return (jdbcInfoDriver)driver;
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
     * Internal access to apiconnection
    */
    public ApiConnection getApiConnection() {
	// Returns null after close or closeInternal.
	return apiConnection;
    }

    // XA support

    public void setXAConnection() throws SQLException {
	verifyConnection();

	apiConnection.setXAConnection();
    }

    public boolean isXAConnection() throws SQLException {
	verifyConnection();

	return apiConnection.isXAConnection();
    }

    // transxnXaResource implementation

    public int start(int p_RMId, byte[] p_GlobalId, byte[] p_BranchQualifier, int p_Flags) 
		throws SQLException {
	try
	{
	    verifyConnection();
	    if (isTraceEnabled()) {
		logDebug(" start(): Global Id = " + p_GlobalId.toString() + 
		    " Branch qualifier = " + p_BranchQualifier.toString() + 
		    " Flags = " + p_Flags);
	    }        
	    // The id is stored only when xaStart returns normally, so a failed start leaves the
	    // previous value in place.
	    xaTransactionId = apiConnection.xaStart(p_RMId, p_GlobalId, 
	        p_BranchQualifier, p_Flags);
	    return xaTransactionId;
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }

    public void end(int p_RMId, byte[] p_GlobalId, byte[] p_BranchQualifier, int p_Flags) 
		throws SQLException {
	try
	{
	    verifyConnection();
	    if (isTraceEnabled()) {
		logDebug(" end(): Global Id = " + p_GlobalId.toString() +
		    " Branch qualifier = " + p_BranchQualifier.toString() +
		    " Flags = " + p_Flags);
	    }
	    
	    apiConnection.xaEnd(p_RMId, p_GlobalId, p_BranchQualifier, p_Flags);
	    // Reset only after xaEnd returns normally; if xaEnd fails, the old id remains.
	    xaTransactionId = 0;
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }

    public int prepare(int p_RMId, byte[] p_GlobalId, byte[] p_BranchQualifier) 
		throws SQLException {
	try
	{
	    verifyConnection();

	    if (isTraceEnabled()) {
		logDebug(" prepare(): Global Id = " + p_GlobalId.toString() +
		    " Branch qualifier = " + p_BranchQualifier.toString());
	    }
	    
	    // The int result of xaPrepare is returned to the caller unchanged.
	    return apiConnection.xaPrepare(p_RMId, p_GlobalId, p_BranchQualifier);
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }

    public void commit(int p_RMId, byte[] p_GlobalId, byte[] p_BranchQualifier, 
		       boolean p_OnePhase) throws SQLException {
	try
	{
	    verifyConnection();

	    // Trace output needs a current transaction; the commit is sent to the engine either way.
	    if (isTraceEnabled() && getCurrentTransaction() != null) {
		logDebug(" commit(): Global Id = " + p_GlobalId.toString() +
		    " Branch qualifier = " + p_BranchQualifier.toString() +
		    " p_OnePhase = " + p_OnePhase);
	    }
	    
	    apiConnection.xaCommit(p_RMId, p_GlobalId, p_BranchQualifier, p_OnePhase);
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }

    public void rollback(int p_RMId, byte[] p_GlobalId, byte[] p_BranchQualifier) 
		throws SQLException {
	try
	{
	    verifyConnection();

	    if (isTraceEnabled() && getCurrentTransaction() != null) {
			if (isTraceEnabled()) {
		    logDebug(" rollback(): Global Id = " + p_GlobalId.toString() +
			" Branch qualifier = " + p_BranchQualifier.toString());
			}
	    }
	    
	    apiConnection.xaRollback(p_RMId, p_GlobalId, p_BranchQualifier);
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }

    public byte[] recover(int p_Flags) 
		throws SQLException {
	try
	{
	    verifyConnection();
        // recoverOptimize checks the connection again and returns the engine's array, which
        // transxnXid.xidArrayToBytes then packs into a single byte array.
        Object[] array = recoverOptimize(p_Flags);

	    return transxnXid.xidArrayToBytes(array);
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }

    public Object[] recoverOptimize(int p_Flags) throws SQLException {
	try
	{
	    verifyConnection();

	    // The cast expects xaRecover to yield an Object array; anything else raises
	    // ClassCastException.
	    return (Object[]) apiConnection.xaRecover(p_Flags);
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }

	public int getCurrentXATransactionId()
	{
		// Returns 0 when no XA branch has been started, or when end has finished the last one.
		return xaTransactionId;
	}
	
    // JDBC3.0 Methods

    public int getHoldability () throws SQLException
    {
		jdbcDatabaseMetaData.logDebug("getHoldability");
		return -1;
    }

    public void setHoldability ( int holdability ) throws SQLException
    {
		jdbcDatabaseMetaData.logDebug("getHoldability");
    }

    
    public Statement createStatement(int p_ResultSetType, 
									 int p_ResultSetConcurrency,
									 int p_Holdability) 
		throws SQLException  
    { 
		verifyConnection();
		
		jdbcStatement tmpStmt =
			new jdbcStatement(this,
					  getNextStmtSeqNum(),
					  p_ResultSetType, 
					  p_ResultSetConcurrency,
					  p_Holdability);

		registerStatement(tmpStmt);
			 
		return tmpStmt;
    }

	public PreparedStatement prepareStatement(String p_SQL, String[] p_ReturnKeys) 
	throws SQLException  
    { 
		verifyConnection();
    	try
    	{
    	    throw new dbexcpException(86009,
    		"prepareStatement(String, String[])");
    	}
    	catch(dbexcpException p_exc)
    	{
    	    throw p_exc.getSQLException();
    	}
    }

    public PreparedStatement 
	prepareStatement(String p_SQL, int p_ResultSetType, 
					 int p_ResultSetConcurrency,
					 int p_ResultSetHoldability) 
		throws SQLException  
    {
		verifyConnection();


		PreparedStatement ps =  null;
	
		if (jdbcUniversalDriver.m_isJDBC30)
		ps =  
	        (PreparedStatement) new jdbcPreparedStatement30(
		    this, getNextStmtSeqNum(),
			p_SQL, p_ResultSetType, p_ResultSetConcurrency,
			p_ResultSetHoldability);
		else
		ps =  
	        new jdbcPreparedStatement(
		    this, getNextStmtSeqNum(),
			p_SQL, p_ResultSetType, p_ResultSetConcurrency,
			p_ResultSetHoldability);

		registerStatement((jdbcStatement)ps);
		return ps;
    }

    public CallableStatement 
		prepareCall(String p_Sql, int p_ResultSetType, 
					int p_ResultSetConcurrency, 
					int p_ResultSetHoldability) 
	throws SQLException  
    { 
		verifyConnection();

		p_Sql = jdbcCallableStatement.parse(p_Sql);

    	// As in the three-argument form, only jdbcCallableStatement is built here.
    	CallableStatement stmt = (CallableStatement)
	    	new jdbcCallableStatement(this,
								  getNextStmtSeqNum(),
								  p_Sql,
							      p_ResultSetType,
							      p_ResultSetConcurrency,
								  p_ResultSetHoldability);
    	registerStatement((jdbcStatement)stmt);

    	return stmt;
    }
    
    public synchronized Savepoint setSavepoint() throws SQLException  
    { 
		// The savepoint methods always fail with error 86009 and carry a method name in the
		// message; none of them checks the connection first.
		try {
	    	throw new dbexcpException(86009,
			"setSavepoint(Savepoint())");
		} catch(dbexcpException p_exc) {
	    	throw p_exc.getSQLException();
		}
    }
    
	public Savepoint setSavepoint(String p_SavepointName) throws SQLException  
    { 
		try {
		    throw new dbexcpException(86009,
				"setSavepoint(Savepoint())");
		} catch(dbexcpException p_exc) {
		    throw p_exc.getSQLException();
		}
    }
    
    public void releaseSavepoint(Savepoint p_Savepoint) throws SQLException  
    { 
		try {
	    	throw new dbexcpException(86009,
			"releaseSavepoint(Savepoint())");
		} catch(dbexcpException p_exc) {
    		throw p_exc.getSQLException();
		}
    }
    
    public void rollback(Savepoint p_Savepoint) throws SQLException  
    { 
		try {
	    	throw new dbexcpException(86009,
			"rollback(Savepoint())");
		} catch(dbexcpException p_exc) {
		    throw p_exc.getSQLException();
		}
    }


	//------------------------------------------------------------------    
	// Non-JDBC PointBase-only
	//------------------------------------------------------------------    
	public int backupTables(toolsBackupTable p_backupTableTool, 
		backupListener p_backupStatusListener) throws dbexcpException {
		// Unlike the JDBC methods, this does not call verifyConnection and lets a dbexcpException
		// propagate unconverted; the int from backupDatabase is returned as is.
		return apiConnection.backupDatabase(p_backupTableTool, 
			p_backupStatusListener);
	}

	public String showLocks() {
		// Reports LockManager.getCurrent() and reads no state of this connection.
		return LockManager.getCurrent().toString();
	}

	public int restoreTables(toolsBackupTable p_restoreTableTool, 
		backupListener p_restoreStatusListener) throws dbexcpException {
		return apiConnection.restoreDatabase(p_restoreTableTool, 
			p_restoreStatusListener);
	}

	void removeObject(Object stmt) {
		if (handles != null) {
			// Keyed by hashCode, so the object passed in must hash the same as the one stored in
			// handles.
			handles.remove(stmt.hashCode());
		}
	}

    void unregisterStatement(jdbcStatement stmt) { 
        // Removes by the sequence number that was assigned when the statement was created.
        statementTable.remove(stmt.getSeqNum()); 
    }

    int getXaState() {
        // xaState is only stored and read here; nothing in this class interprets its value.
        return this.xaState; 
    }

    void setXaState(int state) { 
        this.xaState = state;
    }
    /**
     * openStatementCount rises on each registerStatement and drops for each entry visited by
     * closeStatements. collectedStatementCount counts entries whose statement had already been
     * garbage-collected. closeStatements resets both to 0 when it ends.
     */
    int openStatementCount = 0;
    int collectedStatementCount = 0;
    
    void setConnectionHandle(jdbcConnectionHandle connectionHandle) {
        this.connectionHandle = connectionHandle;
        // handleDetached is true exactly when the handle is cleared with null.
        handleDetached = this.connectionHandle == null;
    }

    private jdbcConnectionHandle connectionHandle;

    private boolean handleDetached;

    private int xaState;

    void resetSession()
        throws SQLException
    {
        verifyConnection();
        // Flushes the pages the engine deferred, after verifyConnection has confirmed the
        // connection is open.
        apiConnection.flushDeferredPages();

    }
    void closeStatements() throws SQLException  {

	// The rollback runs even when no statements are tracked, and always before any statement is
	// closed.
	rollbackImplicit();

	// Null when no connection pool was registered, in which case nothing was tracked.
	if (statementTable == null)
	    return;

        collxnIntToObjHashtableEnum keys = statementTable.keys();
        while (keys.hasMoreElements()) {
    		jdbcStatement tmpStmt = null;
    		SoftReference nextEntry = 
                (SoftReference)statementTable.get(keys.nextElement());
    		// A SoftReference may already have been cleared by the garbage collector; such entries
    		// are counted instead of closed.
    		if (nextEntry != null )
    			tmpStmt = (jdbcStatement) nextEntry.get();
    		if (tmpStmt != null)
    			tmpStmt.close();
    		else
    			collectedStatementCount++;
			--openStatementCount;
        }
        // recreate the table
        statementTable = new collxnIntToObjHashtable();
        openStatementCount = 0;
        collectedStatementCount = 0;
    }


    private boolean isTraceEnabled() throws dbexcpException { 
    	// Needs a non-null apiConnection; every caller reaches it after verifyConnection, an
    	// explicit null check or a completed connect.
    	return apiConnection.isDebugLog(); 
    }

    /**
     * Set by the first registerStatement call that finds no table, so the pool lookup happens only
     * once per connection.
     */
    private boolean poolChecked;

    /**
     * Maps each sequence number to a SoftReference to its statement, so being tracked does not on
     * its own keep a statement alive.
     */
    private collxnIntToObjHashtable statementTable;

    private void registerStatement(jdbcStatement stmt) {
	try {
	    // If ensureSession fails, the statement is simply not tracked and no error reaches the
	    // caller.
	    apiConnection.ensureSession();
	} catch (dbexcpException dbexc) {
	    return;
	}
	// With no pool registered, the first call sets poolChecked and returns. Every later call then
	// skips both blocks, because poolChecked is true and the table stays null, so nothing is ever
	// tracked.
	if (poolChecked == false && statementTable == null) {
		poolChecked = true;
    		// if we don't have a pool, then don't do anything
    		if (sessionManager.getCurrentDatabase().isConPoolRegistered() == false) 
    		    return;
    		statementTable = new collxnIntToObjHashtable();
    	}
	if (statementTable != null) {
	    SoftReference softRef = new SoftReference(stmt);
	    statementTable.put(stmt.getSeqNum(), softRef);
	    // registerOwner links the statement back to this connection.
	    stmt.registerOwner(this);
			++openStatementCount;
	}
    }

    private boolean hasConnectionHandle() throws SQLException 
    {
        boolean result = false;

        if (connectionHandle != null) {
            if (handleDetached == false) {
                handleDetached = true;
            }
            result = true;
        }
        return result;
    }

    public void verifyConnection() throws SQLException  
    { 
	try
	{
	    if (apiConnection == null) {
		// Thrown once close or closeInternal has cleared apiConnection.
		throw new dbexcpException(2003);
	    }
	    // ensureSession also runs on every check, and its failure is converted the same way.
	    apiConnection.ensureSession();
	}
	catch(dbexcpException p_Ex)
	{
	    throw p_Ex.getSQLException();
	}
    }

    private void logDebug(String p_String) {
        // Output goes through the global sessionManager rather than through this connection's
        // ApiConnection.
        sessionManager p_SessionMgr = sessionManager.getSessionManager();
        p_SessionMgr.printDebugInfo(p_String);
    }

}
