/*
 * Evaluates IN over an explicit list: operand 0 is the tested value and each later operand is one
 * item, matched when compareTo gives 0, under SQL NULL rules.
 */
package com.taldevex.bexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expInterface;

public class bexpInExp extends bexpEqualityRelOp
{

/**
 * The equality type checker types list markers from index 2 up to this count, so a smaller count
 * leaves later markers untouched.
 */
private int m_count = 2;

public bexpInExp()
{
}

public int getComplimentOperator()
{
	return (bexpConstants.BEXP_NO_COMPLIMENT_OPERATOR);
}

public int getRelationalOperator()
{
	return (bexpConstants.BEXP_IN);
}

public bexpInterface not()
	throws dbexcpException
{
	return (addNot());
}

public int getNumberOfOperands() 
{
	return (m_count);
}

public void setNumberOfOperands(int count) 
{
	m_count = count;
}

protected boolean getBooleanResults(int results)
{
	return (results == 0);
}

/**
 * The first nextElement is unchecked, so operand 0 must exist. A NULL tested value gives NULL and
 * a match gives TRUE at once; otherwise any NULL item gives NULL, else FALSE: 5 IN (3, NULL) is
 * NULL, 5 IN (3, 4) is FALSE.
 */
protected void evaluateOperator()
	throws dbexcpException
{
	dtBoolean dest_data = (dtBoolean)(getData());

	collxnIEnumerator operands = elements();

	expInterface operand = (expInterface)operands.nextElement();
	dtInterface value_to_check = operand.getData();

	// First check to see if the first operand is NULL.   If so, then return
	// null as the boolean result.  Otherwise, continue evaluating this
	// predicate.

	if (value_to_check.isNull())
	{
		dest_data.setNull(true);

		return;
	}

	expInterface sub_query = null;
	dtInterface data_to_compare = null;
	boolean valid_data = false;

	while (operands.hasMoreElements())
	{
		sub_query = (expInterface)(operands.nextElement());

		if (sub_query == null)
			break;

		data_to_compare = sub_query.getData();

		if (data_to_compare.isNull())
		{
			valid_data = true;
		}
		else
		{
			if (getBooleanResults(value_to_check.compareTo(data_to_compare)))
			{
				dest_data.setBooleanValue(true);

				return;
			}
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

}
