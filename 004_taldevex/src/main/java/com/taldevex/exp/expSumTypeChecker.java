/*
 * Type-checks SUM by requiring a numeric first operand that is not a LOB or user-defined type.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;

public class expSumTypeChecker extends expSQLFunctionTypeChecker implements dbexcpConstants
{
	public expSumTypeChecker()
	{
	}

	public void typeCheck(Object operator)
		throws dbexcpException
	{
		numericTypeCheck(operator);
	}
}
