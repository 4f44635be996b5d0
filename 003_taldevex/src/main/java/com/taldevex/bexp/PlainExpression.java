/*
 * Type check for equality comparisons that adds no operand test and defers entirely to the
 * inherited check.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;

public class PlainExpression extends BinaryExpression implements dbexcpConstants
{
	public void check(Object hs) throws dbexcpException
	{
		super.check(hs);
	}
}
