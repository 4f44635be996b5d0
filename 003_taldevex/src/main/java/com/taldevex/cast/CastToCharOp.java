package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * Cast a value into a string value.
 */
public class CastToCharOp extends StringCastOp {

  /**
   * Create a new instance for the given child expression and definition.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 def) {
    CastExpression cast = new CastToCharOp();
    cast.setExpression(child);
    cast.setDefinition(def);
    return cast;
  }

  /**
   * Only this code differs from CastToVarcharOp; 12 is also used by CastToCharLengthOp and
   * CastToNvarcharOp.
   */
  public int getTargetType() {
    return 12;
  }
}
