/*
 * Greater-than comparison: true only for positive compareTo results, with opcode 5 and name index
 * 2. Negation gives a LessOrEqualExpression with the same operands, so NOT (a > b) becomes a <= b.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

public class GreaterThanExpression extends OrderComparison
{
	public int getOpCode()
	{
		return 5;
	}
	
	public int getNameIndex()
	{
		return 2;
	}
	
	public ConditionNode negate()
	throws dbexcpException
	{
		return (ConditionNode) copyOperandsTo((ComparisonBase) (new
		LessOrEqualExpression()));
	}
	
	protected boolean matchesCompare(int compareVal)
	{
		if (compareVal > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
}
