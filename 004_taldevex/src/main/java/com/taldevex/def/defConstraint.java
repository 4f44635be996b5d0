package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;

/**
 * Constraints can come in many forms. These are basic parts of a constraint.
 * All constraints are able to be deferrable.
 *
 */
public abstract class defConstraint {

  private parseToken m_ConstraintName;
  private collxnVector m_ColumnList;
  private boolean m_Deferrable;
  private boolean m_DeferCheckTime;
  private int m_IndexId;
  /**
   * The page size stays 0 and m_IndexId stays at Java's default 0 until their setters are called.
   */
  private int m_IndexPageSize = 0 ;

  /**
   * Constructs the object.
   */
  public defConstraint() {
    m_ConstraintName = new parseToken(); // the constraint name
    m_ColumnList = new collxnVector(); //the constraint columns
    m_Deferrable = false; // whether the check may be deferred
    // Starts as not deferrable, with the check time set to true.
    m_DeferCheckTime = true; //initial defer check time
  }

  /**
   * Get the columns involved in this specific constraint definition. A
   * running list of defColumnNames.
   * @return collxnVector
   */
  public collxnVector getConstraintColumnList() {
    // Returns the live vector, so changes made by the caller change this constraint.
    return m_ColumnList;
  }
  
  /**
   * collxnIEnumerator that contains the names of all columns.
   * @return collxnIEnumerator
   * @throws dbexcpException
   */
  public collxnIEnumerator getConstraintColumnNames() throws dbexcpException {
    collxnVector columnNames = new collxnVector();
    collxnIEnumerator e = m_ColumnList.elements();
    while(e.hasMoreElements()) {
      defColumnName columnName = (defColumnName)e.nextElement();
      // Every element must be a defColumnName with a non-null column token. Any other element
      // throws ClassCastException.
      columnNames.addElement(columnName.getColumnName().getStringValue());
    }
    return columnNames.elements();
  }

  /**
   * Get the number of constraint columns
   * @return int
   */
  public int getNumberOfConstraintColumns() {
    return m_ColumnList.size();
  }

  /**
   * get constraint name
   * @return parseToken
   */
  public parseToken getConstraintName() {
    return m_ConstraintName;
  }

  /**
   * defer the check or not
   * @return boolean
   */
  public boolean getDeferrable() {
    return m_Deferrable;
  }

  /**
   * when does the deferred check occur
   * @return boolean
   */
  public boolean getDeferrableCheckTime() {
    return m_DeferCheckTime;
  }

  /**
   * Get the id of the associated index
   * @return int
   */
  public int getIndexId() {
    return m_IndexId;
  }

  /**
   * @return Returns the index page size.
   */
  public final int getIndexPageSize() {
    return m_IndexPageSize;
  }
  
  /**
   * Set the column for which this constraint will be constructed.
   * @param column defColumnName
   */
  public void setConstraintColumn(defColumnName column) {
    // Appends one column, so the order of calls sets the column order.
    m_ColumnList.addElement(column);
  }

  /**
   * Set the columns involved in this specific constraint definition. A
   * running list of columns.
   * @param columnList collxnVector
   * @throws dbexcpException
   */
  public void setConstraintColumnList(collxnVector columnList) throws
      dbexcpException {

    // Appends to the current list rather than replacing it. Calling it twice adds the columns
    // twice, and elements are added by reference.
    collxnIEnumerator e = columnList.elements();
    while (e.hasMoreElements()) {
      this.m_ColumnList.addElement(e.nextElement());
    }
  }

  /**
   * Set the constraint name. Sometimes necessary to reference the constraint
   * for an alter.
   * @param constraintName parseToken
   */
  public void setConstraintName(parseToken constraintName) {
    m_ConstraintName = constraintName;
  }

  /**
   * Set the deferrable boolean
   * @param deferrable boolean
   */
  public void setDeferrable(boolean deferrable) {
    m_Deferrable = deferrable;
  }

  /**
   * Set the deferrable check time
   * @param deferrableCheckTime boolean
   */
  public void setDeferrableCheckTime(boolean deferrableCheckTime) {
    m_DeferCheckTime = deferrableCheckTime;
  }

  /**
   * Set the associated index id
   * @param indexId int
   */
  public void setIndexId(int indexId) {
    m_IndexId = indexId;
  }
  
  /**
   * @param indexFixedpagesize The index page size to set.
   */
  public final void setIndexPageSize(int indexFixedpagesize) {
    this.m_IndexPageSize = indexFixedpagesize;
  }
  
  /**
   * Gets the constraint type.
   * @return int
   */
  public abstract int getConstraintType();

  /**
   * Returns true if the constraint is either a primary or a
   * foreign or Unique constraint which uses an index.
   * @return boolean
   */
  public final boolean isIndexConstraint() {
    // Types 1, 2 and 3 are backed by an index. 3 is the foreign key type and 5, the check type, is
    // left out.
    return (getConstraintType() == defConstraintTypes.DEF_PRIMARY_KEY_CONSTRAINT ||
            getConstraintType() == defConstraintTypes.DEF_FOREIGN_KEY_CONSTRAINT ||
            getConstraintType() == defConstraintTypes.DEF_UNIQUE_CONSTRAINT);
  }
}
