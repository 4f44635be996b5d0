package com.taldevex.jdbc;

import com.taldevex.session.sessionManager;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
* The jdbcDriver implements <code>java.sql.Driver</code>.  It is
* the core implementation of the JDBC driver for the embedded PointBase
* database.
*/

public class jdbcDriver
    implements java.sql.Driver, jdbcInfoDriver
{
    protected Properties properties;
    protected String url;

    // Shortest URL that can be accepted
    private static String urlPrefix = "JDBC:PointBase:X";

    /**
     * The driver registers itself when the class loads, so loading the class is enough to make it
     * known to DriverManager. If registration fails, the trace is only printed and the class still
     * loads.
     */
    static
    {
	try
	{
	    DriverManager.registerDriver(new jdbcDriver());
	}
	catch(Exception e)
	{
	    e.printStackTrace();
	}
    }

    /**
     * The URL and properties are stored before the URL is checked, so getURL and getProperties
     * show the last call even when it returned null. Under the JDBC Driver contract, null lets
     * DriverManager try other drivers. The info argument must not be null.
     */
    public java.sql.Connection connect(String url, Properties info)
	throws SQLException
    {
	this.url = url;
	this.properties = info;
        if(!(acceptsURL(url)))
            return null;
	
	// Connections made through connect() of this class use the
	// embedded driver.
	sessionManager.getSessionManager().setNewEmbeddedFlag(true);
	
	return getConnection(url, info.getProperty("user"),
			     info.getProperty("password"), this);
    }
    
    // Instance to verify jdbc: syntax.
    public boolean acceptsURL(String url) throws SQLException
    {
	// The tokenizer returns the ":" delimiters as tokens, so each separator is checked explicitly.
	// "jdbc:pointbase:server" is accepted only if nothing follows it. "jdbc:pointbase:embedded"
	// must have something after it.
	String urlScheme = "";

	// Check for it's an absolute minimum...
	if(url.length() < urlPrefix.length())
	    return(false);
	// Micro URLs are not accepted by this driver
	if(url.startsWith("jdbc:pointbase:micro:"))
	    return(false);
	
	// It could be embedded or server
	StringTokenizer urlTokens = new StringTokenizer(url, ":", true);
	if(!urlTokens.hasMoreTokens())
	    return(false);
	if(urlTokens.nextToken().equalsIgnoreCase("JDBC"))
	{
	    if(!urlTokens.hasMoreTokens())
		return(false);
	    if(!urlTokens.nextToken().equalsIgnoreCase(":"))
		return(false);
	}
	else
	    return(false);
	if(!urlTokens.hasMoreTokens())
	    return(false);
	if(urlTokens.nextToken().equalsIgnoreCase("PointBase"))
	{
	    if(!urlTokens.hasMoreTokens())
		return(false);
	    if(!urlTokens.nextToken().equalsIgnoreCase(":"))
		return(false);
	}
	else
	    return(false);

	if(!urlTokens.hasMoreTokens())
	    return(false);

	// Next part of URL could be embedded, server, or driver...
	urlScheme = urlTokens.nextToken().toLowerCase();

	// accept new embedded format URLs
	if(urlScheme.startsWith("//" + jdbcConstants.EMBEDDED_TOKEN))
	    return true;

	// Is it server?
	if(urlScheme.equalsIgnoreCase(jdbcConstants.SERVER_TOKEN))
	{
	    if(urlTokens.hasMoreTokens())
		return(false);
	    else
		return(true);
	}
	// Is it embedded?
	if(urlScheme.equalsIgnoreCase(jdbcConstants.EMBEDDED_TOKEN))
	{
	    if(!urlTokens.hasMoreTokens())
		return(false);
	    else
		return(true);
	}
	// Any "//" scheme other than "//embedded" is rejected. The scheme is lower-cased, so the
	// startsWith check above ignores case.
	if(urlScheme.startsWith("//"))
	    return(false);
	// Is it NOT oracle?
	if(urlScheme.equalsIgnoreCase("oracle"))
	    return(false);
	// Is it NOT sqlserver?
	if(urlScheme.equalsIgnoreCase("sqlserver"))
	    return(false);
	// Any other third component is accepted, for example a database name given directly after
	// "jdbc:pointbase:".
	return(true);
    }

    public java.sql.DriverPropertyInfo[] getPropertyInfo(String url, 
							 Properties info)
	throws SQLException
    {
	// The driver advertises no connection properties and always returns an empty array.
	return(new DriverPropertyInfo[0]);
    }

    public int getMajorVersion()
    {
	return(jdbcConstants.majorVersion);
    }

    public int getMinorVersion()
    {
	return(jdbcConstants.minorVersion);
    }

    public boolean jdbcCompliant()
    {
	return(true);
    }

    /**
     * Driver definition dependent method.  Returns the connection for
     * the given URL, using the JDBC 3.0 connection when available.
     */
    public jdbcConnection getConnection(String url, String user,
					String password, 
					Driver driver) throws SQLException
    {
	// handle URLs with jdbc:pointbase:embedded:
	url = normalizeUrl(url);
	// The flag chooses whether a JDBC 3.0 or a plain connection is created. Both get the
	// normalized URL.
	if (jdbcUniversalDriver.m_isJDBC30)
	   return(new jdbcConnection30(url, user,
				     password, driver, false, false));
	else
	   return(new jdbcConnection(url, user,
				     password, driver, false, false));	   
    }

    public String getURL()
    {
	return(url);
    }

    public Properties getProperties()
    {
	return(properties);
    }

    // normalize URLs that contain embedded token

    private String normalizeUrl(String url)
    {
	StringTokenizer urlTokens = new StringTokenizer(url, ":", false);
	String urlScheme = "";
	String returnString = url;
	String embeddedPrefix = "";


	// parse until we get the embedded token
	if(!urlTokens.hasMoreTokens())
	    return(returnString);
	if(urlTokens.nextToken().equalsIgnoreCase("JDBC"))
	{
	    if(!urlTokens.hasMoreTokens())
		return(returnString);
	}
	else
	    return(returnString);
	if(urlTokens.nextToken().equalsIgnoreCase("PointBase"))
	{
	    if(!urlTokens.hasMoreTokens())
		return(returnString);
	}
	else
	    return(returnString);

	if(!urlTokens.hasMoreTokens())
	    return(returnString);

	// Next part of URL could be embedded
	urlScheme = urlTokens.nextToken().toLowerCase();

	// accept new embedded format URLs
	if(urlScheme.startsWith("//" + jdbcConstants.EMBEDDED_TOKEN))
        {
	    // split off the new format
	    embeddedPrefix = "jdbc:PointBase://" + jdbcConstants.EMBEDDED_TOKEN + "/";
	    url.substring(embeddedPrefix.length());
	    returnString = "jdbc:PointBase:" + url.substring(embeddedPrefix.length());
        }
	// Is it embedded?
	else if(urlScheme.equalsIgnoreCase(jdbcConstants.EMBEDDED_TOKEN))
        {
	    // split off the embedded token
	    embeddedPrefix = "JDBC:PointBase:" + jdbcConstants.EMBEDDED_TOKEN + ":";
	    url.substring(embeddedPrefix.length());
	    returnString = "jdbc:PointBase:" + url.substring(embeddedPrefix.length());
	}

	return(returnString);
    }
}
