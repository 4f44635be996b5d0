package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpException;

/**
 * The ColumnMetadata represents metadata information specific to a 
 * a given column.  It may represent metadata for columns in a result set 
 * or that for columns in a table.  
 */

public class ColumnMetadata {

    // The name of the table this column belongs to
    private String tableName;

    // The name of the schema the table this column belongs to
    // belongs to
    private String schemaName;

    // The name of the catalog the table the schema this column belongs to
    // belongs to
    private String catalogName;

    // The name of the column
    private String columnName;

    // This is for optional remark information
    private String remarks;

    // The position of the column
    private int position;

    // The precision for the column
    private int precision;

    // The scale for the column
    private int scale;

    // The name of the SQL data type for the column
    private String typeName;

    // The Java class name that corresponds to the SQL data type of a DB column
    private String className;

    // The SQL data type of a column
    private int sqlType;

    // The display size for the column, how much it can appear on screen
    private int displaySize;

    // Whether or not it can be nullable
    private int nullable;

    // Whether or not the type is case sensitive
    private boolean caseSensitive;

    // Whether or not the type is read only
    private boolean readOnly;

    /**
     * <p>Default constructor
     *
     * @throws dbexcpException error
     */
    public ColumnMetadata() throws dbexcpException {
        // The no-argument form marks precision as -1 and nullability as 2, distinct from the
        // values set through the full constructor.
        tableName = null;
        schemaName = null;
        catalogName = null;
        columnName = null;
        remarks = null;
        position = 0;
        precision = -1;
        scale = 0;
        typeName = null;
        className = null;
        sqlType = 0;
        displaySize = 0;
        nullable = 2;
        caseSensitive = false;
        readOnly = false;
    }

    /**
     * <p>
     * Constructs the column metadata with all its values.
     *
     * @param tableName     the name of the table
     * @param schemaName    the name of the schema
     * @param catalogName   the name of the catalog
     * @param columnName    the name of the column
     * @param remarks       optional remarks
     * @param position      the position of the column
     * @param precision     the precision for the column
     * @param scale         the scale for the column
     * @param typeName      The name of the SQL type
     * @param className     The Java class name that corresponds to the the    
     *                      DB column  
     * @param sqlType       The SQL type value
     * @param displaySize   The display size for the column
     * @param isNullable    the nullability of the column
     * @param isCaseSensitive If the column is case sensitive.
     * @param isReadOnly if the column is read only
     */

    public ColumnMetadata(
        String tableName,
        String schemaName,
        String catalogName,
        String columnName,
        String remarks,
        int position,
        int precision,
        int scale,
        String typeName,
        String className,
        int sqlType,
        int displaySize,
        int isNullable,
        boolean isCaseSensitive,
        boolean isReadOnly)
        throws dbexcpException {
      
        // All values are stored as given with no validation; the names may be null.
        this.tableName = tableName;
        this.schemaName = schemaName;
        this.catalogName = catalogName;
        this.columnName = columnName;
        this.remarks = remarks;
        this.position = position;
        this.precision = precision;
        this.scale = scale;
        this.typeName = typeName;
        this.className = className;
        this.sqlType = sqlType;
        this.displaySize = displaySize;
        this.nullable = isNullable;
        this.caseSensitive = isCaseSensitive;
        this.readOnly = isReadOnly;
    }

    /**
     * <p>Returns the column position in the table or result set 
     *
     * @return position position of the column
     */
    public int getPosition() {
        return position;
    }

    /**
     * <p>Returns the column name
     *
     * @return name 
     * @throws dbexcpException error
     */
    public String getColumnLabel() throws dbexcpException {
        // Label and name share one field, so setting the label also changes what getColumnName
        // returns.
        return columnName;
    }

    /**
     * <p>Returns the column name
     *
     * @return name 
     * @throws dbexcpException error
     */
    public String getColumnName() throws dbexcpException {
        return columnName;
    }

    /**
     * <p>
     * Gets if the column is nullable
     *
     * @return isNullable 
     * @throws dbexcpException error
     */
    public int getNullable() throws dbexcpException {
        return nullable;
    }

    /**
     *
     * @return the column precision 
     * @throws dbexcpException error
     */
    public int getPrecision() throws dbexcpException {
        return precision;
    }

    /**
     *
     *  <p>Gets the SQL type value associated with 
     *  the column's SQL data type
     *
     * @return the SQL type value of the data type
     * @throws dbexcpException error
     */
    public int getSqlType() throws dbexcpException {
        return sqlType;
    }

    /**
     *
     * <p>Gets the Normal maximum number of characters allowed 
     * as the width of the column
     *
     * @return displaySize the character width of the column
     * @throws dbexcpException error
     */
    public int getDisplaySize() throws dbexcpException {
        return displaySize;
    }

    /**
     * <p>Checks to see if the column is case sensitive
     *
     * @return isCaseSensitive if the column is Case Sensitive
     */
    public boolean getCaseSensitive() {
        return caseSensitive;
    }

    /**
     * <p>Checks to see if the column is read only
     *
     * @return isReadOnly if the column is ReadOnly
     */
    public boolean getReadOnly() {
        return readOnly;
    }

    /**
     *
     * <p>Gets the column scale
     *
     * @return the column scale
     * @throws dbexcpException error
     */
    public int getScale() throws dbexcpException {
        return scale;
    }

    /**
     *  <p>Gets the Datatype of the column as a string
     *
     * @return name the name of the data type
     */
    public String getTypeName() {
        return typeName;
    }

    /**
     *
     *  <p>Gets the Java class name associated with 
     *  the column's SQL data type
     *
     * @return the Java class name of the data type
     */
    public String getClassName() {
        return className;
    }

    /**
     *
     *  <p>Gets the table name of the column.
     *
     * @return tableName table name of column
     */
    public String getTableName() {
        return tableName;
    }

    /**
     * <p>Gets the SchemaName of the column
     *
     * @return name the name of the schema
     * @throws dbexcpException error
     */
    public String getSchemaName() throws dbexcpException {
        return schemaName;
    }

    /**
     * <p>Gets the CatalogName of the column
     *
     * @return name the name of the catalog
     * @throws dbexcpException error
     */
    public String getCatalogName() throws dbexcpException {
        return catalogName;
    }

    /**
     * <p>Sets the Column position.
     *
     * @param position Integer value specifying the Column position.
     */
    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * <p>Sets the Column Remarks.
     *
     * @param remarks String value specifying the Column Remarks.
     */
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    /**
     * <p>Sets the column label of the column.
     *
     * @param columnName String value of the column name or alias
     * @throws dbexcpException error
     */
    public void setColumnLabel(String columnName) throws dbexcpException {
        // Overwrites the column name itself; no separate alias is kept.
        this.columnName = columnName;
    }

    /**
     * <p>Sets the nullability of the column
     *
     * @param isNullable An int value indicating it the column can be 
     * NULL or not.
     * @throws dbexcpException error
     */
    public void setNullable(int isNullable) throws dbexcpException {
        // Stored as given; no range is enforced.
        this.nullable = isNullable;
    }



    /**
     * <p>Sets the Precision of the column.
     *
     * @param precision Integer value specifying the Column Precision.
     * @throws dbexcpException error
     */
    public void setPrecision(int precision) throws dbexcpException {
        // Stored as is, so -1 from the default constructor survives until set.
        this.precision = precision;
    }

    /**
     * <p>Sets the SQL type value associated with 
     *  the column's SQL data type
     *
     * @param sqlType the SQL type value
     * @throws dbexcpException error
     */
    public void setSqlType(int sqlType) throws dbexcpException {
        // Changing the SQL type here does not update typeName or className; they must be set
        // separately.
        this.sqlType = sqlType;
    }

    /**
     *
     * <p>Sets the Normal maximum number of characters allowed 
     * as the width of the column
     *
     * @param displaySize Integer value specifying the Column display size.
     * @throws dbexcpException error
     */
    public void setDisplaySize(int displaySize) throws dbexcpException {
        // No check against precision is made.
        this.displaySize = displaySize;
    }

    /**
     * <p>Sets if the column is case sensitive
     *
     * @param isCaseSensitive if the column is case sensitive
     */
    public void setCaseSensitive(boolean isCaseSensitive) {
        this.caseSensitive = isCaseSensitive;
    }

    /**
     * <p>Sets if the column is read only
     *
     * @param isReadOnly if the column is readOnly
     */
    public void setReadOnly(boolean isReadOnly) {
        this.readOnly = isReadOnly;
    }

    /**
     * <p>Sets the Column Scale.
     *
     * @param scale Integer value specifying the Column Scale.
     * @throws dbexcpException error
     */
    public void setScale(int scale) throws dbexcpException {
        // Independent of the type code; no remapping happens here.
        this.scale = scale;
    }

    /**
     * <p>Sets the Column Type name.
     *
     * @param typeName String value specifying the Column Type name.
     */
    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * <p>Sets the Column Class name.
     *
     * @param className String value specifying the Column Class name.
     * @throws dbexcpException error
     */
    public void setClassName(String className) throws dbexcpException {
        // Not derived from sqlType; callers keep the two consistent.
        this.className = className;
    }

    /**
     * <p>Sets the Column Table name.
     *
     * @param tableName String value specifying the Column Table name.
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    /**
     * <p>Sets the Column Schema name.
     *
     * @param schemaName String value specifying the Column Schema name.
     * @throws dbexcpException error
     */
    public void setSchemaName(String schemaName) throws dbexcpException {
        this.schemaName = schemaName;
    }

    /**
     * <p>Sets the Column Catalog name.
     *
     * @param catalogName String value specifying the Column Catalog name.
     * @throws dbexcpException error
     */
    public void setCatalogName(String catalogName) throws dbexcpException {
        this.catalogName = catalogName;
    }
}
