/*
 * Steps through a QueryScope's source rows one at a time and resets the query's expressions after
 * each step. The row object itself is discarded and nextElement returns null, so callers read
 * results through the query's expressions.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.RowHandle;

public class QueryCursor
	implements collxnIEnumerator
{
	private QueryScope query = null;
	private collxnIEnumerator source;

	public QueryCursor(QueryScope query)
		throws dbexcpException
	{
		this.query = query;
		// The source is opened once here, so the query's source must already be set when open is
		// called.
		source = query.sourceEnumerator();
	}

	public collxnIEnumerator expressionEnumerator()
		throws dbexcpException
	{
		return query.expressionEnumerator();
	}

	public boolean hasMoreElements()
		throws dbexcpException
	{
		return source.hasMoreElements();
	}

	public Object nextElement()
		throws dbexcpException
	{
		source.nextElement();
		query.resetExpressions();

		// row-scoped locks are released after every row when the owner caches pending rows
		if (query.getOwner().hasPending() && 
			query.getOwner().isCacheable())
		{
			unlockReferences();
		}

		return null;
	}

	public void releaseResources()
		throws dbexcpException
	{
		source.releaseResources();
	}

	private void unlockReferences()
		throws dbexcpException
	{
		collxnIEnumerator refs = query.referenceEnumerator();
		
		while (refs.hasMoreElements())
		{
			RowHandle handle = (RowHandle) refs.nextElement();
			// Table-scoped references keep their locks here; the query's releaseScans unlocks
			// those.
			if (handle.getAccess().isRowScoped())
			{
				handle.getAccess().unlockRow();
			}
		}
	}
}
