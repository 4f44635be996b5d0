/*
 * Base for multi-operand AND and OR nodes. They share one static BooleanResultExpression type
 * checker, and addOperands builds their negations by De Morgan's rule.
 */
package com.taldevex.bexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.BinaryExpr;
import com.taldevex.tcheck.TypeChecker;

public abstract class LogicalOperator extends BinaryExpr implements ConditionNode {

	public LogicalOperator() {
	}

	public TypeChecker getTypeChecker() {
		return(typeChecker);
	}

	/**
	 * Adds the negation of each operand of this node to the given node.
	 */
	protected ConditionNode addOperands(ConditionNode destNode)
		throws dbexcpException {
		// Each operand must be a ConditionNode, and negation recurses into nested operands.
		// destNode is returned so that negate can return this call directly.
		collxnIEnumerator arglist = getOperands();
		while (arglist.hasMoreElements()) {
			ConditionNode nextNode = (ConditionNode) arglist.nextElement();
			destNode.addOperand(nextNode.negate());
		}
		return(destNode);
	}

	private static TypeChecker typeChecker = new BooleanResultExpression();
}
