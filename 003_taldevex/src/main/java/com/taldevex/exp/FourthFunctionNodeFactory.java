package com.taldevex.exp;

/**
 * creates a new function node.
 */
public class FourthFunctionNodeFactory implements StateFactory
{
	/**
	 * Each call returns a new, unshared node.
	 */
	public Function createState()
	{
		return new FourthFunction();
	}
}
