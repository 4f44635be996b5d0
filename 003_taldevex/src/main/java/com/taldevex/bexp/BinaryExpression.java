/*
 * A minimal binary operation that the comparison classes use as a type checker: combine ignores
 * both operands and returns a fresh BooleanValue, and the expected type is 0.
 */
package com.taldevex.bexp;

import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.BinaryOperationBase;

public class BinaryExpression extends BinaryOperationBase 
{
	protected ValueSource combine(ValueSource left, ValueSource right)
	throws dbexcpException
	{
		return new BooleanValue();
	}
	
	protected int getExpectedType()
	{
		return 0;
	}
}
