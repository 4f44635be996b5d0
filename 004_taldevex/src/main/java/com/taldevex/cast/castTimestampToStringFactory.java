/*
 * Returns a new castTimestampToString on every makeNew call, as a castIFactory.
 */
package com.taldevex.cast;

public class castTimestampToStringFactory implements castIFactory {
  public castBase makeNew() {
    return new castTimestampToString();
  }
}
//eof
