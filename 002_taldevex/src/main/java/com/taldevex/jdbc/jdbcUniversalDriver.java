/*
 * Registers one instance with DriverManager when the class loads and fronts up to five driver
 * classes that are loaded by reflection on first use. acceptsURL asks them in a fixed order and
 * records the first one that accepts as the static activeDriver. connect runs that check, then
 * connectWith copies the caller's properties and hands them to activeDriver. connect therefore
 * depends on its own acceptsURL call setting activeDriver just before connectWith reads it.
 */
package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.util.Properties;

/**
 * com.taldevex.jdbc.jdbcUniversalDriver: delegates to the first loaded
 * driver that accepts the URL.
 */
public class jdbcUniversalDriver implements java.sql.Driver, jdbcInfoDriver {

    public boolean  m_bServerStarted = false;
    private Properties connectionProperties; // Connection properties..
    private String     url; // URL we are dealing with
    /**
     * Cleared after the first load attempt, so this instance does not retry a driver class that
     * failed then.
     */
    private boolean    driversNotLoaded       = true;
    /**
     * Each delegate stays null when its class cannot be loaded or instantiated, and acceptsURL
     * skips null entries.
     */
    private static Driver meDriver  = null;
    private static Driver localDriver = null;
    private static Driver netDriver   = null;
    private static Driver embeddedDriver = null;  
    private static Driver newDriver = null;
    /**
     * Static, so any instance's acceptsURL sets it and every instance's connectWith reads it.
     */
    private static Driver activeDriver;

    /**
     * True when java.sql.Savepoint can be loaded, as detected by the static initializer.
     */
    public static boolean m_isJDBC30 = false;

    ////////////////////////////////////////////////////////////////////
    // Initialization
    ////////////////////////////////////////////////////////////////////

    static {
        // Register this driver with the DriverManager.
        try {
            // A failure to register is printed and otherwise ignored, so class loading still
            // completes.
            DriverManager.registerDriver(new jdbcUniversalDriver());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Determine if JDBC 3.0
        try {
            // Savepoint is part of the JDBC 3.0 API, so its presence marks a JDBC 3.0 runtime.
            Class.forName("java.sql.Savepoint");
            m_isJDBC30 = true;
        } catch (Exception ex) {
            m_isJDBC30 = false;
        }
    }
    ////////////////////////////////////////////////////////////////////
    // Public interface - JDBC Driver methods
    ////////////////////////////////////////////////////////////////////

    public synchronized Connection connect(String url, java.util.Properties info) throws SQLException {
        // Stored before the URL check, so getURL and getProperties reflect the last call even when
        // it returns null.
        this.url = url;
        this.connectionProperties = info;
        // Returning null for a URL no delegate accepts lets DriverManager try its other registered
        // drivers.
        if ( acceptsURL(url) == false ) {
            return null;
        }
        // info must be non-null, because getProperty is called on it directly.
        return connectWith( url,
                           info.getProperty("user"),
                           info.getProperty("password"),
                           this);
    }

    public synchronized boolean acceptsURL(String url) throws SQLException {
        try {
            // The static fields keep delegates already loaded by another instance, and loadDrivers
            // fills only the null ones.
            if (this.driversNotLoaded) {
                loadDrivers();
            }
            // Drivers are asked in a fixed order: embedded, new, local, network, then me. The first
            // one that accepts the URL becomes activeDriver, which is shared by all instances.
            if (embeddedDriver != null &&
                embeddedDriver.acceptsURL(url)) {
                activeDriver = embeddedDriver;
                return true;
            }
            else if (newDriver != null &&
                     newDriver.acceptsURL(url)) {
                activeDriver = newDriver;
                return true;
            }
            else if (localDriver != null &&
                     localDriver.acceptsURL(url)) {
                activeDriver = localDriver;
                return true;
            }
             else if (netDriver != null &&
                     netDriver.acceptsURL(url)) {
                activeDriver = netDriver;
                return true;
            }
             else if (meDriver != null &&
                     meDriver.acceptsURL(url)) {
                activeDriver = meDriver;
                return true;
            }
        } catch (Exception ex) {
            // An exception from a delegate's acceptsURL is printed and the URL is treated as not
            // accepted.
            ex.printStackTrace();
            return false;
        }
        // No delegate accepted, and activeDriver keeps whatever an earlier call set.
        return false;
    }

    public synchronized DriverPropertyInfo[] getPropertyInfo(String url, java.util.Properties info) throws SQLException {
        // No connection properties are described for any URL.
        return new DriverPropertyInfo[0];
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
     * Connect through the active driver with the given user and password.
     */

    private synchronized Connection connectWith(String url,
                                                String user,
                                                String password,
                                                Driver d)
    throws SQLException {
        // stringPropertyNames also returns keys from the caller's default properties, so those
        // defaults are flattened into this copy.
        Properties props = new Properties();
        // The caller's connection properties are passed on. Properties rejects null values, so
        // missing credentials are left out.
        for (String name : this.connectionProperties.stringPropertyNames()) {
            props.setProperty(name, this.connectionProperties.getProperty(name));
        }
        // user and password were read from the same info object, so these puts rewrite values the
        // copy already holds.
        if (user != null) {
            props.put("user", user);
        }
        if (password != null) {
            props.put("password", password);
        }
        return activeDriver.connect(url, props);
    }

    public String getURL() {
        return this.url;
    }

    public Properties getProperties() {
        return this.connectionProperties;
    }

    private void loadDrivers() {
        // Repeats the flag check, so a second call on the same instance does nothing.
        if (!driversNotLoaded) {
            return;
        }
        try {
            // Load the drivers
            if ( localDriver == null ) {
                // Each class is tried in its own try block, so a missing class leaves the others
                // free to load; newInstance needs a public no-argument constructor.
                localDriver =
                (Driver) Class.forName("com.taldevex.jdbc.jdbcDriver").newInstance();
            }
        } catch (Exception e) {}
        try {
            if (netDriver == null) {
                netDriver =
                (Driver) Class.
                forName("com.taldevex.net.netJDBCDriver").newInstance();
            }
        } catch (Exception e) {}
        try {
            if ( embeddedDriver == null ) {
                embeddedDriver =
                    (Driver) Class.forName("com.taldevex.jdbc.jdbcEmbeddedDriver").newInstance();
            }
        } catch (Exception e ) {}
        try {
            if ( newDriver == null ) {
                newDriver =
                    (Driver) Class.forName("com.taldevex.jdbc.jdbcNewDriver").newInstance();
            }
        } catch (Exception e ) {}
        try {
            if (meDriver == null) {
               meDriver =
               (Driver) Class.
               forName("com.taldevex.me.jdbc.jdbcDriver").newInstance();
            } 
        } catch (Exception e) {} 
        
        // Set even when every load failed, so the delegates that failed stay null for this
        // instance.
        this.driversNotLoaded = false;
    }

    // JDBC methods of later versions than this driver implements: not supported.

    public java.util.logging.Logger getParentLogger() throws java.sql.SQLFeatureNotSupportedException
    {
        // The driver's own exception supplies the message, SQL state and error code, which are
        // rewrapped as the SQLFeatureNotSupportedException this method declares.
        SQLException e = new dbexcpException(dbexcpException.dbexcpMethodNotSupported, "getParentLogger()").getSQLException();
        throw new java.sql.SQLFeatureNotSupportedException(e.getMessage(), e.getSQLState(), e.getErrorCode());
    }
}
