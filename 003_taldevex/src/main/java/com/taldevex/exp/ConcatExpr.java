/*
 * Joins the string forms of two operand values into a new string value, or returns a null string
 * value when either operand is null, and sizes the result from the operands' lengths when bounds
 * are applied.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Expression for the concat operation.
 */

public class ConcatExpr extends Function implements Evaluable
{
	public DataValue2 evaluate(collxnVector operands)
		throws dbexcpException
	{
		DataValue2 dval = null;
		DataValue2 first = (DataValue2)operands.elementAt(0);
		DataValue2 second = (DataValue2)operands.elementAt(1);

		if (first.isNull() || second.isNull())
		{
			dval = new StringDataValue();
			dval.setBufferNull(true);
		}
		else
		{
			String ss1 = first.getString();
			String ss2 = second.getString();
			// Length is the sum of the two string lengths with scale 0: for example "ab" and "cde"
			// give "abcde" with length 5.
			dval = new StringDataValue(ss1 + ss2);
			dval.setLength(ss1.length() + ss2.length());
			dval.setScale(0);
		}

		return dval;
	}

	public int getId() {
		return -506;
	}

	public void applyBounds(collxnVector oprdList, DataValue2 result) {
		Expression exp1 = (Expression)oprdList.elementAt(0);
		Expression exp2 = (Expression)oprdList.elementAt(1);

		int result_length = 0;

		// An operand with no value yet adds nothing, so an operand of length 10 beside one without
		// a value gives a bound of 10.
		if(exp1.getValue() != null)
			result_length += (exp1.getValue().getLength());
		if(exp2.getValue() != null)
			result_length += (exp2.getValue().getLength());
		result.setLength(result_length);
		result.setScale(0);
	}
}
