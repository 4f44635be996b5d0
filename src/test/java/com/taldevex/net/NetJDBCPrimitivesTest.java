package com.taldevex.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.taldevex.dbexcp.dbexcpException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.math.BigDecimal;
import java.sql.BatchUpdateException;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Timestamp;
import java.util.Random;
import org.junit.Test;

/** The wire format that the network client and server share (netJDBCPrimitives). */
public class NetJDBCPrimitivesTest {
    private final netJDBCPrimitives wire = new netJDBCPrimitives();
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(bytes);

    private DataInputStream received() {
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    @Test
    public void rowValuesComeBackAsTheyWereSent() throws Exception {
        Timestamp ts = Timestamp.valueOf("2004-02-29 23:59:58.123456");
        SQLWarning warning = new SQLWarning("first", "01000", 7);
        warning.setNextWarning(new SQLWarning("second", "01004", 8));
        Object[] row = {42, "it's a \u00e9t\u00e9", new BigDecimal("-12345.6789"), ts, null,
            new byte[] {0, -1, 127}, Date.valueOf("1999-12-31"), 9876543210L, 2.5d, true,
            new String[] {"A", "B"}, new int[] {3, -4}};
        for (Object value : row)
            wire.writeObject(out, value);
        wire.writeObject(out, warning);
        DataInputStream in = received();
        for (Object value : row) {
            Object back = wire.readObject(in);
            if (value instanceof byte[])
                assertArrayEquals((byte[]) value, (byte[]) back);
            else if (value instanceof int[])
                assertArrayEquals((int[]) value, (int[]) back);
            else if (value instanceof Object[])
                assertArrayEquals((Object[]) value, (Object[]) back);
            else
                assertEquals(value, back);
        }
        SQLWarning back = (SQLWarning) wire.readObject(in);
        assertEquals("first", back.getMessage());
        assertEquals("01004", back.getNextWarning().getSQLState());
        assertEquals(8, back.getNextWarning().getErrorCode());
        assertEquals(-1, in.read());
    }

    @Test
    public void errorsSentByTheServerAreThrownAtTheClient() throws Exception {
        SQLException sent = new dbexcpException(10003, "7").getSQLException();
        wire.sendOK(out);
        wire.sendResponseNoFlush(out, "done", null, null);
        wire.sendError(out, sent);
        wire.sendError(out, new BatchUpdateException("batch failed", "22001", 5, new int[] {1, -3}));
        DataInputStream in = received();
        assertEquals("done", wire.handlePrimitiveResponse(in));
        try {
            wire.handlePrimitiveResponse(in);
            fail("error response was not thrown");
        } catch (SQLException e) {
            assertEquals(sent.getMessage(), e.getMessage());
            assertEquals(sent.getSQLState(), e.getSQLState());
            assertEquals(10003, e.getErrorCode());
        }
        try {
            wire.handleResponse(in);
            fail("batch error was not thrown");
        } catch (BatchUpdateException e) {
            assertEquals("22001", e.getSQLState());
            assertArrayEquals(new int[] {1, -3}, e.getUpdateCounts());
        }
    }

    @Test
    public void streamParametersArriveWhole() throws Exception {
        wire.loadSessionProps();
        byte[] small = new byte[5000];
        byte[] large = new byte[250000];
        new Random(1).nextBytes(small);
        new Random(2).nextBytes(large);
        wire.writeObject(out, new netLengthedInputStream(new ByteArrayInputStream(small), small.length));
        wire.writeObject(out, new netLengthedInputStream(new ByteArrayInputStream(large), large.length));
        wire.writeObject(out, new netLengthedInputStream(null, 10));
        DataInputStream in = received();
        assertArrayEquals(small, readAll((netLengthedInputStream) wire.readObject(in), small.length));
        assertArrayEquals(large, readAll((netLengthedInputStream) wire.readObject(in), large.length));
        assertNull(((netLengthedInputStream) wire.readObject(in)).getInputStream());
    }

    private static byte[] readAll(netLengthedInputStream s, int expected) throws Exception {
        assertEquals(expected, s.getLength());
        InputStream in = s.getInputStream();
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; )
            all.write(buf, 0, n);
        in.close();
        return all.toByteArray();
    }
}
