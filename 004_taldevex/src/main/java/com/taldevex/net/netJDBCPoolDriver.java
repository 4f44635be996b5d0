package com.taldevex.net;

import com.taldevex.jdbc.jdbcPooledDataSource;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * Opens connections for a jdbcPooledDataSource that names a server: the
 * connection goes through the network driver to the data source's server,
 * port and database.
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
	 * data source.
	 */
	public Connection getConnection(String p_User, String p_Password) throws SQLException
	{
		if (p_User == null)
			p_User = m_DataSource.getUser();
		if (p_Password == null)
			p_Password = m_DataSource.getPassword();

		StringBuffer url = new StringBuffer("jdbc:pointbase://").append(m_DataSource.getServerName());
		if (m_DataSource.getPortNumber() != 0)
			url.append(":").append(m_DataSource.getPortNumber());
		url.append("/").append(m_DataSource.getDatabaseName());
		if (m_DataSource.getDbIni() != null)
			url.append(";").append(m_DataSource.getDbIni());

		netJDBCDriver driver = new netJDBCDriver();
		return driver.getConnection(url.toString(), p_User, p_Password, driver);
	}
}
