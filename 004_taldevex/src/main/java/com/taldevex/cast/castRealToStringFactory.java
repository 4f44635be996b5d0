package com.taldevex.cast;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public class castRealToStringFactory implements castIFactory
{

	/**
	 * Each call returns a new castRealToString, so callers never share operator state.
	 */
	public castBase makeNew()
	{
		return (new castRealToString());
	}
}
