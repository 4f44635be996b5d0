package com.taldevex.jdbc;

import com.taldevex.session.sessionManager;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;

public class jdbcNewDriver extends jdbcDriver
{

    static {
        try {
            DriverManager.registerDriver( new jdbcNewDriver() );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }
    static int openCount = 0;
    static final String newProtocol = "NEW";
    /**
     * Only its length matters: URLs shorter than 22 characters are rejected.
     */
    private static String  newUrlPrefix = "JDBC:PointBase://NEW/Y";

    public jdbcNewDriver() {

    }

  public synchronized boolean acceptsURL(String url)
      throws SQLException {
    if (url.length() < newUrlPrefix.length())
      return false;

    StringTokenizer tok = new StringTokenizer(url, ":/", false);
    String token = "";
    if (tok.hasMoreTokens()) {
      // jdbc
      token = tok.nextToken();
      if (token.equalsIgnoreCase("JDBC") && tok.hasMoreTokens()) {
        // pointbase
        token = tok.nextToken();
        if (token.equalsIgnoreCase("PointBase") && tok.hasMoreTokens()) {
          // new
          token = tok.nextToken();
          if (token.equalsIgnoreCase("NEW")) {
            return true;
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
    	// While no connection is counted as open, the new connection runs a count over systables
    	// and then rolls back. The rollback ends the transaction that query began, before the
    	// caller sees the connection.
    	if (openCount == 0)
    	{
    		Statement st = connection.createStatement();
    		st.executeQuery(" select count(*) from systables");
    		st.close();
    		connection.rollback();
    	}
    	// This line is reached only if the query and rollback succeed, so a failure there leaves
    	// the count at zero.
    	openCount++;
        return connection;
    }

	private String normalizeUrl(String url) {
	  String newUrl = null;
		java.util.StringTokenizer tok = new java.util.StringTokenizer(url,":/",true);
		String token = "";
		String embeddedPrefix;
		String urlPrefix;
		if (tok.hasMoreTokens()) {
			token = tok.nextToken();
			if (token.equalsIgnoreCase("JDBC") && tok.hasMoreTokens()) {
				token = tok.nextToken();
				if (token.equalsIgnoreCase(":") && tok.hasMoreTokens()) {
					token =  tok.nextToken();
					if( token.equalsIgnoreCase("PointBase") && tok.hasMoreTokens()) {
						token =  tok.nextToken();
						if(token.equalsIgnoreCase(":") && tok.hasMoreTokens()) {
							token =  tok.nextToken();
							if(token.equalsIgnoreCase("/") && tok.hasMoreTokens()) {
								token =  tok.nextToken();
								if(token.equalsIgnoreCase("/") && tok.hasMoreTokens()) {
									token =  tok.nextToken();
									if (token.equalsIgnoreCase("NEW")) {
										if (tok.hasMoreTokens()) {
											tok.nextToken();
										}
										embeddedPrefix = "jdbc:PointBase://NEW/";
										urlPrefix = "jdbc:PointBase:";
										url.substring(embeddedPrefix.length());
										newUrl = urlPrefix + url.substring(embeddedPrefix.length());
									}
								}
							}
						}
					}
				}
			}
		}
		return newUrl;
	}

    
}// done jdbcNewDriver
