package com.taldevex.jdbc;

import com.taldevex.api.ApiConnection;
import com.taldevex.backup.backupListener;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnIntToObjHashtableEnum;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.file.FileDeleter;
import com.taldevex.lock.LockManager;
import com.taldevex.session.sessionManager;
import com.taldevex.tools.toolsBackupTable;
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
import java.util.Map;
import java.util.StringTokenizer;

/**
 Implements the Connection interface.
 */
public class jdbcConnection extends jdbcObject implements Connection, jdbcInfoConnection, transxnXaResource
{
	/*===========================================================
	    								PUBLIC METHODS
	=========================================================== */
	/**
	 Creates a new connection.
	 */
	public jdbcConnection(
		String p_url,
		String p_user,
		String p_passwd,
		Driver p_driver,
		boolean p_writeFlag,
		boolean p_readFlag)
		throws SQLException
	{
		// save the connection info
		m_url = p_url;
		// The credentials are stored exactly as passed, including null, and are handed unchanged
		// to the session connect below.
		m_user = p_user;
		m_password = p_passwd;
		m_driver = p_driver;
		// This default applies when the URL has no third colon-separated part. The else branch
		// further down sets the same value.
		m_schema = "SAMPLE"; //if a schema is not included in the url the 
							 //default is SAMPLE

		// set up default user/password
		String l_user;
		String l_password;
		int l_createMode = 0;

		// Check that a schema is specified ..
		final String l_tokenDelimiter = ",;";
		final String l_nameDelimiter = "=";

		if (p_user == null)
			l_user = "PBPUBLIC";
		if (p_passwd == null)
			l_password = "PBPUBLIC";

		dbgaProperties l_localProp = dbgaProperties.getLocaldbgaProperties();

		// extract schema name and properties
		StringTokenizer l_st = new StringTokenizer(p_url, ":", false);
		// skip the first two tokens of the url
		l_st.nextToken();
		// Skips the first two colon-separated tokens. A URL with fewer than two tokens makes
		// nextToken throw NoSuchElementException before any session is created.
		l_st.nextToken();
		if (l_st.hasMoreTokens())
		{
			// get schema
			String l_paramToks = l_st.nextToken();

			// join the remaining tokens back together
			while (l_st.hasMoreTokens())
			{
				String l_c = l_st.nextToken();
				// Rejoins everything after the second colon with ':', so values that contain
				// colons survive. For "a:b:mydb;dir=c:x" this gives "mydb;dir=c:x".
				l_paramToks = l_paramToks + ":" + l_c;
			}

			// now think about the parameters
			StringTokenizer l_pats = new StringTokenizer(l_paramToks, l_tokenDelimiter, false);
			// The text before the first ',' or ';' becomes the schema, upper-cased. In the example
			// above the schema is "MYDB".
			m_schema = l_pats.nextToken().toUpperCase();

			while (l_pats.hasMoreTokens())
			{
				String l_paramTok1 = l_pats.nextToken();

				// A bare NEW token counts the same as create=true and sets the create mode to 1.
				if (l_paramTok1.equalsIgnoreCase("NEW"))
				{
					// same as create=true
					l_createMode = 1;
					continue;
				}

				StringTokenizer l_value = new StringTokenizer(l_paramTok1, l_nameDelimiter, false);
				// Only tokens that split into exactly two parts on '=' are used. "a", "a=" and
				// "a=b=c" are skipped without an error.
				if (l_value.countTokens() == 2)
				{
					String l_name = l_value.nextToken();
					String l_val = l_value.nextToken();
					if (l_name.equalsIgnoreCase("Create"))
					{
						// Create values other than TRUE or FORCE leave the create mode as it was:
						// 0, or 1 if NEW came earlier.
						if (l_val.equalsIgnoreCase("TRUE"))
							// create the database
							l_createMode = 1;
						else if (l_val.equalsIgnoreCase("FORCE"))
							// force creation of a new database
							l_createMode = 2;
					}
					else
					{
						// Every other name=value pair goes to the global process properties and
						// also to this thread's local properties.
						dbgaProperties l_globalProp = dbgaProperties.getGlobaldbgaProperties();
						l_globalProp.setupProcessBasedINIParams(l_name, l_val);
						l_localProp.setProperty(l_name, l_val, false);
					}
				}
			}
		}
		else
		{ // no schema given
			m_schema = "SAMPLE";
		}

		try
		{
			// prepare a new session
			m_session = new ApiConnection();

			// The read and write flags are set before connect, so connect sees them.
			m_session.setReadFlag(p_readFlag);
			m_session.setWriteFlag(p_writeFlag);

			// make a new connection
			m_session.connect(
				m_schema,
				m_user,
				m_password,
				l_createMode,
				this);

			// Get the transaction isolation level
			m_transactionIsolation = m_session.getTransactionIsolation();

			// Set the connection property if not internal
			if (m_user != "INTERNAL_SYSTEM_ADMINISTRATOR")
			{
				// The session's connection property is set only for users other than the internal
				// administrator name.
				m_session.setConnectionProperty(
					m_schema,
					m_user,
					m_transactionIsolation);
			}
			// debug mark
			if (isTracing())
			{
				traceMessage(
					" New Connection. Transaction Isolation Level "
						+ Integer.toString(m_transactionIsolation));
			}
		}
		catch (dbexcpException l_excp)
		{
			// Engine errors leave the constructor as SQLException after the property cleanup.
			dbgaProperties.setGlobaldbgaPropertiesReady();
			dbgaProperties.removeFromThreadLocal();
			throw l_excp.getSQLException();
		}

		// clean up
		dbgaProperties.setGlobaldbgaPropertiesReady();
		dbgaProperties.removeFromThreadLocal();

	}
	
	/**
	 Creates a new connection.
	 
	 @param p_registry registry the connection is removed from
	 */
	public jdbcConnection(
	   String  p_url,
	   String  p_user,
	   String  p_passwd,
	   Driver  p_driver,
	   collxnIntToObjHashtable p_registry)
	   throws SQLException
	{
	   // The registry is assigned only after the full connect succeeds. If connect fails,
	   // removeFromRegistry has nothing to act on.
	   this (p_url, p_user, p_passwd, p_driver, false, false);
	   m_registry = p_registry;
	}

	// ////////////////////////JDBC 1.X interface //////////////

	/**
	 Creates a statement object.

	 @return the new statement
	 */
	public Statement createStatement() throws SQLException
	{
		verifyConnection();
		jdbcStatement l_statement =
			new jdbcStatement(this, getNextStmtSeqNum());
		registerStatement(l_statement);
		return l_statement;
	}

	/**
	 Creates a precompiled statement object.

	 @param p_sql contains the SQL statement to compile
	 @return the new statement
	 */
	public PreparedStatement prepareStatement(String p_sql)
		throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		jdbcPreparedStatement l_stmt = null;
		// The JDBC 3.0 subclass is chosen whenever the driver-wide flag is set. The same choice
		// appears in the other prepareStatement overloads.
		if (jdbcUniversalDriver.m_isJDBC30)
			l_stmt =
				new jdbcPreparedStatement30(
					this,
					getNextStmtSeqNum(),
					p_sql);
		else
			l_stmt =
				new jdbcPreparedStatement(this, getNextStmtSeqNum(), p_sql);

        // The statement is added to the cache only when pooling is enabled; see registerStatement.
        registerStatement(l_stmt);

		return l_stmt;
	}

	/**
	 Creates a precompiled statement object with the given
	 auto-generated keys flag.

	 @param p_sql contains the SQL statement to compile
	 @param p_autoGeneratedKeys auto-generated keys flag
	 @return the new statement
	 */
	public PreparedStatement prepareStatement(String p_sql, int p_autoGeneratedKeys)
		throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		jdbcPreparedStatement l_stmt = null;
		if (jdbcUniversalDriver.m_isJDBC30)
			l_stmt =
				new jdbcPreparedStatement30(
					this,
					getNextStmtSeqNum(),
					p_sql,
					p_autoGeneratedKeys);
		else
			l_stmt =
				new jdbcPreparedStatement(this, getNextStmtSeqNum(), p_sql, p_autoGeneratedKeys);

        registerStatement(l_stmt);

		return l_stmt;
	}

	/**
	 * Not supported should throw the exception always.
	 * <p>
	 */
	public PreparedStatement prepareStatement(String p_sql, int[] p_columnIndexes)
		throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		try
		{
			// This always throws error 86009. Because verifyConnection runs first, a closed
			// connection reports error 2003 instead.
			throw new dbexcpException(86009, "prepareStatement(String, int[])");
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	/**
	 Creates a stored procedure object.

	 @param p_sql contains the SQL call statement
	 @return the new call statement
	 */
	public CallableStatement prepareCall(String p_sql) throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		// initialize the call statement
		String l_stmt = jdbcCallableStatement.parse(p_sql);

		jdbcCallableStatement lStmt = null;
		// Only this overload and the statement variants pick the 3.0 class. The prepareCall
		// overloads that take type arguments always build the base class.
		if (jdbcUniversalDriver.m_isJDBC30)
		    lStmt = new jdbcCallableStatement30(this, getNextStmtSeqNum(), l_stmt);
		else
			lStmt = new jdbcCallableStatement(this, getNextStmtSeqNum(), l_stmt);
		registerStatement (lStmt);

		return lStmt;
	}

	/**
	 Converts <code>SQL</code> to engine <code>SQL</code>.

	 @param p_sql contains the SQL statement to be converted
	 @return the engine <code>SQL</code>
	 */
	public String nativeSQL(String p_sql) throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		// this will do processing of the block if any
		return jdbcNativeSQL.substituteBlock(p_sql);
	}

	/**
	 Controls the mode of auto transaction commit.

	 @param p_autoCommit contains the new autocommit mode
	 */
	public void setAutoCommit(boolean p_autoCommit) throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		try
		{
			// debug mark
			if (isTracing())
			{
				traceMessage(
					" Set AutoCommit to "
						+ new Boolean(p_autoCommit).toString());
			}

			m_session.setAutoCommit(p_autoCommit);
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	/**
	 Commits all statements updates made since the last commit.
	 */
	public void commit() throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		try
		{
			// debug mark
			if (isTracing())
			{
				traceMessage(" Commit ");
			}

			m_session.commit();

		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	/**
	 Rolls back all statement updates made since the last commit.
	 */
	public void rollback() throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		try
		{
			// debug mark
			if (isTracing())
			{
				traceMessage(" Rollback ");
			}

			m_session.rollback();
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	/**
	 Closes this <code>Connection</code>.  No method of
	 <code>Connection</code> can be called after this method is called.  If any
	 <code>Statement</code>s or <code>ResultSet</code>s are still open when
	 this method is called, they may throw exceptions if they are used.  No
	 methods of <code>PreparedStatement</code>, <code>CallableStatement</code>,
	 <code>Statement</code>, or <code>ResultSet</code> may be called on
	 <code>java.sql.Statement</code>s or <code>java.sql.ResultSet</code>s
	 obtained from this connection.
	 */
	public void close() throws SQLException
	{
		try
		{
			// A second close returns quietly because the session was set to null the first time.
			if(m_session == null)
				return;
			m_session.attachSession();
			// When database shutdown has been called, this returns without closing statements or
			// the session. m_session stays set, so isClosed keeps returning false.
			if (sessionManager.getCurrentDatabase().isShutdownCalled())
			   return;

			// debug mark
			if (isTracing())
			{
				traceMessage(" Close Connection.");
			}

			// close all the statements present..
			closeStatements();

			m_session.close();
			// Clearing the session here is what makes isClosed true and makes verifyConnection
			// fail afterwards.
			m_session = null;
			if (m_metaData != null)
				m_metaData.close();

		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}

	}

	/**
	 Marks the transaction as failed for a future XA call
	 */

	public void closeXA() throws SQLException
	{
		try
		{
			if (m_session == null)
				return;

			// debug mark
			if (isTracing())
			{
				traceMessage(" CloseXA.");
			}

			// The session is not closed here. It is only flagged so that a later XA call sees the
			// failure.
			m_session.markXAFailed();
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}
	/**
	 XA resource name for this connection
	 */

	public String getRMName() throws SQLException
	{
		verifyConnection();
		try
		{
			String l_ipAddress = "";
			try
			{
				// An IOException while resolving the local host becomes engine error 2015.
				l_ipAddress =
					FileDeleter.getLocalHost().getHostAddress();

			}
			catch (IOException ex)
			{
				throw new dbexcpException(2015);

			}
			String l_dbPath = sessionManager
			   .getCurrentDatabase()
			    .getCacheContext()
			    .getFileContext()
			    .getDirectory()
			    .getAbsolutePath();
			// The name is the host address followed directly by the database directory path, with
			// no separator. Two databases share a name only if both parts match.
			return l_ipAddress + l_dbPath;
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	/**
	 Returns <code>true</code> if this <code>Connection</code> has been
	 closed.

	 @return <code>true</code> if it is closed
	 */
	public boolean isClosed() throws SQLException
	{
		// Closed means only that the session reference is null. It does no check against the
		// engine.
		return m_session == null;
	}

	/**
	 Gets the metadata regarding this database.

	 @return the metadata for these tables
	 */
	public DatabaseMetaData getMetaData() throws SQLException
	{
		// Double-checked lazy creation. Only one metadata object is kept, and close releases it.
		verifyConnection();

		// lazy initialization is fine here
		if (m_metaData == null)
		{
			// to prevent possible corruption we need to do sync
			synchronized (this)
			{
				// we repeat the test for double checked locking - an Optimization
				if (m_metaData == null)
					m_metaData = new jdbcDatabaseMetaData(this);
			}
		}

		return m_metaData;
	}

	/**
	 Sets this connection to read-only state.

	 @param p_readOnly set to true for read-only
	 */

	public void setReadOnly(boolean p_readOnly) throws SQLException
	{
		try
		{
			verifyConnection();
			m_session.setReadOnly(p_readOnly);
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	/**
	 Returns the flag that indicates whether this
	 connection is read-only.

	 @return <code>true</code> if this connection is read-only
	 */
	public boolean isReadOnly() throws SQLException
	{
		try
		{
			verifyConnection();
			return m_session.isReadOnly();
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	/**
	 Sets the catalog.

	 @param p_catalog catalog to be used for this session
	 */

	public void setCatalog(String p_catalog) throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		m_catalog = p_catalog;
	}

	/**
	 Returns the current table catalog name.

	 @return catalog name
	 */

	public String getCatalog() throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		return m_catalog;
	}

	/**
	 Sets this connections transaction isolation level.

	 @param p_transxnLevel is of transaction isolation level
	 */

	public void setTransactionIsolation(int p_transxnLevel) throws SQLException
	{
		// validate the transaction isolation level...
		try
		{
			// The level is checked before the connection. An unknown level reports 25405 even on a
			// closed connection.
			switch (p_transxnLevel)
			{
				case TRANSACTION_READ_UNCOMMITTED :
				case TRANSACTION_READ_COMMITTED :
				case TRANSACTION_REPEATABLE_READ :
				case TRANSACTION_SERIALIZABLE :
					break;
				default :
					throw new dbexcpException(
						25405,
						Integer.toString(p_transxnLevel));
			}
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}

		// validate before proceeding
		verifyConnection();

		try
		{
			// debug mark
			if (isTracing())
			{
				traceMessage(
					" Set Transaction Isolation Level to  "
						+ Integer.toString(p_transxnLevel));
			}

			// set the isolation level
			m_session.setIsolationLevel(
				m_session.mapTransactionFlags(p_transxnLevel));
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	/**
	 Gets this connection's transaction isolation level.

	 @return the transaction isolation level
	 */

	public int getTransactionIsolation() throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		try
		{
			// retrieve the isolation level
			return m_session.mapXaFlags(m_session.getRowCount());
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	/**
	 Gets the first warning reported by calls on this <code>Connection</code>.

	 @return the first <code>java.sql.SQLWarning</code> or <code>null</code>
	 */

	public SQLWarning getWarnings() throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		try
		{
			return m_session.getWarnings();
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	/**
	 Clears all warnings reported for this connection.
	 */

	public void clearWarnings() throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		// Clearing warnings is done by clearing the session's transaction state.
		m_session.clearTransactionState();
	}

	/**
	 Gets the current auto-commit state.

	 @return the current state of auto-commit mode
	 */

	public boolean getAutoCommit() throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		try
		{
			return m_session.isAutoCommit();
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	// ///////////////// JDBC 2.0 methods ////////////////

	/**
	 Creates a statement object that will generate <code>ResultSet</code>
	 objects using type and concurrency characteristics specified
	 by the arguments.

	 @param p_resultSetType type of ResultSet
	 @param p_resultSetConcurrency concurrency mode for the ResultSet
	 @return the new statement
	 */

	public Statement createStatement(
		int p_resultSetType,
		int p_resultSetConcurrency)
		throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		jdbcStatement lStmt = new jdbcStatement(
				this, 
				getNextStmtSeqNum(),
				p_resultSetType, 
				p_resultSetConcurrency);
		registerStatement (lStmt);

		return lStmt;
	}

	/**
	 Creates a precompiled statement that will generate <code>ResultSet</code>
	 objects using  the characteristics specified by the arguments.

	 @param p_sql contains the SQL statement to compile
	 @param p_resultSetType type of ResultSet
	 @param p_resultSetConcurrency concurrency mode for the ResultSet
	 @return the new statement
	 */

	public PreparedStatement prepareStatement(
		String p_sql,
		int p_resultSetType,
		int p_resultSetConcurrency)
		throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		jdbcPreparedStatement l_stmt = null;
		if (jdbcUniversalDriver.m_isJDBC30)
			l_stmt =
				new jdbcPreparedStatement30(
					this,
					getNextStmtSeqNum(),
					p_sql,
					p_resultSetType,
					p_resultSetConcurrency);
		else
			l_stmt =
				new jdbcPreparedStatement(
					this,
					getNextStmtSeqNum(),
					p_sql,
					p_resultSetType,
					p_resultSetConcurrency);
		registerStatement (l_stmt);

		return l_stmt;
	}

	/**
	 Creates a stored procedure object that will generate <code>ResultSet</code>
	 objects using the characteristics specified by the  arguments.

	 @param p_sql contains the SQL call statement
	 @param p_resultSetType type of ResultSet
	 @param p_resultSetConcurrency is the concurrency mode for the ResultSet
	 @return the new call statement
	 */

	public CallableStatement prepareCall(
		String p_sql,
		int p_resultSetType,
		int p_resultSetConcurrency)
		throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		// initialize the call statement
		String l_stmt = jdbcCallableStatement.parse(p_sql);

		jdbcCallableStatement l_cstmt = new jdbcCallableStatement(
				this, 
				getNextStmtSeqNum(),
				l_stmt, 
				p_resultSetType, 
				p_resultSetConcurrency);

		registerStatement (l_cstmt);

		return l_cstmt;
	}

	/**
	 Not supported; always throws an exception.
	 */
	public Map getTypeMap() throws SQLException
	{
		try
		{
			throw new dbexcpException(
					86010,
					new Object[] {"2.0"});
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	/**
	 Not supported; always throws an exception.

	 @param p_map contains the Map object to use for the type map
	 */
	public void setTypeMap(Map p_map) throws SQLException
	{
		try
		{
			throw new dbexcpException(
					86010,
					new Object[] {"2.0"});
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	// ////////////// jdbcInfoConnection methods /////////////

	/**
	 Sets the name of the current transaction.

	 @param p_name the new name
	 */
	public void setTransactionName(String p_name) throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		try
		{
			m_session.setTransactionName(p_name);
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	/**
	 Returns the current transaction.

	 @return the current transaction
	 */
	public transxnBase getCurrentTransaction() throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		return m_session.getSession().getTransaction();
	}

	/**
	 Gets the next statement number.

	 @return the statement number for the next statement
	 */
	public synchronized int getNextStmtSeqNum()
	{
		// The counter is static, so numbers run across all connections in the JVM, not per
		// connection. The first number handed out is 1.
		return ++statementSeqNum;
	}

	/**
	 Returns the PointBase identification number for the current
	 transaction in the current connection.

	 @return the id for the current transaction
	 */
	public int getCurrentTransactionId() throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		return m_session.getTransactionId();
	}

	/**
	 Resets the evaluation period.
	 */
	public void resetEvalPeriod() throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		try
		{
			m_session.setClientUser(m_schema);
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	/**
	 Switches the log file.
	 */
	public void switchLogFile() throws SQLException
	{
		try
		{
			if (m_session != null)
				m_session.flushLog();
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	/**
	 Returns a jdbcInfoDriver interface for accessing driver version information.
	 @return a jdbcInfoDriver interface
	 */
	public jdbcInfoDriver getDriverInfo()
	{
		return (jdbcInfoDriver) m_driver;
	}

	/**
	 Returns the URL for the current connection.

	 @return the URL as a string
	 */
	public String getURL()
	{
		return m_url;
	}

	/**
	 Returns the user connected to this connection.

	 @return the user name as a string
	 */
	public String getUser()
	{
		return m_user;
	}

	public ApiConnection getApiConnection()
	{
		return m_session;
	}

	public void setXAConnection() throws SQLException
	{
		verifyConnection();
		m_session.setXAConnection();
	}

	public boolean isXAConnection() throws SQLException
	{
		verifyConnection();
		return m_session.isXAConnection();
	}

	public int start(
		int p_format,
		byte[] p_globalId,
		byte[] p_branchQual,
		int p_flags)
		throws SQLException
	{
		try
		{
			verifyConnection();
			if (isTracing())
			{
				traceMessage(
					" start(): Global Id = "
						+ p_globalId.toString()
						+ " Branch qualifier = "
						+ p_branchQual.toString()
						+ " Flags = "
						+ p_flags);
			}

			//return a new xa identifier
			int l_transId =
				m_session.xaStart(p_format, p_globalId, p_branchQual, p_flags);
			// The id from xaStart is kept until end() resets it to 0, so getCurrentXATransactionId
			// returns 0 outside an XA branch.
			m_xaTransactionId = l_transId;
			return l_transId;
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	public void end(
		int p_format,
		byte[] p_globalId,
		byte[] p_branchQual,
		int p_flags)
		throws SQLException
	{
		try
		{
			verifyConnection();
			if (isTracing())
			{
				traceMessage(
					" end(): Global Id = "
						+ p_globalId.toString()
						+ " Branch qualifier = "
						+ p_branchQual.toString()
						+ " Flags = "
						+ p_flags);
			}

			m_session.xaEnd(p_format, p_globalId, p_branchQual, p_flags);
			// The id is reset only after xaEnd succeeds. If xaEnd throws, the old id is kept.
			m_xaTransactionId = 0;
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	public int prepare(int p_format, byte[] p_globalId, byte[] p_branchQual)
		throws SQLException
	{
		try
		{
			verifyConnection();
			if (isTracing())
			{
				traceMessage(
					" prepare(): Global Id = "
						+ p_globalId.toString()
						+ " Branch qualifier = "
						+ p_branchQual.toString());
			}
			return m_session.xaPrepare(p_format, p_globalId, p_branchQual);
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	public void commit(
		int p_format,
		byte[] p_globalId,
		byte[] p_branchQual,
		boolean p_OnePhase)
		throws SQLException
	{
		try
		{
			verifyConnection();
			if (isTracing())
			{
				traceMessage(
					" commit(): Global Id = "
						+ p_globalId.toString()
						+ " Branch qualifier = "
						+ p_branchQual.toString()
						+ " p_OnePhase = "
						+ p_OnePhase);
			}

			m_session.xaCommit(p_format, p_globalId, p_branchQual, p_OnePhase);
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	public void rollback(int p_format, byte[] p_globalId, byte[] p_branchQual)
		throws SQLException
	{
		try
		{
			verifyConnection();
			if (isTracing())
			{
				traceMessage(
					" rollback(): Global Id = "
						+ p_globalId.toString()
						+ " Branch qualifier = "
						+ p_branchQual.toString());
			}
			m_session.xaRollback(p_format, p_globalId, p_branchQual);
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	public byte[] recover(int p_flag) throws SQLException
	{
		try
		{
			verifyConnection();
			// The same recovery list as recoverOptimize, converted to a byte form.
			return transxnXid.xidArrayToBytes(recoverOptimize(p_flag));
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	public Object[] recoverOptimize(int p_flag) throws SQLException
	{
		try
		{
			verifyConnection();
			Object[] l_c = (Object[]) m_session.xaRecover(p_flag);
			return l_c;
		}
		catch (dbexcpException l_excp)
		{
			throw l_excp.getSQLException();
		}
	}

	public int getCurrentXATransactionId()
	{
		return m_xaTransactionId;
	}

	/**
	 * Not supported.
	 * <p>
	 * @return -1
	 */
	public int getHoldability() throws SQLException 
	{
		jdbcDatabaseMetaData.reportUnsupported("getHoldability");
		// This returns -1 only if reportUnsupported returns instead of throwing.
		return -1;
	}
	
	/**
	 * Not supported.
	 * <p>
	 * 
	 */
	public void setHoldability(int holdability) throws SQLException 
	{
		// This reports under the getter's name.
		jdbcDatabaseMetaData.reportUnsupported("getHoldability");
	}
	
	/**
	 * Creates a statement with the given type, concurrency and holdability.
	 */
	public Statement createStatement(
		int p_resultSetType,
		int p_resultSetConcurrency,
		int p_resultSetHoldability)
		throws SQLException
	{
		// validate before proceeding
		verifyConnection();

		jdbcStatement lStmt = new jdbcStatement(
			this, 
			getNextStmtSeqNum(),
			p_resultSetType,
			p_resultSetConcurrency,
			p_resultSetHoldability);
		registerStatement (lStmt);

		return lStmt;
	}
	
	/**
	 * Not supported should throw the exception always.
	 * <p>
	 */

    public PreparedStatement prepareStatement(
        String p_sql,
        String[] p_columns)
        throws SQLException
    {
		// validate before proceeding
		verifyConnection();

		try 
		{
	        throw new 
	            dbexcpException(86009, 
					"prepareStatement(String, String[])");		
		}
		catch(dbexcpException l_excp)
		{
			throw l_excp.getSQLException();		
		}
    }
    
	/**
	 * Creates a precompiled statement with the given type, concurrency
	 * and holdability.
	 */

    public PreparedStatement prepareStatement(
        String p_sql,
        int p_resultSetType,
        int p_resultSetConcurrency,
        int p_resultSetHoldability)
        throws SQLException
    {
		// validate before proceeding
		verifyConnection();

		jdbcPreparedStatement l_stmt = null;
		if (jdbcUniversalDriver.m_isJDBC30)
			l_stmt = new jdbcPreparedStatement30(this, 
			        getNextStmtSeqNum(), 
			        p_sql,
			        p_resultSetType,
			        p_resultSetConcurrency,
			        p_resultSetHoldability);
		else
			l_stmt = new jdbcPreparedStatement(this, 
			        getNextStmtSeqNum(), 
			        p_sql,
			        p_resultSetType,
			        p_resultSetConcurrency,
					p_resultSetHoldability);
		registerStatement (l_stmt);

		return l_stmt;
    }
    
	/**
	 * Creates a stored procedure object with the given type, concurrency
	 * and holdability.
	 */
    
    public CallableStatement prepareCall(
        String p_sql,
        int p_resultSetType,
        int p_resultSetConcurrency,
        int p_resultSetHoldability)
        throws SQLException
    {
    	// validate before proceeding
		verifyConnection();

		// initialize the call statement
		String l_stmt = jdbcCallableStatement.parse(p_sql);

		jdbcCallableStatement l_cstmt = new jdbcCallableStatement(
		        this, 
		        getNextStmtSeqNum(),
		        l_stmt, 
		        p_resultSetType,
		        p_resultSetConcurrency,
				p_resultSetHoldability);
		registerStatement (l_cstmt);

		return l_cstmt;
    }
 	 
	/**
	 * Not supported throws toss the exception always.
	 * <p>
	 * 
	 */
    
    public synchronized Savepoint setSavepoint() throws SQLException 
	{
		try 
		{
	        throw new 
	            dbexcpException(86009, 
	        		"setSavepoint(Savepoint())");		
		}
		catch(dbexcpException l_excp)
		{
			throw l_excp.getSQLException();		
		}
 	}
    
	/**
	 * Not supported throws toss the exception always.
	 * <p>
	 * 
	 */	
    
    public Savepoint setSavepoint(String p_name) throws SQLException
	{
 		try 
		{
	        throw new 
	            dbexcpException(86009, 
	        		"setSavepoint(Savepoint())");		
		}
		catch(dbexcpException l_excp)
		{
			throw l_excp.getSQLException();		
		}
	}

	/**
	 * Not supported throws toss the exception always.
	 * <p>
	 * 
	 */	

	public void releaseSavepoint(Savepoint p_savepoint) throws SQLException
	{
		try 
		{
	        throw new 
	            dbexcpException(86009, 
	        		"releaseSavepoint(Savepoint())");		
		}
		catch(dbexcpException l_excp)
		{
			throw l_excp.getSQLException();		
		}
	}
    
	/**
	 * Not supported throws toss the exception always.
	 * <p>
	 * 
	 */	

	public void rollback(Savepoint p_savepoint) throws SQLException
	{
		try 
		{
	        throw new 
	            dbexcpException(86009, 
	        		"rollback(Savepoint())");		
		}	
		catch(dbexcpException l_excp)
		{
			throw l_excp.getSQLException();		
		}
	}		

	/**
	* backup tables information
	*
	* @param p_param, tables to be backed up
	* @param p_listener, listener for the backup
	* @return the result of the backup
	* @exception dbexcpException
	*
	*/
	public int backupTables(toolsBackupTable p_param, backupListener p_listener)
		throws dbexcpException
	{
		return m_session.backupDatabase(p_param, p_listener);
	}
	

	public String showLocks()
	{
		LockManager lm =
			LockManager.getInstance();
		return lm.toString();
	}



	/**
	* restore tables information
	*
	* @param p_param, tables to be restored
	* @param p_listener, listener for the restore
	* @return the result of the restore
	* @exception dbexcpException
	*
	*/
	public int restoreTables(toolsBackupTable p_param, backupListener p_listener)
		throws dbexcpException
	{
		return m_session.restoreDatabase(p_param, p_listener);
	}
	
	//
	// Package scoped methods for connection use
	// only.
	// 
	
	/**
     * Removes a connection from the registry.
	 * 
	 */
    void removeFromRegistry(Object p_connectionID)
    {
	   if( m_registry != null )
	      m_registry.remove(p_connectionID.hashCode());
    } 	
	
    /**
	 * De-register a Statement from this connection's statement cache.
	 *
     * 
     */
    void removeStatement(jdbcStatement p_statement)
	{	   
	   // If pooling never created the cache, the field is null here.
	   m_statementCache.remove(p_statement.getStatementId());
	}
   
    
    /**
	 * Returns the connection index.
	 * 
	 */
	int getConnectionIndex()
	{
		return m_connectionIndex;
	}
	
	/**
	 * Sets the connection index.
	 * 
	 */  

	void setConnectionIndex(int p_connectionIndex)
	{
		m_connectionIndex = p_connectionIndex;
	}

	/**
	 * Sets the connection handle (to support connection pooling)
	 *
	 */
	void setConnectionHandle(jdbcConnectionHandle p_connectionHandle)
	{
		m_connectionHandle = p_connectionHandle;
		// A null handle marks the connection detached. Any non-null handle marks it attached.
		m_handleDetached = m_connectionHandle == null;
	}
	
	/**
	 * Support method to reset the internal api session.
	 * 
     */
	void resetApiSession() throws SQLException
	{
		verifyConnection();
		
		// Resetting the session means a checkpoint on it. This fails with 2003 when the connection
		// is closed.
		m_session.checkpoint();
	}
    
	//
	// Helper methods ...
	//

	/**
	 * Rolls back and closes all existing connection cached
	 * statements, then replaces the cache by an empty one.
	 * 
	 */
	void closeStatements() throws SQLException
	{
	   // The rollback runs even when there is no cache, and it throws when the session is already
	   // gone.
	   rollback();

	   if( m_statementCache == null )
	      return;

	   collxnIntToObjHashtableEnum l_enum =
	      m_statementCache.keys();
	   while (l_enum.hasMoreElements())
	   {
	      jdbcStatement l_stmt = null;
	      // Cache values are SoftReferences. The garbage collector may have cleared them, and such
	      // entries are counted as stale instead of closed.
	      SoftReference l_ref =
	         (SoftReference) m_statementCache.get(l_enum.nextElement());
	      if( l_ref != null )
	         l_stmt =  (jdbcStatement) l_ref.get();
	      if( l_stmt != null )
	         l_stmt.close();
	      else
	         staleCount++;
	      // The count drops for each entry, closed or stale. It is then reset to 0 anyway when the
	      // cache is replaced.
	      statementCount--;
	   }
	   // A fresh empty cache replaces the old one, so statements registered after this start from
	   // a clean table.
	   m_statementCache = new collxnIntToObjHashtable();
	   statementCount = 0;
	   staleCount = 0;
    }

	private boolean isTracing()
	throws dbexcpException
	{
		return m_session.isDebugLogEnabled();
	}
 
    /**
	 * Adds a JDBC Statement to a connection cache so that it
	 * can be closed before the underlying PointBase session
	 * and transaction state.
	 * 
     */

	private void registerStatement(jdbcStatement p_statement)
	{
	   // return quietly if the session can't be attached
	   try
	   {
	      // If the session cannot be attached, the statement is simply left out of the cache and
	      // no error is raised.
	      m_session.attachSession();
	   }
	   catch(dbexcpException l_excp)
	   {
		  return;
	   }
	   
	   // The pool check runs once per connection. If pooling is off, the cache stays null and no
	   // statement is ever cached. If it is on, the cache is created on the first registration.
	   if( !m_poolChecked && m_statementCache == null)
	   {
		  // determine if the current connection is part of 
		  // a pool or not.
		  m_poolChecked = true;
		  if(! sessionManager.getCurrentDatabase().isConPoolRegistered() )
		  	 return; // break out if not pool enabled
	      m_statementCache = new collxnIntToObjHashtable();
	   }
	   
	   if( m_statementCache != null )
	   {
		  // Put a soft reference to the object.
	      SoftReference l_ref = new SoftReference(p_statement);
	   
	      // Register the statement in the statement registry
	      m_statementCache.put(
	         p_statement.getStatementId(),
	         l_ref);
	      
	      // let the statement know its connection
	      p_statement.setConnection(this);
	      
	      // Increment the statement count
	      statementCount++;
	   }
	}
	
    /**
	 * Returns whether a connection handle is set; marks the
	 * handle as detached when one is set.
	 * 
     */
	private boolean isHandleAttached()
	throws SQLException
	{		
		boolean l_handleAttached = false;
		// for connection pooling
		if (m_connectionHandle != null )
		{
			// Once a handle is set, a check through this method flags it as detached. It returns
			// true as long as any handle is present.
			if ( !m_handleDetached )
				m_handleDetached = true;
			 
			l_handleAttached = true;
		}

		return l_handleAttached;
	}
	
	/*    =========================================================== */
	/*    verify that connection is still valid. */
	/*    =========================================================== */

	public void verifyConnection() throws SQLException
	{
	    try
	    {
	        // A closed connection, meaning a null session, always reports engine error 2003.
	        if (m_session == null)
	            throw new dbexcpException(2003);

	        // Every checked call re-attaches the session to the calling thread before using it.
	        m_session.attachSession();
	    }
	    catch (dbexcpException l_excp)
	    {
	        throw l_excp.getSQLException();
	    }
	}
	 
	private void traceMessage(String p_message)
	{
		sessionManager l_mgr = sessionManager.getSessionManager();
		// Messages go through the static debug printer. The manager fetched above is not used.
		sessionManager.printDebugInfo(p_message);
	}

	// ///////////////////////////////////////////////////////////
	//       DATA MEMBERS
	//
	protected Driver m_driver;

	protected String m_url;

	protected String m_user;

	protected String m_password;

	protected String m_schema;

	protected String m_catalog;
	
	protected int m_transactionIsolation;
	
	/**
	 * Shared by every connection in the JVM; see getNextStmtSeqNum.
	 */
	private static int statementSeqNum = 0;

	/**
	 * The internal session
	 * 
	 */
	private ApiConnection m_session; 
	private jdbcDatabaseMetaData m_metaData = null;
	private collxnIntToObjHashtable m_registry = null;
	private int m_xaTransactionId = 0;
	//Soft cache of statements created by this Connection
	private collxnIntToObjHashtable m_statementCache;
    private jdbcConnectionHandle m_connectionHandle;
    private boolean m_handleDetached;

    private int m_connectionIndex;
	/**
	 * Set to true once registerStatement has checked the database for pool registration, so the
	 * check is not repeated.
	 */
	private boolean m_poolChecked;
	
    // statement counters
	int statementCount = 0;
	/**
	 * Counts cache entries whose statement had already been collected when closeStatements ran.
	 */
	int staleCount = 0;
}
