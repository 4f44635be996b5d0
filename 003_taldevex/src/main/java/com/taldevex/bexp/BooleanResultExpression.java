/*
 * Type check for boolean-valued expressions: check gives the expression a new BooleanValue result
 * and result mode 16, and getExpectedType reports 3 instead of the inherited 0.
 */
package com.taldevex.bexp;

import com.taldevex.datatype.BooleanValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.AbstractExpression;

public class BooleanResultExpression extends com.taldevex.bexp.BinaryExpression
implements com.taldevex.datatype.SqlValue
{
	protected int getExpectedType()
	{
		return 3;
	}
	
	public void check(Object hs) throws dbexcpException
	{
		AbstractExpression expr;
		expr = (AbstractExpression) hs;
		expr.setResult(new BooleanValue());
		expr.setResultMode(16);
	}
}
