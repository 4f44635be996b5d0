/*
 * Registers one instance with DriverManager when the class loads, then serves connect requests.
 * connect stores the URL and properties on the instance, filters the URL through acceptsURL, sets
 * the session manager's new-embedded flag and passes the user and password properties to
 * getConnection. getConnection rewrites embedded-style URLs to the short form through
 * normalizeUrl, then builds a jdbcConnection30 or a plain jdbcConnection depending on
 * jdbcUniversalDriver.m_isJDBC30. The subclasses override acceptsURL, connect and getConnection to
 * route through their own versions.
 */
package com.taldevex.jdbc;

import com.taldevex.session.sessionManager;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

public class jdbcDriver implements java.sql.Driver, jdbcInfoDriver {


	/**
	 * These hold the arguments of the latest connect call on this instance. They are set before
	 * the URL is checked, so a rejected URL still replaces them.
	 */
	protected Properties connectionProperties; // connection properties passed to connect
	protected String url;  // url passed to connect

    /**
     * Only its length is used: acceptsURL rejects any URL shorter than its 16 characters at once.
     */
    private static String      urlPrefix = "JDBC:PointBase:X";

    /* register a new driver when the class is loaded
     */
    static
    {
        try {
            // Any failure here is printed and swallowed, so class loading still completes even
            // though no driver was registered.
            DriverManager.registerDriver(new jdbcDriver());
        } catch (Exception ex) {
			ex.printStackTrace();
        }
    }

    public
    jdbcDriver()
    {
    }

    public Connection
    connect(String url, Properties connectionProperties)
    throws SQLException
    {
    	this.url = url;
    	this.connectionProperties = connectionProperties;
            
        // Under the DriverManager contract, returning null lets the next registered driver try the
        // URL instead of failing the request.
        if (!acceptsURL(url)) {
            return null;
        }
        sessionManager.getSessionManager().setNewEmbeddedFlag(true);
        jdbcConnection connection = getConnection( url, connectionProperties.getProperty("user"),
                                    connectionProperties.getProperty("password"), this);
        return connection;
    }

    public boolean
    acceptsURL(String url)
    throws SQLException
    {

      if (url.length() < urlPrefix.length())
          return false;
      // micro urls are not handled by this driver
      if (url.startsWith("jdbc:pointbase:micro:"))
        return false;
     
      // Delimiters are returned as tokens, so the walk must see JDBC, ':', PointBase and ':' in
      // turn. For example, "jdbc:pointbase:server" yields exactly those plus "server" and is
      // accepted, while "jdbc:pointbase:server:x" has a token left over and is rejected.
      StringTokenizer tok = new StringTokenizer(url,":",true);
      String token = "";
      if (tok.hasMoreTokens()) {
        // jdbc
        token = tok.nextToken();
        if (token.equalsIgnoreCase("JDBC") && tok.hasMoreTokens()) {
          // jdbc:
          token = tok.nextToken();
          if (token.equalsIgnoreCase(":") && tok.hasMoreTokens()) {
            // jdbc:pointbase
            token = tok.nextToken();
            if (token.equalsIgnoreCase("PointBase") && tok.hasMoreTokens()) {
              // jdbc:pointbase:
              token = tok.nextToken();
              if (token.equalsIgnoreCase(":") && tok.hasMoreTokens()) {
                // server or embedded
                token = tok.nextToken().toLowerCase();
                if (token.startsWith("//embedded")) {
                  // PURE driver
                  return true;
                }

                if (token.equalsIgnoreCase("server")) {
                  // server driver
                  if (tok.hasMoreTokens())
                    return false; // bad url
                  else
                    return true; // this allows "jdbc:pointbase:server"
                } else if (token.equalsIgnoreCase("embedded")) {
                  if (tok.hasMoreTokens())
                    return true; // embedded driver
                  else
                    return false; // bad url

                }
                else if(token.startsWith("//"))
                    return false;
                else if (token.equalsIgnoreCase("oracle")) // oracle
                {
                    return false;
                }

                else if (token.equalsIgnoreCase("sqlserver")) // sql server
                {
                    return false;
                }

                // other urls
                return true;
              }
            }
          }
        }
      }
      return false;
    }

    public DriverPropertyInfo[]
    getPropertyInfo(String url, Properties properties) throws SQLException
    {
        // No connection properties are described to callers; the returned array is always empty.
        return new DriverPropertyInfo[0];
    }

	
	/*
	 * driver version and name methods
	 */
	 
	  
    public int
    getMajorVersion()
    {
        return 4;
    }

    public int
    getMinorVersion()
    {
        return 8;
    }

    public boolean
    jdbcCompliant()
    {
        return true;
    }

    public jdbcConnection
    getConnection(String url, String user, String password, Driver driver)
    throws SQLException
    {
		// normalize the url
        String normalizedUrl = normalizeUrl(url);
    	if(jdbcUniversalDriver.m_isJDBC30)
            return new jdbcConnection30(normalizedUrl, user,password, driver, false, false);
        else
        	return new jdbcConnection(normalizedUrl, user, password, driver,false,false);
    }

    public String
    getURL()
    {
    	return url;
    }


	public
	Properties
	getProperties()
	{
		return connectionProperties;
	}
	
  // Normalize the url
	private String normalizeUrl(String url) {
		// do any url normalization
	  String newUrl = url;
		// Delimiters are dropped here, so the third token is the text after the second colon,
		// lowercased before the tests below.
		java.util.StringTokenizer tok = new java.util.StringTokenizer(url,":",false);
		String token = "";
		String embeddedPrefix;
		String urlPrefix;
		if (tok.hasMoreTokens()) {
			token = tok.nextToken();
			if (token.equalsIgnoreCase("JDBC") && tok.hasMoreTokens()) {
				token = tok.nextToken();
				if (token.equalsIgnoreCase("pointbase") && tok.hasMoreTokens()) {
					// pure driver
					token = tok.nextToken().toLowerCase();
					if (token.startsWith("//embedded")) {
						embeddedPrefix = "jdbc:PointBase://embedded/";
						urlPrefix = "jdbc:PointBase:";
						url.substring(embeddedPrefix.length());
						newUrl = urlPrefix + url.substring(embeddedPrefix.length());
					} else if (token.equalsIgnoreCase("embedded")) {
						embeddedPrefix = "JDBC:PointBase:embedded:";
						urlPrefix = "jdbc:PointBase:";
						url.substring(embeddedPrefix.length());
						// Here 24 characters are dropped, so "jdbc:pointbase:embedded:mydb" also
						// becomes "jdbc:PointBase:mydb". Any other URL is returned unchanged.
						newUrl = urlPrefix + url.substring(embeddedPrefix.length());
					}
				}
			}
		}
		return newUrl;
}


    
}// done jdbcDriver
