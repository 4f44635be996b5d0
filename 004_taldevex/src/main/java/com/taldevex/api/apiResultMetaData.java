package com.taldevex.api;

/**
 * Describes one column of a result: where it comes from, its name and label, its type, size and
 * nullability. Commands build one per select item, routine parameter or returned field, and the
 * JDBC result set meta data reads them back.
 */
public class apiResultMetaData {

	private String m_DatabaseName;
	private String m_SchemaName;
	private String m_TableName;
	private String m_ColumnName;
	private String m_ColumnLabel;
	private int m_ColumnPosition;
	private int m_ColumnType;
	private String m_ColumnTypeName;
	private int m_ColumnPrecision;
	private int m_ColumnScale;
	private int m_ColumnDisplaySize;
	private int m_ColumnNullable;
	private boolean m_ColumnSigned;

	public apiResultMetaData() {
	}

	public String getDatabaseName() {
		return m_DatabaseName;
	}

	public void setDatabaseName(String name) {
		m_DatabaseName = name;
	}

	public String getSchemaName() {
		return m_SchemaName;
	}

	public void setSchemaName(String name) {
		m_SchemaName = name;
	}

	public String getTableName() {
		return m_TableName;
	}

	public void setTableName(String name) {
		m_TableName = name;
	}

	public String getColumnName() {
		return m_ColumnName;
	}

	public void setColumnName(String name) {
		m_ColumnName = name;
	}

	public String getColumnLabel() {
		return m_ColumnLabel;
	}

	public void setColumnLabel(String label) {
		m_ColumnLabel = label;
	}

	public int getColumnPosition() {
		return m_ColumnPosition;
	}

	public void setColumnPosition(int position) {
		m_ColumnPosition = position;
	}

	public int getColumnType() {
		return m_ColumnType;
	}

	public void setColumnType(int type) {
		m_ColumnType = type;
	}

	public String getColumnTypeName() {
		return m_ColumnTypeName;
	}

	public void setColumnTypeName(String typeName) {
		m_ColumnTypeName = typeName;
	}

	public int getColumnPrecision() {
		return m_ColumnPrecision;
	}

	public void setColumnPrecision(int precision) {
		m_ColumnPrecision = precision;
	}

	public int getColumnScale() {
		return m_ColumnScale;
	}

	public void setColumnScale(int scale) {
		m_ColumnScale = scale;
	}

	public int getColumnDisplaySize() {
		return m_ColumnDisplaySize;
	}

	public void setColumnDisplaySize(int size) {
		m_ColumnDisplaySize = size;
	}

	/** 1 when the column may hold nulls (java.sql.ResultSetMetaData.columnNullable). */
	public int getColumnNullable() {
		return m_ColumnNullable;
	}

	public void setColumnNullable(int nullable) {
		m_ColumnNullable = nullable;
	}

	public boolean getColumnSigned() {
		return m_ColumnSigned;
	}

	public void setColumnSigned(boolean signed) {
		m_ColumnSigned = signed;
	}
}
