package com.taldevex.net;

import java.sql.Driver;
import java.sql.SQLException;

/**
 * The network connection the driver makes when JDBC 3.0 is on
 * (jdbcUniversalDriver.m_isJDBC30). It is a netJDBCConnection; the JDBC 3.0
 * statements (netJDBCPreparedStatement30, netJDBCCallableStatement30) are
 * made by netJDBCConnection under the same switch.
 */
public class netJDBCConnection30 extends netJDBCConnection
{
    public netJDBCConnection30(String connectionUrl, String userName, String password, Driver jdbcDriver)
        throws SQLException
    {
        super(connectionUrl, userName, password, jdbcDriver);
    }
}
