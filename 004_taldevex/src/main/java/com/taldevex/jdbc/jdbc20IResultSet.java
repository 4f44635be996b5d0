package com.taldevex.jdbc;

/**
 * The JDBC 2.0 result set, as the row set interfaces of this package extend it.
 */
public interface jdbc20IResultSet extends java.sql.ResultSet
{
}
