/*
 * Upper-cases the first argument's string form into a new StringValue, or returns a null
 * StringValue when the argument is null.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.StringValue;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;

public class UpperFunction extends Function 
    implements Evaluable
{

	public ValueSource evaluate(collxnVector parms) 
		throws dbexcpException
	{
		ValueSource operand = null;
		ValueSource result = null;

		operand = (ValueSource) parms.elementAt(0);

		if (operand.isNull()) {
			result = new StringValue();
			result.setBufferNull(true);
		}
		else {
			String str = operand.getString();
			// toUpperCase without a locale follows the JVM default locale, so results can differ
			// between hosts.
			result = new StringValue(str.toUpperCase());
		}

		return result;
	}

	public int getId() { return 221; }
	
}  //UpperFunction
