package com.taldevex.dbexcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.taldevex.jdbc.jdbcBatchUpdateException;
import com.taldevex.jdbc.jdbcConstants;
import com.taldevex.jdbc.jdbcDriver;
import java.sql.SQLException;
import java.util.Properties;
import org.junit.Test;

/** Error codes of the engine turned into the SQLExceptions that the drivers throw. */
public class DbexcpExceptionTest {
    private static void assertSQLException(String message, String state, int code, dbexcpException e) {
        SQLException s = e.getSQLException();
        assertEquals(message, s.getMessage());
        assertEquals(state, s.getSQLState());
        assertEquals(code, s.getErrorCode());
    }

    @Test
    public void codeGivesTableMessageWithArgumentsAndState() {
        assertSQLException("Cannot find the table \"SALES.T1\".", "ZD007", 15009,
            new dbexcpException(15009, new Object[] {"SALES", "T1"}));
        assertSQLException("Expected to find \"FROM\" instead found \"FORM\" at position 12.", "ZB005", 10006,
            new dbexcpException(10006, new String[] {"FROM", "FORM", "12"}));
        assertSQLException("An unexpected character was found at position .", "ZB003", 10004,
            new dbexcpException(10004));
    }

    @Test
    public void messagesOfBuiltCodeReadAsTheirTexts() {
        try {
            new jdbcDriver().connect("jdbc:" + jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase() + ":server://h/DA", new Properties());
            fail();
        } catch (SQLException e) {
            assertEquals(90009, e.getErrorCode());
            assertEquals("The database name \"SERVER://H/DA\" is invalid as it contains file separator characters."
                + " A database name must be the name of a file only; it cannot contain any directories.", e.getMessage());
        }
        assertSQLException("This is a Named Savepoint. No ID genereated.", "ZZF43", 86044, new dbexcpException(86044));
        assertSQLException("Database A already exists. Connecting to A database.", "01H04", 1018,
            new dbexcpException(1018, new Object[] {"A"}));
    }

    /** The message, state and code that a batch update exception's setters replace are what its accessors read. */
    @Test
    public void batchUpdateExceptionReadsItsReplacedDetails() throws Exception {
        jdbcBatchUpdateException e = new jdbcBatchUpdateException(new SQLException("old", "S0001", 1));
        e.BatchUpdateException("new", "S0002", 2, new int[] {1, 2});
        assertEquals("new", e.getMessage());
        assertEquals("S0002", e.getSQLState());
        assertEquals(2, e.getErrorCode());
        e.BatchUpdateException("other", "S0003", new int[] {1});
        assertEquals("S0003", e.getSQLState());
        assertEquals(0, e.getErrorCode());
        e.BatchUpdateException("last", new int[] {1});
        assertEquals("last", e.getMessage());
        assertEquals("S0003", e.getSQLState());
    }
}
