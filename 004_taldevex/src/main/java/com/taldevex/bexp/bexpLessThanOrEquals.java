/*
 * Less-than-or-equals predicate whose complement code and not() target are greater-than.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

public class bexpLessThanOrEquals extends bexpInequalityRelOp
{

public bexpLessThanOrEquals()
{
}

public int getComplimentOperator()
{
	return (bexpConstants.BEXP_GREATER_THAN);
}

public int getRelationalOperator()
{
	return (bexpConstants.BEXP_LESS_THAN_OR_EQUALS);
}

public bexpInterface not()
	throws dbexcpException
{
	bexpGreaterThan new_operator = new bexpGreaterThan();

	return (generateNot(new_operator));
}

/**
 * Zero or a negative compareTo result passes: 5 versus 5 is TRUE, 6 versus 5 is FALSE.
 */
protected boolean getBooleanResults(int results)
{
	return (results <= 0);
}

}
