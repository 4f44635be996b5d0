/*
 * Returns a new castTimestampToDate on every makeNew call, as a castIFactory.
 */
package com.taldevex.cast;

public class castTimestampToDateFactory implements castIFactory {
  public castBase makeNew() {
    return new castTimestampToDate();
  }
}
//eof
