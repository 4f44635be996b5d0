package com.taldevex.dbga;

import static org.junit.Assert.assertEquals;

import com.taldevex.jdbc.jdbcConstants;
import java.io.File;
import java.sql.Connection;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Settings read from the ini file: the server's port and the engine's sizes. */
public class DbgaPropertiesTest {
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    private final int port = dbgaProperties.getPropertyNetPort();
    private final int caching = dbgaProperties.getPropertiesSqlCachingSize();
    private final int timeout = dbgaProperties.getPropertyLockTimeout();
    private final int pool = dbgaProperties.getPropertiesConPoolSize();
    private final int logLevel = dbgaProperties.getPropertiesDebugLogLevel();

    @After
    public void restore() {
        dbgaProperties.setPropertyNetPort(port);
        dbgaProperties.setPropertiesSqlCachingSize(caching);
        dbgaProperties.setPropertyLockTimeout(timeout);
        dbgaProperties.setProperty("conpool.size", Integer.toString(pool), true);
        dbgaProperties.setProperty("debug.logLevel", Integer.toString(logLevel), true);
    }

    private File ini(String... lines) throws Exception {
        File f = dir.newFile();
        Files.write(f.toPath(), Arrays.asList(lines));
        return f;
    }

    @Test
    public void iniFileValuesReachTheGetters() throws Exception {
        dbgaProperties.loadProperties(ini("# server.port=1", "server.port=1", "; locks.timeout=5",
            "unknown.name=3", "SERVER.PORT = 19092", "sqlcaching.size=2k", "locks.timeout=75"));
        assertEquals(19092, dbgaProperties.getPropertyNetPort());
        assertEquals(2048, dbgaProperties.getPropertiesSqlCachingSize());
        assertEquals(75, dbgaProperties.getPropertyLockTimeout());
        assertEquals(19092, dbgaProperties.getProperty("server.port"));

        String named = ini("server.port=29092").getPath();
        dbgaProperties.setProperty(jdbcConstants.DATABASE_PRODUCT_NAME + ".ini", named, true);
        assertEquals(29092, dbgaProperties.getPropertyNetPort());

        dbgaProperties.loadProperties(new File(dir.getRoot(), "missing.ini"));
        assertEquals(29092, dbgaProperties.getPropertyNetPort());
    }

    @Test
    public void linesAfterAMalformedLineAreStillRead() throws Exception {
        dbgaProperties.loadProperties(ini("server.port=", "conpool.size=ten", "locks.timeout=75"));
        assertEquals(75, dbgaProperties.getPropertyLockTimeout());
    }

    @Test
    public void poolSizeAndDebugLogLevelAreRead() throws Exception {
        dbgaProperties.loadProperties(ini("conpool.size=2k", "debug.logLevel=3"));
        assertEquals(2048, dbgaProperties.getPropertiesConPoolSize());
        assertEquals(3, dbgaProperties.getPropertiesDebugLogLevel());
    }

    @Test
    public void savedIsolationLevelIsReadBack() throws Exception {
        File f = dir.newFile();
        dbgaProperties.saveProperties(f);
        try {
            dbgaProperties.loadProperties(f);
            assertEquals(Connection.TRANSACTION_READ_COMMITTED, dbgaProperties.getPropertiesTransactionIsolationLevel());
        } finally {
            dbgaProperties.setPropertiesTransactionIsolationLevel("TRANSACTION_READ_COMMITTED");
        }
    }
}
