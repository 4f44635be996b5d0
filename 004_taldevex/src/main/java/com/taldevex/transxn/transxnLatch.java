/*
 * Tracks a latch's state as an int count that starts at zero and a boolean access flag that starts
 * false. Both fields change only through private methods, so only code inside this class can move
 * them.
 */
package com.taldevex.transxn;

/**
 * Summary: Transaction latch
 * <p>
 */
class transxnLatch {

//=============================================================================================
// Member variables
//=============================================================================================

  private int m_SCount = 0;

  /**
   * Java defaults this to false because the constructor leaves it unset, and the only setter
   * writes true, so it never goes back to false.
   */
  private boolean m_TransxnAccess;

//=============================================================================================
//=============================================================================================
// Public Constructor
//=============================================================================================

  public transxnLatch() {
  }

//=============================================================================================
// Private methods
//=============================================================================================

  /**
   * Summary: increment the count
   */
  private void incrementSCount() {
    // The count has no upper bound, so one increment past Integer.MAX_VALUE wraps it to
    // Integer.MIN_VALUE.
    m_SCount++;
  }

  /**
   * Summary: set the transaction access
   */
  private void setTransxnAccess() {
    // Repeated calls change nothing after the first.
    m_TransxnAccess = true;
  }

//=============================================================================================

}
