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
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Users and their privileges, each result shown on a connection as the other user: GRANT and
 * REVOKE (column lists, PUBLIC, grant chains, RESTRICT/CASCADE, DROP USER), and passwords of
 * created users given in any letter case through the embedded and the client driver.
 */
public class UserPrivilegesTest {
    private static final String PRODUCT = jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase();

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private Connection open(String db, String user, String password) throws Exception {
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        return DriverManager.getConnection("jdbc:" + PRODUCT + ":" + db, user, password);
    }

    /** Runs the statements on one connection as the user, then closes it; returns the last count. */
    private int as(String db, String user, String password, String... sql) throws Exception {
        Connection c = open(db, user, password);
        try {
            Statement s = c.createStatement();
            int n = -1;
            for (String q : sql) {
                if (s.execute(q)) {
                    ResultSet r = s.getResultSet();
                    for (n = 0; r.next(); n++) {
                    }
                    r.close();
                } else {
                    n = s.getUpdateCount();
                }
            }
            return n;
        } finally {
            c.close();
        }
    }

    private void refused(int code, String db, String user, String password, String sql) throws Exception {
        try {
            as(db, user, password, sql);
            fail("must be refused: " + sql);
        } catch (SQLException expected) {
            assertEquals(sql, code, expected.getErrorCode());
        }
    }

    @Test(timeout = 120000)
    public void grantsAndRevokesSeenByTheOtherUser() throws Exception {
        String db = "privgrants";
        as(db + ",new", "PUBLIC", "PUBLIC", "create user pu password 'pw1'", "create user pw password 'pw2'",
            "create table t (k int, v int)", "insert into t values (1, 1)",
            "grant insert, update (v) on t to pu", "grant select on t to public");
        // INSERT is not limited to UPDATE's column; UPDATE is; SELECT granted to PUBLIC counts
        assertEquals(1, as(db, "pu", "pw1", "insert into pbpublic.t values (2, 2)"));
        assertEquals(2, as(db, "pu", "pw1", "update pbpublic.t set v = 3"));
        refused(15001, db, "pu", "pw1", "update pbpublic.t set k = 3");
        assertEquals(2, as(db, "pw", "pw2", "select * from pbpublic.t"));
        as(db, "pu", "pw1", "create schema pus", "create table pus.x (k int)", "insert into pus.x values (9)");

        // a revoke that fails changes nothing; one that succeeds is whole
        refused(15054, db, "PUBLIC", "PUBLIC", "revoke insert, update (k) on t from pu");
        assertEquals(1, as(db, "pu", "pw1", "insert into pbpublic.t (v) values (4)"));
        as(db, "PUBLIC", "PUBLIC", "revoke insert on t from pu", "grant delete on t to pu with grant option");
        refused(15001, db, "pu", "pw1", "insert into pbpublic.t values (5, 5)");

        // a grant made by a grantee with the grant option counts; RESTRICT refuses to revoke it
        as(db, "pu", "pw1", "grant delete on pbpublic.t to pw");
        refused(15002, db, "PUBLIC", "PUBLIC", "revoke delete on t from pu restrict");
        assertEquals(1, as(db, "pw", "pw2", "delete from pbpublic.t where v = 4"));
        as(db, "PUBLIC", "PUBLIC", "revoke delete on t from pu cascade");
        refused(15001, db, "pw", "pw2", "delete from pbpublic.t");
        refused(15001, db, "pu", "pw1", "delete from pbpublic.t");

        // a plain DROP USER; the owner of a schema is not dropped with RESTRICT
        as(db, "PUBLIC", "PUBLIC", "drop user pw");
        refused(15022, db, "pw", "pw2", "select * from pbpublic.t");
        refused(15002, db, "PUBLIC", "PUBLIC", "drop user pu restrict");
        assertEquals(1, as(db, "pu", "pw1", "select * from pus.x"));
    }

    @Test(timeout = 120000)
    public void createdUsersLogInWithTheirPasswordsInAnyCase() throws Exception {
        String db = "privpasswords";
        as(db + ",new", "PUBLIC", "PUBLIC", "create user lo password 'apw'", "create user mi password 'Mixed'",
            "create table t (k int)", "grant select on t to lo, mi");
        refused(15022, db, "lo", "bpw", "select * from pbpublic.t");
        assertEquals(0, as(db, "lo", "apw", "select * from pbpublic.t"));
        assertEquals(0, as(db, "LO", "APW", "select * from pbpublic.t"));
        assertEquals(0, as(db, "mi", "Mixed", "select * from pbpublic.t"));

        // the same through the network server and the client driver, the owner still connected
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        int serverPort = dbgaProperties.getPropertyNetPort();
        dbgaProperties.setProperty("server.port", Integer.toString(port), false);
        InputStream stdin = System.in;
        PipedOutputStream console = new PipedOutputStream();
        System.setIn(new PipedInputStream(console));
        try {
            netServer.main(new String[0]);
            Class.forName("com.taldevex.net.netJDBCDriver");
            String url = "jdbc:" + PRODUCT + "://localhost:" + port + "/" + db;
            Connection owner = DriverManager.getConnection(url, "PUBLIC", "PUBLIC");
            Connection user = DriverManager.getConnection(url, "lo", "apw");
            assertFalse(user.createStatement().executeQuery("select * from pbpublic.t").next());
            user.close();
            try {
                DriverManager.getConnection(url, "mi", "xpw").close();
                fail("a wrong password must be refused");
            } catch (SQLException expected) {
                assertEquals(15022, expected.getErrorCode());
            }
            owner.close();
            console.write("x\ny\n".getBytes());
            console.flush();
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t.getName().equals("Keyboard thread")) {
                    t.join(20000);
                    assertFalse(t.isAlive());
                }
            }
        } finally {
            console.close();
            System.setIn(stdin);
            dbgaProperties.setPropertyNetPort(serverPort);
        }
    }

    /** A column INSERT grant allows an INSERT naming those columns only. */
    @Test(timeout = 120000)
    public void columnInsertGrant() throws Exception {
        String db = "privcolins";
        as(db + ",new", "PUBLIC", "PUBLIC", "create user al password 'apw'", "create table t (a int, b varchar(5), c int)",
            "insert into t values (1, 'x', 10)", "insert into t values (2, 'y', 20)", "grant insert (a, b) on t to al");
        assertEquals(1, as(db, "al", "apw", "insert into pbpublic.t (a, b) values (3, 'z')"));
        refused(15001, db, "al", "apw", "insert into pbpublic.t (a, c) values (4, 5)");
        refused(15001, db, "al", "apw", "insert into pbpublic.t values (5, 'q', 6)");
        assertEquals(3, as(db, "PUBLIC", "PUBLIC", "select * from t"));
    }

    /** Revoking UPDATE on one of the granted columns leaves the other columns granted. */
    @Test(timeout = 120000)
    public void columnRevokeKeepsTheOtherColumns() throws Exception {
        String db = "privcolrev";
        as(db + ",new", "PUBLIC", "PUBLIC", "create user a password 'apw'", "create table t (k int, v int, w int)",
            "insert into t values (1, 2, 3)", "grant update (v, w) on t to a", "revoke update (v) on t from a");
        assertEquals(1, as(db, "a", "apw", "update pbpublic.t set w = 5"));
        refused(15001, db, "a", "apw", "update pbpublic.t set v = 5");
    }

    /** A grant option passed on is usable again, and a grantor may revoke its own grant. */
    @Test(timeout = 120000)
    public void grantOptionChainAndRevokingOnesOwnGrant() throws Exception {
        String db = "privchain";
        as(db + ",new", "PUBLIC", "PUBLIC", "create user a password 'apw'", "create user b password 'bpw'",
            "create user c password 'cpw'", "create table t (k int primary key, v int)",
            "grant select on t to a with grant option");
        as(db, "a", "apw", "grant select on pbpublic.t to b with grant option");
        as(db, "b", "bpw", "grant select on pbpublic.t to c");
        assertEquals(0, as(db, "c", "cpw", "select * from pbpublic.t"));
        as(db, "b", "bpw", "revoke select on pbpublic.t from c");
        refused(15001, db, "c", "cpw", "select * from pbpublic.t");
        refused(15054, db, "c", "cpw", "revoke select on pbpublic.t from b");
    }

    /** A column grant option passes on those columns only. */
    @Test(timeout = 120000)
    public void columnGrantOptionPassesOnItsColumnsOnly() throws Exception {
        String db = "privcolopt";
        as(db + ",new", "PUBLIC", "PUBLIC", "create user b password 'bpw'", "create user c password 'cpw'",
            "create table t (id int, secret varchar(5), qty int)", "insert into t values (1, 's', 10)",
            "insert into t values (2, 't', 20)", "grant update (qty) on t to b with grant option");
        refused(15001, db, "b", "bpw", "grant update on pbpublic.t to c");
        refused(15001, db, "b", "bpw", "grant update (secret) on pbpublic.t to c");
        refused(15001, db, "b", "bpw", "grant update on pbpublic.t to b");
        as(db, "b", "bpw", "grant update (qty) on pbpublic.t to c");
        assertEquals(2, as(db, "c", "cpw", "update pbpublic.t set qty = 5"));
        refused(15001, db, "c", "cpw", "update pbpublic.t set secret = 'c'");
    }

    /** A grant again without the grant option leaves the option already held. */
    @Test(timeout = 120000)
    public void grantAgainWithoutOptionKeepsTheOption() throws Exception {
        String db = "privoptkept";
        as(db + ",new", "PUBLIC", "PUBLIC", "create user b password 'bpw'", "create user c password 'cpw'",
            "create table t (id int, qty int)", "insert into t values (1, 10)", "insert into t values (2, 20)",
            "grant select on t to b with grant option", "grant select on t to b",
            "grant update (qty) on t to b with grant option", "grant update (id) on t to b",
            "create function twice (x int) returns int language sql begin atomic return x * 2; end",
            "grant execute on function twice (int) to b with grant option",
            "grant execute on function twice (int) to b");
        as(db, "b", "bpw", "grant select, update (qty) on pbpublic.t to c",
            "grant execute on function pbpublic.twice (int) to c");
        assertEquals(2, as(db, "c", "cpw", "update pbpublic.t set qty = pbpublic.twice(qty)"));
        refused(15001, db, "b", "bpw", "grant update (id) on pbpublic.t to c");
    }

    /** EXECUTE passed on with the grant option runs at each level; revoking the chain takes it back. */
    @Test(timeout = 120000)
    public void executeGrantOptionChain() throws Exception {
        String db = "privexecchain";
        as(db + ",new", "PUBLIC", "PUBLIC", "create user ann password 'apw'", "create user bob password 'bpw'",
            "create user cat password 'cpw'", "create user dan password 'dpw'", "create table t (id int)",
            "insert into t values (21)", "insert into t values (5)", "grant select on t to public",
            "create function twice (x int) returns int language sql begin atomic return x * 2; end",
            "grant execute on function twice (int) to ann with grant option");
        String twice42 = "select id from pbpublic.t where pbpublic.twice(id) = 42";
        as(db, "ann", "apw", "grant execute on function pbpublic.twice (int) to bob with grant option");
        as(db, "bob", "bpw", "grant execute on function pbpublic.twice (int) to cat");
        assertEquals(1, as(db, "bob", "bpw", twice42));
        assertEquals(1, as(db, "cat", "cpw", twice42));
        refused(15001, db, "dan", "dpw", twice42);
        as(db, "bob", "bpw", "revoke execute on function pbpublic.twice (int) from cat");
        refused(15001, db, "cat", "cpw", twice42);
        refused(15002, db, "PUBLIC", "PUBLIC", "revoke execute on function twice (int) from ann restrict");
        as(db, "PUBLIC", "PUBLIC", "revoke execute on function twice (int) from ann cascade");
        refused(15001, db, "bob", "bpw", twice42);
    }

    /** An EXECUTE revoke refused for one grantee revokes it from none, also inside a transaction. */
    @Test(timeout = 120000)
    public void refusedExecuteRevokeInATransactionRevokesNothing() throws Exception {
        String db = "privexecwhole";
        as(db + ",new", "PUBLIC", "PUBLIC", "create user ann password 'apw'", "create user bob password 'bpw'",
            "create user cat password 'cpw'",
            "create function twice (x int) returns int language sql begin atomic return x * 2; end",
            "grant execute on function twice (int) to bob", "grant execute on function twice (int) to ann with grant option");
        as(db, "ann", "apw", "grant execute on function pbpublic.twice (int) to cat");
        Connection c = open(db, "PUBLIC", "PUBLIC");
        try {
            c.setAutoCommit(false);
            c.createStatement().executeUpdate("revoke execute on function twice (int) from bob, ann restrict");
            fail("ann has granted EXECUTE on");
        } catch (SQLException expected) {
            assertEquals(15002, expected.getErrorCode());
            c.commit();
        } finally {
            c.close();
        }
        assertEquals(3, as(db, "PUBLIC", "PUBLIC", "select * from sysroutineprivileges"));
    }

    /** CALL needs EXECUTE on the procedure; EXECUTE granted to PUBLIC counts for every user. */
    @Test(timeout = 120000)
    public void executeCheckedForCallAndGrantedToPublic() throws Exception {
        String db = "privexeccall";
        as(db + ",new", "PUBLIC", "PUBLIC", "create user al password 'apw'", "create user bo password 'bpw'",
            "create procedure tw (in a int, out b int) begin atomic set b = a * 2; end");
        try {
            callTw(db, "bo", "bpw");
            fail("CALL without EXECUTE");
        } catch (SQLException expected) {
            assertEquals(15001, expected.getErrorCode());
        }
        as(db, "PUBLIC", "PUBLIC", "grant execute on procedure tw (int, int) to bo");
        assertEquals(42, callTw(db, "bo", "bpw"));
        as(db, "PUBLIC", "PUBLIC", "grant execute on procedure tw (int, int) to public");
        assertEquals(42, callTw(db, "al", "apw"));
    }

    /** A trigger on another user's table may call a routine of a third schema on which its creator holds EXECUTE, and not one without. */
    @Test(timeout = 120000)
    public void triggerCallsARoutineOfAnotherSchema() throws Exception {
        String db = "privtrigcall";
        as(db + ",new", "PUBLIC", "PUBLIC", "create user u password 'upw'", "create user v password 'vpw'",
            "create schema s1", "create table s1.t (k int)", "create schema s2",
            "create procedure s2.nop (in x int) begin atomic set x = x; end",
            "grant execute on procedure s2.nop (int) to u", "grant trigger on s1.t to u, v", "grant insert on s1.t to u");
        as(db, "u", "upw", "create trigger tu after insert on s1.t referencing new as n for each row call s2.nop(n.k)",
            "insert into s1.t values (5)");
        assertEquals(1, as(db, "PUBLIC", "PUBLIC", "select * from systriggerroutinedepend"));
        refused(15001, db, "v", "vpw", "create trigger tv after insert on s1.t referencing new as n for each row call s2.nop(n.k)");
    }

    /** Runs {call pbpublic.tw(21, ?)} through a CallableStatement as the user; returns its OUT value. */
    private int callTw(String db, String user, String password) throws Exception {
        Connection c = open(db, user, password);
        try {
            CallableStatement cs = c.prepareCall("{call pbpublic.tw(?, ?)}");
            cs.setInt(1, 21);
            cs.registerOutParameter(2, Types.INTEGER);
            cs.execute();
            return cs.getInt(2);
        } finally {
            c.close();
        }
    }

    /** A schema's owner may create indexes, constraints and routines in it; another user may not. */
    @Test(timeout = 120000)
    public void schemaOwnerCreatesIndexesAndRoutinesInIt() throws Exception {
        String db = "privschemaowner";
        as(db + ",new", "PUBLIC", "PUBLIC", "create user al password 'apw'", "create user bo password 'bpw'",
            "create schema asch authorization al");
        assertEquals(2, as(db, "al", "apw", "create table asch.p (id int primary key, y int)",
            "insert into asch.p values (1, 10)", "insert into asch.p values (2, 20)", "create index asch.ix on asch.p (y)",
            "alter table asch.p add unique (y)", "create function asch.f (a int) returns int language sql begin atomic return a; end",
            "select asch.f(id) from asch.p"));
        refused(15049, db, "bo", "bpw", "create index asch.ib on asch.p (id)");
        refused(15049, db, "bo", "bpw", "create function asch.g (a int) returns int language sql begin atomic return a; end");
    }

    /** CREATE TRIGGER by a schema's owner on his own table, and by a TRIGGER grantee on a table of another schema; both fire. */
    @Test(timeout = 120000)
    public void triggerByTheSchemaOwnerAndByATriggerGrantee() throws Exception {
        String db = "privtrigger";
        as(db + ",new", "PUBLIC", "PUBLIC", "create user al password 'apw'", "create user ca password 'cpw'",
            "create table audit (id int)", "create table orders (id int)", "grant trigger on orders to al",
            "grant insert on audit to al", "grant insert on orders to al", "create schema asch authorization al");
        assertEquals(2, as(db, "al", "apw", "create table asch.item (id int)", "create table asch.hist (id int)",
            "create trigger asch.ti after insert on asch.item referencing new as n for each row insert into asch.hist values (n.id * 10)",
            "create trigger asch.to after insert on pbpublic.orders referencing new as n for each row insert into pbpublic.audit values (n.id + 100)",
            "create trigger asch.tu after update of (id) on pbpublic.orders referencing new as n for each row insert into pbpublic.audit values (n.id)",
            "insert into asch.item values (4)", "insert into asch.item values (6)", "insert into pbpublic.orders values (7)",
            "insert into pbpublic.orders values (8)", "select * from asch.hist where id in (40, 60)"));
        assertEquals(2, as(db, "PUBLIC", "PUBLIC", "select * from audit where id in (107, 108)"));
        refused(15001, db, "ca", "cpw", "create trigger asch.tc after insert on asch.item referencing new as n for each row insert into asch.hist values (n.id)");
        refused(15001, db, "ca", "cpw", "create trigger asch.tc after insert on pbpublic.orders referencing new as n for each row insert into pbpublic.audit values (n.id)");
        assertEquals(0, as(db, "PUBLIC", "PUBLIC", "drop table orders"));
    }

    /** A foreign key without columns to another user's table, granted REFERENCES, refers to its primary key. */
    @Test(timeout = 120000)
    public void foreignKeyWithoutColumnsIntoAnotherSchema() throws Exception {
        String db = "privfkpk";
        as(db + ",new", "PUBLIC", "PUBLIC", "create user al password 'apw'", "create user bo password 'bpw'",
            "create schema asch authorization al", "create schema bsch authorization bo");
        as(db, "al", "apw", "create table asch.p (id int primary key, x int)", "insert into asch.p values (1, 10)",
            "insert into asch.p values (2, 20)", "grant references on asch.p to bo");
        assertEquals(1, as(db, "bo", "bpw", "create table bsch.c (x int references asch.p)", "insert into bsch.c values (2)"));
        refused(85000, db, "bo", "bpw", "insert into bsch.c values (9)");
    }

    /** DROP USER CASCADE takes the dropped user's schema off the session path, as DROP SCHEMA does. */
    @Test(timeout = 120000)
    public void dropUserCascadeClearsSessionPath() throws Exception {
        assertEquals(0, as("privdropcascade,new", "PUBLIC", "PUBLIC", "create table t (k int)",
            "create user q password 'q'", "create schema qs authorization q", "drop user q cascade",
            "create table u (k int)", "select * from t"));
    }
}
