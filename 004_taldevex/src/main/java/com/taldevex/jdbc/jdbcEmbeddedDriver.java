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
    /**
     * Runs once when the class loads, and a failed registration is only printed. Statics
     * initialize in textual order, so m_minimumURL is still null while this block builds the
     * instance; the constructor must not read it.
     */
    static
    {
        try
        {
            DriverManager.registerDriver(new jdbcEmbeddedDriver());
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        m_ConCount = 0;
    }

    public jdbcEmbeddedDriver()
    {
        m_embeddedURL = null;
    }

    public synchronized boolean acceptsURL(String url)
        throws SQLException
    {
        // Rejects URLs shorter than m_minimumURL, which is 25 characters. A null url throws
        // NullPointerException here.
        if(url.length() < m_minimumURL.length())
            return false;
        StringTokenizer tokenizer = new StringTokenizer(url, ":", false);
        if(tokenizer.hasMoreTokens() && tokenizer.nextToken().equalsIgnoreCase("JDBC") && tokenizer.hasMoreTokens() && tokenizer.nextToken().equalsIgnoreCase("PointBase") && tokenizer.hasMoreTokens())
        {
            String type = tokenizer.nextToken().toLowerCase();
            if(type.startsWith("//embedded"))
                return true;
            if(type.equalsIgnoreCase("embedded"))
                return true;
        }
        return false;
    }

    public synchronized Connection connect(String url, Properties info)
        throws SQLException
    {
        // These are stored before the URL is checked, so even a rejected URL replaces what getURL
        // returns.
        m_url = url;
        m_embeddedURL = url;
        m_info = info;
        if(!acceptsURL(url))
            return null;
        else
        {
            sessionManager.getSessionManager().setNewEmbeddedFlag(true);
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
        // The count goes up only after super returns, so a connection that throws leaves the count
        // unchanged.
        m_ConCount++;
        return con;
    }

    public String getURL()
    {
        // Returns the URL as given to connect, not the rewritten form, and null before connect is
        // first called.
        return m_embeddedURL;
    }

    // Rewrites the embedded URL forms to "jdbc:PointBase:<rest>"
    private String getModifiedUrl(String url)
    {
        StringTokenizer tokenizer = new StringTokenizer(url, ":", false);
        String newURL = url;
        String newPrefix = "";
        String embeddedPrefix;
        if(tokenizer.hasMoreTokens() && tokenizer.nextToken().equalsIgnoreCase("JDBC") && tokenizer.hasMoreTokens() && tokenizer.nextToken().equalsIgnoreCase("PointBase") && tokenizer.hasMoreTokens())
        {
            String type = tokenizer.nextToken().toLowerCase();
            if(type.startsWith("//embedded"))
            {
                embeddedPrefix = "jdbc:PointBase://embedded/";
                newPrefix = "jdbc:PointBase:";
                newURL = url.substring(embeddedPrefix.length());
                newURL = newPrefix + url.substring(embeddedPrefix.length());
            } else
            if(type.equalsIgnoreCase("embedded"))
            {
                embeddedPrefix = "JDBC:PointBase:embedded:";
                newPrefix = "jdbc:PointBase:";
                newURL = url.substring(embeddedPrefix.length());
                newURL = newPrefix + url.substring(embeddedPrefix.length());
            }
        }
        return newURL;
    }

    private String m_embeddedURL;
    /**
     * Static, so it counts connections across all instances of this class.
     */
    static int m_ConCount;
    private static String m_minimumURL = "JDBC:PointBase:embedded:Y";

}
