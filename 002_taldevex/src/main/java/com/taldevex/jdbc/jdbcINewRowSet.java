package com.taldevex.jdbc;

import com.taldevex.collxn.collxnVector;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
 * A new-row set read block by block (jdbcNewRowSet, or netJDBCNewRowSet over
 * the network): nextBlock fetches the next block of rows, and getRows and
 * getUpdatedRows give the rows of that block.
 */
public interface jdbcINewRowSet
{
    ResultSetMetaData[] getMetaDataArray() throws SQLException;

    boolean nextBlock() throws SQLException;

    collxnVector getRows();

    collxnVector getUpdatedRows();
}
