/*
 * Registers its own instance with DriverManager and accepts only embedded URLs, in either the
 * "//embedded" or the "embedded:" form. connect records the URL on both this class and the parent,
 * checks it with the local acceptsURL and calls the local getConnection. That method shortens the
 * URL with its own normalizeUrl before the parent builds the connection, then raises a class-wide
 * open count that close lowers.
 */
package com.taldevex.jdbc;

import com.taldevex.session.sessionManager;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

public class jdbcEmbeddedDriver extends jdbcDriver
{

    static {
        try {
            DriverManager.registerDriver( new jdbcEmbeddedDriver() );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    
    /**
     * The count is static, so every instance of this driver shares it. It rises once per
     * successful getConnection and falls on each close.
     */
    static int openCount = 0;
    
    /**
     * This field hides the parent's url field. getURL here returns this copy, and connect keeps it
     * in step with the parent's.
     */
    private String url = null;

    /**
     * It serves only as a length floor: any URL under its 25 characters is refused.
     */
    private static String      embeddedUrlPrefix = "JDBC:PointBase:embedded:Y";

    public jdbcEmbeddedDriver() {

    }

  public synchronized boolean acceptsURL(String url)
      throws SQLException {
    if (url.length() < embeddedUrlPrefix.length())
      return false;

    StringTokenizer tok = new StringTokenizer(url, ":", false);
    String token = "";
    if (tok.hasMoreTokens()) {
      // jdbc
      token = tok.nextToken();
      if (token.equalsIgnoreCase("JDBC") && tok.hasMoreTokens()) {
        // pointbase
        token = tok.nextToken();
        if (token.equalsIgnoreCase("PointBase") && tok.hasMoreTokens()) {
          // embedded
          token = tok.nextToken().toLowerCase();
          if (token.startsWith("//embedded")) {
            return true; // embedded driver
          }
          if (token.equalsIgnoreCase("embedded")) {
            return true; // embedded driver
          }
        }
      }
    }
    return false;
  }


    public synchronized Connection
    connect(String url, Properties connectionProperties)
    throws SQLException
    {
    	super.url = url;
    	this.url = url;
    	super.connectionProperties = connectionProperties;
            
        if (!acceptsURL(url)) {
            return null;
        }
        sessionManager.getSessionManager().setNewEmbeddedFlag(true);
        jdbcConnection connection = getConnection( url, connectionProperties.getProperty("user"),
                                    connectionProperties.getProperty("password"), this);
        return connection;
    }

    public synchronized void
    close()
    {
    	openCount--;
    	if (openCount == 0)
    	{
    	}
    }
    
    public synchronized jdbcConnection
    getConnection(String url, String user, String password, Driver driver)
    throws SQLException
    {
		// normalize the url
		jdbcConnection connection = super.getConnection(normalizeUrl(url), user, password, driver);
    	// The count rises only after the parent has returned a connection, so a thrown
    	// SQLException leaves it unchanged.
    	openCount++;
        return connection;
    }

    public String
    getURL()
    {
    	return url;
    }

	// Normalize the url
	private String normalizeUrl(String url) {
	  // This is the same rewrite as the parent's private copy: "JDBC:PointBase:embedded:mydb"
	  // drops 24 characters and becomes "jdbc:PointBase:mydb".
	  String newUrl = url;
		java.util.StringTokenizer tok = new java.util.StringTokenizer(url,":",false);
		String token = "";
		String embeddedPrefix;
		String urlPrefix;
		if (tok.hasMoreTokens()) {
			token = tok.nextToken();
			if (token.equalsIgnoreCase("JDBC") && tok.hasMoreTokens()) {
				token = tok.nextToken();
				if (token.equalsIgnoreCase("PointBase") && tok.hasMoreTokens()) {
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
						newUrl = urlPrefix + url.substring(embeddedPrefix.length());
					}
				}
			}
		}
		return newUrl;
	}
    
}// done jdbcEmbeddedDriver
