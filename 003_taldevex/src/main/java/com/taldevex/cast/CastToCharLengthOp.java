package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * Cast a string value, truncating it to the cast length if needed.
 */
public class CastToCharLengthOp extends TrimmedStringCastOp {

  /**
   * Create a new instance.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 def) {
    CastExpression cast = new CastToCharLengthOp();
    cast.setExpression(child);
    cast.setDefinition(def);
    return cast;
  }

  /**
   * Get the type that we're going to cast to.
   * @return an int representing the targeted type.
   */
  public int getTargetType() {
    // Same code as CastToNvarcharOp and CastToCharOp; the inherited onOpen does not apply it to
    // the result.
    return 12;
  }
}
