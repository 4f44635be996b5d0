/*
 * Factory that supplies a new FifthFunction as the function state on each call.
 */
package com.taldevex.exp;

public class FifthFunctionNodeFactory implements StateFactory
{
	public Function createState()
	{
		return new FifthFunction();
	}
}
