/*
 * Returns a new castTimeToTimestamp on every makeNew call, as a castIFactory.
 */
package com.taldevex.cast;

public class castTimeToTimestampFactory implements castIFactory {
  public castBase makeNew() {
    return new castTimeToTimestamp();
  }
}
//eof
