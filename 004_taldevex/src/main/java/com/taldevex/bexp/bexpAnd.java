/*
 * Evaluates a SQL AND over its boolean operands with three-valued logic and turns its negation
 * into an OR.
 */
package com.taldevex.bexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.exp.expInterface;

public class bexpAnd extends bexpBoolOp
{

public bexpAnd()
{
}

public void evaluateExpression()
	throws dbexcpException
{
	evaluateOperator();
}

/**
 * De Morgan: NOT(a AND b) becomes (NOT a) OR (NOT b).
 */
public bexpInterface not()
	throws dbexcpException
{
	bexpOr new_operator = new bexpOr();

	return (generateNot(new_operator));
}

public String toString()
{
	StringBuffer out_string = new StringBuffer();

	out_string.append("AND");
	out_string.append(super.toString());

	return (out_string.toString());
}

/**
 * Operands are evaluated in order, and the first FALSE returns at once, skipping the rest.
 * Otherwise any NULL gives NULL, else TRUE (also with no operands): TRUE, NULL, TRUE gives NULL.
 */
protected void evaluateOperator()
	throws dbexcpException
{
	boolean valid_data = false;
	expInterface operand = null;
	dtBoolean dest_data = null;
	dtBoolean operand_data = null;
	collxnIEnumerator operands = null;

	dest_data = (dtBoolean)(getData());
	operands = elements();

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
		else if (operand_data.getBooleanValue() == false)
		{
			dest_data.setBooleanValue(false);
			return;
		}
	}

	if (valid_data)
	{
		dest_data.setNull(true);
	}
	else
	{
		dest_data.setBooleanValue(true);
	}
}

}
