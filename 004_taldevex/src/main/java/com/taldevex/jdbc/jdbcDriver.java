package com.taldevex.jdbc;

import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Logger;

public class jdbcDriver implements Driver, jdbcInfoDriver
{
	protected java.util.Properties m_info;
	protected java.lang.String m_url;
	private static String m_minimumURL =
		"JDBC:"+"PointBase"+":X";

	/**
	 Registers the driver with the DriverManager
	 when the class is loaded.
	*/
	static
	{
		try
		{
			// Registered when the class is loaded, so Class.forName on this class is enough to
			// register it.
			java.sql.DriverManager.registerDriver(new jdbcDriver());

			/**
			  - Set the maximum number of connections.
			*/
			com.taldevex.dbga.dbgaProperties.setPropertiesMaxConnections(
				1
			);
		}
		catch (Exception e)
		{
			// Registration failure is only printed; class loading still goes on.
			e.printStackTrace();
		}  // End catch ()
	}

	/**
		@see java.sql.Driver#connect
	*/
	public java.sql.Connection connect(java.lang.String url, java.util.Properties info) throws java.sql.SQLException
	{
		// Stored before the URL check, so getURL and getProperties show the last attempt even when
		// it was rejected.
		m_url = url;
		m_info = info;

		if (acceptsURL(url) == false)
		{
			return null;
		}

		// Null info throws NullPointerException; missing user or password are passed as null.
		return getConnection (
			url,
			info.getProperty("user"),
			info.getProperty("password"),
			this
		);
	}
	/**
		@see java.sql.Driver#jdbcCompliant
	*/
	public boolean jdbcCompliant()
	{
		return true;
	}
	/**
	 * Accepts URLs of the form JDBC:PointBase:name, ignoring case,
	 * where name does not start with a double slash.
	 */
	public boolean acceptsURL(String url) throws SQLException
	{
		// Too short to be a PointBase URL
		if (url.length() < m_minimumURL.length())
		{
			return false;
		}
		else
		{
			// We apply the tokenizer, and check prots
			StringTokenizer st = new StringTokenizer(url, ":", false);

			// Is the first token equals to JDBC
			if (st.hasMoreTokens())
			{
				String checkString = st.nextToken();

				if (checkString.equalsIgnoreCase ("JDBC") == false)
				{
					// This is not a JDBC connection string
					return false;
				}
			}
			else
			{
				return false;
			}

			// Is the second token equals to PointBase
			if (st.hasMoreTokens())
			{
				if (st.nextToken().equalsIgnoreCase ("PointBase") == false)
				{
					return false;
				}
			}
			else
			{
				return false;
			}

			// The third token should always be different that a double slash
			if (st.hasMoreTokens())
			{
				// Only the third token is checked; "//" there marks a network-style URL, which
				// this method rejects.
				if (st.nextToken().startsWith("//") == true)
				{
					// This is probably for another JDBC driver
					return false;
				}
				else
				{
					return true;
				}
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * @see java.sql.Driver#getPropertyInfo
	 */
	public java.sql.DriverPropertyInfo[] getPropertyInfo (
		java.lang.String url,
		java.util.Properties info
	) throws java.sql.SQLException
	{
		// No connection properties are described.
		return new DriverPropertyInfo[0];
	}
	public Properties getProperties()
	{
		return m_info;
	}
	/**
		@see java.sql.Driver#getMajorVersion
	*/
	public int getMajorVersion()
	{
		return jdbcConstants.majorVersion;
	}

	/**
		@return the URL of the last connect call
	*/
	public String getURL ()
	{
		return m_url;
	}

	/**
	 * Creates a new connection.
	 * @return com.taldevex.jdbc.jdbcConnection
	 * @param URL java.lang.String
	 * @param user java.lang.String
	 * @param pwd java.lang.String
	 * @param driver java.sql.Driver
	 */
	public jdbcConnection getConnection(
		String URL,
		String user,
		String pwd,
		Driver driver
	)
				throws SQLException
	{
		// The flag chooses whether a JDBC 3.0 or a plain connection is created.
		if (jdbcUniversalDriver.m_isJDBC30)
			return new jdbcConnection30(URL, user, pwd, driver);
		return new jdbcConnection(URL, user, pwd, driver);
	}

	/**
		@see java.sql.Driver#getMinorVersion
	*/
	public int getMinorVersion()
	{
		return jdbcConstants.minorVersion;
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
