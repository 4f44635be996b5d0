/*
 * Copies a source stream value into a new StreamValue typed 40 through the inherited onOpen, which
 * keeps any buffered bytes together with the raw stream.
 */
package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

public class CastToClobOp extends AbstractValueCopyOp {

  public Expression newInstance(Expression child, TypeDescriptor2 def) {
    CastExpression cast = new CastToClobOp();
    cast.setExpression(child);
    cast.setDefinition(def);
    return cast;
  }

  public int getTargetType() {
    return 40;
  }
}
