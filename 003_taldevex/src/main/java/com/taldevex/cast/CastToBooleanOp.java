/*
 * Behaves exactly like the inherited string cast because its target type 1 matches the parent's.
 * Only newInstance differs, returning this class.
 */
package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

public class CastToBooleanOp extends CastBaseOp {

  public Expression newInstance(Expression child, TypeDescriptor2 def) {
    CastExpression ce = new CastToBooleanOp();
    ce.setExpression(child);
    ce.setDefinition(def);
    return ce;
  }

  public int getTargetType() {
    return 1;
  }
}
