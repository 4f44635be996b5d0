/*
 * Type check applied to a given object, such as an assignment expression in tcheckAssignment.
 */
package com.taldevex.tcheck;

import com.taldevex.dbexcp.dbexcpException;

public interface tcheckChecker {
  public void typeCheck(Object compilePass) throws dbexcpException;
}
