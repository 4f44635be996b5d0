package com.taldevex.cindex;

import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;

  /**
  * IndexColumn is used to describe each column that is involved
  * in an index. The purpose is to make the parse tree easier
  * understand internal structure of the parsed index.
  *
  */

public class IndexColumn
{
  private int sortOrder;
  private ColumnExpression expression;

  /**
  * Constructs an index column with the given expression.
  *
  * @param val expression of the column, a ColumnExpression
  */
  public IndexColumn(Expression val )
  {
    // Any expression that is not a column expression fails this cast with ClassCastException.
    expression = (ColumnExpression) val;
  }

  /**
   * Sets the sort order of this column.
   * @param val 1 for ascending order, 0 for descending.
   */
  public void setSortOrder(int val)
  {
    // Until this is called the order is 0, which is the descending value.
    sortOrder = val;
  }

  /**
   * Returns sort order of this column.
   * @return 1 for ascending order, 0 for descending.
   */
  public final int getSortOrder()
  {
    return sortOrder;
  }

  /**
   * Returns the column expression of this column.
   * @return Column expression.
   */
  public ColumnExpression getExpression()
  {
    return expression;
  }

} // end of class
