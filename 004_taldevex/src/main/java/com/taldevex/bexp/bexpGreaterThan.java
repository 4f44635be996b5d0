/*
 * Greater-than predicate whose complement code and not() target are less-than-or-equals.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

public class bexpGreaterThan extends bexpInequalityRelOp
{

public bexpGreaterThan()
{
}

public int getComplimentOperator()
{
	return (bexpConstants.BEXP_LESS_THAN_OR_EQUALS);
}

public int getRelationalOperator()
{
	return (bexpConstants.BEXP_GREATER_THAN);
}

public bexpInterface not()
	throws dbexcpException
{
	bexpLessThanOrEquals new_operator = new bexpLessThanOrEquals();

	return (generateNot(new_operator));
}

/**
 * A positive compareTo result means the left operand is larger: 7 versus 5 gives TRUE, and 5
 * versus 5 gives 0 and FALSE.
 */
protected boolean getBooleanResults(int results)
{
	return (results > 0);
}

}
