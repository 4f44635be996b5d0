package com.taldevex.jdbc;

import com.taldevex.api.apiBindParameter;
import com.taldevex.api.apiBindParameterBinary;
import com.taldevex.api.apiBindParameterInputStream;
import com.taldevex.api.apiBindParameterString;
import com.taldevex.api.apiConnection;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sql.sqlDataTypeConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;

/**
 * <P> A <b><i>jdbcPreparedStatement</i></b> object that extends 
 * <b><i>jdbcStatement</i></b>, provides methods such as <b><i>setBoolean</i></b>
 * and <b><i>setInt</i></b> to insert values into the statement such that you do not 
 * have to pass in the whole command string each time you execute the statement.
 * <HR>
 *
 * @see com.taldevex.jdbc.jdbcStatement
 *
 */

public class jdbcPreparedStatement extends jdbcStatement implements PreparedStatement
{
	/**
	 * Pending binds collected by the set methods. bindVariables moves them into m_apiStatement and
	 * empties this vector.
	 */
	protected BindVector m_binds;
	// maps java.sql.Types values to the internal SQL type codes
	private static com.taldevex.collxn.collxnHashtable m_TypeMappings;
	static {
		m_TypeMappings = new com.taldevex.collxn.collxnHashtable();
		// Several JDBC types share an internal code: TINYINT and SMALLINT both map to SQLSmallInt,
		// INTEGER and BIGINT to SQLInteger, BIT and BOOLEAN to SQLBoolean, and every binary type and
		// BLOB to SQLBlob.
		m_TypeMappings.put(new Integer(java.sql.Types.TINYINT), new Integer(sqlDataTypeConstants.SQLSmallInt));
		m_TypeMappings.put(new Integer(java.sql.Types.SMALLINT), new Integer(sqlDataTypeConstants.SQLSmallInt));
		m_TypeMappings.put(new Integer(java.sql.Types.INTEGER), new Integer(sqlDataTypeConstants.SQLInteger));	
		m_TypeMappings.put(new Integer(java.sql.Types.BIGINT), new Integer(sqlDataTypeConstants.SQLInteger));	
		m_TypeMappings.put(new Integer(java.sql.Types.REAL), new Integer(sqlDataTypeConstants.SQLReal));	
		m_TypeMappings.put(new Integer(java.sql.Types.FLOAT), new Integer(sqlDataTypeConstants.SQLFloat));	
		m_TypeMappings.put(new Integer(java.sql.Types.DOUBLE), new Integer(sqlDataTypeConstants.SQLDoublePrecision));	
		m_TypeMappings.put(new Integer(java.sql.Types.NUMERIC), new Integer(sqlDataTypeConstants.SQLNumeric));	
		m_TypeMappings.put(new Integer(java.sql.Types.DECIMAL), new Integer(sqlDataTypeConstants.SQLDecimal));	
		m_TypeMappings.put(new Integer(java.sql.Types.CHAR), new Integer(sqlDataTypeConstants.SQLCharacter));	
		m_TypeMappings.put(new Integer(java.sql.Types.VARCHAR), new Integer(sqlDataTypeConstants.SQLVarChar));	
		m_TypeMappings.put(new Integer(java.sql.Types.LONGVARCHAR), new Integer(sqlDataTypeConstants.SQLClob));	
		m_TypeMappings.put(new Integer(java.sql.Types.DATE), new Integer(sqlDataTypeConstants.SQLDate));	
		m_TypeMappings.put(new Integer(java.sql.Types.TIME), new Integer(sqlDataTypeConstants.SQLTime));	
		m_TypeMappings.put(new Integer(java.sql.Types.TIMESTAMP), new Integer(sqlDataTypeConstants.SQLTimestamp));	
		m_TypeMappings.put(new Integer(java.sql.Types.BINARY), new Integer(sqlDataTypeConstants.SQLBlob));	
		m_TypeMappings.put(new Integer(java.sql.Types.BIT), new Integer(sqlDataTypeConstants.SQLBoolean));	
		m_TypeMappings.put(new Integer(java.sql.Types.VARBINARY), new Integer(sqlDataTypeConstants.SQLBlob));	
		m_TypeMappings.put(new Integer(java.sql.Types.LONGVARBINARY), new Integer(sqlDataTypeConstants.SQLBlob));	
		m_TypeMappings.put(new Integer(java.sql.Types.BOOLEAN), new Integer(sqlDataTypeConstants.SQLBoolean));	
		m_TypeMappings.put(new Integer(java.sql.Types.BLOB), new Integer(sqlDataTypeConstants.SQLBlob));	
		m_TypeMappings.put(new Integer(java.sql.Types.CLOB), new Integer(sqlDataTypeConstants.SQLClob));	
		// These identity entries let an already translated binary code (30) or LONGVARCHAR code
		// (40) pass through translation again.
		m_TypeMappings.put(new Integer(sqlDataTypeConstants.SQLBlob), new Integer(sqlDataTypeConstants.SQLBlob));	
		m_TypeMappings.put(new Integer(sqlDataTypeConstants.SQLClob), new Integer(sqlDataTypeConstants.SQLClob));	
	}	

	/**
	 * <P>Sets the value of a parameter using an object. The object's class 
	 * must be an object type corresponding to <b>targetSqlType</b>.
	 * 
	 * <P>The default method uses the specified sql types or defaults to sql types 
	 * corresponding 
	 * to the Java sql types.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x					The object containing the input parameter 
	 * value
	 * @param targetSqlType		The SQL type to be sent to the database.
	 * @exception SQLException	on connection failures
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType) 
		throws SQLException
	{
		// No length is given here, so a stream for a binary or LONGVARCHAR target is read whole
		// first and its length passed on; other values use a length of 0.
		if (x instanceof InputStream && (targetSqlType == Types.VARBINARY || targetSqlType == Types.LONGVARBINARY
			|| targetSqlType == Types.BINARY || targetSqlType == Types.LONGVARCHAR)) {
			byte[] b;
			try {
				b = ((InputStream) x).readAllBytes();
			}
			catch (IOException e) {
				throw new SQLException(e.toString());
			}
			setObject(parameterIndex, new ByteArrayInputStream(b), targetSqlType, b.length);
			return;
		}
		setObject(parameterIndex, x, targetSqlType, 0);	
	}

	/**
	 * <P>Sets the value of a parameter using an java.sql.Timestamp object.	
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x					The java.sql.Timestamp value that will be set to 
	 * 							parameter
	 * @exception SQLException	on connection failures
	 */
	public void setTimestamp(int parameterIndex, java.sql.Timestamp x) 
		throws SQLException
	{
		if (x == null) {
			setNull(parameterIndex, Types.TIMESTAMP);
			return;
		}
		int nativeType = translateJavaSQLTypeToSQLStandard(java.sql.Types.TIMESTAMP);
		// Sent as text from Timestamp.toString, fractional seconds included.
		m_binds.setBind(new apiBindParameterString(parameterIndex - 1, nativeType, x.toString()));
	}

	/**
	 * <P>Sets the value of a parameter using an object. The type of the object 
	 * must be an object type corresponding to <b>targetSqlType</b>.
	 * 
	 * <P>The default method uses the specified sql types or defaults to sql types 
	 * corresponding 
	 * to the Java sql types.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x					The object containing the input parameter 
	 * value
	 * @exception SQLException	on connection failures
	 */
	public void setObject(int parameterIndex, Object x) 
		throws SQLException
	{
		// The type is chosen from the runtime class. Unlisted classes such as Long or Boolean, and
		// null, go as VARCHAR, so a null ends in setNull with VARCHAR.
		if (x instanceof java.sql.Timestamp) {
			setObject(parameterIndex, x, Types.TIMESTAMP);
		}
		else if (x instanceof java.sql.Time)
		{
			setObject(parameterIndex, x, Types.TIME);
		}
		else if (x instanceof java.sql.Date)
		{
			setObject(parameterIndex, x, Types.DATE);
		}
		else if (x instanceof Integer)
		{
			setObject(parameterIndex, x, Types.INTEGER);
		}
		else if (x instanceof Float)
		{
			setObject(parameterIndex, x, Types.FLOAT);
		}
		else if (x instanceof Double)
		{
			setObject(parameterIndex, x, Types.DOUBLE);
		}
		else if (x instanceof String)
		{
			setObject(parameterIndex, x, Types.VARCHAR);
		}
		else if (x instanceof BigDecimal)
		{
			setObject(parameterIndex, x, Types.DECIMAL);
		}
		else if (x instanceof byte[])
		{
			setBytes(parameterIndex, (byte[]) x);
		}
		else {
			setObject(parameterIndex, x, Types.VARCHAR);
		}
	}

	/**
	 * <P>Sets the value of a parameter from a double.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x					The double value to bind
	 * @exception SQLException	on connection failures
	 */
	public void setDouble(int parameterIndex, double x) 
		throws SQLException
	{

		// Double.toString can yield forms such as "1.0E10" or "NaN".
		int nativeType = translateJavaSQLTypeToSQLStandard(java.sql.Types.DOUBLE);
		m_binds.setBind(new apiBindParameterString(parameterIndex - 1, nativeType, Double.toString(x)));

	}

	/**
	 * Closes the prepared statement and all it's associated objects.
	 * 
	 * @exception SQLException	on connection failures
	 */
	public void close() throws SQLException
	{
		// Pending binds are cleared first, while m_apiStatement is still in place.
		clearParameters();
		super.close();
	}

	/**
	 * <P>Call this method to execute the statement.
	 * 
	 * @return 	true if result set was returned, false if not.
	 *			
	 * @exception SQLException	on connection failures
	 */
	public boolean execute() throws SQLException 
	{
		// Returns false for updates, because executeQuery returns null when no result set is
		// produced.
		if(executeQuery() == null) 
		{
			return false;	// result set wasn't generated
		}
		return true;		// result set generated
	}

	/* helper method for the input stream type bind variables */
	private void setInputStream(int parameterIndex, int targetSqlType, InputStream x, int length)
		throws SQLException
	{
		try
		{
			// Values of 4096 bytes or more are streamed with the command type; smaller ones are
			// read into a buffer. So 4095 bytes are buffered and 4096 are streamed.
			if (length >= 4096)	
			{
				m_binds.setBind(new apiBindParameterInputStream(parameterIndex - 1, targetSqlType, x, length, getCommandType()));
			}
			else {
				// 30 is the internal binary type
				if (targetSqlType == sqlDataTypeConstants.SQLBlob) 
				{
					m_binds.setBind(new apiBindParameterBinary(parameterIndex - 1, sqlDataTypeConstants.SQLBinary, x, length));
				}
				else	
					m_binds.setBind(new apiBindParameterString(parameterIndex - 1, java.sql.Types.VARCHAR, x, length, null));
			}
		}
		catch (dbexcpException e) {
			throw e.getSQLException();
		}
	}

	/**
	 * <P>Call this method to execute the statement.
	 * 
	 * @return 	the number of affected rows
	 *			
	 * @exception SQLException	on connection failures
	 */
	public int executeUpdate() throws SQLException
	{
		// Returns m_rowCount as left by the execution above.
		executeQuery();
		return m_rowCount;
	}

	/**
	 * Electronically communicates a query string to the target database, 
	 * returning a result set of zero or more tuples.
	 *
	 * @return 			the result set that contains tuples returned by the query
	 * @exception 		SQLException		on connection failures
	 * @see				com.taldevex.jdbc.jdbcStatement#executeQuery
	 * @see				com.taldevex.jdbc.jdbcStatement#executeUpdate
	 * @see				com.taldevex.jdbc.jdbcPreparedStatement#executeUpdate
	 * @see				com.taldevex.jdbc.jdbcPreparedStatement#execute
	 * @see				com.taldevex.jdbc.jdbcStatement#execute
	 */	  
	public ResultSet executeQuery() throws SQLException
	{
		if (m_bClosed) throw new SQLException("This statement is closed");
		try
		{
			// Earlier results and the last run's resources are dropped, then pending binds are
			// attached, then the statement runs. bindVariables empties m_binds, so each run sends
			// only the binds set since the previous run.
			clearResultSets();
			m_apiStatement.releaseResources();
			bindVariables();
			m_apiStatement.execute();
			return super.processResults();
		}
		catch (dbexcpException x) {
			throw x.getSQLException();
		}
	}

	/**
	 * <P>Sets the value of a parameter from an integer.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x					The integer value to bind
	 * @exception SQLException	on connection failures
	 */
	public void setInt(int parameterIndex, int x) 
		throws SQLException
	{
		int nativeType = translateJavaSQLTypeToSQLStandard(java.sql.Types.INTEGER);
		// parameterIndex is 1-based per JDBC while the bind index is 0-based, so parameter 1 binds
		// at 0.
		m_binds.setBind(new apiBindParameterString(parameterIndex - 1, nativeType,  Integer.toString(x)));
	}

	/**
	 * <P>Sets the value of a parameter from an java.sql.Date.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x							The java.sql.Date value to bind
	 * @exception SQLException	on connection failures
	 */
	public void setDate(int parameterIndex, java.sql.Date x) 
		throws SQLException
	{
		if (x == null) {
			setNull(parameterIndex, Types.DATE);
			return;
		}
		int nativeType = translateJavaSQLTypeToSQLStandard(java.sql.Types.DATE);
		m_binds.setBind(new apiBindParameterString(parameterIndex - 1, nativeType, x.toString()));
	}

	/**
	 * <P>Sets the value of a parameter from a String.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x							The String value to bind
	 * @exception SQLException	on connection failures
	 */
	public void setString(int parameterIndex, String x) 
		throws SQLException
	{
		// A null String is routed through setNull as VARCHAR.
		if (x == null) {
			setNull(parameterIndex, Types.VARCHAR);
			return;
		}
		int nativeType = translateJavaSQLTypeToSQLStandard(java.sql.Types.VARCHAR);
		m_binds.setBind(new apiBindParameterString(parameterIndex - 1, nativeType, x));
	}

	/**
	 * Constructs a jdbcPreparedStatement object with the given SQL string.
	 * 
	 * @param apiConn						<b><i>apiConnection</i></b> object
	 * @param sql								sql command to be prepared
	 * @exception SQLException	on connection failures
	 */
	public jdbcPreparedStatement(apiConnection apiConn, String sql)
		throws SQLException
	{
		super(apiConn);
		m_sql = sql;
		try 
		{
			// A prepare failure surfaces as SQLException before m_binds is created.
			m_apiStatement = m_apiConnection.prepareStatement(sql);
		}
		catch (dbexcpException e) 
		{
			throw e.getSQLException();
		}
		m_binds = new BindVector();
		return;
	}

	/**
	 * Creates a prepared statement of the given connection.
	 */
	public jdbcPreparedStatement(jdbcConnection conn, int seqNum, String sql)
		throws SQLException
	{
		this(conn.getApiConnection(), sql);
		m_Connection = conn;
	}

	/**
	 * The result sets are always forward-only and read-only, so the requested type and
	 * concurrency are not kept.
	 */
	public jdbcPreparedStatement(jdbcConnection conn, int seqNum, String sql,
		int resultSetType, int resultSetConcurrency) throws SQLException
	{
		this(conn, seqNum, sql);
	}

	/**
	 * <P>Sets the value of a parameter from a java.sql.Time.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x							The java.sql.Time value to bind
	 * @exception SQLException	on connection failures
	 */
	public void setTime(int parameterIndex, java.sql.Time x) 
		throws SQLException
	{
		if (x == null) {
			setNull(parameterIndex, Types.TIME);
			return;
		}
		int nativeType = translateJavaSQLTypeToSQLStandard(java.sql.Types.TIME);
		m_binds.setBind(new apiBindParameterString(parameterIndex - 1, nativeType, x.toString()));
	}

	/**
	 * <P>Sets the value of a parameter from to Null.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param nullType				The java.sql.Type value indicating null type
	 * @exception SQLException	on connection failures
	 */
	public void setNull(int parameterIndex, int nullType) 
		throws SQLException
	{
		int nativeType = translateJavaSQLTypeToSQLStandard(nullType);
		// A null value with the translated type denotes SQL NULL. A nullType missing from the
		// table, such as Types.OTHER, throws SQLException.
		m_binds.setBind(new apiBindParameterString(parameterIndex - 1, nativeType, null));
	}

	/**
	 * <P>Sets the value of a parameter to a boolean value.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x							The boolean value to bind
	 * @exception SQLException	on connection failures
	 */
	public void setBoolean(int parameterIndex, boolean x) 
		throws SQLException
	{
		int nativeType = translateJavaSQLTypeToSQLStandard(java.sql.Types.BIT);
		// Bound as the text "true" or "false".
		m_binds.setBind(new apiBindParameterString(parameterIndex - 1, nativeType, (new Boolean(x)).toString() ));
	}

	/**
	 * <P>Sets the value of a parameter from a byte value.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x							The byte value to bind
	 * @exception SQLException	on connection failures
	 */
	public void setByte(int parameterIndex, byte x)
		throws SQLException
	{
		int nativeType = translateJavaSQLTypeToSQLStandard(java.sql.Types.TINYINT);
		// The cast keeps the sign, so byte 0xFF binds as "-1".
		m_binds.setBind(new apiBindParameterString(parameterIndex - 1, nativeType, Integer.toString((int) x)));
	}

	/**
	 * <P>Sets the value of a parameter from a float.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x							The float value to bind
	 * @exception SQLException	on connection failures
	 */
	public void setFloat(int parameterIndex, float x) 
		throws SQLException
	{
		int nativeType = translateJavaSQLTypeToSQLStandard(java.sql.Types.FLOAT);
		// Widened to double first, so 0.1f binds as "0.10000000149011612", not "0.1".
		m_binds.setBind(new apiBindParameterString(parameterIndex - 1, nativeType, Double.toString((double) x)));
	}

	/**
	 * <P>Sets the value of a parameter from a InputStream.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x							The InputStream value to bind
	 * @param length				the number of bytes to read
	 * @exception SQLException	on connection failures
	 */
	public void setAsciiStream(int parameterIndex, InputStream x, int length) 
		throws SQLException
	{
		// LONGVARCHAR translates to 40. Small streams are therefore read as VARCHAR strings, and
		// large ones are streamed.
		setInputStream(parameterIndex, translateJavaSQLTypeToSQLStandard(java.sql.Types.LONGVARCHAR), x, length);
	}

	/**
	 * <P>Sets the value of a parameter from a long.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x							The long value to bind
	 * @exception SQLException	on connection failures
	 */
	public void setLong(int parameterIndex, long x) 
		throws SQLException
	{
		int nativeType = translateJavaSQLTypeToSQLStandard(java.sql.Types.BIGINT);
		// BIGINT shares INTEGER's internal code 4, but the full long text is sent, for example
		// "9223372036854775807".
		m_binds.setBind(new apiBindParameterString(parameterIndex - 1, nativeType, Long.toString(x)));
	}

	/**
	 * <P>Binds the stream the same way as setAsciiStream.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x							The InputStream value to bind
	 * @param length				the number of bytes to read
	 * @exception SQLException
	 */
	public void setUnicodeStream(int parameterIndex, InputStream x, int length) 
		throws SQLException
	{
		/* delegates to setAsciiStream */
		setAsciiStream(parameterIndex, x, length);
	}

	/**
	 * Clears all of the current parameter bindings.
	 * 
	 * @exception SQLException	on connection failures
	 */
	public void clearParameters() throws SQLException
	{
		// The local binds are emptied even when there is no statement to clear.
		m_binds.removeAllElements();
		try
		{
			if (m_apiStatement == null) return;
			m_apiStatement.clearBindParameters();
		}
		catch (dbexcpException e) {
			throw e.getSQLException();
		}
	}

	/**
	 * <p>Used to translate and map external type representation to Pointbase
	 * internal SQL standard representation before making internal API calls.		
	 * 
	 * @param javaSqlType		java sql type
	 * @return the internal SQL type code
	 * @exception SQLException if the type has no mapping
	 */
	static int translateJavaSQLTypeToSQLStandard(int javaSqlType)
		throws SQLException
	{
		try {
			Integer javaSqlTypeToken = (Integer) m_TypeMappings.get(new Integer(javaSqlType));
			// An unmapped type raises 25006, which is converted to SQLException for JDBC callers.
			if (javaSqlTypeToken == null)
				throw new dbexcpException(dbexcpException.dbexcpNotSupported,
										  "Cannot Bind a Java SQL Type that is not a SQL standard type: " + javaSqlType);
			return javaSqlTypeToken.intValue();
		}
		catch (dbexcpException e) {
			throw e.getSQLException();
		}
	}	

	/**
	 * <P>Sets the value of a parameter from an array of bytes.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x							The array of bytes value to bind
	 * @exception SQLException	on connection failures
	 */
	public void setBytes(int parameterIndex, byte[] x) 
		throws SQLException
	{
		// Uses the same 4096 threshold as setInputStream. Larger arrays are wrapped in a stream so
		// they take the streamed path. A null array is routed through setNull as VARBINARY.
		if (x == null) {
			setNull(parameterIndex, Types.VARBINARY);
			return;
		}
		if (x.length < 4096) 
		{	// can fit in a buffer
			m_binds.setBind(new apiBindParameterBinary(parameterIndex - 1, sqlDataTypeConstants.SQLBinary, x));
		}
		else
		{
			setInputStream(parameterIndex, translateJavaSQLTypeToSQLStandard(java.sql.Types.LONGVARBINARY), 
						   (InputStream)(new ByteArrayInputStream(x)), x.length);
		}
	}


	/* connect all the bind variables */
	protected void bindVariables() throws dbexcpException
	{
		// Binds are attached in the order they sit in m_binds.
		Enumeration e = m_binds.elements();
		while (e.hasMoreElements())
		{
			apiBindParameter bind = (apiBindParameter)e.nextElement();
			m_apiStatement.bind(bind);
		}
		m_binds.removeAllElements();
	}

	/**
	 * <P>Sets the value of a parameter from a BigDecimal.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x							The BigDecimal value to bind
	 * @exception SQLException	on connection failures
	 */
	public void setBigDecimal(int parameterIndex, BigDecimal x) 
		throws SQLException
	{
		if (x == null) {
			setNull(parameterIndex, Types.NUMERIC);
			return;
		}
		int nativeType = translateJavaSQLTypeToSQLStandard(java.sql.Types.NUMERIC);
		// Bound as NUMERIC here, whereas setObject with a BigDecimal sends DECIMAL.
		m_binds.setBind(new apiBindParameterString(parameterIndex - 1, nativeType, x.toString()));
	}


	/**
	 * <P>Sets the value of a parameter from a InputStream.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x							The InputStream value to bind
	 * @param length				the number of bytes to read
	 * @exception SQLException	on connection failures
	 */
	public void setBinaryStream(int parameterIndex, InputStream x, int length) 
		throws SQLException
	{
		// length selects between buffered binary and streamed binding, as in setInputStream.
		setInputStream(parameterIndex, translateJavaSQLTypeToSQLStandard(java.sql.Types.LONGVARBINARY), x, length);
	}

	/**
	 * <P>Sets the value of a parameter from a short.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x							The short value to bind
	 * @exception SQLException	on connection failures
	 */
	public void setShort(int parameterIndex, short x) 
		throws SQLException
	{
		int nativeType = translateJavaSQLTypeToSQLStandard(java.sql.Types.SMALLINT);
		// The short is widened to int, so the text is its signed decimal value.
		m_binds.setBind(new apiBindParameterString(parameterIndex - 1, nativeType, Integer.toString(x)));
	}

	/**
	 * <P>Sets the value of a parameter using an object. The object's class 
	 * must be an object type corresponding to <b>targetSqlType</b>.
	 * 
	 * <P>The default method uses the specified sql types or defaults to sql types 
	 * corresponding 
	 * to the Java sql types.
	 * 
	 * @param parameterIndex	The first parameter is 1, the second is 2, ...
	 * @param x					The object containing the input parameter 
	 * value
	 * @param targetSqlType		The SQL type to be sent to the database.
	 * @param targetSqlArg2		for stream types, the number of bytes to read;
	 * 				for all other types this value is ignored.
	 * @exception SQLException	on connection failures
	 */
	public void setObject(int parameterIndex, Object x, int targetSqlType, int targetSqlArg2) throws SQLException
	{ 
		// null becomes setNull with targetSqlType, which must therefore be in the type table.
		if (x == null) {
			setNull(parameterIndex, targetSqlType); 
			return;
		}
		switch(targetSqlType) {
			case Types.OTHER:
				{
					// Objects for Types.OTHER are written with Java serialization and bound as
					// binary bytes.
					if (x instanceof Serializable)
					{
						try
						{
							ByteArrayOutputStream os = new ByteArrayOutputStream();
							ObjectOutputStream oos = new ObjectOutputStream(os);
							oos.writeObject(x);
							oos.flush();
							// Flushing and closing before toByteArray ensures all buffered object
							// data is in os.
							oos.close();
							byte[] b = os.toByteArray();
							m_binds.setBind(new apiBindParameterBinary(parameterIndex - 1, sqlDataTypeConstants.SQLBinary, b));
						}
						catch (IOException e)
						{
							// Only the text of the IOException is kept.
							throw new SQLException(e.toString());
						}
					}
					else throw new SQLException("Object " + x.getClass().getName() + " not serializable");
				}
				break;
			case Types.TIMESTAMP:	
				{
					String str = x.toString();
					// These cases pass targetSqlType without translation. The table maps DATE,
					// TIME and TIMESTAMP to their own JDBC codes, so the result is the same code.
					m_binds.setBind(new apiBindParameterString(parameterIndex - 1, targetSqlType, str));
					break;
				}
			case Types.TIME:	
				{
					String str = x.toString();
					if (x instanceof java.sql.Timestamp) {
						// Drops the 11-character "yyyy-mm-dd " prefix of a Timestamp, keeping the
						// time and the fractional seconds.
						str = x.toString().substring("yyyy-mm-dd ".length());
					}
					m_binds.setBind(new apiBindParameterString(parameterIndex - 1, targetSqlType, str));
					break;
				}
			case Types.DATE:	
				{
					String str = x.toString();
					if (x instanceof java.sql.Timestamp) {
						// Keeps only the first 10 characters of a Timestamp, the date part.
						str = x.toString().substring(0, "yyyy-mm-dd".length());
					}
					m_binds.setBind(new apiBindParameterString(parameterIndex - 1, targetSqlType, str));
					break;
				}
			// Fall-through: a byte[] goes as setBytes, an InputStream through setInputStream, anything
			// else as setString with its text.
			case Types.VARBINARY:;
			case Types.LONGVARBINARY:;
			case Types.BINARY:
			case Types.LONGVARCHAR:
				if (x instanceof byte[])
				{
					setBytes(parameterIndex, (byte[]) x);
				}
				else if (x instanceof InputStream)
				{
					setInputStream(parameterIndex, translateJavaSQLTypeToSQLStandard(targetSqlType), (InputStream)x, targetSqlArg2);
				}
				else
				{
					setString(parameterIndex, x.toString());
				}
				/* targetSqlArg2 is the stream length */
				break;
			// Sends the value's toString text with the type code as given. For CHAR, VARCHAR,
			// INTEGER, DOUBLE and DECIMAL the table maps the code to itself, matching the typed
			// setters.
			default: 
				{
					if (x == null) { 
						m_binds.setBind(new apiBindParameterString(parameterIndex - 1, targetSqlType, null));
					} else {
						m_binds.setBind(new apiBindParameterString(parameterIndex - 1, targetSqlType, x.toString()));
					}
				}
		}
	}

	/**
	 * The type name is ignored.
	 */
	public void setNull(int parameterIndex, int sqlType, String typeName)
		throws SQLException
	{
		setNull(parameterIndex, sqlType);
	}

	/**
	 * The <code>Calendar</code> object is ignored.
	 */
	public void setDate(int parameterIndex, java.sql.Date x, java.util.Calendar cal)
		throws SQLException
	{
		setDate(parameterIndex, x);
	}

	/**
	 * The <code>Calendar</code> object is ignored.
	 */
	public void setTime(int parameterIndex, java.sql.Time x, java.util.Calendar cal)
		throws SQLException
	{
		setTime(parameterIndex, x);
	}

	/**
	 * The <code>Calendar</code> object is ignored.
	 */
	public void setTimestamp(int parameterIndex, java.sql.Timestamp x, java.util.Calendar cal)
		throws SQLException
	{
		setTimestamp(parameterIndex, x);
	}

	public void addBatch() throws SQLException
	{
		String s[] = { "addBatch" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.ResultSetMetaData getMetaData() throws SQLException
	{
		String s[] = { "getMetaData" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.ParameterMetaData getParameterMetaData() throws SQLException
	{
		String s[] = { "getParameterMetaData" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setArray(int p1, java.sql.Array p2) throws SQLException
	{
		String s[] = { "setArray" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setAsciiStream(int p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "setAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setAsciiStream(int p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "setAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setBinaryStream(int p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "setBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setBinaryStream(int p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "setBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setBlob(int p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "setBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setBlob(int p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "setBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setBlob(int p1, java.sql.Blob p2) throws SQLException
	{
		String s[] = { "setBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setCharacterStream(int p1, java.io.Reader p2, int p3) throws SQLException
	{
		// the characters are read into a string bind, as setString binds them (the network
		// driver sends long strings this way)
		if (p2 == null) {
			setNull(p1, Types.LONGVARCHAR);
			return;
		}
		try {
			int nativeType = translateJavaSQLTypeToSQLStandard(java.sql.Types.VARCHAR);
			m_binds.setBind(new apiBindParameterString(p1 - 1, nativeType, p2, p3));
		}
		catch (dbexcpException e) {
			throw e.getSQLException();
		}
	}

	public void setCharacterStream(int p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "setCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setCharacterStream(int p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "setCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setClob(int p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "setClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setClob(int p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "setClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setClob(int p1, java.sql.Clob p2) throws SQLException
	{
		String s[] = { "setClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setNCharacterStream(int p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "setNCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setNCharacterStream(int p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "setNCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setNClob(int p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "setNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setNClob(int p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "setNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setNClob(int p1, java.sql.NClob p2) throws SQLException
	{
		String s[] = { "setNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setNString(int p1, String p2) throws SQLException
	{
		String s[] = { "setNString" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setRef(int p1, java.sql.Ref p2) throws SQLException
	{
		String s[] = { "setRef" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setRowId(int p1, java.sql.RowId p2) throws SQLException
	{
		String s[] = { "setRowId" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setSQLXML(int p1, java.sql.SQLXML p2) throws SQLException
	{
		String s[] = { "setSQLXML" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setURL(int p1, java.net.URL p2) throws SQLException
	{
		String s[] = { "setURL" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}
}
