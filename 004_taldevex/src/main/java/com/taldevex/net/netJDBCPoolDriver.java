package com.taldevex.net;

import com.taldevex.jdbc.jdbcPooledDataSource;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Opens connections for a jdbcPooledDataSource that names a server: each
 * connection is a network connection to the data source's server, port and
 * database.
 */
public class netJDBCPoolDriver
{
	private jdbcPooledDataSource m_DataSource;

	public netJDBCPoolDriver(jdbcPooledDataSource p_DataSource)
	{
		m_DataSource = p_DataSource;
	}

	/**
	 * Connects as the given user; a null user or password is taken from the
	 * data source by the connection.
	 */
	public Connection getConnection(String p_User, String p_Password) throws SQLException
	{
		return new netJDBCConnection(m_DataSource, p_User, p_Password);
	}
}
