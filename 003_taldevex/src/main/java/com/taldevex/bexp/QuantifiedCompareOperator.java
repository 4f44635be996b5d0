/*
 * Compares the first operand's value with each following operand and is true if any one compares
 * equal (a compareTo result of 0). A null first value gives null. With no match the result is null
 * when any compared value was null, else false. Enumeration also stops early at a null operand
 * entry.
 */
package com.taldevex.bexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DataValue2;
import com.taldevex.exp.Expression;

public class QuantifiedCompareOperator extends EqualityComparison {

	public QuantifiedCompareOperator() {
	}

	public int getOpCode() {
		return(-1);
	}

	public int getNameIndex() {
		return(11);
	}

	public ConditionNode negate() throws dbexcpException {
		return(toNullable());
	}

	/**
	 * Reports the stored quantifier, which is 2 unless setQuantifier changes it, rather than a
	 * count of operands.
	 */
	public int childCount() {
		return(quantifier);
	}

	public void setQuantifier(int quant) {
		quantifier = quant;
	}

	protected boolean matchesCompare(int result) {
		return(result == 0);
	}

	protected void onOpen() throws dbexcpException {
		BooleanValue res = (BooleanValue) getValue();
		collxnIEnumerator operands = getOperands();

		// the first operand is compared against all following ones
		DataValue2 left = ((Expression) operands.nextElement()).getValue();

		if (left.isNull()) {
			res.setNull(true);
			return;
		}

		boolean foundNull = false;

		while (operands.hasMoreElements()) {
			Expression nextx = (Expression) operands.nextElement();
			if (nextx == null) break;
			DataValue2 next = nextx.getValue();
			if (next.isNull()) {
				foundNull = true;
			} else if (matchesCompare(left.compareTo(next))) {
				res.setBoolean(true);
				return;
			}
		}

		if (foundNull)
			res.setNull(true);
		else
			res.setBoolean(false);
	}

	private int quantifier = 2;
}
