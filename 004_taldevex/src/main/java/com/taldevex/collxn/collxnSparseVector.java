/*
 * Stores objects in fixed chunks of 8 slots reached through a major array that doubles in length
 * when a higher index is written, and creates a chunk on the first write into it. Reads past the
 * allocated range or inside an absent chunk return null. size() reports slot capacity rather than
 * how many objects are stored, so the enumerator skips null slots.
 */
package com.taldevex.collxn;

public
class collxnSparseVector implements collxnICollection
{
	private static final int m_ChunkSize = 8;
	private Object[] m_MajorArray = null;

	public int capacity()
	{
		return m_MajorArray.length * m_ChunkSize;
	}

	public collxnSparseVector()
	{
		m_MajorArray = new Object[1];
	}

	public	collxnIEnumerator elements()
	{
			return new collxnSparseVectorEnum(this);
	}

	public	int size()
	{
			return capacity();
	}


	public Object elementAt(int elemIndex)
	{
		int majorIndex = elemIndex / m_ChunkSize;
		if (majorIndex >=m_MajorArray.length)
			return null;
	 	Object[] vect  = (Object[])m_MajorArray[majorIndex];
		if (vect == null)
			return null;
	   return vect[elemIndex % m_ChunkSize];
	}

	public void setElementAt(Object element, int elemIndex)
	{
		int majorIndex = elemIndex / m_ChunkSize;
		if (majorIndex >=m_MajorArray.length)
		{
			int newLen = m_MajorArray.length;
		 	while(majorIndex >= newLen)
			{
				// Example: length 1 and index 20 (major index 2) give 1, 2, 4, which is the first
				// length above 2.
				newLen *=2;
			}
			Object[] newArray = new Object[newLen];
			System.arraycopy(m_MajorArray,0,newArray,0,m_MajorArray.length);
			m_MajorArray = newArray;
	 	}
		Object[] vect  = (Object[])m_MajorArray[majorIndex];
		while(vect == null)
		{
	 		m_MajorArray[majorIndex] =  new Object[m_ChunkSize];
	 		vect  = (Object[])m_MajorArray[majorIndex];
		}

	    vect[elemIndex % m_ChunkSize] = element;
	}

	public void removeElementAt(int elemIndex)
	{

		int size = capacity();
		Object prevObj = elementAt(elemIndex);
		for(int i = elemIndex + 1; i<size; i++)
		{
	 		Object obj = elementAt(i);
	 		// Writes only when a non-null value moves, so a run of nulls creates no chunks.
	 		if ((obj != null) || (prevObj != null))
	 		{
	    		setElementAt(obj,i-1);
	 		}
	 		prevObj = obj;
		}
		if (prevObj != null)
		{
			setElementAt(null, size - 1);
		}
	}
}
