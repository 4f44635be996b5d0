package com.taldevex.cast;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public class castIntegerToStringFactory implements castIFactory
{

	/**
	 * Each call returns a new castIntegerToString, so callers never share operator state.
	 */
	public castBase makeNew()
	{
		return (new castIntegerToString());
	}
}
