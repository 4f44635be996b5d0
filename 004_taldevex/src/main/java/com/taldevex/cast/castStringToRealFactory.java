/*
 * Returns a new castStringToReal on every makeNew call, as a castIFactory.
 */
package com.taldevex.cast;

public class castStringToRealFactory implements castIFactory {
  public castBase makeNew() {
    return new castStringToReal();
  }
}
//eof
