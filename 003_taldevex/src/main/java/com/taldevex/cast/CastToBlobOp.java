/*
 * Creates the blob cast. Its target type 40 makes the inherited onOpen pass the source string
 * value through unchanged instead of wrapping it in a stream.
 */
package com.taldevex.cast;

import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

/**
 * Cast to Blob.
 */
public class CastToBlobOp extends AbstractLobCastOp {

  /**
   * Get a new blob-based cast.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 definition) {
    // Each call builds a fresh cast, so no two casts share a child or a definition.
    CastExpression cast = new CastToBlobOp();
    cast.setExpression(child);
    cast.setDefinition(definition);
    return cast;
  }

  public int getTargetType() {
    return 40;
  }

  public int getWidth() {
    return 0;
  }
}
