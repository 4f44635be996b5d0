package com.taldevex.jdbc;

import com.taldevex.transxn.transxnXaResource;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.util.Map;

/**
 * Connection handle handed out by a pooled connection; forwards calls
 * to the underlying connection.
 */
public class jdbcConnectionHandle implements Connection
{
	private Connection m_Connection;
	private jdbcPooledConnection m_PooledConnection;
	private boolean m_IsXAConnection;
	
	/**
	 * Constructor for jdbcConnectionHandle
	 */
	public jdbcConnectionHandle(jdbcPooledConnection p_PooledConnection, Connection p_Connection) throws SQLException
	{
		// The constructor throws NullPointerException, not SQLException, for either null argument.
		m_Connection = p_Connection;
		if(m_Connection == null)
			throw new NullPointerException("Null Parameters given");
		
		m_PooledConnection = p_PooledConnection;
		if(m_PooledConnection == null)
			throw new NullPointerException("Null Parameters given");
		
		// The XA flag is read once here. Later changes on the underlying connection are not
		// reflected in this handle.
		m_IsXAConnection = ((transxnXaResource)p_Connection).isXAConnection();
	}

	/**
	 * This method clears the warnings.
	 * This method forwards the call to underlying connection
	 */
	public void clearWarnings() throws SQLException
	{
		validate();
		m_Connection.clearWarnings();
	}
	
	/**
	 * This method closes the handle. It notifies the listeners of the
	 * pooled connection, closes the XA part of the underlying connection
	 * and detaches this handle from it.
	 */
	public void close() throws SQLException
	{
		// A second close on the same handle fails with "Invalid Connection".
		validate();
		// Listeners are told first. If closeXA then throws, they have already been notified, but
		// m_Connection is still set.
		m_PooledConnection.notifyCloseToListeners();
		((transxnXaResource)m_Connection).closeXA();
		// Detaching makes every later call on this handle fail in validate. The physical
		// connection itself stays open for reuse by the pool.
		m_Connection = null;
	}
	
	/**
	 * This method forwards the call to underlying connection 
	 * to commit the changes to database.
	 */
	public void commit() throws SQLException
	{
		validate();
		validXAOperation();
		m_Connection.commit();
	}
	
	/**
	 * This method forwards the call to underlying connection 
	 * and returns a Statement object.
	 */
	public Statement createStatement() throws SQLException
	{
		validate();
		return m_Connection.createStatement();
	}
	
	/**
	 * This method forwards the call to underlying connection
	 * and returns a Statement for the requested type of ResultSet.
	 */
	public Statement createStatement(int p_Type, int p_Concurrency) 
												throws SQLException
	{
		validate();
		return m_Connection.createStatement(p_Type,p_Concurrency);
	}
	
	/**
	 * This method forwards the call to underlying connection
	 * to get the autocommit state.
	 */
	public boolean getAutoCommit() throws SQLException
	{
		validate();
		return m_Connection.getAutoCommit();
	}
	
	 /**
     * Returns the catalog name of the database
     */
	public String getCatalog() throws SQLException
	{
		validate();
		return m_Connection.getCatalog();
	}

	/**
	 * This method forwards the call to underlying connection
	 * and returns a DatabaseMetaData object for database.
	 */
	public DatabaseMetaData getMetaData() throws SQLException
	{
		validate();
		return m_Connection.getMetaData();
	}

	/**
	 * This method forwards the call to underlying connection
	 * to get the transaction isolation level for this connection.
	 */
	public int getTransactionIsolation() throws SQLException
	{
		validate();
		return m_Connection.getTransactionIsolation();
	}

	public Map getTypeMap() throws SQLException
	{
		validate();
		return m_Connection.getTypeMap();
	}

	/**
	 * This method forwards the call to underlying connection
	 * and returns the warnings.
	 */
	public SQLWarning getWarnings() throws SQLException
	{
		validate();
		return m_Connection.getWarnings();
	}

	/**
	 * This method forwards the call to underlying connection 
	 * to check the current state of connection.
	 */
	public boolean isClosed() throws SQLException
	{
		// A closed handle is closed.
		if(m_Connection == null)
			return true;
		return m_Connection.isClosed();
	}

	/**
	 * This method forwards the call to underlying connection 
	 * to check the current read only state of the connection.
	 */
	public boolean isReadOnly() throws SQLException
	{
		validate();
		return m_Connection.isReadOnly();
	}

	/**
     * To convert the user-defined JDBC code into a native
     * sql specific to database engine.
     */
	public String nativeSQL(String p_SQL) throws SQLException
	{
		validate();
		return m_Connection.nativeSQL(p_SQL);
	}

	/**
	 * To create a CallableStatement to call stored procedures.
	 * The CallableStatement object have methods to hold input 
	 * and output parameters.
	 */
	public CallableStatement prepareCall(String p_SQL) throws SQLException
	{
		validate();
		return m_Connection.prepareCall(p_SQL);
	}

	/**
	 * To create a CallableStatement whose result sets have the
	 * requested type and concurrency.
	 */
	public CallableStatement prepareCall(String p_SQL,
										 int p_ResultSetType,
										 int p_ResultSetConcurrency)
										 throws SQLException
	{
		validate();
		return m_Connection.prepareCall(p_SQL,p_ResultSetType,p_ResultSetConcurrency);
	}

	/**
	 * This method forwards the call to underlying connection
	 * and returns a prepared statement based on p_SQL to
	 * send the parameterised sql statement to database.
	 */
	public PreparedStatement prepareStatement(String p_SQL)
												throws SQLException
	{
		validate();
		return m_Connection.prepareStatement(p_SQL);
	}

	/**
     * To create a preparedStatement that will provide ResultSet
	 * results of requested concurrency and scroollability.
     */
	public PreparedStatement prepareStatement(String p_SQL,
											  int p_ResultSetType,
											  int p_ResultSetConcurrency)
											  throws SQLException
	{
		validate();
		return m_Connection.prepareStatement(p_SQL,p_ResultSetType,p_ResultSetConcurrency);
	}

	/**
	 * This method forwards the call to underlying connection
	 * to roll back the transactions.
	 */
	public void rollback() throws SQLException
	{
		validate();
		validXAOperation();
		m_Connection.rollback();
	}

	/**
	 * This method forwards the call to underlying connection
	 * to set a state of AutoCommit to either true or false.
	 */
	public void setAutoCommit(boolean p_AutoCommit) throws SQLException
	{
		validate();
		m_Connection.setAutoCommit(p_AutoCommit);
	}

	/**
	 * This method forwards the call to underlying connection
	 * to set the catalog name.
	 */
	public void setCatalog(String p_Catalog) throws SQLException
	{
		validate();
		m_Connection.setCatalog(p_Catalog);
	}

	/**
	 * This method forwards the call to underlying connection
	 * to select read-only or non-read-only mode.
	 */
	public void setReadOnly(boolean p_ReadOnly) throws SQLException
	{
		validate();
		m_Connection.setReadOnly(p_ReadOnly);
	}

	/**
	 * This method forwards the call to underlying connection 
	 * to set the transaction isolation to the specified isolation
	 * level for this connection.
	 */
	public void setTransactionIsolation(int p_TransactionIsolation)
										throws SQLException
	{
		validate();
		m_Connection.setTransactionIsolation(p_TransactionIsolation);
	}

	/**
	 * This method forwards the call to underlying connection
	 * to set the type map.
	 */
	public void setTypeMap(Map p_TypeMap) throws SQLException
	{
		validate();
		m_Connection.setTypeMap(p_TypeMap);
	}

	/**
	 * Returns the physical connection of the pooled connection behind this handle.
	 */
	public jdbcConnection getPhysicalConnection()
	{
		return (jdbcConnection) m_PooledConnection.getPhysicalConnection();
	}

	/**
	 * This method verifies whether the physical connection is opened or closed.
	 */
	private void validate() throws SQLException
	{
		// Only this handle's own reference is checked, not the state of the physical connection it
		// forwards to.
		if(m_Connection == null)
			throw new SQLException("Invalid Connection");
	}

	/**
	 * This method rejects the operation if the physical connection
	 * is an XAConnection.
	 */
	private void validXAOperation() throws SQLException
	{
		if(m_IsXAConnection)
			throw new SQLException("Invalid Operation on XAConnection");
		
	}

	public void abort(java.util.concurrent.Executor p1) throws SQLException
	{
		validate();
		m_Connection.abort(p1);
	}

	public java.sql.Array createArrayOf(String p1, Object[] p2) throws SQLException
	{
		validate();
		return m_Connection.createArrayOf(p1, p2);
	}

	public java.sql.Blob createBlob() throws SQLException
	{
		validate();
		return m_Connection.createBlob();
	}

	public java.sql.Clob createClob() throws SQLException
	{
		validate();
		return m_Connection.createClob();
	}

	public java.sql.NClob createNClob() throws SQLException
	{
		validate();
		return m_Connection.createNClob();
	}

	public java.sql.SQLXML createSQLXML() throws SQLException
	{
		validate();
		return m_Connection.createSQLXML();
	}

	public java.sql.Statement createStatement(int p1, int p2, int p3) throws SQLException
	{
		validate();
		return m_Connection.createStatement(p1, p2, p3);
	}

	public java.sql.Struct createStruct(String p1, Object[] p2) throws SQLException
	{
		validate();
		return m_Connection.createStruct(p1, p2);
	}

	public java.util.Properties getClientInfo() throws SQLException
	{
		validate();
		return m_Connection.getClientInfo();
	}

	public String getClientInfo(String p1) throws SQLException
	{
		validate();
		return m_Connection.getClientInfo(p1);
	}

	public int getHoldability() throws SQLException
	{
		validate();
		return m_Connection.getHoldability();
	}

	public int getNetworkTimeout() throws SQLException
	{
		validate();
		return m_Connection.getNetworkTimeout();
	}

	public String getSchema() throws SQLException
	{
		validate();
		return m_Connection.getSchema();
	}

	public boolean isValid(int p1) throws SQLException
	{
		validate();
		return m_Connection.isValid(p1);
	}

	public boolean isWrapperFor(Class<?> p1) throws SQLException
	{
		validate();
		return m_Connection.isWrapperFor(p1);
	}

	public java.sql.CallableStatement prepareCall(String p1, int p2, int p3, int p4) throws SQLException
	{
		validate();
		return m_Connection.prepareCall(p1, p2, p3, p4);
	}

	public java.sql.PreparedStatement prepareStatement(String p1, int[] p2) throws SQLException
	{
		validate();
		return m_Connection.prepareStatement(p1, p2);
	}

	public java.sql.PreparedStatement prepareStatement(String p1, String[] p2) throws SQLException
	{
		validate();
		return m_Connection.prepareStatement(p1, p2);
	}

	public java.sql.PreparedStatement prepareStatement(String p1, int p2, int p3, int p4) throws SQLException
	{
		validate();
		return m_Connection.prepareStatement(p1, p2, p3, p4);
	}

	public java.sql.PreparedStatement prepareStatement(String p1, int p2) throws SQLException
	{
		validate();
		return m_Connection.prepareStatement(p1, p2);
	}

	public void releaseSavepoint(java.sql.Savepoint p1) throws SQLException
	{
		validate();
		m_Connection.releaseSavepoint(p1);
	}

	public void rollback(java.sql.Savepoint p1) throws SQLException
	{
		validate();
		m_Connection.rollback(p1);
	}

	public void setClientInfo(String p1, String p2) throws java.sql.SQLClientInfoException
	{
		if(m_Connection == null)
			throw new java.sql.SQLClientInfoException("Invalid Connection", null);
		m_Connection.setClientInfo(p1, p2);
	}

	public void setClientInfo(java.util.Properties p1) throws java.sql.SQLClientInfoException
	{
		if(m_Connection == null)
			throw new java.sql.SQLClientInfoException("Invalid Connection", null);
		m_Connection.setClientInfo(p1);
	}

	public void setHoldability(int p1) throws SQLException
	{
		validate();
		m_Connection.setHoldability(p1);
	}

	public void setNetworkTimeout(java.util.concurrent.Executor p1, int p2) throws SQLException
	{
		validate();
		m_Connection.setNetworkTimeout(p1, p2);
	}

	public java.sql.Savepoint setSavepoint() throws SQLException
	{
		validate();
		return m_Connection.setSavepoint();
	}

	public java.sql.Savepoint setSavepoint(String p1) throws SQLException
	{
		validate();
		return m_Connection.setSavepoint(p1);
	}

	public void setSchema(String p1) throws SQLException
	{
		validate();
		m_Connection.setSchema(p1);
	}

	public <T> T unwrap(Class<T> p1) throws SQLException
	{
		validate();
		return m_Connection.unwrap(p1);
	}
}
