package com.taldevex.net;

import com.taldevex.jdbc.jdbcConnection30;
import com.taldevex.jdbc.jdbcSavepoint;

import java.sql.Driver;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;

/**
 * The network connection the driver makes when JDBC 3.0 is on
 * (jdbcUniversalDriver.m_isJDBC30). It is a netJDBCConnection with the
 * savepoints of jdbcConnection30: SAVEPOINT, RELEASE SAVEPOINT and ROLLBACK TO
 * SAVEPOINT statements sent through the server. The JDBC 3.0 statements
 * (netJDBCPreparedStatement30, netJDBCCallableStatement30) are made by
 * netJDBCConnection under the same switch.
 */
public class netJDBCConnection30 extends netJDBCConnection
{
    // Starting savepoint id, as jdbcConnection30's; each unnamed savepoint has the id of the
    // last plus one.
    private int nextSavepointId = 14579;

    public netJDBCConnection30(String connectionUrl, String userName, String password, Driver jdbcDriver)
        throws SQLException
    {
        super(connectionUrl, userName, password, jdbcDriver);
    }

    public synchronized Savepoint setSavepoint()
        throws SQLException
    {
        int id = nextSavepointId++;
        execute("savepoint " + Integer.toString(id));
        return new jdbcSavepoint(id, getCurrentTransactionId());
    }

    public Savepoint setSavepoint(String name)
        throws SQLException
    {
        execute("savepoint " + jdbcConnection30.quoteIdentifier(name));
        return new jdbcSavepoint(name, getCurrentTransactionId());
    }

    public void releaseSavepoint(Savepoint sp)
        throws SQLException
    {
        execute("release savepoint " + getSavepointName(sp));
        ((jdbcSavepoint)sp).invalidate();
    }

    public void rollback(Savepoint sp)
        throws SQLException
    {
        execute("rollback to savepoint " + getSavepointName(sp));
        ((jdbcSavepoint)sp).invalidate();
    }

    // The savepoint's name as a quoted identifier, or its id if it has no name; a savepoint
    // already used or of another transaction is rejected.
    private String getSavepointName(Savepoint sp)
        throws SQLException
    {
        ((jdbcSavepoint)sp).validate(getCurrentTransactionId());
        try
        {
            return jdbcConnection30.quoteIdentifier(sp.getSavepointName());
        }
        catch (SQLException e)
        {
            return Integer.toString(sp.getSavepointId());
        }
    }

    // Executes the given SQL command on a new statement
    private void execute(String sql)
        throws SQLException
    {
        Statement s = createStatement();
        try
        {
            s.execute(sql);
        }
        finally
        {
            s.close();
        }
    }
}
