/*
 * Builds row set metadata one column at a time on top of jdbcTmpResultSetMetaData. Most setters
 * reach their column through getColumnSafe, which creates a blank column the first time an index
 * is touched. Because of that, setters may be called in any order without declaring columns first.
 * The currency, auto-increment, searchable and case-sensitive setters throw through
 * notYetImplemented, and setColumnCount ignores its argument.
 */
package com.taldevex.jdbc;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

/**
JDBC class which collects row set meta data information.<br>
*/
public class jdbcRowSetMetaData extends jdbcTmpResultSetMetaData implements jdbc20IRowSetMetaData {
	public void setCurrency(int column, boolean condition) throws SQLException {
		notYetImplemented();
	}
	public void setSchemaName(int column, String schemaName) throws SQLException {
		getColumnSafe(column).setSchemaName(schemaName);
	}

	public void setPrecision(int column, int precision) throws  SQLException {
		getColumnSafe(column).setPrecision(precision);
	}

	public void setCatalogName(int column, String catalogName) throws SQLException {
	  	getColumnSafe(column).setCatalogName(catalogName);

	}

	/**
	 * This is the shared failure for setters that have no column property behind them; it always
	 * throws a plain SQLException.
	 */
	void notYetImplemented() throws SQLException {
		throw new SQLException("NOT YET IMPLEMENTED");
	}

	/**
	 * No count is stored; columns come into existence as setters reach them through getColumnSafe.
	 */
	public void setColumnCount(int columnCount) throws SQLException {
		//can't be changed
	}
	public void setAutoIncrement(int column, boolean condition) throws SQLException {
		notYetImplemented();
	}

	public void setSearchable(int column, boolean condition) throws SQLException {
		notYetImplemented();
	}
	public void setColumnName(int column, String columnName) throws SQLException {
	  	getColumnSafe(column).setColumnName(columnName);
	}
  public void setScale(int column, int scale) throws SQLException {
	  	getColumnSafe(column).setScale(scale);
  }

	public void setTableName(int column, String tableName) throws SQLException {
		getColumnSafe(column).setTableName(tableName);
	}
	public void setColumnType(int column, int columnType) throws SQLException {
	  	getColumnSafe(column).setColumnType(columnType);
	}
	public void setColumnDisplaySize(int column, int size) throws SQLException {
	  	getColumnSafe(column).setColumnDisplaySize(size);
	}

  public void setColumnTypeName(int column, String typeName) throws SQLException {
	  	getColumnSafe(column).setColumnTypeName(typeName);
  }

	// returns the column, adding a blank one if it doesn't exist yet
	jdbcTmpColumn getColumnSafe(int column) {
		// A null result means the index has no column yet. A second call for the same index finds
		// the column created by the first call and reuses it, so values set earlier are kept.
		jdbcTmpColumn col = getColumn(column);
		if (col == null) {
			col = addBlankColumn(column);
		}
		return col;
	}

	public void setColumnLabel(int column, String columnLabel) throws SQLException {
	  	getColumnSafe(column).setColumnLabel(columnLabel);
	}
	
	public void setNullable(int column, int nullable) throws SQLException {
  	getColumnSafe(column).setNullable(nullable);
	}
	public void setSigned(int column, boolean signed) throws SQLException {
	  	getColumnSafe(column).setSigned(signed);
	}
	public void setCaseSensitive(int column, boolean caseSensitive) throws SQLException {
		notYetImplemented();
	}
	
	/**
	 * Starts from existing result set metadata through the parent constructor; the setters can
	 * then overwrite single properties.
	 */
	public jdbcRowSetMetaData(ResultSetMetaData tmp) throws SQLException {
		super(tmp);
	}

  public jdbcRowSetMetaData() throws SQLException {
  		super();
  }
}
// end of jdbcRowSetMetaData class
