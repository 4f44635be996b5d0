package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expIOperator;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expMarker;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * Implements the Type Checking for the inequality relational operators.
 */
public class bexpInequalityTypeChecker extends bexpPredicateTypeChecker
	implements dbexcpConstants
{
	public void typeCheck(Object ExpSource)
		throws dbexcpException
	{
		expIOperator bin_op = (expIOperator)ExpSource;

		// Operands of type SQLBlob are rejected; operands of type SQLClob are cast
		// to SQLVarChar before the common type check.

		for (int idx = 0; idx < 2; idx++)
		{
			expInterface operand = bin_op.getOperand(idx);

			// Operand may be type marker. If so, ignore it.
			if (operand instanceof expMarker)
			{
				continue;
			}

			switch (operand.getData().getSQLType())
			{
				// SQLBlob has no ordering here, so the type check fails with error 25007 and names
				// types SQLBlob and SQLVarChar.
				case sqlDataTypeConstants.SQLBlob:
					Object[] args = {Integer.toString(sqlDataTypeConstants.SQLBlob),
						Integer.toString(sqlDataTypeConstants.SQLVarChar)};
					throw new dbexcpException(dbexcpException.dbexcpCastResultType, args);
				case sqlDataTypeConstants.SQLClob:
					bin_op.setOperand(idx, getCastOperator(operand, sqlDataTypeConstants.SQLClob,
						sqlDataTypeConstants.SQLVarChar));
					break;
			}				
		}

		// Must run after the casts so the common check sees the replaced operands.
		super.typeCheck(ExpSource);
	
		return;
	}
}
