package com.taldevex.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.taldevex.dbga.dbgaProperties;
import com.taldevex.util.utilNetClassLoader;
import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Routines: CREATE FUNCTION / PROCEDURE with Java and SQL bodies, their use in SELECT, CALL and a
 * CallableStatement, DROP of each form, RETURN and SIGNAL.
 */
public class RoutinesTest {
    private static final String URL = "jdbc:" + jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase() + ":";
    private static final String M = "\"com.taldevex.jdbc.RoutinesTestMethods::";
    private static final String PLUS = "CREATE FUNCTION PLUS(INTEGER, INTEGER) RETURNS INTEGER LANGUAGE JAVA NO SQL EXTERNAL NAME " + M + "plus\"";
    private static final String PROC = "CREATE PROCEDURE TWICE_ADD(IN A INTEGER, OUT B INTEGER, INOUT C INTEGER) LANGUAGE JAVA NO SQL EXTERNAL NAME " + M + "twiceAndAdd\"";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private Connection newDatabase(String name) throws Exception {
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        return DriverManager.getConnection(URL + name + ",new", "PUBLIC", "PUBLIC");
    }

    private static String one(Statement s, String sql) throws SQLException {
        ResultSet r = s.executeQuery(sql);
        assertTrue(sql, r.next());
        String v = r.getString(1);
        assertFalse(sql + " gives one row", r.next());
        r.close();
        return v;
    }

    /** Java routines, named and unnamed parameters, are created once with their parameters. */
    @Test(timeout = 60000)
    public void createJavaRoutines() throws Exception {
        Connection c = newDatabase("rtcreate");
        try {
            Statement s = c.createStatement();
            s.executeUpdate(PLUS);
            s.executeUpdate(PROC);
            assertEquals("2", one(s, "SELECT COUNT(*) FROM SYSROUTINES"));
            assertEquals("6", one(s, "SELECT COUNT(*) FROM SYSPARAMETERS"));
            try {
                s.executeUpdate(PLUS);
                fail("a second PLUS was created");
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().contains("already exists"));
            }
            assertEquals("2", one(s, "SELECT COUNT(*) FROM SYSROUTINES"));
            s.executeUpdate("CREATE TABLE T (ID INTEGER)");
            s.executeUpdate("INSERT INTO T VALUES (4)");
            assertEquals("7", one(s, "SELECT PLUS(ID, 3) FROM T"));
            s.executeUpdate("CREATE FUNCTION DAY(INTEGER) RETURNS DATE LANGUAGE JAVA NO SQL EXTERNAL NAME " + M + "day\"");
            assertEquals("2020-01-04", one(s, "SELECT DAY(ID) FROM T"));
        } finally {
            c.close();
        }
    }

    /** CALL of a procedure with IN, OUT and INOUT parameters, plain and through a CallableStatement. */
    @Test(timeout = 60000)
    public void callProcedure() throws Exception {
        Connection c = newDatabase("rtcall");
        try {
            Statement s = c.createStatement();
            s.executeUpdate(PROC);
            s.executeUpdate("CREATE PROCEDURE NAMEP(IN A INTEGER, OUT S VARCHAR(20)) LANGUAGE JAVA NO SQL EXTERNAL NAME " + M + "name\"");
            ResultSet r = s.executeQuery("CALL TWICE_ADD(5, 0, 10)");
            assertTrue(r.next());
            assertEquals(10, r.getInt(2));
            assertEquals(15, r.getInt(3));
            r.close();

            CallableStatement cs = c.prepareCall("{call TWICE_ADD(?, ?, ?)}");
            cs.setInt(1, 5);
            cs.registerOutParameter(2, Types.INTEGER);
            cs.setInt(3, 10);
            cs.registerOutParameter(3, Types.INTEGER);
            cs.execute();
            assertEquals(10, cs.getInt(2));
            assertEquals(Integer.valueOf(15), cs.getObject(3));
            cs.close();

            cs = c.prepareCall("{call NAMEP(?, ?)}");
            cs.registerOutParameter(2, Types.VARCHAR);
            cs.setInt(1, 0);
            cs.execute();
            assertNull(cs.getString(2));
            assertTrue(cs.wasNull());
            cs.setInt(1, 3);
            cs.execute();
            assertEquals("N3", cs.getString(2));
            assertFalse(cs.wasNull());
            cs.close();

            // a NULL VARCHAR argument arrives as null, from a marker and from a row trigger's CALL
            s.executeUpdate("CREATE PROCEDURE NOTE(IN A INTEGER, IN S VARCHAR(10)) LANGUAGE JAVA NO SQL EXTERNAL NAME " + M + "note\"");
            RoutinesTestMethods.notes.setLength(0);
            cs = c.prepareCall("CALL NOTE(?, ?)");
            cs.setInt(1, 1);
            cs.setNull(2, Types.VARCHAR);
            cs.execute();
            cs.close();
            s.executeUpdate("CREATE TABLE T (ID INTEGER, NAME VARCHAR(10))");
            s.executeUpdate("CREATE TABLE U (ID INTEGER, NAME VARCHAR(10))");
            s.executeUpdate("INSERT INTO U VALUES (2, NULL)");
            s.executeUpdate("INSERT INTO U VALUES (3, 'c')");
            s.executeUpdate("CREATE TRIGGER TN AFTER INSERT ON T REFERENCING NEW AS N FOR EACH ROW CALL NOTE(N.ID, N.NAME)");
            s.executeUpdate("INSERT INTO T SELECT ID, NAME FROM U");
            assertEquals("1null 2null 3'c' ", RoutinesTestMethods.notes.toString());
        } finally {
            c.close();
        }
    }

    /** executeQuery of a CallableStatement gives its OUT values as a one-row result set, and the getters still read them. */
    @Test(timeout = 60000)
    public void callableExecuteQueryGivesTheRow() throws Exception {
        Connection c = newDatabase("rtcallquery");
        try {
            c.createStatement().executeUpdate(PROC);
            CallableStatement cs = c.prepareCall("{call TWICE_ADD(?, ?, ?)}");
            cs.setInt(1, 5);
            cs.registerOutParameter(2, Types.INTEGER);
            cs.setInt(3, 10);
            ResultSet r = cs.executeQuery();
            assertTrue(r.next());
            assertEquals(15, r.getInt(3));
            assertFalse(r.next());
            assertEquals(10, cs.getInt(2));
        } finally {
            c.close();
        }
    }

    /** Each DROP form removes the routine and its parameters; RESTRICT keeps one a trigger calls. */
    @Test(timeout = 60000)
    public void dropRoutines() throws Exception {
        Connection c = newDatabase("rtdrop");
        try {
            Statement s = c.createStatement();
            s.executeUpdate(PLUS);
            s.executeUpdate(PROC);
            s.executeUpdate(PLUS.replace("PLUS(", "P2("));
            s.executeUpdate(PLUS.replace("PLUS(", "P3("));
            s.executeUpdate("DROP FUNCTION PLUS(INTEGER, INTEGER)");
            s.executeUpdate("DROP PROCEDURE TWICE_ADD(INTEGER, INTEGER, INTEGER)");
            s.executeUpdate("DROP ROUTINE P2(INTEGER, INTEGER)");
            s.executeUpdate("DROP SPECIFIC FUNCTION P3");
            assertEquals("0", one(s, "SELECT COUNT(*) FROM SYSROUTINES"));
            assertEquals("0", one(s, "SELECT COUNT(*) FROM SYSPARAMETERS"));

            s.executeUpdate("CREATE TABLE T (ID INTEGER)");
            s.executeUpdate(PROC);
            s.executeUpdate("CREATE TRIGGER TR AFTER INSERT ON T FOR EACH STATEMENT BEGIN ATOMIC CALL TWICE_ADD(1, 0, 0); END");
            try {
                s.executeUpdate("DROP PROCEDURE TWICE_ADD(INTEGER, INTEGER, INTEGER) RESTRICT");
                fail("a routine a trigger calls was dropped");
            } catch (SQLException e) {
                assertEquals("1", one(s, "SELECT COUNT(*) FROM SYSROUTINES"));
            }
            s.executeUpdate("DROP PROCEDURE TWICE_ADD(INTEGER, INTEGER, INTEGER) CASCADE");
            assertEquals("0", one(s, "SELECT COUNT(*) FROM SYSROUTINES"));
            assertEquals("0", one(s, "SELECT COUNT(*) FROM SYSTRIGGERS"));
        } finally {
            c.close();
        }
    }

    /** SQL-bodied routines are stored and run with their arguments. */
    @Test(timeout = 60000)
    public void sqlBodiedRoutines() throws Exception {
        Connection c = newDatabase("rtsql");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE FUNCTION SUFFIX(A INTEGER, B VARCHAR(10)) RETURNS VARCHAR(20) BEGIN ATOMIC RETURN B || 'x'; END");
            s.executeUpdate("CREATE PROCEDURE FAIL(IN A INTEGER) BEGIN ATOMIC SIGNAL 'failed'; END");
            s.executeUpdate("CREATE PROCEDURE FAIL2(IN A INTEGER) BEGIN ATOMIC CALL FAIL(A); END");
            s.executeUpdate("CREATE FUNCTION DIFF(A INTEGER, B INTEGER) RETURNS INTEGER BEGIN ATOMIC RETURN A - B; END");
            s.executeUpdate("CREATE TABLE T (ID INTEGER, V VARCHAR(10))");
            s.executeUpdate("INSERT INTO T VALUES (4, 'a''b')");
            assertEquals("a'bx", one(s, "SELECT SUFFIX(ID, V) FROM T"));
            assertEquals("3", one(s, "SELECT DIFF(ID, 1) FROM T"));
            s.executeUpdate("CREATE FUNCTION D0() RETURNS DATE BEGIN ATOMIC RETURN DATE '2020-01-02'; END");
            s.executeUpdate("CREATE FUNCTION T0() RETURNS TIMESTAMP BEGIN ATOMIC RETURN TIMESTAMP '2020-01-02 10:11:12'; END");
            assertEquals("2020-01-02", one(s, "SELECT D0() FROM T"));
            assertEquals("2020-01-02 10:11:12.0", one(s, "SELECT T0() FROM T"));
            s.executeUpdate("INSERT INTO T VALUES (NULL, NULL)");
            assertNull(one(s, "SELECT SUFFIX(ID, V) FROM T WHERE ID IS NULL"));
            try {
                s.execute("CALL FAIL2(1)");
                fail("the SIGNAL in FAIL did not fail");
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("failed"));
            }
        } finally {
            c.close();
        }
    }

    /** RETURN gives one column and one row; SIGNAL takes a message of any type. */
    @Test(timeout = 60000)
    public void returnAndSignal() throws Exception {
        Connection c = newDatabase("rtreturn");
        try {
            Statement s = c.createStatement();
            s.executeUpdate(PLUS);
            ResultSet r = s.executeQuery("RETURN PLUS(3, 4)");
            assertEquals(1, r.getMetaData().getColumnCount());
            assertTrue(r.next());
            assertEquals(7, r.getInt(1));
            assertFalse(r.next());
            r.close();
            assertEquals("7", one(s, "RETURN 7"));
            try {
                s.execute("SIGNAL 42");
                fail("SIGNAL did not fail");
            } catch (SQLException e) {
                assertTrue(e.getMessage(), e.getMessage().startsWith("42"));
            }
        } finally {
            c.close();
        }
    }

    /** DROP by signature takes only the routine declared with those types; RESTRICT sees a row trigger's CALL with a NEW argument. */
    @Test(timeout = 60000)
    public void dropRoutineBySignatureAndRestrict() throws Exception {
        Connection c = newDatabase("rtdrop");
        try {
            Statement s = c.createStatement();
            s.executeUpdate(PLUS);
            s.executeUpdate("CREATE PROCEDURE NOTE(IN A INTEGER, IN S VARCHAR(10)) LANGUAGE JAVA NO SQL EXTERNAL NAME " + M + "note\"");
            s.executeUpdate("CREATE TABLE T (ID INTEGER)");
            s.executeUpdate("CREATE TRIGGER TR AFTER INSERT ON T REFERENCING NEW AS N FOR EACH ROW CALL NOTE(N.ID, 'd')");
            for (String sql : new String[] {"DROP FUNCTION PLUS(DOUBLE, DOUBLE)", "DROP PROCEDURE NOTE(INTEGER, VARCHAR(10)) RESTRICT"}) {
                try {
                    s.executeUpdate(sql);
                    fail("must be refused: " + sql);
                } catch (SQLException e) {
                    assertEquals(sql, sql.startsWith("DROP F") ? 15025 : 15002, e.getErrorCode());
                }
            }
            RoutinesTestMethods.notes.setLength(0);
            s.executeUpdate("INSERT INTO T VALUES (1), (2)");
            assertEquals("1'd' 2'd' ", RoutinesTestMethods.notes.toString());
            assertEquals("3", one(s, "SELECT PLUS(ID, 2) FROM T WHERE ID = 1"));
            s.executeUpdate("DROP FUNCTION PLUS(INTEGER, INTEGER)");
            assertEquals("1", one(s, "SELECT COUNT(*) FROM SYSROUTINES"));
        } finally {
            c.close();
        }
    }

    /** DROP SPECIFIC FUNCTION or PROCEDURE takes only a routine of that kind; ROUTINE takes either. */
    @Test(timeout = 60000)
    public void dropSpecificTakesOnlyItsKind() throws Exception {
        Connection c = newDatabase("rtdropspec");
        try {
            Statement s = c.createStatement();
            s.executeUpdate(PLUS);
            s.executeUpdate(PROC);
            for (String sql : new String[] {"DROP SPECIFIC FUNCTION TWICE_ADD", "DROP SPECIFIC PROCEDURE PLUS"}) {
                try {
                    s.executeUpdate(sql);
                    fail("must be refused: " + sql);
                } catch (SQLException e) {
                    assertEquals(sql, "2", one(s, "SELECT COUNT(*) FROM SYSROUTINES"));
                }
            }
            s.executeUpdate("DROP SPECIFIC PROCEDURE TWICE_ADD");
            s.executeUpdate("DROP SPECIFIC ROUTINE PLUS");
            assertEquals("0", one(s, "SELECT COUNT(*) FROM SYSROUTINES"));
        } finally {
            c.close();
        }
    }

    /** DROP SPECIFIC takes the routine of the first schema on the path, the one a call finds. */
    @Test(timeout = 60000)
    public void dropSpecificTakesTheFirstOnThePath() throws Exception {
        Connection c = newDatabase("rtspecpath");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE SCHEMA S1");
            s.executeUpdate("CREATE FUNCTION F(A INTEGER) RETURNS INTEGER BEGIN ATOMIC RETURN 1; END");
            s.executeUpdate("CREATE SCHEMA S2");
            s.executeUpdate("CREATE FUNCTION F(A INTEGER) RETURNS INTEGER BEGIN ATOMIC RETURN 2; END");
            s.executeUpdate("DROP SPECIFIC FUNCTION F");
            assertEquals("S1", one(s, "SELECT S.SCHEMANAME FROM SYSROUTINES R, SYSSCHEMATA S WHERE R.SCHEMAID = S.SCHEMAID"));
        } finally {
            c.close();
        }
    }

    /** SET in an SQL body assigns the parameter for the statements after it. */
    @Test(timeout = 60000)
    public void sqlBodySetsAParameter() throws Exception {
        Connection c = newDatabase("rtset");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE FUNCTION ADDX(X INTEGER, Y INTEGER) RETURNS INTEGER BEGIN ATOMIC SET X = X + 1; RETURN X + Y; END");
            s.executeUpdate("CREATE PROCEDURE NOTE(IN A INTEGER, IN S VARCHAR(10)) LANGUAGE JAVA NO SQL EXTERNAL NAME " + M + "note\"");
            s.executeUpdate("CREATE PROCEDURE SETB(IN A INTEGER, OUT B INTEGER) BEGIN ATOMIC SET B = A + 100; CALL NOTE(B, 'b'); END");
            s.executeUpdate("CREATE TABLE T (ID INTEGER, V INTEGER)");
            s.executeUpdate("INSERT INTO T VALUES (1, 10), (2, 20)");
            ResultSet r = s.executeQuery("SELECT ADDX(ID, V) FROM T ORDER BY ID");
            assertTrue(r.next());
            assertEquals(12, r.getInt(1));
            assertTrue(r.next());
            assertEquals(23, r.getInt(1));
            r.close();
            RoutinesTestMethods.notes.setLength(0);
            s.execute("CALL SETB(5, 0)");
            assertEquals("105'b' ", RoutinesTestMethods.notes.toString());
        } finally {
            c.close();
        }
    }

    /** A DATE OUT parameter of a Java procedure comes back through a CallableStatement. */
    @Test(timeout = 60000)
    public void dateOutParameter() throws Exception {
        Connection c = newDatabase("rtdateout");
        try {
            c.createStatement().executeUpdate("CREATE PROCEDURE DATEOUT(IN A INTEGER, OUT D DATE) LANGUAGE JAVA NO SQL EXTERNAL NAME " + M + "dateOut\"");
            CallableStatement cs = c.prepareCall("{call DATEOUT(?, ?)}");
            cs.setInt(1, 5);
            cs.registerOutParameter(2, Types.DATE);
            cs.execute();
            assertEquals("2020-01-05", cs.getDate(2).toString());
            cs.close();
        } finally {
            c.close();
        }
    }

    /** A SELECT's routine takes a DOUBLE for an INTEGER as an assignment would, and may query through its connection. */
    @Test(timeout = 60000)
    public void selectRoutinesTakeConvertedArgumentsAndQuery() throws Exception {
        Connection c = newDatabase("rtselect");
        try {
            Statement s = c.createStatement();
            s.executeUpdate(PLUS);
            s.executeUpdate("CREATE FUNCTION CNT(INTEGER) RETURNS INTEGER LANGUAGE JAVA READS SQL DATA EXTERNAL NAME " + M + "cnt\"");
            s.executeUpdate("CREATE TABLE T (ID INTEGER, D DOUBLE)");
            s.executeUpdate("INSERT INTO T VALUES (1, 7.5), (2, -1.5), (3, 2.25)");
            ResultSet r = s.executeQuery("SELECT PLUS(D, 1), CNT(ID) FROM T");
            java.util.List<String> got = new java.util.ArrayList<>();
            while (r.next())
                got.add(r.getInt(1) + "|" + r.getInt(2));
            r.close();
            java.util.Collections.sort(got);
            assertEquals("[0|2, 3|1, 8|3]", got.toString());
        } finally {
            c.close();
        }
    }

    /** OUT and INOUT values reach a CallableStatement, call after call: an SQL procedure's SET ones, a Java procedure's TIME and TIMESTAMP ones. */
    @Test(timeout = 60000)
    public void outParametersReachTheCaller() throws Exception {
        Connection c = newDatabase("rtout");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE PROCEDURE SETB(IN A INTEGER, OUT B INTEGER, INOUT V VARCHAR(10)) LANGUAGE SQL BEGIN ATOMIC SET B = A + 100; SET V = V || 'x'; END");
            s.executeUpdate("CREATE PROCEDURE STAMPS(IN A INTEGER, OUT T TIME, OUT TS TIMESTAMP) LANGUAGE JAVA NO SQL EXTERNAL NAME " + M + "stamps\"");
            CallableStatement cs = c.prepareCall("{call SETB(?, ?, ?)}");
            cs.registerOutParameter(2, Types.INTEGER);
            cs.registerOutParameter(3, Types.VARCHAR);
            CallableStatement ct = c.prepareCall("{call STAMPS(?, ?, ?)}");
            ct.registerOutParameter(2, Types.TIME);
            ct.registerOutParameter(3, Types.TIMESTAMP);
            for (int a = 5; a < 7; a++) {
                cs.setInt(1, a);
                cs.setString(3, "v" + a);
                cs.execute();
                assertEquals(a + 100, cs.getInt(2));
                assertEquals("v" + a + "x", cs.getString(3));
                ct.setInt(1, a);
                ct.execute();
                assertEquals("10:0" + a + ":00", ct.getTime(2).toString());
                assertEquals("2020-01-0" + a + " 10:11:12.0", ct.getTimestamp(3).toString());
            }
            cs.close();
            ct.close();
        } finally {
            c.close();
        }
    }

    /** A DOUBLE beyond an INTEGER parameter's range is refused as an assignment refuses it. */
    @Test(timeout = 60000)
    public void integerParameterRefusesAValueBeyondItsRange() throws Exception {
        Connection c = newDatabase("rtrange");
        try {
            Statement s = c.createStatement();
            s.executeUpdate(PLUS);
            s.executeUpdate("CREATE TABLE T (ID INTEGER, D DOUBLE)");
            s.executeUpdate("INSERT INTO T VALUES (1, 7.5), (2, 3000000000.0)");
            assertEquals("7", one(s, "SELECT PLUS(D, 0) FROM T WHERE ID = 1"));
            try {
                one(s, "SELECT PLUS(D, 0) FROM T WHERE ID = 2");
                fail("3000000000 was taken for an INTEGER");
            } catch (SQLException e) {
                assertEquals(25203, e.getErrorCode());
            }
        } finally {
            c.close();
        }
    }

    /** A SET without its '=' in an SQL body gives, at each call, the syntax error it gives on its own. */
    @Test(timeout = 60000)
    public void sqlBodySetWithoutEqualsIsASyntaxError() throws Exception {
        Connection c = newDatabase("rtseteq");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE FUNCTION BAD1(X INTEGER) RETURNS INTEGER BEGIN ATOMIC SET X + 1; RETURN X; END");
            s.executeUpdate("CREATE FUNCTION BAD2(X INTEGER) RETURNS INTEGER BEGIN ATOMIC SET X + 1; SET X = 2; RETURN X; END");
            s.executeUpdate("CREATE TABLE T (ID INTEGER)");
            s.executeUpdate("INSERT INTO T VALUES (1), (2)");
            for (String f : new String[] {"BAD1", "BAD2"}) {
                try {
                    s.executeQuery("SELECT " + f + "(ID) FROM T").next();
                    fail(f + " ran");
                } catch (SQLException e) {
                    assertEquals(f, 10006, e.getErrorCode());
                }
            }
        } finally {
            c.close();
        }
    }

    /** A SET into an SQL procedure's OUT parameter gives the caller the value as its declared type, or that type's refusal. */
    @Test(timeout = 60000)
    public void sqlBodySetConvertsToTheDeclaredType() throws Exception {
        Connection c = newDatabase("rtsettype");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE PROCEDURE PR(IN A INTEGER, OUT B INTEGER, OUT C INTEGER) BEGIN ATOMIC SET B = 2.7; SET C = B * 10; END");
            s.executeUpdate("CREATE PROCEDURE BIG(IN A INTEGER, OUT B INTEGER) BEGIN ATOMIC SET B = A * 2; END");
            s.executeUpdate("CREATE PROCEDURE TXT(IN A INTEGER, OUT B INTEGER) BEGIN ATOMIC SET B = 'abc'; END");
            s.executeUpdate("CREATE PROCEDURE DT(IN A INTEGER, OUT B DATE) BEGIN ATOMIC SET B = 'notadate'; END");
            CallableStatement cs = c.prepareCall("{call PR(?, ?, ?)}");
            cs.setInt(1, 1);
            cs.registerOutParameter(2, Types.INTEGER);
            cs.registerOutParameter(3, Types.INTEGER);
            cs.execute();
            assertEquals("2 20", cs.getString(2) + " " + cs.getString(3));
            cs.close();
            String[] calls = {"BIG(2000000000, 0)", "TXT(1, 0)", "DT(1, CURRENT_DATE)"};
            int[] codes = {25203, 78003, 25206};
            for (int i = 0; i < calls.length; i++) {
                try {
                    s.execute("CALL " + calls[i]);
                    fail(calls[i] + " ran");
                } catch (SQLException e) {
                    assertEquals(calls[i], codes[i], e.getErrorCode());
                }
            }
        } finally {
            c.close();
        }
    }

    /** A value cast through a marker to DECIMAL(p,s), as an SQL body's SET casts it, takes the scale s. */
    @Test(timeout = 60000)
    public void markerCastToDecimalTakesItsScale() throws Exception {
        Connection c = newDatabase("rtdecscale");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE TABLE T (ID INTEGER)");
            s.executeUpdate("INSERT INTO T VALUES (1)");
            PreparedStatement ps = c.prepareStatement("SELECT CAST(? AS DECIMAL(5,2)) FROM T");
            ps.setBigDecimal(1, new BigDecimal("3.149"));
            ResultSet r = ps.executeQuery();
            assertTrue(r.next());
            assertEquals("3.14", r.getString(1));
            s.executeUpdate("CREATE PROCEDURE PD(IN A DECIMAL(5,2), OUT B DECIMAL(5,2), INOUT X DECIMAL(5,2)) BEGIN ATOMIC SET B = A * 100; SET X = X / 3; SET X = X * 3; END");
            CallableStatement cs = c.prepareCall("{call PD(?, ?, ?)}");
            cs.setBigDecimal(1, new BigDecimal("3.14159"));
            cs.setBigDecimal(3, new BigDecimal("10"));
            cs.registerOutParameter(2, Types.DECIMAL);
            cs.registerOutParameter(3, Types.DECIMAL);
            cs.execute();
            assertEquals("314 9.99", cs.getString(2) + " " + cs.getString(3));
        } finally {
            c.close();
        }
    }

    /** A CallableStatement with literals among its markers binds and reads each marker by its own number. */
    @Test(timeout = 60000)
    public void literalsAmongMarkersKeepTheMarkerNumbers() throws Exception {
        Connection c = newDatabase("rtlitmark");
        try {
            c.createStatement().executeUpdate("CREATE PROCEDURE PI(IN A INTEGER, OUT B INTEGER, INOUT C INTEGER) BEGIN ATOMIC SET B = A * C; SET C = C + 1; END");
            CallableStatement cs = c.prepareCall("{call PI(3, ?, ?)}");
            cs.registerOutParameter(1, Types.INTEGER);
            cs.setInt(2, 7);
            cs.registerOutParameter(2, Types.INTEGER);
            cs.execute();
            assertEquals("21 8", cs.getObject(1) + " " + cs.getObject(2));
            cs = c.prepareCall("{call PI(?, 0, ?)}");
            cs.setInt(1, 3);
            cs.setInt(2, 7);
            cs.registerOutParameter(2, Types.INTEGER);
            cs.execute();
            assertEquals(8, cs.getInt(2));
        } finally {
            c.close();
        }
    }

    /** An OUT parameter an SQL body never sets, and a function's NULL VARCHAR result, reach a CallableStatement as NULL. */
    @Test(timeout = 60000)
    public void unsetOutAndNullResultAreNull() throws Exception {
        Connection c = newDatabase("rtnullout");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE PROCEDURE PO(OUT B INTEGER, OUT D DECIMAL(5,1)) BEGIN ATOMIC VALUES (1); END");
            s.executeUpdate("CREATE FUNCTION G(A VARCHAR(5)) RETURNS VARCHAR(5) BEGIN ATOMIC RETURN A; END");
            CallableStatement cs = c.prepareCall("{call PO(?, ?)}");
            cs.registerOutParameter(1, Types.INTEGER);
            cs.registerOutParameter(2, Types.DECIMAL);
            cs.execute();
            assertEquals("null null", cs.getObject(1) + " " + cs.getObject(2));
            cs = c.prepareCall("RETURN G(?)");
            cs.setNull(1, Types.VARCHAR);
            cs.execute();
            assertNull(cs.getObject(1));
            assertTrue(cs.wasNull());
        } finally {
            c.close();
        }
    }

    /** A subquery in RETURN, SET, VALUES, SIGNAL, a CALL argument or a trigger's WHEN is refused with 10008. */
    @Test(timeout = 60000)
    public void subqueryOutsideAQueryIsRefused() throws Exception {
        Connection c = newDatabase("rtsubquery");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE TABLE T (ID INTEGER)");
            s.executeUpdate(PLUS);
            s.executeUpdate(PROC);
            s.executeUpdate("CREATE FUNCTION G(N INTEGER) RETURNS INTEGER BEGIN ATOMIC SET N = (SELECT MAX(ID) FROM T); RETURN N; END");
            String[] refused = {"RETURN G(1)", "RETURN PLUS((SELECT COUNT(*) FROM T), 1)", "VALUES ((SELECT COUNT(*) FROM T))",
                "SIGNAL (SELECT COUNT(*) FROM T)", "CALL TWICE_ADD((SELECT COUNT(*) FROM T), 0, 0)",
                "CREATE TRIGGER TR AFTER INSERT ON T REFERENCING NEW AS N FOR EACH ROW WHEN (N.ID > (SELECT MAX(ID) FROM T)) SIGNAL 'x'"};
            for (int i = 0; i < refused.length; i++) {
                try {
                    s.execute(refused[i]);
                    fail(refused[i] + " was taken");
                } catch (SQLException e) {
                    assertEquals(refused[i], 10008, e.getErrorCode());
                }
            }
        } finally {
            c.close();
        }
    }

    /** Of two overloads, the one whose classes match all non-NULL arguments is called. */
    @Test(timeout = 60000)
    public void overloadMatchingAllArgumentsIsCalled() throws Exception {
        Connection c = newDatabase("rtoverload");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE FUNCTION PICKI(INTEGER, VARCHAR(10), VARCHAR(10)) RETURNS VARCHAR(20) LANGUAGE JAVA NO SQL EXTERNAL NAME " + M + "pick\"");
            s.executeUpdate("CREATE FUNCTION PICKS(VARCHAR(10), VARCHAR(10), VARCHAR(10)) RETURNS VARCHAR(20) LANGUAGE JAVA NO SQL EXTERNAL NAME " + M + "pick\"");
            s.executeUpdate("CREATE TABLE T (I INTEGER, S VARCHAR(10), N VARCHAR(10))");
            s.executeUpdate("INSERT INTO T (I, S) VALUES (1, 'x')");
            assertEquals("int 1", one(s, "SELECT PICKI(I, S, N) FROM T"));
            assertEquals("string x", one(s, "SELECT PICKS(S, S, N) FROM T"));
        } finally {
            c.close();
        }
    }

    /** A routine's values in a sorted query stay right when the last row scanned gives NULL. */
    @Test(timeout = 60000)
    public void sortedRoutineWithNullInTheLastRow() throws Exception {
        Connection c = newDatabase("rtsortnull");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE TABLE T (ID INTEGER, I INTEGER, D DECIMAL(8,2))");
            s.executeUpdate("INSERT INTO T VALUES (1, 7, 1.25)");
            s.executeUpdate("INSERT INTO T (ID) VALUES (2)");
            s.executeUpdate("CREATE FUNCTION SI(A INTEGER) RETURNS INTEGER BEGIN ATOMIC RETURN A * 2; END");
            s.executeUpdate("CREATE FUNCTION SD(A DECIMAL(8,2)) RETURNS DECIMAL(10,2) BEGIN ATOMIC RETURN A * 2; END");
            ResultSet r = s.executeQuery("SELECT ID, SI(I), SD(D) FROM T ORDER BY ID");
            assertTrue(r.next());
            assertEquals("14 2.5", r.getString(2) + " " + r.getString(3));
            assertTrue(r.next());
            assertNull(r.getObject(2));
            r = s.executeQuery("SELECT DISTINCT SD(D) FROM T");
            assertTrue(r.next() && r.next());
            assertEquals("2.5", r.getString(1));
        } finally {
            c.close();
        }
    }

    /** A function call leaves a later condition in parentheses closable. */
    @Test(timeout = 60000)
    public void parenthesisedConditionAfterAFunctionCall() throws Exception {
        Connection c = newDatabase("rtparen");
        try {
            Statement s = c.createStatement();
            s.executeUpdate(PLUS);
            s.executeUpdate("CREATE TABLE T (ID INTEGER)");
            s.executeUpdate("INSERT INTO T VALUES (1), (2)");
            assertEquals("2", one(s, "SELECT ID FROM T WHERE PLUS(ID, 1) = 3 OR ((ID) = 5)"));
        } finally {
            c.close();
        }
    }

    /** A Java function declared to return a BLOB gives the bytes of the array it returns. */
    @Test(timeout = 60000)
    public void blobFunctionGivesTheReturnedBytes() throws Exception {
        Connection c = newDatabase("rtbytes");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("CREATE FUNCTION BYTES(INTEGER) RETURNS BLOB LANGUAGE JAVA NO SQL EXTERNAL NAME " + M + "bytes\"");
            s.executeUpdate("CREATE TABLE T (ID INTEGER)");
            s.executeUpdate("INSERT INTO T VALUES (7)");
            ResultSet r = s.executeQuery("SELECT BYTES(ID) FROM T");
            assertTrue(r.next());
            assertEquals("[7, -56]", java.util.Arrays.toString(r.getBytes(1)));
            r.close();
        } finally {
            c.close();
        }
    }

    /** A routine class missing at its URL is refused with ClassNotFoundException, not given as null. */
    @Test(timeout = 60000)
    public void netClassLoaderRefusesAMissingClass() throws Exception {
        try {
            new utilNetClassLoader(home.getRoot().toURI().toString()).loadClass("Missing");
            fail("a missing class was given");
        } catch (ClassNotFoundException e) {
            assertEquals("Missing", e.getMessage());
        }
    }
}
