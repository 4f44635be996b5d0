/*
 * Returns the character length of a string value, or the lob length of a stream value, as a
 * SqlDecimal; null operands give a null decimal.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.StreamValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;

public class StringLengthFunction extends Function implements Evaluable
{
	public ValueSource evaluate(collxnVector parms) 
		throws dbexcpException
	{
		ValueSource result = null;
		ValueSource operand = (ValueSource)(parms.elementAt(0));
		int length = 0;

		if (operand.isNull()) {			//empty operand
			result = new SqlDecimal();
			result.setBufferNull(true);
		}
		else if (!(operand instanceof StreamValue)) {	//is not lob	
			// Among non-stream values only StringValue is accepted; any other type raises 78006
			// naming the first argument.
			if (operand instanceof StringValue) {			
				length = ( (StringValue)operand ).toString().length();
				result = new SqlDecimal(new Integer(length).toString());
			}
			else {
				Object[] oParms = {"first"};
				throw new dbexcpException(78006, oParms);
			}
		}
		else {	//lob value
			// An empty lob source gives a decimal reset with clearValue rather than one marked
			// null.
			if (((StreamValue)operand).getLob().getSource().isEmpty()) {
				result = new SqlDecimal();
				result.clearValue();
			}
			else {
				length = ((StreamValue)operand).getLob().getLength();
				result = new SqlDecimal(new Integer(length).toString());		
			}
		}

		return result;
}

public int getId() { return 130; }
}  //StringLengthFunction
