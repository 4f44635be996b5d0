/*
 * Implements the UPPER SQL function: it converts the first argument to a string, upper-cases it
 * with the default locale and wraps the result in dtString.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseConstants;

public class expUpperCase extends expSQLFunction implements expISQLFunction
{
	public int getFunctionID()
	{
		return parseConstants.PARSE_TYPE_UPPER;
	}

	public dtInterface generateResult(collxnVector data) throws dbexcpException
	{
		dtInterface dt = (dtInterface) data.elementAt(0);
		String s = dt.convertToString();
		// A null string is passed through unchanged, so a null argument gives a dtString holding
		// null.
		if (s != null)
			s = s.toUpperCase();
		return new dtString(s);
	}
}
