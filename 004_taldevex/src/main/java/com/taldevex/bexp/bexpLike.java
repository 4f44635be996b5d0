/*
 * Evaluates SQL LIKE by pattern-matching the string form of operand 0 against the pattern in
 * operand 1, with an escape character that can be set per node.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.util.utilPatternMatching;

public class bexpLike extends bexpPredicate
{

/**
 * Starts as the backslash from BEXP_ESCAPE_CHAR; setEscapeChar replaces it for this node only.
 */
private char m_EscapeChar = (char)(bexpConstants.BEXP_ESCAPE_CHAR);

public bexpLike()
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
	return (bexpConstants.BEXP_NOT_LIKE);
}

public int getRelationalOperator()
{
	return (bexpConstants.BEXP_LIKE);
}

public bexpInterface not()
	throws dbexcpException
{
	bexpNotLike new_operator = new bexpNotLike();

	return (generateNot(new_operator));
}

/**
 * Ignores results; both data values go through toString, with '%' and '_' passed as the wildcard
 * characters and m_EscapeChar as the escape.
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
 * The type test runs before the NULL test and passes if either side is CHAR, VARCHAR or CLOB, so a
 * NULL with two non-character operands still throws dbexcpLikeOnlyForCharacters. Example: a
 * numeric value with a VARCHAR pattern passes the test and is matched on its string form.
 */
protected void evaluateOperator()
	throws dbexcpException
{
	expInterface operand = getOperand(0);
	dtInterface value_to_check = operand.getData();

	operand = getOperand(1);

	dtInterface comparison_data = operand.getData();
	dtBoolean dest_data = (dtBoolean)(getData());

	// Check the data type to ensure that it is valid for comparison.  This is
	// a runtime check due to the fact that this can only be determined at 
	// runtime.

	if ((value_to_check.getSQLType() == sqlDataTypeConstants.SQLCharacter) ||
		(comparison_data.getSQLType() == sqlDataTypeConstants.SQLCharacter) ||
			(value_to_check.getSQLType() == sqlDataTypeConstants.SQLVarChar) ||
				(comparison_data.getSQLType() == sqlDataTypeConstants.SQLVarChar) ||
					(value_to_check.getSQLType() == sqlDataTypeConstants.SQLClob) ||
						(comparison_data.getSQLType() == sqlDataTypeConstants.SQLClob))
	{
		if ((value_to_check.isNull()) || (comparison_data.isNull()))
		{
			dest_data.setNull(true);
		}

		else
		{
			dest_data.setBooleanValue(getBooleanResults(-1));
		}
	}
	else
	{
		throw (new dbexcpException(dbexcpException.dbexcpLikeOnlyForCharacters));
	}
}

}
