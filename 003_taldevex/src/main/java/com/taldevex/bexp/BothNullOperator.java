/*
 * Condition that is true only when both operands hold null values and false otherwise, so its own
 * result is never null. Its negation is a NotNullTestOperator over the same operands.
 */
package com.taldevex.bexp;

import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.dbexcp.dbexcpException;

public class BothNullOperator extends ComparisonBase {

	public BothNullOperator() {
	}

	public int getOpCode() {
		return(9);
	}

	public int getNameIndex() {
		return(9);
	}

	public ConditionNode negate() throws dbexcpException {
		return(copyOperands(new NotNullTestOperator()));
	}

	/**
	 * The compare result argument is ignored; the answer depends only on the null state of the two
	 * operand values.
	 */
	protected boolean matchesCompare(int result) {
		DataValue2 lval = getOperand(0).getValue();
		DataValue2 rval = getOperand(1).getValue();
		return(lval.isNull() && rval.isNull());
	}

	protected void onOpen() throws dbexcpException {
		((BooleanValue) getValue()).setBoolean(matchesCompare(-1));
	}

	protected boolean alwaysTrue() {
		return(true);
	}
}
