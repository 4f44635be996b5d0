package com.taldevex.jdbc;

import java.sql.SQLException;

/**
 * Writes the changes of a row set back to its data source.
 */
public interface jdbc20IRowSetWriter
{
	/**
	 * @return true if the row set was written
	 */
	boolean writeData(jdbc20IRowSetInternal p_Caller) throws SQLException;
}
