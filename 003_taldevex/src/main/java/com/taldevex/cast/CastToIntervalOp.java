package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * Cast a datetimeinterval into a string.
 */
public class CastToIntervalOp extends AbstractIntervalCastOp {

  /**
   * Create a new instance for the given child expression and definition.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 definition) {
    CastExpression cast = new CastToIntervalOp();
    cast.setExpression(child);
    cast.setDefinition(definition);
    return cast;
  }

  public int getTargetType() {
    return 1;
  }

  public int getWidth() {
    return 29;
  }
}
