package com.taldevex.qexp;

import com.taldevex.bexp.bexpInterface;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.ref.refTable;

/**
 * Join condition of a FROM clause; its boolean expression is kept in the inherited where clause.
 */
public class qexpJoinCondition extends commandWhere
{
  private int m_JoinType;
  private boolean m_NaturalJoin;
  private collxnVector m_JoinColumns;
  private refTable m_LeftTable;
  private refTable m_RightTable;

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

  public collxnIEnumerator getJoinColumns()
  {
    return m_JoinColumns.elements();
  }

  /**
   * Expressions are combined into the join's boolean expression, not appended to a separate list.
   */
  public void addExpression(expInterface expression)
  {
    addBooleanExpression(expression);
  }

  public qexpJoinCondition(int joinType, refTable leftTable, refTable rightTable)
  {
    m_JoinType = 0;
    m_NaturalJoin = false;
    m_JoinColumns = new collxnVector();
    m_LeftTable = null;
    m_RightTable = null;
    m_JoinType = joinType;
    m_LeftTable = leftTable;
    m_RightTable = rightTable;
  }

  public refTable getLeftTable()
  {
    return m_LeftTable;
  }

  /**
   * Only boolean expressions are accepted; any other type fails the cast.
   */
  public void setExpression(expInterface expression)
    throws dbexcpException
  {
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
    if (m_JoinColumns.size() % 2 != 0)
      throw new dbexcpException(15055);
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

  /**
   * Despite its name, this overload sets the join type, not the left table.
   */
  public void setLeftTable(int joinType)
  {
    m_JoinType = joinType;
  }
}
