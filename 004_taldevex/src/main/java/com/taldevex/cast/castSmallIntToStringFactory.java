package com.taldevex.cast;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public class castSmallIntToStringFactory implements castIFactory
{

	/**
	 * Each call returns a new castSmallIntToString, so callers never share operator state.
	 */
	public castBase makeNew()
	{
		return (new castSmallIntToString());
	}
}
