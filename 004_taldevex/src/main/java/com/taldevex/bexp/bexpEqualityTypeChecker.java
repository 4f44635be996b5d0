package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expIOperator;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expMarker;
import com.taldevex.sql.sqlDataTypeConstants;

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

		// Cast operands of type SQLBlob to SQLBinary and of type SQLClob to SQLVarChar
		// before the common type check.

		for (int idx = 0; idx < 2; idx++)
		{
			expInterface operand = bin_op.getOperand(idx);

			// Operand may be type marker. If so, ignore it.
			if (operand instanceof expMarker)
			{
				continue;
			}

			// Only types SQLBlob and SQLClob are rewritten; every other type goes unchanged to the common
			// check.
			switch (operand.getData().getSQLType())
			{
				case sqlDataTypeConstants.SQLBlob:
					bin_op.setOperand(idx, getCastOperator(operand, sqlDataTypeConstants.SQLBlob,
						sqlDataTypeConstants.SQLBinary));
					break;
				case sqlDataTypeConstants.SQLClob:
					bin_op.setOperand(idx, getCastOperator(operand, sqlDataTypeConstants.SQLClob,
						 sqlDataTypeConstants.SQLVarChar));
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
				bin_op.setOperand(idx, getCastOperator(bin_op.getOperand(idx), sqlDataTypeConstants.SQLMarker,
					bin_op.getOperand(0)));
			}
		}
	
		return;
	}
}
