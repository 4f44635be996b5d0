package com.taldevex.jdbc;

import com.taldevex.dbga.dbgaProperties;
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

    /**
     * Runs once at class load, and a failed registration is only printed. m_minimumURL is
     * initialized after this block, so it is null while the instance is constructed.
     */
    static
    {
        try
        {
            DriverManager.registerDriver(new jdbcNewDriver());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        m_ConCount = 0;
    }

    public jdbcNewDriver()
    {
    }

    public synchronized boolean acceptsURL(String url)
        throws SQLException
    {
        // The 22-character minimum also keeps the 21-character cut in getModifiedUrl inside the
        // string.
        if(url.length() < m_minimumURL.length())
            return false;
        StringTokenizer tokenizer = new StringTokenizer(url, ":/", false);
        if(tokenizer.hasMoreTokens() && tokenizer.nextToken().equalsIgnoreCase("JDBC") && tokenizer.hasMoreTokens() && tokenizer.nextToken().equalsIgnoreCase("PointBase") && tokenizer.hasMoreTokens() && tokenizer.nextToken().equalsIgnoreCase(NEW_DRIVER_TOKEN))
            return true;
        else
            return false;
    }

    public synchronized Connection connect(String url, Properties info)
        throws SQLException
    {
        m_url = url;
        m_info = info;
        if(!acceptsURL(url))
            return null;
        else
        {
            sessionManager.getSessionManager().setNewEmbeddedFlag(true);
            dbgaProperties.setPropertiesMaxConnections(0);
            return getConnection(url, info.getProperty("user"), info.getProperty("password"), this);
        }
    }

    public synchronized void close()
    {
        m_ConCount--;
        if(m_ConCount == 0)
            try
            {
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
    }

    public synchronized jdbcConnection getConnection(String url, String username, String password, Driver driver)
        throws SQLException
    {
        jdbcConnection con = super.getConnection(getModifiedUrl(url), username, password, driver);
        // The first connection runs a query against the catalog before being handed out
        if(m_ConCount == 0)
        {
            Statement stmt = con.createStatement();
            // The result set is neither read nor kept, and the rollback ends the query's work
            // before the caller gets the connection. If any of these steps throws, the count stays
            // 0, so the next call runs the query again.
            stmt.executeQuery(" select count(*) from systables");
            stmt.close();
            con.rollback();
        }
        m_ConCount++;
        return con;
    }

    // Rewrites "jdbc:PointBase://NEW/<rest>" to "jdbc:PointBase:<rest>"; null if the URL does not match
    private String getModifiedUrl(String url)
    {
        StringTokenizer tokenizer = new StringTokenizer(url, ":/", true);
        String newURL = null;
        String newPrefix = "";
        if(tokenizer.hasMoreTokens() && tokenizer.nextToken().equalsIgnoreCase("JDBC") && tokenizer.hasMoreTokens() && tokenizer.nextToken().equalsIgnoreCase(":") && tokenizer.hasMoreTokens() && tokenizer.nextToken().equalsIgnoreCase("PointBase") && tokenizer.hasMoreTokens() && tokenizer.nextToken().equalsIgnoreCase(":") && tokenizer.hasMoreTokens() && tokenizer.nextToken().equalsIgnoreCase("/") && tokenizer.hasMoreTokens() && tokenizer.nextToken().equalsIgnoreCase("/") && tokenizer.hasMoreTokens() && tokenizer.nextToken().equalsIgnoreCase(NEW_DRIVER_TOKEN))
        {
            if(tokenizer.hasMoreTokens())
            {
                tokenizer.nextToken();
            }
            String embeddedPrefix = "jdbc:PointBase://NEW/";
            newPrefix = "jdbc:PointBase:";
            newURL = url.substring(embeddedPrefix.length());
            newURL = newPrefix + url.substring(embeddedPrefix.length());
        }
        return newURL;
    }

    /**
     * Static and shared by all instances. The zero test in getConnection and the decrement in
     * close both act on it.
     */
    static int m_ConCount;
    static final String NEW_DRIVER_TOKEN = "NEW";
    private static String m_minimumURL = "JDBC:PointBase://NEW/Y";

}
