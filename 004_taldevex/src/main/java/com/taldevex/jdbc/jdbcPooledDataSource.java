/*
 * Holds connection settings set through bean setters and hands out connections: from the local
 * pool manager when no server name is set, otherwise from a network pool driver built around this
 * object. The same settings are exported as a JNDI Reference whose factory class name is this
 * class name with "Factory" appended. Logging, login timeouts and wrapping are not supported.
 */
package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.net.netJDBCPoolDriver;

import java.io.PrintWriter;
import java.io.Serializable;
import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.Reference;
import javax.naming.Referenceable;
import javax.naming.StringRefAddr;
import javax.sql.DataSource;

/**
 * jdbcPooledDataSource implements javax.sql.DataSource and
 * javax.naming.Referenceable so that it can be used 
 * in the JNDI version of the PointBase pooled connection driver.
 * This is the class that usually instantiated by the customer and the driver 
 * property set by setting the attributes e.g. db , user, password, servername, etc..
 */

public class jdbcPooledDataSource implements DataSource, Referenceable, Serializable
{

	/**
	 * Written into the Reference as "Version" and changed only through the package-private
	 * setVersion.
	 */
	private int			 m_Version  = 1;
	private String		 m_DatabaseName;
	private String		 m_Description;
	private String		 m_User;
	private String 		 m_Password;
	private String		 m_ServerName;
	private int			 m_PortNumber;
	private String		 m_DbIni;
	private int			 m_PoolSize;
	/**
	 * Being transient, this is not written when the object is serialized; it names both the
	 * Reference class and its factory.
	 */
	private transient String		 m_ClassName = "com.taldevex.jdbc.jdbcPooledDataSource";

	public String getDatabaseName()
	{
		return m_DatabaseName;
	}

	public Connection getConnection() throws SQLException
	{
		// Delegates with null user and password, so the two-argument overload still chooses
		// between local pool and network driver.
		return getConnection(null, null);
	}

	/**
	 * The data source itself is passed to either target together with the given credentials.
	 */
	public Connection getConnection(String user,String password) throws SQLException
	{
		// Without a server name the local pool manager is used, otherwise the network pool driver
		if(getServerName() == null)
			return jdbcConnPoolManager.getPoolManager().getConnection(this, user, password);
		else
			return new netJDBCPoolDriver(this).getConnection(user, password);
	}

	/**
	 *  Get the dbIni 
	 */	
	public String getDbIni()
	{
		return m_DbIni;
	}

	public int getLoginTimeout()
	{
		// Always reports 0; setLoginTimeout ignores its argument, so no timeout is ever kept.
		return 0;
	}

	public PrintWriter getLogWriter()
	{
		// No log writer is kept, since setLogWriter discards its argument.
		return null;
	}

	public String getPassword()
	{
		return m_Password;
	}

	/**
	 *  Get the pooSize
	 */		
	public int getPoolSize()
	{
		return m_PoolSize;
	}

	/**
	 *  Get the portNumber
	 */
	public int getPortNumber()
	{
		return m_PortNumber;
	}

	public final Reference getReference()
	{
		try
		{
			// Version and PortNumber are always added, while the other attributes are added only
			// when non-null, so an unset port is exported as "0".
			Reference ref = new Reference(m_ClassName, m_ClassName + "Factory", null);

			ref.add(new StringRefAddr("Version", new Integer(m_Version).toString()));

			if(getDatabaseName() != null)	
				ref.add(new StringRefAddr("DatabaseName", m_DatabaseName));

			if(m_Description != null)
				ref.add(new StringRefAddr("Description", m_Description));

			if(m_User != null)
				ref.add(new StringRefAddr("User", m_User));

			if(m_Password != null)
				ref.add(new StringRefAddr("Password", m_Password));

			if(m_ServerName != null)
				ref.add(new StringRefAddr("ServerName", m_ServerName));

			ref.add(new StringRefAddr("PortNumber", new Integer(m_PortNumber).toString()));

			if(m_DbIni != null)
				ref.add(new StringRefAddr("DbIni", m_DbIni));

			return ref;
		}
		catch(Exception e)
		{
			// Any failure prints a message and ends the JVM with status 1.
			System.out.println(" Excpetion in getReference : " + e);
			System.exit(1);
		}

		// Reached only to satisfy the compiler, because System.exit does not return normally.
		return null;
	}

	public String getServerName()
	{
		return m_ServerName;
	}

	public String getUser()
	{
		return m_User;
	}

	public void setDatabaseName(String databaseName)
	{
		m_DatabaseName = databaseName;
	}

	public void setDbIni(String ini)
	{
		m_DbIni = ini;
	}

	public void setDescription(String description)
	{
		m_Description = description;
	}

	public void setLoginTimeout(int seconds)
	{
	}

	public void setLogWriter(PrintWriter printwriter)
	{
	}

	public void setPassword(String password)
	{
		m_Password = password;
	}

	public void setPoolSize(int poolSize)
	{
		m_PoolSize = poolSize;
	}

	public void setPortNumber(int portNumber)
	{
		m_PortNumber = portNumber;
	}

	public void setServerName(String serverName)
	{
		m_ServerName = serverName;
	}

	public void setUser(String user)
	{
		m_User = user;
	}


	void setVersion(int newVersion)
	{
		m_Version = newVersion;
	}

	public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException
	{
		throw new java.sql.SQLFeatureNotSupportedException();
	}

	public boolean isWrapperFor(Class<?> p1) throws SQLException
	{
		// The method name is the message argument of the feature-not-supported exception, which is
		// converted to an SQLException and thrown.
		String s[] = { "isWrapperFor" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public <T> T unwrap(Class<T> p1) throws SQLException
	{
		String s[] = { "unwrap" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}
}
