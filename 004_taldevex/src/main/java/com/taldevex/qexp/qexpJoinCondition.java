/*
 * A where clause tied to one join. It records the join type, a natural-join flag, the left and
 * right tables and the join columns. addExpression merges expressions into the inherited boolean
 * expression, while setExpression replaces it. USING columns and dependent tables are optional and
 * stay null unless set.
 */
package com.taldevex.qexp;

import com.taldevex.bexp.bexpInterface;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.ref.refTable;

public class qexpJoinCondition extends commandWhere
{
  private int m_JoinType;
  private boolean m_NaturalJoin;
  private collxnVector m_JoinColumns;
  private refTable m_LeftTable;
  private refTable m_RightTable;
  // tables joined so far, on the left of this join
  private collxnVector m_LeftTables;
  // columns of a USING clause; null when the join has none
  private collxnVector m_UsingJoinColumns;
  // tables an outer join's ON clause refers to; null when not collected
  private collxnVector m_DependentTables;

  public refTable getRightTable()
  {
    return m_RightTable;
  }

  public int getJoinType()
  {
    return m_JoinType;
  }

  public boolean isNaturalJoin()
  {
    return m_NaturalJoin;
  }

  /**
   * m_JoinColumns is created in the constructor, so this enumeration is never over a null vector.
   */
  public collxnIEnumerator getJoinColumns()
  {
    return m_JoinColumns.elements();
  }

  public void addExpression(expInterface expression)
  {
    // Goes through addBooleanExpression, so expressions are merged into the where clause rather
    // than stored in a separate list.
    addBooleanExpression(expression);
  }

  public qexpJoinCondition(int joinType, refTable leftTable, refTable rightTable)
  {
    // The defaults are overwritten at once by the arguments. m_LeftTables, m_UsingJoinColumns and
    // m_DependentTables stay null.
    m_JoinType = 0;
    m_NaturalJoin = false;
    m_JoinColumns = new collxnVector();
    m_LeftTable = null;
    m_RightTable = null;
    m_JoinType = joinType;
    m_LeftTable = leftTable;
    m_RightTable = rightTable;
  }

  /**
   * A join of rightTable to the tables before it in the FROM clause.
   */
  public qexpJoinCondition(int joinType, collxnVector leftTables, refTable rightTable)
  {
    // The cast selects the refTable constructor; with a bare null, the call could also match this
    // constructor's collxnVector form. m_LeftTable stays null, and the left side is held in
    // m_LeftTables.
    this(joinType, (refTable)null, rightTable);
    m_LeftTables = leftTables;
  }

  public collxnVector getLeftTables()
  {
    return m_LeftTables;
  }

  public void addUsingJoinColumn(expColumn column)
  {
    // The vector is created on the first USING column, so getUsingJoinColumns returns null for a
    // join without one.
    if (m_UsingJoinColumns == null)
      m_UsingJoinColumns = new collxnVector();
    m_UsingJoinColumns.addElement(column);
  }

  public collxnVector getUsingJoinColumns()
  {
    return m_UsingJoinColumns;
  }

  public collxnIEnumerator getUsingJoinColumnsEnum()
  {
    // Call this only after at least one addUsingJoinColumn; before that the vector is null.
    return m_UsingJoinColumns.elements();
  }

  public collxnVector getDependentTables()
  {
    return m_DependentTables;
  }

  public void setDependentTables(collxnVector dependentTables)
  {
    m_DependentTables = dependentTables;
  }

  public refTable getLeftTable()
  {
    return m_LeftTable;
  }

  public void setExpression(expInterface expression)
    throws dbexcpException
  {
    // The expression must be a bexpInterface, or the cast throws ClassCastException.
    setBooleanExp((bexpInterface)expression);
  }

  public void addColumnExpression(expColumn column)
  {
    m_JoinColumns.addElement(column);
  }

  public void setNaturalJoin(boolean naturalJoin)
  {
    m_NaturalJoin = naturalJoin;
  }

  // Join columns are collected in pairs; an odd count is an error
  public void verifyJoinCondition()
    throws dbexcpException
  {
    // For example, three columns give 3 % 2 = 1 and the check throws, while zero columns pass.
    if (m_JoinColumns.size() % 2 != 0)
      throw new dbexcpException(dbexcpException.dbexcpNotFullyQualifiedUsingClause);
    else
      return;
  }

  public void setRightTable(refTable rightTable)
  {
    m_RightTable = rightTable;
  }

  public void setLeftTable(refTable leftTable)
  {
    m_LeftTable = leftTable;
  }

  public void setLeftTable(int joinType)
  {
    // This int overload sets the join type, not a table.
    m_JoinType = joinType;
  }
}
