/*
 * Returns a new castStringToDecimal on every makeNew call, as a castIFactory.
 */
package com.taldevex.cast;

public class castStringToDecimalFactory implements castIFactory {
  public castBase makeNew() {
    return new castStringToDecimal();
  }
}
//eof
