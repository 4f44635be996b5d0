/*
 * Extracts a substring from a 1-based start and a length into a new StringValue; any null argument
 * gives a null StringValue.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.StringValue;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;

public class SubstringFunction extends Function 
    implements Evaluable
{
	public ValueSource evaluate(collxnVector parms) 
		throws dbexcpException
	{
		ValueSource  resultValue      = null;
		ValueSource  stringExpValue   = (ValueSource) parms.elementAt(0);
		ValueSource  startPositionVal = (ValueSource) parms.elementAt(1);
		ValueSource  lengthVal        = (ValueSource) parms.elementAt(2);

		// Types are checked before nulls, so a wrong-typed start or length raises 78006 even when
		// it is null.
		if (!(startPositionVal instanceof SqlDecimal)) 
        {
            Object[] oParms = {"second"};
			throw new dbexcpException(78006, 
									 oParms);
        }
			
		if (!(lengthVal instanceof SqlDecimal)) 
        {
            Object[] oParms = {"third"};
			throw new dbexcpException(78006, 
									 oParms);
        }
		
        //  to return null if specified argument of function is empty
		if (stringExpValue.isNull()   ||
            startPositionVal.isNull() || 
            lengthVal.isNull())
        {
			resultValue = new StringValue();
			resultValue.setBufferNull(true);
			return resultValue;
		}

		String str = stringExpValue.getString();
		int pos    = ((SqlDecimal)startPositionVal).toInt() - 1;
		int length = ((SqlDecimal)lengthVal).toInt();
    
		// A start of 0 or below makes pos negative and raises 78007; a negative length does the
		// same for the third argument.
		if (pos < 0) {
            Object[] oParms = {"second"};
			throw new dbexcpException(78007, 
									oParms);
        }
		if (length < 0){
            Object[] oParms = {"third"};
			throw new dbexcpException(78007, 
									oParms);
        }
		String subStr = "";
		int strLen = str.length();

		// A length of exactly 32767 takes everything from pos onward, or an empty string when pos
		// is at or past the end.
		if (32767 == length)
        {	//no length specified
			if (pos>=strLen)
				subStr = "";
			else 
				subStr = str.substring(pos);
		}
		else
        {
			int endPos = pos+length;
			
			if (endPos > strLen) 
				endPos = strLen;

			// endPos is clamped to the string end, and this guard skips the cases where substring
			// would throw; for example "hello" with start 4 and length 10 gives pos 3, endPos 5
			// and "lo".
			if ((pos <= strLen) &&
                (pos != endPos))
		    	subStr = str.substring(pos, endPos);
		}
		resultValue = new StringValue(subStr);
		
		return resultValue;
	}

	public int getId() 
	{ 
		return 185; 
	}

}
