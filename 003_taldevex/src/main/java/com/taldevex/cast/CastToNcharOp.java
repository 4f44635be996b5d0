package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * Cast a string value, truncating it to the cast length if needed.
 */
public class CastToNcharOp extends TrimmedStringCastOp {

  /**
   * Create a new instance.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 def) {
    CastExpression cast = new CastToNcharOp();
    cast.setExpression(child);
    cast.setDefinition(def);
    return cast;
  }

  /**
   * Get the type that we're going to cast to.
   * @return an int representing the targeted type.
   */
  public int getTargetType() {
    // The inherited onOpen never stamps this code on its result; callers see it only through
    // getTargetType.
    return 1;
  }
}
