package com.taldevex.cast;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public class castLobToClobFactory implements castIFactory
{

	/**
	 * Each call returns a new castLobToClob, so callers never share operator state.
	 */
	public castBase makeNew()
	{
		return (new castLobToClob());
	}
}
