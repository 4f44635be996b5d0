package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;

/**
OnceEnumerator yields a single row until it is reset.
*/

public class OnceEnumerator implements collxnIEnumerator {
  /**
   * True until nextElement is called; reset makes the single row available again.
   */
  private boolean pending = true;

  public void reset() {
    pending = true;
  }

  public boolean hasMoreElements() {
    return pending;
  }

  public Object nextElement() {
    pending = false;
    return null;
  }

  public void releaseResources() {
  }
}
