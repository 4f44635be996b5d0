/*
 * Implements CallableStatement on top of the prepared statement, for call and return commands.
 * executeQuery pre-binds the OUT markers of a call, then binds and executes. It gathers the OUT
 * values, or the return value, into a one-row jdbcTmpResultSet kept in m_rs and positioned on that
 * row. The index getters read m_rs, and getObject converts a value to the type that
 * registerOutParameter recorded in m_OutTypes, so the order is: register and set parameters,
 * executeQuery, then read values. Methods that select by parameter name, and the stream, LOB and
 * Calendar accessors, throw a feature-not-supported SQLException.
 */
package com.taldevex.jdbc;

import com.taldevex.api.apiConnection;
import com.taldevex.call.callCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defParameter;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expMarker;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseConstants;
import com.taldevex.returnf.returnfCommand;
import com.taldevex.sql.sqlDataTypeConstants;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;

/**
 * Callable statement JDBC classes.
 * The real implementation of a callable statement is in call and returnf.
 */
public class jdbcCallableStatement extends jdbcPreparedStatement
	implements CallableStatement
{
	/**
	 * The results of the single command in this object
	 */
	jdbcTmpResultSet m_rs = null;

	/**
	 * The SQL type and scale registered for each OUT parameter, by parameter index
	 */
	java.util.Hashtable m_OutTypes = new java.util.Hashtable();


		/**
		 * Creates a callable statement for the given SQL
		 */
	public jdbcCallableStatement(apiConnection apiConn, String sql) throws SQLException
	{
		// This sets up nothing of its own. m_rs stays null until executeQuery runs a call or
		// return command, so the index getters need such an executeQuery first.
		super(apiConn, sql);
	}

	/**
	 * Creates a callable statement of the given connection for the given SQL
	 */
	public jdbcCallableStatement(jdbcConnection conn, int seqNum, String sql) throws SQLException
	{
		super(conn, seqNum, sql);
	}

	/**
	 * Same as the three-argument constructor, but it also passes the result set type and
	 * concurrency to the prepared statement.
	 */
	public jdbcCallableStatement(jdbcConnection conn, int seqNum, String sql,
		int resultSetType, int resultSetConcurrency) throws SQLException
	{
		super(conn, seqNum, sql, resultSetType, resultSetConcurrency);
	}

	/*================================================================================
		CallableStatement methods
	================================================================================*/

	/**
	 * @see CallableStatement#registerOutParameter
	 */
	public void registerOutParameter(int parameterIndex,int sqlType) throws SQLException
	{
		// Scale 0 is registered here. A DECIMAL or NUMERIC OUT parameter registered this way comes
		// back from getObject through getBigDecimal with scale 0.
		registerOutParameter(parameterIndex, sqlType, 0);
	}

	/**
	 * @see CallableStatement#registerOutParameter
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException
	{
		// getObject returns the parameter as this type
		m_OutTypes.put(new Integer(parameterIndex), new int[] { sqlType, scale });
	}

	/**
	 * @see CallableStatement#wasNull
	 */
	public boolean wasNull() throws SQLException
	{
		// Reports whether the last value read was SQL NULL
		return m_rs.wasNull();
	}

	/**
	 * @see CallableStatement#getDate
	 */
	public Date getDate(int parameterIndex) throws SQLException
	{
		// Reads column parameterIndex of m_rs's current row. This getter and the other index
		// getters rely on executeQuery having left m_rs on its single row, whose column n is
		// marker n.
		return m_rs.getDate(parameterIndex);
	}

	/**
	 * @see CallableStatement#getInt
	 */
	public int getInt(int parameterIndex) throws SQLException
	{
		return m_rs.getInt(parameterIndex);
	}

	/**
	 * Gets the double
	 */
	public double getDouble(int parameterIndex) throws SQLException
	{

		return m_rs.getDouble(parameterIndex);

	}

	/**
	 * Gets the object at given position
	 */
	public Object getObject(int parameterIndex) throws SQLException
	{
		// The raw value is read first. A null value, or an index that was never registered, is
		// returned unchanged, so registration only changes the Java type of non-null values.
		Object o = m_rs.getObject(parameterIndex);
		// The registration is an int pair: slot 0 holds the java.sql.Types code and slot 1 holds
		// the scale. Registering the same index again replaces the pair.
		int[] t = (int[]) m_OutTypes.get(new Integer(parameterIndex));
		if (o == null || t == null)
			return o;
		// A registered OUT parameter comes back as its registered type
		switch (t[0])
		{
			// Each case reads the same column again through the typed getter, so the conversion is
			// whatever m_rs applies for that getter. For example, after registerOutParameter(2,
			// Types.INTEGER), getObject(2) returns new Integer(getInt(2)).
			case java.sql.Types.INTEGER: return new Integer(getInt(parameterIndex));
			case java.sql.Types.SMALLINT: return new Short(getShort(parameterIndex));
			case java.sql.Types.BIGINT: return new Long(getLong(parameterIndex));
			case java.sql.Types.REAL: return new Float(getFloat(parameterIndex));
			// FLOAT and DOUBLE both map to Double, while REAL maps to Float.
			case java.sql.Types.FLOAT:
			case java.sql.Types.DOUBLE: return new Double(getDouble(parameterIndex));
			case java.sql.Types.DECIMAL:
			// This is the only case that uses the registered scale. For example,
			// registerOutParameter(3, Types.NUMERIC, 2) makes getObject(3) return getBigDecimal(3,
			// 2).
			case java.sql.Types.NUMERIC: return getBigDecimal(parameterIndex, t[1]);
			case java.sql.Types.BIT:
			case java.sql.Types.BOOLEAN: return new Boolean(getBoolean(parameterIndex));
			case java.sql.Types.DATE: return getDate(parameterIndex);
			case java.sql.Types.TIME: return getTime(parameterIndex);
			case java.sql.Types.TIMESTAMP: return getTimestamp(parameterIndex);
			// A registered type with no case here, such as VARCHAR, returns the raw object.
			default: return o;
		}
	}

	/**
	 * Gets the boolean at one position
	 */
	public boolean getBoolean(int parameterIndex) throws SQLException
	{
		return m_rs.getBoolean(parameterIndex);
	}

	/**
	 * @see CallableStatement#getByte
	 */
	public byte getByte(int parameterIndex) throws SQLException
	{

		return m_rs.getByte(parameterIndex);
	}

	/**
	 * @see CallableStatement#getBytes
	 */
	public byte[] getBytes(int parameterIndex) throws SQLException
	{
		return m_rs.getBytes(parameterIndex);
	}

	/**
	 * @see CallableStatement#getFloat
	 */
	public float getFloat(int parameterIndex) throws SQLException
	{
		return m_rs.getFloat(parameterIndex);
	}

	/**
	 * @see CallableStatement#getLong
	 */
	public long getLong(int parameterIndex) throws SQLException
	{
		return m_rs.getLong(parameterIndex);
	}

	/**
	 * @see CallableStatement#getShort
	 */
	public short getShort(int parameterIndex) throws SQLException
	{
		return m_rs.getShort(parameterIndex);
	}

	/**
	 * @see CallableStatement#getString
	 */
	public String getString(int parameterIndex) throws SQLException
	{
		return m_rs.getString(parameterIndex);
	}

	/**
	 * @see CallableStatement#getBigDecimal
	 */
	public BigDecimal getBigDecimal(int parameterIndex, int scale) throws SQLException
	{
		// The index form with an explicit scale is served by m_rs. The one-argument
		// getBigDecimal(int) further down is not supported.
		return m_rs.getBigDecimal(parameterIndex, scale);
	}

	/**
	 * @see CallableStatement#getTime
	 */
	public Time getTime(int parameterIndex) throws SQLException
	{
		return m_rs.getTime(parameterIndex);
	}

	/**
	 * @see CallableStatement#getTimestamp
	 */
	public Timestamp getTimestamp(int parameterIndex) throws SQLException
	{
		return m_rs.getTimestamp(parameterIndex);
	}
	/**
	 * Only call and return commands take the path below. Any other command is run by the prepared
	 * statement as a normal query.
	 */
	public ResultSet executeQuery() throws SQLException
	{
		if (!(
			m_apiStatement.getCommandType() instanceof returnfCommand
			||
			m_apiStatement.getCommandType() instanceof callCommand
			)
		)
		{
			return super.executeQuery();
		}

		// The single row, shared by m_rs and the result set returned
		java.util.Vector rows = new java.util.Vector();
		// Engine errors arrive as dbexcpException and are converted by the catch below. A
		// SQLException from the setters used here propagates unchanged.
		try
		{
			// OUT markers are pre-bound only for a call command. A return command has its value
			// read back from the expression instead.
			if (m_apiStatement.getCommandType() instanceof callCommand)
			{
				// Marker numbers are 1-based, so the counter is bumped before each marker is
				// checked.
				int markerNumber = 0;
				// position indexes the routine's operands and advances for every declared
				// parameter, marker or not, while markerNumber counts markers only. For example,
				// with operands (?, 5, ?), the declared parameters get positions 0, 1 and 2 and
				// marker numbers 1, none and 2.
				int position = 0;
				expRoutine routine = ((callCommand) m_apiStatement.getCommandType()).getRoutine();
				// Declared parameters are paired with operands by position, so the n-th declared
				// parameter is matched with the n-th operand.
				collxnIEnumerator e = routine.getRefRoutine().getParameterList();
				while (e.hasMoreElements())
				{
					defParameter def = (defParameter) e.nextElement();
					// Only a marker argument is bound; a literal one takes no marker number.
					if (!(routine.getOperand(position++) instanceof expMarker))
						continue;
					// markerNumber is incremented before the mode check, so IN and OUT markers
					// share one numbering. For example, with markers (IN, OUT), the OUT one is
					// bound at 2.
					markerNumber++;
					// PARSE_TYPE_OUT is the OUT parameter mode
					if (def.getParameterMode() == parseConstants.PARSE_TYPE_OUT)
					{
						// Pre-bind OUT parameters: the numeric types get 0 for a Java method's
						// wrapper, all others and those of an SQL body (language PARSE_TYPE_SQL) NULL
						switch (routine.getRefRoutine().getRoutine().getLanguage() == parseConstants.PARSE_TYPE_SQL ? 0 : def.getParameterDataType().getType())
						{
						   // For a routine whose language is not PARSE_TYPE_SQL, the parameter's
						   // engine type code selects the case.
						   case sqlDataTypeConstants.SQLNumeric:
						   case sqlDataTypeConstants.SQLDecimal:
						   case sqlDataTypeConstants.SQLInteger:
						   case sqlDataTypeConstants.SQLSmallInt:
						   case sqlDataTypeConstants.SQLFloat:
						   case sqlDataTypeConstants.SQLReal:
						   case sqlDataTypeConstants.SQLDoublePrecision:
							 // A numeric OUT marker is bound with an integer 0, whatever its exact
							 // numeric type. For example, a DECIMAL OUT at marker 2 gets setInt(2,
							 // 0).
							 setInt(markerNumber,0);
						   break;
						   default:
								// The parameter's own engine type code is passed as the sqlType of
								// setNull.
								setNull(markerNumber,def.getParameterDataType().getType());
						   break;
						}
					}
				}
			}

			// Now the parameters are valid and the local bindings are accepted
			bindVariables();

			// bindVariables runs before execute, so the OUT markers pre-bound above are bound when
			// the routine runs.
			m_apiStatement.execute();

			// The check at the top of executeQuery ensures that one of these two branches runs, so
			// m_rs is always set before m_rs.next() below.
			if (m_apiStatement.getCommandType() instanceof returnfCommand)
			{
				// The return value is kept as its string form, or null for NULL.
				dtInterface data = ((returnfCommand) m_apiStatement.getCommandType()).getExpression().getData();
				String retStatus = data.isNull() ? null : data.toString();
				// m_rs starts empty over the rows vector, which is also passed to the result set
				// returned at the end. appendRow then gives it its one row.
				m_rs = new jdbcTmpResultSet(rows, null);

				// The statement's result-set list is replaced by a one-slot array, which
				// addResultSet then fills with m_rs.
				m_ResultSets = new ResultSet[1];
				resetResultSetIndex();
				addResultSet(m_rs);

				// The row has one column, holding the return value's string, or null when the
				// result is NULL.
				Object[] p = new Object[1];
				p[0] = retStatus;
				m_rs.appendRow(p);
				// rewind is called after appending, so that the next() after both branches places
				// m_rs on the appended row.
				m_rs.rewind();
			}
			else if (m_apiStatement.getCommandType() instanceof callCommand)
			{
				// The routine is taken from the executed command, and its OUT values are read
				// through getProcedureOutParams.
				expRoutine routine = ((callCommand) m_apiStatement.getCommandType()).getRoutine();
				// The loop below reads parms[i] together with operand i, so this array is taken to
				// be indexed like the operands.
				java.lang.String[] parms = routine.getProcedureOutParams();
				m_rs = new jdbcTmpResultSet(rows, null);

				m_ResultSets = new ResultSet[1];
				resetResultSetIndex();
				addResultSet(m_rs);
				// The OUT values form the single row; column i is the value of marker i.
				java.util.Vector row = new java.util.Vector();
				// Literal operands are skipped, so column numbers match marker numbers, and IN
				// markers get a column too. For example, operands (?, 5, ?) give the row
				// {parms[0], parms[2]}, read as columns 1 and 2.
				for (int i = 0; i < parms.length; i++)
					if (routine.getOperand(i) instanceof expMarker)
						row.addElement(parms[i]);
				// toArray turns the collected values into the Object[] that appendRow takes.
				m_rs.appendRow(row.toArray());
				m_rs.rewind();
			}

			// Position the result on its row
			m_rs.next();

		}
		catch (dbexcpException e)
		{
			// Engine failures are rethrown as the SQLException carried by the dbexcpException.
			throw e.getSQLException();
		}

		// The getters read m_rs, left on its row; the caller gets the row in a result set of its own,
		// before its row as any new result set is.
		return new jdbcTmpResultSet(rows, null);
	}

	/**
		This parsing logic does not handle quoted strings, with embedded jdbc escape sequences, which is usually okay.
	*/
	public static String parse(String sql)
	{
		// For example, "{call proc(?, ?)}" becomes "call proc(?, ?)": both braces turn into
		// spaces, which trim then drops from the ends. A brace anywhere else in the text is also
		// replaced by a space.
		sql = sql.replace ('{', ' ');		// brace removal
		sql = sql.replace ('}', ' ');		// brace removal
		sql = sql.trim ();					// remove start, end spaces

		return sql;
	}

	/**
	 * Every method from here to the end of the class throws a feature-not-supported SQLException.
	 * The one-element array passes the method's name into that exception.
	 */
	public java.sql.Array getArray(String p1) throws SQLException
	{
		String s[] = { "getArray" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Array getArray(int p1) throws SQLException
	{
		String s[] = { "getArray" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.math.BigDecimal getBigDecimal(String p1) throws SQLException
	{
		String s[] = { "getBigDecimal" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	/**
	 * Only the index form with an explicit scale is served. This one-argument form, which carries
	 * no scale, is not.
	 */
	public java.math.BigDecimal getBigDecimal(int p1) throws SQLException
	{
		String s[] = { "getBigDecimal" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Blob getBlob(String p1) throws SQLException
	{
		String s[] = { "getBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Blob getBlob(int p1) throws SQLException
	{
		String s[] = { "getBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean getBoolean(String p1) throws SQLException
	{
		String s[] = { "getBoolean" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public byte getByte(String p1) throws SQLException
	{
		String s[] = { "getByte" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public byte[] getBytes(String p1) throws SQLException
	{
		String s[] = { "getBytes" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.io.Reader getCharacterStream(String p1) throws SQLException
	{
		String s[] = { "getCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.io.Reader getCharacterStream(int p1) throws SQLException
	{
		String s[] = { "getCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Clob getClob(String p1) throws SQLException
	{
		String s[] = { "getClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Clob getClob(int p1) throws SQLException
	{
		String s[] = { "getClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Date getDate(String p1, java.util.Calendar p2) throws SQLException
	{
		String s[] = { "getDate" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Date getDate(String p1) throws SQLException
	{
		String s[] = { "getDate" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	/**
	 * Calendar variants of the date and time getters are not supported even by index. The plain
	 * getDate, getTime and getTimestamp above read m_rs without a Calendar.
	 */
	public java.sql.Date getDate(int p1, java.util.Calendar p2) throws SQLException
	{
		String s[] = { "getDate" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public double getDouble(String p1) throws SQLException
	{
		String s[] = { "getDouble" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public float getFloat(String p1) throws SQLException
	{
		String s[] = { "getFloat" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public int getInt(String p1) throws SQLException
	{
		String s[] = { "getInt" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public long getLong(String p1) throws SQLException
	{
		String s[] = { "getLong" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.io.Reader getNCharacterStream(String p1) throws SQLException
	{
		String s[] = { "getNCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.io.Reader getNCharacterStream(int p1) throws SQLException
	{
		String s[] = { "getNCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.NClob getNClob(String p1) throws SQLException
	{
		String s[] = { "getNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.NClob getNClob(int p1) throws SQLException
	{
		String s[] = { "getNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public String getNString(String p1) throws SQLException
	{
		String s[] = { "getNString" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public String getNString(int p1) throws SQLException
	{
		String s[] = { "getNString" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	/**
	 * The typed and type-map getObject forms are unsupported by index as well. Only the
	 * one-argument getObject applies the registered OUT types.
	 */
	public <T> T getObject(String p1, Class<T> p2) throws SQLException
	{
		String s[] = { "getObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public Object getObject(String p1, java.util.Map<String, Class<?>> p2) throws SQLException
	{
		String s[] = { "getObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public Object getObject(String p1) throws SQLException
	{
		String s[] = { "getObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public <T> T getObject(int p1, Class<T> p2) throws SQLException
	{
		String s[] = { "getObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public Object getObject(int p1, java.util.Map<String, Class<?>> p2) throws SQLException
	{
		String s[] = { "getObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Ref getRef(String p1) throws SQLException
	{
		String s[] = { "getRef" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Ref getRef(int p1) throws SQLException
	{
		String s[] = { "getRef" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.RowId getRowId(String p1) throws SQLException
	{
		String s[] = { "getRowId" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.RowId getRowId(int p1) throws SQLException
	{
		String s[] = { "getRowId" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.SQLXML getSQLXML(String p1) throws SQLException
	{
		String s[] = { "getSQLXML" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.SQLXML getSQLXML(int p1) throws SQLException
	{
		String s[] = { "getSQLXML" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public short getShort(String p1) throws SQLException
	{
		String s[] = { "getShort" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public String getString(String p1) throws SQLException
	{
		String s[] = { "getString" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Time getTime(String p1, java.util.Calendar p2) throws SQLException
	{
		String s[] = { "getTime" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Time getTime(String p1) throws SQLException
	{
		String s[] = { "getTime" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Time getTime(int p1, java.util.Calendar p2) throws SQLException
	{
		String s[] = { "getTime" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Timestamp getTimestamp(String p1, java.util.Calendar p2) throws SQLException
	{
		String s[] = { "getTimestamp" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Timestamp getTimestamp(String p1) throws SQLException
	{
		String s[] = { "getTimestamp" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.sql.Timestamp getTimestamp(int p1, java.util.Calendar p2) throws SQLException
	{
		String s[] = { "getTimestamp" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.net.URL getURL(String p1) throws SQLException
	{
		String s[] = { "getURL" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public java.net.URL getURL(int p1) throws SQLException
	{
		String s[] = { "getURL" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	/**
	 * OUT parameters can be registered only by index, with a type code and an optional scale. The
	 * by-name forms and the type-name form below throw.
	 */
	public void registerOutParameter(String p1, int p2, String p3) throws SQLException
	{
		String s[] = { "registerOutParameter" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void registerOutParameter(String p1, int p2, int p3) throws SQLException
	{
		String s[] = { "registerOutParameter" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void registerOutParameter(String p1, int p2) throws SQLException
	{
		String s[] = { "registerOutParameter" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	/**
	 * Registering with a type name is unsupported even by index.
	 */
	public void registerOutParameter(int p1, int p2, String p3) throws SQLException
	{
		String s[] = { "registerOutParameter" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	/**
	 * The setters by parameter name follow. Named binding is not available here, so IN values have
	 * to be set by index.
	 */
	public void setAsciiStream(String p1, java.io.InputStream p2, int p3) throws SQLException
	{
		String s[] = { "setAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setAsciiStream(String p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "setAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setAsciiStream(String p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "setAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setBigDecimal(String p1, java.math.BigDecimal p2) throws SQLException
	{
		String s[] = { "setBigDecimal" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setBinaryStream(String p1, java.io.InputStream p2, int p3) throws SQLException
	{
		String s[] = { "setBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setBinaryStream(String p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "setBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setBinaryStream(String p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "setBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setBlob(String p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "setBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setBlob(String p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "setBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setBlob(String p1, java.sql.Blob p2) throws SQLException
	{
		String s[] = { "setBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setBoolean(String p1, boolean p2) throws SQLException
	{
		String s[] = { "setBoolean" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setByte(String p1, byte p2) throws SQLException
	{
		String s[] = { "setByte" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setBytes(String p1, byte[] p2) throws SQLException
	{
		String s[] = { "setBytes" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setCharacterStream(String p1, java.io.Reader p2, int p3) throws SQLException
	{
		String s[] = { "setCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setCharacterStream(String p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "setCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setCharacterStream(String p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "setCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setClob(String p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "setClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setClob(String p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "setClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setClob(String p1, java.sql.Clob p2) throws SQLException
	{
		String s[] = { "setClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setDate(String p1, java.sql.Date p2, java.util.Calendar p3) throws SQLException
	{
		String s[] = { "setDate" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setDate(String p1, java.sql.Date p2) throws SQLException
	{
		String s[] = { "setDate" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setDouble(String p1, double p2) throws SQLException
	{
		String s[] = { "setDouble" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setFloat(String p1, float p2) throws SQLException
	{
		String s[] = { "setFloat" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setInt(String p1, int p2) throws SQLException
	{
		String s[] = { "setInt" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setLong(String p1, long p2) throws SQLException
	{
		String s[] = { "setLong" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setNCharacterStream(String p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "setNCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setNCharacterStream(String p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "setNCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setNClob(String p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "setNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setNClob(String p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "setNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setNClob(String p1, java.sql.NClob p2) throws SQLException
	{
		String s[] = { "setNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setNString(String p1, String p2) throws SQLException
	{
		String s[] = { "setNString" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	/**
	 * setNull by name is unsupported in both forms. The index form is inherited, and
	 * executeQuery's own pre-binding uses it.
	 */
	public void setNull(String p1, int p2, String p3) throws SQLException
	{
		String s[] = { "setNull" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setNull(String p1, int p2) throws SQLException
	{
		String s[] = { "setNull" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setObject(String p1, Object p2, int p3, int p4) throws SQLException
	{
		String s[] = { "setObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setObject(String p1, Object p2, int p3) throws SQLException
	{
		String s[] = { "setObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setObject(String p1, Object p2) throws SQLException
	{
		String s[] = { "setObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setRowId(String p1, java.sql.RowId p2) throws SQLException
	{
		String s[] = { "setRowId" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setSQLXML(String p1, java.sql.SQLXML p2) throws SQLException
	{
		String s[] = { "setSQLXML" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setShort(String p1, short p2) throws SQLException
	{
		String s[] = { "setShort" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setString(String p1, String p2) throws SQLException
	{
		String s[] = { "setString" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setTime(String p1, java.sql.Time p2, java.util.Calendar p3) throws SQLException
	{
		String s[] = { "setTime" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setTime(String p1, java.sql.Time p2) throws SQLException
	{
		String s[] = { "setTime" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setTimestamp(String p1, java.sql.Timestamp p2, java.util.Calendar p3) throws SQLException
	{
		String s[] = { "setTimestamp" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void setTimestamp(String p1, java.sql.Timestamp p2) throws SQLException
	{
		String s[] = { "setTimestamp" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	/**
	 * As with every method in this block, no state of the statement changes before the exception
	 * is thrown, so a caller can catch it and go on using the statement.
	 */
	public void setURL(String p1, java.net.URL p2) throws SQLException
	{
		String s[] = { "setURL" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}
}
