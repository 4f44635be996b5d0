package com.taldevex.cast;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public class castLobToBlobFactory implements castIFactory
{

	/**
	 * Each call returns a new castLobToBlob, so callers never share operator state.
	 */
	public castBase makeNew()
	{
		return (new castLobToBlob());
	}
}
