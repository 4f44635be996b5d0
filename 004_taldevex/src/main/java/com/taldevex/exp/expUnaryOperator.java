/*
 * Base class for operators that always report exactly one operand.
 */
package com.taldevex.exp;

public abstract class expUnaryOperator extends expOperator
{
	public expUnaryOperator()
	{
		super();
	}
	
	public int getNumberOfOperands()
	{
		return 1;
	}
}
