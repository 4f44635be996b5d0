package com.taldevex.cast;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public class castMarkerToAnyFactory implements castIFactory
{

	/**
	 * Each call returns a new castMarkerToAny, so callers never share operator state.
	 */
	public castBase makeNew()
	{
		return (new castMarkerToAny());
	}
}
