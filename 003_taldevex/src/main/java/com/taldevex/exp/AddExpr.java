/*
 * Adds the left and right decimal child values into this node's decimal result when the ternary
 * base opens the node, type-checked by IntegerAddOperator.
 */
package com.taldevex.exp;

import com.taldevex.datatype.SqlDecimal;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.tcheck.TypeChecker;

/**
 * Arithmetic expression over two value expressions.
 */

public class AddExpr extends TernaryExpr
{
	public TypeChecker createTypeChecker() {
		return new IntegerAddOperator();
	}
	
	void apply(SqlDecimal result, SqlDecimal left, SqlDecimal right) throws dbexcpException
	{
		result.add2(left, right);
    }
}
