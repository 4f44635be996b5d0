/*
 * Negates its single child: the constructor gives it a fresh SqlDecimal copying the child's
 * precision, scale and SQL type, and onOpen sets it to the child's negated decimal.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.tcheck.TypeChecker;

/**
 * the negation of its single child.
 */
public class UnaryNegationExpression extends UnaryExpression
{
	public UnaryNegationExpression(Expression expr)
	{
		DataValue dnode = new SqlDecimal();
		setValue(dnode);
		setValueSqlType(9);
		addChild(expr);
		// A child value that is not a SqlDecimal throws ClassCastException here; a null value
		// keeps SQL type 9.
		DataValue srcnode = (SqlDecimal) expr.getValue();
		if (srcnode != null)
		{
			dnode.setPrecision(srcnode.getPrecision());
			dnode.setScale(srcnode.getScale());
			dnode.setSqlType(srcnode.getSqlType());
		}
	}

	public TypeChecker getTypeChecker()
	{
		return new NegationTypeChecker();
	}

	protected void onOpen() throws dbexcpException
	{
		((SqlDecimal) getValue()).setNegated((SqlDecimal) childAt(0).getValue());
	}
}
