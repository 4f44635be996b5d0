/*
 * Evaluates a three-valued OR over its boolean operands. Each operand is evaluated in order, and
 * the first true one ends the scan with true. Null operands are remembered, so with no true
 * operand the result is null if any was null and false otherwise.
 */
package com.taldevex.bexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.exp.Expression;

public class CompoundNode extends LogicalOperator {

	public CompoundNode() {
	}

	public void compute() throws dbexcpException {
		onOpen();
	}

	public int getNameIndex() {
		return(14);
	}

	/**
	 * By De Morgan's rule the negation is an AndNode of the negated operands, e.g. NOT(a OR b)
	 * becomes NOT a AND NOT b.
	 */
	public ConditionNode negate() throws dbexcpException {
		return(addOperands(new AndNode()));
	}

	public String toString() {
		return("OR" + super.toString());
	}

	protected void onOpen() throws dbexcpException {
		boolean foundNull = false;
		BooleanValue res = (BooleanValue) getValue();
		collxnIEnumerator arglist = getOperands();

		while (arglist.hasMoreElements()) {
			Expression nextNode = (Expression) arglist.nextElement();

			nextNode.evaluate();
			BooleanValue next = (BooleanValue) nextNode.getValue();

			if (next.isNull()) {
				foundNull = true;
			} else if (next.getBoolean()) {
				res.setBoolean(true);
				return;
			}
		}

		if (foundNull) {
			res.setNull(true);
		} else {
			res.setBoolean(false);
		}
	}
}
