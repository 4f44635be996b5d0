/*
 * Gives a new expTrim per request, so setMode on one handler does not affect another.
 */
package com.taldevex.exp;

public class expTrimFactory implements expISQLFunctionFactory
{
	public expTrimFactory()
	{
	}

	public expSQLFunction getFunctionHandler()
	{
		return new expTrim() ;
	}
}
