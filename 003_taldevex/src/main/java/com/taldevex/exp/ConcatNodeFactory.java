/*
 * Factory that supplies a new ConcatExpression as the function state on each call.
 */
package com.taldevex.exp;

public class ConcatNodeFactory implements StateFactory
{
	public Function createState()
	{
		return new ConcatExpression();
	}
}
