/*
 * Evaluates a three-valued AND over any number of boolean operands. Each operand is evaluated in
 * order, and a false one ends the scan with false at once. A null one is only remembered, so after
 * all operands the result is null if any was null and true otherwise.
 */
package com.taldevex.bexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.exp.Expression;

public class AndNode extends LogicalOperator {

	public AndNode() {
	}

	public void compute() throws dbexcpException {
		onOpen();
	}

	public int getNameIndex() {
		return(15);
	}

	/**
	 * By De Morgan's rule the negation is a CompoundNode (printed as OR) holding the negation of
	 * each operand, e.g. NOT(a AND b) becomes NOT a OR NOT b.
	 */
	public ConditionNode negate() throws dbexcpException {
		return(addOperands(new CompoundNode()));
	}

	public String toString() {
		return("AND" + super.toString());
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
			} else if (! next.getBoolean()) {
				res.setBoolean(false);
				return;
			}
		}

		if (foundNull) {
			res.setNull(true);
		} else {
			res.setBoolean(true);
		}
	}
}
