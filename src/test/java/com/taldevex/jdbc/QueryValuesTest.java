package com.taldevex.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.taldevex.dbga.dbgaProperties;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Values that queries and expressions give back: subqueries, UNION ALL, built-in functions, NULL
 * operands, numeric results and numbers stored into columns.
 */
public class QueryValuesTest {
    private static final String URL = "jdbc:" + jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase() + ":";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private Connection newDatabase(String name) throws Exception {
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        return DriverManager.getConnection(URL + name + ",new", "PUBLIC", "PUBLIC");
    }

    /** The rows of a query, each row's columns read by getString and joined by commas. */
    private static String rows(Statement s, String sql) throws SQLException {
        ResultSet r = s.executeQuery(sql);
        int n = r.getMetaData().getColumnCount();
        StringBuilder b = new StringBuilder();
        while (r.next()) {
            for (int i = 1; i <= n; i++) {
                b.append(i == 1 ? "" : ",").append(r.getString(i));
            }
            b.append(';');
        }
        r.close();
        return b.toString();
    }

    private static void exec(Statement s, String... sql) throws SQLException {
        for (String q : sql) {
            s.executeUpdate(q);
        }
    }

    /** A subquery selecting a literal still finds its rows after an outer row found none. */
    @Test(timeout = 120000)
    public void subqueriesOfLiteralsAfterAnEmptyResult() throws Exception {
        Connection c = newDatabase("qvsubq");
        try {
            Statement s = c.createStatement();
            exec(s, "create table d (id int)", "insert into d values (1)", "insert into d values (2)",
                "create table e (eid int, dept int)", "insert into e values (10, 5)",
                "insert into e values (11, 1)", "insert into e values (12, 6)", "insert into e values (13, 2)");
            assertEquals("11;13;", rows(s, "select eid from e where exists (select 1 from d where d.id = e.dept)"));
            assertEquals("11;13;", rows(s, "select eid from e where 10 in (select 10 from d where d.id = e.dept)"));
            assertEquals("10,null;11,1;12,null;13,1;",
                rows(s, "select eid, (select 1 from d where d.id = e.dept) from e"));
        } finally {
            c.close();
        }
    }

    /** UNION ALL gives each branch's own values, sorted or not, in the wider number type. */
    @Test(timeout = 120000)
    public void unionAllValuesAndTypes() throws Exception {
        Connection c = newDatabase("qvunion");
        try {
            Statement s = c.createStatement();
            exec(s, "create table u1 (n int, s varchar(10))", "create table u2 (n decimal(5,1), s varchar(10))",
                "insert into u1 values (1, 'b')", "insert into u1 values (2, 'd')",
                "insert into u2 values (4.5, 'c')", "insert into u2 values (3.5, 'a')");
            assertEquals("1,b;2,d;4.5,c;3.5,a;", rows(s, "select n, s from u1 union all select n, s from u2"));
            assertEquals("1,b;2,d;3.5,a;4.5,c;", rows(s, "select n, s from u1 union all select n, s from u2 order by s"));
        } finally {
            c.close();
        }
    }

    /** ABS, LENGTH and SQRT are built-in functions. */
    @Test(timeout = 120000)
    public void builtInFunctions() throws Exception {
        Connection c = newDatabase("qvfunc");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (n int, s varchar(10))", "insert into t values (-4, 'ab')",
                "insert into t values (9, 'xyz')");
            assertEquals("4,2,2;9,3,3;", rows(s, "select abs(n), length(s), cast(sqrt(abs(n)) as integer) from t"));
        } finally {
            c.close();
        }
    }

    /** A NULL operand gives NULL from functions and concatenation, and NULL from NOT LIKE. */
    @Test(timeout = 120000)
    public void nullOperands() throws Exception {
        Connection c = newDatabase("qvnull");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (id int, s varchar(10), d date)",
                "insert into t values (1, 'ab', date '2021-03-04')", "insert into t values (2, null, null)",
                "insert into t values (3, 'xy', null)");
            assertEquals("1,AB,2,abx,2021;2,null,null,null,null;3,XY,2,xyx,null;",
                rows(s, "select id, upper(s), char_length(s), s || 'x', extract(year from d) from t"));
            assertEquals("3;", rows(s, "select id from t where s not like 'a%'"));
        } finally {
            c.close();
        }
    }

    /** Arithmetic results: small and zero quotients, BIGINT, the wider operand type, minus, CAST. */
    @Test(timeout = 120000)
    public void numericResults() throws Exception {
        Connection c = newDatabase("qvnum");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (i int, d decimal(6,2), b bigint)", "insert into t values (7, 1.25, 9000000000)",
                "insert into t values (8, 2.5, 5)");
            assertEquals("0,0.0000001;0,0.0000001;", rows(s, "select 0/2, 0.0000001 * 1 from t"));
            assertEquals("8999999999,18000000000;4,10;", rows(s, "select b - 1, b * 2 from t"));
            assertEquals("9000000005;", rows(s, "select sum(b) from t"));
            assertEquals("7,-1.25,-7.5,12.3;8,-2.5,-8.5,12.3;",
                rows(s, "select cast(i + 0.5 as integer), -d, -(i + 0.5), cast(12.345 as decimal(5,1)) from t"));
            ResultSetMetaData m = s.executeQuery("select i + d, -d from t").getMetaData();
            assertEquals("DECIMAL", m.getColumnTypeName(1));
            assertEquals("DECIMAL", m.getColumnTypeName(2));
        } finally {
            c.close();
        }
    }

    /** Numbers stored into columns: DECIMAL keeps its scale, ranges go by the value. */
    @Test(timeout = 120000)
    public void numbersStoredIntoColumns() throws Exception {
        Connection c = newDatabase("qvstore");
        try {
            Statement s = c.createStatement();
            exec(s, "create table dd (id int, x decimal(5,1))", "insert into dd values (1, 12.345)",
                "insert into dd values (2, 1.0)");
            assertEquals("1,12.3;", rows(s, "select id, x from dd where x = 12.3"));
            exec(s, "create table s1 (v decimal(10,2))", "insert into s1 values (20)", "insert into s1 values (21.5)",
                "create table s2 (v decimal(8,2))", "insert into s2 select v from s1",
                "update s2 set v = (select max(v) from s1)",
                "create table f (x double precision)", "insert into f values (1.5e100)", "insert into f values (2)");
            assertEquals("21.5;21.5;", rows(s, "select v from s2"));
            assertEquals(1.5e100, Double.parseDouble(rows(s, "select x from f where x > 2").replace(";", "")), 1e85);
        } finally {
            c.close();
        }
    }

    /** ORDER BY … DESC puts a value after the longer values that begin with it, grouped or not. */
    @Test(timeout = 120000)
    public void descendingOrderOfPrefixes() throws Exception {
        Connection c = newDatabase("qvdesc");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (v varchar(10), d decimal(8,2))",
                "insert into t values ('ab', 20), ('abc', 20.5), ('b', 21), ('', 20.05)");
            assertEquals("b;abc;ab;;", rows(s, "select v from t order by v desc"));
            assertEquals("21;20.5;20.05;20;", rows(s, "select d from t order by d desc"));
            assertEquals("b,1;abc,1;ab,1;,1;", rows(s, "select v, count(*) from t group by v order by v desc"));
        } finally {
            c.close();
        }
    }

    /** GROUP BY sorted DESC for its ORDER BY gives each group once (it gave the second group without end). */
    @Test(timeout = 120000)
    public void groupsOfADescendingGroupSort() throws Exception {
        Connection c = newDatabase("qvgbdesc");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (v varchar(10), n int)",
                "insert into t values ('a', 1), ('b', 2), ('a', 3), ('b', 4), ('b', 4)");
            ResultSet r = s.executeQuery("select v, n from t group by v, n order by v desc");
            String got = "";
            for (int i = 0; i < 5 && r.next(); i++) {
                got += r.getString(1) + r.getString(2) + ";";
            }
            assertEquals("b2;b4;a1;a3;", got);
        } finally {
            c.close();
        }
    }

    /** BIGINT refuses a value just past its range, stored, computed or cast, as INT does; numbers cast to it. */
    @Test(timeout = 120000)
    public void bigintRangeAndNumericCasts() throws Exception {
        Connection c = newDatabase("qvbigint");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (id int, b bigint, s smallint, r real)",
                "insert into t values (1, 9223372036854775807, 3, 2.75), (2, -9223372036854775808, -32768, -12.5)");
            for (String q : new String[] {"insert into t (id, b) values (3, 9223372036854775808)",
                    "insert into t (id, b) values (3, -9223372036854775809)",
                    "update t set b = b + 1 where id = 1",
                    "select cast(9223372036854775808 as bigint) from t"}) {
                try {
                    if (s.execute(q)) {
                        s.getResultSet().next();
                    }
                    fail(q);
                } catch (SQLException e) {
                    assertEquals(q, 25203, e.getErrorCode());
                }
            }
            assertEquals("1,9223372036854775807;2,-9223372036854775808;", rows(s, "select id, b from t"));
            assertEquals("1,3,2,3,9.223372036854776E18;2,-32768,-12,-32768,-9.223372036854776E18;",
                rows(s, "select cast(id as bigint), cast(s as bigint), cast(r as bigint), cast(s as double),"
                    + " cast(b as double) from t"));
        } finally {
            c.close();
        }
    }

    /**
     * DESC indexes on VARCHAR and DECIMAL keep a value after the longer values that begin with it,
     * built on rows or grown past a page, so ranges, ORDER BY, = and unique checks find every row.
     */
    @Test(timeout = 120000)
    public void descendingIndexRangesAndLookups() throws Exception {
        Connection c = newDatabase("qvdescix");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (v varchar(10), d decimal(8,3))", "create table w (v varchar(400), n int)");
            PreparedStatement p = c.prepareStatement("insert into t values (?, ?)");
            for (String r : new String[] {"a 21", "ab 20.5", "abc 20.05", "b 20", "abcd 2.005"}) {
                p.setString(1, r.split(" ")[0]);
                p.setBigDecimal(2, new BigDecimal(r.split(" ")[1]));
                p.executeUpdate();
            }
            exec(s, "create index ix on t (v desc, d asc)", "create index ixd on t (d desc)");
            assertEquals("b;abcd;abc;ab;", rows(s, "SELECT v FROM t WHERE v > 'a' ORDER BY v DESC"));
            assertEquals("b;abcd;abc;ab;a;", rows(s, "SELECT v FROM t WHERE v BETWEEN 'a' AND 'b'"));
            assertEquals("21;20.5;20.05;", rows(s, "SELECT d FROM t WHERE d > 20 ORDER BY d DESC"));
            // Keys of 1 to 120 a's, b's, c's, d's and e's: the index is built on half the rows, then grows.
            p = c.prepareStatement("insert into w values (?, ?)");
            for (int half = 1; half >= 0; half--) {
                if (half == 0) {
                    exec(s, "create unique index iw on w (v desc)");
                    // prepared again, so that its inserts go into the new index too
                    p = c.prepareStatement("insert into w values (?, ?)");
                }
                for (int n = 1000; n < 6000; n++) {
                    if (n % 1000 >= 1 && n % 1000 <= 120 && n % 2 == half) {
                        p.setString(1, String.valueOf((char) ('a' + n / 1000 - 1)).repeat(n % 1000));
                        p.setInt(2, n);
                        p.executeUpdate();
                    }
                }
            }
            PreparedStatement q = c.prepareStatement("select n from w where v >= ? order by v desc");
            q.setString(1, "c");
            StringBuilder got = new StringBuilder();
            StringBuilder want = new StringBuilder();
            for (ResultSet r = q.executeQuery(); r.next(); ) {
                got.append(r.getInt(1)).append(';');
            }
            for (int n = 5120; n > 3000; n--) {
                want.append(n % 1000 >= 1 && n % 1000 <= 120 ? n + ";" : "");
            }
            assertEquals(want.toString(), got.toString());
            q = c.prepareStatement("select n from w where v = ?");
            for (int n : new int[] {1001, 1099, 2060, 3001, 4120, 5077}) {
                String v = String.valueOf((char) ('a' + n / 1000 - 1)).repeat(n % 1000);
                q.setString(1, v);
                ResultSet r = q.executeQuery();
                assertEquals(true, r.next());
                assertEquals(n, r.getInt(1));
                p.setString(1, v);
                try {
                    p.executeUpdate();
                    fail("duplicate " + n);
                } catch (SQLException e) {
                    assertEquals(25222, e.getErrorCode());
                }
            }
        } finally {
            c.close();
        }
    }

    /** CAST of a CHAR column to a number drops the blanks CHAR pads with, and leading ones. */
    @Test(timeout = 120000)
    public void castOfPaddedCharToNumbers() throws Exception {
        Connection c = newDatabase("qvcastchar");
        try {
            Statement s = c.createStatement();
            exec(s, "create table c (id int, s char(6))");
            PreparedStatement p = c.prepareStatement("insert into c values (?, ?)");
            String[] v = {"42", " 7"};
            for (int i = 0; i < v.length; i++) {
                p.setInt(1, i + 1);
                p.setString(2, v[i]);
                p.executeUpdate();
            }
            assertEquals("1,42,42,42,42;2,7,7,7,7;",
                rows(s, "SELECT id, CAST(s AS INTEGER), CAST(s AS SMALLINT), CAST(s AS BIGINT), CAST(s AS DECIMAL(6,2)) FROM c"));
        } finally {
            c.close();
        }
    }

    /** An upper bound alone on an index key column, after an equality or not, goes past NULL keys. */
    @Test(timeout = 120000)
    public void indexUpperBoundPastNullKeys() throws Exception {
        Connection c = newDatabase("qvnullkey");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (id int, a int)", "create index ia on t (a)",
                "insert into t values (1, null), (2, 2), (3, 3), (4, 4), (5, 5)",
                "create table u (a int, b int)", "create index iab on u (a, b)",
                "insert into u values (null, 1), (2, null), (3, 1), (3, null), (3, 5), (3, 20)");
            assertEquals("4;", rows(s, "select count(*) from t where a < 1000"));
            assertEquals("3;", rows(s, "select count(*) from t where a <= 4"));
            assertEquals("2,6;", rows(s, "select count(*), sum(b) from u where a = 3 and b < 10"));
        } finally {
            c.close();
        }
    }

    /** An UPDATE of an index key (ASC, DESC or primary) whose rows that index chooses updates each row once. */
    @Test(timeout = 120000)
    public void updateOfTheKeyItsRowsAreChosenBy() throws Exception {
        Connection c = newDatabase("qvupdkey");
        try {
            Statement s = c.createStatement();
            exec(s, "create table h (id int primary key, a int, d int)", "create index ha on h (a)",
                "create index hd on h (d desc)");
            StringBuilder v = new StringBuilder("insert into h values (0, 0, 0)");
            for (int i = 1; i < 256; i++) {
                v.append(", (").append(i).append(", ").append(i).append(", ").append(i).append(')');
            }
            exec(s, v.toString());
            assertEquals(6, s.executeUpdate("update h set a = a + 3 where a between 250 and 260"));
            assertEquals(6, s.executeUpdate("update h set d = d - 3 where d between 0 and 5"));
            assertEquals(6, s.executeUpdate("update h set a = a + 1000 where a > 250"));
            assertEquals(6, s.executeUpdate("update h set d = d - 1000 where d < 5"));
            assertEquals(5, s.executeUpdate("update h set id = id + 1000 where id > 250"));
            assertEquals("256,38658,26622,37640;", rows(s, "select count(*), sum(a), sum(d), sum(id) from h"));
            assertEquals("3,3,-1000;1252,1255,252;",
                rows(s, "select id, a, d from h where a = 1255 or d = -1000 order by id"));
        } finally {
            c.close();
        }
    }

    /**
     * DESC indexes on VARCHAR and DECIMAL keep their keys in order when a rollback or a refused
     * statement undoes them and when a reopen replays them, so = and ranges find every row.
     */
    @Test(timeout = 120000)
    public void descendingIndexAfterUndoAndReopen() throws Exception {
        String q = "select id from r where v = 'ab' union all select count(*) from r where v between 'a' and 'b'"
            + " union all select count(*) from r where d < 8 union all select id from r where d = 32.9";
        Connection c = newDatabase("qvdescundo");
        try {
            Statement s = c.createStatement();
            exec(s, "create table r (id int primary key, v varchar(10), d decimal(12,3))",
                "create index rv on r (v desc)", "create index rd on r (d desc)",
                "insert into r values (1, 'a', 6), (2, 'ab', 7), (3, 'abc', 7.5), (4, 'b', 9), (5, 'ba', 0.69)");
            assertEquals("1;", rows(s, "select count(*) from r where d = 0.69"));
            exec(s, "insert into r values (13, 'abcd', 32.9)");
        } finally {
            c.close();
        }
        c = DriverManager.getConnection(URL + "qvdescundo", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            assertEquals("2;5;4;13;", rows(s, q));
            c.setAutoCommit(false);
            exec(s, "insert into r values (6, 'a', 7), (7, 'ab', 32), (8, 'abc', 0.7), (9, 'b', 6.5), (10, 'bab', 7.25),"
                + " (11, 'aa', 9.5)", "delete from r where id = 2");
            c.rollback();
            c.setAutoCommit(true);
            assertEquals("2;5;4;13;", rows(s, q));
            try {
                exec(s, "insert into r values (12, 'ab', 7.5), (1, 'x', 1)");
                fail("duplicate key");
            } catch (SQLException e) {
                assertEquals(25222, e.getErrorCode());
            }
            assertEquals("2;5;4;13;", rows(s, q));
        } finally {
            c.close();
        }
    }

    /** LIKE with NOT LIKE on one column, a NULL NOT IN an empty subquery, and minus on a NULL. */
    @Test(timeout = 120000)
    public void likeNotLikeNullNotInEmptyAndNegatedNull() throws Exception {
        Connection c = newDatabase("qvpreds");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (id int, name varchar(12), dept int)", "create table e (id int)",
                "insert into t values (1, 'Ann', 1), (2, 'Sam', NULL), (3, 'Al', 3), (4, 'Bo', 2)",
                "insert into e values (1), (2)");
            assertEquals("1;3;", rows(s, "select id from t where name LIKE 'A%' AND name NOT LIKE 'S%'"));
            assertEquals("1;2;3;4;", rows(s, "select id from t where dept NOT IN (SELECT id FROM e WHERE id > 5)"));
            assertEquals("3;", rows(s, "select id from t where dept NOT IN (SELECT id FROM e)"));
            assertEquals("1,-1;2,null;3,-3;4,-2;", rows(s, "select id, -dept from t"));
        } finally {
            c.close();
        }
    }

    /** A range on the first column of a two-column index, with a bound on the second, finds its rows. */
    @Test(timeout = 120000)
    public void rangeOnFirstColumnOfTwoColumnIndex() throws Exception {
        Connection c = newDatabase("qvrange2");
        try {
            Statement s = c.createStatement();
            exec(s, "create table p (e int, h int)", "create index peh on p (e, h)",
                "insert into p values (1, 5), (2, 6), (3, 7), (2, 4), (1, 9)");
            assertEquals("1,9;2,6;", rows(s, "select * from p where e between 1 and 2 and h > 5"));
            assertEquals("1,9;2,6;", rows(s, "select * from p where e in (1, 2) and h > 5"));
        } finally {
            c.close();
        }
    }

    /** The ids a query of one parameter finds for each key, each key's ids ended by ';'. */
    private static String found(PreparedStatement p, String... keys) throws SQLException {
        StringBuilder b = new StringBuilder();
        for (String k : keys) {
            p.setString(1, k);
            ResultSet r = p.executeQuery();
            while (r.next()) {
                b.append(r.getInt(1)).append(',');
            }
            b.append(';');
        }
        return b.toString();
    }

    /** A VARCHAR index key of 127 characters, the first with a two-byte length, is found by =. */
    @Test(timeout = 120000)
    public void indexKeyOf127Characters() throws Exception {
        String a126 = "a".repeat(126);
        Connection c = newDatabase("qvkey127");
        try {
            exec(c.createStatement(), "create table t (id int, v varchar(200))", "create index tv on t (v)");
            PreparedStatement p = c.prepareStatement("insert into t values (1, ?), (2, ?), (3, ?), (4, ?)");
            p.setString(1, a126);
            p.setString(2, a126 + "a");
            p.setString(3, a126 + "aa");
            p.setString(4, a126 + "a");
            p.executeUpdate();
            p = c.prepareStatement("select id from t where v = ? order by id");
            assertEquals("1,;2,4,;3,;", found(p, a126, a126 + "a", a126 + "aa"));
        } finally {
            c.close();
        }
    }

    /** An IN list inside parentheses may be followed by OR or AND before the closing one. */
    @Test(timeout = 120000)
    public void inListInParenthesesBeforeOr() throws Exception {
        Connection c = newDatabase("qvinparen");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (id int, name varchar(12), dept int)",
                "insert into t values (1, 'Ann', 1), (2, 'Sam', NULL), (3, 'Al', 3), (4, 'Bo', 2)");
            assertEquals("1;2;3;", rows(s, "select id from t where (id in (1, 2) or dept = 3) order by id"));
            assertEquals("1;2;3;", rows(s, "select id from t where ((id in (1, 2)) or dept = 3) order by id"));
            assertEquals("4;", rows(s, "select id from t where not (id in (1, 2) or dept = 3)"));
            assertEquals("1;", rows(s, "select id from t where (id in (1, 2) and dept = 1)"));
        } finally {
            c.close();
        }
    }

    /** LIKE on an indexed column: an escaped escape character leaves the wildcard after it a wildcard. */
    @Test(timeout = 120000)
    public void likeOnIndexAfterEscapedEscape() throws Exception {
        Connection c = newDatabase("qvlikeesc");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (k varchar(10) primary key)",
                "insert into t values ('a\\'), ('a\\bc'), ('a\\x'), ('ab'), ('a!'), ('a!y')");
            assertEquals("a\\;a\\bc;a\\x;", rows(s, "select k from t where k like 'a\\\\%' order by k"));
            assertEquals("a\\bc;", rows(s, "select k from t where k like 'a\\\\b%'"));
            assertEquals("a!;a!y;", rows(s, "select k from t where k like 'a!!%' escape '!' order by k"));
        } finally {
            c.close();
        }
    }

    /** = on an indexed VARCHAR finds values holding letters of more than one byte. */
    @Test(timeout = 120000)
    public void indexedVarcharOfNonAsciiLetters() throws Exception {
        Connection c = newDatabase("qvnonascii");
        try {
            exec(c.createStatement(), "create table n (id int, v varchar(10))", "create index nv on n (v)");
            PreparedStatement p = c.prepareStatement("insert into n values (1, ?), (2, ?), (3, ?)");
            p.setString(1, "ab");
            p.setString(2, "\u00e9\u00e9");
            p.setString(3, "a\u00f6b");
            p.executeUpdate();
            p = c.prepareStatement("select id from n where v = ?");
            assertEquals("2,;3,;1,;", found(p, "\u00e9\u00e9", "a\u00f6b", "ab"));
        } finally {
            c.close();
        }
    }

    /** An index probed with a NULL key leaves no page latched: the writes after it do not wait. */
    @Test(timeout = 60000)
    public void writesAfterAnIndexProbedWithNull() throws Exception {
        Connection c = newDatabase("qvnullkey");
        try {
            Statement s = c.createStatement();
            exec(s, "create table emp (id int, dept int)", "create index empd on emp (dept)",
                "insert into emp values (1, 1), (2, null), (3, 2)");
            assertEquals("1,1;2,null;3,3;", rows(s, "select e.id, (select e2.id from emp e2 where e2.dept = e.dept) from emp e"));
            exec(s, "delete from emp where id = 1");
            assertEquals("0;", rows(s, "select count(*) from emp where dept = (select dept from emp where id = 2)"));
            exec(s, "insert into emp values (4, 4)");
            assertEquals("2,null;3,2;4,4;", rows(s, "select * from emp"));
        } finally {
            c.close();
        }
    }

    /** <> chained with <> implies nothing, and minus on a zero, or a DOUBLE -0, gives 0, not -0. */
    @Test(timeout = 120000)
    public void notEqualsBothWaysAndMinusOnZero() throws Exception {
        Connection c = newDatabase("qvnegzero");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (id int, name varchar(12), dept int)", "create table m (d decimal(5,2))",
                "insert into t values (1, 'Ann', 1), (2, 'Sam', NULL), (3, 'Al', 3), (4, 'Bo', 2)",
                "insert into m values (0), (1.5)");
            assertEquals("4;", rows(s, "SELECT id FROM t WHERE id <> dept AND dept <> id"));
            assertEquals("1,0;2,-1;", rows(s, "SELECT id, -(id - 1) FROM t WHERE id < 3 ORDER BY id"));
            assertEquals("0;", rows(s, "SELECT -0 FROM t WHERE id = 1"));
            assertEquals("0;-1.5;", rows(s, "select -d from m where -d = 0 or d > 1 order by d"));
            // A DOUBLE -0 (bound, cast from '-0', or from arithmetic) is stored as the one zero.
            exec(s, "create table f (id int, v double)");
            PreparedStatement p = c.prepareStatement("insert into f values (1, ?), (2, ?), (3, cast(? as double)), (4, ?)");
            p.setDouble(1, -0.0);
            p.setDouble(2, -2.5);
            p.setString(3, "-0");
            p.setDouble(4, 0.0);
            p.executeUpdate();
            assertEquals("2,-2.5,0;1,0,0;3,0,0;4,0,0;", rows(s, "select id, v, v * 0 from f order by v, id"));
            assertEquals("2;", rows(s, "select id from f where v < 0 or v * 0 < 0 or -v < 0"));
            assertEquals("1;3;4;", rows(s, "select id from f where v * -1 = 0 and -v = 0 order by id"));
        } finally {
            c.close();
        }
    }

    /** A value of 127 bytes is undone by a rollback and replayed from the log by a reopen. */
    @Test(timeout = 120000)
    public void valueOf127BytesAfterUndoAndReopen() throws Exception {
        String x127 = "x".repeat(127), e127 = "\u00e9".repeat(63) + "a";
        Connection c = newDatabase("qvlog127");
        try {
            exec(c.createStatement(), "create table t (id int, v varchar(200))", "create index tv on t (v)");
            PreparedStatement p = c.prepareStatement("insert into t values (?, ?)");
            c.setAutoCommit(false);
            p.setInt(1, 1);
            p.setString(2, x127);
            p.executeUpdate();
            c.rollback();
            c.setAutoCommit(true);
            p.setInt(1, 2);
            p.executeUpdate();
            p.setInt(1, 3);
            p.setString(2, e127);
            p.executeUpdate();
            // a range scan left open at close makes the reopen redo the inserts from the log
            p = c.prepareStatement("select count(*) from t where v > ?");
            p.setString(1, "x");
            p.executeQuery().next();
        } finally {
            c.close();
        }
        c = DriverManager.getConnection(URL + "qvlog127", "PUBLIC", "PUBLIC");
        try {
            assertEquals("2,;3,;", found(c.prepareStatement("select id from t where v = ?"), x127, e127));
        } finally {
            c.close();
        }
    }

    /**
     * An UPDATE that lengthens a value on a page it has to compact first puts the row's other
     * key columns into the index as stored, so = on them finds the row and LIKE deletes every row.
     */
    @Test(timeout = 120000)
    public void updateOnCompactedPageKeepsOtherKeyColumns() throws Exception {
        Connection c = newDatabase("qvupdreorg");
        try {
            exec(c.createStatement(), "create table t (id int, a int, s varchar(140))",
                "create index ta on t (a desc, s)", "create index ts on t (s, a desc)");
            PreparedStatement ins = c.prepareStatement("insert into t values (?, ?, ?)");
            PreparedStatement upd = c.prepareStatement("update t set s = s || ? where id = ?");
            for (int i = 0; i < 8; i++) {
                ins.setInt(1, i);
                ins.setInt(2, -i);
                ins.setString(3, "ab" + "\u0141".repeat(127));
                ins.executeUpdate();
            }
            for (int i = 0; i < 8; i++) {
                upd.setString(1, "y");
                upd.setInt(2, i);
                upd.executeUpdate();
            }
            PreparedStatement eq = c.prepareStatement("select count(*) from t where a = ?");
            assertEquals("1,;1,;1,;1,;1,;1,;1,;1,;", found(eq, "0", "-1", "-2", "-3", "-4", "-5", "-6", "-7"));
            PreparedStatement del = c.prepareStatement("delete from t where s like ?");
            del.setString(1, "ab%");
            assertEquals(8, del.executeUpdate());
        } finally {
            c.close();
        }
    }

    /** A sorted query run first on an empty table keeps a DECIMAL's fraction when run again. */
    @Test(timeout = 120000)
    public void sortedQueryRerunAfterEmptyResultKeepsScale() throws Exception {
        Connection c = newDatabase("qvsortscale");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (id int, d decimal(9,2))");
            assertEquals("", rows(s, "select * from t order by id"));
            exec(s, "insert into t values (1, 1.14)");
            assertEquals("1,1.14;", rows(s, "select * from t order by id"));
        } finally {
            c.close();
        }
    }

    /** = through a descending index on CHAR finds values of non-ASCII letters shorter than the column. */
    @Test(timeout = 120000)
    public void equalsOnDescCharFindsNonAsciiValues() throws Exception {
        Connection c = newDatabase("qvdescchar");
        try {
            exec(c.createStatement(), "create table t (id int, c char(20), d char(2))",
                "create index tc on t (c desc)", "create index td on t (d desc)");
            PreparedStatement ins = c.prepareStatement("insert into t values (?, ?, ?)");
            String[] v = {"\u00e9", "a", "\u00e9\u2122"};
            for (int i = 0; i < v.length; i++) {
                ins.setInt(1, i);
                ins.setString(2, v[i]);
                ins.setString(3, v[i].substring(0, 1));
                ins.executeUpdate();
            }
            PreparedStatement eq = c.prepareStatement("select id from t where c = ?");
            assertEquals("0,;1,;2,;", found(eq, v));
            PreparedStatement eq2 = c.prepareStatement("select id from t where d = ?");
            assertEquals("0,2,;1,;", found(eq2, "\u00e9", "a"));
        } finally {
            c.close();
        }
    }

    /** Updates looking for room past free fields merged in the same search succeed (seeded mix on one page). */
    @Test(timeout = 120000)
    public void updatesOnFullPageKeepFreeSpaceSound() throws Exception {
        Connection c = newDatabase("qvfreemerge");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (id int, a int, s varchar(300))");
            PreparedStatement ins = c.prepareStatement("insert into t values (?, null, null)");
            for (int i = 0; i < 8; i++) {
                ins.setInt(1, i);
                ins.executeUpdate();
            }
            PreparedStatement up = c.prepareStatement("update t set a = ?, s = ? where id = ?");
            java.util.Random r = new java.util.Random(8);
            for (int k = 0; k < 700; k++) {
                int id = r.nextInt(8);
                int len = r.nextInt(4) == 0 ? -1 : r.nextInt(r.nextBoolean() ? 10 : 300);
                char ch = "a\u00e9\u20ac".charAt(r.nextInt(3));
                if (r.nextBoolean()) up.setNull(1, java.sql.Types.INTEGER); else up.setInt(1, 1);
                up.setString(2, len < 0 ? null : new String(new char[len]).replace('\0', ch));
                up.setInt(3, id);
                assertEquals(1, up.executeUpdate());
            }
            assertEquals("8;", rows(s, "select count(*) from t"));
        } finally {
            c.close();
        }
    }

    /** A row an outer join fills with nulls reads as nulls in the next join's condition and in WHERE. */
    @Test(timeout = 120000)
    public void outerJoinNullRowIsSeenDownstream() throws Exception {
        Connection c = newDatabase("qvojnull");
        try {
            Statement s = c.createStatement();
            exec(s, "create table a (id int, x int)", "create table b (id int, z int)", "create table c (k int, name varchar(10))",
                "insert into a values (1, 10)", "insert into a values (2, 20)", "insert into a values (3, 30)",
                "insert into a values (4, 40)", "insert into b values (3, 6)", "insert into b values (1, 5)",
                "insert into c values (5, 'five')", "insert into c values (6, 'six')");
            assertEquals("1,1,five;2,null,null;3,3,six;4,null,null;", rows(s, "select a.id, b.id, c.name from a"
                + " left outer join b on a.id = b.id left outer join c on c.k = b.z order by a.id"));
            assertEquals("2;4;", rows(s, "select a.id from a left outer join b on a.id = b.id where b.z is null order by a.id"));
        } finally {
            c.close();
        }
    }

    /** ORDER BY a select-list alias over a view sorts by that item. */
    @Test(timeout = 120000)
    public void orderByAliasOverView() throws Exception {
        Connection c = newDatabase("qvviewalias");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (id int, a int)", "insert into t values (1, 30), (2, 10), (3, 20)",
                "create view v as select id, a from t");
            assertEquals("2,10;3,20;1,30;", rows(s, "select id, a as ex from v order by ex"));
        } finally {
            c.close();
        }
    }

    /** A subquery correlated on a column of a GROUP BY view reads each view row's value. */
    @Test(timeout = 120000)
    public void subqueryCorrelatedOnGroupByView() throws Exception {
        Connection c = newDatabase("qvviewcorr");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (d int, q int)", "insert into t values (1, 5), (1, 7), (2, 4)",
                "create view vg as select d, count(*) as n from t group by d");
            assertEquals("1,12;2,4;", rows(s, "select gg.d, (select sum(s.q) from t s where s.d = gg.d) from vg gg"));
            assertEquals("1;", rows(s, "select gg.d from vg gg where exists (select * from t s where s.d = gg.d and s.q > 4)"));
        } finally {
            c.close();
        }
    }

    /** An IN list between two bounds on the second column of a two-column index. */
    @Test(timeout = 120000)
    public void inListBetweenBoundsOnSecondIndexColumn() throws Exception {
        Connection c = newDatabase("qvinrange");
        try {
            Statement s = c.createStatement();
            exec(s, "create table w (id int, d int, s int)", "create index wx on w (d, s)",
                "insert into w values (1, 1, 150), (2, 1, 200), (3, 2, 150), (4, 1, 175)");
            assertEquals("1;2;", rows(s, "select id from w where d = 1 and s > 100 and s in (150, 200) and s < 250"));
        } finally {
            c.close();
        }
    }

    /** DISTINCT aggregates after another aggregate count each group's own rows, over an index range too, and again when prepared. */
    @Test(timeout = 120000)
    public void distinctAggregatesAfterAnotherAggregate() throws Exception {
        Connection c = newDatabase("qvdistagg");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (g int, x int, y int)", "insert into t values (1, 10, 100)", "insert into t values (1, 20, 100)",
                "insert into t values (1, 30, 200)", "insert into t values (2, 10, 300)", "insert into t values (2, 10, 400)",
                "create table u (g int, x int, y int)", "create index uy on u (y)");
            assertEquals("1,400,3;2,700,1;", rows(s, "select g, sum(y), count(distinct x) from t group by g"));
            assertEquals("1,3,2;2,1,2;", rows(s, "select g, count(distinct x), count(distinct y) from t group by g"));
            assertEquals("1,400,20,60;2,700,10,10;", rows(s, "select g, sum(y), avg(distinct x), sum(distinct x) from t group by g"));
            PreparedStatement ins = c.prepareStatement("insert into u values (?, ?, ?)");
            for (int i = 0; i < 140; i++) {
                ins.setInt(1, i % 3);
                ins.setInt(2, i % 7);
                ins.setInt(3, i);
                ins.executeUpdate();
            }
            assertEquals("0,3,7;1,1,7;2,2,7;", rows(s, "select g, min(y), count(distinct x) from u where y > 0 group by g"));
            PreparedStatement p = c.prepareStatement("select sum(y), count(distinct x), sum(distinct x) from t");
            for (int run = 0; run < 2; run++) {
                ResultSet r = p.executeQuery();
                r.next();
                assertEquals("1100,3,60", r.getString(1) + "," + r.getString(2) + "," + r.getString(3));
                r.close();
            }
        } finally {
            c.close();
        }
    }

    /** CAST of a CHAR column to DATE, TIME, TIMESTAMP and BOOLEAN drops the blanks CHAR pads with. */
    @Test(timeout = 120000)
    public void castOfPaddedCharToDatesAndBoolean() throws Exception {
        Connection c = newDatabase("qvcastchardt");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (id int, d char(11), t char(10), ts char(22), b char(6))");
            PreparedStatement p = c.prepareStatement("insert into t values (?, ?, ?, ?, ?)");
            String[][] v = {{"2024-03-01", "10:00:00", "2024-01-01 10:00:00", "true"},
                {"2023-12-31", "23:59:59", "2023-12-31 23:59:59", "false"}};
            for (int i = 0; i < v.length; i++) {
                p.setInt(1, i + 1);
                for (int j = 0; j < 4; j++) p.setString(j + 2, v[i][j]);
                p.executeUpdate();
            }
            assertEquals("1,2024-03-01,10:00:00,2024-01-01 10:00:00.0,TRUE;2,2023-12-31,23:59:59,2023-12-31 23:59:59.0,FALSE;",
                rows(s, "select id, cast(d as date), cast(t as time), cast(ts as timestamp), cast(b as boolean) from t order by id"));
        } finally {
            c.close();
        }
    }

    /** OCTET_LENGTH gives the number of UTF-8 bytes a string is stored as, not its characters. */
    @Test(timeout = 120000)
    public void octetLengthCountsUtf8Bytes() throws Exception {
        Connection c = newDatabase("qvoctetlen");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (id int, v varchar(10))");
            PreparedStatement p = c.prepareStatement("insert into t values (?, ?)");
            String[] v = {"\u00dcn\u00ef", "abcdef"};
            for (int i = 0; i < v.length; i++) {
                p.setInt(1, i + 1);
                p.setString(2, v[i]);
                p.executeUpdate();
            }
            assertEquals("1,5;2,6;", rows(s, "select id, octet_length(v) from t order by id"));
        } finally {
            c.close();
        }
    }

    /** A condition starting with a parenthesized expression keeps its parentheses, also in a subquery. */
    @Test(timeout = 120000)
    public void conditionStartingWithParenthesizedExpression() throws Exception {
        Connection c = newDatabase("qvexpparen");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (g int, b varchar(5))", "insert into t values (3, 'x'), (2, NULL)");
            assertEquals("3;", rows(s, "select g from t where (g - 1) * 2 = 4"));
            assertEquals("3,1;", rows(s, "select g, count(*) from t group by g having (g - 1) * 2 = 4"));
            assertEquals("2;3;", rows(s, "select g from t where exists (select 1 from t z where (z.g + 1) > 3) order by g"));
            assertEquals("3;", rows(s, "select g from t where g in (select z.g from t z where (z.b || 'q') > 'a')"));
        } finally {
            c.close();
        }
    }

    /** A correlated subquery referring only to the second table of a join is tested on that table's row. */
    @Test(timeout = 120000)
    public void correlatedSubqueryOnSecondJoinTable() throws Exception {
        Connection c = newDatabase("qvcorrsecond");
        try {
            Statement s = c.createStatement();
            exec(s, "create table a (id int)", "create table b (k int)", "create table c (g int)");
            PreparedStatement p = c.prepareStatement("insert into a values (?)");
            for (int v : new int[] {1, 2}) { p.setInt(1, v); p.executeUpdate(); }
            p = c.prepareStatement("insert into b values (?)");
            for (int v : new int[] {5, 100}) { p.setInt(1, v); p.executeUpdate(); }
            p = c.prepareStatement("insert into c values (?)");
            p.setInt(1, 7);
            p.executeUpdate();
            assertEquals("1,5;2,5;", rows(s, "SELECT a.id, b.k FROM a, b WHERE EXISTS (SELECT 1 FROM c WHERE c.g > b.k) ORDER BY 1, 2"));
            assertEquals("1,100;2,100;", rows(s, "SELECT a.id, b.k FROM a, b WHERE NOT EXISTS (SELECT 1 FROM c WHERE c.g > b.k) ORDER BY 1, 2"));
        } finally {
            c.close();
        }
    }

    /** A DISTINCT aggregate on a DECIMAL after another aggregate keeps the fraction in later groups. */
    @Test(timeout = 120000)
    public void distinctDecimalAggregateAfterAnotherAggregateKeepsScale() throws Exception {
        Connection c = newDatabase("qvdistdec");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (g int, k int, d decimal(8,2))", "insert into t values (1, 1, 12.8)",
                "insert into t values (2, 1, 22.08)", "insert into t values (2, 1, 66.37)", "insert into t values (3, 1, 5678.91)");
            assertEquals("1,1,12.8;2,2,88.45;3,1,5678.91;", rows(s, "select g, sum(k), sum(distinct d) from t group by g"));
            assertEquals("1,1,12.8;2,2,44.225;3,1,5678.91;", rows(s, "select g, count(k), avg(distinct d) from t group by g"));
        } finally {
            c.close();
        }
    }

    /** A marker after the first item of an IN list is typed as the tested INT column and matches it. */
    @Test(timeout = 120000)
    public void inListMarkerAfterTheFirstItemMatchesAnIntColumn() throws Exception {
        Connection c = newDatabase("qvinmarker");
        try {
            exec(c.createStatement(), "create table t (id int, g int)", "insert into t values (1, 1), (2, 2), (3, 3)");
            assertEquals("3,;2,;", found(c.prepareStatement("select id from t where g in (5, ?) order by id"), "3", "2"));
            assertEquals("2,;", found(c.prepareStatement("select id from t where g not in (1, ?) order by id"), "3"));
        } finally {
            c.close();
        }
    }

    /** HAVING without GROUP BY keeps or drops the one row of the whole table. */
    @Test(timeout = 120000)
    public void havingWithoutGroupByFiltersTheOneRow() throws Exception {
        Connection c = newDatabase("qvhavingnogroup");
        try {
            Statement s = c.createStatement();
            exec(s, "create table h (a int)", "insert into h values (1), (2)");
            assertEquals("", rows(s, "select count(*) from h having count(*) > 5"));
            assertEquals("3;", rows(s, "select sum(a) from h having sum(a) = 3"));
            assertEquals("", rows(s, "select count(*) from h where a > 9 having count(*) > 0"));
        } finally {
            c.close();
        }
    }

    /** A view column selected twice under two aliases is labelled by each alias. */
    @Test(timeout = 120000)
    public void viewColumnSelectedTwiceKeepsEachAlias() throws Exception {
        Connection c = newDatabase("qvviewalias");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (a int)", "insert into t values (1)", "create view v as select a from t");
            ResultSetMetaData m = s.executeQuery("select a as x, a as y from v").getMetaData();
            assertEquals("X,Y", m.getColumnLabel(1) + "," + m.getColumnLabel(2));
            assertEquals("1,1;", rows(s, "select a as x, a as y from v"));
        } finally {
            c.close();
        }
    }

    /** A statement run again evaluates its uncorrelated subqueries afresh, on the current rows and bound values. */
    @Test(timeout = 120000)
    public void subqueryEvaluatedAfreshOnEachExecution() throws Exception {
        Connection c = newDatabase("qvsubqagain");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (id int, g int)", "insert into t values (1, 1)", "insert into t values (2, 2)");
            assertEquals("2;", rows(s, "select id from t where id in (select id from t where g > 1)"));
            assertEquals("2;", rows(s, "select id from t where id = (select max(id) from t)"));
            exec(s, "insert into t values (3, 3)");
            assertEquals("2;3;", rows(s, "select id from t where id in (select id from t where g > 1)"));
            assertEquals("3;", rows(s, "select id from t where id = (select max(id) from t)"));
            PreparedStatement p = c.prepareStatement("select id from t where id in (select id from t where g = ?)");
            StringBuilder got = new StringBuilder();
            for (int g : new int[] {1, 3}) {
                p.setInt(1, g);
                for (ResultSet r = p.executeQuery(); r.next(); ) {
                    got.append(r.getInt(1)).append(';');
                }
            }
            assertEquals("1;3;", got.toString());
        } finally {
            c.close();
        }
    }

    /** SUBSTRING from a start before the first character keeps only what lies from the first one on. */
    @Test(timeout = 120000)
    public void substringStartingBeforeTheString() throws Exception {
        Connection c = newDatabase("qvsubstr");
        try {
            Statement s = c.createStatement();
            exec(s, "create table t (s varchar(10))", "insert into t values ('abcdef')");
            assertEquals(",ab;", rows(s, "select substring(s from -5 for 2), substring(s from 0 for 3) from t"));
        } finally {
            c.close();
        }
    }
}
