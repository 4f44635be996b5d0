/*
 * Evaluates a SQL OR over its boolean operands with three-valued logic and turns its negation into
 * an AND.
 */
package com.taldevex.bexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.exp.expInterface;

public class bexpOr extends bexpBoolOp
{

public bexpOr()
{
}

public void evaluateExpression()
	throws dbexcpException
{
	evaluateOperator();
}

/**
 * De Morgan: NOT(a OR b) becomes (NOT a) AND (NOT b).
 */
public bexpInterface not()
	throws dbexcpException
{
	bexpAnd new_operator = new bexpAnd();

	return (generateNot(new_operator));
}

public String toString()
{
	StringBuffer out_string = new StringBuffer();

	out_string.append("OR");
	out_string.append(super.toString());

	return (out_string.toString());
}

/**
 * Operands are evaluated in order, and the first TRUE returns at once, skipping the rest.
 * Otherwise any NULL gives NULL, else FALSE (also with no operands): FALSE, NULL gives NULL.
 */
protected void evaluateOperator()
	throws dbexcpException
{
	boolean valid_data = false;
	expInterface operand = null;
	dtBoolean operand_data = null;
	dtBoolean dest_data = (dtBoolean)(getData());
	collxnIEnumerator operands = elements();

	while (operands.hasMoreElements())
	{
		operand = (expInterface)(operands.nextElement());
		operand.evaluate();

		operand_data = (dtBoolean)(operand.getData());

		if (operand_data.isNull())
		{
			valid_data = true;
			continue;
		}
		else if (operand_data.getBooleanValue())
		{
			dest_data.setBooleanValue(true);
			return;
		}
	}

	if (valid_data)
	{
		dest_data.setNull(true);
	}
	else
	{
		dest_data.setBooleanValue(false);
	}
}

protected boolean getNullsAllowed()
{
	return (true);
}

}
