/*
 * Equality comparison: it matches when compareTo returns 0, reports opcode 6 and name index 1, and
 * negates into a NotEqualsExpression over the same operands.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

public class ConditionItem extends EqualityComparison
{
	public int getOpCode()
	{
		return 6;
	}
	
	public int getNameIndex()
	{
		return 1;
	}
	
	public ConditionNode negate()
	throws dbexcpException
	{
		return (ConditionNode) copyOperandsTo((ComparisonBase)
		(new NotEqualsExpression()));
	}

	protected boolean matchesCompare(int compareVal)
	{
		return (compareVal == 0);
	}
}
