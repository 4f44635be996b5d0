/*
 * Factory that supplies a new SeventhFunction as the function state on each call.
 */
package com.taldevex.exp;

public class SeventhFunctionNodeFactory implements StateFactory
{
	public Function createState()
	{
		return new SeventhFunction();
	}
}
