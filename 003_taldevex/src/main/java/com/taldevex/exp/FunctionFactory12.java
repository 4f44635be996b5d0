package com.taldevex.exp;

public class FunctionFactory12 implements StateFactory
{
	/**
	* Creates a new instance of the function made by this factory.
	* 
	* @return the new function
	*/
	public Function createState()
	{
		// This factory yields a CountFunction, holding its own row count.
		return new CountFunction();
	}
}
