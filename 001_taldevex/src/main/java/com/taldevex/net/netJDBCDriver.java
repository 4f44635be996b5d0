/*
 * Client-side JDBC driver that recognises the network URL forms and opens netJDBCConnection
 * objects. connect checks a URL with acceptsURL, returns null for URLs it does not handle, and
 * otherwise passes the user and password properties to getConnection. getConnection falls back to
 * the system user name when none is given. It also rewrites the "server" URL form into the
 * "//host" form through convertServerUrl before building the connection.
 */
package com.taldevex.net;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.jdbc.jdbcDriver;

import java.io.IOException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Client driver for Net Driver. 
 *
 */

public class netJDBCDriver extends jdbcDriver
{

    /**
     * Properties of the most recent connect call, stored even when the URL is then rejected.
     */
    private Properties connectionProperties;
    /**
     * URL of the most recent connect call, returned by getURL; null until connect runs.
     */
    private String url = null;

    // format: JDBC:PointBase://host[:port]/dbname
    private static String urlPrefix = "JDBC:PointBase://X/Y";
	    
    public netJDBCDriver()
    {
    }

    public synchronized Connection connect(String url, Properties info)
        throws SQLException
    {
	this.url = url;
	this.connectionProperties = info;

	// Returning null rather than throwing follows the JDBC Driver contract, so DriverManager can
	// try other drivers.
	if (!this.acceptsURL(url))
	    return null;

	return (getConnection ( url, 
				info.getProperty("user"), 
				info.getProperty("password"), 
				this ));
    }

    /**
     * The URL is split on colons. The first token must be JDBC and the second the subprotocol name
     * used in urlPrefix, both ignoring case, and the third must start with "//" or "server". For
     * example, a tail of "://host:9092/db" gives the third token "//host" and is accepted. URLs
     * shorter than the 20-character urlPrefix are rejected before tokenizing.
     */
    public synchronized boolean acceptsURL(String url)
         throws SQLException
    {
	// accept URLs of the form "jdbc:PointBase://..." or
	// "jdbc:PointBase:server...", case insensitive.

	boolean rc = false;

	// check length
	if (url.length() < urlPrefix.length())
	    return rc;

	StringTokenizer st = new StringTokenizer (url, ":", false);
	String token;

	if (st.hasMoreTokens())
	{
	    token = st.nextToken();
	    if (token.equalsIgnoreCase("JDBC"))
	    {
		if (st.hasMoreTokens())
		{
                    token = st.nextToken();
                    if (token.equalsIgnoreCase("PointBase"))
                    {
                        if (st.hasMoreTokens())
                        {
                            token = st.nextToken().toLowerCase(Locale.ENGLISH);
                            if (token.startsWith("//"))
                                rc = true;
                            else if (token.startsWith("server"))
                                rc = true;
                        }
                    }
		}
	    }
	}

	return rc;
    }

    /**
     * Callers may reach this directly without connect, in which case the url and
     * connectionProperties fields are left as they were.
     */
    public synchronized Connection getConnection
    (
	String url, 
	String user, 
	String password,
	Driver parentDriver
    )
    	throws SQLException
    {
	String username = user;
	String pwd = password;

	// A null or empty user is replaced by the user.name property. If reading it fails, the
	// IOException becomes dbexcpException 25419 and is thrown as its SQLException. The password is
	// passed on unchanged, even when null.
	if (user == null || user.equals("")) 
	{
	    try
	    {
		username = filePrivilegedAccess.getProperty("user.name");
	    }
	    catch (IOException exc)
	    {
		dbexcpException e =
		    new dbexcpException(25419, 
					exc.getMessage());
		throw e.getSQLException();
	    }
	}

	String dbname = convertServerUrl(url);

   	return new netJDBCConnection(dbname, username, pwd, parentDriver);
    }

    public String getURL()
    {
      	return url;
    }

    private String convertServerUrl(String url)
    {
	// format: jdbc:PointBase://host[:port]/dbname

	StringTokenizer st = new StringTokenizer (url, ":", false);
	String token;
	String dbname = url;

	if (st.hasMoreTokens())
	{
	    token = st.nextToken();
	    if (token.equalsIgnoreCase("JDBC"))
	    {
		if (st.hasMoreTokens())
		{
		    token = st.nextToken();
		    if (token.equalsIgnoreCase("PointBase"))
		    {
			if (st.hasMoreTokens())
			{
			    token = st.nextToken().toLowerCase(Locale.ENGLISH);
			    if (token.startsWith("server"))
			    {
				dbname = "jdbc:PointBase://" + url.substring("JDBC:PointBase:server://".length());
			    }
			}
		    }
		}
	    }
	}

	return dbname;
    }
}
