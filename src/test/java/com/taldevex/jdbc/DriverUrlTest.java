package com.taldevex.jdbc;

import static org.junit.Assert.assertEquals;

import com.taldevex.net.netJDBCDriver;
import java.sql.Driver;
import org.junit.Test;

/** Which driver takes which form of JDBC URL: embedded, local, network. */
public class DriverUrlTest {
    private static final String P = "jdbc:" + jdbcConstants.DATABASE_PRODUCT_NAME;

    /** The answers of the local, network, embedded and universal drivers, as "LNEU" flags. */
    private static String accepting(String url) throws Exception {
        Driver[] drivers = {new jdbcDriver(), new netJDBCDriver(), new jdbcEmbeddedDriver(), new jdbcUniversalDriver()};
        StringBuilder s = new StringBuilder();
        for (Driver d : drivers)
            s.append(d.acceptsURL(url) ? "1" : "0");
        return s.toString();
    }

    @Test
    public void eachDriverTakesItsOwnUrlForm() throws Exception {
        assertEquals("1001", accepting(P + ":sample"));
        assertEquals("1001", accepting(P.toUpperCase() + ":sample"));
        assertEquals("0101", accepting(P + "://localhost:9092/sample"));
        assertEquals("0011", accepting(P + "://embedded/sample"));
        assertEquals("1011", accepting(P + ":embedded:sample"));
        assertEquals("0000", accepting("jdbc:other:sample"));
        assertEquals("0000", accepting(P + ":"));
        assertEquals("0000", accepting("jdbc"));
    }
}
