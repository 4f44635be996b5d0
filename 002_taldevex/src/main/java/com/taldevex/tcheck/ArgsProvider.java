package com.taldevex.tcheck;

/**
 * Objects of this type are expected to provide an argument array.
 */
public interface ArgsProvider
{
	/**
	 * Return the arguments held by the provider.
	 */
	public Object[] getArgs();
}
