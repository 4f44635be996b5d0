/*
 * Hands out the elements of a vector in index order without sorting or copying it, so the caller
 * sorts first; reading past the end throws dbexcpSortNoSuchElement, and releaseResources has
 * nothing to free.
 */
package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

class sortQuickInternalAscendingEnumerator implements collxnIEnumerator
{
	sortQuickInternalAscendingEnumerator(collxnVector v)
	{
		vector = v;
		count = 0;
	}

    public boolean hasMoreElements() throws dbexcpException
    {
		return (count < vector.size());
	}

	public Object nextElement() throws dbexcpException
	{
		if (count < vector.size())
		{
			return vector.elementAt(count++);
		}

		throw new dbexcpException(dbexcpException.dbexcpSortNoSuchElement);
	}

	public void releaseResources() throws dbexcpException
	{
		// nothing to do
	}

	final collxnVector vector;
    int count;

}	// sortQuickInternalAscendingEnumerator
