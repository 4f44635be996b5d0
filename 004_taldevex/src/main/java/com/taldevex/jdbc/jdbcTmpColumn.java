package com.taldevex.jdbc;

import java.io.Serializable;
import java.sql.ResultSetMetaData;

/**
 * The description of one column of a jdbcTmpResultSetMetaData, held in memory.
 */
public class jdbcTmpColumn implements Serializable
{
	private String m_CatalogName = "";
	private String m_SchemaName = "";
	private String m_TableName = "";
	private String m_ColumnName = "";
	private String m_ColumnLabel = "";
	private String m_ColumnTypeName = "";
	private int m_ColumnType = java.sql.Types.VARCHAR;
	private int m_ColumnDisplaySize = 0;
	private int m_Precision = 0;
	private int m_Scale = 0;
	private int m_Nullable = ResultSetMetaData.columnNullableUnknown;
	private boolean m_Signed = false;

	public String getCatalogName() { return m_CatalogName; }
	public void setCatalogName(String p_Name) { m_CatalogName = p_Name; }

	public String getSchemaName() { return m_SchemaName; }
	public void setSchemaName(String p_Name) { m_SchemaName = p_Name; }

	public String getTableName() { return m_TableName; }
	public void setTableName(String p_Name) { m_TableName = p_Name; }

	public String getColumnName() { return m_ColumnName; }
	public void setColumnName(String p_Name) { m_ColumnName = p_Name; }

	/**
	 * The label falls back to the column name when none was set.
	 */
	public String getColumnLabel()
	{
		return (m_ColumnLabel == null || m_ColumnLabel.length() == 0) ? m_ColumnName : m_ColumnLabel;
	}
	public void setColumnLabel(String p_Label) { m_ColumnLabel = p_Label; }

	public String getColumnTypeName() { return m_ColumnTypeName; }
	public void setColumnTypeName(String p_Name) { m_ColumnTypeName = p_Name; }

	public int getColumnType() { return m_ColumnType; }
	public void setColumnType(int p_Type) { m_ColumnType = p_Type; }

	public int getColumnDisplaySize() { return m_ColumnDisplaySize; }
	public void setColumnDisplaySize(int p_Size) { m_ColumnDisplaySize = p_Size; }

	public int getPrecision() { return m_Precision; }
	public void setPrecision(int p_Precision) { m_Precision = p_Precision; }

	public int getScale() { return m_Scale; }
	public void setScale(int p_Scale) { m_Scale = p_Scale; }

	public int getNullable() { return m_Nullable; }
	public void setNullable(int p_Nullable) { m_Nullable = p_Nullable; }

	public boolean isSigned() { return m_Signed; }
	public void setSigned(boolean p_Signed) { m_Signed = p_Signed; }
}
