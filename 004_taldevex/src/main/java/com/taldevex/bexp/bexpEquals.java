/*
 * Equality predicate; not() starts from a new bexpNotEquals.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

public class bexpEquals extends bexpEqualityRelOp
{


public bexpEquals()
{
}

public int getComplimentOperator()
{
	return (bexpConstants.BEXP_NOT_EQUALS);
}

public int getRelationalOperator()
{
	return (bexpConstants.BEXP_EQUALS);
}

public bexpInterface not()
	throws dbexcpException
{
	bexpNotEquals new_operator = new bexpNotEquals();

	return (generateNot(new_operator));
}

/**
 * results is a compareTo outcome; equal values give 0 and so TRUE, while 3 versus 5 gives a
 * nonzero result and FALSE.
 */
protected boolean getBooleanResults(int results)
{
	return (results == 0);
}

}
