/*
 * Evaluates SQL NOT LIKE: the same pattern match as bexpLike with the result inverted, and an
 * escape character defaulting to backslash.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expInterface;
import com.taldevex.util.utilPatternMatching;

public class bexpNotLike extends bexpPredicate
{

private char m_EscapeChar = (char)(bexpConstants.BEXP_ESCAPE_CHAR);

public bexpNotLike()
{
}

public char getEscapeChar()
{
	return (m_EscapeChar);
}

public void setEscapeChar(char escape_char)
{
	m_EscapeChar = escape_char;
}

public int getComplimentOperator()
{
	return (bexpConstants.BEXP_LIKE);
}

public int getRelationalOperator()
{
	return (bexpConstants.BEXP_NOT_LIKE);
}

public bexpInterface not()
	throws dbexcpException
{
	bexpLike new_operator = new bexpLike();

	return (generateNot(new_operator));
}

/**
 * Returns whether the value matches the pattern, not its negation; both data values are converted
 * with toString, and '%' and '_' are passed as wildcards.
 */
protected boolean getBooleanResults(int results)
{
	expInterface operand = getOperand(0);
	dtInterface value_to_check = operand.getData();

	operand = getOperand(1);

	dtInterface comparison_data = operand.getData();

	return (utilPatternMatching.patternMatch(value_to_check.toString(),
		comparison_data.toString(), '%', '_', m_EscapeChar));
}

/**
 * The match result is inverted here, after the NULL branch, so a matching value gives FALSE and a
 * non-matching one gives TRUE.
 */
protected void evaluateOperator()
	throws dbexcpException
{
	expInterface operand = getOperand(0);
	dtInterface value_to_check = operand.getData();

	operand = getOperand(1);

	dtInterface comparison_data = operand.getData();
	dtBoolean dest_data = (dtBoolean)(getData());

	// A NULL on either side gives NULL, not TRUE.

	if ((value_to_check.isNull()) || (comparison_data.isNull()))
	{
		dest_data.setNull(true);
	}
	else
	{
		dest_data.setBooleanValue(!getBooleanResults(-1));
	}
}

}
