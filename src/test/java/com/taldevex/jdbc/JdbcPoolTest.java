package com.taldevex.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldevex.dbga.dbgaProperties;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The pooled data source: two connections of one thread keep their own transactions, the pool
 * keeps as many connections as the data source says, a free connection is handed out for
 * PUBLIC/PUBLIC, its metadata names the user, and a closed handle says it is closed; a handle's
 * close rolls its work back, the next handle starts with auto commit, and the closed handle's
 * statements are refused.
 */
public class JdbcPoolTest {
    private static final String URL = "jdbc:" + jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase() + ":";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private static int count(Connection c) throws SQLException {
        ResultSet r = c.createStatement().executeQuery("select count(*) from t1");
        r.next();
        int n = r.getInt(1);
        r.close();
        return n;
    }

    private static Object physical(Connection c) {
        return ((jdbcConnectionHandle) c).getPhysicalConnection();
    }

    @Test(timeout = 120000)
    public void pooledConnections() throws Exception {
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        Connection c0 = DriverManager.getConnection(URL + "pooltest,new", "PUBLIC", "PUBLIC");
        Statement s0 = c0.createStatement();
        s0.executeUpdate("create table t1 (id int, name varchar(20))");
        s0.executeUpdate("insert into t1 values (1, 'one')");
        s0.executeUpdate("insert into t1 values (2, 'two')");
        c0.commit();
        c0.close();

        jdbcPooledDataSource ds = new jdbcPooledDataSource();
        ds.setDatabaseName("pooltest");
        ds.setUser("PUBLIC");
        ds.setPassword("PUBLIC");
        ds.setPoolSize(1);
        try {
            Connection c1 = ds.getConnection();
            Connection c2 = ds.getConnection();
            c1.setAutoCommit(false);
            c2.setAutoCommit(false);
            c1.createStatement().executeUpdate("insert into t1 values (3, 'three')");
            c2.commit();
            c1.rollback();
            assertEquals(2, count(c1));
            Object p1 = physical(c1);
            Object p2 = physical(c2);
            c1.close();
            c2.close();
            assertTrue(c1.isClosed());

            // a pool of one keeps the first connection only
            Connection c3 = ds.getConnection("PUBLIC", "PUBLIC");
            Connection c4 = ds.getConnection();
            assertSame(p1, physical(c3));
            assertNotSame(p2, physical(c4));
            assertEquals(2, count(c3));
            assertEquals("PUBLIC", c3.getMetaData().getUserName());
            c4.close();
            c3.close();
        } finally {
            jdbcConnPoolManager.closePool();
        }
    }

    /** A data source without a user or password hands out a PUBLIC connection, whose close takes it back. */
    @Test(timeout = 120000)
    public void dataSourceWithoutUserGivesPublicConnections() throws Exception {
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        DriverManager.getConnection(URL + "poolpublic,new", "PUBLIC", "PUBLIC").close();
        jdbcPooledDataSource ds = new jdbcPooledDataSource();
        ds.setDatabaseName("poolpublic");
        ds.setPoolSize(1);
        try {
            Connection c1 = ds.getConnection();
            String user = c1.getMetaData().getUserName();
            c1.close();
            assertEquals("PUBLIC", user);
            assertTrue(c1.isClosed());
        } finally {
            jdbcConnPoolManager.closePool();
        }
    }

    @Test(timeout = 120000)
    public void closedHandlesWorkIsRolledBackAndItsStatementsRefused() throws Exception {
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        Connection c0 = DriverManager.getConnection(URL + "poolclose,new", "PUBLIC", "PUBLIC");
        c0.createStatement().executeUpdate("create table t1 (id int, name varchar(20))");
        c0.createStatement().executeUpdate("insert into t1 values (1, 'one'), (2, 'two')");
        c0.close();

        jdbcPooledDataSource ds = new jdbcPooledDataSource();
        ds.setDatabaseName("poolclose");
        ds.setUser("PUBLIC");
        ds.setPassword("PUBLIC");
        ds.setPoolSize(1);
        try {
            Connection c1 = ds.getConnection();
            c1.setAutoCommit(false);
            Statement s1 = c1.createStatement();
            s1.executeUpdate("insert into t1 values (3, 'three')");
            PreparedStatement p1 = c1.prepareStatement("insert into t1 values (4, 'four')");
            c1.close();
            Connection c2 = ds.getConnection();
            assertSame(physical(c1), physical(c2));
            assertTrue(c2.getAutoCommit());
            assertEquals(2, count(c2));
            try {
                s1.executeUpdate("insert into t1 values (5, 'five')");
                fail("a statement of a closed handle ran");
            } catch (SQLException e) {
                assertEquals(2010, e.getErrorCode());
            }
            try {
                p1.executeUpdate();
                fail("a prepared statement of a closed handle ran");
            } catch (SQLException e) {
                assertEquals(2010, e.getErrorCode());
            }
            assertEquals(2, count(c2));
            c2.close();
        } finally {
            jdbcConnPoolManager.closePool();
        }
    }
}
