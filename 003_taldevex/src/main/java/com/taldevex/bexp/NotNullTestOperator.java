/*
 * Condition that is true when the first operand's value is not null and false otherwise, so it
 * never yields null. Its negation is a BothNullOperator over the same operands.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DataValue2;

public class NotNullTestOperator extends ComparisonBase {

	public NotNullTestOperator() {
	}

	public int getOpCode() {
		return(10);
	}

	public int getNameIndex() {
		return(10);
	}

	public ConditionNode negate() throws dbexcpException {
		return(copyOperands(new BothNullOperator()));
	}

	/**
	 * Only operand 0 is looked at, and the compare result argument is ignored.
	 */
	protected boolean matchesCompare(int result) {
		DataValue2 lval  = getOperand(0).getValue();
		return(!lval.isNull() || !lval.isNull());
	}

	protected void onOpen() throws dbexcpException {
		((BooleanValue) getValue()).setBoolean(matchesCompare(-1));
	}
}
