/*
 * Factory that supplies a new TrimFunction as the function state on each call.
 */
package com.taldevex.exp;

public class TrimNodeFactory implements StateFactory
{
	public Function createState()
	{
		return new TrimFunction();
	}
}
