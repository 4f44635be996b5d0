/*
 * Greater-than-or-equals predicate whose complement code and not() target are less-than.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

public class bexpGreaterThanOrEquals extends bexpInequalityRelOp
{

public bexpGreaterThanOrEquals()
{
}

public int getComplimentOperator()
{
	return (bexpConstants.BEXP_LESS_THAN);
}

public int getRelationalOperator()
{
	return (bexpConstants.BEXP_GREATER_THAN_OR_EQUALS);
}

public bexpInterface not()
	throws dbexcpException
{
	bexpLessThan new_operator = new bexpLessThan();

	return (generateNot(new_operator));
}

/**
 * Zero or a positive compareTo result passes, so 5 versus 5 is TRUE and 4 versus 5 is FALSE.
 */
protected boolean getBooleanResults(int results)
{
	return (results >= 0);
}

}
