/*
 * Row-level lock shared by every transaction that names the same key. It keeps a group mode, a
 * holder count, a holder table keyed by transaction id, and a FIFO wait list where promotions jump
 * to the front. Every entry point that changes state is synchronized on the lock object, so
 * waitAndGetLock can wait() on that monitor and threads that release or downgrade wake it with
 * notifyAll. A granted request is written both into the holder table and into the transaction's
 * own lock table, and releaseLock undoes both. lockManager keeps m_RefCount in step with its map
 * entry for this object.
 */
package com.taldevex.lock;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.transxn.transxnBase;

public class lock implements lockInterface, lockConstants 
{
  private byte m_Mode;       // mode of group lock
  private int m_Count;       // count of lock holders
  private int m_Wait;
  private collxnHashtable m_HolderTable = new collxnHashtable();
  /**
   * Starts as the shared empty vector and is swapped for a private vector before the first insert,
   * so this class never writes into the shared one.
   */
  private collxnVector m_Waiters = collxnVector.m_nullVector;
  /**
   * Number of lockManager callers using this object; lockManager removes it from its map when this
   * reaches zero.
   */
  private int m_RefCount = 0;
  
  public final synchronized int getCount()
  {
    return m_Count;
  }

  public final byte getMode()
  {
    return m_Mode;
  }

  public final void setMode(byte mode)
  {
    m_Mode = mode;
  }

  public collxnHashtable getHolderTable()
  {
    return m_HolderTable;
  }

  public final int getRefCount()
  {
    return m_RefCount;
  }

  public final void adjustRefCount(int size)
  {
    m_RefCount += size;
  }

  /**
   * Plain numeric order of the mode bytes; lockTable replaces it with a partial order.
   */
  public int compareLockMode(byte m1, byte m2)
  {
    if (m1 > m2)
      return 1;
    else if (m1 < m2)
      return -1;
    return 0;
  }

  /**
   * Changes neither the holder count nor the holder entry. It only recomputes the group mode from
   * the request this transaction holds, then wakes the waiters.
   */
  public synchronized void downGradeLock(lockRequest Request, lockKey key)
  {
    lockRequest oldRequest = getFromHolderTable(Request);
    adjustGroupLockMode(oldRequest, false);
    wakeUpAll(Request);
  }

  /**
   * Without waiting, one attempt returns LOCK_GRANTED or LOCK_WAIT. With waiting, the call blocks
   * until the lock is granted or times out.
   */
  public synchronized int getLock(lockRequest Request, lockKey key, boolean flag)
  {
    if (!flag) 
    {
      if (tryGetLock(Request, key))
        return LOCK_GRANTED;
      else
        return LOCK_WAIT;
    }
    else
      return waitAndGetLock(Request, key);
  }

  /**
   * Example: with group mode 3, a mode-4 request passes the first test. Group mode 4 blocks every
   * request except a mode-5 promotion with at most one holder. A plain mode-5 request needs group
   * mode 0.
   */
  public synchronized boolean lockGrantable(lockRequest inputRequest)
  {
    if  ((inputRequest.getMode() <= 4 && getMode() <= 3)
       ||  (inputRequest.getMode() == 5  && getMode() == 0)
       ||  (inputRequest.getMode() == 5  && inputRequest.getLockPromotionFlag() && m_Count <= 1))
      return true;
    return false;
  }

  /**
   * Only a current holder can release. The lookup is by transaction id, so the mode of the
   * caller's request is ignored.
   */
  public synchronized void releaseLock(lockRequest inputRequest, lockKey key)
  {
    if (inputRequest == null)
      return;
    else
    {
      lockRequest requestInHolders = getFromHolderTable(inputRequest);
      if (requestInHolders == null) 
        return;
      else
      {
        // The count drops before adjustGroupLockMode, so when the last holder leaves the group
        // mode resets to 0.
        -- m_Count;
        adjustGroupLockMode(requestInHolders, true);
        removeFromHolderTable(inputRequest);
        removeLockFromTxn(inputRequest.getTxn(), key);
        wakeUpAll(inputRequest);
      }
    }
  }

  /**
   * Linear search by transaction id that gives -1 when absent. Together with addToWaitList's
   * check, this keeps at most one wait entry per transaction.
   */
  protected int getWaitIndex(lockRequest request)
  {
    for (int k=0; k < m_Waiters.size(); k++)
    {
      lockRequest lr = (lockRequest)m_Waiters.elementAt(k);
      if (getTxnId(lr).equals(getTxnId(request)))
          return k;
    }
    return -1;
  }

  protected synchronized boolean tryGetLock(lockRequest lockRequest, lockKey key)
  {
    // a waiting promotion at the head of the queue lets only other promotions through
    if ((getNumberOfWaiters() == 0) 
         || !((lockRequest)m_Waiters.elementAt(0)).getLockPromotionFlag() 
	 ||  lockRequest.getLockPromotionFlag())
    {
      if (lockGrantable(lockRequest))
      {
        grantLock(lockRequest, key);
        return true;
      }
    }
    return false;
  }

  protected synchronized void wakeUpAll(lockRequest inputRequest)
  {
    // Waiters are woken only when this change can let one in, a promotion too once one holder is
    // left; each woken thread retries tryGetLock itself.
    if ((m_Mode == 0 || m_Mode == 3 || m_Count <= 1 ||
	   inputRequest.getMode() == 4 || inputRequest.getMode() == 5))
    {
      if (m_Waiters.size() > 0)
        notifyAll();
    }
  }

  /**
   * If a dbexcpException is raised while listing, it is printed and the text built up to that
   * point is returned.
   */
  public String toString()
  {
    String result = null;
    try
    {
      result = "Lock Mode "+m_Mode+"\n      Holders("+m_Count+"): ";
      for (collxnIEnumerator enumerator = m_HolderTable.elements(); 
              enumerator.hasMoreElements();) 
      {
        lockRequest lr = (lockRequest)enumerator.nextElement();
        result += " "+lr.getTxn().getTransactionId(); 
      }
      result += "\n      Waiters("+m_Waiters.size()+"): ";
      for (collxnIEnumerator enumerator = m_Waiters.elements(); enumerator.hasMoreElements();) 
      {
        lockRequest lr = (lockRequest)enumerator.nextElement();
        result += " "+lr.getTxn().getTransactionId(); 
      }
    }
    catch (dbexcpException ex)
    {
       System.out.println("toString() encountered exception "+ex);
    }
    return result;
  }

  /**
   * With no holders left the mode returns to 0, and a mode-4 request leaving or downgrading drops
   * the group to 3. The flag is not read here; lockTable's override uses it.
   */
  protected synchronized void adjustGroupLockMode(lockRequest inputRequest, boolean lockRemovedFlag)
  {
    if (m_Count == 0)
      m_Mode = 0;
    else if (inputRequest.getMode() == 4)
      m_Mode = 3;
  }

  /**
   * A promotion is already counted as a holder, so only fresh grants raise the count. The
   * transaction's holder entry is replaced by the new request, and the group mode takes the
   * granted request's mode outright.
   */
  protected void grantLock(lockRequest request, lockKey key)
  {
    m_Mode = request.getMode();
    if (!request.getLockPromotionFlag())
      ++ m_Count;
    removeFromWait(request);
    addToHolderTable(request);
    putLockInTxn(request, key);
  }

  private void addFirstInWaitList(lockRequest request)
  {
    if (m_Waiters == collxnVector.m_nullVector)
      m_Waiters = new collxnVector();
    m_Waiters.insertElementAt(request, 0);
  }

  /**
   * Promotions go to the head so that tryGetLock's head check holds ordinary requests back behind
   * them.
   */
  private void addToWaitList(lockRequest lockRequest)
  {
    if (m_Waiters == collxnVector.m_nullVector)
      m_Waiters = new collxnVector();
    if (getWaitIndex(lockRequest) < 0)
    {
      if (lockRequest.getLockPromotionFlag())
        addFirstInWaitList(lockRequest);
      else
        m_Waiters.addElement(lockRequest);
    }
  }
  
  private void addToHolderTable(lockRequest lockRequest)
  {
    m_HolderTable.put(getTxnId(lockRequest), lockRequest);
  }

  private lockRequest getFromHolderTable(lockRequest lockRequest)
  {
    return (lockRequest)m_HolderTable.get(getTxnId(lockRequest));
  }

  /**
   * Boxing the transaction id makes all requests from one transaction share a single holder slot
   * and a single waiter slot.
   */
  private Integer getTxnId(lockRequest lockRequest)
  {
    return new Integer(lockRequest.getTxn().getTransactionId());
  }

  private int getNumberOfWaiters()
  {
    return m_Waiters.size();
  }

  private void removeFromHolderTable(lockRequest lockRequest)
  {
    m_HolderTable.remove(getTxnId(lockRequest));
  }

  private boolean lockCompatible(byte inMode, byte lockType)
  {
    if (inMode >= lockType)
      return true;
    return false;
  }

  /**
   * Runs under the monitor that getLock holds, which wait() requires; wait releases it so other
   * threads can release and notify. Remaining time counts from the request's creation, not from
   * this call: a configured timeout of 10 gives 10000 ms, so with 4200 ms already gone it waits
   * 5800 ms. On timeout it leaves the queue and notifies so the next waiter can re-check. After an
   * interrupt the entry is dropped and the loop retries, which re-queues it.
   */
  private int waitAndGetLock(lockRequest request, lockKey lockKey)
  {
    while (true) 
    {
      if (tryGetLock(request, lockKey)) 
      {
        return LOCK_GRANTED;
      }
      try 
      {
        addToWaitList(request);
	long threadWaitTime = 1000 * dbgaProperties.getPropertyLockTimeout();
	long currentWaitTime = System.currentTimeMillis() - request.getStartTime();
	long remainingTime = threadWaitTime - currentWaitTime;
	if (remainingTime <= 0)
	{
	  removeFromWait(request);
	  notifyAll();
	  return LOCK_TIMEOUT;
	}
        wait(remainingTime);
      } 
      catch (InterruptedException exe) 
      {
        removeFromWait(request);
        System.out.println("Lock Wait interrrupted "+Thread.currentThread().getName());
      }
    }
  }

  private void putLockInTxn(lockRequest lockRequest, lockKey key)
  {
    lockRequest.getTxn().getLockTable().put(key, lockRequest);
  }

  private void removeLockFromTxn(transxnBase transxn, lockKey lockKey)
  {
    transxn.getLockTable().remove(lockKey);    
  }

  private void removeFromWait(lockRequest request)
  {
    int index = getWaitIndex(request);
    if (index >= 0)
      m_Waiters.removeElementAt(index);
  }
}
