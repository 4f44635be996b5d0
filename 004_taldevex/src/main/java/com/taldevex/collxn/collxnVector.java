/*
 * Keeps objects in a growable array whose first elementCount slots are in use. Additions go
 * through ensureCapacity, which grows the array by capacityIncrement or by doubling. Removals
 * shift later slots left and clear the freed tail slot. The package enumerator reads elementData
 * and elementCount directly, so it sees changes made while it runs.
 */
package com.taldevex.collxn;

import com.taldevex.dbexcp.dbexcpException;

import java.io.Serializable;
import java.util.NoSuchElementException;

public class collxnVector implements Cloneable, Serializable, collxnICollection
{

	/**
	 * The Object[ ] buffer where we store components
	 *
	 */
	protected Object elementData[];


	/**
	 * Count of slots in use; removal and shrinking set the slots beyond it back to null so they
	 * keep no references.
	 */
	protected int elementCount;


	/**
	 * Step used by ensureCapacity; zero or a negative value means the array doubles instead.
	 */
	protected int capacityIncrement;


	private static long serialVersionUID = -2767605614048989439L;

	/**
	 * Shared empty vector, used as "none" (no columns, no constraints); it must stay empty.
	 */
	public static final collxnVector m_nullVector = new collxnVector(0);

	/**
	 * Enumerator over the shared empty vector.
	 */
	public static final collxnIEnumerator m_nullEnum = m_nullVector.elements();


	public void ensureCapacity(int minCapacity)
	{
		int oldCapacity = elementData.length;
		if (minCapacity > oldCapacity)
		{
			Object oldData[] = elementData;
			// Example: capacity 10 with increment 0 asked for 11 gives 20; asked for 25 it gives
			// 25, because doubling falls short.
			int newCapacity = (capacityIncrement > 0) ? (oldCapacity + capacityIncrement) : (oldCapacity * 2);
			if (newCapacity < minCapacity)
			{
				newCapacity = minCapacity;
			}
			elementData = new Object[newCapacity];
			// Copies only the used slots, so the rest of the new array starts null.
			System.arraycopy(oldData, 0, elementData, 0, elementCount);
		}
	}

	public int capacity()
	{
		return elementData.length;
	}

	public void copyInto(Object anArray[])
	{
		for (int i=elementCount; i-- > 0;)
		{
			anArray[i] = elementData[i];
		}
	}

	public Object firstElement()
	{
		if (elementCount == 0)
		{
			throw new NoSuchElementException();
		}
		return elementData[0];
	}

	public Object lastElement()
	{
		if (elementCount == 0)
		{
			throw new NoSuchElementException();
		}
		return elementData[elementCount - 1];
	}

	public collxnVector(int initialCapacity, int capacityIncrement)
	{
		super();
		elementData = new Object[initialCapacity];
		this.capacityIncrement = capacityIncrement;
	}

	public collxnVector(int initialCapacity)
	{
		this(initialCapacity, 0);
	}

	public collxnVector()
	{
		this(10);
	}

	public void insertElementAt(Object obj, int index)
	{
		// An index equal to elementCount appends at the end.
		if( index >= elementCount + 1)
		{
			throw new ArrayIndexOutOfBoundsException(index + " > " + elementCount);
		}

		ensureCapacity(elementCount + 1);
		// Shifts slots from index up to elementCount-1 one place right; arraycopy copes with the
		// overlapping ranges.
		System.arraycopy(elementData, index, elementData, index + 1, elementCount - index);
		elementData[index] = obj;
		elementCount++;
	}

	public boolean removeElement(Object obj)
	{
		int i = indexOf(obj);
		if (i >= 0)
		{
			removeElementAt(i);
			return true;
		}
		return false;
	}

	public collxnIEnumerator elements()
	{
		return new collxnVectorEnumerator(this);
	}

	public int size()
	{
		return elementCount;
	}

	public boolean contains(Object elem)
	{
		return indexOf(elem, 0) >= 0 ? true : false;
	}

	public void removeAllElements()
	{
		for ( int i = 0; i < elementCount; i++ )
			elementData[i] = null;
		elementCount = 0;
	}

	public int indexOf(Object elem)
	{
		return indexOf(elem, 0);
	}


	public int indexOf(Object elem, int index)
	{
		for (int i = index ; i < elementCount ; i++)
		{
			// Calls equals on elem, so elem must not be null; null slots simply compare unequal.
			if (elem.equals(elementData[i]))
			{
				return i;
			}
		}
		return -1;
	}

	public Object elementAt(int index)
	{
		if (index >= elementCount)
		{
			throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
		}

		// A negative index passes the upper check, and the array access fails; the catch reports
		// that failure as below zero.
		try
		{
			return elementData[index];
		}
		catch(ArrayIndexOutOfBoundsException e)
		{
			throw new ArrayIndexOutOfBoundsException(index + " < 0");
		}
	}

	public void setElementAt(Object obj, int index)
	{
		if (index >= elementCount)
		{
			throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
		}
		elementData[index] = obj;
	}

	public void addElement(Object obj)
	{
		ensureCapacity(elementCount + 1);
		elementData[elementCount++] = obj;
	}

	public void trimToSize()
	{
		int oldCapacity = elementData.length;
		if (elementCount < oldCapacity)
		{
			Object oldData[] = elementData;
			elementData = new Object[elementCount];
			System.arraycopy(oldData, 0, elementData, 0, elementCount);
		}
	}

	public void setSize(int newSize)
	{
		// Shrinking clears the dropped slots. Growing exposes slots that are already null.
		if (newSize <= elementCount)
		{
			for (int i = newSize ; i < elementCount ; i++)
			{
				elementData[i] = null;
			}
		}
		else
		{
			ensureCapacity(newSize);
		}
		elementCount = newSize;
	}

	public int lastIndexOf(Object elem)
	{
		// On an empty vector the start index is -1, and the loop returns -1 at once.
		return lastIndexOf(elem, elementCount-1);
	}

	public int lastIndexOf(Object elem, int index)
	{
		for (int i = index; i >= 0; i--)
		{
			if (elem.equals(elementData[i]))
			{
				return i;
			}
		}
		return -1;
	}

	public void addElements(collxnICollection vect)
	{
		try
		{
			collxnIEnumerator e = vect.elements();
			while(e.hasMoreElements())
			{
				addElement(e.nextElement());
			}
		}
		catch(dbexcpException ex)
		{
			// An error from the source enumerator is printed and ends the copy, and elements
			// already added stay.
			System.out.println(ex);
		}
	}

	public boolean isEmpty()
	{
		return (elementCount != 0) ? false : true;
	}

	public void removeElementAt(int index)
	{
		if (index >= elementCount)
		{
			throw new ArrayIndexOutOfBoundsException(index + " >= " + elementCount);
		}
		else if (index < 0)
		{
			throw new ArrayIndexOutOfBoundsException(index);
		}
		// j counts the elements after index; with count 5 and index 1, three slots shift left.
		int j = elementCount - index - 1;
		if (j > 0)
		{
			System.arraycopy(elementData, index + 1, elementData, index, j);
		}
		elementCount--;
		// Clears the vacated last slot so the removed object is no longer referenced here.
		elementData[elementCount] = null;
	}

	public void addElements(collxnIEnumerator e)
	{
		try {
			while(e.hasMoreElements())
			{
				addElement(e.nextElement());
			}
		}
		catch (dbexcpException ex)
		{
			System.out.println(ex);
		}
	}


	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		try
		{
			int max = size() - 1;
			collxnIEnumerator i = elements();
			// Each element is written as a bracket and its text, and every element but the last is
			// followed by a closing bracket and newline; elements a and b give "[a]\n[b".
			for (int index = 0;index <= max; index++)
			{
				String obStr = ( i.nextElement()).toString();
				sb.append("[");
				sb.append(obStr);
				if ( index < max )
				{
					sb.append("]\n");
				}
			}
		}
		catch(dbexcpException e)
		{

		}
		return sb.toString();
	}


    public Object clone()
	{
		try
		{
			collxnVector v = (collxnVector) super.clone();
			// The clone gets its own array sized to elementCount, so later changes to either
			// vector's slots leave the other alone; the element objects are shared, and
			// capacityIncrement carries over.
			v.elementData = new Object[elementCount];
			System.arraycopy( elementData, 0, v.elementData, 0, elementCount );
			return v;
		} catch (CloneNotSupportedException e) {
			// this shouldn't happen, since we are Cloneable
			throw new InternalError();
		}
	}

    /**
     * A new vector holding the same elements (the references, not copies of the objects).
     */
    public collxnVector copy()
    {
        // Sized to elementCount so the additions never grow the array; unlike clone,
        // capacityIncrement starts at zero.
        collxnVector v = new collxnVector(elementCount);
        for (int i = 0; i < elementCount; i++)
            v.addElement(elementData[i]);
        return v;
    }

}
