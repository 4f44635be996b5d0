/*
 * Keeps an ordered vector of syscatIxCol entries and packs them back to back into one buffer, with
 * no count or separator. extractData recovers them by reading until the buffer is used up, so the
 * buffer must hold only whole entries. constructBuf sizes its buffer from getStorageSize.
 */
package com.taldevex.syscat;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

// Allows easy access to the list of index column entries
public class syscatIxColList
{
	
	// Have getXXX functions
	private collxnVector m_ixColList;
	
	// Constructors
	public syscatIxColList()
	{
		m_ixColList = new collxnVector();
	}
	
	public void addIxCol(short cid, byte t, short p)
	{
		syscatIxCol	ixcol = new syscatIxCol(cid, t, p);
		m_ixColList.addElement(ixcol);
	}
	
	/**
	 * An empty list gives a zero-length buffer. Entries are written in list order, so reading back
	 * keeps the same order.
	 */
	public bufferRange constructBuf() throws dbexcpException
	{
		byte[] data;
		data = new byte[getStorageSize()];
		
		bufferRange	myrange = new bufferRange(data);
		bufferOutputStream	bos = new bufferOutputStream(myrange);
		
		for (int i=0; i<m_ixColList.size(); i++)
		{
			((syscatIxCol)m_ixColList.elementAt(i)).constructIxCol(bos);
		}
		
		return myrange;
	}
	
	/**
	 * Compares entries index by index, so order matters, and checks only ColId and SortType, not
	 * Position. This overloads rather than overrides Object.equals, so it applies only where the
	 * argument's static type is syscatIxColList.
	 */
	public boolean equals(syscatIxColList list2)
	{
		if (m_ixColList.size() != list2.size()) {
			return(false); }
		for (short i=0; i<m_ixColList.size(); i++)
		{
			syscatIxCol	l1 = ((syscatIxCol)m_ixColList.elementAt(i));
			syscatIxCol	l2 = list2.getIndexColumn(i);
			if (l1.getColId() != l2.getColId())
				return(false);
			if (l1.getSortType() != l2.getSortType())
				return(false);
		}
		return(true);
	}
	
	public void extractData(bufferRange data) throws dbexcpException
	{
		bufferInputStream	bis = new bufferInputStream(data);
		// Clears existing entries first, so a repeated call replaces the list rather than
		// appending to it. An empty buffer leaves the list empty.
		m_ixColList.removeAllElements();
		while (bis.getRemaining()>0)
		{
			syscatIxCol	ixcol = new syscatIxCol();
			ixcol.extractIxCol(bis);
			m_ixColList.addElement(ixcol);
		}
	}
	
	public collxnIEnumerator getColList()
	{
		return(m_ixColList.elements());
	}
	
	public syscatIxCol getIndexColumn(int idx)
	{
		return((syscatIxCol)m_ixColList.elementAt(idx));
	}
	
	public int size()
	{
		return(m_ixColList.size());
	}
	
	/**
	 * Sums each entry's getColStorageSize, so the result equals the bytes constructBuf writes.
	 */
	private int getStorageSize()
	{
		int size = 0;
		for (int i=0; i<m_ixColList.size(); i++) {
			size += ((syscatIxCol)m_ixColList.elementAt(i)).getColStorageSize(); }
		return(size);
	}
	
}
