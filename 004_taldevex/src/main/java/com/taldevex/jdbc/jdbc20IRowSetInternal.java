/*
 * Declares access to a rowset's parameters, connection, original data and original row, and a way
 * to give it metadata as a jdbc20IRowSetMetaData.
 */
package com.taldevex.jdbc;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * INTERFACE for JDBC2.0
 */
public interface jdbc20IRowSetInternal
{
	Object[] getParams() throws SQLException;
	
	Connection getConnection() throws SQLException;

	jdbc20IResultSet getOriginal() throws SQLException;
	
	jdbc20IResultSet getOriginalRow() throws SQLException;

	void setMetaData(jdbc20IRowSetMetaData ms) throws SQLException;


}
