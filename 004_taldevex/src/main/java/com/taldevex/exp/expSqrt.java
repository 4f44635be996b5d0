/*
 * Computes a square root through a double: the number is converted with doubleValue, passed to
 * Math.sqrt and turned back into a dtNumber from its decimal string, so 2 gives
 * "1.4142135623730951".
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;

public class expSqrt extends expSQLFunction implements expISQLFunction
{
	public expSqrt()
	{
	}

	public dtInterface generateResult(collxnVector args) throws dbexcpException
	{
		dtNumber source = (dtNumber) args.elementAt(0) ;
		double res = Math.sqrt(source.doubleValue()) ;
		return new dtNumber(new Double(res).toString()) ;
	}

	public int getFunctionID()
	{
		return 285 ;
	}
}
