package com.taldevex.cast;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public class castStringToCharacterFactory implements castIFactory
{

	/**
	 * Each call returns a new castStringToCharacter, so callers never share operator state.
	 */
	public castBase makeNew()
	{
		return (new castStringToCharacter());
	}

}
