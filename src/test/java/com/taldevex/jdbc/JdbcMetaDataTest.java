package com.taldevex.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.taldevex.dbga.dbgaProperties;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The metadata of the embedded driver on tables with a foreign key, indexes, a view and routines:
 * the program's version, the keys, table types, NON_UNIQUE, DATA_TYPE, PROCEDURE_TYPE, UDTs, and
 * the result set's signed and nullable columns.
 */
public class JdbcMetaDataTest {
    private static final String URL = "jdbc:" + jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase() + ":";

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    /** The given columns of every row, "|"-separated, one string a row. */
    private static List<String> rows(ResultSet r, String... columns) throws SQLException {
        List<String> out = new ArrayList<>();
        while (r.next()) {
            StringBuilder b = new StringBuilder();
            for (String c : columns)
                b.append(b.length() == 0 ? "" : "|").append(r.getString(c));
            out.add(b.toString());
        }
        r.close();
        return out;
    }

    @Test(timeout = 120000)
    public void metadataAnswersForTheDatabase() throws Exception {
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Class.forName("com.taldevex.jdbc.jdbcDriver");
        Connection c = DriverManager.getConnection(URL + "mdtest,new", "PUBLIC", "PUBLIC");
        try {
            Statement s = c.createStatement();
            s.executeUpdate("create table p (id int primary key, name varchar(20))");
            s.executeUpdate("create table ch (cid int primary key, pid int, note varchar(10),"
                + " b blob, cl clob, f boolean, foreign key (pid) references p(id))");
            s.executeUpdate("create unique index chu on ch (note)");
            s.executeUpdate("create index chn on ch (pid)");
            s.executeUpdate("create view v as select id from p");
            s.executeUpdate("insert into p values (1, 'a')");
            s.executeUpdate("insert into p values (2, 'b')");
            s.executeUpdate("insert into ch (cid, pid, note) values (10, 1, 'x')");
            s.executeUpdate("insert into ch (cid, pid, note) values (11, 2, 'y')");
            s.executeUpdate("create procedure pr1(in x int) language java no sql external name \"java.lang.Math::abs\"");
            s.executeUpdate("create function fn1(x int) returns int language java no sql external name \"java.lang.Math::abs\"");
            DatabaseMetaData m = c.getMetaData();

            assertEquals(jdbcConstants.PRODUCT_VERSION, m.getDatabaseProductVersion());
            assertEquals(jdbcConstants.majorVersion, m.getDatabaseMajorVersion());
            assertEquals(jdbcConstants.minorVersion, m.getDatabaseMinorVersion());

            String[] key = {"PKTABLE_NAME", "PKCOLUMN_NAME", "FKTABLE_NAME", "FKCOLUMN_NAME", "KEY_SEQ"};
            assertEquals(List.of("P|ID|CH|PID|1"), rows(m.getImportedKeys(null, null, "CH"), key));
            assertEquals(List.of("P|ID|CH|PID|1"), rows(m.getExportedKeys(null, null, "P"), key));
            assertEquals(List.of("P|ID|CH|PID|1"), rows(m.getCrossReference(null, null, "P", null, null, "CH"), key));

            assertEquals(List.of("V|VIEW"), rows(m.getTables(null, "%", "%", new String[] {"VIEW"}), "TABLE_NAME", "TABLE_TYPE"));
            assertEquals(List.of("CH|TABLE", "P|TABLE", "V|VIEW"), rows(m.getTables(null, null, "%", new String[] {"TABLE", "VIEW"}), "TABLE_NAME", "TABLE_TYPE"));
            // a null schema pattern does not filter by schema: the catalog's own schema is listed too
            assertEquals(List.of("SYSTABLES|SYSTEM TABLE"), rows(m.getTables(null, null, "SYSTABLES", null), "TABLE_NAME", "TABLE_TYPE"));
            assertTrue(rows(m.getTableTypes(), "TABLE_TYPE").containsAll(List.of("TABLE", "VIEW")));

            Map<String, Boolean> nonUnique = new TreeMap<>();
            ResultSet r = m.getIndexInfo(null, null, "CH", false, false);
            while (r.next())
                nonUnique.put(r.getString("INDEX_NAME"), r.getBoolean("NON_UNIQUE"));
            r.close();
            assertEquals(Boolean.FALSE, nonUnique.get("CHU"));
            assertEquals(Boolean.TRUE, nonUnique.get("CHN"));

            ResultSetMetaData rm = s.executeQuery("select b, cl, f from ch").getMetaData();
            assertEquals(List.of("B|" + rm.getColumnType(1), "CL|" + rm.getColumnType(2), "F|" + rm.getColumnType(3)),
                rows(m.getColumns(null, null, "CH", "%"), "COLUMN_NAME", "DATA_TYPE").subList(3, 6));

            assertEquals(List.of("FN1|" + DatabaseMetaData.procedureReturnsResult, "PR1|" + DatabaseMetaData.procedureNoResult),
                rows(m.getProcedures(null, null, "%"), "PROCEDURE_NAME", "PROCEDURE_TYPE"));

            ResultSet udts = m.getUDTs(null, null, "%", null);
            assertNotNull(udts);
            assertFalse(udts.next());

            // result set metadata: numbers are signed, a computed column over a nullable one is nullable
            rm = s.executeQuery("select cid, pid, note, pid + 1 from ch").getMetaData();
            assertTrue(rm.isSigned(1));
            assertTrue(rm.isSigned(2));
            assertFalse(rm.isSigned(3));
            assertTrue(rm.isSigned(4));
            assertEquals(ResultSetMetaData.columnNoNulls, rm.isNullable(1));
            assertEquals(ResultSetMetaData.columnNullable, rm.isNullable(4));
            s.close();
        } finally {
            c.close();
        }
    }
}
