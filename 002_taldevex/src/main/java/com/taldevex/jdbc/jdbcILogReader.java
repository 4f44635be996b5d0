package com.taldevex.jdbc;

/**
 * A new-row set whose logged rows can be read as a jdbcILogResultSet
 * (jdbcNewRowSet, netJDBCNewRowSet).
 */
public interface jdbcILogReader
{
}
