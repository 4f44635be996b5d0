/*
 * Returns the length of a value as a SqlDecimal: a null operand gives a null result, plain values
 * count the characters of their string form, and stream values report the length held by their
 * lob.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.StreamValue;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;

public class LengthFunction extends Function
    implements Evaluable
{    
	public ValueSource evaluate(collxnVector parms) 
        throws dbexcpException
    {
		ValueSource result = null;
		ValueSource  operand = (ValueSource) parms.elementAt(0);

		if (operand.isNull()) 
		{
			result = new SqlDecimal();
			result.setBufferNull(true);
		}
		else if (!(operand instanceof StreamValue))
        {
			// set result to the length of the string
			int length = operand.getString().length();
			result = new SqlDecimal(new Integer(length).toString());
        }
		else
        {
			// An empty lob source yields a decimal reset with clearValue rather than one marked
			// null, unlike the null-operand path.
			if (((StreamValue)operand).getLob().getSource().isEmpty()) 
			{
				result = new SqlDecimal();
				result.clearValue();
			}
			else 
			{
				int length = ((StreamValue)operand).getLob().getLength();
				result = new SqlDecimal(new Integer(length).toString());		
			}
		}

		return result;
    }
    
	public int getId() { return 29; }
}  //LengthFunction
