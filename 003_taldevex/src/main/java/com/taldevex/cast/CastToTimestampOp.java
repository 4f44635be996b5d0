package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * Cast a datetime into a string.
 */
public class CastToTimestampOp extends AbstractIntervalCastOp {

  /**
   * Create a new instance for the given child expression and definition.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 def) {
    CastExpression cast = new CastToTimestampOp();
    cast.setExpression(child);
    cast.setDefinition(def);
    return cast;
  }

  public int getTargetType() {
    return 1;
  }

  public int getWidth() {
    // A fixed width of 18 replaces the source precision; type code 1 matches the other
    // datetime-to-string casts.
    return 18;
  }
}
