/*
 * Returns a new castStringToTimestamp on every makeNew call, as a castIFactory.
 */
package com.taldevex.cast;

public class castStringToTimestampFactory implements castIFactory {
  public castBase makeNew() {
    return new castStringToTimestamp();
  }
}
//eof
