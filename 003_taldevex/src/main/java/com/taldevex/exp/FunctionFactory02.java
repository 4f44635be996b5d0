package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;

/**
 * Each call builds a fresh Function02, so no state is shared between the expressions it creates.
 */
public class FunctionFactory02 implements StateFactory
{
	/**
	* Creates a new instance of the function made by this factory.
	* 
	* @return the new function
	*/
	public Function createState() throws dbexcpException
	{
		return new Function02();
	}
}
