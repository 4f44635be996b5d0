/*
 * Less-than comparison: true only for negative compareTo results, with opcode 3 and name index 4;
 * it negates into a GreaterOrEqualExpression over the same operands.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

public class LessThanExpression extends OrderComparison
{
	public int getOpCode()
	{
		return 3;
	}
	
	public int getNameIndex()
	{
		return 4;
	}
	
	public ConditionNode negate()
	throws dbexcpException
	{
		return (ConditionNode) copyOperandsTo((ComparisonBase) (new
		GreaterOrEqualExpression()));
	}
	
	protected boolean matchesCompare(int compareVal)
	{
		return (compareVal < 0);
	}
}
