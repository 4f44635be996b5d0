/*
 * Gives each caller a new expPosition function handler.
 */
package com.taldevex.exp;

public class expPositionFactory implements expISQLFunctionFactory
{
	public expSQLFunction getFunctionHandler()
	{
		return new expPosition();
	}
}
