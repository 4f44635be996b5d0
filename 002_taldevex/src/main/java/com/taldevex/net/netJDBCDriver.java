package com.taldevex.net;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileUtils;
import com.taldevex.jdbc.jdbcInfoDriver;
import com.taldevex.jdbc.jdbcUniversalDriver;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * JDBC driver for the network form of the PointBase URL. Embedded URLs are left to another driver.
 */
public class netJDBCDriver implements Driver, jdbcInfoDriver {	

	static {
		try {
			DriverManager.registerDriver(new netJDBCDriver());	

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Properties properties;
	private String url;
	private String serverName = null;

	// shortest URL accepted by acceptsURL
	private static String urlPrefix = "JDBC:PointBase://X/Y"; 

	private static String serverUrlPrefix = "JDBC:PointBase:server://X/Y"; 

	/**
	 * The URL and properties are stored before the check, so getURL and getProperties reflect the
	 * last call even for a rejected URL. Returning null lets DriverManager try other drivers.
	 */
	public synchronized Connection connect(String u, Properties p) throws SQLException 
	{
		url = u;
		properties = p;

		if (!acceptsURL(u)) {
			return null;
		}
	
		return getConnection(u, p.getProperty("user"), p.getProperty("password"), this);
	}

	public synchronized boolean acceptsURL(String u) throws SQLException {
		// Too short to be URL, return false
		if (u.length() < urlPrefix.length())
		{
			return false;
		}
		// check top 2 levels of URL
		StringTokenizer tokens = new StringTokenizer(u, ":", false);
		if (tokens.hasMoreTokens() && 
			tokens.nextToken().equalsIgnoreCase("JDBC")) 
		{
			if (tokens.hasMoreTokens() &&	
				tokens.nextToken().equalsIgnoreCase("PointBase"))
			{
				if (tokens.hasMoreTokens()) 
				{
					String proto = tokens.nextToken().toLowerCase();

					// check to see if the URL is of the form "jdbc:PointBase://embedded"
					if (proto.startsWith("//embedded")) 
					{
						return false;
					}

					if (proto.startsWith("//"))
					{
						return true;
					}

					if (proto.startsWith("server"))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Always returns an empty array.
	 */
	public synchronized DriverPropertyInfo [] getPropertyInfo(String u, Properties p) 
		throws SQLException 
	{
		return new DriverPropertyInfo[] {};
	}

	public synchronized int getMajorVersion() {
		return 5;			
	}

	public int getMinorVersion() {
		return 3;		
	}

	public boolean jdbcCompliant() {
		return true;
	}

	/**
	 * A null or empty user falls back to the user.name property. Failing to read it becomes error
	 * 25419.
	 */
	public synchronized netJDBCConnection getConnection
		(String url, String user, String password, Driver d)
		throws SQLException 
	{
		if ((user == null) || (user.equals(""))) {
			try {
				user = FileUtils.getSystemProperty("user.name"); 

			} catch (IOException ioe) {
				dbexcpException e = new dbexcpException
					(dbexcpException.dbexcpIOException, ioe.getMessage());
				throw e.getSQLException();
			}
		}

		// parseUrl returns null for embedded or unknown forms, and that null is passed on as the
		// server ID.
		String serverID = parseUrl(url);
		if( jdbcUniversalDriver.m_isJDBC30 == true )
			return new netJDBCConnection30(serverID, user, password, d);
		else
			return new netJDBCConnection( serverID, user, password, d );
	}	

	public String getURL() {
		return url;
	}

	public Properties getProperties() {
		return properties;
	}

	/**
	 * Returns the URL unchanged for the "//" form and rewrites the "server" form. Otherwise it
	 * returns null.
	 */
	private String parseUrl(String u) {
		StringTokenizer tokens = new StringTokenizer(u, ":", false);
		String serverID = null;
		String dbName = "";

		// check top 2 levels of URL
		if (tokens.hasMoreTokens() && 
			tokens.nextToken().equalsIgnoreCase("JDBC")) 
		{
			if (tokens.hasMoreTokens() && 	
				tokens.nextToken().equalsIgnoreCase("PointBase"))
			{
				// check if part 3 is valid
				if (tokens.hasMoreTokens()) 
				{
					// get and convert to lower case the 3rd part of the URL
					String proto = tokens.nextToken().toLowerCase();

					if( proto.startsWith( "//" ) )
					{
						// check to see if the URL is of the form "jdbc:PointBase://embedded"
						if (proto.startsWith("//embedded"))
						{
							return null;
						}
						else 
						{
							// assume network driver
							return u;
						}
					} 
					// "server" form: rewrite to the "//" form
					else if( proto.startsWith( "server" ) )
					{
						String oldPrefix = "JDBC:PointBase:server://";

						String newPrefix = "jdbc:PointBase://";

						// and create the new url
						return newPrefix + u.substring( oldPrefix.length() );
					} 
					else 
					{	
						return null;
					}
				}
			}
		}
		return serverID;
	}

    // JDBC methods of later versions than this driver implements: not supported.

    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException
    {
        SQLException e = new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getParentLogger()").getSQLException();
        throw new java.sql.SQLFeatureNotSupportedException(e.getMessage(), e.getSQLState(), e.getErrorCode());
    }
}
