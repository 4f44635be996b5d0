package com.taldevex.jdbc;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Vector;

import javax.sql.ConnectionEvent;
import javax.sql.ConnectionEventListener;
import javax.sql.PooledConnection;
import javax.sql.StatementEventListener;

/**
 * A physical embedded connection kept by jdbcConnPoolManager. Clients get a
 * jdbcConnectionHandle over it; closing the handle tells the listeners,
 * which give the physical connection back to the pool.
 */
public class jdbcPooledConnection implements PooledConnection
{
	private Connection m_PhysicalConnection;
	private jdbcConnectionHandle m_Handle = null;
	private Vector m_Listeners = new Vector();

	/**
	 * Opens the physical connection for the given embedded URL and user. The
	 * embedded driver turns the URL into the form jdbcConnection reads; no
	 * driver is given to the connection, so it sets up the connection limit.
	 */
	public jdbcPooledConnection(String p_URL, String p_User, String p_Password) throws SQLException
	{
		m_PhysicalConnection = new jdbcEmbeddedDriver().getConnection(p_URL, p_User, p_Password, null);
	}

	/**
	 * @return the physical connection
	 */
	public Connection getPhysicalConnection()
	{
		return m_PhysicalConnection;
	}

	/**
	 * Makes a new handle over the physical connection, for a client that takes
	 * this connection out of the pool.
	 */
	public void setConnection() throws SQLException
	{
		m_Handle = new jdbcConnectionHandle(this, m_PhysicalConnection);
	}

	/**
	 * @return the handle over the physical connection, made if there is none
	 */
	public Connection getConnection() throws SQLException
	{
		if (m_Handle == null)
			setConnection();
		return m_Handle;
	}

	/**
	 * Closes the physical connection.
	 */
	public void close() throws SQLException
	{
		m_Handle = null;
		m_PhysicalConnection.close();
	}

	public void addConnectionEventListener(ConnectionEventListener p_Listener)
	{
		m_Listeners.addElement(p_Listener);
	}

	public void removeConnectionEventListener(ConnectionEventListener p_Listener)
	{
		m_Listeners.removeElement(p_Listener);
	}

	/**
	 * Statement events are not raised, so the listener is not kept.
	 */
	public void addStatementEventListener(StatementEventListener p_Listener)
	{
	}

	public void removeStatementEventListener(StatementEventListener p_Listener)
	{
	}

	/**
	 * Tells every listener that the client closed its handle; the next client
	 * gets a new handle.
	 */
	void notifyCloseToListeners()
	{
		m_Handle = null;
		ConnectionEvent event = new ConnectionEvent(this);
		Vector listeners = (Vector) m_Listeners.clone();
		for (int ii = 0; ii < listeners.size(); ii++)
			((ConnectionEventListener) listeners.elementAt(ii)).connectionClosed(event);
	}
}
