/*
 * Factory that supplies a new EighthFunction as the function state on each call.
 */
package com.taldevex.exp;

public class EighthFunctionNodeFactory implements StateFactory
{
	public Function createState()
	{
		return new EighthFunction();
	}
}
