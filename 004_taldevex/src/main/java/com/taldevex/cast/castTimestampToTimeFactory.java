/*
 * Returns a new castTimestampToTime on every makeNew call, as a castIFactory.
 */
package com.taldevex.cast;

public class castTimestampToTimeFactory implements castIFactory {
  public castBase makeNew() {
    return new castTimestampToTime();
  }
}
//eof
