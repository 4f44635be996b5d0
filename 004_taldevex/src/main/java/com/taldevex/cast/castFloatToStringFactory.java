package com.taldevex.cast;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public class castFloatToStringFactory implements castIFactory
{

	/**
	 * Each call returns a new castFloatToString, so callers never share operator state.
	 */
	public castBase makeNew()
	{
		return (new castFloatToString());
	}
}
