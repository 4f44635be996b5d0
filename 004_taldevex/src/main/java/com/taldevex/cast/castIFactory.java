package com.taldevex.cast;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public interface castIFactory
{
	/**
	 * Must return a fresh operator on each call, since the caller sets a source expression and
	 * data on it.
	 */
	public castBase makeNew();
}
