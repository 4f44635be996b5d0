/*
 * Inequality predicate (<>); not() starts from a new bexpEquals.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;

public class bexpNotEquals extends bexpEqualityRelOp
{


public bexpNotEquals()
{
}

public int getComplimentOperator()
{
	return (bexpConstants.BEXP_EQUALS);
}

public int getRelationalOperator()
{
	return (bexpConstants.BEXP_NOT_EQUALS);
}

public bexpInterface not()
	throws dbexcpException
{
	bexpEquals new_operator = new bexpEquals();

	return (generateNot(new_operator));
}

/**
 * Any nonzero compareTo result passes, so 3 versus 5 is TRUE and equal values give FALSE.
 */
protected boolean getBooleanResults(int results)
{
	return (results != 0);
}

}
