/*
 * Walks a collxnVector's elements by index; elementCount is read on each call, so a changed count
 * is seen. hasMoreElements marks the enumerator inactive once it is exhausted, and reset rewinds
 * and reactivates it.
 */
package com.taldevex.collxn;

/**
 * collxnVectorEnum - enumerator over the elements of a collxnVector.
 */


public class collxnVectorEnum
    implements collxnIEnumerator 
{
  collxnVector vector;
  int index;
  boolean active;

  collxnVectorEnum(collxnVector vec) 
  {
    vector = vec;
    index = 0;
    active = true;
  }

  public boolean hasMoreElements() throws com.taldevex.dbexcp.dbexcpException
  {
    if (index < vector.elementCount)
    {
      return true;
    }
    // Written under the same lock that inUse reads it with.
    synchronized(this)
    {
      active = false;
    }
    return false;
  }

  public Object nextElement() throws com.taldevex.dbexcp.dbexcpException
  {
    if (index < vector.elementCount)
    {
      return (vector.elementData[index++]);
    }
    else
    {
      throw new java.util.NoSuchElementException("collxnVectorEnum");
    }
  }

  public synchronized boolean inUse()
  {
    return active;
  }

  public void releaseResources() throws com.taldevex.dbexcp.dbexcpException
  {
  }

  public void reset() 
  {
    // Unlike a finished scan, reset makes inUse true again.
    active = true;
    index = 0;
  }
}
