/*
 * Returns a new castStringToInteger on every makeNew call, as a castIFactory.
 */
package com.taldevex.cast;

public class castStringToIntegerFactory implements castIFactory {
  public castBase makeNew() {
    return new castStringToInteger();
  }
}
//eof
