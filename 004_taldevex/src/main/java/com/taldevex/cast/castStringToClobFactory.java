package com.taldevex.cast;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public class castStringToClobFactory implements castIFactory
{

	/**
	 * Each call returns a new castStringToClob, so callers never share operator state.
	 */
	public castBase makeNew()
	{
		return (new castStringToClob());
	}
}
