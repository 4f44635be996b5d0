package com.taldevex.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldevex.dbga.dbgaProperties;
import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * SQL definitions of tables, views, schemas and databases, and DISCONNECT, through the embedded
 * driver.
 */
public class SqlSchemaObjectsTest {
    private static final String URL = "jdbc:" + jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase() + ":";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private Connection open(String name) throws Exception {
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        return DriverManager.getConnection(URL + name, "PUBLIC", "PUBLIC");
    }

    private static String rows(Statement s, String sql) throws SQLException {
        ResultSet r = s.executeQuery(sql);
        StringBuilder b = new StringBuilder();
        int n = r.getMetaData().getColumnCount();
        while (r.next()) {
            for (int i = 1; i <= n; i++) {
                b.append(i > 1 ? "," : "").append(r.getString(i));
            }
            b.append(';');
        }
        r.close();
        return b.toString();
    }

    private static void refused(int code, Statement s, String sql) {
        try {
            s.execute(sql);
            fail("refused: " + sql);
        } catch (SQLException expected) {
            assertEquals(sql, code, expected.getErrorCode());
        }
    }

    /** A column definition may end the statement with NOT NULL; existing rows take the default. */
    @Test(timeout = 120000)
    public void alterTableAddColumnEndingInNotNull() throws Exception {
        Connection c = open("sqladdnn,new");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int primary key, m int)");
            s.executeUpdate("insert into t values (1, 5)");
            s.executeUpdate("insert into t values (2, null)");
            s.executeUpdate("alter table t add n int default 0 not null");
            s.executeUpdate("insert into t (id) values (3)");
            assertEquals("1,5,0;2,null,0;3,null,0;", rows(s, "select * from t order by id"));
            assertEquals("2,null,0;3,null,0;", rows(s, "select * from t where m is NULL order by id"));
        } finally {
            c.close();
        }
    }

    /** DROP COLUMN finds the UNIQUE and CHECK constraints on the column. */
    @Test(timeout = 120000)
    public void alterTableDropColumnUnderConstraints() throws Exception {
        Connection c = open("sqldropcol,new");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table u (id int primary key, k int unique, w int)");
            s.executeUpdate("create table k (id int primary key, ck int check (ck > 0), w int)");
            for (int i = 1; i <= 2; i++) {
                s.executeUpdate("insert into u values (" + i + ", " + i * 10 + ", " + i * 100 + ")");
                s.executeUpdate("insert into k values (" + i + ", " + i + ", " + i * 100 + ")");
            }
            refused(15002, s, "alter table u drop column k restrict");
            refused(15002, s, "alter table k drop column ck restrict");
            assertEquals("1,10,100;2,20,200;", rows(s, "select * from u order by id"));
            s.executeUpdate("alter table u drop column k cascade");
            s.executeUpdate("alter table k drop column ck cascade");
            s.executeUpdate("insert into u values (3, 300)");
            s.executeUpdate("insert into k values (3, 300)");
            assertEquals("1,100;2,200;3,300;", rows(s, "select * from u order by id"));
            assertEquals("1,100;2,200;3,300;", rows(s, "select * from k order by id"));
        } finally {
            c.close();
        }
    }

    /** INSERT, UPDATE and DELETE through a view change its table; WITH CHECK OPTION refuses rows
     *  the view would not show, also on a view over a view; LOCAL checks the view's own condition. */
    @Test(timeout = 120000)
    public void updatableViewsWithCheckOption() throws Exception {
        Connection c = open("sqlviewupd,new");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int primary key, v int, w varchar(10) default 'd')");
            s.executeUpdate("insert into t values (1, 10, 'a')");
            s.executeUpdate("insert into t values (2, 20, 'b')");
            s.executeUpdate("insert into t values (3, 30, 'c')");
            s.executeUpdate("create view v as select id, v from t where v > 15");
            s.executeUpdate("create view vc as select id, v from t where v > 15 with check option");
            assertEquals(1, s.executeUpdate("insert into v values (4, 40)"));
            assertEquals(3, s.executeUpdate("update v set v = v + 1"));
            assertEquals(1, s.executeUpdate("delete from v where id = 3"));
            assertEquals("1,10,a;2,21,b;4,41,d;", rows(s, "select * from t order by id"));
            refused(26803, s, "insert into vc values (5, 5)");
            refused(26803, s, "update vc set v = 1 where id = 2");
            assertEquals(1, s.executeUpdate("insert into vc values (6, 60)"));
            assertEquals(1, s.executeUpdate("update vc set v = 99 where id = 2"));
            assertEquals("1,10,a;2,99,b;4,41,d;6,60,d;", rows(s, "select * from t order by id"));
            s.executeUpdate("create view vv as select * from v where v < 90 with check option");
            s.executeUpdate("create view vl as select * from v where v < 90 with local check option");
            assertEquals(1, s.executeUpdate("insert into vv values (7, 70)"));
            refused(26803, s, "insert into vv values (8, 8)");
            refused(26803, s, "insert into vv values (9, 95)");
            refused(26803, s, "update vv set v = 5 where id = 4");
            assertEquals(1, s.executeUpdate("update vv set v = 50 where id = 4"));
            assertEquals(1, s.executeUpdate("insert into vl values (8, 8)"));
            refused(26803, s, "insert into vl values (9, 95)");
            assertEquals("1,10,a;2,99,b;4,50,d;6,60,d;7,70,d;8,8,d;", rows(s, "select * from t order by id"));
            s.executeUpdate("create view vd as select distinct v from t");
            refused(15068, s, "insert into vd values (7)");
            refused(15068, s, "create view vj as select t.id, u.v from t, t u where t.id = u.id with check option");
        } finally {
            c.close();
        }
    }

    /** A view over two references to one table depends on the columns of both: DROP COLUMN of
     *  either is refused while the view stands. */
    @Test(timeout = 120000)
    public void viewOverTwoReferencesToATableKeepsTheColumnsOfBoth() throws Exception {
        Connection c = open("sqlviewself,new");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (x int, y int, z int)");
            s.executeUpdate("insert into t values (1, 2, 3)");
            s.executeUpdate("create view v as select a.x, b.y from t a, t b");
            refused(15070, s, "alter table t drop column x");
            refused(15070, s, "alter table t drop column y");
            s.executeUpdate("alter table t drop column z");
            assertEquals("1,2;", rows(s, "select * from v"));
        } finally {
            c.close();
        }
    }

    /** A view with unqualified names in another schema reads the same after reopening. */
    @Test(timeout = 120000)
    public void viewInOtherSchemaAfterReopen() throws Exception {
        Connection c = open("sqlviewschema,new");
        Statement s = c.createStatement();
        s.executeUpdate("create schema vs");
        s.executeUpdate("create table vs.t (id int primary key, v int)");
        s.executeUpdate("insert into vs.t values (1, 10)");
        s.executeUpdate("insert into vs.t values (2, 20)");
        s.executeUpdate("insert into vs.t values (3, 30)");
        s.executeUpdate("create view vs.v as select id, v from t where v > 15");
        assertEquals("2,20;3,30;", rows(s, "select * from vs.v order by id"));
        c.close();
        c = open("sqlviewschema");
        try {
            assertEquals("2,20;3,30;", rows(c.createStatement(), "select * from vs.v order by id"));
        } finally {
            c.close();
        }
    }

    /** DROP SCHEMA CASCADE drops its tables, the views on them and the schema itself. */
    @Test(timeout = 120000)
    public void dropSchemaCascade() throws Exception {
        Connection c = open("sqldropschema,new");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create schema ds");
            s.executeUpdate("create table ds.t (id int primary key, v int)");
            s.executeUpdate("insert into ds.t values (1, 10)");
            s.executeUpdate("insert into ds.t values (2, 20)");
            s.executeUpdate("create view ds.v1 as select id, v from ds.t where v > 15");
            refused(15002, s, "drop schema ds restrict");
            s.executeUpdate("drop schema ds cascade");
            assertEquals("", rows(s, "select schemaname from sysschemata where schemaname = 'DS'"));
            s.executeUpdate("create schema ds");
            s.executeUpdate("create table ds.t (id int primary key)");
            s.executeUpdate("insert into ds.t values (1)");
            assertEquals("1;", rows(s, "select * from ds.t"));
        } finally {
            c.close();
        }
    }

    /** DROP SCHEMA of the only schema on the session path drops it, so its name is free again. */
    @Test(timeout = 120000)
    public void dropSchemaThatIsTheWholePath() throws Exception {
        Connection c = open("sqldroppath,new");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create schema dp");
            s.executeUpdate("set path dp");
            s.executeUpdate("drop schema dp cascade");
            s.executeUpdate("create schema dp");
        } finally {
            c.close();
        }
    }

    /** CREATE DATABASE of another name while a database is open is refused and leaves no file. */
    @Test(timeout = 120000)
    public void createDatabaseFromSession() throws Exception {
        Connection c = open("sqlcdb,new");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table t (id int primary key)");
            s.executeUpdate("insert into t values (1)");
            s.executeUpdate("insert into t values (2)");
            refused(2006, s, "create database sqlcdbother");
            refused(15033, s, "create database sqlcdb");
            assertFalse(new File(home.getRoot(), "sqlcdbother.dbn").exists());
            assertEquals("1;2;", rows(s, "select * from t order by id"));
        } finally {
            c.close();
        }
    }

    /** DROP DATABASE of the open database ends the connection and deletes every file. */
    @Test(timeout = 120000)
    public void dropDatabase() throws Exception {
        Connection c = open("sqlddb,new");
        Statement s = c.createStatement();
        s.executeUpdate("create table t (id int primary key)");
        s.executeUpdate("insert into t values (1)");
        s.executeUpdate("insert into t values (2)");
        refused(2006, s, "drop database sqlddbother");
        c.setAutoCommit(false);
        s.executeUpdate("insert into t values (3)");
        s.execute("drop database sqlddb");
        assertTrue(c.isClosed());
        c.close();
        assertEquals(0, home.getRoot().list().length);
        c = open("sqlddb,new");
        try {
            refused(15006, c.createStatement(), "select * from t");
        } finally {
            c.close();
        }
    }

    /** DISCONNECT rolls back, ends the connection, and the database opens again. */
    @Test(timeout = 120000)
    public void disconnect() throws Exception {
        Connection c = open("sqldisc,new");
        Statement s = c.createStatement();
        s.executeUpdate("create table t (id int primary key)");
        s.executeUpdate("insert into t values (1)");
        s.executeUpdate("insert into t values (2)");
        c.setAutoCommit(false);
        s.executeUpdate("insert into t values (3)");
        s.execute("disconnect public");
        assertTrue(c.isClosed());
        refused(2003, s, "select * from t");
        c.close();
        assertFalse(new File(home.getRoot(), "sqldisc.lck").exists());
        c = open("sqldisc");
        try {
            assertEquals("1;2;", rows(c.createStatement(), "select * from t order by id"));
        } finally {
            c.close();
        }
    }

    /** DDL text and a name with letters beyond ASCII are kept by the catalogue, also after reopening. */
    @Test(timeout = 120000)
    public void nonAsciiDdlTextAfterReopen() throws Exception {
        Connection c = open("sqlnonascii,new");
        Statement s = c.createStatement();
        s.executeUpdate("create table t (id int, k varchar(10) default 'ñú')");
        s.executeUpdate("alter table t add constraint tc check (k <> 'ö')");
        s.executeUpdate("create view v as select id from t where k <> 'é'");
        s.executeUpdate("create table g (id int, k varchar(10))");
        s.executeUpdate("create trigger gb before insert on g referencing new as nü for each row"
            + " set nü.k = nü.k || 'ü'");
        s.executeUpdate("create trigger gw before insert on g referencing new as n for each row"
            + " when (n.k = 'äü') set n.k = 'hit'");
        s.executeUpdate("create function \"fé\" (x varchar(5)) returns varchar(10) language sql"
            + " begin atomic return x || 'ß€'; end");
        for (int pass = 0; pass < 2; pass++) {
            s.executeUpdate("insert into t (id) values (" + (3 * pass + 1) + ")");
            s.executeUpdate("insert into t values (" + (3 * pass + 2) + ", 'é')");
            refused(26803, s, "insert into t values (9, 'ö')");
            s.executeUpdate("insert into g values (" + (2 * pass + 1) + ", 'a')");
            s.executeUpdate("insert into g values (" + (2 * pass + 2) + ", 'ä')");
            c.close();
            c = open("sqlnonascii");
            s = c.createStatement();
        }
        try {
            assertEquals("1,ñú;2,é;4,ñú;5,é;", rows(s, "select id, k from t order by id"));
            assertEquals("1;4;", rows(s, "select id from v order by id"));
            assertEquals("1,aü;2,hit;3,aü;4,hit;", rows(s, "select id, k from g order by id"));
            assertEquals("aß€;", rows(s, "select \"fé\"('a') from t where id = 1"));
        } finally {
            c.close();
        }
    }

    /** A table named with a schema is looked for in that schema alone, not along the session path. */
    @Test(timeout = 120000)
    public void schemaQualifiedTableNotTakenFromThePath() throws Exception {
        Connection c = open("sqlqualified,new");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create schema s1");
            s.executeUpdate("create schema s2");
            s.executeUpdate("create table s1.x (k int)");
            s.executeUpdate("insert into s1.x values (1)");
            refused(15006, s, "delete from s2.x");
            refused(15006, s, "select * from s2.x");
            assertEquals("1;", rows(s, "select * from x"));
        } finally {
            c.close();
        }
    }
}
