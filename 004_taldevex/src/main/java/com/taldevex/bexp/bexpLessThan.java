/*
 * Less-than predicate whose complement code and not() target are greater-than-or-equals.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

public class bexpLessThan extends bexpInequalityRelOp
{

public bexpLessThan()
{
}

public int getComplimentOperator()
{
	return (bexpConstants.BEXP_GREATER_THAN_OR_EQUALS);
}

public int getRelationalOperator()
{
	return (bexpConstants.BEXP_LESS_THAN);
}

public bexpInterface not()
	throws dbexcpException
{
	bexpGreaterThanOrEquals new_operator = new bexpGreaterThanOrEquals();

	return (generateNot(new_operator));
}

/**
 * Only a negative compareTo result passes: 4 versus 5 is TRUE, and 5 versus 5 gives 0 and FALSE.
 */
protected boolean getBooleanResults(int results)
{
	return (results < 0);
}

}
