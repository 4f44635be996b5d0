/*
 * Front end for all locking. It maps each lockKey to a shared row lock or lockTable object,
 * created on demand and dropped when its reference count reaches zero. Each transaction's own lock
 * table records the request granted for each key, which lets a repeat request be skipped or turned
 * into a promotion. A row lock is taken only after a table lock, whose mode decides whether the
 * row lock is needed at all, and a transaction holding too many locks escalates to a stronger
 * table lock instead. Acquire calls return lockConstants codes, which the release calls take back.
 */
package com.taldevex.lock;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.transxn.transxnBase;

public class lockManager implements lockConstants 
{
  private collxnHashtable m_LockHashTable = new collxnHashtable();
  private lock m_RowLockDummy = new lock(); //need to compare modes only
  private lockTable m_TableLockDummy = new lockTable(); //need to compare two table mode and
				       // a row mode
  private static lockManager currentLM;
  
  public lockManager()
  {
  }

  /**
   * Creates the shared instance on the first call and returns it on later calls.
   */
  public static lockManager getLockManager()
  {
    if (currentLM == null)
      currentLM = new lockManager();
    return currentLM;
  }

  /**
   * The order matters. The table-lock check comes first and throws if the transaction holds no
   * table lock; then a row lock already strong enough short-circuits; then escalation is tried;
   * then the real request is made. A granted upgrade reports LOCK_PROMOTED so that releaseRowLock
   * downgrades instead of releasing.
   */
  public int getRowLock(transxnBase transxn, lockKey key, byte modeRequested, boolean waitFlag) throws dbexcpException
  {
    int lockResult = 0;
    boolean promotionFlag = false;
    lockRequest oldRequest = null;
    if (!checkCorrespondingTableLock(transxn, key, modeRequested))
      return LOCK_NOT_NEEDED;
    oldRequest = (lockRequest)transxn.getLockTable().get(key);
    if (oldRequest != null)
    {
      // old granted lock found
      lockResult = m_RowLockDummy.compareLockMode(oldRequest.getMode(), modeRequested);
      if (lockResult >= 0)
        //lock not needed, the same or higher mode already granted
        return LOCK_NOT_NEEDED;
      promotionFlag = true; //need upgrade
    }
    // Past the configured lock count (locks.maxCount) the row request becomes a higher table lock,
    // and the transaction's row locks on that table are released.
    if (getTxnLockCount(transxn) > dbgaProperties.getPropertyLockCount())
    {
      // The limit is exceeded, for example, when the limit is 100 and the transaction already
      // holds 101 keys, table keys included. A timed-out escalation throws from getLock; without
      // waiting, a busy table lock gives LOCK_WAIT.
      if (escalateLock(transxn, key, waitFlag))
        return LOCK_NOT_NEEDED;
      else if (!waitFlag)
        return LOCK_WAIT;
      else
        throw new dbexcpException(dbexcpException.dbexcpLockEscalationTimeOut);
    }
    lockResult = getLock(transxn, key, modeRequested, waitFlag, promotionFlag);
    if ((promotionFlag == true) && (lockResult == LOCK_GRANTED))
      lockResult = LOCK_PROMOTED;
    return lockResult;
  }

  /**
   * Example: holding mode 2 and asking for 3, the table order says neither covers the other, so
   * mode 5 is requested as a promotion. Once it is granted, this table's row locks are released,
   * as escalateLock also does.
   */
  public int getTableLock(transxnBase transxn, lockKey key, byte modeRequested, boolean waitFlag) throws dbexcpException
  {
    int lockResult = 0;
    boolean promotionFlag = false;
    lockRequest oldRequest = null;
    byte newModeRequested = modeRequested;
    oldRequest = (lockRequest)transxn.getLockTable().get(key);
    if (oldRequest != null)
    {
      //old granted lock found
      lockResult = m_TableLockDummy.compareLockMode(oldRequest.getMode(), modeRequested);
      if (lockResult >= 0)
        //lock not needed, the same or higher mode already granted
        return LOCK_NOT_NEEDED;
      newModeRequested = m_TableLockDummy.findComparablePromotionMode(oldRequest.getMode(), modeRequested);
      promotionFlag = true; //need upgrade
    }
    lockResult = getLock(transxn, key, newModeRequested, waitFlag, promotionFlag);
    if ((promotionFlag == true) && (lockResult == LOCK_GRANTED))
    {
      lockResult = LOCK_PROMOTED;
      if ((newModeRequested != modeRequested) && 
	(newModeRequested == 3 || newModeRequested == 5))
        releaseAllRowLocks(transxn, key);
    }
    return lockResult;
  }

  public void downGradeRowLock(transxnBase transxn, lockKey key)
  {
    downGradeLock(transxn, key);
  }

  /**
   * Works like getRowLock but without escalation, and the transaction must already hold a row
   * entry for this key. The lock object is reused without raising its reference count, and a
   * requested mode equal to the held one still goes on to promoteLock.
   */
  public int promoteRowLock(transxnBase transxn, lockKey key, byte mode, boolean waitFlag) throws dbexcpException
  {
    if (!checkCorrespondingTableLock(transxn, key, mode))
      // not table lock promoted
      return LOCK_NOT_NEEDED;
    lockRequest oldRequest = (lockRequest)transxn.getLockTable().get(key);
    if (m_RowLockDummy.compareLockMode(oldRequest.getMode(), mode) > 0) 
      //new lock mode not higher than current one, do nothing
      return LOCK_NOT_NEEDED;
    return promoteLock(transxn, key, mode, waitFlag);
  }

  /**
   * A mode-0 request is enough because the lock finds the holder by transaction id. The reference
   * count taken at grant time is given back afterwards.
   */
  public void releaseLock(transxnBase transxn, lockKey key)
  {
    synchronized (key)
    {
      lockInterface li = getLockObject(key, false);
      if (li != null)
      {
	li.releaseLock(new lockRequest(transxn, (byte) 0), key);
	releaseLockObject(key, li);
      }
    }
  }

  /**
   * Any other result took no lock, so there is nothing to undo.
   */
  public void releaseRowLock(transxnBase transxn, lockKey key, int lockResult)
  {
    if (lockResult == LOCK_PROMOTED)
      downGradeLock(transxn, key);
    if (lockResult == LOCK_GRANTED)
      releaseLock(transxn, key);
  }

  public void releaseTableLock(transxnBase transxn, lockKey key, int lockResult)
  {
    if (lockResult == LOCK_GRANTED)
      releaseLock(transxn, key);
  }

  public synchronized void releaseTxnLocks(transxnBase transxn) throws dbexcpException
  {
    for (collxnIEnumerator enumerator = transxn.getLockTable().keys(); enumerator.hasMoreElements();) 
    {
      lockKey lk = (lockKey)enumerator.nextElement();
      releaseLock(transxn, lk);
    }
  }

  public String toString()
  {    
    int lockIndex = 0;
    StringBuffer result = new StringBuffer();
    try
    {
      for (collxnIEnumerator lockList = m_LockHashTable.keys(); lockList.hasMoreElements();) 
      {
        lockKey key = (lockKey)lockList.nextElement();
        lock li = (lock)m_LockHashTable.get(key);
        result.append("\n "+(lockIndex++)+":");
        result.append("\n      lockKey: "+key);
        result.append("\n      lock   : "+li);
      }
    }
    catch (dbexcpException ex)
    {
      result.append("\n GOT exception: "+ex.getMessage());
    }
    return result.toString();
  }

  /**
   * For a promotion granted through getRowLock, this gives back the reference that getLock added
   * for it.
   */
  private void downGradeLock(transxnBase transxn, lockKey key)
  {
    lockInterface li = getLockObject(key, false);
    synchronized (li)
    {
      li.downGradeLock(new lockRequest(transxn, (byte) 0), key);
      releaseLockObject(key, li);
    }
  }

  /**
   * Takes the next stronger table mode (2 becomes 5, anything else becomes 3) as a promotion on
   * the table key. LOCK_WAIT means it was not granted; otherwise the table's row locks are
   * dropped. Timeouts surface as exceptions from getLock.
   */
  private boolean escalateLock(transxnBase transxn, lockKey key, boolean waitFlag) throws dbexcpException
  {
    lockRequest oldRequest = getGrantedTableLock(transxn, key);
    byte modeToAcquire = m_TableLockDummy.findHigherTableLockMode(oldRequest.getMode());
    int lockResult = getLock(transxn, key.getTableKey(), modeToAcquire, waitFlag, true);
    if (lockResult == LOCK_WAIT)
      return false;
    releaseAllRowLocks(transxn, key);
    return true;
  }

  /**
   * Keeps table entries and the rows of other tables.
   */
  private void releaseAllRowLocks(transxnBase transxn, lockKey key) throws dbexcpException
  {
    for (collxnIEnumerator enumerator = transxn.getLockTable().keys(); enumerator.hasMoreElements();) 
    {
      lockKey lk = (lockKey)enumerator.nextElement();
      if (!lk.isTableKey())
      {
        //row level
	if (key.getTableId() == lk.getTableId())
	  releaseLock(transxn, lk);
      }
    }
  }

  private int promoteLock(transxnBase transxn, lockKey key, byte mode, boolean waitFlag) throws dbexcpException
  {
    lockRequest inRequest = new lockRequest(transxn, mode, true);
    int lockResult = getLockObject(key, false).getLock(inRequest, key, waitFlag);
    if ((lockResult == LOCK_TIMEOUT) && (waitFlag == true))
      throw new dbexcpException(dbexcpException.dbexcpLockPromotionTimeOut);
    return lockResult;
  }

  /**
   * With createNew, the object is made if absent and its reference count raised. Without it, this
   * is a plain lookup that may return null and leaves the count alone.
   */
  private synchronized lockInterface getLockObject(lockKey key, boolean createNew)
  {
    lockInterface li = (lockInterface)m_LockHashTable.get(key);
    if (createNew)
    {
      if (li == null)
      {
        li = key.isTableKey() ? new lockTable() : new lock();
	m_LockHashTable.put(key, li);
      }
      li.adjustRefCount(1);
    }
    return li;
  }

  private lockRequest getGrantedTableLock(transxnBase transxn, lockKey key)
  {
    return (lockRequest)transxn.getLockTable().get(key.getTableKey());  
  }

  /**
   * Once no caller holds the object its entry is removed, so the next getLock builds a fresh one.
   */
  private synchronized void releaseLockObject(lockKey key, lockInterface li)
  {
    li.adjustRefCount(-1);
    if (li.getRefCount() == 0)
      m_LockHashTable.remove(key);
  }

  /**
   * Example: table mode 3 with row mode 3 compares 1, so the row lock is skipped. Table mode 1
   * with row mode 4 compares -1 and throws. Table mode 2 with row mode 4 compares 0, so the row
   * lock is taken.
   */
  private boolean checkCorrespondingTableLock(transxnBase transxn, lockKey key, byte rowLockType) throws dbexcpException
  {
    lockRequest oldTableRequest = getGrantedTableLock(transxn, key);
    if (oldTableRequest == null)
      throw new dbexcpException(dbexcpException.dbexcpTableLockNotFound);
    if (m_TableLockDummy.compareTableModeWithRow(oldTableRequest.getMode(), rowLockType) > 0)
      return false;
    else if (m_TableLockDummy.compareTableModeWithRow(oldTableRequest.getMode(), rowLockType) < 0)
      throw new dbexcpException(dbexcpException.dbexcpTableLockNotCompatible);//there are really something wrong
    else
      return true;
  }

  /**
   * Every call raises the object's reference count. The count is kept only on a grant; it is given
   * back on LOCK_WAIT or LOCK_TIMEOUT, and LOCK_TIMEOUT also throws.
   */
  private int getLock(transxnBase transxn, lockKey key, byte mode, boolean waitFlag, boolean promotionFlag) throws dbexcpException
  {
    lockRequest request = new lockRequest(transxn, mode, promotionFlag);
    lockInterface li = getLockObject(key, true);
    int lockResult = li.getLock(request, key, waitFlag);
    if (lockResult == LOCK_TIMEOUT)
    {
      releaseLockObject(key, li);
      throw new dbexcpException(dbexcpException.dbexcpLockTimeOut);
    }
    if (lockResult == LOCK_WAIT)
      releaseLockObject(key, li);
    return lockResult;
  }

  /**
   * Counts every key the transaction holds, table locks included.
   */
  private int getTxnLockCount(transxnBase transxn)
  {
    return transxn.getLockTable().size();
  }

  public lockTable getLockTable()
  {
    return m_TableLockDummy;
  }
}
