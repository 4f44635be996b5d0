/*
 * Implements NOT LIKE. It uses the same pattern match, escape handling, type check and null
 * handling as LikeOperator, but stores the inverted match result. Its negation is a LikeOperator
 * over the same operands.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DataValue2;
import com.taldevex.util.utilPatternMatching;

public class NotLikeOperator extends LikeOperator {

	public NotLikeOperator() throws dbexcpException {
	}

	public int getOpCode() {
		return(7);
	}

	public int getNameIndex() {
		return(8);
	}

	public ConditionNode negate() throws dbexcpException {
		return(copyOperands(new LikeOperator()));
	}

	/**
	 * matchesCompare still reports whether the pattern matches; only onOpen inverts it. E.g. 'abc'
	 * against 'a%' matches, so the stored result is false.
	 */
	protected boolean matchesCompare(int result) {
		DataValue2 left  = getOperand(0).getValue();
		DataValue2 right = getOperand(1).getValue();

		return(utilPatternMatching.patternMatch(left.toString(), right.toString(),
				'%', '_', getEscapeChar()));
	}

	protected void onOpen() throws dbexcpException {
		DataValue2 left  = getOperand(0).getValue();
		DataValue2 right = getOperand(1).getValue();
		BooleanValue res = (BooleanValue) getValue();

		if (left.getTypeCode() != 1 &&
				right.getTypeCode() != 1 &&
				left.getTypeCode() != 12 &&
				right.getTypeCode() != 12 &&
				left.getTypeCode() != 40 &&
				right.getTypeCode() != 40)
			throw new dbexcpException(10015);

		if (left.isNull() || right.isNull())
			res.setNull(true);
		else
			res.setBoolean(!matchesCompare(-1));
	}
}
