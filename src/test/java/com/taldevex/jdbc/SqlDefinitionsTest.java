package com.taldevex.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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
 * Table definitions through the embedded driver: column defaults, referential actions, and
 * CHECK, WITH TIME ZONE and ALTER TABLE ADD PRIMARY KEY.
 */
public class SqlDefinitionsTest {
    private static final String URL = "jdbc:" + jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase() + ":";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private Connection newDatabase(String name) throws Exception {
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        return DriverManager.getConnection(URL + name + ",new", "PUBLIC", "PUBLIC");
    }

    /** The rows of a query, each as its columns joined by '|', rows joined by ';'. */
    private static String rows(Statement s, String sql) throws SQLException {
        ResultSet r = s.executeQuery(sql);
        StringBuilder b = new StringBuilder();
        while (r.next()) {
            for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) {
                b.append(i > 1 ? "|" : "").append(r.getString(i));
            }
            b.append(';');
        }
        r.close();
        return b.toString();
    }

    private static void refused(int code, Statement s, String sql) {
        try {
            s.executeUpdate(sql);
            fail("refused: " + sql);
        } catch (SQLException e) {
            assertEquals(sql, code, e.getErrorCode());
        }
    }

    @Test(timeout = 60000)
    public void specialDefaultsFillTheRow() throws Exception {
        Connection c = newDatabase("sqldefaults");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int, d date default sysdate, tm time default systime,"
                + " ts timestamp default systimestamp, u varchar(30) default current_user)");
            s.executeUpdate("insert into t (id) values (1)");
            s.executeUpdate("insert into t (id) values (2)");
            String user = rows(s, "select current_user from t where id = 1");
            assertEquals("1;2;", rows(s, "select id from t where d = current_date"));
            ResultSet r = s.executeQuery("select tm, ts, u from t");
            for (int k = 0; k < 2; k++) {
                assertTrue(r.next());
                assertNotNull(r.getTime(1));
                assertNotNull(r.getTimestamp(2));
                assertEquals(user, r.getString(3) + ";");
            }
            r.close();
            s.close();
        } finally {
            c.close();
        }
    }

    @Test(timeout = 60000)
    public void referentialActionsChangeChildRowsAndIndexes() throws Exception {
        Connection c = newDatabase("sqlrefactions");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table p (id int primary key)");
            for (int k = 0; k <= 3; k++) {
                s.executeUpdate("insert into p values (" + k + ")");
            }
            s.executeUpdate("create table d (id int primary key, pid int default 0,"
                + " foreign key (pid) references p (id) on delete set default on update set default)");
            s.executeUpdate("insert into d values (1, 1)");
            s.executeUpdate("insert into d values (2, 1)");
            s.executeUpdate("insert into d values (3, 2)");
            s.executeUpdate("delete from p where id = 1");
            s.executeUpdate("update p set id = 5 where id = 2");
            assertEquals("1|0;2|0;3|0;", rows(s, "select id, pid from d"));

            s.executeUpdate("create table c (id int primary key, pid int,"
                + " foreign key (pid) references p (id) on update cascade on delete cascade)");
            s.executeUpdate("create unique index cu on c (pid)");
            s.executeUpdate("create table n (id int primary key, pid int,"
                + " foreign key (pid) references p (id) on update set null)");
            s.executeUpdate("create unique index nu on n (pid)");
            s.executeUpdate("insert into c values (1, 3)");
            s.executeUpdate("insert into c values (2, 5)");
            s.executeUpdate("insert into n values (1, 3)");
            s.executeUpdate("insert into n values (2, 5)");
            s.executeUpdate("update p set id = 4 where id = 3");
            s.executeUpdate("insert into p values (3)");
            s.executeUpdate("insert into c values (3, 3)");
            refused(25222, s, "insert into c values (4, 4)");
            s.executeUpdate("insert into n values (3, 3)");
            assertEquals("1|4;", rows(s, "select id, pid from c where pid = 4"));
            s.executeUpdate("delete from p where id = 4");
            assertEquals("2|5;3|3;", rows(s, "select id, pid from c"));
            assertEquals("1|null;2|5;3|3;", rows(s, "select id, pid from n"));
            s.close();
        } finally {
            c.close();
        }
    }

    @Test(timeout = 60000)
    public void checkWithNullTimeZoneAndAddedPrimaryKey() throws Exception {
        Connection c = newDatabase("sqlcheckalter");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table k (id int not null, ck int check (ck > 0),"
                + " ts timestamp with time zone)");
            s.executeUpdate("insert into k values (1, 5, timestamp '2020-01-02 10:11:12')");
            s.executeUpdate("insert into k values (2, null, null)");
            refused(26803, s, "insert into k values (3, 0, null)");
            s.executeUpdate("update k set ck = null where id = 1");
            refused(26803, s, "update k set ck = -1 where id = 2");
            assertEquals("1|null|2020-01-02 10:11:12.0;2|null|null;", rows(s, "select * from k"));

            s.executeUpdate("alter table k add primary key (id)");
            refused(25222, s, "insert into k values (2, 1, null)");
            s.executeUpdate("insert into k values (3, 1, null)");
            ResultSet r = c.getMetaData().getPrimaryKeys(null, null, "K");
            assertTrue(r.next());
            assertEquals("ID", r.getString("COLUMN_NAME"));
            r.close();
            s.close();
        } finally {
            c.close();
        }
    }

    @Test(timeout = 60000)
    public void referentialActionsReachKeysTheyLeaveAlone() throws Exception {
        Connection c = newDatabase("sqlrikeep");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table gp (id int primary key)");
            s.executeUpdate("create table pa (id int primary key, gid int references gp on update cascade)");
            s.executeUpdate("create table ch (id int, pid int references pa on update cascade)");
            s.executeUpdate("create table cp (a int not null, b int not null, primary key (a, b))");
            s.executeUpdate("create table cc (x int, y int, foreign key (x, y) references cp (a, b) on update cascade)");
            s.executeUpdate("create table dp (id int primary key)");
            s.executeUpdate("create table dc (id int, pid int default 0 references dp"
                + " on delete set default on update set default)");
            for (int k = 0; k <= 1; k++) {
                s.executeUpdate("insert into gp values (" + k + ")");
                s.executeUpdate("insert into pa values (" + (k + 10) + ", " + k + ")");
                s.executeUpdate("insert into ch values (" + k + ", " + (k + 10) + ")");
                s.executeUpdate("insert into cp values (" + k + ", " + k + ")");
                s.executeUpdate("insert into cc values (" + k + ", " + k + ")");
                s.executeUpdate("insert into dp values (" + k + ")");
                s.executeUpdate("insert into dc values (" + k + ", " + k + ")");
            }
            s.executeUpdate("update gp set id = 5 where id = 1");
            s.executeUpdate("update cp set b = 5 where a = 1");
            refused(85000, s, "delete from dp where id = 0");
            refused(85000, s, "update dp set id = 7 where id = 0");
            s.close();
        } finally {
            c.close();
        }
        c = DriverManager.getConnection(URL + "sqlrikeep", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            assertEquals("10|0;11|5;", rows(s, "select * from pa"));
            assertEquals("0|10;1|11;", rows(s, "select * from ch"));
            assertEquals("0|0;1|5;", rows(s, "select * from cc"));
            assertEquals("0;1;", rows(s, "select * from dp"));
            assertEquals("0|0;1|1;", rows(s, "select * from dc"));
            s.close();
        } finally {
            c.close();
        }
    }

    @Test(timeout = 60000)
    public void alterTableFillsAndEmptiesTheNamedTable() throws Exception {
        Connection c = newDatabase("sqlalterschema");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (k int, v varchar(5))");
            s.executeUpdate("insert into t values (1, 'a')");
            s.executeUpdate("insert into t values (2, 'b')");
            s.executeUpdate("create schema s1");
            s.executeUpdate("create table s1.t (k int, v varchar(5))");
            s.executeUpdate("insert into s1.t values (5, 'x')");
            s.executeUpdate("insert into s1.t values (6, 'y')");
            s.close();
        } finally {
            c.close();
        }
        c = DriverManager.getConnection(URL + "sqlalterschema", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("alter table t add r varchar(5) default 'rr' not null");
            refused(25201, s, "alter table t add q varchar(2) default 'qqq' not null");
            s.executeUpdate("alter table s1.t add column id int default 9 not null");
            s.executeUpdate("alter table s1.t drop column v");
            s.close();
        } finally {
            c.close();
        }
        c = DriverManager.getConnection(URL + "sqlalterschema", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            assertEquals("1|a|rr;2|b|rr;", rows(s, "select * from t"));
            assertEquals("5|9;6|9;", rows(s, "select * from s1.t"));
            s.close();
        } finally {
            c.close();
        }
    }

    @Test(timeout = 60000)
    public void selfReferencingCascadeDeletesEveryLevel() throws Exception {
        Connection c = newDatabase("sqlselfcascade");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table sr (id int primary key, boss int)");
            s.executeUpdate("alter table sr add foreign key (boss) references sr on delete cascade");
            s.executeUpdate("insert into sr values (1, null)");
            for (int k = 2; k <= 4; k++) {
                s.executeUpdate("insert into sr values (" + k + ", " + (k - 1) + ")");
            }
            s.executeUpdate("insert into sr values (5, null)");
            s.executeUpdate("insert into sr values (6, 5)");
            s.executeUpdate("delete from sr where id = 1");
            s.close();
        } finally {
            c.close();
        }
        c = DriverManager.getConnection(URL + "sqlselfcascade", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            assertEquals("5|null;6|5;", rows(s, "select * from sr"));
            s.close();
        } finally {
            c.close();
        }
    }

    @Test(timeout = 60000)
    public void cascadeIntoSelfReferencingTableDeletesEveryLevel() throws Exception {
        Connection c = newDatabase("sqlcascadeself");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table dept (id int primary key)");
            s.executeUpdate("create table emp (id int primary key, boss int, dept int,"
                + " foreign key (dept) references dept on delete cascade)");
            s.executeUpdate("alter table emp add foreign key (boss) references emp on delete cascade");
            s.executeUpdate("insert into dept values (1)");
            s.executeUpdate("insert into dept values (2)");
            s.executeUpdate("insert into emp values (1, null, 1)");
            for (int k = 2; k <= 4; k++) {
                s.executeUpdate("insert into emp values (" + k + ", " + (k - 1) + ", 2)");
            }
            s.executeUpdate("insert into emp values (5, null, 2)");
            s.executeUpdate("delete from dept where id = 1");
            s.close();
        } finally {
            c.close();
        }
        c = DriverManager.getConnection(URL + "sqlcascadeself", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            assertEquals("5|null|2;", rows(s, "select * from emp"));
            s.close();
        } finally {
            c.close();
        }
    }

    /** A cascade reaches the children of a table named as its parent in another schema, and the parent's other children. */
    @Test(timeout = 60000)
    public void cascadeThroughTablesOfOneNameInTwoSchemas() throws Exception {
        Connection c = newDatabase("sqlcascadenames");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create schema sa");
            s.executeUpdate("create schema sb");
            s.executeUpdate("create table sa.x (id int primary key)");
            s.executeUpdate("create table sb.x (id int primary key, pid int references sa.x on delete cascade)");
            s.executeUpdate("create table c (id int, xid int references sb.x on delete cascade)");
            s.executeUpdate("create table c2 (id int, xid int references sa.x on delete cascade)");
            s.executeUpdate("insert into sa.x values (1), (2)");
            s.executeUpdate("insert into sb.x values (10, 1), (11, 1), (20, 2)");
            s.executeUpdate("insert into c values (100, 10), (110, 11), (200, 20)");
            s.executeUpdate("insert into c2 values (5, 1), (6, 2)");
            assertEquals(1, s.executeUpdate("delete from sa.x where id = 1"));
            assertEquals("20;200;6;", rows(s, "select id from sb.x") + rows(s, "select id from c") + rows(s, "select id from c2"));
            s.close();
        } finally {
            c.close();
        }
    }

    @Test(timeout = 60000)
    public void alterTableRefusesADefaultTheColumnCannotTake() throws Exception {
        Connection c = newDatabase("sqlalterdefault");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (k int, v varchar(5))");
            s.executeUpdate("insert into t values (1, 'a')");
            s.executeUpdate("insert into t values (2, 'b')");
            refused(78004, s, "alter table t add u int default 'x' not null");
            refused(78004, s, "alter table t add u int default 'x'");
            s.close();
        } finally {
            c.close();
        }
        c = DriverManager.getConnection(URL + "sqlalterdefault", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("insert into t (k, v) values (3, 'c')");
            assertEquals("1|a;2|b;3|c;", rows(s, "select * from t"));
            s.close();
        } finally {
            c.close();
        }
    }

    /** An UPDATE that leaves a child without its parent is refused naming the tables as the INSERT does. */
    @Test(timeout = 60000)
    public void updateRefusalNamesChildAndParentAsInsert() throws Exception {
        Connection c = newDatabase("sqlupdateparent");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table p (id int primary key)");
            s.executeUpdate("create table c (id int, pid int references p)");
            for (int k = 1; k <= 2; k++) {
                s.executeUpdate("insert into p values (" + k + ")");
                s.executeUpdate("insert into c values (" + k + ", " + k + ")");
            }
            String[] sql = {"insert into c values (3, 99)", "update c set pid = 99"};
            String[] message = new String[2];
            for (int k = 0; k < 2; k++) {
                try {
                    s.executeUpdate(sql[k]);
                    fail("refused: " + sql[k]);
                } catch (SQLException e) {
                    assertEquals(sql[k], 85000, e.getErrorCode());
                    message[k] = e.getMessage();
                }
            }
            assertEquals(message[0], message[1]);
            s.close();
        } finally {
            c.close();
        }
    }

    /** A row a SET NULL changes keeps its own children, through a DELETE and an UPDATE. */
    @Test(timeout = 60000)
    public void setNullLeavesTheChildrenOfTheRowsItSets() throws Exception {
        Connection c = newDatabase("sqlsetnullkeep");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table a (id int primary key)");
            s.executeUpdate("create table b (id int primary key, aid int references a on delete set null)");
            s.executeUpdate("create table c (id int primary key, bid int references b on delete cascade)");
            s.executeUpdate("create table dept (id int primary key)");
            s.executeUpdate("create table emp (id int primary key, dept int references dept on update set null, boss int)");
            s.executeUpdate("alter table emp add foreign key (boss) references emp on update set null");
            for (int k = 1; k <= 2; k++) {
                s.executeUpdate("insert into a values (" + k + ")");
                s.executeUpdate("insert into b values (" + k * 10 + ", " + k + ")");
                s.executeUpdate("insert into c values (" + k * 100 + ", " + k * 10 + ")");
            }
            s.executeUpdate("insert into dept values (1)");
            s.executeUpdate("insert into emp values (10, 1, null)");
            s.executeUpdate("insert into emp values (11, 1, 10)");
            s.executeUpdate("delete from a where id = 1");
            s.executeUpdate("update dept set id = 2 where id = 1");
            s.close();
        } finally {
            c.close();
        }
        c = DriverManager.getConnection(URL + "sqlsetnullkeep", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            assertEquals("10|null;20|2;", rows(s, "select * from b"));
            assertEquals("100|10;200|20;", rows(s, "select * from c"));
            assertEquals("10|null|null;11|null|10;", rows(s, "select * from emp"));
            s.close();
        } finally {
            c.close();
        }
    }

    /** Inserts one row of int values through a prepared statement. */
    private static void insert(Connection c, String table, int... values) throws SQLException {
        StringBuilder sql = new StringBuilder("insert into " + table + " values (?");
        for (int i = 1; i < values.length; i++) sql.append(", ?");
        PreparedStatement p = c.prepareStatement(sql.append(')').toString());
        for (int i = 0; i < values.length; i++) p.setInt(i + 1, values[i]);
        p.executeUpdate();
        p.close();
    }

    /** RESTRICT and NO ACTION on a table a cascade reaches refuse the statement, which keeps every row. */
    @Test(timeout = 60000)
    public void restrictBelowACascadeRefusesTheStatement() throws Exception {
        Connection c = newDatabase("sqlrestrictbelow");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table a (id int primary key)");
            s.executeUpdate("create table b (id int primary key references a on delete cascade on update cascade)");
            s.executeUpdate("create table c (id int primary key, bid int references b on delete restrict on update no action)");
            for (int k = 1; k <= 2; k++) {
                insert(c, "a", k);
                insert(c, "b", k);
            }
            insert(c, "c", 100, 1);
            refused(85000, s, "delete from a where id = 1");
            refused(85000, s, "update a set id = 5 where id = 1");
            assertEquals(1, s.executeUpdate("update a set id = 1 where id = 1"));
            assertEquals(1, s.executeUpdate("delete from a where id = 2"));
            s.close();
        } finally {
            c.close();
        }
        c = DriverManager.getConnection(URL + "sqlrestrictbelow", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            assertEquals("1;1;100|1;", rows(s, "select * from a") + rows(s, "select * from b") + rows(s, "select * from c"));
            s.close();
        } finally {
            c.close();
        }
    }

    /** A table reached by two CASCADE paths from one parent loses the rows of both. */
    @Test(timeout = 60000)
    public void twoCascadePathsDeleteTheRowsOfBoth() throws Exception {
        Connection c = newDatabase("sqltwocascades");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table a (id int primary key)");
            s.executeUpdate("create table b (id int primary key, aid int references a on delete cascade)");
            s.executeUpdate("create table c (id int primary key, aid int references a on delete cascade)");
            s.executeUpdate("create table d (id int primary key, bid int references b on delete cascade,"
                + " cid int references c on delete cascade)");
            for (int k = 1; k <= 2; k++) {
                insert(c, "a", k);
                insert(c, "b", 19 + k, k);
                insert(c, "c", 29 + k, k);
            }
            insert(c, "d", 1000, 20, 31);
            insert(c, "d", 1001, 21, 30);
            insert(c, "d", 1002, 20, 30);
            insert(c, "d", 1003, 21, 31);
            assertEquals(1, s.executeUpdate("delete from a where id = 1"));
            s.close();
        } finally {
            c.close();
        }
        c = DriverManager.getConnection(URL + "sqltwocascades", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            assertEquals("1003|21|31;", rows(s, "select * from d"));
            s.close();
        } finally {
            c.close();
        }
    }

    /** An update that leaves a parent key as it was runs no action below it; a changed key does. */
    @Test(timeout = 60000)
    public void unchangedKeyRunsNoActionBelow() throws Exception {
        Connection c = newDatabase("sqlunchangedkey");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table a (id int primary key)");
            s.executeUpdate("create table b (id int primary key references a on update cascade)");
            s.executeUpdate("create table c (id int primary key, bid int references b on update set null)");
            s.executeUpdate("create table d (id int primary key, aid int default 2 references a on update set default)");
            for (int k = 1; k <= 2; k++) {
                insert(c, "a", k);
                insert(c, "b", k);
                insert(c, "c", 99 + k, k);
            }
            insert(c, "d", 200, 1);
            assertEquals(2, s.executeUpdate("update a set id = id"));
            assertEquals("100|1;101|2;200|1;", rows(s, "select * from c") + rows(s, "select * from d"));
            assertEquals(1, s.executeUpdate("update a set id = 5 where id = 1"));
            s.close();
        } finally {
            c.close();
        }
        c = DriverManager.getConnection(URL + "sqlunchangedkey", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            assertEquals("100|null;101|2;200|2;", rows(s, "select * from c") + rows(s, "select * from d"));
            s.close();
        } finally {
            c.close();
        }
    }

    /** DROP COLUMN refuses a column with an index without CASCADE, and with CASCADE drops its indexes and triggers. */
    @Test(timeout = 60000)
    public void dropColumnTakesItsIndexesAndTriggers() throws Exception {
        Connection c = newDatabase("sqldropcolindex");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table p (id int, x int, y int)");
            s.executeUpdate("create index pxy on p (x, y)");
            s.executeUpdate("create index py on p (y)");
            s.executeUpdate("create table l (n int)");
            s.executeUpdate("create trigger tp after update of (x) on p referencing new as n for each row"
                + " insert into l values (n.id)");
            s.executeUpdate("insert into p values (1, 10, 100)");
            refused(15090, s, "alter table p drop column x restrict");
            s.executeUpdate("alter table p drop column x cascade");
            s.executeUpdate("insert into p values (2, 200)");
            s.executeUpdate("create index pxy on p (id)");
            s.close();
        } finally {
            c.close();
        }
        c = DriverManager.getConnection(URL + "sqldropcolindex", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("insert into p values (3, 300)");
            assertEquals("2|200;3|300;", rows(s, "select * from p where id >= 2"));
            assertEquals("3|300;", rows(s, "select * from p where y = 300"));
            ResultSet r = c.getMetaData().getIndexInfo(null, null, "P", false, false);
            String indexes = "";
            while (r.next())
                indexes += r.getString("INDEX_NAME") + "|" + r.getString("COLUMN_NAME") + ";";
            r.close();
            assertEquals("PXY|ID;PY|Y;", indexes);
            s.close();
        } finally {
            c.close();
        }
    }

    /** Each item dropped by one ALTER TABLE keeps its own RESTRICT or CASCADE, in any order. */
    @Test(timeout = 60000)
    public void eachDroppedItemKeepsItsOwnDropBehavior() throws Exception {
        Connection c = newDatabase("sqldropbehavior");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table p (a int not null, y int, constraint pu unique (a))");
            s.executeUpdate("create table c (r int references p (a))");
            s.executeUpdate("create view vy as select y from p");
            refused(15070, s, "alter table p drop constraint pu cascade, drop column y restrict");
            refused(15002, s, "alter table p drop column y cascade, drop constraint pu restrict");
            refused(15002, s, "alter table p drop constraint pu restrict, drop column y cascade");
            s.close();
        } finally {
            c.close();
        }
    }

    /** A constraint named twice in one ALTER TABLE is refused with 15056, and the statement drops nothing. */
    @Test(timeout = 60000)
    public void constraintDroppedTwiceInOneStatementIsRefused() throws Exception {
        Connection c = newDatabase("sqldroptwice");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (a int, constraint u1 unique (a))");
            refused(15056, s, "alter table t drop constraint u1, drop constraint u1");
            s.executeUpdate("insert into t values (5)");
            refused(25222, s, "insert into t values (5)");
            s.close();
        } finally {
            c.close();
        }
    }

    /** A child row reached through a CASCADE key and a SET NULL key to one parent takes both actions. */
    @Test(timeout = 60000)
    public void cascadeAndSetNullKeysToOneParentBothReachTheRow() throws Exception {
        Connection c = newDatabase("sqlcascadesetnull");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table p (id int primary key)");
            s.executeUpdate("create table c (id int primary key, pid int references p on update cascade on delete cascade,"
                + " pid2 int references p on update set null on delete set null)");
            for (int k = 1; k <= 3; k++) insert(c, "p", k);
            insert(c, "c", 10, 1, 3);
            insert(c, "c", 11, 1, 1);
            insert(c, "c", 20, 2, 3);
            insert(c, "c", 21, 2, 2);
            assertEquals(1, s.executeUpdate("delete from p where id = 2"));
            assertEquals(1, s.executeUpdate("update p set id = 101 where id = 1"));
            assertEquals("10|101|3;11|101|null;", rows(s, "select * from c"));
            s.close();
        } finally {
            c.close();
        }
    }

    /**
     * Unnamed table-level checks, also those added by ALTER TABLE, get names of their own, so
     * dropping one drops only that one.
     */
    @Test(timeout = 60000)
    public void unnamedTableChecksEachGetTheirOwnName() throws Exception {
        Connection c = newDatabase("sqlcheckname");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int, a int, b int, check (a > 0), check (b > 0))");
            s.executeUpdate("alter table t drop constraint T_2_SYSTEMNAMEDCONSTRAINT__CHECK_1");
            s.executeUpdate("insert into t values (1, 1, 0)");
            refused(26803, s, "insert into t values (2, 0, 1)");
            s.executeUpdate("alter table t add check (a < 50)");
            s.executeUpdate("alter table t add check (b < 50)");
            refused(26803, s, "insert into t values (3, 60, 1)");
            s.executeUpdate("alter table t drop constraint T_0_SYSTEMNAMEDCONSTRAINT__CHECK_1");
            s.executeUpdate("insert into t values (3, 1, 60)");
            s.close();
        } finally {
            c.close();
        }
    }

    /** A column's REFERENCES constraint keeps the name written before it, so it can be dropped by it. */
    @Test(timeout = 60000)
    public void namedColumnReferenceKeepsItsName() throws Exception {
        Connection c = newDatabase("sqlreferencesname");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table p (a int primary key)");
            s.executeUpdate("create table ch (b int constraint chfk references p (a))");
            s.executeUpdate("alter table ch drop constraint chfk");
            s.executeUpdate("insert into ch values (5)");
            assertEquals("5;", rows(s, "select b from ch"));
            s.close();
        } finally {
            c.close();
        }
    }

    /** An INSERT whose index key is too long is refused with error 10066; a shorter key is still indexed. */
    @Test(timeout = 60000)
    public void insertOfAnIndexKeyTooLongIsRefused() throws Exception {
        Connection c = newDatabase("sqlkeytoolong");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int, v varchar(4000))");
            s.executeUpdate("create index iv on t (v)");
            PreparedStatement p = c.prepareStatement("insert into t values (?, ?)");
            p.setInt(1, 1);
            p.setString(2, "a".repeat(2100));
            try {
                p.executeUpdate();
                fail("key too long");
            } catch (SQLException e) {
                assertEquals(10066, e.getErrorCode());
            }
            p.setInt(1, 2);
            p.setString(2, "a".repeat(2000));
            assertEquals(1, p.executeUpdate());
            p.close();
            p = c.prepareStatement("select id from t where v = ?");
            p.setString(1, "a".repeat(2000));
            ResultSet r = p.executeQuery();
            assertTrue(r.next());
            assertEquals(2, r.getInt(1));
            r.close();
            p.close();
            s.close();
        } finally {
            c.close();
        }
    }

    /** CREATE INDEX over keys too long is refused with error 10066 and the session stays usable. */
    @Test(timeout = 60000)
    public void createIndexOverKeysTooLongIsRefused() throws Exception {
        Connection c = newDatabase("sqlcreateindexkeytoolong");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int, v varchar(4000))");
            PreparedStatement p = c.prepareStatement("insert into t values (?, ?)");
            for (int k = 1; k <= 2; k++) {
                p.setInt(1, k);
                p.setString(2, "a".repeat(2100) + k);
                p.executeUpdate();
            }
            p.close();
            refused(10066, s, "create index iv on t (v)");
            assertEquals("2;", rows(s, "select count(*) from t"));
            s.close();
        } finally {
            c.close();
        }
    }

    @Test(timeout = 60000)
    public void timeWithTimeZoneColumn() throws Exception {
        Connection c = newDatabase("sqltimetz");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table k (id int, tm time with time zone)");
            s.executeUpdate("insert into k values (1, time '10:11:12')");
            assertEquals("1|10:11:12;", rows(s, "select * from k"));
        } finally {
            c.close();
        }
    }
}
