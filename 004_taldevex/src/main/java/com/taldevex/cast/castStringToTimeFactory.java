/*
 * Returns a new castStringToTime on every makeNew call, as a castIFactory.
 */
package com.taldevex.cast;

public class castStringToTimeFactory implements castIFactory {
  public castBase makeNew() {
    return new castStringToTime();
  }
}
//eof
