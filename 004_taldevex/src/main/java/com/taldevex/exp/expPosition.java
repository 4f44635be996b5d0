/*
 * Evaluates POSITION: the first buffered value is the search string, the second is the source, and
 * the result is a 1-based position.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.parse.parseConstants;

public class expPosition extends expSQLFunction implements expISQLFunction
{
	
	public expPosition()
	{
	}
	
	public dtInterface generateResult(collxnVector myDataBuffer) throws dbexcpException
	{
		String searchString = ((dtInterface)myDataBuffer.elementAt(0)).convertToString();
		String sourceString = ((dtInterface)myDataBuffer.elementAt(1)).convertToString();

		// A missing match gives -1, so the result is 0. For example, "b" in "abc" gives index 1
		// and result 2.
		int resultPosition = sourceString.indexOf(searchString);
		return new dtNumber((new Integer(resultPosition + 1)).toString());
	}
	
	public int getFunctionID()
	{
		return(parseConstants.PARSE_TYPE_POSITION);
	}
}
