/*
 * Performs the same check as BooleanResultExpression but is built on ExpressionBase: the checked
 * expression receives a new BooleanValue result and result mode 16.
 */
package com.taldevex.bexp;

import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.SqlValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.AbstractExpression;
import com.taldevex.exp.ExpressionBase;

public class BooleanResultWrapper extends ExpressionBase implements SqlValue
{
	public void check(Object hs) throws dbexcpException
	{
		AbstractExpression expr = (AbstractExpression) hs;
		expr.setResult(new BooleanValue());
		expr.setResultMode(16);
	}
}
