package com.taldevex.cast;

/**
 * This is for internal use only.<p>
 *
 * 
 */

public class castStraightThroughFactory implements castIFactory
{

	/**
	 * Each call returns a new castStraightThrough, so callers never share operator state.
	 */
	public castBase makeNew()
	{
		return (new castStraightThrough());
	}

}
