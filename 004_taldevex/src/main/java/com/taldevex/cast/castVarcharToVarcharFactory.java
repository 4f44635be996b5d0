/*
 * Returns a new castVarcharToVarchar on every makeNew call, as a castIFactory.
 */
package com.taldevex.cast;

public class castVarcharToVarcharFactory implements castIFactory {
  public castBase makeNew() {
    return new castVarcharToVarchar();
  }
}
//eof
