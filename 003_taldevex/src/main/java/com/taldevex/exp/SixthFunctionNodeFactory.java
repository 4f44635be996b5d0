/*
 * Factory that supplies a new SixthFunction as the function state on each call.
 */
package com.taldevex.exp;

public class SixthFunctionNodeFactory implements StateFactory
{
	public Function createState()
	{
		return new SixthFunction();
	}
}
