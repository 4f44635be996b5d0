package com.taldevex.exp;

/**
 * Each call returns a new Function14; callers never share an instance.
 */
public class FunctionFactory14 implements StateFactory
{
	/**
	* Creates a new instance of the function made by this factory.
	* 
	* @return the new function
	*/
	public Function createState()
	{
		return new Function14();
	}
}
