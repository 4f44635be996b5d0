package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Result set meta data held in memory, one jdbcTmpColumn per column; it goes
 * with a jdbcTmpResultSet and can be serialized with it. Columns are counted
 * from 1.
 */
public class jdbcTmpResultSetMetaData implements ResultSetMetaData, Serializable
{
	/** the columns, column 1 at index 0 */
	private Vector m_Columns = new Vector();

	/**
	 * Creates meta data without columns.
	 */
	public jdbcTmpResultSetMetaData() throws SQLException
	{
	}

	/**
	 * Creates meta data holding a copy of every column of the given meta data.
	 */
	public jdbcTmpResultSetMetaData(ResultSetMetaData p_Source) throws SQLException
	{
		if (p_Source == null)
			return;
		int count = p_Source.getColumnCount();
		for (int ii = 1; ii <= count; ii++)
		{
			jdbcTmpColumn col = addBlankColumn(ii);
			col.setCatalogName(p_Source.getCatalogName(ii));
			col.setSchemaName(p_Source.getSchemaName(ii));
			col.setTableName(p_Source.getTableName(ii));
			col.setColumnName(p_Source.getColumnName(ii));
			col.setColumnLabel(p_Source.getColumnLabel(ii));
			col.setColumnType(p_Source.getColumnType(ii));
			col.setColumnTypeName(p_Source.getColumnTypeName(ii));
			col.setColumnDisplaySize(p_Source.getColumnDisplaySize(ii));
			col.setPrecision(p_Source.getPrecision(ii));
			col.setScale(p_Source.getScale(ii));
			col.setNullable(p_Source.isNullable(ii));
			col.setSigned(p_Source.isSigned(ii));
		}
	}

	/**
	 * @return the column, or null if there is no such column
	 */
	jdbcTmpColumn getColumn(int p_Column)
	{
		if (p_Column < 1 || p_Column > m_Columns.size())
			return null;
		return (jdbcTmpColumn) m_Columns.elementAt(p_Column - 1);
	}

	/**
	 * Adds blank columns up to the given one and returns it.
	 */
	jdbcTmpColumn addBlankColumn(int p_Column)
	{
		while (m_Columns.size() < p_Column)
			m_Columns.addElement(new jdbcTmpColumn());
		return (jdbcTmpColumn) m_Columns.elementAt(p_Column - 1);
	}

	/**
	 * Convert a column name to its number.
	 * @return the column number, counting starts with 1, or 0 if not found
	 */
	int columnNumber(String p_Name)
	{
		for (int ii = 1; ii <= m_Columns.size(); ii++)
		{
			jdbcTmpColumn col = getColumn(ii);
			if (p_Name.equalsIgnoreCase(col.getColumnName()) ||
				p_Name.equalsIgnoreCase(col.getColumnLabel()))
				return ii;
		}
		return 0;
	}

	/**
	 * @return the column, failing with "column does not exist" when there is none
	 */
	private jdbcTmpColumn getColumnChecked(int p_Column) throws SQLException
	{
		jdbcTmpColumn col = getColumn(p_Column);
		if (col == null)
			throw new dbexcpException(dbexcpException.dbexcpColumnNotExists, Integer.toString(p_Column)).getSQLException();
		return col;
	}

	public int getColumnCount() throws SQLException
	{
		return m_Columns.size();
	}

	public boolean isAutoIncrement(int column) throws SQLException
	{
		getColumnChecked(column);
		return false;
	}

	public boolean isCaseSensitive(int column) throws SQLException
	{
		getColumnChecked(column);
		return true;
	}

	public boolean isSearchable(int column) throws SQLException
	{
		getColumnChecked(column);
		return true;
	}

	public boolean isCurrency(int column) throws SQLException
	{
		getColumnChecked(column);
		return false;
	}

	public int isNullable(int column) throws SQLException
	{
		return getColumnChecked(column).getNullable();
	}

	public boolean isSigned(int column) throws SQLException
	{
		return getColumnChecked(column).isSigned();
	}

	public int getColumnDisplaySize(int column) throws SQLException
	{
		return getColumnChecked(column).getColumnDisplaySize();
	}

	public String getColumnLabel(int column) throws SQLException
	{
		return getColumnChecked(column).getColumnLabel();
	}

	public String getColumnName(int column) throws SQLException
	{
		return getColumnChecked(column).getColumnName();
	}

	public String getSchemaName(int column) throws SQLException
	{
		return getColumnChecked(column).getSchemaName();
	}

	public int getPrecision(int column) throws SQLException
	{
		return getColumnChecked(column).getPrecision();
	}

	public int getScale(int column) throws SQLException
	{
		return getColumnChecked(column).getScale();
	}

	public String getTableName(int column) throws SQLException
	{
		return getColumnChecked(column).getTableName();
	}

	public String getCatalogName(int column) throws SQLException
	{
		return getColumnChecked(column).getCatalogName();
	}

	public int getColumnType(int column) throws SQLException
	{
		return getColumnChecked(column).getColumnType();
	}

	public String getColumnTypeName(int column) throws SQLException
	{
		return getColumnChecked(column).getColumnTypeName();
	}

	public boolean isReadOnly(int column) throws SQLException
	{
		getColumnChecked(column);
		return false;
	}

	public boolean isWritable(int column) throws SQLException
	{
		getColumnChecked(column);
		return true;
	}

	public boolean isDefinitelyWritable(int column) throws SQLException
	{
		return isWritable(column);
	}

	public String getColumnClassName(int column) throws SQLException
	{
		String s[] = { "getColumnClassName" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		String s[] = { "unwrap" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException
	{
		String s[] = { "isWrapperFor" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}
}
