package com.taldevex.dbexcp;

import static org.junit.Assert.assertEquals;

import java.sql.SQLException;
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
}
