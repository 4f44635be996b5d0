package com.taldevex.jdbc;

import java.sql.SQLException;

/**
 * Fills a row set with data, reached through its internal interface.
 */
public interface jdbc20IRowSetReader
{
	void readData(jdbc20IRowSetInternal p_Caller) throws SQLException;
}
