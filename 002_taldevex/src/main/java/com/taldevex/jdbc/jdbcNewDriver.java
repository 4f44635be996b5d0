package com.taldevex.jdbc;

import com.taldevex.session.sessionManager;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import java.util.StringTokenizer;

//
// This is the "NEW" form of the driver entry point.
// This driver is used by the embedded JDBC engine when the
// client uses the subprotocol "NEW" to load the driver:
//
//      Connection conn = DriverManager.getConnection ("JDBC:POINTBASE://NEW/Y", "USERNAME", "PASSWORD");
//
public class jdbcNewDriver extends jdbcDriver
{
    //
    // Number of connections handed out by this driver.
    //
    static int openConnections;

    //
    // The subprotocol this driver accepts.
    //
    static final String subprotocol = "NEW";

    //
    // Static variables:
    static
    {
        // Registration runs once, when the class is loaded. A failure is only printed and not
        // rethrown, so the class still loads even if it is not registered.
        try
        {
            DriverManager.registerDriver (new jdbcNewDriver());
        }
        catch (Exception exp)
        {
            exp.printStackTrace();
        }
        openConnections = 0;
        // Only the length of this prefix is used. It is 22 characters, so acceptsURL rejects any
        // shorter URL before tokenizing it.
        urlPrefix = "JDBC:PointBase://" + subprotocol + "/Y";
    }

    //
    // This prefix is used to see if an incoming URL can be handled.
    //
    private static String urlPrefix;

    //
    // Constructor.
    //
    public jdbcNewDriver()
    {
        super();
    }

    //
    // Accept the URL if it's for a server we can serve.
    //
    public synchronized boolean acceptsURL (String url) throws SQLException
    {
        // The length test and the token test are separate. A 22-character URL with the right first
        // three tokens is accepted whatever follows them.
        if (url.length() < urlPrefix.length())
            return false;
        //
        // JDBC:POINTBASE://NEW/Y/...
        //
        StringTokenizer st = new StringTokenizer (url, ":/", false);
        if (st.hasMoreTokens())
        {
            String token = st.nextToken();
            if (token.equalsIgnoreCase("JDBC"))
            {
                if (st.hasMoreTokens())
                {
                    token = st.nextToken();
                    if (token.equalsIgnoreCase("PointBase"))
                    {
                        if (st.hasMoreTokens())
                        {
                            if (st.nextToken().equalsIgnoreCase(subprotocol))
                                return true;
                        }
                    }
                }
            }
        }
        return false;
    }

    //
    // Connect to the embedded engine.
    // Records the url and properties on the driver first.
    //
    public synchronized Connection connect (String url, Properties props) throws SQLException
    {
        // The url and properties are stored on the driver even when the URL is rejected and null
        // is returned.
        super.url = url;
        super.properties = props;
        Connection connection = null;
        // Returning null for a URL meant for another driver lets DriverManager go on and try the
        // other registered drivers.
        if (acceptsURL(url) == false)
            return connection;

        //
        // We are connecting to an embedded engine.
        //
        sessionManager s = sessionManager.getSessionManager();
        // The embedded flag is set on the session manager before the connection is opened.
        s.setNewEmbeddedFlag(true);


        //
        // Get connection specific info.
        //
        String user = props.getProperty("user");
        // props must not be null. A missing user or password is passed on as null.
        String password = props.getProperty("password");
        connection = getConnection(url, user, password, this);

        return connection;
    }

    public synchronized void close ()
    {
        // The count is static, so it is shared by every instance of this driver and pairs with the
        // increment in getConnection.
        openConnections--;
        if (openConnections == 0)
        {
        }
    }

    //
    // Get a connection.
    // On the first connection a query against systables is run
    // and rolled back.
    //
    public synchronized jdbcConnection getConnection (String url, String username, String password, Driver driver)
                                            throws SQLException
    {

        //
        // normalize url
        //
        url = normalizeUrl(url);

        //
        // open the connection
        //
        jdbcConnection conn = super.getConnection(url, username, password, driver);

        // The probe query runs whenever the shared count is zero. That covers the first connection
        // and also the next one after close has brought the count back to zero.
        if (openConnections == 0)
        {
            // query systables once so a failing engine shows up here
            Statement stmt = conn.createStatement();
            String query = " select count(*) from systables";
            // The result is not read. The query only has to succeed, so an engine that cannot run
            // queries throws here instead of handing out a connection.
            stmt.executeQuery(query);
            stmt.close();
            // The rollback ends the transaction that the probe query started.
            conn.rollback();
        }
        // The count is raised only after the probe has succeeded.
        openConnections++;

        return conn;
    }

    //
    // Turn "jdbc:PointBase://NEW/<rest>" into "jdbc:PointBase:<rest>".
    // Returns null if the url does not have that form.
    //
    private String normalizeUrl(String url)
    {
        String connectUrl = null;

        // The separators are returned as tokens, so each ':' and '/' can be checked at its exact
        // position.
        StringTokenizer st = new StringTokenizer (url, ":/", true);

        String nextToken = "";

        String token = "";

        // Every path through the body ends in break, so the loop runs at most once and serves as a
        // structured early exit.
        while (st.hasMoreTokens())
        {

            // First token =  "JDBC"
            if (!st.hasMoreTokens()) break;
            if (!(token = st.nextToken()).equalsIgnoreCase("JDBC"))
                break;

            // Second token =  ":"
            if (!st.hasMoreTokens()) break;
            if (!(token = st.nextToken()).equalsIgnoreCase(":"))
                break;

            // Third token =  "PointBase"
            if (!st.hasMoreTokens()) break;
            if (!(token = st.nextToken()).equalsIgnoreCase("PointBase"))
                break;

            // fourth token =  ":"
            if (!st.hasMoreTokens()) break;
            if (!(token = st.nextToken()).equalsIgnoreCase(":"))
                break;

            // Fifth token must be "/"
            if (!st.hasMoreTokens()) break;
            if (!(token = st.nextToken()).equalsIgnoreCase("/"))
                break;

            // Sixth token must be "/"
            if (!st.hasMoreTokens()) break;
            if (!(token = st.nextToken()).equalsIgnoreCase("/"))
                break;

            // Seventh token must be "NEW"
            if (!st.hasMoreTokens()) break;
            if (!(token = st.nextToken()).equalsIgnoreCase(subprotocol))
                break;

            // skip the token after the subprotocol
            if (st.hasMoreTokens())
            {
                nextToken = st.nextToken();
            }

             // This prefix is 21 characters. The rest of the URL is cut by that length, not by the
             // tokens.
             String newUrl = "jdbc:PointBase://" + subprotocol + "/";

             String oldUrl = "jdbc:PointBase:";

             // the part after the prefix
             String dbName = url.substring(newUrl.length());

             connectUrl = oldUrl + url.substring(newUrl.length());
            break;
        }

        // Stays null when any of the seven prefix tokens is missing or does not match.
        return connectUrl;
    }
}
