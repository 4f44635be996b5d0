/*
 * Holds one join step: its access path, source column, condition, position and linked flag. The
 * no-argument constructor leaves these empty, and the package-private setters fill them.
 * isIndependentOf checks whether an expression tree mentions the source column, so setSource must
 * come before it or before getSourceCount.
 */
package com.taldevex.optmzr;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.CompositeExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.QueryExpression;

public class JoinEntry {
  private AccessPath path;
  private ColumnExpression source;
  private Expression condition;
  private int position;
  private boolean linked;

  public JoinEntry()
  {
    path      = null;
    source    = null;
    condition = null;
    position  = 0;
    linked    = false;
  }

  collxnIEnumerator getPathItems() {
    // Both path accessors delegate to the access path and throw NullPointerException if setPath
    // has not been called.
    return path.getItemEnumerator();
  }

  int getPathItemCount() {
    return path.getItemCount();  
  }

  public AccessPath getPath() {
    return path;
  }

  public int getSourceCount() {
    return source.getIndex();
  }

  public Expression getCondition() {
    return condition;
  }

  int getPosition() {
    return position;
  }

  boolean isLinked() {
    return linked;
  }

  void setLinked(boolean linked) {
    this.linked = linked;
  }

  void setPosition(int position) {
    this.position = position;
  }

  void setCondition(Expression condition) {
    this.condition = condition;
  }

  void setSource(ColumnExpression source) {
    this.source = source;
  }

  void setPath(AccessPath path) {
    this.path = path;
  }

  boolean isIndependentOf(Expression expr) {
    if(expr instanceof ColumnExpression) {
       // Columns match by reference name, not identity, so a different expression naming the same
       // reference counts as dependent.
       if((((ColumnExpression)expr).getReference().getName()).equals(source.getReference().getName()))
	return false;
    } else if(expr instanceof CompositeExpression) {
      int count = ((CompositeExpression)expr).getOperandCount();
      // Composite and query expressions are searched recursively, so a + b is dependent when b
      // names the source. Any other expression kind counts as independent.
      for(int i = 0; i < count; i++) 
	if(!isIndependentOf(((CompositeExpression)expr).getOperand(i)))
	  return false;
    } else if(expr instanceof QueryExpression) {
      int count = ((QueryExpression)expr).getExpressionCount();
      for(int i = 0; i < count; i++) 
	if(!isIndependentOf(((QueryExpression)expr).getExpression(i)))
	  return false;
    } 
    return true;
  }
}
