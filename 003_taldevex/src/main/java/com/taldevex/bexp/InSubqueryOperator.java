/*
 * Implements IN against a subquery with three-valued logic. The left value is first compared with
 * the subquery's current value, then with the evaluated first column of each further row the
 * cursor yields. A match gives true, an empty subquery gives false and a null left value gives
 * null. With no match the result is null when any row value was null, else false; the cursor is
 * released before each return.
 */
package com.taldevex.bexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DataValue2;
import com.taldevex.exp.Expression;
import com.taldevex.exp.SubqueryExpression;
import com.taldevex.qexp.QueryBlockSet;

public class InSubqueryOperator extends ComparisonBase {

	public InSubqueryOperator() {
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
	 * Only a compare result of zero counts as a match, so IN means equality with at least one row
	 * value.
	 */
	protected boolean matchesCompare(int result) {
		return(result == 0);
	}

	protected void onOpen() throws dbexcpException {
		DataValue2 left = getOperand(0).getValue();
		BooleanValue res = (BooleanValue) getValue();
		Expression subx = getOperand(1);
		DataValue2 subval = subx.getValue();
		boolean foundNull = false;
		boolean notDone = true;
		boolean firstRow = true;
		SubqueryExpression subq = (SubqueryExpression) subx;
		collxnIEnumerator cursor = subq.getCursor();
		QueryBlockSet querybl = subq.getQuery();

		// empty subquery result
		if (subval.getBuffer() == null) {
			res.setBoolean(false);
			cursor.releaseResources();
			return;
		}

		// This test comes after the empty check, so a null left value yields null only when the
		// subquery has rows; an empty subquery still gives false.
		if (left.isNull()) {
			res.setNull(true);
			cursor.releaseResources();
			return;
		}

		// the first row is already current; further rows come from the cursor
		while (notDone) {
			if (firstRow) {
				firstRow = false;
			} else if (cursor.hasMoreElements()) {
				cursor.nextElement();
				Expression currsx = querybl.getExpression(0);
				currsx.evaluate();
				subval = currsx.getValue();
			} else {
				notDone = false;
			}

			if (notDone) {
				if (subval.isNull()) {
					foundNull = true;
				} else if (matchesCompare(left.compareTo(subval))) {
					res.setBoolean(true);
					cursor.releaseResources();
					return;
				}
			}
		}

		if (foundNull)
			res.setNull(true);
		else
			res.setBoolean(false);
		cursor.releaseResources();
	}
}
