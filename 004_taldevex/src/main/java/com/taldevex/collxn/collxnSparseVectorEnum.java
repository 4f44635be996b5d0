/*
 * Walks a sparse vector by index. hasMoreElements moves the scan position past null slots and
 * stops on the first stored object. Calling it before each nextElement therefore makes nextElement
 * return that object and step past it.
 */
package com.taldevex.collxn;

import com.taldevex.dbexcp.dbexcpException;

class collxnSparseVectorEnum implements collxnIEnumerator
{
	private collxnSparseVector m_SparseVector = null;
	private int m_ScanIndex =0;

	public Object nextElement() throws dbexcpException
	{
			return m_SparseVector.elementAt(m_ScanIndex++);
	}

	public collxnSparseVectorEnum(collxnSparseVector sparseVector)
	{
			m_SparseVector = sparseVector;
	}
	public boolean hasMoreElements() throws dbexcpException
	{
		while(m_ScanIndex<m_SparseVector.capacity())
		{
	 		Object obj = m_SparseVector.elementAt(m_ScanIndex);
	 		if (obj != null)
				return true;
	 		m_ScanIndex++;
		}
		return false;
	}
	public void releaseResources() throws dbexcpException
	{
	}

}
