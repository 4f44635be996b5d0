/*
 * Factory that supplies a new SecondFunction as the function state on each call.
 */
package com.taldevex.exp;

public class SecondFunctionNodeFactory implements StateFactory
{
	public Function createState()
	{
		return new SecondFunction();
	}
}
