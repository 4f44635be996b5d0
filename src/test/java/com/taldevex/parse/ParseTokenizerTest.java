package com.taldevex.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.taldevex.dbexcp.dbexcpException;
import java.lang.reflect.Field;
import java.sql.SQLException;
import java.util.concurrent.CyclicBarrier;
import org.junit.Test;

/** The SQL tokenizer that every statement goes through before it is parsed. */
public class ParseTokenizerTest {
    private static String tokens(String sql) throws dbexcpException {
        parseTokenizer t = new parseTokenizer(sql);
        StringBuilder s = new StringBuilder();
        for (parseToken k = t.getNextToken(); k.getType() != 508; k = t.getNextToken())
            s.append(k.getType()).append(':').append(k.getStringValue()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void statementSplitsIntoKeywordsNamesSymbolsAndLiterals() throws Exception {
        assertEquals("101:INSERT 105:INTO 701:\"MY TAB\" 210:VALUES 514:( 517:- 604:12.5 505:, 603:it's"
            + " 505:, 51:2004-02-29 505:, 602:X'0aff' 505:, 522:? 505:, 604:0.5 526:)",
            tokens("insert INTO \"My Tab\" values (-12.5, 'it''s', DATE '2004-02-29', x'0aff', ?, .5)"));
        assertEquals("701:A 518:<> 701:B 518:!= 701:C_1 516:<= 701:T 520:. 701:D",
            tokens("a<>b != c_1\t<=\nt.d"));
    }

    /**
     * The first statements of two server clients at once: the shared keyword tables are filled once,
     * and a tokenizer of another thread sees them whole. The tables are emptied first, as in a fresh
     * server.
     */
    @Test(timeout = 60000)
    public void firstTokenizersOfManyThreadsSeeTheWholeTables() throws Exception {
        final String sql = "insert INTO t values (1) , (2)";
        final String expected = tokens(sql);
        for (int round = 0; round < 20; round++) {
            for (String table : new String[] {"m_KeywordTable", "m_SymbolTable", "m_TermTable"}) {
                Field f = parseTokenizer.class.getDeclaredField(table);
                f.setAccessible(true);
                f.set(null, null);
            }
            final CyclicBarrier start = new CyclicBarrier(8);
            final String[] got = new String[8];
            Thread[] threads = new Thread[8];
            for (int i = 0; i < threads.length; i++) {
                final int k = i;
                threads[i] = new Thread(() -> {
                    try {
                        start.await();
                        got[k] = tokens(sql);
                    } catch (Exception e) {
                        got[k] = e.toString();
                    }
                });
                threads[i].start();
            }
            for (int i = 0; i < threads.length; i++) {
                threads[i].join();
                assertEquals(expected, got[i]);
            }
        }
    }

    @Test
    public void malformedStatementGivesEngineErrorWithPosition() {
        assertError("select 'abc from t", 10003, "ZB002", "String not ended at position 7.");
        assertError("select a # b", 10004, "ZB003", "An unexpected character was found at position 9.");
        assertError("select \"abc from t", 10002, "ZB001", "Double quoted string not ended at position 7.");
    }

    private static void assertError(String sql, int code, String state, String message) {
        try {
            tokens(sql);
            fail("no error for " + sql);
        } catch (dbexcpException e) {
            SQLException s = e.getSQLException();
            assertEquals(code, s.getErrorCode());
            assertEquals(state, s.getSQLState());
            assertEquals(message, s.getMessage());
        }
    }
}
