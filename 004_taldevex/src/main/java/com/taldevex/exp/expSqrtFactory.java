/*
 * Supplies a new expSqrt handler each time one is requested.
 */
package com.taldevex.exp;

public class expSqrtFactory implements expISQLFunctionFactory
{
	public expSqrtFactory()
	{
	}

	public expSQLFunction getFunctionHandler()
	{
		return new expSqrt() ;
	}
}
