package com.taldevex.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldevex.dbga.dbgaProperties;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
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

    /**
     * Runs a class's main in a child JVM on this test's database home, with the JVM options and
     * arguments given, checks that it exits with 0, and returns what it printed.
     */
    private String runChild(String... args) throws Exception {
        List<String> cmd = new ArrayList<>(Arrays.asList(
            System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
            "-Ddatabase.home=" + home.getRoot()));
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).directory(home.getRoot()).redirectErrorStream(true).start();
        String said = new String(p.getInputStream().readAllBytes());
        assertEquals(said, 0, p.waitFor());
        return said;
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

    /**
     * Run in a child JVM by refusedXaPrepareLeavesTheBranchAttached (an XA connection, once used,
     * keeps the engine from opening another database in its JVM): starts branch 1, inserts a row,
     * has prepare refused for an unknown branch and for the attached one, inserts a second row,
     * suspends, resumes, ends, prepares and commits the branch, and prints each refusal's error
     * code and then the rows of the table.
     */
    public static class XaBranch {
        public static void main(String[] a) throws Exception {
            Class.forName("com.taldevex.jdbc.jdbcDriver");
            Connection c = DriverManager.getConnection(URL + a[0], "PUBLIC", "PUBLIC");
            Statement s = c.createStatement();
            s.executeUpdate("create table x (id int)");
            jdbcConnection j = (jdbcConnection) c;
            j.setXAConnection();
            byte[] g = {1}, b = {1};
            j.start(1, g, b, 0);
            s.executeUpdate("insert into x values (1)");
            for (byte[] h : new byte[][] {{2}, g}) {
                try {
                    j.prepare(1, h, b);
                } catch (SQLException e) {
                    System.out.print(e.getErrorCode() + " ");
                }
            }
            s.executeUpdate("insert into x values (2)");
            j.end(1, g, b, 33554432);
            j.start(1, g, b, 134217728);
            j.end(1, g, b, 67108864);
            j.prepare(1, g, b);
            j.commit(1, g, b, false);
            System.out.println(count(s, "select id from x"));
            Runtime.getRuntime().halt(0);
        }
    }

    /**
     * An XA prepare refused for an unknown branch, or for the branch still attached, cleared the
     * session's transaction without putting it back: the branch's next insert ran outside it and
     * the branch could no longer be suspended or ended.
     */
    @Test(timeout = 60000)
    public void refusedXaPrepareLeavesTheBranchAttached() throws Exception {
        String said = runChild(XaBranch.class.getName(), "embxa,new");
        assertEquals("28019 28021 2", said.trim());
    }

    /**
     * Run in a child JVM by finishedXaBranchLetsTheLogBePruned: with small log files, a checkpoint
     * sees a branch with logged work, the branch commits, later work fills more files, and the log
     * file count is printed before and after a last checkpoint.
     */
    public static class XaLog {
        public static void main(String[] a) throws Exception {
            dbgaProperties.setPropertiesLogFileSize(40960);
            Class.forName("com.taldevex.jdbc.jdbcDriver");
            jdbcConnection j = (jdbcConnection) DriverManager.getConnection(URL + a[0], "PUBLIC", "PUBLIC");
            Statement s = j.createStatement();
            s.executeUpdate("create table x (id int, v varchar(100))");
            j.setXAConnection();
            byte[] g = {1}, b = {1};
            j.start(1, g, b, 0);
            s.executeUpdate("insert into x values (0, 'a')");
            j.writeAllBuffersAndCheckpoint();
            j.end(1, g, b, 67108864);
            j.prepare(1, g, b);
            j.commit(1, g, b, false);
            for (int k = 1; k < 600; k++)
                s.executeUpdate("insert into x values (" + k + ", '" + "x".repeat(90) + "')");
            java.io.File home = new java.io.File(System.getProperty("database.home"));
            int before = home.list((d, n) -> n.endsWith(".wal")).length;
            j.writeAllBuffersAndCheckpoint();
            System.out.println(before + " " + home.list((d, n) -> n.endsWith(".wal")).length);
            Runtime.getRuntime().halt(0);
        }
    }

    /** A finished XA branch that a checkpoint had seen kept every later log file from being pruned. */
    @Test(timeout = 120000)
    public void finishedXaBranchLetsTheLogBePruned() throws Exception {
        String[] n = runChild(XaLog.class.getName(), "embxalog,new").trim().split(" ");
        assertTrue(n[0] + " " + n[1], Integer.parseInt(n[0]) > 1 && Integer.parseInt(n[1]) < Integer.parseInt(n[0]));
    }

    /**
     * Run in a child JVM by secondCrashKeepsTheUndoneUpdate: with a ",new" name it leaves an
     * uncommitted update (on a second connection of the new embedded driver) while other commits
     * push the log out, else it only opens (recovering). Given a second name, it only opens that
     * too and prints the error code it is refused with. Either way it then dies without closing.
     */
    public static void main(String[] a) throws Exception {
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        Connection c = DriverManager.getConnection(URL + a[0], "PUBLIC", "PUBLIC");
        if (a.length > 1) {
            try {
                DriverManager.getConnection(URL + a[1], "PUBLIC", "PUBLIC");
            } catch (SQLException e) {
                System.out.println(e.getErrorCode());
            }
        } else if (a[0].endsWith(",new")) {
            c.createStatement().executeUpdate("create table t (id int primary key, c1 date, c2 date)");
            PreparedStatement ins = c.prepareStatement("insert into t values (?, null, ?)");
            ins.setInt(1, 1);
            ins.setDate(2, java.sql.Date.valueOf("1906-06-10"));
            ins.executeUpdate();
            Connection u = DriverManager.getConnection(URL + "//NEW/embcrash", "PUBLIC", "PUBLIC");
            u.setAutoCommit(false);
            PreparedStatement upd = u.prepareStatement("update t set c1 = ? where id = 1");
            upd.setDate(1, java.sql.Date.valueOf("2030-06-14"));
            upd.executeUpdate();
            for (int k = 2; k < 400; k++) {
                ins.setInt(1, k);
                ins.executeUpdate();
            }
        }
        Runtime.getRuntime().halt(0);
    }

    /**
     * The rolled-back update's compensation record for the row's field count did not stamp the
     * page, so a second recovery took the count down again and the last column read as null.
     */
    @Test(timeout = 120000)
    public void secondCrashKeepsTheUndoneUpdate() throws Exception {
        for (String name : new String[] {"embcrash,new", "embcrash"}) {
            runChild(EmbeddedRuntimeTest.class.getName(), name);
        }
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        Connection c = DriverManager.getConnection(URL + "embcrash", "PUBLIC", "PUBLIC");
        try {
            ResultSet r = c.createStatement().executeQuery("select c1, c2 from t where id = 1");
            assertTrue(r.next());
            assertEquals(null, r.getDate(1));
            assertEquals(java.sql.Date.valueOf("1906-06-10"), r.getDate(2));
        } finally {
            c.close();
        }
    }

    /**
     * Run in a child JVM by uncommittedWorkACheckpointWroteIsUndone: with a ",new" name it makes
     * rows (1, 1) and (2, 2) and closes; else, auto commit off, it updates row 1 and creates an
     * index (which writes all buffers and checkpoints), then dies.
     */
    public static class Loser {
        public static void main(String[] a) throws Exception {
            Class.forName("com.taldevex.jdbc.jdbcDriver");
            Connection c = DriverManager.getConnection(URL + a[0], "PUBLIC", "PUBLIC");
            Statement s = c.createStatement();
            if (a[0].endsWith(",new")) {
                s.executeUpdate("create table k (id int primary key, v int)");
                s.executeUpdate("insert into k values (1, 1)");
                s.executeUpdate("insert into k values (2, 2)");
                c.close();
                return;
            }
            c.setAutoCommit(false);
            s.executeUpdate("update k set v = 100 where id = 1");
            s.executeUpdate("create index k_v on k (v)");
            Runtime.getRuntime().halt(0);
        }
    }

    /**
     * Redo started past the records of a transaction open at the checkpoint, so one that logged
     * nothing after it came back empty and was not rolled back, while its pages were on disk.
     */
    @Test(timeout = 120000)
    public void uncommittedWorkACheckpointWroteIsUndone() throws Exception {
        for (String name : new String[] {"embloser,new", "embloser"}) {
            runChild(Loser.class.getName(), name);
        }
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        Connection c = DriverManager.getConnection(URL + "embloser", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            ResultSet r = s.executeQuery("select id from k where v = 1");
            assertTrue(r.next());
            assertEquals(1, r.getInt(1));
            assertEquals(0, count(s, "select id from k where v = 100"));
            assertEquals(1, count(s, "select id from k where v = 2"));
        } finally {
            c.close();
        }
    }

    /**
     * A database made with locale.language set and locale.country empty stores its index locale
     * as the language alone; reading that back split it at characters 2 and 4 and threw, so the
     * database could no longer be opened.
     */
    @Test(timeout = 120000)
    public void databaseWithALanguageOnlyLocaleOpensAgain() throws Exception {
        runChild("-Dlocale.language=fr", "-Dlocale.country=", Loser.class.getName(), "emblocale,new");
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        Connection c = DriverManager.getConnection(URL + "emblocale", "PUBLIC", "PUBLIC");
        try {
            assertEquals(1, count(c.createStatement(), "select id from k where id = 2"));
        } finally {
            c.close();
        }
    }

    /**
     * Run in a child JVM by failedCreateIndexLeavesNoSortFiles: makes a table of 3000 rows with one
     * value twice, prints the error code CREATE UNIQUE INDEX is refused with, and closes.
     */
    public static class DuplicateKeys {
        public static void main(String[] a) throws Exception {
            Class.forName("com.taldevex.jdbc.jdbcDriver");
            Connection c = DriverManager.getConnection(URL + a[0], "PUBLIC", "PUBLIC");
            Statement s = c.createStatement();
            s.executeUpdate("create table d (v int)");
            StringBuilder ins = new StringBuilder("insert into d values (0)");
            for (int k = 1; k < 3000; k++) {
                ins.append(",(" + k % 2999 + ")");
            }
            s.executeUpdate(ins.toString());
            try {
                s.executeUpdate("create unique index dv on d (v)");
            } catch (SQLException e) {
                System.out.println(e.getErrorCode());
            }
            c.close();
        }
    }

    /**
     * CREATE INDEX deleted the files its sort had written to the working directory only when the
     * index was built, so each refused one left them behind.
     */
    @Test(timeout = 120000)
    public void failedCreateIndexLeavesNoSortFiles() throws Exception {
        String said = runChild("-Dsort.size=1", DuplicateKeys.class.getName(), "embsort,new");
        assertEquals("25229", said.trim());
        assertArrayEquals(new String[0], home.getRoot().list((d, n) -> n.endsWith(".tmp")));
    }

    /**
     * Run in a child JVM by partlyReadLobStreamsGiveTheirPagesBack: makes 300 rows with a LOB of
     * 20000 bytes, reads the first 10 bytes of each row's stream, and prints how many rows it read.
     */
    public static class LobHeads {
        public static void main(String[] a) throws Exception {
            Class.forName("com.taldevex.jdbc.jdbcDriver");
            Connection c = DriverManager.getConnection(URL + a[0], "PUBLIC", "PUBLIC");
            Statement s = c.createStatement();
            s.executeUpdate("create table lh (id int, b blob(100000))");
            PreparedStatement ins = c.prepareStatement("insert into lh values (?, ?)");
            for (int k = 1; k <= 300; k++) {
                ins.setInt(1, k);
                ins.setBytes(2, new byte[20000]);
                ins.executeUpdate();
            }
            ResultSet r = s.executeQuery("select b from lh");
            int n = 0;
            for (; r.next(); n++) {
                r.getBinaryStream(1).read(new byte[10]);
            }
            System.out.println(n);
            c.close();
        }
    }

    /**
     * A LOB stream the result set handed out was not closed by the next row, so the page each
     * partly read stream held stayed in the cache until the cache was full (50000).
     */
    @Test(timeout = 120000)
    public void partlyReadLobStreamsGiveTheirPagesBack() throws Exception {
        String said = runChild("-Dcache.size=200", LobHeads.class.getName(), "emblobheads,new");
        assertEquals("300", said.trim());
    }

    /**
     * Run in a child JVM by distinctOverAKeyGivesItsPagesBack: makes 40 tables of one row with a
     * primary key, reads each with SELECT DISTINCT over that key, and prints how many it read.
     */
    public static class DistinctKeys {
        public static void main(String[] a) throws Exception {
            Class.forName("com.taldevex.jdbc.jdbcDriver");
            Connection c = DriverManager.getConnection(URL + a[0], "PUBLIC", "PUBLIC");
            Statement s = c.createStatement();
            int n = 0;
            for (int k = 1; k <= 40; k++) {
                s.executeUpdate("create table dk" + k + " (id int primary key)");
                s.executeUpdate("insert into dk" + k + " values (" + k + ")");
                n += count(s, "select distinct id from dk" + k);
            }
            System.out.println(n);
            c.close();
        }
    }

    /**
     * A DISTINCT that the key's index kept in order, so that nothing was sorted, did not release
     * the scan of its rows, which kept its pages in the cache until the cache was full (50000).
     */
    @Test(timeout = 120000)
    public void distinctOverAKeyGivesItsPagesBack() throws Exception {
        String said = runChild("-Dcache.size=64", DistinctKeys.class.getName(), "embdistinct,new");
        assertEquals("40", said.trim());
    }

    /**
     * Run in a child JVM by shortLockFileAndSilentPeerKeepTheLock: opens the database named and
     * prints the error code it is refused with, or nothing.
     */
    public static class Opener {
        public static void main(String[] a) throws Exception {
            Class.forName("com.taldevex.jdbc.jdbcDriver");
            try {
                DriverManager.getConnection(URL + a[0], "PUBLIC", "PUBLIC");
            } catch (SQLException e) {
                System.out.println(e.getErrorCode());
            }
            Runtime.getRuntime().halt(0);
        }
    }

    /**
     * A lock file cut short by a crash was only reported, and the database opened with no lock;
     * a peer that connected to the lock's port and left without a line stopped its listener.
     * Either way a second process opened the same database.
     */
    @Test(timeout = 60000)
    public void shortLockFileAndSilentPeerKeepTheLock() throws Exception {
        newDatabase("emblock").close();
        Path lock = home.getRoot().toPath().resolve("emblock.lck");
        Files.write(lock, new byte[] {0, 1});
        Connection c = DriverManager.getConnection(URL + "emblock", "PUBLIC", "PUBLIC");
        try {
            // The lock's heartbeat thread writes the port into the file after the connect returns.
            while (Files.size(lock) < 4) {
                Thread.sleep(10);
            }
            new Socket((String) null, ByteBuffer.wrap(Files.readAllBytes(lock)).getInt()).close();
            assertEquals("2015", runChild(Opener.class.getName(), "emblock").trim());
        } finally {
            c.close();
        }
    }

    /**
     * A second connection of the embedded driver, past its limit of one, was let in when the
     * universal driver loaded the new embedded driver, which lifted the limit; it shared the
     * first one's session, and closing the first closed the database under it.
     */
    @Test(timeout = 60000)
    public void secondConnectionPastTheLimitIsRefused() throws Exception {
        String said = runChild(EmbeddedRuntimeTest.class.getName(), "embtwo,new", "embtwo");
        assertEquals("83003", said.trim());
    }

    /**
     * Part 1 creates t with 70 rows and updates 100 times, part 2 updates 300 times more, each
     * statement committing; part 3 changes nothing. Returns the values the rows end with.
     */
    private static String[] updateRows(Connection c, int part) throws SQLException {
        Random r = new Random(10);
        String[] v = new String[70];
        if (part == 1) {
            c.createStatement().executeUpdate("create table t (id int primary key, s varchar(300))");
        }
        for (int i = 0; i < 470; i++) {
            int id = i < 70 ? i : r.nextInt(70);
            v[id] = "x".repeat(1 + r.nextInt(60));
            if (part == 1 ? i < 170 : part == 2 && i >= 170) {
                PreparedStatement p = c.prepareStatement(i < 70
                    ? "insert into t (s, id) values (?, ?)" : "update t set s = ? where id = ?");
                p.setString(1, v[id]);
                p.setInt(2, id);
                p.executeUpdate();
            }
        }
        return v;
    }

    /** Run in a child JVM by redoPutsEachFieldBackOnItsPage: one part of updateRows, then dies. */
    public static class Updater {
        public static void main(String[] a) throws Exception {
            Class.forName("com.taldevex.jdbc.jdbcDriver");
            updateRows(DriverManager.getConnection(URL + a[0], "PUBLIC", "PUBLIC"),
                a[0].endsWith(",new") ? 1 : 2);
            Runtime.getRuntime().halt(0);
        }
    }

    /**
     * Redo put a field back where it first fitted, and on a page whose free space lay in other
     * pieces than before the crash it went to a new extent page, logged with a later LSN on the
     * page: the redo of every later update of the page was then skipped.
     */
    @Test(timeout = 120000)
    public void redoPutsEachFieldBackOnItsPage() throws Exception {
        for (String name : new String[] {"embredo,new", "embredo"}) {
            runChild(Updater.class.getName(), name);
        }
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        Connection c = DriverManager.getConnection(URL + "embredo", "PUBLIC", "PUBLIC");
        try {
            String[] v = updateRows(null, 3);
            ResultSet r = c.createStatement().executeQuery("select id, s from t");
            int n = 0;
            for (; r.next(); n++) {
                assertEquals(v[r.getInt(1)], r.getString(2));
            }
            assertEquals(70, n);
        } finally {
            c.close();
        }
    }

    /**
     * A temporary table made by an IN subquery inside a savepoint stayed listed in the transaction
     * after ROLLBACK TO SAVEPOINT undid it, so commit dropped pages now used by C (50003).
     */
    @Test(timeout = 120000)
    public void commitAfterRollbackToSavepointOverACascadingDelete() throws Exception {
        Connection c = newDatabase("embsp");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table p (id int not null primary key, name varchar(200), score int)");
            s.executeUpdate("create table c (cid int not null primary key, pid int, pid2 int, txt varchar(100), v int,"
                + " foreign key (pid) references p(id) on delete cascade,"
                + " foreign key (pid2) references p(id) on delete set null)");
            StringBuilder p = new StringBuilder("insert into p values ");
            StringBuilder ch = new StringBuilder("insert into c values ");
            for (int i = 1; i <= 600; i++) {
                if (i <= 300) {
                    p.append(i == 1 ? "" : ",").append("(" + i + ",'name" + i + "'," + i % 50 + ")");
                }
                ch.append(i == 1 ? "" : ",").append("(" + i + "," + ((i * 7) % 300 + 1) + ","
                    + ((i * 13) % 300 + 1) + ",'t" + i + "'," + i % 31 + ")");
            }
            s.executeUpdate(p.toString());
            s.executeUpdate(ch.toString());
            c.setAutoCommit(false);
            s.executeUpdate("savepoint sp1");
            assertEquals(12, s.executeUpdate("delete from p where score > 33 and id in (select pid from c where v < 2)"));
            s.executeUpdate("rollback to savepoint sp1");
            assertEquals(18, s.executeUpdate("insert into c (cid,pid,txt,v) select id + 500000, id, name, score"
                + " from p where score between 31 and 33"));
            c.commit();
            assertEquals(618, count(s, "select cid from c"));
        } finally {
            c.close();
        }
        c = DriverManager.getConnection(URL + "embsp", "PUBLIC", "PUBLIC");
        try {
            assertEquals(618, count(c.createStatement(), "select cid from c"));
        } finally {
            c.close();
        }
    }

    /**
     * The undo of a LOB over a page took its logged index key back with one element fewer than
     * the complimented marks logged after it, and failed in rollback and in every later recovery.
     */
    @Test(timeout = 60000)
    public void rollbackOfALargeLobLetsTheDatabaseReopen() throws Exception {
        Connection c = newDatabase("emblob");
        c.createStatement().executeUpdate("create table lt (id int, b blob(1000000))");
        PreparedStatement p = c.prepareStatement("insert into lt values (1, ?)");
        p.setBytes(1, new byte[10]);
        p.executeUpdate();
        c.setAutoCommit(false);
        p = c.prepareStatement("update lt set b = ? where id = 1");
        p.setBytes(1, new byte[5000]);
        p.executeUpdate();
        p = c.prepareStatement("insert into lt values (2, ?)");
        p.setBytes(1, new byte[5000]);
        p.executeUpdate();
        c.rollback();
        c.close();
        c = DriverManager.getConnection(URL + "emblob", "PUBLIC", "PUBLIC");
        try {
            ResultSet r = c.createStatement().executeQuery("select id, b from lt");
            assertTrue(r.next());
            assertEquals(10, r.getBytes(2).length);
            assertFalse(r.next());
        } finally {
            c.close();
        }
    }

    /**
     * A rolled-back UPDATE or DELETE of a LOB left the release of its pages behind, so closing
     * the connection freed them and the next LOB written over them changed the row's value.
     */
    @Test(timeout = 60000)
    public void rolledBackLobChangesKeepTheirPages() throws Exception {
        Connection c = newDatabase("emblobrb");
        c.createStatement().executeUpdate("create table lr (id int, b blob(900000))");
        PreparedStatement p = c.prepareStatement("insert into lr values (?, ?)");
        for (int id = 1; id <= 2; id++) {
            byte[] b = new byte[7000 * id];
            Arrays.fill(b, (byte) id);
            p.setInt(1, id);
            p.setBytes(2, b);
            p.executeUpdate();
        }
        c.setAutoCommit(false);
        p = c.prepareStatement("update lr set b = ? where id = 1");
        p.setBytes(1, new byte[5000]);
        p.executeUpdate();
        c.rollback();
        c.createStatement().executeUpdate("delete from lr where id = 2");
        c.rollback();
        c.close();
        c = DriverManager.getConnection(URL + "emblobrb", "PUBLIC", "PUBLIC");
        try {
            p = c.prepareStatement("insert into lr values (3, ?)");
            p.setBytes(1, new byte[40000]);
            p.executeUpdate();
            ResultSet r = c.createStatement().executeQuery("select id, b from lr where id < 3 order by id");
            for (int id = 1; id <= 2; id++) {
                assertTrue(r.next());
                byte[] b = new byte[7000 * id];
                Arrays.fill(b, (byte) id);
                assertArrayEquals(b, r.getBytes(2));
            }
            assertFalse(r.next());
        } finally {
            c.close();
        }
    }
}
