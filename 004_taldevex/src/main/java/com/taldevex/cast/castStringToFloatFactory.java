/*
 * Returns a new castStringToFloat on every makeNew call, as a castIFactory.
 */
package com.taldevex.cast;

public class castStringToFloatFactory implements castIFactory {
  public castBase makeNew() {
    return new castStringToFloat();
  }
}
//eof
