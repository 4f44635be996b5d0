/*
 * Divides with SqlDecimal.divide, using the left and right child decimal values, into this node's
 * result when the ternary base opens the node.
 */
package com.taldevex.exp;

import com.taldevex.datatype.SqlDecimal;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.TypeChecker;

/**
 * Arithmetic expression over two value expressions.
 */

public class DivideExpr extends TernaryExpr
{
	public TypeChecker createTypeChecker() {
		return new AddOperator();
	}

	void apply(SqlDecimal dvz, SqlDecimal dvx, SqlDecimal dvy)
		throws dbexcpException
	{
		dvz.divide(dvx, dvy);
	}
}
