/*
 * Walks a collxnVector by position, reading the vector's live elementCount and elementData on each
 * call, so it sees changes made during the walk. index is the next position to return. valid turns
 * false once hasMoreElements reports the end, and collxnVector.elements then resets this object
 * and reuses it.
 */
package com.taldevex.collxn;

import com.taldevex.dbexcp.dbexcpException;

import java.util.NoSuchElementException;

public
class collxnVectorEnum implements collxnIEnumerator
{
  //	-------------------------------------------------------------------------------------------
  //	Class Members
  //	-------------------------------------------------------------------------------------------

  private collxnVector vector;
  private int          index;
  private boolean      valid;

  //	-------------------------------------------------------------------------------------------
  //	Methods
  //	-------------------------------------------------------------------------------------------

  private collxnVectorEnum(){}

  collxnVectorEnum( collxnVector v )
  {
    vector = v;
    index = 0;
    valid = true;
  }

  public boolean hasMoreElements() throws dbexcpException
  {
    if ( index < vector.elementCount )
      return true;
    else
    {
      // Only this path marks the enumerator exhausted; running nextElement past the end throws
      // instead.
      valid = false;
      return false;
    }
  }

  public Object nextElement() throws dbexcpException
  {
    if ( index < vector.elementCount ) return vector.elementData[ index++ ];
    throw new NoSuchElementException( "collxnVectorEnum" );
  }

  /*************************************************************************
   ** This removes the element LAST RETURNED by a call to nextElement()!
   *************************************************************************/
  public void remove()
  {
    // index 0 means nextElement has not returned anything yet.
    if ( index == 0 )
      throw new IllegalStateException( "collxnVectorEnum" );
      // Decrementing first leaves index equal to the removed position, so adjustEnumerator does
      // not lower it a second time.
      vector.removeElementAt( --index );
  }

  boolean isValid() { return valid; }

  void reset()
  {
    valid = true;
    index = 0;
  }

  int getIndex() { return index; }
  void setIndex( int i ) { index = i; }
    
  public void releaseResources() throws dbexcpException {}
}
