/*
 * Returns a new castStringToSmallInt on every makeNew call, as a castIFactory.
 */
package com.taldevex.cast;

public class castStringToSmallIntFactory implements castIFactory {
  public castBase makeNew() {
    return new castStringToSmallInt();
  }
}
//eof
