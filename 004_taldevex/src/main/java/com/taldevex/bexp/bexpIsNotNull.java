/*
 * IS NOT NULL predicate: tests operand 0's data and always yields TRUE or FALSE, never NULL; not()
 * starts from a new bexpIsNull.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expInterface;

public class bexpIsNotNull extends bexpPredicate
{

public bexpIsNotNull()
{
}

public int getComplimentOperator()
{
	return (bexpConstants.BEXP_IS_NOT_NULL);
}

public int getRelationalOperator()
{
	return (bexpConstants.BEXP_IS_NOT_NULL);
}

public bexpInterface not()
	throws dbexcpException
{
	bexpIsNull new_operator = new bexpIsNull();

	return (generateNot(new_operator));
}

/**
 * The results argument is ignored, which is why evaluateOperator passes -1; the answer comes only
 * from whether operand 0's data is null.
 */
protected boolean getBooleanResults(int results)
{
	expInterface operand = getOperand(0);
	dtInterface value_to_check = operand.getData();

	return (!value_to_check.isNull() || !value_to_check.isNull());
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
