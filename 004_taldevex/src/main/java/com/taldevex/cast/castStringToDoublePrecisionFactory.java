/*
 * Returns a new castStringToDoublePrecision on every makeNew call, as a castIFactory.
 */
package com.taldevex.cast;

public class castStringToDoublePrecisionFactory implements castIFactory {
  public castBase makeNew() {
    return new castStringToDoublePrecision();
  }
}
//eof
