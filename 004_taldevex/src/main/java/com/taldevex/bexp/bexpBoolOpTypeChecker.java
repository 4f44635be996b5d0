/*
 * Types AND and OR nodes as boolean.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtConstants;
import com.taldevex.exp.expBase;

import java.sql.Types;

/**
 * Implements the Type Checking for boolean operators.
 */
public class bexpBoolOpTypeChecker extends bexpPredicateTypeChecker
	implements dtConstants
{
	/**
	 * Operands are not inspected here; the node just gets a fresh dtBoolean buffer and JDBC type
	 * Types.BOOLEAN, which evaluateOperator later casts and fills.
	 */
	public void typeCheck(Object ExpSource)
		throws dbexcpException
	{
		expBase exp = (expBase)ExpSource;

		exp.setData(new dtBoolean());
		exp.setDataType(Types.BOOLEAN);
	}

	protected int getMandatoryType()
	{
		return(DT_BASE_BOOLEAN);
	}
}
