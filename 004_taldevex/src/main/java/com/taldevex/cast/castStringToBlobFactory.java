package com.taldevex.cast;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public class castStringToBlobFactory implements castIFactory
{

	/**
	 * Each call returns a new castStringToBlob, so callers never share operator state.
	 */
	public castBase makeNew()
	{
		return (new castStringToBlob());
	}
}
