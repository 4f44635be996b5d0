/*
 * Converts the first argument to a SqlDecimal and applies setAbs to it; a null argument gives a
 * null decimal.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;

public class ToNumberFunction extends Function implements Evaluable
{

	public ToNumberFunction () {
		super();
		setResultType(new SqlDecimal());
		// Declares a SqlDecimal result and two children, although evaluate reads only the first.
		setChildCount(2);
	}

	public ValueSource evaluate(collxnVector parms) 
		throws dbexcpException
	{
		ValueSource operand = null;
		SqlDecimal result = null;

		operand = (ValueSource) parms.elementAt(0);

		if (operand.isNull()) {
			result = new SqlDecimal();
			result.setBufferNull(true);
		}
		else {
			if (operand instanceof SqlDecimal) {
				// A decimal operand becomes the result object itself, so setAbs acts on that same
				// instance.
				result = (SqlDecimal) operand;
			}
			else {
				String str = operand.getString();
				result = new SqlDecimal(str);
			}
			result.setAbs(result);
		}

		return result;

	}

	public int getId() { return 1; }
}  //ToNumberFunction
