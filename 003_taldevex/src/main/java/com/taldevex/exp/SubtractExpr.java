/*
 * Applies subtract2 to the left and right child decimal values into this node's result when the
 * ternary base opens the node, type-checked by IntegerSubtractOperator.
 */
package com.taldevex.exp;

import com.taldevex.datatype.SqlDecimal;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.TypeChecker;

/**
 * Arithmetic expression over two value expressions.
 */
public class SubtractExpr extends TernaryExpr
{
	public TypeChecker createTypeChecker() {
		return new IntegerSubtractOperator();
	}


	void apply(SqlDecimal dvz, SqlDecimal dvx, SqlDecimal dvy)
		throws dbexcpException
	{
		dvz.subtract2(dvx, dvy);
	}
}
