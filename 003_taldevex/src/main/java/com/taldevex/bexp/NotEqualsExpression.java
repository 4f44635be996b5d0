/*
 * Not-equal comparison: true for any nonzero compareTo result, with opcode 1 and name index 6; it
 * negates into a ConditionItem over the same operands.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

public class NotEqualsExpression extends EqualityComparison
{
	public int getOpCode()
	{
		return 1;
	}
	
	public int getNameIndex()
	{
		return 6;
	}
	
	public ConditionNode negate()
	throws dbexcpException
	{
		return (ConditionNode) copyOperandsTo((ComparisonBase) (new
		ConditionItem()));
	}
	
	protected boolean matchesCompare(int compareVal)
	{
		return (compareVal != 0);
	}
}
