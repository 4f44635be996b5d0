package com.taldevex.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldevex.dbga.dbgaProperties;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.jdbc.jdbcConstants;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;
import java.net.BindException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The network server and the client driver together: a server on a free port, a client that creates
 * a database through it, fills and reads a table, gets the engine's error for a bad statement and
 * disconnects; the server's console then stops it.
 */
public class NetServerTest {
    private static final String PRODUCT = jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase();
    private static final String BAD = "selec x from t1";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private final int serverPort = dbgaProperties.getPropertyNetPort();

    @After
    public void restore() {
        dbgaProperties.setPropertyNetPort(serverPort);
    }

    @Test(timeout = 60000)
    public void clientWorksThroughTheServer() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        dbgaProperties.setProperty("server.port", Integer.toString(port), false);

        // the server's console reads this pipe instead of the real standard input
        InputStream stdin = System.in;
        PipedOutputStream console = new PipedOutputStream();
        System.setIn(new PipedInputStream(console));
        try {
            netServer.main(new String[0]);
            Thread keyboard = thread("Keyboard thread");
            talkThroughTheServer(port);

            // "x" stops the server; "y" answers the question it asks while a client is still counted
            console.write("x\ny\n".getBytes());
            console.flush();
            keyboard.join(20000);
            assertFalse(keyboard.isAlive());
            // the listening socket is let go once the server's accepting thread leaves accept(),
            // a moment after the stop
            for (int i = 0; ; i++) {
                try (ServerSocket again = new ServerSocket(port)) {
                    assertEquals(port, again.getLocalPort());
                    break;
                } catch (BindException e) {
                    if (i == 50)
                        throw e;
                    Thread.sleep(100);
                }
            }
        } finally {
            console.close();
            System.setIn(stdin);
        }
    }

    private void talkThroughTheServer(int port) throws Exception {
        // the engine's own answer to a bad statement, on a connection made as the server makes its
        // own (before the server's, as the engine opens one database at a time)
        SQLException viaEngine = null;
        Connection engine = new jdbcConnection("jdbc:" + PRODUCT + ":scratch,new", "PUBLIC", "PUBLIC", null);
        try {
            engine.createStatement().executeQuery(BAD);
            fail("a bad statement must fail");
        } catch (SQLException e) {
            viaEngine = e;
        } finally {
            engine.close();
        }
        assertNotNull(viaEngine.getMessage());

        Class.forName("com.taldevex.net.netJDBCDriver");
        Connection c = DriverManager.getConnection(
            "jdbc:" + PRODUCT + "://localhost:" + port + "/nettest,new", "PUBLIC", "PUBLIC");
        Statement s = c.createStatement();
        s.executeUpdate("create table t1 (id int, name varchar(20))");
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

        // a second client is served while the first is still connected
        Connection c2 = DriverManager.getConnection(
            "jdbc:" + PRODUCT + "://localhost:" + port + "/nettest", "PUBLIC", "PUBLIC");
        r = c2.createStatement().executeQuery("select count(*) from t1");
        assertTrue(r.next());
        assertEquals(2, r.getInt(1));
        c2.close();

        try {
            s.executeQuery(BAD);
            fail("a bad statement must fail");
        } catch (SQLException e) {
            assertEquals(viaEngine.getMessage(), e.getMessage());
            assertEquals(viaEngine.getSQLState(), e.getSQLState());
            assertEquals(viaEngine.getErrorCode(), e.getErrorCode());
        }
        s.close();
        c.close();
        assertTrue(c.isClosed());
    }

    /**
     * The server started on a database and a port of its own; a console slip; a client that ends
     * without closing is no longer counted; stopping with a client on closes the sessions and the
     * database, which then opens again.
     */
    @Test(timeout = 60000)
    public void preOpenedServerStopsWithClientsOn() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        new jdbcConnection("jdbc:" + PRODUCT + ":stoptest,new", "PUBLIC", "PUBLIC", null).close();

        InputStream stdin = System.in;
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        PipedOutputStream console = new PipedOutputStream();
        System.setIn(new PipedInputStream(console));
        System.setOut(new PrintStream(said, true));
        System.setErr(new PrintStream(said, true));
        try {
            netServer.main(new String[] {"/database:stoptest", "/port:" + port});
            Thread keyboard = thread("Keyboard thread");
            console.write("d:x\n".getBytes());
            console.flush();

            Class.forName("com.taldevex.net.netJDBCDriver");
            String url = "jdbc:" + PRODUCT + "://localhost:" + port + "/stoptest";
            Connection kept = DriverManager.getConnection(url, "PUBLIC", "PUBLIC");
            kept.createStatement().executeUpdate("create table t (id int)");
            Connection killed = DriverManager.getConnection(url, "PUBLIC", "PUBLIC");
            ((netJDBCConnection) killed).socket.close();
            for (int i = 0; i < 100 && clientThreads() > 1; i++)
                Thread.sleep(100);

            console.write("x\ny\n".getBytes());
            console.flush();
            keyboard.join(20000);
            assertFalse(keyboard.isAlive());
            String text = said.toString();
            assertTrue(text, text.contains("invalid display level"));
            assertTrue(text, text.contains(", 1 users currently connected?"));
            assertFalse(text, text.contains("stopServer"));
        } finally {
            console.close();
            System.setIn(stdin);
            System.setOut(out);
            System.setErr(err);
        }
        Connection again = new jdbcConnection("jdbc:" + PRODUCT + ":stoptest", "PUBLIC", "PUBLIC", null);
        assertFalse(again.createStatement().executeQuery("select id from t").next());
        again.close();
    }

    private static int clientThreads() {
        int n = 0;
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.isAlive() && t.getName().contains(" from: "))
                n++;
        return n;
    }

    private static Thread thread(String name) {
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals(name))
                return t;
        throw new AssertionError("no thread " + name);
    }

    /** Through the server a statement's cancel returns, and a fetch block of one row serves the rows. */
    @Test(timeout = 60000)
    public void cancelReturnsAndOneRowBlocksServeRows() throws Exception {
        int blockSize = dbgaProperties.getPropertyFetchBlockSize();
        dbgaProperties.setPropertyFetchBlockSize(1);
        try {
            throughServer("blocktest", s -> {
                s.executeUpdate("create table t1 (id int)");
                s.executeUpdate("insert into t1 values (1)");
                s.executeUpdate("insert into t1 values (2)");
                s.cancel();
                ResultSet r = s.executeQuery("select id from t1 order by id");
                assertTrue(r.next());
                assertEquals(1, r.getInt(1));
                assertTrue(r.next());
                assertEquals(2, r.getInt(1));
                assertFalse(r.next());
            });
        } finally {
            dbgaProperties.setPropertyFetchBlockSize(blockSize);
        }
    }

    /** An empty CLOB read through the client gives an empty character stream and an empty string. */
    @Test(timeout = 60000)
    public void emptyClobReadsAsEmpty() throws Exception {
        throughServer("emptyclob", s -> {
            s.executeUpdate("create table lc (c clob(100))");
            s.executeUpdate("insert into lc values ('')");
            ResultSet r = s.executeQuery("select c from lc");
            assertTrue(r.next());
            assertEquals(-1, r.getClob(1).getCharacterStream().read());
            assertEquals("", r.getObject(1));
        });
    }

    /** A client's work on a statement. */
    private interface ClientJob {
        void run(Statement s) throws Exception;
    }

    /**
     * Starts the server in this JVM on a free port, its console on a pipe; a client creates the
     * database and runs the job on it; the console then stops the server.
     */
    /** Runs the job on an embedded connection to NAMEembedded, then through the server on NAMEnet. */
    private void inBothDrivers(String name, ClientJob job) throws Exception {
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Connection c = new jdbcConnection("jdbc:" + PRODUCT + ":" + name + "embedded,new", "PUBLIC", "PUBLIC", null);
        try {
            job.run(c.createStatement());
        } finally {
            c.close();
        }
        throughServer(name + "net", job);
    }

    private void throughServer(String database, ClientJob job) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        InputStream stdin = System.in;
        PipedOutputStream console = new PipedOutputStream();
        System.setIn(new PipedInputStream(console));
        try {
            netServer.main(new String[] {"/port:" + port});
            Thread keyboard = thread("Keyboard thread");
            Class.forName("com.taldevex.net.netJDBCDriver");
            Connection c = DriverManager.getConnection(
                "jdbc:" + PRODUCT + "://localhost:" + port + "/" + database + ",new", "PUBLIC", "PUBLIC");
            try {
                job.run(c.createStatement());
            } finally {
                c.close();
            }
            console.write("x\ny\n".getBytes());
            console.flush();
            keyboard.join(20000);
        } finally {
            console.close();
            System.setIn(stdin);
        }
    }

    /**
     * A server whose checkpoint interval is one second creates a second database after the first
     * was open past it; the new database takes a row, which reads back after the server stops.
     */
    @Test(timeout = 60000)
    public void databaseCreatedPastTheCheckpointInterval() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Process server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
            "-cp", System.getProperty("java.class.path"), "-Dcache.checkpointinterval=1",
            "-Ddatabase.home=" + home.getRoot(), "-Dserver.port=" + port, netServer.class.getName())
            .directory(home.getRoot()).redirectErrorStream(true).start();
        try {
            BufferedReader said = new BufferedReader(new InputStreamReader(server.getInputStream()));
            for (String line = ""; !line.contains("listening on port"); line = said.readLine())
                assertNotNull(line);
            Class.forName("com.taldevex.net.netJDBCDriver");
            for (String name : new String[] {"cpa", "cpb"}) {
                Connection c = DriverManager.getConnection(
                    "jdbc:" + PRODUCT + "://localhost:" + port + "/" + name + ",new", "PUBLIC", "PUBLIC");
                Statement s = c.createStatement();
                s.executeUpdate("create table t (id int)");
                assertEquals(1, s.executeUpdate("insert into t values (7)"));
                c.close();
                Thread.sleep(1500);
            }
            server.getOutputStream().write("x\ny\n".getBytes());
            server.getOutputStream().flush();
            server.waitFor();
        } finally {
            server.destroy();
        }
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Connection again = new jdbcConnection("jdbc:" + PRODUCT + ":cpb", "PUBLIC", "PUBLIC", null);
        ResultSet r = again.createStatement().executeQuery("select id from t");
        assertTrue(r.next());
        assertEquals(7, r.getInt(1));
        again.close();
    }

    /** Through the server getBigDecimal with a scale gives the value at that scale, as the embedded driver does. */
    @Test(timeout = 60000)
    public void bigDecimalTakesItsScale() throws Exception {
        throughServer("scaletest", s -> {
            s.executeUpdate("create table t1 (id int, n decimal(10, 4))");
            s.executeUpdate("insert into t1 values (1, 12.3456), (2, 7.6), (3, 300)");
            ResultSet r = s.executeQuery("select n from t1 order by id");
            assertTrue(r.next());
            assertEquals("12.35", r.getBigDecimal(1, 2).toString());
            assertTrue(r.next());
            assertEquals("7.60", r.getBigDecimal(1, 2).toString());
            // the other getters keep the value as it is
            assertEquals(7, r.getInt(1));
            assertEquals("7.6", r.getObject(1).toString());
            // a value beyond a byte is refused, as getShort and getInt refuse theirs
            assertTrue(r.next());
            try {
                r.getByte(1);
                fail("300 read as a byte");
            } catch (SQLException e) {
                assertEquals(25015, e.getErrorCode());
            }
            // the statements refuse addBatch, and the metadata says so
            assertFalse(s.getConnection().getMetaData().supportsBatchUpdates());
        });
    }

    /** In both drivers getShort refuses a value below the short range also where it is below the int range. */
    @Test(timeout = 60000)
    public void getShortRefusesAValueBelowTheIntRange() throws Exception {
        inBothDrivers("shorttest", s -> {
            s.executeUpdate("create table sh (n bigint)");
            s.executeUpdate("insert into sh values (-4294967295)");
            ResultSet r = s.executeQuery("select n from sh");
            assertTrue(r.next());
            try {
                r.getShort(1);
                fail("-4294967295 read as a short");
            } catch (SQLException e) {
                assertEquals(25015, e.getErrorCode());
            }
        });
    }

    /** Through the server a null given to setDate, setTime, setTimestamp or setBigDecimal stores NULL. */
    @Test(timeout = 60000)
    public void nullDateTimeTimestampDecimalParameters() throws Exception {
        throughServer("nulltest", s -> {
            s.executeUpdate("create table n (id int, d date, t time, ts timestamp, b decimal(8,2))");
            PreparedStatement p = s.getConnection().prepareStatement("insert into n values (?, ?, ?, ?, ?)");
            for (int i = 1; i <= 4; i++) {
                p.setInt(1, i);
                p.setDate(2, i == 1 ? null : java.sql.Date.valueOf("2024-02-29"));
                p.setTime(3, i == 2 ? null : java.sql.Time.valueOf("13:45:07"));
                p.setTimestamp(4, i == 3 ? null : java.sql.Timestamp.valueOf("2024-03-01 08:09:10.5"));
                p.setBigDecimal(5, i == 4 ? null : new java.math.BigDecimal("123.45"));
                assertEquals(1, p.executeUpdate());
            }
            String got = "";
            for (String w : new String[] {"d", "t", "ts", "b"}) {
                ResultSet r = s.executeQuery("select id, d, t, ts, b from n where " + w + " is null");
                assertTrue(r.next());
                got += r.getString(1) + "," + r.getString(2) + "," + r.getString(3) + "," + r.getString(4) + "," + r.getString(5) + ";";
                assertFalse(r.next());
            }
            assertEquals("1,null,13:45:07,2024-03-01 08:09:10.5,123.45;2,2024-02-29,null,2024-03-01 08:09:10.5,123.45;"
                + "3,2024-02-29,13:45:07,null,123.45;4,2024-02-29,13:45:07,2024-03-01 08:09:10.5,null;", got);
        });
    }

    /**
     * A result set whose cursor another statement's auto-commit closed is refused with 86018, in
     * both drivers, and the connection goes on.
     */
    @Test(timeout = 60000)
    public void resultSetClosedByAutoCommitIsRefused() throws Exception {
        ClientJob job = s -> {
            s.executeUpdate("create table k (id int)");
            s.executeUpdate("insert into k values (1), (2)");
            ResultSet r1 = s.executeQuery("select id from k order by id");
            ResultSet r2 = s.getConnection().createStatement().executeQuery("select id from k order by id");
            while (r1.next());
            try {
                r2.next();
                fail("a closed cursor read");
            } catch (SQLException e) {
                assertEquals(86018, e.getErrorCode());
            }
            ResultSet r = s.executeQuery("select count(*) from k");
            assertTrue(r.next());
            assertEquals(2, r.getInt(1));
        };
        inBothDrivers("rs", job);
    }

    /**
     * A statement refused under auto commit ends its transaction, in both drivers: the read-only
     * mode set off after it holds for the next insert.
     */
    @Test(timeout = 60000)
    public void refusedStatementEndsItsAutoCommitTransaction() throws Exception {
        inBothDrivers("ro", s -> {
            s.executeUpdate("create table t (id int primary key, v int)");
            s.executeUpdate("insert into t values (1, 0), (2, 0)");
            s.getConnection().setReadOnly(true);
            try {
                s.executeUpdate("insert into t values (3, 0)");
                fail("an insert in read-only mode");
            } catch (SQLException e) {
                assertEquals(25417, e.getErrorCode());
            }
            s.getConnection().setReadOnly(false);
            assertFalse(s.getConnection().isReadOnly());
            assertEquals(1, s.executeUpdate("insert into t values (3, 0)"));
        });
    }

    /** With auto commit, two result sets read in turn each give all their rows, in both drivers. */
    @Test(timeout = 60000)
    public void twoResultSetsReadInTurn() throws Exception {
        inBothDrivers("turn", s -> {
            s.executeUpdate("create table k (id int)");
            s.executeUpdate("insert into k values (1), (2), (3)");
            ResultSet r1 = s.executeQuery("select id from k order by id");
            ResultSet r2 = s.getConnection().createStatement().executeQuery("select id from k order by id");
            String got = "";
            for (int i = 0; i < 3; i++) {
                assertTrue(r2.next());
                assertTrue(r1.next());
                got += r2.getInt(1) + "," + r1.getInt(1) + ";";
            }
            assertEquals("1,1;2,2;3,3;", got);
            // a metadata result set, which has no statement, read while they are open
            assertTrue(s.getConnection().getMetaData().getTables(null, null, "K", null).next());
        });
    }

    /** A text value's binary stream gives its UTF-8 bytes, read a byte at a time or in blocks, in both drivers. */
    @Test(timeout = 60000)
    public void textBinaryStreamGivesItsUtf8Bytes() throws Exception {
        inBothDrivers("utf", s -> {
            // a pair of surrogates across the 1024-character chunks
            String v = "\u00e9\u20ac" + "a".repeat(1021) + "\uD83D\uDE00z";
            s.executeUpdate("create table u (v varchar(1100))");
            PreparedStatement p = s.getConnection().prepareStatement("insert into u values (?)");
            p.setString(1, v);
            p.executeUpdate();
            ResultSet r = s.executeQuery("select v from u");
            assertTrue(r.next());
            InputStream in = r.getBinaryStream(1);
            StringBuilder bytes = new StringBuilder();
            for (int b; (b = in.read()) != -1; )
                bytes.append((char) b);
            assertEquals(new String(v.getBytes("UTF-8"), "ISO-8859-1"), bytes.toString());
            assertEquals(v, new String(r.getBinaryStream(1).readAllBytes(), "UTF-8"));
        });
    }

    /** Through the server a refused setNull fails one execute with 25006; the next, with the parameter bound again, inserts. */
    @Test(timeout = 60000)
    public void refusedSetNullFailsOneExecuteOnly() throws Exception {
        throughServer("setnulltest", s -> {
            s.executeUpdate("create table t (a int, v varchar(10))");
            PreparedStatement p = s.getConnection().prepareStatement("insert into t (a, v) values (?, ?)");
            p.setNull(2, java.sql.Types.NULL);
            p.setInt(1, 3);
            p.setString(2, "ok");
            try {
                p.executeUpdate();
                fail("a NULL type bound");
            } catch (SQLException e) {
                assertEquals(25006, e.getErrorCode());
            }
            p.setString(2, "ok");
            assertEquals(1, p.executeUpdate());
        });
    }

    /**
     * Logins refused for a wrong password and for an unknown user (15022) leave the server's
     * database closed: another database is created next, and the right login opens the first again.
     */
    @Test(timeout = 60000)
    public void refusedLoginLeavesNoDatabaseOpen() throws Exception {
        throughServer("logintest", s -> {
            s.executeUpdate("create user bob password bpw");
            s.executeUpdate("create table t (id int)");
            s.executeUpdate("insert into t values (1), (2)");
            s.executeUpdate("grant select on t to bob");
            String url = s.getConnection().getMetaData().getURL();
            url = url.substring(0, url.lastIndexOf('/') + 1);
            s.getConnection().close();
            for (String[] login : new String[][] {{"bob", "wrong"}, {"nobody", "npw"}}) {
                try {
                    DriverManager.getConnection(url + "logintest", login[0], login[1]);
                    fail("a refused login taken");
                } catch (SQLException e) {
                    assertEquals(15022, e.getErrorCode());
                }
            }
            DriverManager.getConnection(url + "othertest,new", "PUBLIC", "PUBLIC").close();
            Connection c = DriverManager.getConnection(url + "logintest", "bob", "bpw");
            ResultSet r = c.createStatement().executeQuery("select count(*) from t");
            assertTrue(r.next());
            assertEquals(2, r.getInt(1));
            c.close();
        });
    }

    /**
     * Both drivers' metadata answers agree with the engine: nulls sort low (first ascending, last
     * descending); LIKE ... ESCAPE, correlated and EXISTS subqueries, GROUP BY an unselected column and a schema
     * in an index name work; FULL OUTER JOIN, UNION without ALL, FOR UPDATE, generated keys, scroll and
     * updatable result sets are refused; unquoted and quoted names are stored upper case; commit and
     * rollback close cursors (86018) but keep statements.
     */
    @Test(timeout = 60000)
    public void metadataAnswersAgreeWithTheEngine() throws Exception {
        ClientJob job = s -> {
            DatabaseMetaData m = s.getConnection().getMetaData();
            assertEquals("[false, true, false, true, false, true, false, false, false, true, true, true, false, false, false, false, true, true, false, false, false, true]",
                Arrays.toString(new boolean[] {m.nullsAreSortedHigh(), m.nullsAreSortedLow(), m.nullsAreSortedAtStart(),
                    m.supportsLikeEscapeClause(), m.supportsFullOuterJoins(), m.supportsCorrelatedSubqueries(),
                    m.supportsMixedCaseIdentifiers(), m.supportsOpenCursorsAcrossCommit(), m.supportsOpenCursorsAcrossRollback(),
                    m.supportsOpenStatementsAcrossCommit(), m.supportsOpenStatementsAcrossRollback(),
                    m.storesUpperCaseQuotedIdentifiers(), m.storesMixedCaseQuotedIdentifiers(), m.supportsUnion(),
                    m.supportsSelectForUpdate(), m.supportsGetGeneratedKeys(), m.supportsGroupByUnrelated(),
                    m.supportsSchemasInIndexDefinitions(), m.supportsResultSetType(ResultSet.TYPE_SCROLL_INSENSITIVE),
                    m.supportsResultSetConcurrency(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE),
                    m.supportsMixedCaseQuotedIdentifiers(), m.supportsSubqueriesInExists()}));
        };
        inBothDrivers("md", job);
    }

    /** Two threads asking the client's metadata at once each get their own answer. */
    @Test(timeout = 60000)
    public void metadataAnswersTwoThreadsAtOnce() throws Exception {
        throughServer("mdthreads", s -> {
            DatabaseMetaData m = s.getConnection().getMetaData();
            String keywords = m.getSQLKeywords();
            int isolation = m.getDefaultTransactionIsolation();
            List<Object> wrong = Collections.synchronizedList(new ArrayList<Object>());
            Thread other = new Thread(() -> {
                for (int i = 0; i < 2000 && wrong.isEmpty(); i++) {
                    try {
                        if (!keywords.equals(m.getSQLKeywords()))
                            wrong.add("keywords");
                    } catch (Throwable e) {
                        wrong.add(e);
                    }
                }
            });
            other.setDaemon(true);
            other.start();
            for (int i = 0; i < 2000 && wrong.isEmpty(); i++) {
                try {
                    if (isolation != m.getDefaultTransactionIsolation())
                        wrong.add("isolation");
                } catch (Throwable e) {
                    wrong.add(e);
                }
            }
            other.join(20000);
            assertEquals("[]", wrong.toString());
        });
    }

    /**
     * The console's stop while a command runs on a connection: the stop waits for it, the command
     * commits, and the other connection's open work is rolled back.
     */
    @Test(timeout = 30000)
    public void stopWaitsForACommandThatCommits() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        String url = "jdbc:" + PRODUCT + ":busytest";
        InputStream stdin = System.in;
        PipedOutputStream console = new PipedOutputStream();
        System.setIn(new PipedInputStream(console));
        try {
            netServer.main(new String[] {"/port:" + port});
            Thread keyboard = thread("Keyboard thread");
            // a, on a thread of its own as a client's connection is, leaves an insert open
            Thread a = new Thread(() -> {
                try {
                    Connection c = new jdbcConnection(url + ",new", "PUBLIC", "PUBLIC", null);
                    c.createStatement().executeUpdate("create table t (id int)");
                    c.setAutoCommit(false);
                    c.createStatement().executeUpdate("insert into t values (1)");
                } catch (SQLException e) {
                    throw new RuntimeException(e);
                }
            });
            a.start();
            a.join();
            jdbcConnection b = new jdbcConnection(url, "PUBLIC", "PUBLIC", null);
            b.setAutoCommit(false);
            b.createStatement().executeUpdate("insert into t values (2)");
            // holding b's command lock, as a command running on b does, until b commits
            synchronized (b.getApiConnection().getCommandMonitor()) {
                console.write("x\n".getBytes());
                console.flush();
                while (ManagementFactory.getThreadMXBean().getThreadInfo(keyboard.getId()).getLockOwnerId()
                    != Thread.currentThread().getId())
                    Thread.sleep(10);
                b.commit();
            }
            keyboard.join(20000);
            assertFalse(keyboard.isAlive());
        } finally {
            console.close();
            System.setIn(stdin);
        }
        Connection again = new jdbcConnection(url, "PUBLIC", "PUBLIC", null);
        ResultSet r = again.createStatement().executeQuery("select id from t");
        assertTrue(r.next());
        assertEquals(2, r.getInt(1));
        assertFalse(r.next());
        again.close();
    }

    /** An update through the primary key ends its scan before the next key: it does not wait for that row's lock. */
    @Test(timeout = 60000)
    public void updateByKeyDoesNotWaitForTheNextRow() throws Exception {
        int timeout = dbgaProperties.getPropertyLockTimeout();
        dbgaProperties.setPropertyLockTimeout(2);
        try {
            throughServer("nextkey", s -> {
                s.executeUpdate("create table t (id int primary key, v int)");
                s.executeUpdate("insert into t values (1, 0), (2, 0)");
                Connection w = DriverManager.getConnection(
                    s.getConnection().getMetaData().getURL().replace(",new", ""), "PUBLIC", "PUBLIC");
                w.setAutoCommit(false);
                assertEquals(1, w.createStatement().executeUpdate("update t set v = 9 where id = 2"));
                assertEquals(1, s.executeUpdate("update t set v = 5 where id = 1"));
                w.rollback();
                w.close();
            });
        } finally {
            dbgaProperties.setPropertyLockTimeout(timeout);
        }
    }

    /** The client driver reads its ini file past a line with no value: the server's port comes from a later line. */
    @Test(timeout = 60000)
    public void clientIniLineWithNoValueKeepsLaterSettings() throws Exception {
        throughServer("inifile", s -> {
            String url = s.getConnection().getMetaData().getURL().replace(",new", "");
            String port = url.replaceAll(".*:(\\d+)/.*", "$1");
            File ini = home.newFile("client.ini");
            Files.write(ini.toPath(), Arrays.asList("database.home=", "server.port=" + port));
            DriverManager.getConnection(url.replace(":" + port + "/", "/") + "," + PRODUCT + ".ini=" + ini,
                "PUBLIC", "PUBLIC").close();
        });
    }

    /** A port already in use is reported and the server ends there: it does not claim to listen nor start its console. */
    @Test(timeout = 60000)
    public void busyPortEndsTheServer() throws Exception {
        InputStream stdin = System.in;
        PrintStream out = System.out;
        ByteArrayOutputStream said = new ByteArrayOutputStream();
        PipedOutputStream console = new PipedOutputStream();
        System.setIn(new PipedInputStream(console));
        System.setOut(new PrintStream(said, true));
        try (ServerSocket busy = new ServerSocket(0)) {
            netServer.main(new String[] {"/port:" + busy.getLocalPort()});
        } finally {
            console.close();
            System.setIn(stdin);
            System.setOut(out);
        }
        String text = said.toString();
        assertTrue(text, text.contains("Address already in use"));
        assertFalse(text, text.contains("listening"));
    }
}
