/*
 * Walks an expression array once, starting at index zero; the position only moves forward, and
 * releaseResources has nothing to free.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnIEnumerator;

/**
 * Simple enumerator for Java arrays.
 */

public class ArrayEnumerator implements collxnIEnumerator
{
	public ArrayEnumerator(Expression[] buf)
	{
		elements = buf;
	}

	public boolean hasMoreElements()
	{
		return index < elements.length;
	}

	public Object nextElement()
	{
		return elements[index++];
	}

	public void releaseResources()
	{}

	private Expression[] elements;
	private int index = 0;
}
