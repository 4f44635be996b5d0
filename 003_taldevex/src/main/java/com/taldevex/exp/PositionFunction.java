/*
 * Returns the 1-based position of the first string inside the second as a SqlDecimal, or a null
 * decimal if either argument is null.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;

public class PositionFunction extends Function implements Evaluable
{
	public ValueSource evaluate(collxnVector parms) 
		throws dbexcpException
	{
		ValueSource stringValue = null;
		ValueSource targetStringValue = null;
		ValueSource result = null;
		
		
		stringValue = (ValueSource) parms.elementAt(0);
		targetStringValue = (ValueSource) parms.elementAt(1);

		//to return null if specified argument of function is empty
		if ( stringValue.isNull()  ||
             targetStringValue.isNull())
        {
			result = new SqlDecimal();
			result.setBufferNull(true);
			return result;
		}


		String str = stringValue.getString();
		String targetStr = targetStringValue.getString();	
		int index = targetStr.indexOf(str);
		// The -1 that indexOf returns for no match becomes 0; for example "c" in "abc" gives 2,
		// then 3, and an empty search string gives 1.
		index ++;  //the index is 0-based index, SQL positions start from 1
	 		
		Integer i = new Integer(index);
		result = new SqlDecimal(i.toString());
		return result;

	}

	public int getId() { return 144; }
}
