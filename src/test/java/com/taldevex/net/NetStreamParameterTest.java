package com.taldevex.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.taldevex.dbga.dbgaProperties;
import com.taldevex.jdbc.jdbcConstants;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Stream parameters through the network server: a BLOB by setBinaryStream and a CLOB by a string
 * long enough for the client driver to send it as a character stream.
 */
public class NetStreamParameterTest {
    private static final String PRODUCT = jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase();

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private final int serverPort = dbgaProperties.getPropertyNetPort();

    @After
    public void restore() {
        dbgaProperties.setPropertyNetPort(serverPort);
    }

    @Test(timeout = 60000)
    public void streamParametersThroughTheServer() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        dbgaProperties.setProperty("server.port", Integer.toString(port), false);

        InputStream stdin = System.in;
        PipedOutputStream console = new PipedOutputStream();
        System.setIn(new PipedInputStream(console));
        try {
            netServer.main(new String[0]);
            Thread keyboard = thread("Keyboard thread");
            Class.forName("com.taldevex.net.netJDBCDriver");
            Connection c = DriverManager.getConnection(
                "jdbc:" + PRODUCT + "://localhost:" + port + "/netstream,new", "PUBLIC", "PUBLIC");
            c.createStatement().executeUpdate("create table ls (id int, b blob(100000), c clob(100000))");
            byte[] data = new byte[5000];
            Arrays.fill(data, (byte) 'q');
            char[] text = new char[25000];
            Arrays.fill(text, 'w');
            PreparedStatement p = c.prepareStatement("insert into ls values (?, ?, ?)");
            for (int id = 1; id <= 2; id++) {
                p.setInt(1, id);
                p.setBinaryStream(2, new ByteArrayInputStream(data), data.length);
                p.setString(3, new String(text));
                assertEquals(1, p.executeUpdate());
            }
            p.close();
            ResultSet r = c.createStatement().executeQuery("select id, b, c from ls order by id");
            for (int id = 1; id <= 2; id++) {
                assertTrue(r.next());
                assertArrayEquals(data, r.getBytes(2));
                assertEquals(new String(text), new String(r.getAsciiStream(3).readAllBytes()));
            }
            assertFalse(r.next());
            r.close();
            c.close();
            console.write("x\ny\n".getBytes());
            console.flush();
            keyboard.join(20000);
            assertFalse(keyboard.isAlive());
        } finally {
            console.close();
            System.setIn(stdin);
        }
    }

    private static Thread thread(String name) {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals(name))
                return t;
        throw new AssertionError("no thread " + name);
    }
}
