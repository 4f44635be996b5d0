package com.taldevex.tcheck;

import com.taldevex.collxn.collxnIEnumerator;

/**
 * This interface is to be implemented by all objects
 * that provide a collection of elements.
 */
public interface EnumerableSource
{

	/**
	 * Returns the set of elements provided by an
	 * object of type EnumerableSource.
	 */
	public collxnIEnumerator elements();
}
