package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringReader;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Calendar;
import java.util.Vector;

/**
 * A scrollable, read-only result set whose rows are held in memory, so it
 * stays usable after the statement and result set it was copied from are
 * closed. Each row is an Object[] with column 1 at index 0; values copied
 * from a result set are kept in their string form, binary columns as bytes.
 * The cursor is 0 before the first row and size()+1 after the last.
 */
public class jdbcTmpResultSet implements jdbc20IResultSet, Serializable
{
	/** the rows, each an Object[] */
	private Vector m_Rows;

	/** the meta data of the rows */
	private ResultSetMetaData m_MetaData;

	/** the current row, counting from 1 */
	private int m_Cursor = 0;

	/** whether the last column read was SQL NULL */
	private boolean m_WasNull = false;

	private boolean m_IsClosed = false;

	/** the most rows populate reads, 0 for no limit */
	private int m_MaxRows = 0;

	private int m_RowsPopulated = 0;
	private boolean m_PopulateCompleted = false;

	private int m_FetchSize = 0;
	private int m_FetchDirection = ResultSet.FETCH_FORWARD;

	/**
	 * Creates a result set without rows or columns.
	 */
	public jdbcTmpResultSet() throws SQLException
	{
		m_Rows = new Vector();
		m_MetaData = new jdbcTmpResultSetMetaData();
	}

	/**
	 * Creates a result set over the given rows.
	 * @param p_Rows a vector of Object[] rows
	 * @param p_MetaData the meta data of the rows
	 * @exception SQLException if the vector is not a set of rows
	 */
	public jdbcTmpResultSet(Vector p_Rows, ResultSetMetaData p_MetaData) throws SQLException
	{
		for (int ii = 0; ii < p_Rows.size(); ii++)
		{
			if (!(p_Rows.elementAt(ii) instanceof Object[]))
				throw (new dbexcpException(dbexcpException.dbexcpInvalidResultSet)).getSQLException();
		}
		m_Rows = p_Rows;
		if (p_MetaData == null)
			m_MetaData = new jdbcTmpResultSetMetaData();
		else if (p_MetaData instanceof Serializable)
			m_MetaData = p_MetaData;
		else
			m_MetaData = new jdbcTmpResultSetMetaData(p_MetaData);
	}

	/**
	 * Creates a result set holding a copy of every remaining row of the given one.
	 */
	public jdbcTmpResultSet(jdbcResultSet p_ResultSet) throws SQLException
	{
		this();
		populate(p_ResultSet);
	}

	/*================================================================================
		in-memory rows
	================================================================================*/

	/**
	 * Reads the remaining rows of the given result set into this one, up to
	 * the maximum row count if one is set. The meta data is taken from the
	 * first result set read.
	 */
	public void populate(ResultSet p_Data) throws SQLException
	{
		ResultSetMetaData md = p_Data.getMetaData();
		if (m_MetaData.getColumnCount() == 0)
			m_MetaData = new jdbcTmpResultSetMetaData(md);

		int count = md.getColumnCount();
		m_PopulateCompleted = false;
		while (m_MaxRows == 0 || m_Rows.size() < m_MaxRows)
		{
			if (!p_Data.next())
			{
				m_PopulateCompleted = true;
				break;
			}
			Object[] row = new Object[count];
			for (int ii = 1; ii <= count; ii++)
			{
				switch (md.getColumnType(ii))
				{
					case Types.BINARY:
					case Types.VARBINARY:
					case Types.LONGVARBINARY:
					case Types.OTHER:
						row[ii - 1] = p_Data.getBytes(ii);
						break;
					default:
						row[ii - 1] = p_Data.getString(ii);
						break;
				}
			}
			m_Rows.addElement(row);
			m_RowsPopulated++;
		}
	}

	/**
	 * @return the number of rows read by populate
	 */
	public int getNumberOfRowsPopulated() throws SQLException
	{
		return m_RowsPopulated;
	}

	/**
	 * @return true if the last populate read its result set to the end
	 */
	public boolean wasPopulateCompleted() throws SQLException
	{
		return m_PopulateCompleted;
	}

	/**
	 * Adds a row after the last one; the values are placed by position.
	 */
	public void appendRow(Object[] p_Row)
	{
		m_Rows.addElement(p_Row);
	}

	/**
	 * Replaces a column value of the current row.
	 */
	public void setColString(int p_Column, String p_Value) throws SQLException
	{
		getRow(p_Column)[p_Column - 1] = p_Value;
	}

	/**
	 * Moves the cursor before the first row.
	 * @return true if there are rows
	 */
	public boolean rewind() throws SQLException
	{
		m_Cursor = 0;
		return m_Rows.size() > 0;
	}

	/**
	 * @return the number of rows
	 */
	public int size()
	{
		return m_Rows.size();
	}

	public int getMaxRows()
	{
		return m_MaxRows;
	}

	public void setMaxRows(int p_MaxRows) throws SQLException
	{
		m_MaxRows = p_MaxRows;
	}

	/**
	 * @return the current row, checked to hold the given column
	 */
	private Object[] getRow(int p_Column) throws SQLException
	{
		if (m_Cursor < 1 || m_Cursor > m_Rows.size())
			throw (new dbexcpException(dbexcpException.dbexcpInvalidResultSet)).getSQLException();
		Object[] row = (Object[]) m_Rows.elementAt(m_Cursor - 1);
		if (p_Column < 1 || p_Column > row.length)
			throw (new dbexcpException(dbexcpException.dbexcpColumnNotExists, Integer.toString(p_Column))).getSQLException();
		return row;
	}

	/**
	 * @return the value of a column in the current row, noting SQL NULL
	 */
	private Object getValue(int p_Column) throws SQLException
	{
		Object value = getRow(p_Column)[p_Column - 1];
		m_WasNull = (value == null);
		return value;
	}

	/**
	 * @return the number a value stands for, or null for SQL NULL
	 */
	private BigDecimal getNumber(int p_Column) throws SQLException
	{
		Object value = getValue(p_Column);
		try
		{
			if (value == null)
				return null;
			if (value instanceof BigDecimal)
				return (BigDecimal) value;
			if (value instanceof Boolean)
				return new BigDecimal(((Boolean) value).booleanValue() ? 1 : 0);
			if (value instanceof Number)
				return new BigDecimal(value.toString());
			return new BigDecimal(value.toString().trim());
		}
		catch (NumberFormatException e)
		{
			throw (new dbexcpException(dbexcpException.dbexcpInvalidConversion)).getSQLException();
		}
	}

	/*================================================================================
		ResultSet methods
	================================================================================*/

	public boolean next() throws SQLException
	{
		if (m_Cursor < m_Rows.size())
		{
			m_Cursor++;
			return true;
		}
		m_Cursor = m_Rows.size() + 1;
		return false;
	}

	public boolean previous() throws SQLException
	{
		if (m_Cursor > 1)
		{
			m_Cursor = Math.min(m_Cursor, m_Rows.size() + 1) - 1;
			return m_Cursor >= 1;
		}
		m_Cursor = 0;
		return false;
	}

	public boolean first() throws SQLException
	{
		return absolute(1);
	}

	public boolean last() throws SQLException
	{
		return absolute(-1);
	}

	public boolean absolute(int p_Row) throws SQLException
	{
		int size = m_Rows.size();
		if (p_Row > 0)
			m_Cursor = Math.min(p_Row, size + 1);
		else if (p_Row < 0)
			m_Cursor = Math.max(size + 1 + p_Row, 0);
		else
			m_Cursor = 0;
		return m_Cursor >= 1 && m_Cursor <= size;
	}

	public boolean relative(int p_Rows) throws SQLException
	{
		int size = m_Rows.size();
		m_Cursor = Math.max(0, Math.min(m_Cursor + p_Rows, size + 1));
		return m_Cursor >= 1 && m_Cursor <= size;
	}

	public void beforeFirst() throws SQLException
	{
		m_Cursor = 0;
	}

	public void afterLast() throws SQLException
	{
		m_Cursor = m_Rows.size() + 1;
	}

	public boolean isBeforeFirst() throws SQLException
	{
		return m_Cursor == 0 && m_Rows.size() > 0;
	}

	public boolean isAfterLast() throws SQLException
	{
		return m_Cursor > m_Rows.size() && m_Rows.size() > 0;
	}

	public boolean isFirst() throws SQLException
	{
		return m_Cursor == 1 && m_Rows.size() > 0;
	}

	public boolean isLast() throws SQLException
	{
		return m_Cursor == m_Rows.size() && m_Rows.size() > 0;
	}

	public int getRow() throws SQLException
	{
		return (m_Cursor >= 1 && m_Cursor <= m_Rows.size()) ? m_Cursor : 0;
	}

	public void close() throws SQLException
	{
		m_IsClosed = true;
	}

	public boolean isClosed() throws SQLException
	{
		return m_IsClosed;
	}

	public boolean wasNull() throws SQLException
	{
		return m_WasNull;
	}

	public ResultSetMetaData getMetaData() throws SQLException
	{
		return m_MetaData;
	}

	public int findColumn(String p_Name) throws SQLException
	{
		int count = m_MetaData.getColumnCount();
		for (int ii = 1; ii <= count; ii++)
		{
			if (p_Name.equalsIgnoreCase(m_MetaData.getColumnName(ii)) ||
				p_Name.equalsIgnoreCase(m_MetaData.getColumnLabel(ii)))
				return ii;
		}
		throw (new dbexcpException(dbexcpException.dbexcpColumnNotExists, p_Name)).getSQLException();
	}

	public Object getObject(int p_Column) throws SQLException
	{
		return getValue(p_Column);
	}

	public String getString(int p_Column) throws SQLException
	{
		Object value = getValue(p_Column);
		if (value == null)
			return null;
		if (value instanceof byte[])
			return new String((byte[]) value);
		return value.toString();
	}

	public boolean getBoolean(int p_Column) throws SQLException
	{
		Object value = getValue(p_Column);
		if (value == null)
			return false;
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value instanceof Number)
			return ((Number) value).doubleValue() != 0;
		// "", "0" and "FALSE" are false, everything else is true
		String tmp = value.toString();
		return !(tmp.equals("") || tmp.equals("0") || tmp.equalsIgnoreCase("FALSE"));
	}

	public byte getByte(int p_Column) throws SQLException
	{
		BigDecimal value = getNumber(p_Column);
		return (value == null) ? 0 : value.byteValue();
	}

	public short getShort(int p_Column) throws SQLException
	{
		BigDecimal value = getNumber(p_Column);
		return (value == null) ? 0 : value.shortValue();
	}

	public int getInt(int p_Column) throws SQLException
	{
		BigDecimal value = getNumber(p_Column);
		return (value == null) ? 0 : value.intValue();
	}

	public long getLong(int p_Column) throws SQLException
	{
		BigDecimal value = getNumber(p_Column);
		return (value == null) ? 0 : value.longValue();
	}

	public float getFloat(int p_Column) throws SQLException
	{
		BigDecimal value = getNumber(p_Column);
		return (value == null) ? 0 : value.floatValue();
	}

	public double getDouble(int p_Column) throws SQLException
	{
		BigDecimal value = getNumber(p_Column);
		return (value == null) ? 0 : value.doubleValue();
	}

	public BigDecimal getBigDecimal(int p_Column) throws SQLException
	{
		return getNumber(p_Column);
	}

	public BigDecimal getBigDecimal(int p_Column, int p_Scale) throws SQLException
	{
		BigDecimal value = getNumber(p_Column);
		if (value == null || p_Scale < 0)
			return value;
		return value.setScale(p_Scale, BigDecimal.ROUND_HALF_UP);
	}

	public byte[] getBytes(int p_Column) throws SQLException
	{
		Object value = getValue(p_Column);
		if (value == null)
			return null;
		if (value instanceof byte[])
			return (byte[]) value;
		return value.toString().getBytes();
	}

	public Date getDate(int p_Column) throws SQLException
	{
		Object value = getValue(p_Column);
		try
		{
			if (value == null)
				return null;
			if (value instanceof java.util.Date)
				return new Date(((java.util.Date) value).getTime());
			String tmp = value.toString().trim();
			// a timestamp string keeps its date part
			if (tmp.length() > 10)
				tmp = tmp.substring(0, 10);
			return Date.valueOf(tmp);
		}
		catch (IllegalArgumentException e)
		{
			throw (new dbexcpException(dbexcpException.dbexcpInvalidConversion)).getSQLException();
		}
	}

	public Time getTime(int p_Column) throws SQLException
	{
		Object value = getValue(p_Column);
		try
		{
			if (value == null)
				return null;
			if (value instanceof java.util.Date)
				return new Time(((java.util.Date) value).getTime());
			String tmp = value.toString().trim();
			// a timestamp string keeps its time part
			if (tmp.length() > 8 && tmp.indexOf(' ') > 0)
				tmp = tmp.substring(tmp.indexOf(' ') + 1);
			if (tmp.length() > 8)
				tmp = tmp.substring(0, 8);
			return Time.valueOf(tmp);
		}
		catch (IllegalArgumentException e)
		{
			throw (new dbexcpException(dbexcpException.dbexcpInvalidConversion)).getSQLException();
		}
	}

	public Timestamp getTimestamp(int p_Column) throws SQLException
	{
		Object value = getValue(p_Column);
		try
		{
			if (value == null)
				return null;
			if (value instanceof java.util.Date)
				return new Timestamp(((java.util.Date) value).getTime());
			String tmp = value.toString().trim();
			// a date string is taken as its midnight
			if (tmp.length() == 10)
				tmp = tmp + " 00:00:00";
			return Timestamp.valueOf(tmp);
		}
		catch (IllegalArgumentException e)
		{
			throw (new dbexcpException(dbexcpException.dbexcpInvalidConversion)).getSQLException();
		}
	}

	public Date getDate(int p_Column, Calendar p_Cal) throws SQLException
	{
		return getDate(p_Column);
	}

	public Time getTime(int p_Column, Calendar p_Cal) throws SQLException
	{
		return getTime(p_Column);
	}

	public Timestamp getTimestamp(int p_Column, Calendar p_Cal) throws SQLException
	{
		return getTimestamp(p_Column);
	}

	public InputStream getAsciiStream(int p_Column) throws SQLException
	{
		byte[] value = getBytes(p_Column);
		return (value == null) ? null : new ByteArrayInputStream(value);
	}

	public InputStream getUnicodeStream(int p_Column) throws SQLException
	{
		return getAsciiStream(p_Column);
	}

	public InputStream getBinaryStream(int p_Column) throws SQLException
	{
		return getAsciiStream(p_Column);
	}

	public Reader getCharacterStream(int p_Column) throws SQLException
	{
		String value = getString(p_Column);
		return (value == null) ? null : new StringReader(value);
	}

	public Object getObject(String p_Name) throws SQLException { return getObject(findColumn(p_Name)); }
	public String getString(String p_Name) throws SQLException { return getString(findColumn(p_Name)); }
	public boolean getBoolean(String p_Name) throws SQLException { return getBoolean(findColumn(p_Name)); }
	public byte getByte(String p_Name) throws SQLException { return getByte(findColumn(p_Name)); }
	public short getShort(String p_Name) throws SQLException { return getShort(findColumn(p_Name)); }
	public int getInt(String p_Name) throws SQLException { return getInt(findColumn(p_Name)); }
	public long getLong(String p_Name) throws SQLException { return getLong(findColumn(p_Name)); }
	public float getFloat(String p_Name) throws SQLException { return getFloat(findColumn(p_Name)); }
	public double getDouble(String p_Name) throws SQLException { return getDouble(findColumn(p_Name)); }
	public BigDecimal getBigDecimal(String p_Name) throws SQLException { return getBigDecimal(findColumn(p_Name)); }
	public BigDecimal getBigDecimal(String p_Name, int p_Scale) throws SQLException { return getBigDecimal(findColumn(p_Name), p_Scale); }
	public byte[] getBytes(String p_Name) throws SQLException { return getBytes(findColumn(p_Name)); }
	public Date getDate(String p_Name) throws SQLException { return getDate(findColumn(p_Name)); }
	public Time getTime(String p_Name) throws SQLException { return getTime(findColumn(p_Name)); }
	public Timestamp getTimestamp(String p_Name) throws SQLException { return getTimestamp(findColumn(p_Name)); }
	public Date getDate(String p_Name, Calendar p_Cal) throws SQLException { return getDate(findColumn(p_Name)); }
	public Time getTime(String p_Name, Calendar p_Cal) throws SQLException { return getTime(findColumn(p_Name)); }
	public Timestamp getTimestamp(String p_Name, Calendar p_Cal) throws SQLException { return getTimestamp(findColumn(p_Name)); }
	public InputStream getAsciiStream(String p_Name) throws SQLException { return getAsciiStream(findColumn(p_Name)); }
	public InputStream getUnicodeStream(String p_Name) throws SQLException { return getUnicodeStream(findColumn(p_Name)); }
	public InputStream getBinaryStream(String p_Name) throws SQLException { return getBinaryStream(findColumn(p_Name)); }
	public Reader getCharacterStream(String p_Name) throws SQLException { return getCharacterStream(findColumn(p_Name)); }

	/**
	 * Warnings are not kept.
	 * @return always null
	 */
	public SQLWarning getWarnings() throws SQLException
	{
		return null;
	}

	public void clearWarnings() throws SQLException
	{
	}

	/**
	 * Cursor names are not supported.
	 * @return an empty string
	 */
	public String getCursorName() throws SQLException
	{
		return "";
	}

	/**
	 * The rows are not tied to a statement.
	 * @return always null
	 */
	public Statement getStatement() throws SQLException
	{
		return null;
	}

	public int getType() throws SQLException
	{
		return ResultSet.TYPE_SCROLL_INSENSITIVE;
	}

	public int getConcurrency() throws SQLException
	{
		return ResultSet.CONCUR_READ_ONLY;
	}

	public void setFetchDirection(int p_Direction) throws SQLException
	{
		m_FetchDirection = p_Direction;
	}

	public int getFetchDirection() throws SQLException
	{
		return m_FetchDirection;
	}

	public void setFetchSize(int p_Rows) throws SQLException
	{
		m_FetchSize = p_Rows;
	}

	public int getFetchSize() throws SQLException
	{
		return m_FetchSize;
	}

	/*================================================================================
		not supported
	================================================================================*/

	public void cancelRowUpdates() throws SQLException
	{
		String s[] = { "cancelRowUpdates" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void deleteRow() throws SQLException
	{
		String s[] = { "deleteRow" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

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

	public int getHoldability() throws SQLException
	{
		String s[] = { "getHoldability" };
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

	public void insertRow() throws SQLException
	{
		String s[] = { "insertRow" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean isWrapperFor(Class<?> p1) throws SQLException
	{
		String s[] = { "isWrapperFor" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void moveToCurrentRow() throws SQLException
	{
		String s[] = { "moveToCurrentRow" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void moveToInsertRow() throws SQLException
	{
		String s[] = { "moveToInsertRow" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void refreshRow() throws SQLException
	{
		String s[] = { "refreshRow" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean rowDeleted() throws SQLException
	{
		String s[] = { "rowDeleted" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean rowInserted() throws SQLException
	{
		String s[] = { "rowInserted" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean rowUpdated() throws SQLException
	{
		String s[] = { "rowUpdated" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public <T> T unwrap(Class<T> p1) throws SQLException
	{
		String s[] = { "unwrap" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateArray(String p1, java.sql.Array p2) throws SQLException
	{
		String s[] = { "updateArray" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateArray(int p1, java.sql.Array p2) throws SQLException
	{
		String s[] = { "updateArray" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateAsciiStream(String p1, java.io.InputStream p2, int p3) throws SQLException
	{
		String s[] = { "updateAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateAsciiStream(String p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "updateAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateAsciiStream(String p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "updateAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateAsciiStream(int p1, java.io.InputStream p2, int p3) throws SQLException
	{
		String s[] = { "updateAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateAsciiStream(int p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "updateAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateAsciiStream(int p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "updateAsciiStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBigDecimal(String p1, java.math.BigDecimal p2) throws SQLException
	{
		String s[] = { "updateBigDecimal" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBigDecimal(int p1, java.math.BigDecimal p2) throws SQLException
	{
		String s[] = { "updateBigDecimal" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBinaryStream(String p1, java.io.InputStream p2, int p3) throws SQLException
	{
		String s[] = { "updateBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBinaryStream(String p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "updateBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBinaryStream(String p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "updateBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBinaryStream(int p1, java.io.InputStream p2, int p3) throws SQLException
	{
		String s[] = { "updateBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBinaryStream(int p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "updateBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBinaryStream(int p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "updateBinaryStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBlob(String p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "updateBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBlob(String p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "updateBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBlob(String p1, java.sql.Blob p2) throws SQLException
	{
		String s[] = { "updateBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBlob(int p1, java.io.InputStream p2, long p3) throws SQLException
	{
		String s[] = { "updateBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBlob(int p1, java.io.InputStream p2) throws SQLException
	{
		String s[] = { "updateBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBlob(int p1, java.sql.Blob p2) throws SQLException
	{
		String s[] = { "updateBlob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBoolean(String p1, boolean p2) throws SQLException
	{
		String s[] = { "updateBoolean" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBoolean(int p1, boolean p2) throws SQLException
	{
		String s[] = { "updateBoolean" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateByte(String p1, byte p2) throws SQLException
	{
		String s[] = { "updateByte" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateByte(int p1, byte p2) throws SQLException
	{
		String s[] = { "updateByte" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBytes(String p1, byte[] p2) throws SQLException
	{
		String s[] = { "updateBytes" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateBytes(int p1, byte[] p2) throws SQLException
	{
		String s[] = { "updateBytes" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateCharacterStream(String p1, java.io.Reader p2, int p3) throws SQLException
	{
		String s[] = { "updateCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateCharacterStream(String p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "updateCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateCharacterStream(String p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "updateCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateCharacterStream(int p1, java.io.Reader p2, int p3) throws SQLException
	{
		String s[] = { "updateCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateCharacterStream(int p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "updateCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateCharacterStream(int p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "updateCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateClob(String p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "updateClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateClob(String p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "updateClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateClob(String p1, java.sql.Clob p2) throws SQLException
	{
		String s[] = { "updateClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateClob(int p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "updateClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateClob(int p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "updateClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateClob(int p1, java.sql.Clob p2) throws SQLException
	{
		String s[] = { "updateClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateDate(String p1, java.sql.Date p2) throws SQLException
	{
		String s[] = { "updateDate" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateDate(int p1, java.sql.Date p2) throws SQLException
	{
		String s[] = { "updateDate" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateDouble(String p1, double p2) throws SQLException
	{
		String s[] = { "updateDouble" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateDouble(int p1, double p2) throws SQLException
	{
		String s[] = { "updateDouble" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateFloat(String p1, float p2) throws SQLException
	{
		String s[] = { "updateFloat" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateFloat(int p1, float p2) throws SQLException
	{
		String s[] = { "updateFloat" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateInt(String p1, int p2) throws SQLException
	{
		String s[] = { "updateInt" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateInt(int p1, int p2) throws SQLException
	{
		String s[] = { "updateInt" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateLong(String p1, long p2) throws SQLException
	{
		String s[] = { "updateLong" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateLong(int p1, long p2) throws SQLException
	{
		String s[] = { "updateLong" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNCharacterStream(String p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "updateNCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNCharacterStream(String p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "updateNCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNCharacterStream(int p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "updateNCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNCharacterStream(int p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "updateNCharacterStream" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNClob(String p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "updateNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNClob(String p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "updateNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNClob(String p1, java.sql.NClob p2) throws SQLException
	{
		String s[] = { "updateNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNClob(int p1, java.io.Reader p2, long p3) throws SQLException
	{
		String s[] = { "updateNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNClob(int p1, java.io.Reader p2) throws SQLException
	{
		String s[] = { "updateNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNClob(int p1, java.sql.NClob p2) throws SQLException
	{
		String s[] = { "updateNClob" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNString(String p1, String p2) throws SQLException
	{
		String s[] = { "updateNString" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNString(int p1, String p2) throws SQLException
	{
		String s[] = { "updateNString" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNull(String p1) throws SQLException
	{
		String s[] = { "updateNull" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateNull(int p1) throws SQLException
	{
		String s[] = { "updateNull" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateObject(String p1, Object p2, int p3) throws SQLException
	{
		String s[] = { "updateObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateObject(String p1, Object p2) throws SQLException
	{
		String s[] = { "updateObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateObject(int p1, Object p2, int p3) throws SQLException
	{
		String s[] = { "updateObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateObject(int p1, Object p2) throws SQLException
	{
		String s[] = { "updateObject" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateRef(String p1, java.sql.Ref p2) throws SQLException
	{
		String s[] = { "updateRef" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateRef(int p1, java.sql.Ref p2) throws SQLException
	{
		String s[] = { "updateRef" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateRow() throws SQLException
	{
		String s[] = { "updateRow" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateRowId(String p1, java.sql.RowId p2) throws SQLException
	{
		String s[] = { "updateRowId" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateRowId(int p1, java.sql.RowId p2) throws SQLException
	{
		String s[] = { "updateRowId" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateSQLXML(String p1, java.sql.SQLXML p2) throws SQLException
	{
		String s[] = { "updateSQLXML" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateSQLXML(int p1, java.sql.SQLXML p2) throws SQLException
	{
		String s[] = { "updateSQLXML" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateShort(String p1, short p2) throws SQLException
	{
		String s[] = { "updateShort" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateShort(int p1, short p2) throws SQLException
	{
		String s[] = { "updateShort" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateString(String p1, String p2) throws SQLException
	{
		String s[] = { "updateString" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateString(int p1, String p2) throws SQLException
	{
		String s[] = { "updateString" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateTime(String p1, java.sql.Time p2) throws SQLException
	{
		String s[] = { "updateTime" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateTime(int p1, java.sql.Time p2) throws SQLException
	{
		String s[] = { "updateTime" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateTimestamp(String p1, java.sql.Timestamp p2) throws SQLException
	{
		String s[] = { "updateTimestamp" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public void updateTimestamp(int p1, java.sql.Timestamp p2) throws SQLException
	{
		String s[] = { "updateTimestamp" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}
}
