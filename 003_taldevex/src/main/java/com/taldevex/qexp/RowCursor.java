package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This class implements the collection enumerator, for query blocks
 */

public class RowCursor implements collxnIEnumerator {

	// the parent is query block set
	private QueryBlockSet owner;

	// the enumerator which is actually doing the job
	private collxnIEnumerator enumerator;

	/**
	 * The source enumerator is fetched once, here.
	 */
	public RowCursor(QueryBlockSet qbr) throws dbexcpException {

		owner = qbr;
		enumerator = owner.sourceEnumerator();
	}

	/**
	 * Returns a new expression enumerator from the owner, separate from the wrapped one.
	 */
	public collxnIEnumerator openCursor() throws dbexcpException {

		return owner.expressionEnumerator();
	}

	public boolean hasMoreElements() throws dbexcpException {
		return enumerator.hasMoreElements();
	}

	/**
	 * Advances the source; always returns null.
	 */
	public Object nextElement() throws dbexcpException {

		enumerator.nextElement();
		return null;
	}

	public void releaseResources() throws dbexcpException {
		enumerator.releaseResources();
	}
}
