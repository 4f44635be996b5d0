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
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Triggers with their OLD and NEW rows and the trigger catalogs, the SET options, the UNISYNC
 * commands, row locks of REPEATABLE READ and SERIALIZABLE readers through a primary key, and the
 * isolation level of START TRANSACTION.
 */
public class TriggersSetIsolationTest {
    private static final String PRODUCT = jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase();
    private static final String CATALOG = jdbcConstants.DATABASE_PRODUCT_NAME.toUpperCase() + ".";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private final int serverPort = dbgaProperties.getPropertyNetPort();

    @After
    public void restore() {
        dbgaProperties.setPropertyNetPort(serverPort);
    }

    private Connection newDatabase(String name) throws Exception {
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        return DriverManager.getConnection("jdbc:" + PRODUCT + ":" + name + ",new", "PUBLIC", "PUBLIC");
    }

    /** Each row of the result as "a|b|c". */
    private static List<String> rows(ResultSet r) throws SQLException {
        List<String> out = new ArrayList<String>();
        int n = r.getMetaData().getColumnCount();
        while (r.next()) {
            StringBuilder b = new StringBuilder();
            for (int i = 1; i <= n; i++)
                b.append(i > 1 ? "|" : "").append(r.getString(i));
            out.add(b.toString());
        }
        r.close();
        return out;
    }

    @Test(timeout = 120000)
    public void rowTriggersSeeTheOldAndNewRow() throws Exception {
        Connection c = newDatabase("trgrows");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table emp (id int primary key, name varchar(20), sal int)");
            s.executeUpdate("create table log (id int, oname varchar(20), nname varchar(20), osal int, nsal int, what varchar(10))");
            s.executeUpdate("create trigger bi before insert on emp referencing new as n for each row set n.sal = 5");
            s.executeUpdate("create trigger bu before update on emp referencing new as n for each row set n.name = 'X'");
            s.executeUpdate("create trigger ai after insert on emp referencing new as n for each row"
                + " insert into log values (n.id, null, n.name, null, n.sal, 'INS')");
            s.executeUpdate("create trigger au after update of (sal, name) on emp referencing old as o new as n for each row"
                + " insert into log values (n.id, o.name, n.name, o.sal, n.sal, 'UPD')");
            s.executeUpdate("create trigger aw after update on emp referencing old as o new as n for each row"
                + " when (n.sal > o.sal) update log set what = 'RAISE' where id = o.id and what = 'INS'");
            s.executeUpdate("create trigger ad after delete on emp referencing old as o for each row"
                + " insert into log values (o.id, o.name, null, o.sal, null, 'DEL')");
            s.executeUpdate("create trigger bv before insert on emp referencing new as n for each row values (n.id)");
            s.executeUpdate("create trigger ss after delete on emp for each statement select * from log");
            assertEquals(1, s.executeUpdate("insert into emp values (1, 'A', 10)"));
            assertEquals(1, s.executeUpdate("insert into emp values (2, 'B', 10)"));
            assertEquals(1, s.executeUpdate("update emp set sal = 20 where id = 1"));
            assertEquals(1, s.executeUpdate("update emp set sal = 1 where id = 2"));
            s.executeUpdate("create trigger bs before update on emp referencing old as o new as n for each row"
                + " when (n.sal > o.sal) signal 'too much'");
            try {
                s.executeUpdate("update emp set sal = 500 where id = 2");
                fail("the BEFORE trigger signals");
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("too much"));
            }
            assertEquals("[1|X|20, 2|X|1]", rows(s.executeQuery("select * from emp order by id")).toString());
            assertEquals(1, s.executeUpdate("delete from emp where id = 1"));
            List<String> log = rows(s.executeQuery("select * from log"));
            assertEquals(5, log.size());
            assertTrue(log.toString(), log.contains("1|null|A|null|5|RAISE"));
            assertTrue(log.toString(), log.contains("2|null|B|null|5|INS"));
            assertTrue(log.toString(), log.contains("1|A|X|5|20|UPD"));
            assertTrue(log.toString(), log.contains("2|B|X|5|1|UPD"));
            assertTrue(log.toString(), log.contains("1|X|null|20|null|DEL"));

            s.executeUpdate("drop trigger bs");
            s.executeUpdate("insert into emp values (3, 'C', 0)");
            s.executeUpdate("create trigger wa after update on emp referencing old as o new as n for each row"
                + " when (n.sal > o.sal and n.id > 2) insert into log values (n.id, null, null, o.sal, n.sal, 'AND')");
            s.executeUpdate("create trigger wo after update on emp referencing old as o new as n for each row"
                + " when (n.sal >= o.sal * 2 or n.id = 9) insert into log values (n.id, null, null, o.sal, n.sal, 'OR')");
            assertEquals(2, s.executeUpdate("update emp set sal = sal + 1"));
            assertEquals("[3|5|6]", rows(s.executeQuery("select id, osal, nsal from log where what = 'AND'")).toString());
            assertEquals("[2|1|2]", rows(s.executeQuery("select id, osal, nsal from log where what = 'OR'")).toString());
            s.executeUpdate("create trigger lb before insert on log referencing new as n for each row set n.nsal = n.osal");
            s.executeUpdate("create trigger lu before update on log referencing old as o new as n for each row"
                + " set n.nsal = o.osal + o.id * 100");
            s.executeUpdate("insert into log values (8, null, null, 4, 0, 'SET')");
            s.executeUpdate("insert into log values (9, null, null, 6, 0, 'SET')");
            assertEquals("[8|4, 9|6]", rows(s.executeQuery("select id, nsal from log where what = 'SET' order by id")).toString());
            assertEquals(2, s.executeUpdate("update log set what = 'SET2' where what = 'SET'"));
            assertEquals("[8|804, 9|906]", rows(s.executeQuery("select id, nsal from log where what = 'SET2' order by id")).toString());
            // a SET source of the new row reads the value the statement gives it, one of the old row the row's
            s.executeUpdate("create table e2 (id int, sal int, b int)");
            s.executeUpdate("insert into e2 values (1, 10, 0)");
            s.executeUpdate("insert into e2 values (2, 20, 0)");
            s.executeUpdate("create trigger tb before update on e2 referencing old as o new as n for each row"
                + " set n.b = n.sal + o.sal * 100");
            assertEquals(2, s.executeUpdate("update e2 set sal = sal * 2"));
            assertEquals("[1|20|1020, 2|40|2040]", rows(s.executeQuery("select * from e2 order by id")).toString());
        } finally {
            c.close();
        }
    }

    /** A row trigger's body gets the row's values of each type as they are, quotes and NULLs too. */
    @Test(timeout = 120000)
    public void rowTriggerBodiesTakeTheRowsValues() throws Exception {
        Connection c = newDatabase("trgvalues");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table emp (id int, name varchar(20), sal decimal(8,2), hired date)");
            s.executeUpdate("create table log (id int, name varchar(20), sal decimal(8,2), hired date, what varchar(10))");
            s.executeUpdate("create trigger ai after insert on emp referencing new as n for each row"
                + " insert into log values (n.id, n.name, n.sal, n.hired, 'n.name')");
            s.executeUpdate("insert into emp values (1, 'A''b', 10.5, date '2020-01-02')");
            s.executeUpdate("insert into emp values (2, null, null, null)");
            assertEquals("[1|A'b|10.5|2020-01-02|n.name, 2|null|null|null|n.name]",
                rows(s.executeQuery("select * from log order by id")).toString());
            s.executeUpdate("create trigger ad after delete on emp referencing old as o for each row"
                + " insert into log values (o.id, null, null, date '2021-02-03', 'DEL''d')");
            assertEquals(2, s.executeUpdate("delete from emp"));
            assertEquals("[1|2021-02-03, 2|2021-02-03]",
                rows(s.executeQuery("select id, hired from log where what = 'DEL''d' order by id")).toString());
        } finally {
            c.close();
        }
    }

    @Test(timeout = 120000)
    public void triggerCatalogsReadBack() throws Exception {
        Connection c = newDatabase("trgcat");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table emp (id int primary key, name varchar(20), sal int)");
            s.executeUpdate("create trigger tu after update of (sal) on emp for each statement"
                + " insert into emp values (9, 'Z', 9)");
            assertEquals("[TU|U|A|S|FALSE]", rows(s.executeQuery("select triggername, event, time, granularity,"
                + " iscolumnlistimplicit from " + CATALOG + "systriggers")).toString());
            assertEquals("[101|T| INSERT INTO EMP VALUES ( 9 ,'Z' , 9 )]", rows(s.executeQuery(
                "select statementtype, type, sqltext from " + CATALOG + "syssqlstatements")).toString());
            assertEquals("[2]", rows(s.executeQuery("select columnid from " + CATALOG + "systriggercolumns")).toString());
        } finally {
            c.close();
        }
    }

    @Test(timeout = 120000)
    public void setOptionsTakeEffect() throws Exception {
        Connection c = newDatabase("setopts");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int primary key, v varchar(10))");
            s.executeUpdate("insert into t values (1, 'a')");
            s.execute("set planonly on");
            rows(s.executeQuery("select * from t where id = 1"));
            s.execute("set planonly off");
            assertEquals("[1|select * from t where id = 1]", rows(s.executeQuery("select * from plan_queries")).toString());
            assertEquals(1, rows(s.executeQuery("select * from plan_table")).size());
            s.execute("set indexonly on");
            assertEquals("[1|a]", rows(s.executeQuery("select * from t where id = 1")).toString());
            s.execute("set indexonly off");
            s.execute("set datalog off for table t");
            s.executeUpdate("insert into t values (2, 'b')");
            s.execute("set datalog on for table t");
            s.executeUpdate("create schema s1");
            s.execute("set path s1, current_path");
        } finally {
            c.close();
        }
    }

    /** A SET DATALOG for a missing table ends the transaction it started, so the next SET DATALOG runs. */
    @Test(timeout = 120000)
    public void setDatalogForAMissingTableEndsItsTransaction() throws Exception {
        Connection c = newDatabase("setnotab");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int)");
            try {
                s.execute("set datalog on for table nosuch");
                fail("there is no table nosuch");
            } catch (SQLException e) {
                assertEquals(15006, e.getErrorCode());
            }
            s.execute("set datalog on for table t");
        } finally {
            c.close();
        }
    }

    @Test(timeout = 120000)
    public void unisyncCommandsGiveTheirResults() throws Exception {
        Connection c = newDatabase("unisync");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int primary key, v varchar(10))");
            s.executeUpdate("insert into t values (1, 'a')");
            s.executeUpdate("create table t2 (id int primary key, w int)");
            s.executeUpdate("insert into t2 values (7, 70)");
            s.executeUpdate("insert into t2 values (8, 80)");
            List<String> lsn = rows(s.executeQuery("unisync getlastlsn"));
            assertEquals(1, lsn.size());
            assertEquals(6, lsn.get(0).split("\\|").length);

            assertTrue(s.execute("unisync snapshot t, t2"));
            assertEquals("[1|a]", rows(s.getResultSet()).toString());
            assertTrue(s.getMoreResults());
            assertEquals("[7|70, 8|80]", rows(s.getResultSet()).toString());
            assertTrue(s.getMoreResults());
            assertEquals(lsn, rows(s.getResultSet()));

            s.executeUpdate("update t set v = 'b' where id = 1");
            String[] at = lsn.get(0).split("\\|");
            ResultSet r = s.executeQuery("unisync update t using lsn_start_id = " + at[0] + " and lsn_start_offset = "
                + at[1] + " and lsn_skip_id = " + at[0] + " and lsn_skip_offset = " + at[1] + " and lsn_current_id = "
                + at[4] + " and lsn_current_offset = " + at[5]);
            List<String> ops = new ArrayList<String>();
            while (r.next())
                ops.add(r.getString(3) + r.getString(6));
            r.close();
            assertEquals("[UT, C]", ops.toString());
        } finally {
            c.close();
        }
    }

    @Test(timeout = 120000)
    public void startTransactionIsolationEndsWithTheTransaction() throws Exception {
        Connection c = newDatabase("strxn");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int primary key)");
            c.setAutoCommit(false);
            s.execute("start transaction isolation level read uncommitted");
            rows(s.executeQuery("select * from t"));
            c.commit();
            s.execute("start transaction");
            assertEquals(1, s.executeUpdate("insert into t values (1)"));
            c.commit();
        } finally {
            c.close();
        }
    }

    /** A reader at REPEATABLE READ or SERIALIZABLE holds its primary key row until it ends. */
    @Test(timeout = 120000)
    public void repeatableReadBlocksAWriterThroughTheIndex() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        dbgaProperties.setProperty("server.port", Integer.toString(port), false);
        InputStream stdin = System.in;
        PipedOutputStream console = new PipedOutputStream();
        System.setIn(new PipedInputStream(console));
        Thread keyboard = null;
        try {
            netServer.main(new String[0]);
            for (Thread k : Thread.getAllStackTraces().keySet())
                if (k.getName().equals("Keyboard thread"))
                    keyboard = k;
            Class.forName("com.taldevex.net.netJDBCDriver");
            String url = "jdbc:" + PRODUCT + "://localhost:" + port + "/rrlocks";
            Connection reader = DriverManager.getConnection(url + ",new", "PUBLIC", "PUBLIC");
            Connection writer = DriverManager.getConnection(url, "PUBLIC", "PUBLIC");
            reader.createStatement().executeUpdate("create table t (id int primary key, v int)");
            reader.createStatement().executeUpdate("insert into t values (1, 10)");
            reader.setAutoCommit(false);
            writer.setAutoCommit(false);
            for (int level : new int[] {Connection.TRANSACTION_REPEATABLE_READ, Connection.TRANSACTION_SERIALIZABLE}) {
                reader.setTransactionIsolation(level);
                assertEquals("[10]", rows(reader.createStatement().executeQuery("select v from t where id = 1")).toString());
                final Connection w = writer;
                final int[] updated = {-1};
                Thread t = new Thread(() -> {
                    try {
                        updated[0] = w.createStatement().executeUpdate("update t set v = 99 where id = 1");
                    } catch (SQLException e) {
                        updated[0] = -2;
                    }
                });
                t.start();
                t.join(2000);
                assertTrue("the writer waits for the reader", t.isAlive());
                assertEquals("[10]", rows(reader.createStatement().executeQuery("select v from t where id = 1")).toString());
                reader.commit();
                t.join(20000);
                assertFalse(t.isAlive());
                assertEquals(1, updated[0]);
                writer.rollback();
            }
            reader.close();
            writer.close();
        } finally {
            // "x" stops the server; "y" answers its question while a client is still counted
            console.write("x\ny\n".getBytes());
            console.flush();
            if (keyboard != null)
                keyboard.join(20000);
            console.close();
            System.setIn(stdin);
        }
    }

    /**
     * A DROP TABLE in an open transaction kept a lock on each catalog row of the table's columns
     * it had read, so past locks.maxCount they became a lock on the whole column catalog and a
     * CREATE TABLE of another connection waited until the transaction ended.
     */
    @Test(timeout = 120000)
    public void dropTableInATransactionLetsAnotherConnectionCreateATable() throws Exception {
        int maxLocks = dbgaProperties.getPropertyLockCount();
        dbgaProperties.setPropertyLockCount(20);
        Connection dropper = newDatabase("droplocks");
        final Connection creator = DriverManager.getConnection("jdbc:" + PRODUCT + "://NEW/droplocks", "PUBLIC", "PUBLIC");
        try {
            StringBuilder cols = new StringBuilder("c0 int");
            for (int k = 1; k < 40; k++)
                cols.append(", c" + k + " int");
            dropper.createStatement().executeUpdate("create table w (" + cols + ")");
            dropper.setAutoCommit(false);
            dropper.createStatement().executeUpdate("drop table w");
            final int[] created = {-1};
            Thread t = new Thread(() -> {
                try {
                    created[0] = creator.createStatement().executeUpdate("create table z (a int)");
                } catch (SQLException e) {
                    created[0] = -2;
                }
            });
            t.start();
            t.join(5000);
            boolean waited = t.isAlive();
            dropper.commit();
            t.join(20000);
            assertFalse("the creator waits for the dropper", waited);
            assertEquals(0, created[0]);
        } finally {
            dbgaProperties.setPropertyLockCount(maxLocks);
            creator.close();
            dropper.close();
        }
    }

    /** The same UNISYNC GETLASTLSN text run again in a session gives its row again. */
    @Test(timeout = 120000)
    public void unisyncGetLastLsnRunAgain() throws Exception {
        Connection c = newDatabase("unisyncagain");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int primary key, v varchar(10))");
            s.executeUpdate("insert into t values (1, 'a')");
            s.executeUpdate("insert into t values (2, 'b')");
            List<String> lsn = rows(s.executeQuery("unisync getlastlsn"));
            assertEquals(1, lsn.size());
            assertEquals(lsn, rows(s.executeQuery("unisync getlastlsn")));
        } finally {
            c.close();
        }
    }

    /** A BEFORE UPDATE SET reads each row's own new value; a failing row undoes the AFTER triggers' work with the statement's. */
    @Test(timeout = 120000)
    public void rowTriggersKeepEachRowsValues() throws Exception {
        Connection c = newDatabase("trgeachrow");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table emp (id int, name varchar(20), sal int)");
            s.executeUpdate("insert into emp values (1, 'ann', 10)");
            s.executeUpdate("insert into emp values (2, 'bob', 20)");
            s.executeUpdate("insert into emp values (3, 'cy', 30)");
            s.executeUpdate("create trigger t_bu before update on emp referencing new as n for each row set n.name = upper(n.name)");
            assertEquals(3, s.executeUpdate("update emp set sal = sal + 1"));
            assertEquals("[ANN|11, BOB|21, CY|31]", rows(s.executeQuery("select name, sal from emp order by id")).toString());
            s.executeUpdate("create table emp2 (id int, name varchar(20), sal int)");
            s.executeUpdate("insert into emp2 values (4, 'd', 40)");
            s.executeUpdate("insert into emp2 values (5, 'e', -5)");
            s.executeUpdate("create table audit (id int)");
            s.executeUpdate("create trigger t_bi before insert on emp referencing new as n for each row when (n.sal < 0) signal 'negative'");
            s.executeUpdate("create trigger t_ai after insert on emp referencing new as n for each row insert into audit values (n.id)");
            try {
                s.executeUpdate("insert into emp select id, 'bulk', sal from emp2");
                fail("the BEFORE trigger signals");
            } catch (SQLException e) {
                assertEquals(25014, e.getErrorCode());
                assertTrue(e.getMessage(), e.getMessage().startsWith("negative"));
            }
            assertEquals("[3]", rows(s.executeQuery("select count(*) from emp")).toString());
            assertEquals("[0]", rows(s.executeQuery("select count(*) from audit")).toString());
        } finally {
            c.close();
        }
    }

    /** A failing statement undoes the work of its AFTER statement triggers' DML with its own rows. */
    @Test(timeout = 120000)
    public void statementTriggersUndoneWithTheStatement() throws Exception {
        Connection c = newDatabase("trgstmtundo");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table e2 (id int primary key, v int)");
            s.executeUpdate("create table src (id int, v int)");
            s.executeUpdate("create table aud (n int)");
            for (int k = 1; k <= 2; k++) {
                s.executeUpdate("insert into e2 values (" + k + ", " + k + ")");
                s.executeUpdate("insert into src values (" + (k + 2) + ", " + k + ")");
            }
            s.executeUpdate("create trigger ta after insert on e2 for each statement insert into aud values (1)");
            s.executeUpdate("create trigger tb after insert on e2 for each statement signal 'no'");
            try {
                s.executeUpdate("insert into e2 select id, v from src");
                fail("the statement trigger signals");
            } catch (SQLException e) {
                assertEquals(25014, e.getErrorCode());
            }
            s.executeUpdate("delete from src");
        } finally {
            c.close();
        }
        c = DriverManager.getConnection("jdbc:" + PRODUCT + ":trgstmtundo", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            assertEquals("[1|1, 2|2]", rows(s.executeQuery("select * from e2 order by id")).toString());
            assertEquals("[0]", rows(s.executeQuery("select count(*) from aud")).toString());
        } finally {
            c.close();
        }
    }

    /** A key a BEFORE UPDATE trigger changes goes into the index, also where that index could choose the rows. */
    @Test(timeout = 120000)
    public void beforeUpdateTriggerKeyGoesIntoTheIndex() throws Exception {
        Connection c = newDatabase("trgidxkey");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table tt (id int, k int, pad varchar(5))");
            s.executeUpdate("create index ttk on tt (k)");
            StringBuilder v = new StringBuilder("insert into tt values (0, 0, 'a')");
            for (int i = 1; i < 256; i++)
                v.append(", (").append(i).append(", ").append(i).append(", 'a')");
            s.executeUpdate(v.toString());
            s.executeUpdate("create trigger bu before update on tt referencing new as n for each row set n.k = n.k + 100");
            assertEquals(2, s.executeUpdate("update tt set pad = 'x' where id > 3 and id < 6"));
            assertEquals(5, s.executeUpdate("update tt set pad = 'y' where k > 250"));
            assertEquals("[4, 104]", rows(s.executeQuery("select id from tt where k = 104 order by id")).toString());
            assertEquals("[157]", rows(s.executeQuery("select count(*) from tt where k > 100")).toString());
            assertEquals("[251|5]", rows(s.executeQuery("select min(id), count(*) from tt where k > 350")).toString());
        } finally {
            c.close();
        }
    }

    /** An UPDATE OF (col) trigger, row or statement, fires only for an UPDATE that sets that column. */
    @Test(timeout = 120000)
    public void updateOfColumnTriggersFireOnlyForTheirColumns() throws Exception {
        Connection c = newDatabase("trgupdof");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int, v int, w int)");
            s.executeUpdate("create table l (k varchar(5))");
            s.executeUpdate("create trigger ar after update of (v) on t referencing new as n for each row insert into l values ('ar')");
            s.executeUpdate("create trigger ast after update of (v) on t for each statement insert into l values ('as')");
            s.executeUpdate("create trigger aa after update on t for each statement insert into l values ('any')");
            s.executeUpdate("insert into t values (1, 1, 1)");
            s.executeUpdate("update t set w = 5");
            assertEquals("[any]", rows(s.executeQuery("select k from l")).toString());
            s.executeUpdate("update t set v = 2");
            assertEquals("[any, any, ar, as]", rows(s.executeQuery("select k from l order by k")).toString());
        } finally {
            c.close();
        }
    }

    /** An INSERT whose trigger recurses without end is undone and refused with an SQLException; the connection goes on. */
    @Test(timeout = 120000)
    public void runawayTriggerUndoesItsStatement() throws Exception {
        Connection c = newDatabase("trgrunaway");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table u (id int)");
            s.executeUpdate("create trigger tu after insert on u referencing new as n for each row insert into u values (n.id + 1)");
            try {
                s.executeUpdate("insert into u values (1)");
                fail("the trigger recurses without end");
            } catch (SQLException e) {
                assertEquals(25000, e.getErrorCode());
            }
            s.executeUpdate("drop trigger tu");
            assertEquals(1, s.executeUpdate("insert into u values (7)"));
        } finally {
            c.close();
        }
        c = DriverManager.getConnection("jdbc:" + PRODUCT + ":trgrunaway", "PUBLIC", "PUBLIC");
        try {
            assertEquals("[7]", rows(c.createStatement().executeQuery("select id from u")).toString());
        } finally {
            c.close();
        }
    }
}
