/*
 * Less-or-equal comparison: true for compareTo results of 0 or below, with opcode 2 and name index
 * 5; it negates into a GreaterThanExpression over the same operands.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

public class LessOrEqualExpression extends OrderComparison
{
	public int getOpCode()
	{
		return 2;
	}
	
	public int getNameIndex()
	{
		return 5;
	}
	
	public ConditionNode negate()
	throws dbexcpException
	{
		return (ConditionNode) copyOperandsTo((ComparisonBase) (new
		GreaterThanExpression()));
	}
	
	protected boolean matchesCompare(int compareVal)
	{
		return (compareVal <= 0);
	}
}
