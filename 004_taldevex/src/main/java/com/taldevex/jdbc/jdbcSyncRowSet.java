package com.taldevex.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
 * <p>A <code>jdbcSyncRowSet</code> is a row set whose reading and writing
 * of data is not implemented.
 */
public class jdbcSyncRowSet extends jdbcRowSet implements jdbc20ISyncRowSet
{

    /**
     * Always throws; reading is not implemented.
     */
    public void readData(jdbc20IRowSetInternal ainternal) throws SQLException {
        throw new SQLException("NOT YET IMPLEMENTED: readData");
    }

    /**
     * Always throws; writing is not implemented.
     */
    public boolean writeData(jdbc20IRowSetInternal ainternal) throws SQLException {
        throw new SQLException("NOT YET IMPLEMENTED: writeData");
    }

    /**
     * Default constructor
     */
    public jdbcSyncRowSet() throws SQLException
    {
        super();
    }

    /**
     * Creates a row set from the given rows and metadata.
     */
    public jdbcSyncRowSet(Vector avector, ResultSetMetaData ametadata) throws SQLException
    {
        // Rows and metadata are passed unchanged to jdbcRowSet.
        super(avector, ametadata);
    }


}
