/*
 * Declares the rowset contract on top of jdbc20IResultSet: index-based setters for command
 * parameters, setters and getters for command and connection properties, execute, and listener
 * registration. Only signatures are declared here, so all behaviour comes from the implementing
 * class. Array, Blob, Clob, Ref, type-map and listener values are typed as Object rather than as
 * the matching java.sql types. Each method is declared to throw SQLException.
 */
package com.taldevex.jdbc;

import java.io.Reader;
import java.sql.SQLException;
import java.util.Calendar;

public interface jdbc20IRowSet extends jdbc20IResultSet 
{

	public boolean isReadOnly() throws SQLException;

	/**
	 * The value is typed Object, so the compiler accepts any value here. The same holds for
	 * setBlob, setClob, setRef, setTypeMap and the listener methods.
	 */
	void setArray(int parameterIndex, Object x) throws SQLException;

	void setAsciiStream(int parameterIndex, java.io.InputStream x,
						int length) throws SQLException;

	void setBigDecimal(int parameterIndex,
					   java.math.BigDecimal x) throws SQLException;

	void setBinaryStream(int parameterIndex, java.io.InputStream x,
						 int length) throws SQLException;

	void setBlob(int i, Object x) throws SQLException;

	void setBoolean(int parameterIndex, boolean x) throws SQLException;

	void setByte(int parameterIndex, byte x) throws SQLException;

	void setBytes(int parameterIndex, byte x[]) throws SQLException;

	void setCharacterStream(int parameterIndex, Reader reader,
							int length) throws SQLException;

	void setClob(int i, Object x) throws SQLException;

	void setCommand(String cmd) throws SQLException;

	void setConcurrency(int value) throws SQLException;

	void setDate(int parameterIndex, java.sql.Date x) throws SQLException;

	void setDate(int parameterIndex, java.sql.Date x,
				 Calendar cal) throws SQLException;

	void setDataSourceName(String dsn) throws SQLException;

	void setDouble(int parameterIndex, double x) throws SQLException;

	void setEscapeProcessing(boolean processEscapes) throws SQLException;

	/**
	 * Declared without arguments here. jdbc20ISyncRowSet adds an overload that takes a Connection.
	 */
	void execute() throws SQLException;

	void setFloat(int parameterIndex, float x) throws SQLException;

	void setInt(int parameterIndex, int x) throws SQLException;

	void setLong(int parameterIndex, long x) throws SQLException;

	void setMaxFieldSize(int max) throws SQLException;

	void setMaxRows(int value) throws SQLException;

	void setNull(int paramIndex, int sqlType) throws SQLException;

	/**
	 * Same as the two-argument setNull, with a type name as well as the int type code.
	 */
	void setNull(int paramIndex, int sqlType,
				 String typeName) throws SQLException;

	void setObject(int parameterIndex, Object x) throws SQLException;

	void setObject(int parameterIndex, Object x,
				   int targetSqlType) throws SQLException;

	void setPassword(String pass) throws SQLException;

	void setQueryTimeout(int seconds) throws SQLException;

	void setReadOnly(boolean value) throws SQLException;

	void setRef(int i, Object x) throws SQLException;

	void setShort(int parameterIndex, short x) throws SQLException;

	/**
	 * Most of the getters from here match a setter above, such as getMaxRows for setMaxRows.
	 * setConcurrency and setType have no getter declared in this interface.
	 */
	String getPassword() throws SQLException;

	String getDataSourceName() throws SQLException;

	int getMaxFieldSize() throws SQLException;

	int getMaxRows() throws SQLException;

	int getTransactionIsolation() throws SQLException;

	String getURL() throws SQLException;

	String getUsername() throws SQLException;

	int getQueryTimeout() throws SQLException;

	void setString(int parameterIndex, String x) throws SQLException;

	void setTime(int parameterIndex, java.sql.Time x) throws SQLException;

	void setTime(int parameterIndex, java.sql.Time x,
				 Calendar cal) throws SQLException;

	void setTimestamp(int parameterIndex,
					  java.sql.Timestamp x) throws SQLException;

	void setTimestamp(int parameterIndex, java.sql.Timestamp x,
					  Calendar cal) throws SQLException;

	void setTransactionIsolation(int isolation) throws SQLException;

	void setTypeMap(Object typeMap) throws SQLException;

	void setURL(String url) throws SQLException;

	void setUsername(String username) throws SQLException;

	void setType(int type) throws SQLException;

	/**
	 * The listener is passed as Object, and removeRowSetListener takes the same type, so the
	 * listener type is not checked at compile time.
	 */
	void addRowSetListener(Object listener) throws SQLException;

	Object getTypeMap() throws SQLException;

	void clearParameters() throws SQLException;

	String getCommand() throws SQLException;

	void removeRowSetListener(Object listener) throws SQLException;

	boolean getEscapeProcessing() throws SQLException;

}
