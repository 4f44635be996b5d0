package com.taldevex.cast;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public class castStringToBooleanFactory implements castIFactory
{

	/**
	 * Each call returns a new castStringToBoolean, so callers never share operator state.
	 */
	public castBase makeNew()
	{
		return (new castStringToBoolean());
	}
}
