package com.taldevex.bexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expSubQuery;

/**
 * IN against a subquery, following SQL NULL rules: no rows give FALSE; a NULL left value gives
 * NULL; a match gives TRUE; no match with some NULL row gives NULL; otherwise FALSE.
 */
public class bexpIn extends bexpPredicate
{

public bexpIn()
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

/**
 * NOT IN has no single operator here, so the negation comes from addNot.
 */
public bexpInterface not()
	throws dbexcpException
{
	return (addNot());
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
	dtInterface value_to_check = operand.getData();
	dtBoolean dest_data = (dtBoolean)(getData());

	// A NULL first operand gives null as the boolean result when the subquery has rows; over no
	// rows IN is false whatever the first operand.

	if (value_to_check.isNull() && (getOperand(1).getData().getBufferRange() != null))
	{
		dest_data.setNull(true);

		return;
	}

	expInterface sub_query = getOperand(1);
	dtInterface data_to_compare = sub_query.getData();
	boolean flag;
	boolean valid_data = false;
	boolean first_pass = true;
	expSubQuery subq_exp = (expSubQuery)(sub_query);
	collxnIEnumerator subq_enum = subq_exp.getSubquerySetEnum();
	expInterface subq_expr = null;

	// The first expression of the sub-query block is evaluated for each row
	// in the sub-query set.

	subq_expr = (subq_exp.getQueryBlock()).getExpressionAt(0);

	// A null buffer range means the subquery is empty, so the loop is skipped and the result is
	// FALSE.
	flag = data_to_compare.getBufferRange() != null;

	while (flag)
	{
		// The first row is already loaded in data_to_compare, so the first pass compares it
		// without advancing the enumerator.
		if (first_pass)
		{
			first_pass = false;
		}
		else
		{
			if (subq_enum.hasMoreElements())
			{
				subq_enum.nextElement();

				// Now copy the data from the sub-query result into the
				// expression value buffer.

				subq_expr.evaluate();
			}
			else
			{
				flag = false;
			}
		}

		if (flag)
		{
			if (data_to_compare.isNull())
			{
				// A NULL row cannot give a match, but it turns a final FALSE into NULL.
				valid_data = true;
			}
			else
			{
				if (getBooleanResults(value_to_check.compareTo(data_to_compare)))
				{
					dest_data.setBooleanValue(true);

					// Resources are released before the early return; the release at the end
					// covers the other results.
					subq_enum.releaseResources();

					return;
				}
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

	subq_enum.releaseResources();
}

}
