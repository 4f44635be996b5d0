/*
 * Creates a new expSubstring handler on every request.
 */
package com.taldevex.exp;

public class expSubstringFactory implements expISQLFunctionFactory
{
	public expSubstringFactory()
	{
	}

	public expSQLFunction getFunctionHandler()
	{
		return new expSubstring() ;
	}
}
