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
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The embedded driver's first job: create a new database, create a table, insert two rows, read
 * them back, get the engine's error for a bad statement, disconnect; then open the database again.
 */
public class EmbeddedDriverTest {
    private static final String URL = "jdbc:" + jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase() + ":embtest";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test(timeout = 60000)
    public void createFillReadAndReopen() throws Exception {
        // the database files go to the test's folder (the database home setting)
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");

        Connection c = DriverManager.getConnection(URL + ",new", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            assertEquals(0, s.executeUpdate("create table t1 (id int, name varchar(20))"));
            assertEquals(1, s.executeUpdate("insert into t1 values (1, 'one')"));
            PreparedStatement p = c.prepareStatement("insert into t1 values (?, ?)");
            p.setInt(1, 2);
            p.setString(2, "two");
            assertEquals(1, p.executeUpdate());
            p.close();
            ResultSet r = s.executeQuery("select id, name from t1 order by id");
            assertTrue(r.next());
            assertEquals(1, r.getInt(1));
            assertEquals("one", r.getString(2));
            assertTrue(r.next());
            assertEquals(2, r.getInt(1));
            assertEquals("two", r.getString(2));
            assertFalse(r.next());
            r.close();
            try {
                s.executeQuery("selec x from t1");
                fail("a bad statement must fail");
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid SQL statement"));
            }
            s.close();
        } finally {
            c.close();
        }
        assertTrue(new java.io.File(home.getRoot(), "embtest.dbn").exists());

        // the database is there for the next connection, without the create option
        c = DriverManager.getConnection(URL, "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            ResultSet r = s.executeQuery("select count(*) from t1");
            assertTrue(r.next());
            assertEquals(2, r.getInt(1));
            r.close();
            s.close();
        } finally {
            c.close();
        }
    }

    @Test(timeout = 60000)
    public void fetchRacingAnotherThreadsAutoCommitReadsRowsOrIsRefused() throws Exception {
        // one thread reads a select while another inserts on the same connection with auto commit
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        final Connection c = DriverManager.getConnection(URL + ",new", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table m (id int primary key)");
            for (int i = 0; i < 50; i++)
                s.executeUpdate("insert into m values (" + i + ")");
            final boolean[] stop = {false};
            Thread t = new Thread(() -> {
                try {
                    PreparedStatement p = c.prepareStatement("insert into m values (?)");
                    for (int i = 1000; !stop[0]; i++) {
                        p.setInt(1, i);
                        p.executeUpdate();
                    }
                } catch (SQLException e) {
                }
            });
            t.start();
            try {
                long end = System.currentTimeMillis() + 2000;
                while (System.currentTimeMillis() < end) {
                    try {
                        ResultSet r = s.executeQuery("select id from m");
                        while (r.next());
                        r.close();
                    } catch (SQLException e) {
                        assertEquals(86018, e.getErrorCode());
                    }
                }
            } finally {
                stop[0] = true;
                t.join();
            }
        } finally {
            c.close();
        }
    }
}
