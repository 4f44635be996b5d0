package com.taldevex.exp;

/**
 * Each call returns a new Function09; callers never share an instance.
 */
public class FunctionFactory09 implements StateFactory
{
	/**
	* Creates a new instance of the function made by this factory.
	* 
	* @return the new function
	*/
	public Function createState()
	{
		return new Function09();
	}
}
