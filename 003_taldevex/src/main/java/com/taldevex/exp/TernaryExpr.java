/*
 * Opening the node passes its own value and its two children's values, all cast to SqlDecimal, to
 * the subclass's apply; any non-decimal value fails the cast.
 */
package com.taldevex.exp;

import com.taldevex.datatype.SqlDecimal;
import com.taldevex.dbexcp.dbexcpException;

/**
 *
 * Base implementation for binary value expressions.
 */

public abstract class TernaryExpr extends BinaryExpr
{
	protected void onOpen() throws dbexcpException
	{
		apply((SqlDecimal)getValue(), 
			(SqlDecimal)childAt(0).getValue(), 
			(SqlDecimal)childAt(1).getValue());
	}

	abstract void apply(SqlDecimal dvz, SqlDecimal dvx, SqlDecimal dvy)
		throws dbexcpException;
}
