/*
 * Combines the rowset, internal, reader, writer, Serializable and Cloneable contracts into one
 * type. It adds parameter metadata, batching, execution on a given Connection, and population from
 * a ResultSet.
 */
package com.taldevex.jdbc;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

public interface jdbc20ISyncRowSet 
	extends jdbc20IRowSet, 
			jdbc20IRowSetInternal,
			jdbc20IRowSetReader,
			jdbc20IRowSetWriter,
			Serializable, 
			Cloneable 
{
	ResultSetMetaData getParamSetMetaData() throws SQLException;
	
	int getNumberOfRowsPopulated() throws SQLException;
	
	/**
	 * getOriginal and getParams repeat signatures from jdbc20IRowSetInternal, so one implementing
	 * method serves both interfaces.
	 */
	jdbc20IResultSet getOriginal() throws SQLException;
		
	void addBatch() throws SQLException;

	void execute(Connection con) throws SQLException;
	
	void executeBatch(Connection con) throws SQLException;
	
	void populate(ResultSet data) throws SQLException;
	
	void populateParams(ResultSet params) throws SQLException;
	
	boolean wasPopulateCompleted() throws SQLException;
	
	Object[] getParams() throws SQLException;		
}
