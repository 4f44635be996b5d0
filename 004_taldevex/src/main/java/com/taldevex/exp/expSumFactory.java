/*
 * Returns a new expSum each time, so each use keeps its own running total.
 */
package com.taldevex.exp;

public class expSumFactory implements expISQLFunctionFactory
{
	public expSumFactory()
	{
	}

	public expSQLFunction getFunctionHandler()
	{
		return new expSum() ;
	}
}
