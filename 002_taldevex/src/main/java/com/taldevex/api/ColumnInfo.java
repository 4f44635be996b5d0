/*
 * Holds metadata for one result column: names, label, catalog, ordinal, precision, scale,
 * nullability, a data type code, flags, and the autoIncrement and readOnly flags. Values are set
 * through the full constructor or the setters. The getters return fields unchanged, except
 * getTitle, which falls back from label to column name. ApiStatement.fetchResult places instances
 * into a RowSet, whose findColumn matches names through getTitle.
 */
package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpException;

public class ColumnInfo  {

	private String columnName;
	private String tableName;
	private String schemaName;
	private String label;
	private String catalog;
	private int ordinal;
	private int precision;
	private int flags;
	private String alias;
	private String remarks;
	private int scale;
	private int nullable;
	private int dataType;
	private boolean autoIncrement;
	private boolean readOnly;

	// default constructor
	public ColumnInfo() throws dbexcpException {
		columnName = null;
		tableName = null;
		schemaName = null;
		label = null;
		catalog = null;
		ordinal = 0;
		precision = -1;
		flags = 0;
		alias = null;
		remarks = null;
		scale = 0;
		nullable = 0;
		dataType = 2;
		autoIncrement = false;
		readOnly = false;
	}

	// full constructor
	public ColumnInfo(	String sColumnName,
				String sTableName,
				String sSchemaName,
				String sLabel,
				String sCatalog,
	    			int nOrdinal,
	    			int nPrecision,
	    			int nFlags,
	    			String sAlias,
	    			String sRemarks,
	    			int nScale,
	    			int nNullable,
	    			int nDataType,
	    			boolean bAutoIncrement,
	    			boolean bReadOnly) throws dbexcpException {
	
		columnName = sColumnName;
		tableName = sTableName;
		schemaName = sSchemaName;
		label = sLabel;
		catalog = sCatalog;
		ordinal = nOrdinal;
		precision = nPrecision;
		flags = nFlags;
		alias = sAlias;
		remarks = sRemarks;
		scale = nScale;
		nullable = nNullable;
		dataType = nDataType;
		autoIncrement = bAutoIncrement;	
		readOnly = bReadOnly;			

	}

	public int getOrdinal() {
		return ordinal;
	}
	
	/**
	 * May be null; getTitle gives a name that falls back to the column name.
	 */
	public String getLabel() throws dbexcpException {
		return label;		
	}

	/**
	 * Returns the label, or the column name when no label is set; RowSet.findColumn matches names
	 * through this.
	 */
	public String getTitle() throws dbexcpException {
		// With label null and column name ID, returns ID; with label Total set, returns Total
		// whatever the column name is.
		return label != null ? label : columnName;
	}

	public int getDataType() throws dbexcpException {
		return dataType;
	}

	public int getPrecision() throws dbexcpException {
		return precision;
	}

	public int getScale() throws dbexcpException {
		return scale;
	}

	public int getNullable() throws dbexcpException {
		return nullable;
	}	

	public boolean isAutoIncrement() {
		return autoIncrement;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}

	public int getFlags() throws dbexcpException {
		return flags;
	}

	public String getAlias() {
		return alias;
	}

	public String getRemarks() {
		return remarks;
	}

	public String getColumnName() {
		return columnName;
	}

	public String getTableName() throws dbexcpException {
		return tableName;
	}
	
	public String getSchemaName() throws dbexcpException {
		return schemaName;
	}
	
	public void setOrdinal(int nOrdinal) {
		ordinal = nOrdinal;
	}
	
	public void setCatalog(String sCatalog) {
		catalog = sCatalog;
	}
	
	public void setAutoIncrement(boolean bAutoIncrement) {
		autoIncrement = bAutoIncrement;
	}

	public void setLabel(String sLabel) throws dbexcpException {
		label = sLabel;
	}
	
	public void setReadOnly(boolean bReadOnly) {
		readOnly = bReadOnly;
	}
	
	public void setDataType(int nDataType) throws dbexcpException {
		dataType = nDataType;
	}
	
	public void setAlias(String sAlias) {
		alias = sAlias;
	}
	
	public void setPrecision(int nPrecision) throws dbexcpException {
		precision = nPrecision;
	}
	
	public void setRemarks(String sRemarks) throws dbexcpException {
		remarks = sRemarks;
	}
	
	public void setScale(int nScale) throws dbexcpException {
		scale = nScale;
	}
	
	public void setColumnName(String sColumnName) {
		columnName = sColumnName;	
	}
	
	public void setNullable(int nNullable) throws dbexcpException {
		nullable = nNullable;
	}
	
	public void setTableName(String sTableName) throws dbexcpException {
		tableName = sTableName;
	}
	
	public void setFlags(int nFlags) throws dbexcpException {
		flags = nFlags;
	}

	public void setSchemaName(String sSchemaName) throws dbexcpException {
		schemaName = sSchemaName;
	}	
}
