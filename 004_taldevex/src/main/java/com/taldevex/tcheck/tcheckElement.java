/*
 * Object that supplies the checker used to type-check it.
 */
package com.taldevex.tcheck;

public interface tcheckElement {
  public tcheckChecker getTypeChecker();
}
