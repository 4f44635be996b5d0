/*
 * Returns a new castStringToDate on every makeNew call, as a castIFactory.
 */
package com.taldevex.cast;

public class castStringToDateFactory implements castIFactory {
  public castBase makeNew() {
    return new castStringToDate();
  }
}
//eof
