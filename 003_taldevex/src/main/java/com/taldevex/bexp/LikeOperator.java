/*
 * Implements LIKE: the left operand's text is matched against the right operand's pattern, with %
 * and _ as wildcards and a settable escape character. The escape expression defaults to a
 * backslash literal. A literal escape is parsed once when set, while any other expression marks
 * the escape dynamic, and getEscapeChar then re-reads it. Evaluation throws error 10015 unless an
 * operand has type code 1, 12 or 40, and gives null when either operand is null.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.exp.Expression;
import com.taldevex.exp.LiteralExpression;
import com.taldevex.util.utilPatternMatching;

public class LikeOperator extends ComparisonBase {

	public LikeOperator() throws dbexcpException {
		this.setEscapeExpr(
				new LiteralExpression(
					new StringDataValue("\\")));
	}

	/**
	 * Returns the escape character; a non-literal escape expression is
	 * re-read whenever its value object has changed.
	 */
	public char getEscapeChar() {
		if (escapeDynamic && (escapeValue != escapeExpr.getValue())) {
			escapeValue = escapeExpr.getValue();
			parseEscape(escapeValue.toString());
		}
		return(escapeChar);
	}

	public Expression getEscapeExpr() {
		return(escapeExpr);
	}

	/**
	 * A literal's first character becomes the escape at once. For any other expression,
	 * escapeValue starts unset, so the first getEscapeChar call whose value object differs from it
	 * parses the escape.
	 */
	public void setEscapeExpr(Expression escpex) {
		escapeExpr = escpex;
		if (escapeExpr instanceof LiteralExpression)
			parseEscape(escapeExpr.getValue().toString());
		else
			escapeDynamic = true;
	}

	public int getOpCode() {
		return(8);
	}

	public int getNameIndex() {
		return(7);
	}

	public ConditionNode negate() throws dbexcpException {
		return(copyOperands(new NotLikeOperator()));
	}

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

		// The check throws only when neither operand has code 1, 12 or 40; e.g. codes 1 and 4
		// pass, while 4 and 4 throw.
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
			res.setBoolean(matchesCompare(-1));
	}

	private char escapeChar;
	private Expression escapeExpr;
	private boolean escapeDynamic = false;
	private DataValue2 escapeValue;

	// an empty escape string falls back to the backslash
	private void parseEscape(String escstring) {
		if (escstring.length() > 0)
			escapeChar = escstring.charAt(0);
		else
			escapeChar = "\\".charAt(0);
	}
}
