/*
 * Type check for ordering comparisons: it inspects both operands before the inherited boolean
 * check and rejects type code 30 with error 78008.
 */
package com.taldevex.bexp;

import com.taldevex.cast.AssignmentCast;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.exp.ExpressionContainer;
import com.taldevex.exp.ParameterSlot;

public class OperandTypeCheck extends BinaryExpression implements dbexcpConstants
{
	public void check(Object hs) throws dbexcpException
	{
		ExpressionContainer containerExpr =
		(ExpressionContainer) hs;
		Expression operand = null;

		for (int i = 0; i < 2; i++)
		{
			operand = containerExpr.childAt(i);

			// skip the typecheck on assignment casts and parameter slots
			if ((operand instanceof ParameterSlot) || (operand instanceof
			AssignmentCast))
			{
				continue;
			}

			switch (operand.getResult().getTypeCode())
			{
			case 30:
				throw new dbexcpException(78008);

			default:
				; // do nothing
			}
		}

		// Reached only when neither checked operand has type code 30.
		super.check(hs);
	}
}
