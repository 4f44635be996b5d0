package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * Behaves like CastToCharLengthOp; both report type code 12.
 */
public class CastToNvarcharOp extends TrimmedStringCastOp {

  /**
   * Create a new instance for the given child expression and definition.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 def) {
    CastExpression cast = new CastToNvarcharOp();
    cast.setExpression(child);
    cast.setDefinition(def);
    return cast;
  }

  public int getTargetType() {
    return 12;
  }
}
