/*
 * Three-valued NOT of a single boolean operand: null stays null, false becomes true and true
 * becomes false. onOpen reads the operand's value as already computed and does not evaluate it.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;

public class NotOperator extends BooleanOperator {

	public NotOperator() {
	}

	public int getNameIndex() {
		return(12);
	}

	/**
	 * Negating NOT x yields the operand x itself, which removes the NOT node.
	 */
	public ConditionNode negate() throws dbexcpException {
		return((ConditionNode) getOperand(0));
	}

	public String toString() {
		return("NOT" + super.toString());
	}

	protected void onOpen() throws dbexcpException {
		BooleanValue res = (BooleanValue) getValue();
		BooleanValue testResult = (BooleanValue) getOperand(0).getValue();

		if (testResult.isNull()) {
			res.setNull(true);
		} else if (! testResult.getBoolean()) {
			res.setBoolean(true);
		} else {
			res.setBoolean(false);
		}
	}
}
