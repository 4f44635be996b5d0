package com.taldevex.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.taldevex.dbga.dbgaProperties;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The universal driver hands a //NEW/ URL to the new embedded driver, whose two connections of one
 * thread keep their own transactions; a URL property that is no number gives an SQLException.
 */
public class JdbcDriversTest {
    private static final String PRODUCT = jdbcConstants.DATABASE_PRODUCT_NAME.toLowerCase();

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    private static int count(Connection c) throws SQLException {
        ResultSet r = c.createStatement().executeQuery("select count(*) from t1");
        r.next();
        int n = r.getInt(1);
        r.close();
        return n;
    }

    @Test(timeout = 120000)
    public void newDriverConnectionsAndUrlProperties() throws Exception {
        dbgaProperties.setProperty("database.home", home.getRoot().getAbsolutePath(), false);
        Properties user = new Properties();
        user.put("user", "PUBLIC");
        user.put("password", "PUBLIC");

        try {
            new jdbcDriver().connect("jdbc:" + PRODUCT + ":drvtest,new;cache.size=abc", user);
            fail("a cache size that is no number must be refused");
        } catch (SQLException e) {
            assertEquals(78003, e.getErrorCode());
        }

        jdbcUniversalDriver driver = new jdbcUniversalDriver();
        Connection c1 = driver.connect("jdbc:" + PRODUCT + "://NEW/drvtest,new", user);
        try {
            Statement s = c1.createStatement();
            s.executeUpdate("create table t1 (id int, name varchar(20))");
            s.executeUpdate("insert into t1 values (1, 'one')");
            s.executeUpdate("insert into t1 values (2, 'two')");
            c1.commit();
            Connection c2 = driver.connect("jdbc:" + PRODUCT + "://NEW/drvtest", user);
            c1.setAutoCommit(false);
            c2.setAutoCommit(false);
            s.executeUpdate("insert into t1 values (3, 'three')");
            c2.commit();
            c1.rollback();
            assertEquals(2, count(c1));
            c2.close();
            assertEquals(2, count(c1));
            s.close();
        } finally {
            c1.close();
        }
    }
}
