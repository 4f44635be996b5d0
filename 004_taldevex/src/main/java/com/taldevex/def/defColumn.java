package com.taldevex.def;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtBinary;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expColumn;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.syscat.syscatColumns;

/**
 * A collection of definitional properties about a column. Primarily used
 * during create or alter table operations.
 *
 */
public class defColumn implements parseConstants, sqlDataTypeConstants {

  private int m_ColumnId;
  private defColumnName m_ColumnName;
  private int m_OrdinalPosition;
  private int m_ColumnType;
  private int m_ColumnLength;
  private int m_ColumnScale;
  private boolean m_Nullable;
  private parseToken m_DefaultValue;

  /**
   * Constructs an empty, non-nullable column definition.
   */
  public defColumn() {
    // Set some defaults
    m_ColumnId = 0;
    m_ColumnName = null;
    m_OrdinalPosition = 0;
    m_ColumnType = 0;
    m_ColumnLength = 0;
    m_ColumnScale = 0;
    // This constructor leaves the column non-nullable, while the name-taking constructor makes it
    // nullable.
    m_Nullable = false;
    m_DefaultValue = null;
  }

  /**
   * Constructs a nullable column based on the given column name.
   * @param columnName defColumnName
   */
  public defColumn(defColumnName columnName) {
    // Set some defaults
    m_ColumnId = 0;
    m_ColumnName = columnName;
    m_OrdinalPosition = 0;
    m_ColumnType = 0;
    m_ColumnLength = 0;
    m_ColumnScale = 0;
    // Nullable unless changed later through addColumnNullability.
    m_Nullable = true;
    m_DefaultValue = null;
  }

  /**
   * Constructs a column based on the given values.
   * @param columnId int
   * @param columnName defColumnName
   * @param columnPosition int
   * @param columnType int
   * @param columnLength int
   * @param columnScale int
   * @param columnNullable boolean
   * @param columnDefaultValue parseToken
   */
  public defColumn(int columnId, defColumnName columnName,
                   int columnPosition, int columnType, int columnLength,
                   int columnScale, boolean columnNullable,
                   parseToken columnDefaultValue) {
    m_ColumnId = columnId;
    m_ColumnName = columnName;
    m_OrdinalPosition = columnPosition;
    m_ColumnType = columnType;
    m_ColumnLength = columnLength;
    m_ColumnScale = columnScale;
    m_Nullable = columnNullable;
    m_DefaultValue = columnDefaultValue;
  }

  /**
   * Add a default value to the existing column definition.
   * @param defaultValue parseToken
   */
  public void addColumnDefaultValue(parseToken defaultValue) {
    m_DefaultValue = defaultValue;
  }

  /**
   * Add a column name to the existing column definition.
   * @param columnName defColumnName
   */
  public void addColumnName(defColumnName columnName) {
    m_ColumnName = columnName;
  }

  /**
   * Add nullability to the existing column definition.
   * @param columnNullable boolean
   */
  public void addColumnNullability(boolean columnNullable) {
    m_Nullable = columnNullable;
  }
  
  /**
   * Add a position to the existing column definition.
   * @param position int
   */
  public void addColumnPosition(int position) {
    m_OrdinalPosition = position;
  }
  
  /**
   * Add a type to the existing column definition.
   * @param columnType defDataType
   */
  public void addColumnType(defDataType columnType) {
    // Copies the three values, so later changes to the defDataType do not reach this column.
    m_ColumnType = columnType.getType();
    m_ColumnLength = columnType.getLength();
    m_ColumnScale = columnType.getScale();
  }
  
  /**
   * This will test that the column definition passed in has the exact
   * same type, length and scale as this column passed in.
   * @param defColumn defColumn
   * @return boolean
   */
  public boolean isColTypeDefEquals(defColumn defColumn) {
    // Compares only type, length and scale. Name, position, nullability and default are ignored.
    if (defColumn.getColumnType() == this.getColumnType() &&
        defColumn.getColumnLength() == this.getColumnLength() &&
        defColumn.getColumnScale() == this.getColumnScale() ) { 
      return true;
    } else {
      return false;
    }
  }

  /**
   * Gets the parse token that contains the default value for this
   * column.
   * @return parseToken
   */
  public parseToken getColumnDefault() {
    return m_DefaultValue;
  }
  
  /**
   * Gets the String column default value for this column.
   * @return String
   */
  public String getColumnDefaultValue() {
    // Throws NullPointerException when no default token is set, so generateDefaultValue and
    // checkDefaultValue need one too. Use getColumnDefault to test for null first.
    return m_DefaultValue.getStringValue();
  }

  /**
   * Fill out the defColumn description using the syscat information
   * @param table refTable
   * @param column expColumn
   * @return boolean
   * @throws dbexcpException
   */
  public boolean getDefinition(expColumn column, refTable table) throws dbexcpException {
    // Lookup the information about this column in the catalog.
    syscatColumns syscat = new syscatColumns();
    // Both the column name and the table id must be set before selectRow.
    syscat.putColumnName(column.getColumnName().getStringValue());
    syscat.putTableId(table.getTableDef().getTableId());
    if (syscat.selectRow(2) == false) {
      // Unable to find the column in syscat for this table.
      return (false);
    }
    // Set up the identifier  based on the reference provided.
    // Make sure the names are disambiguated by pushing all the
    // schema and nuances into each of the identifiers in this statement
    m_ColumnName = column.getDefColumnName();
    // Extract all the interesting column info into this column definition
    extractCatalogDef(syscat, table.getTableName());
    // All done.
    return (true);
  }

  /**
   * Get the column's syscat id
   * @return syscat id
   */
  public int getColumnId() {
    return m_ColumnId;
  }

  /**
   * Get the length of this column.
   * @return int
   */
  public int getColumnLength() {
    return m_ColumnLength;
  }

  /**
   * Get the name of this column.
   * @return defColumnName
   */
  public defColumnName getColumnName() {
    return m_ColumnName;
  }

  /**
   * Get the position of this column.
   * @return int
   */
  public int getColumnPosition() {
    return m_OrdinalPosition;
  }

  /**
   * Get the scale of this column.
   * @return int
   */
  public int getColumnScale() {
    return m_ColumnScale;
  }

  /**
   * Get the type of this column.
   * @return int
   */
  public int getColumnType() {
    return m_ColumnType;
  }

  /**
   * Check if this column is nullable.
   * @return boolean
   */
  public boolean isColumnNullable() {
    return m_Nullable;
  }

  /**
   * Set the syscat column id
   * @param columnId int
   */
  public void setColumnId(int columnId) {
    m_ColumnId = columnId;
  }

  /**
   * Check whether the default value of this column can be converted to
   * a value of the column's type
   * @return boolean
   * @throws dbexcpException
   */
  public boolean checkDefaultValue() throws dbexcpException {
    dtInterface defaultValue = generateDefaultValue();
    // Relies on generateDefaultValue returning null for text that cannot be converted.
    return (defaultValue != null);
  }
  
  /**
   * Generate a dtInterface that reflects the default value of this column
   * @return dtInterface
   * @throws dbexcpException
   */  
  public dtInterface generateDefaultValue() throws dbexcpException {
    dtInterface defaultValue = null;
    String text = getColumnDefaultValue();
    // SQLCharacter, SQLVarChar and SQLClob keep the text as a string, SQLBoolean and SQLBlob use
    // the boolean and binary parsers, and SQLDate, SQLTime and SQLTimestamp use the date, time and
    // timestamp parsers. Every other code is parsed as a number.
    switch (getColumnType()) {
      case SQLCharacter:
      case SQLVarChar:
      case SQLClob:
        defaultValue = new dtString(text);
        break;
      case SQLBoolean:
        defaultValue = dtBoolean.parseBoolean(text.toCharArray(), 0);
        break;
      case SQLBlob:
        defaultValue = dtBinary.parseBinary(text.toCharArray(), 0);
        break;
      case SQLDate:
        //compares with reserved words
        if (text.toUpperCase().startsWith("CURRENT") || text.toUpperCase().startsWith("SYS")) {
          defaultValue = dtDateTime.getCurrentTime();
        } else {
          defaultValue = dtDateTime.parseDate(text.toCharArray(), 0);
        }
        break;
      case SQLTime:
        //compares with reserved words
        if (text.toUpperCase().startsWith("CURRENT") || text.toUpperCase().startsWith("SYS")) {
          defaultValue = dtDateTime.getCurrentTime();
        } else {
          defaultValue = dtDateTime.parseTime(text.toCharArray(), 0);
        }
        break;
      case SQLTimestamp:
        //compares with reserved words
        if (text.toUpperCase().startsWith("CURRENT") || text.toUpperCase().startsWith("SYS")) {
          defaultValue = dtDateTime.getCurrentTime();
        } else {
          defaultValue = dtDateTime.parseTimestamp(text.toCharArray(), 0);
        }
        break;
      default:
        defaultValue = dtNumber.parseNumeric(text.toCharArray(), 0);
        break;
    }
    if (defaultValue != null) {
      // Tags the value with the column's own type code, so one value class can serve several
      // declared types.
      defaultValue.setSQLType(getColumnType());
    }
    return defaultValue;
  }

  /**
   * Given a syscat column definition and it's associated table name, build
   * the defColumn object from the syscat information.
   * @param syscatColumns syscatColumns
   * @param tableName parseToken
   * @throws dbexcpException
   */
  public void extractCatalogDef(syscatColumns syscatColumns, parseToken tableName) throws
      dbexcpException {
    // The name comes from the catalog only when none was set beforehand, for example by
    // getDefinition.
    m_ColumnId = syscatColumns.getColumnId();
    if (m_ColumnName == null) {
      m_ColumnName = new defColumnName(tableName,
                                       new parseToken(syscatColumns.getColumnName()));
    }
    m_ColumnLength = syscatColumns.getColumnLength();
    m_ColumnScale = syscatColumns.getColumnScale();
    m_ColumnType = syscatColumns.getColumnType();
    // Any non-zero null type counts as nullable.
    m_Nullable = (syscatColumns.getNullType() != 0);
    m_OrdinalPosition = syscatColumns.getPosition();
    // Must stay after m_ColumnType is set, because setColumnDefaultValue picks its data holder
    // from m_ColumnType.
    m_DefaultValue = setColumnDefaultValue(syscatColumns.getDefValue());
  }

  /**
   * Get a printable string description of this column.
   * @return String
   */
  public String toString() {
    // A missing name or default prints as "null", since StringBuffer appends "null" for a null
    // object.
    return new StringBuffer().append("").
        append(getColumnName()).
        append("\tposition=").append(getColumnPosition()).
        append("\ttype=").append(getColumnType()).
        append("\tlength=").append(getColumnLength()).
        append("\tscale=").append(getColumnScale()).
        append("\tnullable=").append(isColumnNullable()).
        append("\tdefault=").append(getColumnDefault()).toString();
  }


  /**
   * This method builds a default value token from the catalog text,
   * typing it by special values such as NULL, CURRENT_DATE, CURRENT_TIME,
   * CURRENT_TIMESTAMP, CURRENT_USER, CURRENT_DATABASE, CURRENT_SCHEMA,
   * CURRENT_PATH and CURRENT_SESSION.
   * @param searchCondition String
   * @return parseToken
   */
  private parseToken setColumnDefaultValue(String searchCondition) throws
      dbexcpException {
    parseToken defaultValue = new parseToken();
    defaultValue.setStringValue(searchCondition);
    defaultValue.setLiteralFlag(true);
    // Matches are exact and case-sensitive. SYSDATE, SYSTIME and SYSTIMESTAMP get the same token
    // types as CURRENT_DATE, CURRENT_TIME and CURRENT_TIMESTAMP. All other text gets
    // PARSE_TYPE_STRING and stays as literal text.
    if(searchCondition.equals("NULL")) {
      defaultValue.setType(PARSE_TYPE_NULL);
    } else if(searchCondition.equals("CURRENT_DATE")) {
      defaultValue.setType(PARSE_TYPE_CURRENTDATE);
    } else if(searchCondition.equals("CURRENT_TIME")) {
      defaultValue.setType(PARSE_TYPE_CURRENTTIME);
    } else if(searchCondition.equals("CURRENT_TIMESTAMP")) {
      defaultValue.setType(PARSE_TYPE_CURRENTTIMESTAMP);
    } else if(searchCondition.equals("SYSDATE")) {
      defaultValue.setType(PARSE_TYPE_CURRENTDATE);
    } else if(searchCondition.equals("SYSTIME")) {
      defaultValue.setType(PARSE_TYPE_CURRENTTIME);
    } else if(searchCondition.equals("SYSTIMESTAMP")) {
      defaultValue.setType(PARSE_TYPE_CURRENTTIMESTAMP);
    } else if(searchCondition.equals("CURRENT_USER")) {
      defaultValue.setType(PARSE_TYPE_CURRENTUSER);
    } else if(searchCondition.equals("CURRENT_DATABASE")) {
      defaultValue.setType(PARSE_TYPE_CURRENTDATABASE);
    } else if(searchCondition.equals("CURRENT_SCHEMA")) {
      defaultValue.setType(PARSE_TYPE_CURRENTSCHEMA);
    } else if(searchCondition.equals("CURRENT_PATH")) {
      defaultValue.setType(PARSE_TYPE_CURRENTPATH);
    } else if(searchCondition.equals("CURRENT_SESSION")) {
      defaultValue.setType(PARSE_TYPE_CURRENTSESSION);
    } else {
      defaultValue.setType(PARSE_TYPE_STRING);
    }
    dtBase dtBase = null;
    // Attaches an empty holder chosen by column type. SQLBlob gets a null holder.
    switch (m_ColumnType) {
      case SQLCharacter:
      case SQLVarChar:
      case SQLClob:
        dtBase = new dtString();
        break;
      case SQLBoolean:
        dtBase = new dtBoolean();
        break;
      case SQLBlob:
        dtBase = null;
        break;
      case SQLDate:
      case SQLTime:
      case SQLTimestamp:
        dtBase = new dtDateTime();
        break;
      default:
        dtBase = new dtNumber();
        break;
    }
    defaultValue.setData(dtBase);    
    return defaultValue;
  }
  
}
