package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * Cast a datetime into a string.
 */
public class CastToDatetimeOp extends AbstractIntervalCastOp {

  /**
   * Create a new instance for the given child expression and definition.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 definition) {
    CastExpression cast = new CastToDatetimeOp();
    cast.setExpression(child);
    cast.setDefinition(definition);
    return cast;
  }

  public int getTargetType() {
    return 1;
  }

  public int getWidth() {
    // Replaces the base width, the source's datetime precision, with a fixed 10.
    return 10;
  }
}
