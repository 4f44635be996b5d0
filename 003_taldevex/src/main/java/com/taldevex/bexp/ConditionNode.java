/*
 * Contract for condition tree nodes: each node can produce its negation and names its operator by
 * an index.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.ExpressionContainer;

public interface ConditionNode extends ExpressionContainer
{
	public abstract ConditionNode negate()
	throws dbexcpException;
	
	public abstract int getNameIndex();
}
