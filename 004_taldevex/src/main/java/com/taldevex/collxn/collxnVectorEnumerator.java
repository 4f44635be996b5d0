/*
 * Reads a collxnVector's fields directly and returns elements in index order up to the element
 * count current at each call. nextElement past the end throws NoSuchElementException, and
 * releaseResources does nothing.
 */
package com.taldevex.collxn;

import com.taldevex.dbexcp.dbexcpException;

import java.util.NoSuchElementException;

class collxnVectorEnumerator implements collxnIEnumerator {
	collxnVector vector;
	int count;

	public Object nextElement() throws dbexcpException {
		if (count < vector.elementCount) {
			return vector.elementData[count++];
		}
		else
			throw new NoSuchElementException("collxnVectorEnumerator");
	}


	collxnVectorEnumerator(collxnVector v) {
		vector = v;
		count = 0;
	}

	public boolean hasMoreElements() throws dbexcpException {
		return  count >= vector.elementCount ? false : true;
	}
	public void releaseResources() throws dbexcpException
	{
	}
}
