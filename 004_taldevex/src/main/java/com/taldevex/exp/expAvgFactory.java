/*
 * Supplies a new expAvg, so each call gets its own aggregate state.
 */
package com.taldevex.exp;

public class expAvgFactory implements expISQLFunctionFactory
{

  public expSQLFunction getFunctionHandler()
  {
    return new expAvg();
  }

}
