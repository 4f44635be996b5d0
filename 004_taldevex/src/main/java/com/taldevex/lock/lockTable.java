/*
 * Table lock. It keeps lock's holder and wait handling but replaces mode comparison with a partial
 * order, applies its own grant rules, and after a release or downgrade recomputes the group mode
 * from the other holders. lockManager also calls its package methods on a spare instance to relate
 * table modes to row modes and to pick promotion and escalation modes.
 */
package com.taldevex.lock;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

public class lockTable extends lock implements lockConstants
{
  public lockTable()
  {
    super();
  }

  /**
   * Partial order: 2 and 3 each cover 1, and 5 covers 1, 2 and 3. Any other unequal pair,
   * including 2 against 3, gives -1, so neither mode counts as already held.
   */
  public int compareLockMode(byte m1, byte m2)
  {
    if (m1 == m2)
      return 0;
    if ((m1 == 2 && m2 == 1) || 
       (m1 == 5 && (m2 == 1 || m2 == 3 || m2 == 2)) || 
       (m1 == 3 && m2 == 1))
      return 1;
    return -1;
  }

  /**
   * A promotion with at most one holder is granted whatever the modes are.
   */
  public boolean lockGrantable(lockRequest inputRequest)
  {
    if ((inputRequest.getMode() == 1 && getMode() <= 3) 
       || (inputRequest.getMode() == 2 && getMode() <= 2) 
       || (inputRequest.getMode() == 3 && 
	   (getMode() <= 1  || getMode() == 3)) 
       || (inputRequest.getMode() == 5 && getMode() == 0) 
       || (inputRequest.getLockPromotionFlag() && getCount() <= 1))
      return true;
    else
      return false;
  }

  int compareTableModeWithRow(byte tableMode, byte rowMode)
  {
    if (rowMode == 3 && (tableMode == 3 || tableMode == 5))
      return 1;
    if (rowMode == 4 || rowMode == 5)
    {
      if (tableMode == 5)
        return 1;
      if (tableMode == 1 || tableMode == 3)
        return -1;
    }
    return 0;
  }

  /**
   * Held 2 with requested 3, or the reverse, is only matched by 5.
   */
  byte findComparablePromotionMode(byte lockModeHeld, byte lockModeRequested)
  {
    if ((lockModeRequested == 3 && lockModeHeld == 2) 
        || (lockModeRequested == 2 && lockModeHeld == 3))
      return 5;
    return lockModeRequested;
  }

  byte findHigherTableLockMode(byte lockModeHeld)
  {
    if (lockModeHeld == 2)
      return 5;
    else
      return 3;
  }

  /**
   * The releasing transaction is still in the holder table at this point, so findHighestMode skips
   * it by transaction id. On release the scan starts from 0; on a downgrade it starts one step
   * below the mode being downgraded. Example: downgrading a 5 while another holder has 2 gives
   * max(3, 2) = 3.
   */
  protected void adjustGroupLockMode(lockRequest inputRequest, boolean lockRemovedFlag)
  {
    if (getCount() == 0)
      setMode((byte) 0);
    else
    {
      byte currentMode = (lockRemovedFlag ? (byte) 0 : findNextLowerMode(inputRequest.getMode()));
      setMode(findHighestMode(inputRequest, currentMode));
    }
  }

  private byte findHighestMode(lockRequest inputRequest, byte groupLockMode)
  {
    byte highestMode = groupLockMode;
    lockRequest lockRequestFromHolder;
    int currentTransactionId = inputRequest.getTxn().getTransactionId();
    try
    {
      for (collxnIEnumerator enumerator = getHolderTable().elements(); enumerator.hasMoreElements();) 
      {
        lockRequestFromHolder = (lockRequest)enumerator.nextElement();
        if (lockRequestFromHolder.getTxn().getTransactionId() != currentTransactionId)
          if (lockRequestFromHolder.getMode() > highestMode)
            highestMode = lockRequestFromHolder.getMode();
      }
      return highestMode;
    }
    catch (dbexcpException e)
    {
      System.out.println(" Lock Manager - findHighestMode "+e);
    }
    return highestMode;
  }

  /**
   * 5 steps down to 3, 1 steps down to 0, and any other mode becomes 1.
   */
  private byte findNextLowerMode(byte startMode)
  {
    if (startMode == 5)
      return 3;
    else
    {
      if (startMode == 1)
        return 0;
      else
        return 1;
    }
  }
}
