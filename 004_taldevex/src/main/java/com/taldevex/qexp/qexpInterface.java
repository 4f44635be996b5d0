/*
 * Query expressions are sets that also expose an indexed list of expressions, evaluate that list
 * and release their resources; qexpBase implements the list methods.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;
import com.taldevex.set.setInterface;

public interface qexpInterface extends setInterface
{
  public abstract collxnIEnumerator expressions();

  public abstract void releaseResources()
    throws dbexcpException;

  public abstract int getElementCount();

  public abstract expInterface getExpressionAt(int i);

  public abstract void evaluateExpressionVector()
    throws dbexcpException;
}
