/*
 * Three-valued NOT over a single boolean operand.
 */
package com.taldevex.bexp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;

public class bexpNot extends bexpUnaryBoolOp
{

public bexpNot()
{
}

/**
 * Double negation collapses: NOT(NOT x) returns operand x itself rather than a new node.
 */
public bexpInterface not()
	throws dbexcpException
{
	return ((bexpInterface)(getOperand(0)));
}

public String toString()
{
	StringBuffer out_string = new StringBuffer();

	out_string.append("NOT");
	out_string.append(super.toString());

	return (out_string.toString());
}

/**
 * Reads operand 0's data without evaluating it here; NULL stays NULL, FALSE becomes TRUE, TRUE
 * becomes FALSE.
 */
protected void evaluateOperator()
	throws dbexcpException
{
	dtBoolean dest_data = (dtBoolean)(getData());
	dtBoolean value_data = (dtBoolean)(getOperand(0).getData());

	if (value_data.isNull())
	{
		dest_data.setNull(true);
	}
	else if (value_data.getBooleanValue() == false)
		dest_data.setBooleanValue(true);
	else
		dest_data.setBooleanValue(false);
}

}
