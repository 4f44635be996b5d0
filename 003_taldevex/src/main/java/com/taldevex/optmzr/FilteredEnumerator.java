package com.taldevex.optmzr;

import com.taldevex.collxn.collxnICollection;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Enumerates only the elements of a collection that are ready.
 * 
 */
public class FilteredEnumerator implements collxnIEnumerator
{
	private collxnIEnumerator	source;
	/**
	 * Holds one ready element found ahead by hasMoreElements; null means nothing is buffered.
	 */
	private Object			pending;

	/**
	 * 
	 * Class constructor.
	 * 
	 * @param coll the collection whose ready elements are enumerated
	 */

	public FilteredEnumerator(collxnICollection coll)
			throws dbexcpException
	{
		this.source = coll.elements();
	}

	public boolean hasMoreElements() throws dbexcpException
	{
		// Skips elements that are not ready. Every element must be a PlanItem, or the cast fails.
		while (pending == null)
		{
			if (source.hasMoreElements() == false)
			{
				pending = null;
				return false;
			}

			Object test = source.nextElement();
			if (((PlanItem) test).isReady())
			{
				pending = test;
			}
		}
		return true;
	}

	public Object nextElement() throws dbexcpException
	{

		if (!hasMoreElements())
		{
			// Returns null at the end instead of throwing.
			return null;
		}
		else
		{
			Object result = pending;
			pending = null;
			return result;
		}
	}

	public void releaseResources()
	{
	}
}
