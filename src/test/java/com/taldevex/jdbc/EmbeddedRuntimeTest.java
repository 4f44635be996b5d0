package com.taldevex.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldevex.dbga.dbgaProperties;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Random;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Jobs of the embedded driver past the first one: table scans after updates that move rows in a
 * page, views, reading a result set past its end, and the primary key metadata.
 */
public class EmbeddedRuntimeTest {
    private static final String URL = "jdbc:" + jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase() + ":";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private Connection newDatabase(String name) throws Exception {
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        return DriverManager.getConnection(URL + name + ",new", "PUBLIC", "PUBLIC");
    }

    private static int count(Statement s, String sql) throws SQLException {
        ResultSet r = s.executeQuery(sql);
        int n = 0;
        while (r.next()) {
            n++;
        }
        r.close();
        return n;
    }

    /** Rows that grow make the page reorganize; every scan must still see every row. */
    @Test(timeout = 120000)
    public void scanAfterGrowingUpdatesSeesEveryRow() throws Exception {
        Connection c = newDatabase("embscan");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int primary key, v varchar(300))");
            Random rnd = new Random(1);
            PreparedStatement ins = c.prepareStatement("insert into t values (?, ?)");
            for (int k = 0; k < 100; k++) {
                ins.setInt(1, k);
                ins.setString(2, "x".repeat(rnd.nextInt(250)));
                ins.executeUpdate();
            }
            ins.close();
            PreparedStatement upd = c.prepareStatement("update t set v = ? where id = ?");
            for (int op = 0; op < 60; op++) {
                int k = rnd.nextInt(100);
                upd.setString(1, "y".repeat(rnd.nextInt(250)));
                upd.setInt(2, k);
                assertEquals(1, upd.executeUpdate());
                assertEquals("rows seen after update " + op, 100, count(s, "select id, v from t"));
            }
            upd.close();
            s.close();
        } finally {
            c.close();
        }
    }

    @Test(timeout = 60000)
    public void createUseAndDropView() throws Exception {
        Connection c = newDatabase("embview");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int, name varchar(20))");
            s.executeUpdate("insert into t values (1, 'one')");
            s.executeUpdate("insert into t values (2, 'two')");
            s.executeUpdate("create view v2 as select id, name from t where id > 1");
            ResultSet r = s.executeQuery("select name from v2");
            assertTrue(r.next());
            assertEquals("two", r.getString(1));
            assertFalse(r.next());
            r.close();
            s.executeUpdate("drop view v2");
            try {
                s.executeQuery("select name from v2");
                fail("a dropped view must be gone");
            } catch (SQLException e) {
                assertEquals(15006, e.getErrorCode());
            }
            s.close();
        } finally {
            c.close();
        }
    }

    @Test(timeout = 60000)
    public void getterWithoutCurrentRowGivesTheEnginesError() throws Exception {
        Connection c = newDatabase("embrow");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int)");
            s.executeUpdate("insert into t values (1)");
            ResultSet r = s.executeQuery("select id from t");
            assertTrue(r.next());
            assertFalse(r.next());
            try {
                r.getInt(1);
                fail("no current row after the last one");
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Result set is in an invalid state"));
            }
            s.close();
        } finally {
            c.close();
        }
    }

    @Test(timeout = 60000)
    public void primaryKeysOfATable() throws Exception {
        Connection c = newDatabase("embpk");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int primary key, name varchar(20))");
            s.close();
            ResultSet r = c.getMetaData().getPrimaryKeys(null, null, "T");
            assertTrue(r.next());
            assertEquals("ID", r.getString("COLUMN_NAME"));
            assertFalse(r.next());
            r.close();
        } finally {
            c.close();
        }
    }
}
