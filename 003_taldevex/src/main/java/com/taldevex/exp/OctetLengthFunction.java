/*
 * Returns a length as a SqlDecimal by the same rules as LengthFunction: null stays null, plain
 * values count the characters of their string form, and stream values use their lob's length.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.StreamValue;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;

public class OctetLengthFunction extends Function implements Evaluable
{
	public ValueSource evaluate(collxnVector parms) 
		throws dbexcpException
	{
		ValueSource result = null;
		ValueSource operand = (ValueSource) parms.elementAt(0);

		if (operand.isNull()) {
			result = new SqlDecimal();
			result.setBufferNull(true);
		}
		else if (!(operand instanceof StreamValue)) {
			int length = operand.getString().length();
			result = new SqlDecimal(new Integer(length).toString());
		}
		else {
			// An empty lob source gives a decimal reset with clearValue rather than one marked
			// null, which differs from the null-operand result.
			if (((StreamValue)operand).getLob().getSource().isEmpty()) {
				result = new SqlDecimal();
				result.clearValue();
			}
			else {
				int length = ((StreamValue)operand).getLob().getLength();
				result = new SqlDecimal(new Integer(length).toString());		
			}
		}

		return result;
	}
	
	public int getId() {
		return 281;
	}
}
