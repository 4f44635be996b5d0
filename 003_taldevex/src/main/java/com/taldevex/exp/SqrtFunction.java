/*
 * Computes the square root of the first argument through double arithmetic, and returns a null
 * decimal for a null argument.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.ValueBase;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;

public class SqrtFunction extends Function implements Evaluable
{
    public ValueSource evaluate(collxnVector parms) 
        throws dbexcpException
    {
        SqlDecimal     resultDecimal = null;
		ValueSource operand       = null;
		ValueBase result  = null;

		operand = (ValueSource) parms.elementAt(0);

		if (operand.isNull()) 
		{
			result = new SqlDecimal();
			result.setBufferNull(true);
		}
		else
        {
            SqlDecimal num = null;
			if (operand instanceof SqlDecimal)
				num = (SqlDecimal)operand;
			else 
            {
  				// Operands that are not decimals are parsed from their string form, so that string
  				// must be one the SqlDecimal constructor accepts.
  				String operandStr = operand.getString();
				num = new SqlDecimal(operandStr);
            }
			double d = Math.sqrt(num.toDouble());
			// The double comes back as text; for example the square root of 2 gives
			// "1.4142135623730951".
			result = new SqlDecimal((new Double(d)).toString());
        }

		return result;
	}

	public int getId() { return 285 ; }
}  //SqrtFunction
