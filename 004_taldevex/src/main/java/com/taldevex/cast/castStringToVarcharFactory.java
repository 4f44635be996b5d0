/*
 * Returns a new castStringToVarchar on every makeNew call, as a castIFactory.
 */
package com.taldevex.cast;

public class castStringToVarcharFactory implements castIFactory {
  public castBase makeNew() {
    return new castStringToVarchar();
  }
}
//eof
