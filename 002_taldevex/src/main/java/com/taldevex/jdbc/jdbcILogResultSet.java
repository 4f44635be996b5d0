package com.taldevex.jdbc;

/**
 * A result set over the logged rows of a new-row set (jdbcLogResultSet), as
 * returned by the new-row sets' getLogResultSet.
 */
public interface jdbcILogResultSet
{
}
