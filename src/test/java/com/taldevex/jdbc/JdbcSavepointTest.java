package com.taldevex.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldevex.dbga.dbgaProperties;
import com.taldevex.net.netServer;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.sql.Statement;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JDBC 3.0 savepoints, named and unnamed, rolled back to and released, through the embedded
 * driver and through the network server and its client driver.
 */
public class JdbcSavepointTest {
    private static final String PRODUCT = jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase();

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private final int serverPort = dbgaProperties.getPropertyNetPort();

    @After
    public void restore() {
        dbgaProperties.setPropertyNetPort(serverPort);
    }

    private static String ids(Statement s) throws SQLException {
        ResultSet r = s.executeQuery("select id from t1 order by id");
        StringBuilder b = new StringBuilder();
        while (r.next())
            b.append(b.length() == 0 ? "" : " ").append(r.getInt(1));
        r.close();
        return b.toString();
    }

    private static void savepoints(Connection c) throws SQLException {
        assertTrue(c.getMetaData().supportsSavepoints());
        Statement s = c.createStatement();
        s.executeUpdate("create table t1 (id int)");
        c.setAutoCommit(false);
        s.executeUpdate("insert into t1 values (1)");
        Savepoint unnamed = c.setSavepoint();
        s.executeUpdate("insert into t1 values (2)");
        Savepoint named = c.setSavepoint("second's");
        s.executeUpdate("insert into t1 values (3)");
        c.rollback(named);
        assertEquals("1 2", ids(s));
        assertEquals("second's", named.getSavepointName());
        Savepoint released = c.setSavepoint("released");
        c.releaseSavepoint(released);
        try {
            c.rollback(released);
            fail("a released savepoint cannot be rolled back to");
        } catch (SQLException e) {
            assertEquals(25415, e.getErrorCode());
        }
        c.rollback(unnamed);
        c.commit();
        assertEquals("1", ids(s));
        s.close();
    }

    @Test(timeout = 120000)
    public void savepointsEmbeddedAndThroughTheServer() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        dbgaProperties.setProperty("server.port", Integer.toString(port), false);

        Class.forName("com.taldevex.jdbc.jdbcDriver");
        Connection c = DriverManager.getConnection("jdbc:" + PRODUCT + ":spemb,new", "PUBLIC", "PUBLIC");
        try {
            savepoints(c);
        } finally {
            c.close();
        }

        // the server's console reads this pipe instead of the real standard input
        InputStream stdin = System.in;
        PipedOutputStream console = new PipedOutputStream();
        System.setIn(new PipedInputStream(console));
        try {
            netServer.main(new String[0]);
            Thread keyboard = null;
            for (Thread t : Thread.getAllStackTraces().keySet())
                if (t.getName().equals("Keyboard thread"))
                    keyboard = t;
            Class.forName("com.taldevex.net.netJDBCDriver");
            c = DriverManager.getConnection("jdbc:" + PRODUCT + "://localhost:" + port + "/spnet,new", "PUBLIC", "PUBLIC");
            try {
                savepoints(c);
            } finally {
                c.close();
            }
            // "x" stops the server; "y" answers the question it asks while a client is still counted
            console.write("x\ny\n".getBytes());
            console.flush();
            keyboard.join(20000);
            assertFalse(keyboard.isAlive());
        } finally {
            console.close();
            System.setIn(stdin);
        }
    }
}
