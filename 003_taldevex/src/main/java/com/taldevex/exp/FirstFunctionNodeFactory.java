/*
 * Factory that supplies a new FirstFunction as the function state on each call.
 */
package com.taldevex.exp;

public class FirstFunctionNodeFactory implements StateFactory
{
	public Function createState()
	{
		return new FirstFunction();
	}
}
