package com.taldevex.sort;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This class implements a collxnIEnumerator interface over a
 * collxnVector.
 */
class ResultEnumerator implements collxnIEnumerator {

    /**
     * Used internally by the enumerator to keep track of the next
     * element to return.
     */
    int index;

    /**
     * The vector being enumerated.
     */
    final collxnVector vector;

    /**
     * Instantiate an enumerator on the specified vector.
     */
    ResultEnumerator(collxnVector vector) {

	this.vector = vector;
	this.index = 0;
    }

    public boolean hasMoreElements()
	throws dbexcpException
    {
	return index < vector.size();
    }

    public Object nextElement()
	throws dbexcpException
    {
	if (index < vector.size()) {

	    // Elements come back in vector order; at the end further calls throw.
	    return vector.elementAt(index++);
	}

	// Calling past the end is an error, not a null return.
	throw new dbexcpException(dbexcpException.dbexcpSortNoSuchElement);
    }

    public void releaseResources()
	throws dbexcpException
    {
	// Nothing to do.
    }
}
