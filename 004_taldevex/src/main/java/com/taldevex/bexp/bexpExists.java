package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expSubQuery;

/**
 * EXISTS over a single subquery operand; the result is never NULL.
 */
public class bexpExists extends bexpUnaryBoolOp
{

public bexpExists()
{
}

/**
 * There is no single operator for NOT EXISTS here, so not() wraps this node in a NOT.
 */
public int getComplimentOperator()
{
	return (bexpConstants.BEXP_NO_COMPLIMENT_OPERATOR);
}

public int getRelationalOperator()
{
	return (bexpConstants.BEXP_EXISTS);
}

public bexpInterface not()
	throws dbexcpException
{
	bexpNot new_operator = new bexpNot();

	new_operator.addOperand(this);

	return (new_operator);
}

protected boolean getBooleanResults(int results)
{
	return (results == 0);
}

protected boolean getNullsAllowed()
{
	return (true);
}

protected void evaluateOperator()
	throws dbexcpException
{
	expInterface operand = getOperand(0);
	dtBoolean dest_data = (dtBoolean)(getData());
	expSubQuery sub_q = (expSubQuery)(operand);

	// Now determine if there was at least one row in the result set.
	// If so, this operator is true.  If not, false.

	if (sub_q.getData().getBufferRange() == null)
	{
		dest_data.setBooleanValue(false);
	}
	else
	{
		dest_data.setBooleanValue(true);
	}

	// The subquery enumerator is released on both outcomes once the row check is done.
	sub_q.getSubquerySetEnum().releaseResources();
}
}
