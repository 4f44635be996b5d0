package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 * A class used for holding onto a series of tokens which
 * represent column definitions.
 *
 */
public class defColumnName {
  private parseToken m_TableName;
  private parseToken m_ColumnName;

  /**
   * Constructor
   */
  public defColumnName() {
    // Both names stay null until set. toString needs a column name before it is called.
    m_TableName = null;
    m_ColumnName = null;
  }

  /**
   * Constructor
   * @param tableName parseToken
   * @param columnName parseToken
   */
  public defColumnName(parseToken tableName,
                       parseToken columnName) {
    m_TableName = tableName;
    m_ColumnName = columnName;
  }

  /**
   * Constructor
   * @param tableName parseToken
   * @param columnName String
   */
  public defColumnName(parseToken tableName,
                       String columnName) {
    m_TableName = tableName;
    // The String is wrapped in a new token.
    m_ColumnName = new parseToken(columnName);

  }

  /**
   * Set the name of this column
   * @param columnName parseToken
   */
  public void addColumnName(parseToken columnName) {
    // Replaces any earlier column token, despite the "add" prefix.
    m_ColumnName = columnName;
  }

  /**
   * Set the name of this table
   * @param tableName parseToken
   */
  public void addTableName(parseToken tableName) {
    m_TableName = tableName;
  }

  /**
   * Gets the token that contains the unbound column name
   * @return parseToken that contains the unbound name
   */
  public parseToken getColumnName() {
    return m_ColumnName;
  }

  /**
   * This gets the table name associated with this identifier.  It will not be
   * resolved.  Callers of this that need to match with a specific from
   * will have to resolve the table name.
   * @return parseToken
   */
  public parseToken getTableName() {
    return m_TableName;
  }

  /**
   * Gets a descriptive list of all the tokens that comprise the identifier
   * @return descriptive string list containing all the tokens that comprise
   * the identifier
   */
  public String toString() {
    // Adds a "TABLE." prefix only when a table token is present, giving e.g. ORDERS.ID or just ID.
    // The column token must be non-null.
    return new StringBuffer().
        append(m_TableName != null ?
               new StringBuffer().append(m_TableName.getStringValue()).
               append(".").toString() : "").
        append(m_ColumnName.getStringValue()).toString();
  }
}
