/*
 * Factory that supplies a new ThirdFunction as the function state on each call.
 */
package com.taldevex.exp;

public class ThirdFunctionNodeFactory implements StateFactory
{
	public Function createState()
	{
		return new ThirdFunction();
	}
}
