/*
 * Gives type checkers shared helpers: one wraps an expression in a cast node, and another finds
 * the common type of two operands. createResultNode is createResultNodeOfType applied with the
 * context expression's current type code.
 */
package com.taldevex.exp;

import com.taldevex.cast.CastExpression;
import com.taldevex.cast.CastRegistry;
import com.taldevex.cast.CastTypeResolver;
import com.taldevex.datatype.DataValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.tcheck.TypeChecker;

public abstract class ExpressionBase implements TypeChecker {

	protected CastExpression createResultNode(
		Expression node,
		int opid,
		Expression context) throws dbexcpException {
		return createResultNodeOfType(node, opid, context.getValue().getTypeCode());
	}

	protected CastExpression createResultNodeOfType(Expression node,
	                                                int opid,
	                                                int type) throws dbexcpException {

		// The cast is looked up in CastRegistry by opid and target type. It is then given a type
		// descriptor, the wrapped node and a new value of the target type.
		CastExpression value = CastRegistry.findCast(opid, type);
		TypeDescriptor2 ret = new TypeDescriptor2();
		ret.setType(type);
		value.setDefinition(ret);
		value.setExpression(node);
		value.setValue(DataValue.createByTypeCode(type));
		return value;
	}

	protected int compareOperands(Expression left, Expression right) throws dbexcpException {
		// Both operands must be AbstractExpression instances, or the cast throws
		// ClassCastException.
		return CastTypeResolver.resolveCommonType((AbstractExpression)left, (AbstractExpression)right);
	}
}
