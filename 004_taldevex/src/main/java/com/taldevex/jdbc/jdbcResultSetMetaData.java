/*
 * Answers JDBC column questions about a query result by delegating to an apiResultHeader. Each
 * public method turns the caller's 1-based column index into the header's 0-based index and reads
 * the matching entry from the header. Any dbexcpException raised along the way is rethrown as the
 * SQLException it carries. Column types are translated from server codes to java.sql.Types by
 * jdbcType. Several properties, such as case sensitivity, currency, auto-increment, read-only,
 * searchable and writable, are fixed answers that never consult the header.
 */
package com.taldevex.jdbc;

import com.taldevex.api.apiResultHeader;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sql.sqlDataTypeConstants;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
JDBC class which collects result set meta data information.<br> 
*/
public class jdbcResultSetMetaData implements java.sql.ResultSetMetaData {

	/**
	the header
	*/
	apiResultHeader m_header;

  /**
  Convert a column name to its number.
	@param name the column name.
  @return the column number, counting starts with 0.
  @exception dbexcpException if name is not found.
	*/
  int columnNumber(String name) throws dbexcpException {
		// The header returns a 0-based number; jdbcResultSet.findColumn adds 1 to it before
		// callers see it.
		return m_header.getResultMetaData(name);
  }
	
	public int getColumnCount() throws SQLException {
		try {
			// The count is asked of the header on each call rather than cached here.
			return m_header.getResultSetMetaDataColumnCount();
		} catch (dbexcpException e) {
			throw e.getSQLException();
		}
	}

	/**
	 * Delegates to isWritable, so every column reports true.
	 */
	public boolean isDefinitelyWritable(int column) throws SQLException	{
		return isWritable(column);
	}	

	public boolean isSigned(int column) throws SQLException {
		try {
			// Subtracting 1 maps the JDBC index to the header's index, so column 1 reads entry 0;
			// the other column getters below use the same shift.
			return m_header.getResultMetaData(column-1).getColumnSigned();
		} catch (dbexcpException e) {
			throw e.getSQLException();
		}
	}

	public String getSchemaName(int column) throws SQLException {
		try {
			return m_header.getResultMetaData(column-1).getSchemaName();
		} catch (dbexcpException e) {
			throw e.getSQLException();
		}
	}

	public String getCatalogName(int column) throws SQLException {
		try {
			return m_header.getResultMetaData(column-1).getDatabaseName();
		} catch (dbexcpException e) {
			throw e.getSQLException();
		}
	}

	/**
	 * This is a constant answer for every index, and the index is not checked.
	 */
	public boolean isCaseSensitive(int index) throws SQLException{
		//everything is
		return true;
	}

  public boolean isCurrency(int index) throws SQLException{
	return false;
  }

	
  public String getColumnName(int column) throws SQLException{
		try {
			return m_header.getResultMetaData(column-1).getColumnName();
		} catch (dbexcpException e) {
			throw e.getSQLException();
		}
  }
	
  public int getScale(int column) throws SQLException{
		try {
			return m_header.getResultMetaData(column-1).getColumnScale();
		} catch (dbexcpException e) {
			throw e.getSQLException();
		}
	}
  public String getTableName(int column) throws SQLException {
		try {
				return m_header.getResultMetaData(column-1).getTableName();
		} catch (dbexcpException e) {
			throw e.getSQLException();
		}
	}

  public int getColumnDisplaySize(int index) throws SQLException	{
		try {
				return m_header.getResultMetaData(index-1).getColumnDisplaySize();
		} catch (dbexcpException e) {
			throw e.getSQLException();
		}	
	}	
	
  public int getColumnType(int index) throws SQLException	{
		try {
			// The raw server code is passed through jdbcType; jdbcResultSet.getObject and its date
			// getters branch on the translated value.
			return jdbcType(m_header.getResultMetaData(index-1).getColumnType());
		} catch (dbexcpException e) {
			throw e.getSQLException();
		}	
	}

  /**
   * The parameter holds the server code on entry and the java.sql.Types value on return. A caller
   * can therefore receive a server code that matches no Types constant.
   */
  static int jdbcType(int jdbcType) {
			//map the server's type codes to java.sql.Types,
			//unknown codes are passed through unchanged
			switch ( jdbcType ) {
				case sqlDataTypeConstants.SQLCharacter:   jdbcType = Types.CHAR;break;
				case sqlDataTypeConstants.SQLNumeric:   jdbcType = Types.NUMERIC;break;
				case sqlDataTypeConstants.SQLDecimal:   jdbcType = Types.DECIMAL;break;
				case sqlDataTypeConstants.SQLInteger:   jdbcType = Types.INTEGER;break;
				case sqlDataTypeConstants.SQLSmallInt:   jdbcType = Types.SMALLINT;break;
				case sqlDataTypeConstants.SQLFloat:   jdbcType = Types.FLOAT;break;
				case sqlDataTypeConstants.SQLReal:   jdbcType = Types.REAL;break;
				case sqlDataTypeConstants.SQLDoublePrecision:   jdbcType = Types.DOUBLE;break;
				case sqlDataTypeConstants.SQLVarChar:  jdbcType = Types.VARCHAR;break;
				case sqlDataTypeConstants.SQLBit:  jdbcType = Types.BIT;break;
				// SQLBit and SQLBoolean both map to BIT, so getObject returns a Boolean for
				// either.
				case sqlDataTypeConstants.SQLBoolean:  jdbcType = Types.BIT;break;
				// BLOB columns become LONGVARBINARY, which getObject tries to deserialize. CLOB
				// columns become LONGVARCHAR, which getObject returns as a string.
				case sqlDataTypeConstants.SQLBlob:  jdbcType = Types.LONGVARBINARY; break;
				case sqlDataTypeConstants.SQLClob:  jdbcType = Types.LONGVARCHAR;    break;
				case sqlDataTypeConstants.SQLBigInt:  jdbcType = Types.BIGINT; break;
				case sqlDataTypeConstants.SQLDate:  jdbcType = Types.DATE;	break;
				case sqlDataTypeConstants.SQLTime:  jdbcType = Types.TIME;break;
				case sqlDataTypeConstants.SQLTimestamp:  jdbcType = Types.TIMESTAMP;break;
				default: break;
			}	
			return jdbcType;
	}
	
	
  public String getColumnTypeName(int index) throws SQLException	{
		try {
			return m_header.getResultMetaData(index-1).getColumnTypeName();
		} catch (dbexcpException e) {
			throw e.getSQLException();
		}
	}

  public boolean isAutoIncrement(int index) throws SQLException	{
		return false;
	}

  public String getColumnLabel(int index) throws SQLException	{
		try {
			return m_header.getResultMetaData(index-1).getColumnLabel();
		} catch (dbexcpException e) {
			throw e.getSQLException();
		}
	}

  public int getPrecision(int column) throws SQLException	{
		try {
			return m_header.getResultMetaData(column-1).getColumnPrecision();
		} catch (dbexcpException e) {
			throw e.getSQLException();
		}
	}

  public int isNullable(int column) throws SQLException {
		try {
			// Only a stored value of exactly 1 reports columnNullable; any other value reports
			// columnNoNulls.
			if (m_header.getResultMetaData(column-1).getColumnNullable() == 1) {
				return ResultSetMetaData.columnNullable;
			} else {
				return ResultSetMetaData.columnNoNulls;
			}
		} catch (dbexcpException e) {
			throw e.getSQLException();
		}
	}

	/**
	Creates the meta data for a result header.
	@param header	the header of a query result.
	*/
	public jdbcResultSetMetaData(apiResultHeader header) {
		m_header = header;
	}
	public jdbcResultSetMetaData() throws SQLException {
		try {
			// The no-argument form starts from a new header, and a failure there surfaces as
			// SQLException.
			m_header = new apiResultHeader();
		} catch (dbexcpException e) {
			throw e.getSQLException();
		}
	}

  /**
   * These answers are constants for every column index.
   */
  public boolean isReadOnly(int column) throws SQLException {
  	return false;
  }
  public boolean isSearchable(int column) throws SQLException {
		return true;
	}
  public boolean isWritable(int column) throws SQLException {
		return true;
	}

	public String getColumnClassName(int p1) throws SQLException
	{
		String s[] = { "getColumnClassName" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public boolean isWrapperFor(Class<?> p1) throws SQLException
	{
		String s[] = { "isWrapperFor" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}

	public <T> T unwrap(Class<T> p1) throws SQLException
	{
		String s[] = { "unwrap" };
		throw (new dbexcpException(dbexcpException.dbexcpJDBCFeatureNotSupported,s)).getSQLException();
	}
}
// end of jdbcResultSetMetaData class
