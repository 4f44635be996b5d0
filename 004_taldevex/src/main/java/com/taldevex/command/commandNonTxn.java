/*
 * Gives commands without result sets fixed answers: describe and fetch return null, the result set
 * count is zero, and releasing resources does nothing.
 */
package com.taldevex.command;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

//Command that is non-transactional.
public abstract class commandNonTxn extends commandBase {

	public collxnIEnumerator describe(int iResultSetNumber) {
		return null;
	}

	public collxnIEnumerator fetch(int maxRow, int resultSetNumber) {
		return null;
	}

	public int getResultSetCount() throws dbexcpException {
		return 0;
	}

	public void releaseResources() {
	}
}
