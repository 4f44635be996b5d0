package com.taldevex.def;

import com.taldevex.exp.expColumn;
import com.taldevex.ref.refTable;

/**
 * This unique key class is used to uniquely identify a column table combination
 * in a select statement are maybe in an expression or otherwise.
 *
 */
public class defColTabKey {

  private expColumn m_Column;
  private refTable m_Table;

  /**
   * Construct the unique object
   * @param col expColumn
   * @param table refTable
   */
  public defColTabKey(expColumn col, refTable table) {
    m_Column = col;
    m_Table = table;
  }

  /**
   * Compare this object to the parameter
   * @param object Object
   * @return boolean
   */
  public boolean equals(Object object) {
    // The argument must be a non-null defColTabKey. Any other object throws ClassCastException,
    // and null throws NullPointerException.
    defColTabKey colTabKey = (defColTabKey)object;
    if (m_Column.equals(colTabKey.getColumn()) &&
        m_Table.equals(colTabKey.getTable())) {
      return true;
    }
    return false;
  }

  /**
   * get column
   * @return expColumn
   */
  public expColumn getColumn() {
    return m_Column;
  }

  /**
   * get table
   * @return refTable
   */
  public refTable getTable() {
    return m_Table;
  }

  /**
   * get a hashcode for this class
   * @return int
   */
  public int hashCode() {
    // Sums both hashes, which agrees with equals needing both parts equal. Column and table must
    // be non-null.
    return m_Column.hashCode() + m_Table.hashCode();
  }
}
