package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expIOperator;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expMarker;

/**
 * Implements the Type Checking for the equality relational operators.
 */
public class bexpEqualityTypeChecker extends bexpPredicateTypeChecker
	implements dbexcpConstants
{
	public void typeCheck(Object ExpSource)
		throws dbexcpException
	{
		expIOperator bin_op = (expIOperator)ExpSource;

		// Cast operands of type 30 to type 121 and of type 40 to type 12
		// before the common type check.

		for (int idx = 0; idx < 2; idx++)
		{
			expInterface operand = bin_op.getOperand(idx);

			// Operand may be type marker. If so, ignore it.
			if (operand instanceof expMarker)
			{
				continue;
			}

			// Only types 30 and 40 are rewritten; every other type goes unchanged to the common
			// check.
			switch (operand.getData().getSQLType())
			{
				case 30:
					bin_op.setOperand(idx, getCastOperator(operand, 30,
						121));
					break;
				case 40:
					bin_op.setOperand(idx, getCastOperator(operand, 40,
						 12));
					break;
			}				
		}

		// Must run after the casts so the common check sees the replaced operands.
		super.typeCheck(ExpSource);

		// An IN list has more items; a marker among them takes the tested value's type too.
		for (int idx = 2; idx < bin_op.getNumberOfOperands(); idx++)
		{
			if (bin_op.getOperand(idx) instanceof expMarker)
			{
				bin_op.setOperand(idx, getCastOperator(bin_op.getOperand(idx), 120,
					bin_op.getOperand(0)));
			}
		}
	
		return;
	}
}
