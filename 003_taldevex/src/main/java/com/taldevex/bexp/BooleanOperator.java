/*
 * Base for single-operand condition nodes; every instance shares one static BooleanResultWrapper
 * as its type checker.
 */
package com.taldevex.bexp;

import com.taldevex.exp.UnaryExpression;
import com.taldevex.tcheck.TypeChecker;

public abstract class BooleanOperator extends UnaryExpression implements ConditionNode {

	public BooleanOperator() {
	}

	public TypeChecker getTypeChecker() {
		return(typeChecker);
	}

	private static TypeChecker typeChecker = new BooleanResultWrapper();
}
