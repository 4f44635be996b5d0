/*
 * Serves the in-process form of the JDBC URL. acceptsURL inspects the colon-separated tokens to
 * decide whether a URL belongs here, and connect records the URL and properties, returns null for
 * URLs it rejects, and otherwise calls getConnection. getConnection runs normalizeUrl, which drops
 * the "embedded" segment, before building a jdbcConnection.
 */
package com.taldevex.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.SQLException;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
* pointbase embedded jdbc driver
*/
public class jdbcEmbeddedDriver extends jdbcDriver
{
    // member variables (String)
    private String url = null;
    /**
     * Only the length of this string is used: at 16 characters, it makes acceptsURL reject any
     * shorter URL before tokenizing.
     */
    private static String urlPrefix = "JDBC:PointBase:X";

    /**
    * connect to embedded database
    */
    public synchronized Connection connect(String url, Properties m_info) throws SQLException
    {
        // save info
        this.url = url;
        this.m_info = m_info;

        // verify url
        if (!acceptsURL(url))
            return null;

        // return connection
        return getConnection(url, m_info.getProperty("user"), m_info.getProperty("password"), this);
    }

    /**
    * check to see if this driver can handle URL
    */
    public synchronized boolean acceptsURL(String url) throws SQLException
    {
        StringTokenizer strtok = null;

        // save a copy
        String szUrl = url;

        // sanity check
        if (szUrl.length() < urlPrefix.length())
            return false;

        // tokenize
        strtok = new StringTokenizer(szUrl, ":", false);

        // StringTokenizer skips empty tokens, so repeated colons collapse into one; the first
        // token must be "jdbc" and the second the fixed product token, both compared
        // case-insensitively.
        if (strtok.hasMoreTokens() == true)
        {
            String szNext = strtok.nextToken();
            if (szNext.equalsIgnoreCase("JDBC"))
            {
                if (strtok.hasMoreTokens() == true)
                {
                    szNext = strtok.nextToken();
                    if (szNext.equalsIgnoreCase("PointBase"))
                    {
                        if (strtok.hasMoreTokens() == true)
                        {
                            // The third token decides the result: "embedded" accepts, a token
                            // starting with "//" rejects, "server" accepts only as the last token,
                            // and any other name accepts, so a plain database name as the third
                            // token passes but server followed by another token fails.
                            szNext = strtok.nextToken();
                            szNext = szNext.toLowerCase(Locale.ENGLISH);
                            if (szNext.equalsIgnoreCase(jdbcConstants.EMBEDDED_TOKEN))
                                return true;

                            if (szNext.startsWith("//"))
                                return false;

                            if (szNext.equalsIgnoreCase(jdbcConstants.SERVER_TOKEN))
                            {
                                if (strtok.hasMoreTokens() == true)
                                    return false;
                            }
                            return true;
                        }
                    }
                }
            }
        }
        // This is reached when the first two tokens do not match or the URL has fewer than three
        // tokens.
        return false;
    }

    /**
    * return connection object
    */
    public synchronized Connection getConnection(String url, String user, String password, Driver driver) throws SQLException
    {
        // normalize url
        String szUrl = normalizeUrl(url);

        // getConnection does not call acceptsURL, so a caller that uses it directly gets a
        // connection for whatever URL normalizeUrl returns.
        return new jdbcConnection(szUrl, user, password, driver, false, false, false);
    }

    /**
    * return url
    */
    public String getURL()
    {
        return url;
    }

    /**
    * normalize embedded url
    * 
    * JDBC:PointBase:embedded:sample
    * to
    * 
    * jdbc:PointBase:sample
    * 
    */
    private String normalizeUrl(String url)
    {
        // tokenize the URL
        StringTokenizer strtok = new StringTokenizer(url, ":", false);
            
        // default value
        String szUrl = url;

        if (strtok.hasMoreTokens() == true) {
            String szToken = strtok.nextToken();
            if (szToken.equalsIgnoreCase("JDBC")) {
                if (strtok.hasMoreTokens() == true) {
                    szToken = strtok.nextToken();
                    if (szToken.equalsIgnoreCase("PointBase")) {
                        if (strtok.hasMoreTokens() == true) {
                            szToken = strtok.nextToken();
                            szToken = szToken.toLowerCase(Locale.ENGLISH);
                            if (szToken.equalsIgnoreCase(jdbcConstants.EMBEDDED_TOKEN)) {
                                StringBuffer strBuffer = new StringBuffer();
                                strBuffer.append("jdbc:PointBase:");
                                // Everything after the fixed 24-character prefix up to and
                                // including "embedded:" is kept, and the new prefix is always
                                // written as lower-case "jdbc:" followed by the fixed spelling of
                                // the second token.
                                strBuffer.append(url.substring("JDBC:PointBase:embedded:".length(), url.length()));
                                szUrl = strBuffer.toString();
                            }
                        }
                    }
                }
            }
        }

        // Any URL whose third token is not "embedded" is returned unchanged.
        return szUrl;
    }
}
