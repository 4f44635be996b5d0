/*
 * Greater-or-equal comparison: true for compareTo results of 0 or more, with opcode 4 and name
 * index 3; it negates into a LessThanExpression over the same operands.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

public class GreaterOrEqualExpression extends OrderComparison
{
	public int getOpCode()
	{
		return 4;
	}
	
	public int getNameIndex()
	{
		return 3;
	}
	
	public ConditionNode negate()
	throws dbexcpException
	{
		return (ConditionNode) copyOperandsTo((ComparisonBase) (new
		LessThanExpression()));
	}
	
	protected boolean matchesCompare(int compareVal)
	{
		return (compareVal >= 0);
	}
}
