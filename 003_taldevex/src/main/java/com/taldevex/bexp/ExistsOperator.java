/*
 * Tests whether its single subquery operand produced a row. A null buffer in the subquery's value
 * gives false, and any other buffer gives true.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.exp.Expression;
import com.taldevex.exp.SubqueryExpression;

public class ExistsOperator extends BooleanOperator {

	public ExistsOperator() {
	}

	public int getOpCode() {
		return(-1);
	}

	public int getNameIndex() {
		return(13);
	}

	/**
	 * Negation wraps this same node in a NotOperator rather than building an opposite operator.
	 */
	public ConditionNode negate() throws dbexcpException {
		NotOperator notoper = new NotOperator();
		notoper.addOperand(this);
		return(notoper);
	}

	protected boolean matchesCompare(int result) {
		return(result == 0);
	}

	protected void onOpen() throws dbexcpException {
		Expression operex = getOperand(0);
		BooleanValue res = (BooleanValue) getValue();
		SubqueryExpression subq = (SubqueryExpression) operex;

		if (subq.getValue().getBuffer() == null)
			res.setBoolean(false);
		else
			res.setBoolean(true);

		// The subquery cursor is released after the test in both cases, because only the presence
		// of a current row is looked at.
		subq.getCursor().releaseResources();
	}
}
