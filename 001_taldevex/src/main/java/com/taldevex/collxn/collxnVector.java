/*
 * Stores objects in the first elementCount slots of elementData, keeping the rest of the array as
 * spare capacity that is left null. Each insertion grows the array through ensureCapacity, and
 * each removal shifts the later elements down and clears the freed slot. elements() keeps one
 * cached collxnVectorEnum per vector and reuses it once it has reported its end. removeElementAt
 * pulls that cached enumerator's position back so that an iteration in progress does not skip an
 * element.
 */
package com.taldevex.collxn;

import com.taldevex.dbexcp.dbexcpException;

import java.io.Serializable;
import java.util.NoSuchElementException;

// collxnVector is an array data structure.
// This is based on the java.util.Vector implementation.
public 
class collxnVector implements Serializable, collxnICollection
{
	//	-------------------------------------------------------------------------------------------
	// Class Members
	//	-------------------------------------------------------------------------------------------
	
	protected Object elementData[];
	
	/**
	 * collxnVectorEnum reads this field directly to decide where iteration ends.
	 */
	protected int elementCount;	
	/**
	 * A value of zero or less makes ensureCapacity double the array instead of adding a fixed
	 * step.
	 */
	protected int capacityIncrement; 
  /**
   * This is the only enumerator that adjustEnumerator keeps in step with removals.
   */
  protected collxnVectorEnum m_Enum = null;
  private static final long serialVersionUID = -2767605614048989439L;
  /**
   * A shared empty vector with zero capacity; m_nullEnum on the next line needs it to be created
   * first.
   */
  public static final collxnVector m_nullVector = new collxnVector(0);
  public static final collxnIEnumerator m_nullEnum = m_nullVector.elements();
    
	//	-------------------------------------------------------------------------------------------
	//	Methods
	//	-------------------------------------------------------------------------------------------

	public collxnVector(int initialCapacity, int capacityIncrement){		
		elementData = new Object[initialCapacity];
		this.capacityIncrement = capacityIncrement;
	}	

	public collxnVector(int initialCapacity){
		this(initialCapacity, 0);
	}	

	public collxnVector(){
		this(10);
	}	

	public void copyInto(Object anArray[]){
		int i = elementCount;
		while (i-- > 0){
			anArray[i] = elementData[i];
		}
	}	

	public void trimToSize(){
		int oldCapacity = elementData.length;
		if (elementCount < oldCapacity){
			Object oldData[] = elementData;
			elementData = new Object[elementCount];
			System.arraycopy(oldData, 0, elementData, 0, elementCount);
    }
	}	

	/**
	 * For example, capacity 10 with no increment and minCapacity 11 grows to 20; it becomes 15
	 * when capacityIncrement is 5.
	 */
	public void ensureCapacity(int minCapacity){
		int oldCapacity = elementData.length;
		if (minCapacity > oldCapacity){
			Object oldData[] = elementData;
			int newCapacity = (capacityIncrement > 0) ?
				(oldCapacity + capacityIncrement) : (oldCapacity * 2);

      // A vector created with capacity 0 and no increment would double to 0, so the requested
      // minimum is used instead.
      if (newCapacity < minCapacity)
				newCapacity = minCapacity;
  
      elementData = new Object[newCapacity];
	    System.arraycopy(oldData, 0, elementData, 0, elementCount);
		}
	}	

	/**
	 * When the vector grows, the new positions read as null; when it shrinks, the dropped
	 * references are cleared before the count is lowered.
	 */
	public void setSize(int newSize){
		if(newSize > elementCount){
			ensureCapacity(newSize);
		} else {
			for(int i = newSize; i < elementCount; i++){
				elementData[i] = null;
			}
		}
		elementCount = newSize;
	}	

	public int capacity(){
		return elementData.length;
	}	

	public final int size(){
		return elementCount;
	}	

	public boolean isEmpty(){
		return elementCount == 0;
	}

	public synchronized collxnIEnumerator elements()
	{
    // An exhausted cached enumerator is rewound and returned again. Otherwise a fresh one replaces
    // the cache, and an enumerator already handed out stops being adjusted on removal.
    if (m_Enum != null && ((collxnVectorEnum)m_Enum).isValid() == false)
      ((collxnVectorEnum)m_Enum).reset();
    else
      m_Enum = new collxnVectorEnum( this );
		return m_Enum;
	}	

	public boolean contains(Object elem){
		return indexOf(elem, 0) >= 0;
	}	

	public int indexOf(Object elem){
		return indexOf(elem, 0);
	}	

	/**
	 * Matches with elem.equals, so a null elem throws NullPointerException; a null stored element
	 * never matches.
	 */
	public int indexOf(Object elem, int index){
		for(int i = index; i < elementCount; i++){
			if(elem.equals(elementData[i])){
				return i;
      }
    }
    return -1;
  }
	/**
	 * On an empty vector this starts at -1, so the loop does not run and -1 is returned.
	 */
	public int lastIndexOf(Object elem){
		return lastIndexOf(elem, elementCount-1);
	}	

	public int lastIndexOf(Object elem, int index){
		for(int i = index; i >= 0; i--)	{
			if(elem.equals(elementData[i])){
				return i;
      }
    }
    return -1;
	}	

	/**
	 * Only the upper bound is checked here; a negative index fails on the array access and is
	 * rethrown with a "< 0" message, for example "-1 < 0".
	 */
	public Object elementAt(int index){
      if(index >= elementCount){
	    throw new ArrayIndexOutOfBoundsException(new StringBuffer()
					                      .append(index)
					                      .append(" >= ")
					                      .append(elementCount)
									      .toString());
      }
      try {
        return elementData[index];
      } catch (ArrayIndexOutOfBoundsException e) {
	    throw new ArrayIndexOutOfBoundsException(new StringBuffer()
					                      .append(index)
					                      .append(" < 0")
					                      .toString());
      }
	}	

	public Object firstElement(){
    if (elementCount == 0){
		throw new NoSuchElementException();
    }
		return elementData[0];
	}	

	public Object lastElement(){
    if (elementCount == 0){
		throw new NoSuchElementException();
    }
		return elementData[elementCount - 1];
	}	

	public void setElementAt(Object obj, int index){
    if(index >= elementCount){
      throw new ArrayIndexOutOfBoundsException(new StringBuffer()
                                  .append(index)
                                  .append(" >= ")
                                  .append(elementCount)
                                  .toString());
		}
		elementData[index] = obj;
	}	

	public void removeElementAt(int index){
    if(index >= elementCount){
		throw new ArrayIndexOutOfBoundsException(new StringBuffer()
                                  .append(index)
                                  .append(" >= ")
                                  .append(elementCount)
				                          .toString());
    }
		else if(index < 0){
    throw new ArrayIndexOutOfBoundsException(index);
    }
	    // j counts the elements after index; with 5 elements and index 1, j is 3, so slots 2..4
	    // move to 1..3 and slot 4 is then cleared.
	    int j = elementCount - index - 1;
		if(j > 0){
		System.arraycopy(elementData, index + 1, elementData, index, j);
    }
		elementCount--;
		elementData[elementCount] = null; 
    adjustEnumerator( index );
	}	

	/**
	 * index may equal elementCount, which appends; everything from index onward shifts up one
	 * place.
	 */
	public void insertElementAt(Object obj, int index){
		if(index >= elementCount + 1) {
			  throw new ArrayIndexOutOfBoundsException(new StringBuffer()
						                    .append(index)
                                            .append(" > ")
						                    .append(elementCount)
						                    .toString());
		}
      ensureCapacity(elementCount + 1);
  		System.arraycopy(elementData, index, elementData, index + 1, elementCount - index);
      elementData[index] = obj;
      elementCount++;
	}	

	public void addElement(Object obj){
		ensureCapacity(elementCount+1);
		elementData[elementCount++] = obj;
	}

	// This is intended for collxnICollection objects.
	public void addElements(collxnICollection coll) {
	try {
	collxnIEnumerator e = coll.elements();
	while(e.hasMoreElements())
		addElement(e.nextElement());
	} catch(dbexcpException exc){System.out.println(exc);}
	}
	
	// This is intended for enumerator objects.
	public void addElements(collxnIEnumerator e)
	{
	try {
		while(e.hasMoreElements())
			addElement(e.nextElement());
	} catch(dbexcpException exc){System.out.println(exc);}
	}
	
	public boolean removeElement(Object obj){
		int i = indexOf(obj); 
		if(i >= 0) {
				removeElementAt(i);
				return true;
		}
    return false;
	}	

	public void removeAllElements(){
		for(int i = 0; i < elementCount; i++){
			elementData[i] = null;
		}
		elementCount = 0;
	}	

	public Object[] toArray(){
		Object tmp[] = new Object[elementCount];
		System.arraycopy(elementData, 0, tmp, 0, elementCount);
    	return tmp;
	}
	
    public String toString()
    {
	StringBuffer buf = new StringBuffer();

	try {
	    // The walk uses elements(), which always starts at position 0, because a fresh or rewound
	    // enumerator is returned.
	    int last = size() - 1;
	    collxnIEnumerator      enumerator = elements();

	    for ( int i = 0; i <= last; i++ )
		{
		String    elementString = enumerator.nextElement().toString();

		buf.append( "[" );
		buf.append( elementString );

		if ( i < last ) { buf.append( "]\n" ); }
		}

	} catch ( dbexcpException shouldNotHappen ) {}

	return buf.toString();
    }

    /*******************************************************************
     ** Much like clone() -- useful for functions that alter the vector
     ** and want a copy to remain (that requires all elements in the 
     ** vector to be copied over into a new vector).
     *******************************************************************/
    public collxnVector copy()
    {
	// The new vector's capacity is exactly elementCount; it holds the same element objects, which
	// are not copied themselves.
	collxnVector Vector = new collxnVector( elementCount );
	for (int i = 0; i < elementCount; i++)
	    Vector.addElement( elementData[ i ] );

	return Vector;
    }

  /**
   * If the removed position lies before the enumerator's next index, the following elements have
   * shifted down, so the index drops by one. For example, an enumerator at index 3 with index 1
   * removed moves to 2, which is the former element 3. A removal at the index itself needs no
   * change.
   */
  private void adjustEnumerator( int indexToRemove )
  {
    if ( m_Enum != null )
    { 
      int index = ((collxnVectorEnum)m_Enum).getIndex();
      if ( indexToRemove < index )
      {
        ((collxnVectorEnum)m_Enum).setIndex( index - 1 );
      }
    }
  }

}
