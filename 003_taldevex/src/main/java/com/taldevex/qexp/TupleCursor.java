package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This class implements the collection enumerator, for query blocks
 */

public class TupleCursor implements collxnIEnumerator {

	// the parent node
	private ExecContext owner;

	// the enumerator which is actually doing the job
	private collxnIEnumerator enumerator;

	/**
	 * ec must be a QueryGroup; rows come from its row-set enumerator.
	 */
	public TupleCursor(ExecContext ec) throws dbexcpException {

		owner = ec;
		enumerator = ((QueryGroup)owner).rowSetEnumerator();
	}

	public boolean hasMoreElements() throws dbexcpException {
		return enumerator.hasMoreElements();
	}

	/**
	 * Advances the row-set enumerator; always returns null.
	 */
	public Object nextElement() throws dbexcpException {

		collxnVector cv = (collxnVector)enumerator.nextElement();

		return null;
	}

	public void releaseResources() throws dbexcpException {
		enumerator.releaseResources();
	}
}
