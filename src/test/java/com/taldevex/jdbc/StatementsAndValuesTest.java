package com.taldevex.jdbc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldevex.dbga.dbgaProperties;
import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Statements and values through the embedded driver: multi-row VALUES lists, SNAPSHOT, the result
 * set's getters and setObject, large LOB parameters, autocommit with several statements, and a ?
 * in the select list.
 */
public class StatementsAndValuesTest {
    private static final String URL = "jdbc:" + jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase() + ":";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private Connection newDatabase(String name) throws Exception {
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        return DriverManager.getConnection(URL + name + ",new", "PUBLIC", "PUBLIC");
    }

    private static String rows(Statement s, String sql) throws Exception {
        StringBuilder b = new StringBuilder();
        ResultSet r = s.executeQuery(sql);
        int n = r.getMetaData().getColumnCount();
        while (r.next()) {
            for (int i = 1; i <= n; i++) {
                b.append(i == 1 ? "" : ",").append(r.getString(i));
            }
            b.append(';');
        }
        r.close();
        return b.toString();
    }

    /** Every row of a VALUES list is inserted, also with a column list, markers and a second run. */
    @Test(timeout = 60000)
    public void insertManyRowsFromValues() throws Exception {
        Connection c = newDatabase("stvmulti");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table mv (id int, s varchar(10), t varchar(10) default 'z')");
            assertEquals(3, s.executeUpdate("insert into mv values (1, 'a', 'p'), (2, 'b', 'q'), (3, 'c', 'r')"));
            assertEquals(2, s.executeUpdate("insert into mv (id, s) values (4, 'd'), (5, 'e')"));
            PreparedStatement p = c.prepareStatement("insert into mv (id, s) values (?, 'f'), (7, ?)");
            for (int k = 0; k < 2; k++) {
                p.setInt(1, 6 + 10 * k);
                p.setString(2, "g" + k);
                assertEquals(2, p.executeUpdate());
            }
            p.close();
            assertEquals("1,a,p;2,b,q;3,c,r;4,d,z;5,e,z;6,f,z;7,g0,z;7,g1,z;16,f,z;",
                rows(s, "select id, s, t from mv order by id, s"));
            s.close();
        } finally {
            c.close();
        }
    }

    /** SNAPSHOT gives every column of the table, with and without a condition. */
    @Test(timeout = 60000)
    public void snapshotOfATable() throws Exception {
        Connection c = newDatabase("stvsnap");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table sn (id int, s varchar(10))");
            s.executeUpdate("insert into sn values (1, 'a'), (2, 'b'), (3, 'c')");
            assertEquals("1,a;2,b;3,c;", rows(s, "snapshot sn"));
            assertEquals("2,b;3,c;", rows(s, "snapshot table sn where id > 1"));
            ResultSet r = s.executeQuery("snapshot sn");
            assertEquals(2, r.getMetaData().getColumnCount());
            assertEquals("S", r.getMetaData().getColumnName(2));
            r.close();
            s.close();
        } finally {
            c.close();
        }
    }

    /** The embedded result set's getters and setObject give the stored values, and null for NULL. */
    @Test(timeout = 60000)
    public void gettersAndSetObjectGiveTheValues() throws Exception {
        Connection c = newDatabase("stvget");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table g (id int, n int, bi bigint, b boolean, ts timestamp, by varbinary(10))");
            s.executeUpdate("insert into g values (1, 12, 9000000000, true, timestamp '2024-05-06 07:08:09.123', null)");
            s.executeUpdate("insert into g (id) values (2)");
            PreparedStatement p = c.prepareStatement("update g set by = ? where id = 2");
            p.setObject(1, new byte[] {1, 2, 3});
            assertEquals(1, p.executeUpdate());
            p.close();
            ResultSet r = s.executeQuery("select id, n, bi, b, ts, by from g order by id");
            assertTrue(r.next());
            assertEquals(Long.valueOf(9000000000L), r.getObject(3));
            assertEquals(Timestamp.valueOf("2024-05-06 07:08:09.123"), r.getTimestamp(5));
            assertEquals(12, r.getByte(2));
            try {
                r.getInt(3);
                fail("9000000000 is no int");
            } catch (SQLException e) {
                // out of range
            }
            assertTrue(r.next());
            for (int i = 2; i <= 5; i++) {
                assertNull("column " + i, r.getObject(i));
            }
            assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) r.getObject(6));
            assertFalse(r.next());
            r.close();
            s.close();
        } finally {
            c.close();
        }
    }

    /** Large BLOB and CLOB values bound by setBytes and by streams are stored whole. */
    @Test(timeout = 60000)
    public void largeLobParametersAreStored() throws Exception {
        Connection c = newDatabase("stvlob");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table lb (id int, b blob(100000), c clob(100000))");
            byte[] data = new byte[5000];
            Arrays.fill(data, (byte) 'q');
            PreparedStatement p = c.prepareStatement("insert into lb values (?, ?, ?)");
            p.setInt(1, 1);
            p.setBytes(2, data);
            p.setString(3, "small");
            assertEquals(1, p.executeUpdate());
            p.setInt(1, 2);
            p.setBinaryStream(2, new ByteArrayInputStream(data), data.length);
            p.setAsciiStream(3, new ByteArrayInputStream(data), data.length);
            assertEquals(1, p.executeUpdate());
            p.close();
            ResultSet r = s.executeQuery("select id, b, c from lb order by id");
            assertTrue(r.next());
            assertArrayEquals(data, r.getBytes(2));
            assertTrue(r.next());
            assertArrayEquals(data, r.getBytes(2));
            assertArrayEquals(data, r.getAsciiStream(3).readAllBytes());
            assertFalse(r.next());
            r.close();
            s.close();
        } finally {
            c.close();
        }
    }

    /**
     * A LOB copied into a column narrower than its source was stored whole, with no overflow
     * error; a short one still goes into a column of any size.
     */
    @Test(timeout = 60000)
    public void lobLongerThanItsTargetColumnIsRefused() throws Exception {
        Connection c = newDatabase("stvlobto");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table ls (b blob(1000), c clob(1000))");
            s.executeUpdate("create table lt (b blob(10), c clob(10))");
            s.executeUpdate("create table lg (b blob(2000000000), c clob(2000000000))");
            PreparedStatement p = c.prepareStatement("insert into ls values (?, ?)");
            p.setBytes(1, new byte[100]);
            p.setString(2, "x".repeat(100));
            p.executeUpdate();
            for (String col : new String[] {"b", "c"}) {
                try {
                    s.executeUpdate("insert into lt (" + col + ") select " + col + " from ls");
                    fail("100 into a LOB of 10: " + col);
                } catch (SQLException e) {
                    assertEquals(25201, e.getErrorCode());
                }
            }
            assertEquals(1, s.executeUpdate("insert into lg select b, c from ls"));
            assertEquals("100,100;", rows(s, "select length(b), length(c) from lg"));
            s.close();
        } finally {
            c.close();
        }
    }

    /** With autocommit on, closing statements used earlier leaves another statement's cursor open. */
    @Test(timeout = 60000)
    public void closingAnotherStatementKeepsTheCursor() throws Exception {
        Connection c = newDatabase("stvclose");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table ac (id int, s varchar(10))");
            s.executeUpdate("insert into ac values (1, 'a'), (2, 'b'), (3, 'c')");
            PreparedStatement p = c.prepareStatement("select s from ac where id = ?");
            p.setInt(1, 2);
            ResultSet q = p.executeQuery();
            assertTrue(q.next());
            q.close();
            Statement s1 = c.createStatement();
            ResultSet r = s1.executeQuery("select id from ac order by id");
            assertTrue(r.next());
            s.close();
            p.close();
            assertTrue(r.next());
            assertEquals(2, r.getInt(1));
            assertTrue(r.next());
            assertFalse(r.next());
            r.close();
            s1.close();
        } finally {
            c.close();
        }
    }

    /** A ? in the select list gives the bound value; SET (a, b) = (...) without VALUES gives the syntax message. */
    @Test(timeout = 60000)
    public void markerInSelectListAndSetListWithoutValues() throws Exception {
        Connection c = newDatabase("stvmark");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table q (id int, a int, b varchar(10))");
            s.executeUpdate("insert into q values (1, 10, 'x'), (2, 20, 'y')");
            PreparedStatement p = c.prepareStatement("select id, ? from q order by id");
            p.setString(1, "m");
            ResultSet r = p.executeQuery();
            assertTrue(r.next());
            assertEquals("m", r.getString(2));
            assertTrue(r.next());
            assertEquals("m", r.getString(2));
            assertFalse(r.next());
            r.close();
            p.close();
            try {
                s.executeUpdate("update q set (a, b) = (1, 'z')");
                fail("VALUES is missing");
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("VALUES"));
            }
            assertEquals(2, s.executeUpdate("update q set (a, b) = values (1, 'z')"));
            assertEquals("1,z;1,z;", rows(s, "select a, b from q"));
            s.close();
        } finally {
            c.close();
        }
    }

    /** With the stream check off, a stream or reader longer than the length given binds just that length. */
    @Test(timeout = 60000)
    public void longerStreamBindsTheGivenLengthWithTheCheckOff() throws Exception {
        Connection c = newDatabase("stvstreamlen");
        boolean check = dbgaProperties.getPropertiesStreamCheckEnabled();
        dbgaProperties.setPropertiesStreamCheckEnable(false);
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table sl (w varchar(20), y varchar(20))");
            PreparedStatement p = c.prepareStatement("insert into sl values (?, ?)");
            p.setAsciiStream(1, new ByteArrayInputStream("abcdefghij".getBytes()), 5);
            p.setCharacterStream(2, new StringReader("ABCDEFGHIJ"), 5);
            assertEquals(1, p.executeUpdate());
            assertEquals("abcde,ABCDE;", rows(s, "select w, y from sl"));
            s.close();
        } finally {
            dbgaProperties.setPropertiesStreamCheckEnable(check);
            c.close();
        }
    }

    /** An empty BLOB or CLOB parameter stores an empty value, and the table takes further rows. */
    @Test(timeout = 60000)
    public void emptyLobParametersAreStored() throws Exception {
        Connection c = newDatabase("stvlob0");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table le (id int, b blob(100), c clob(100))");
            PreparedStatement p = c.prepareStatement("insert into le values (?, ?, ?)");
            p.setInt(1, 1);
            p.setBytes(2, new byte[0]);
            p.setString(3, "");
            assertEquals(1, p.executeUpdate());
            p.close();
            s.executeUpdate("insert into le values (2, x'0102', 'ab')");
            ResultSet r = s.executeQuery("select id, b, c from le order by id");
            assertTrue(r.next());
            assertArrayEquals(new byte[0], r.getBytes(2));
            assertEquals("", r.getString(3));
            assertTrue(r.next());
            assertArrayEquals(new byte[] {1, 2}, r.getBytes(2));
            assertFalse(r.next());
            r.close();
            s.close();
        } finally {
            c.close();
        }
    }

    /** getBigDecimal rounds to the scale asked for and gives null for NULL; getObject and getLong keep the value. */
    @Test(timeout = 60000)
    public void bigDecimalToAScale() throws Exception {
        Connection c = newDatabase("stvbigdec");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table bd (id int, d decimal(8,2))");
            s.executeUpdate("insert into bd values (1, 20.56), (2, null)");
            ResultSet r = s.executeQuery("select id, d from bd order by id");
            assertTrue(r.next());
            assertEquals(new BigDecimal("20.6"), r.getBigDecimal(2, 1));
            assertEquals(new BigDecimal("20.560"), r.getBigDecimal("d", 3));
            assertEquals(new BigDecimal("20.56"), r.getObject(2));
            assertEquals(20, r.getLong(2));
            assertTrue(r.next());
            assertNull(r.getBigDecimal(2, 1));
            assertTrue(r.wasNull());
            assertEquals(0, r.getLong(2));
            assertFalse(r.next());
            r.close();
            s.close();
        } finally {
            c.close();
        }
    }

    /** setBytes with null, and setNull with BLOB, CLOB or BOOLEAN, bind NULL. */
    @Test(timeout = 60000)
    public void nullParametersOfEveryType() throws Exception {
        Connection c = newDatabase("stvnulls");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table nb (id int, vb varbinary(10), b blob(100), k clob(100), t boolean)");
            PreparedStatement p = c.prepareStatement("insert into nb values (?, ?, ?, ?, ?)");
            p.setInt(1, 1);
            p.setBytes(2, null);
            p.setNull(3, Types.BLOB);
            p.setNull(4, Types.CLOB);
            p.setNull(5, Types.BOOLEAN);
            assertEquals(1, p.executeUpdate());
            p.setInt(1, 2);
            p.setBytes(2, new byte[] {1});
            p.setBytes(3, null);
            p.setString(4, "k");
            p.setBoolean(5, true);
            assertEquals(1, p.executeUpdate());
            p.close();
            assertEquals("1;", rows(s, "select id from nb where vb is null and b is null and k is null and t is null"));
            assertEquals("1;2;", rows(s, "select id from nb where b is null order by id"));
            s.close();
        } finally {
            c.close();
        }
    }

    /** After an update count, getMoreResults gives false and getUpdateCount -1, so a loop over the results ends. */
    @Test(timeout = 60000)
    public void noUpdateCountAfterGetMoreResults() throws Exception {
        Connection c = newDatabase("stvmore");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table mr (id int)");
            assertFalse(s.execute("insert into mr values (1), (2)"));
            assertEquals(2, s.getUpdateCount());
            assertFalse(s.getMoreResults());
            assertEquals(-1, s.getUpdateCount());
            s.close();
        } finally {
            c.close();
        }
    }

    /** A statement prepared before a DDL is compiled again, keeping its bound values: new index, new CHECK, dropped and created table. */
    @Test(timeout = 60000)
    public void preparedStatementCompiledAgainAfterDdl() throws Exception {
        Connection c = newDatabase("stvddl");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table pd (id int, v int)");
            PreparedStatement p = c.prepareStatement("insert into pd values (?, ?)");
            p.setInt(1, 1);
            p.setInt(2, 10);
            assertEquals(1, p.executeUpdate());
            s.executeUpdate("create index pdv on pd (v)");
            p.setInt(1, 2);
            assertEquals(1, p.executeUpdate());
            assertEquals("1;2;", rows(s, "select id from pd where v = 10 order by id"));
            s.executeUpdate("alter table pd add constraint pdc check (v > 0)");
            p.setInt(2, -5);
            try {
                p.executeUpdate();
                fail("the new CHECK must refuse -5");
            } catch (SQLException e) {
                assertEquals(26803, e.getErrorCode());
            }
            s.executeUpdate("drop table pd");
            try {
                p.executeUpdate();
                fail("the table is dropped");
            } catch (SQLException e) {
                assertEquals(15006, e.getErrorCode());
            }
            s.executeUpdate("create table pd (id int, v int)");
            assertEquals(1, p.executeUpdate());
            assertEquals("2,-5;", rows(s, "select id, v from pd"));
            s.close();
        } finally {
            c.close();
        }
    }

    /** A range of two markers with a strict and a non-strict bound (> with <=, >= with <) is prepared and gives its rows, with and without an index. */
    @Test(timeout = 60000)
    public void markerRangeWithMixedBounds() throws Exception {
        Connection c = newDatabase("stvrange");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table rg (id int, c int)");
            s.executeUpdate("insert into rg values (1, 1), (2, 2), (3, 3), (4, 4), (5, 5)");
            for (int i = 0; i < 2; i++) {
                if (i == 1) s.executeUpdate("create index rgc on rg (c)");
                String got = "";
                for (String w : new String[] {"c > ? and c <= ?", "c >= ? and c < ?"}) {
                    PreparedStatement p = c.prepareStatement("select id from rg where " + w + " order by id");
                    p.setInt(1, 2);
                    p.setInt(2, 4);
                    ResultSet r = p.executeQuery();
                    while (r.next()) got += r.getInt(1) + ";";
                    got += "|";
                    p.close();
                }
                assertEquals("3;4;|2;3;|", got);
                assertEquals("3;4;", rows(s, "select id from rg where c > 2 and c <= 4 order by id"));
            }
            s.close();
        } finally {
            c.close();
        }
    }

    /** A prepared INSERT compiled before a CREATE INDEX or CREATE TRIGGER run in its own open transaction, or one with no cache entry (the cache full of statements in use), is compiled again: the index finds the rows it inserts, the trigger fires. */
    @Test(timeout = 60000)
    public void preparedStatementCompiledAgainAfterUncommittedDdlOrWithoutCacheEntry() throws Exception {
        Connection c = newDatabase("stvddl2");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table pt (id int, v int)");
            s.executeUpdate("insert into pt values (1, 1), (2, 2)");
            c.setAutoCommit(false);
            PreparedStatement p = c.prepareStatement("insert into pt values (?, 7)");
            s.executeUpdate("create index ptv on pt (v)");
            p.setInt(1, 3);
            assertEquals(1, p.executeUpdate());
            c.commit();
            c.setAutoCommit(true);
            assertEquals("3;", rows(s, "select count(*) from pt where v > 0"));
            for (int i = 0; i <= dbgaProperties.getPropertiesSqlCachingSize(); i++) {
                c.prepareStatement("select id from pt where id = " + i);
            }
            PreparedStatement q = c.prepareStatement("insert into pt values (?, 8)");
            s.executeUpdate("create index pti on pt (id)");
            q.setInt(1, 4);
            assertEquals(1, q.executeUpdate());
            assertEquals("4;", rows(s, "select count(*) from pt where id > 0"));
            // a DDL that Connection.rollback undoes: a statement prepared after it is compiled again
            c.setAutoCommit(false);
            s.executeUpdate("create index ptw on pt (v)");
            PreparedStatement r = c.prepareStatement("insert into pt values (?, 9)");
            c.rollback();
            r.setInt(1, 5);
            assertEquals(1, r.executeUpdate());
            c.commit();
            assertEquals("1;", rows(s, "select count(*) from pt where v = 9"));
            // a DROP INDEX undone after the table was read: the index is in force again
            s.executeUpdate("create unique index ptu on pt (id)");
            c.commit();
            s.executeUpdate("drop index pt.ptu");
            rows(s, "select * from pt");
            c.rollback();
            try {
                s.executeUpdate("insert into pt values (1, 0)");
                fail("a duplicate key taken");
            } catch (SQLException e) {
                assertEquals(25222, e.getErrorCode());
            }
            // a CREATE TRIGGER in the open transaction fires for a statement prepared before it,
            // and no longer once Connection.rollback has undone it
            s.executeUpdate("create table pl (id int)");
            c.commit();
            PreparedStatement t = c.prepareStatement("insert into pt values (?, 6)");
            s.executeUpdate("create trigger ptl after insert on pt referencing new as n for each row insert into pl values (n.id)");
            t.setInt(1, 6);
            assertEquals(1, t.executeUpdate());
            assertEquals("6;", rows(s, "select id from pl"));
            c.rollback();
            assertEquals(1, t.executeUpdate());
            assertEquals("", rows(s, "select id from pl"));
            s.close();
        } finally {
            c.close();
        }
    }

    /** setObject with a binary target type takes a byte[], and with LONGVARCHAR a String. */
    @Test(timeout = 60000)
    public void setObjectBinaryOrLongTextTargetTakesBytesOrString() throws Exception {
        Connection c = newDatabase("stvsobin");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table sb (id int, v varchar(10), b blob(10))");
            PreparedStatement p = c.prepareStatement("insert into sb values (?, ?, ?)");
            p.setInt(1, 1);
            p.setObject(2, "long", Types.LONGVARCHAR);
            p.setObject(3, new byte[] {1, 2}, Types.VARBINARY);
            assertEquals(1, p.executeUpdate());
            p.setInt(1, 2);
            p.setString(2, "x");
            p.setObject(3, new byte[] {3}, Types.BINARY);
            assertEquals(1, p.executeUpdate());
            ResultSet r = s.executeQuery("select v, b from sb order by id");
            assertTrue(r.next());
            assertEquals("long", r.getString(1));
            assertArrayEquals(new byte[] {1, 2}, r.getBytes(2));
            assertTrue(r.next());
            assertArrayEquals(new byte[] {3}, r.getBytes(2));
            r.close();
            s.close();
        } finally {
            c.close();
        }
    }

    /** setObject with an InputStream and a LONGVARCHAR or binary target, without a length, stores the stream's content. */
    @Test(timeout = 60000)
    public void setObjectStreamWithoutLengthStoresItsContent() throws Exception {
        Connection c = newDatabase("stvsostream");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table ss (v varchar(10), b blob(10000))");
            byte[] data = new byte[5000];
            Arrays.fill(data, (byte) 7);
            PreparedStatement p = c.prepareStatement("insert into ss values (?, ?)");
            p.setObject(1, new ByteArrayInputStream("text".getBytes()), Types.LONGVARCHAR);
            p.setObject(2, new ByteArrayInputStream(data), Types.LONGVARBINARY);
            assertEquals(1, p.executeUpdate());
            ResultSet r = s.executeQuery("select v, b from ss");
            assertTrue(r.next());
            assertEquals("text", r.getString(1));
            assertArrayEquals(data, r.getBytes(2));
            r.close();
        } finally {
            c.close();
        }
    }

    /** clearParameters forgets the values bound: a run with a marker left unbound is refused with 25004; a value not rebound stays bound. */
    @Test(timeout = 60000)
    public void clearParametersForgetsBoundValues() throws Exception {
        Connection c = newDatabase("stvclear");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table cp (a int, b int)");
            PreparedStatement p = c.prepareStatement("insert into cp values (?, ?)");
            p.setInt(1, 1);
            p.setInt(2, 2);
            assertEquals(1, p.executeUpdate());
            p.setInt(1, 4);
            assertEquals(1, p.executeUpdate());
            p.clearParameters();
            p.setInt(1, 3);
            try {
                p.executeUpdate();
                fail();
            } catch (SQLException e) {
                assertEquals(25004, e.getErrorCode());
            }
            assertEquals("1,2;4,2;", rows(s, "select a, b from cp order by a"));
            s.close();
        } finally {
            c.close();
        }
    }

    /** getObject on a FLOAT column gives a Double with all its digits, and getBigDecimal by index or name gives the number. */
    @Test(timeout = 60000)
    public void floatGetObjectIsDoubleAndGetBigDecimalWithoutScale() throws Exception {
        Connection c = newDatabase("stvfloatbd");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table fb (f float, n numeric(10,3))");
            s.executeUpdate("insert into fb values (1.23456789012, 12.345)");
            ResultSet r = s.executeQuery("select f, n from fb");
            assertTrue(r.next());
            assertEquals(Double.valueOf(1.23456789012), r.getObject(1));
            assertEquals(new BigDecimal("12.345"), r.getBigDecimal(2));
            assertEquals(new BigDecimal("12.345"), r.getBigDecimal("N"));
            r.close();
            s.close();
        } finally {
            c.close();
        }
    }

    /** A CHAR holding a number gives it to the number getters, and one holding a date or a time to getDate or getTime, blank padding aside. */
    @Test(timeout = 60000)
    public void numbersAndDatesInCharColumns() throws Exception {
        Connection c = newDatabase("stvcharnum");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table w (c char(10), d char(12), t char(10))");
            s.executeUpdate("insert into w values ('42', '2026-12-13', '10:11:12'), ('-7', '2001-02-03', '23:59:58')");
            ResultSet r = s.executeQuery("select c, d, t from w");
            String got = "";
            while (r.next())
                got += r.getInt(1) + "," + r.getLong(1) + "," + r.getShort(1) + "," + r.getBigDecimal(1) + "," + r.getDate(2) + "," + r.getTime(3) + ";";
            assertEquals("42,42,42,42,2026-12-13,10:11:12;-7,-7,-7,-7,2001-02-03,23:59:58;", got);
        } finally {
            c.close();
        }
    }

    /** After getMoreResults gave false past the last result set, getResultSet is null. */
    @Test(timeout = 60000)
    public void noResultSetAfterGetMoreResults() throws Exception {
        Connection c = newDatabase("stvnors");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table nr (id int)");
            assertTrue(s.execute("select id from nr"));
            assertFalse(s.getMoreResults());
            assertNull(s.getResultSet());
            s.close();
        } finally {
            c.close();
        }
    }

    /** Running a statement again, or closing it, closes its earlier result set: next() on it is refused with 86018, and the new result set gives all its rows. */
    @Test(timeout = 60000)
    public void earlierResultSetClosedByNextRunOrClose() throws Exception {
        Connection c = newDatabase("stvrsrun");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table rr (a int)");
            s.executeUpdate("insert into rr values (1), (2), (3)");
            PreparedStatement p = c.prepareStatement("select a from rr order by a");
            String got = "";
            for (int k = 0; k < 3; k++) {
                ResultSet old = k == 0 ? p.executeQuery() : s.executeQuery("select a from rr order by a");
                ResultSet run = k == 0 ? p.executeQuery() : k == 1 ? s.executeQuery("select a from rr where a > 1 order by a") : null;
                if (k == 2) s.close();
                try {
                    old.next();
                    fail();
                } catch (SQLException e) {
                    assertEquals(86018, e.getErrorCode());
                }
                while (run != null && run.next()) got += run.getInt(1) + ";";
                got += "|";
            }
            assertEquals("1;2;3;|2;3;||", got);
        } finally {
            c.close();
        }
    }

    /** nativeSQL rewrites an escape nested in another one, and returns on a quote left open. */
    @Test(timeout = 20000)
    public void nativeSqlNestedEscapeAndOpenQuote() throws Exception {
        Connection c = newDatabase("stvnative");
        try {
            assertEquals("select ucase(name) ||  'x' from t",
                c.nativeSQL("select {fn concat({fn ucase(name)}, 'x')} from t"));
            assertEquals("select ucase('abc) from t", c.nativeSQL("select {fn ucase('abc)} from t"));
        } finally {
            c.close();
        }
    }

    /** A rowset's parameters set with setNull bind SQL NULL, and one set with setCharacterStream binds the reader's text. */
    @Test(timeout = 60000)
    public void rowSetNullAndCharacterStreamParameters() throws Exception {
        Connection c = newDatabase("stvrowset");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table rw (id int, v varchar(20))");
            s.executeUpdate("insert into rw values (1, 'NULL'), (2, NULL), (3, 'abc')");
            s.close();
            String got = "";
            for (int k = 0; k < 3; k++) {
                jdbcRowSet r = new jdbcRowSet();
                r.setCommand(k == 1 ? "select id from rw where id = ?" : "select id from rw where v = ?");
                if (k == 0) r.setNull(1, Types.VARCHAR);
                else if (k == 1) r.setNull(1, Types.INTEGER);
                else r.setCharacterStream(1, new StringReader("abc"), 3);
                r.addBatch();
                r.execute(c);
                while (r.next()) got += r.getInt(1) + ";";
                got += "|";
            }
            assertEquals("||3;|", got);
        } finally {
            c.close();
        }
    }
}
