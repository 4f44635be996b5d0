/*
 * IS NULL predicate whose result is always TRUE or FALSE, never NULL; not() starts from a new
 * bexpIsNotNull.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expInterface;

public class bexpIsNull extends bexpPredicate
{

public bexpIsNull()
{
}

public int getComplimentOperator()
{
	return (bexpConstants.BEXP_IS_NULL);
}

public int getRelationalOperator()
{
	return (bexpConstants.BEXP_IS_NULL);
}

public bexpInterface not()
	throws dbexcpException
{
	bexpIsNotNull new_operator = new bexpIsNotNull();

	return (generateNot(new_operator));
}

/**
 * Ignores results and reads both operand 0 and operand 1, returning TRUE only when the data of
 * both is null; if either holds a value the result is FALSE.
 */
protected boolean getBooleanResults(int results)
{
	expInterface operand = getOperand(0);
	dtInterface value_to_check = operand.getData();
	expInterface operand1 = getOperand(1);
	dtInterface value_to_check1 = operand1.getData();

	return (value_to_check.isNull() && value_to_check1.isNull());
}

protected void evaluateOperator()
	throws dbexcpException
{
	dtBoolean dest_data = (dtBoolean)(getData());

	dest_data.setBooleanValue(getBooleanResults(-1));
}

protected boolean getNullsAllowed()
{
	return (true);
}

}
