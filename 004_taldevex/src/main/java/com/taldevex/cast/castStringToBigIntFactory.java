package com.taldevex.cast;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public class castStringToBigIntFactory implements castIFactory
{

	public castBase makeNew()
	{
		return (new castStringToBigInt());
	}
}
