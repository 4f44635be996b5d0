package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseConstants;

/**
 * SUBSTRING with a 1-based start; a length of zero or less takes the rest of the string.
 */
public class expSubstring extends expSQLFunction implements expISQLFunction
{
	public expSubstring()
	{
	}

	public dtInterface generateResult(collxnVector dataTypeVector) throws dbexcpException
	{
		dtInterface dt = (dtInterface) dataTypeVector.elementAt(0) ;
		String strval = dt.convertToString() ;
		dtNumber startPos = (dtNumber)dataTypeVector.elementAt(1) ;
		int sPos = startPos.intValue() ;

		int subStrLength = ((dtNumber)dataTypeVector.elementAt(2)).intValue();

		// If length > 0, the substring is the character sequence starting
		// with character number start position and having length length.
    	// If not, the substring is the character sequence starting with
    	// character number start position and continuing to the end of
    	// the character-value (value.)
    	String tmpstr = "";
		// Converts the start to 0-based, e.g. SUBSTRING('abcdef', 2, 3): sPos 1, endPos 4, result
		// 'bcd'.
		sPos--;
		int len = strval.length();
    	if (subStrLength > 0)
    	{
			int lengthOfSubString = subStrLength;
    		int endPos = sPos + lengthOfSubString;
    		if (sPos < 0 && endPos >= 0 && len > sPos + lengthOfSubString)
    		{
				subStrLength = sPos + lengthOfSubString;
    			sPos = 0;
    		}

			// If endPos > len then only collect what's available...
			if(endPos>len)
				endPos = len;
				
			// A start before the first character or past the end gives an empty string, not an
			// error.
			if(sPos > len || sPos < 0)
				tmpstr = "";
			else
				tmpstr = strval.substring(sPos,endPos);
		}
		else
		{
			if(sPos > len || sPos < 0)
				tmpstr = "";
			else
				tmpstr = strval.substring(sPos);
		}	

		return new dtString(tmpstr);
	}

	public int getFunctionID()
	{
		return parseConstants.PARSE_TYPE_SUBSTRING ;
	}
}
