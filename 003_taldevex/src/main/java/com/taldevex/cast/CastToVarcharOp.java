package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * Cast a value into a string value.
 */
public class CastToVarcharOp extends StringCastOp {

    /**
   * Create a new instance for the given child expression and definition.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 def) {
    CastExpression cast = new CastToVarcharOp();
    cast.setExpression(child);
    cast.setDefinition(def);
    return cast;
  }

  /**
   * Type code 1 is also used by CastToNcharOp, CastToStringOp and the datetime-to-string casts.
   */
  public int getTargetType() {
    return 1;
  }
}
