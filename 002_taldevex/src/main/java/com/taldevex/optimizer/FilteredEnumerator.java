/*
 * Yields only the elements of a collection whose OptmzrNode isActive() is true, keeping one
 * matched element buffered so repeated hasMoreElements calls skip nothing.
 */
package com.taldevex.optimizer;

import com.taldevex.collxn.collxnICollection;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

/**
 * FilteredEnumerator: simple implementation that filters out any
 * items in the collection which are not active.
 *
 */
public class FilteredEnumerator implements collxnIEnumerator {

  private collxnIEnumerator source;
  /**
   * Buffered match; null means nothing is buffered yet.
   */
  private Object          nextMatch;

  public FilteredEnumerator(collxnICollection collection)
    throws dbexcpException {

    source = collection.elements();
  }

  public boolean hasMoreElements()
    throws dbexcpException {
      while(nextMatch == null) {
        if(source.hasMoreElements() == false) {
          nextMatch = null;
          return false;
        } else {
          Object candidateValue = source.nextElement();
          // Each element must be an OptmzrNode, or the cast fails.
          if(((OptmzrNode)candidateValue).isActive())
            nextMatch = candidateValue;
        }
      }
    return true;
  }

  public Object nextElement()
    throws dbexcpException {

    if(!hasMoreElements())
      return null;

    Object returnValue = nextMatch;
    // Clearing the buffer makes the next call fetch a fresh match.
    nextMatch = null;
    return returnValue;
  }

  public void releaseResources() {
  }
}
