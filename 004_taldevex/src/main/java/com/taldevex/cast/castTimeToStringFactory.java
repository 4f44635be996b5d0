/*
 * Returns a new castTimeToString on every makeNew call, as a castIFactory.
 */
package com.taldevex.cast;

public class castTimeToStringFactory implements castIFactory {
  public castBase makeNew() {
    return new castTimeToString();
  }
}
//eof
