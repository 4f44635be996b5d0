/*
 * Finds the 1-based position of the first argument's string within the second, searching from a
 * 1-based start; 0 means not found.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;

public class LocateFunction extends Function implements Evaluable
{

	public ValueSource evaluate(collxnVector parms) 
		throws dbexcpException
	{
		SqlDecimal result = null;

		String searchStr = ((ValueSource)parms.elementAt(0)).getString();
		String targetStr = ((ValueSource)parms.elementAt(1)).getString();
		int startPoint =  ((SqlDecimal)parms.elementAt(2)).toInt();

		// Start 1 becomes index 0; for example "b" in "abc" from 1 gives indexOf 1, which is
		// returned as 2.
		startPoint--;
		int num = targetStr.indexOf(searchStr, startPoint);

		if (num == -1) 
			num=0;
		else 
			num ++;
		
		result = new SqlDecimal(num);
		return result;
	}

	public int getId() {
		return 284;
	}
}  //LocateFunction
