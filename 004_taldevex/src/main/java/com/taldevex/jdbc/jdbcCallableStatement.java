package com.taldevex.jdbc;

import com.taldevex.api.apiConnection;
import com.taldevex.call.callCommand;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defParameter;
import com.taldevex.returnf.returnfCommand;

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
		 * Creates a callable statement for the given SQL
		 */
	public jdbcCallableStatement(apiConnection apiConn, String sql) throws SQLException
	{
		// The SQL has already had its braces removed by parse when created through
		// jdbcConnection.prepareCall.
		super(apiConn, sql);
	}

	/*================================================================================
		CallableStatement methods
	================================================================================*/

	/**
	 * @see CallableStatement#registerOutParameter
	 */
	public void registerOutParameter(int parameterIndex,int sqlType) throws SQLException
	{
		// Does nothing
	}

	/**
	 * @see CallableStatement#registerOutParameter
	 */
	public void registerOutParameter(int parameterIndex, int sqlType, int scale) throws SQLException
	{
		// Does nothing
	}

	/**
	 * @see CallableStatement#wasNull
	 */
	public boolean wasNull() throws SQLException
	{
		// Always reports that the last value read was not null
		return false;
	}

	/**
	 * @see CallableStatement#getDate
	 */
	public Date getDate(int parameterIndex) throws SQLException
	{
		// m_rs is null until executeQuery has run a call or return command, so the getters fail
		// before that.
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
		return m_rs.getObject(parameterIndex);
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
		// The scale is handed on to the temporary result set.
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
	 * Only call and return commands are handled here; any other command runs as a plain prepared
	 * query.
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

		try
		{
			if (m_apiStatement.getCommandType() instanceof callCommand)
			{
				// Parameter positions are 1-based, so the counter is bumped before each parameter
				// is checked.
				int jtemp = 0;
				// Walks the declared parameters of the called routine in order.
				collxnIEnumerator e = ((callCommand) m_apiStatement.getCommandType()).getRoutine().getRefRoutine().getParameterList();
				while (e.hasMoreElements())
				{
					jtemp++;
					defParameter def = (defParameter) e.nextElement();
					// 236 is the OUT parameter mode
					if (def.getParameterMode() == 236)
					{
						// Pre-bind OUT parameters: numeric types 2 to 8 get 0, all others NULL
						switch (def.getParameterDataType().getType())
						{
						   case 2:
						   case 3:
						   case 4:
						   case 5:
						   case 6:
						   case 7:
						   case 8:
							 // A dummy value so every OUT slot has a binding before bindVariables
							 // runs.
							 setInt(jtemp,0);
						   break;
						   default:
								setNull(jtemp,def.getParameterDataType().getType());
						   break;
						}
					}
				}
			}

			// Now the parameters are valid and the local bindings are accepted
			bindVariables();

			m_apiStatement.execute();

			if (m_apiStatement.getCommandType() instanceof returnfCommand)
			{
				// The return value is kept as its string form.
				String retStatus = ((returnfCommand) m_apiStatement.getCommandType()).getExpression().getData().toString();
				m_rs = new jdbcTmpResultSet();

				// Replaces any earlier result list with just this one-row result.
				m_ResultSets = new ResultSet[1];
				resetResultSetIndex();
				addResultSet(m_rs);

				Object[] p = new Object[1];
				p[0] = retStatus;
				m_rs.appendRow(p);
				// Rewind then next leaves the cursor on the single row, so getters read it
				// directly.
				m_rs.rewind();
			}
			else if (m_apiStatement.getCommandType() instanceof callCommand)
			{
				java.lang.String[] parms = ((callCommand) m_apiStatement.getCommandType()).getRoutine().getProcedureOutParams();
				m_rs = new jdbcTmpResultSet();

				m_ResultSets = new ResultSet[1];
				resetResultSetIndex();
				addResultSet(m_rs);
				// The OUT values form the single row; column i is OUT parameter i.
				m_rs.appendRow(parms);
				m_rs.rewind();
			}

			// Position the result on its row
			m_rs.next();

		}
		catch (dbexcpException e)
		{
			throw e.getSQLException();
		}

		// The result is reached through the getters or the statement's result list, never through
		// the return value.
		return null;
	}

	/**
		This parsing logic does not handle quoted strings, with embedded jdbc escape sequences, which is usually okay.
	*/
	public static String parse(String sql)
	{
		// Every brace is removed, including any inside quoted literals; for example "{call p(?)}"
		// becomes "call p(?)".
		sql = sql.replace ('{', ' ');		// brace removal
		sql = sql.replace ('}', ' ');		// brace removal
		sql = sql.trim ();					// remove start, end spaces

		return sql;
	}
}
