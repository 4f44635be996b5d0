package com.taldevex.lock;

import com.taldevex.collxn.collxnDoubleLinkNode;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.session.sessionManager;
import com.taldevex.sprel.TableLinkNode;
import com.taldevex.table.RowKey;
import com.taldevex.table.TableAccessor;
import com.taldevex.transxn.transxnBase;

/**
 * This class is an implementation of the LockManager 
 * component.
 */
public class LockManager 
	implements LockConstants
{
	private collxnHashtable 	locks;
	private ResourceLock 		lockQueue;
	private SharedLockQueue  	groupQueue;
	private collxnIntToObjHashtable tableNodes;

	public static LockManager getCurrentLockManager()
	{
		return sessionManager.getCurrentDatabase().getLockManager();
	}

	/**
	 * Each lock manager keeps one spare queue per kind. createLock stores it under a new key, and
	 * only then allocates a replacement.
	 */
	public LockManager() 
	{
		locks       = new collxnHashtable();
		lockQueue   = new ResourceLock();
		groupQueue  = new SharedLockQueue();
		tableNodes  = new collxnIntToObjHashtable();
	}

	/**
	 * This function is used for requesting a lock.
	 * When the transaction holds more locks than allowed, the lock is
	 * escalated to a table lock. If that fails and wait is false,
	 * RESULT_ABORT is returned, otherwise an exception is thrown.
	 */
	public int requestLock(transxnBase txn, LockId 
			lockKey, byte mode, boolean wait, boolean isStandard) 
		throws dbexcpException
	{
		// If locks are disabled, nothing is locked.
		if (dbgaProperties.getGlobaldbgaProperties().getPropertyLockDisable() == true) 
			return RESULT_FOUR;

		// Only standard requests consult the table lock first. A table mode that already covers
		// the request means no row lock is taken.
		if (isStandard == true)
		{
			// Check whether the table lock already covers the requested mode.
			byte curTableMode = getGrantedMode(txn, lockKey.getTableId());
			// True means the table mode already covers the request. An IS or S table lock facing a
			// U or X request throws 84004, and a granted mode of -1 throws 84003.
			if (conflicts(mode, curTableMode) == true)
			{
				return RESULT_FOUR;
			}
		}	

		// Check the lock count to decide whether to lock the table instead
		if (getLockCount(txn) > 
                        sessionManager.getCurrentDatabase().getDatabaseIniParams().getLocksMaxCount())
		{
			// Try to cover this lock with a table lock.
			if (escalateToTableLock(txn, lockKey, wait) == true)
			{
				return RESULT_FOUR;
			}
		
			// Escalation failed. A non-waiting caller gets RESULT_FIVE, a waiting one gets
			// exception 84002.
			if (wait == false)
				return RESULT_FIVE;
			else 
			{
				throw new dbexcpException(84002);
			}
		}
		else 
		{
			// Under the count limit the lock is taken on its own key, with no escalation.
			return tryLock(txn, lockKey, mode, wait);
		}
	}

	/**
	 * This function is used for requesting a standard (SQL Standard) lock.
	 */
	public int requestLockStandard(transxnBase txn, LockId lockKey, 
			byte mode, boolean wait)
			throws dbexcpException
	{
		return requestLock(txn, lockKey, mode, wait, true);
	}

	/**
	 * This function is used for requesting a lock, upgrading the mode
	 * already held on the table where needed.
	 */
	public int upgradeLock(transxnBase txn, LockId lockKey, 
			byte mode, boolean wait, boolean allowDuplicate)
			throws dbexcpException
	{
		// If locks are disabled, nothing is locked.
		if (dbgaProperties.getGlobaldbgaProperties().getPropertyLockDisable() == true) 
			return RESULT_FOUR;

		int result = RESULT_UNSET;
		boolean upgrade = false;
		byte modeAlloc = mode;
		// Only modes above IS are merged with the table mode already held. Example: holding S and
		// asking IX gives upgradeMode X.
		if (mode > MODE_INTENT_SHARE)
		{
			byte oldMode = getGrantedMode(txn, lockKey.getTableId());
			if (oldMode > MODE_FREE)
			{
				// compareModes returns 0 or more when the held mode equals or covers the request,
				// so nothing needs locking.
				if (groupQueue.compareModes(oldMode, mode) >= 0)
				{
					return RESULT_FOUR;
				}
				modeAlloc = SharedLockQueue.upgradeMode(oldMode, mode);
				upgrade = true;
			}
		}
		result = tryLock(txn, lockKey, modeAlloc, wait);

		// tryLock returns RESULT_WAIT when it created the queue with txn already holding it. Only
		// then is an upgrade reported as RESULT_SIX.
		if (upgrade == true && result == RESULT_WAIT)
		{
			result = RESULT_SIX;

			if (modeAlloc == MODE_SHARE || modeAlloc == MODE_EXCLUSIVE)
			{
				// Once the table is held S or X, the row locks of that table are redundant and are
				// dropped, unless duplicates are allowed.
				if (allowDuplicate == false)
				{
					// Update the table lock mode of the transaction's tables
					updateTableLockMode(txn, lockKey.getTableId(), modeAlloc);
	
					releaseKeyLocksOfTable(txn, lockKey.getTableId());
				}
			}
		}
		return result;
	}

	/**
	 * This function is used to get the current database wide lock mode on a table
	 * for the specified transaction.
	 */
	public byte getTableLockMode(transxnBase txn, int tableId)
	{
		byte grantedMode = txn.getGrantedTableLockMode(tableId);
		// The -1 "no table mode" value maps to 0, which equals MODE_FREE.
		if (grantedMode != LockConstants.RESULT_ERROR)
		{
			return grantedMode;
		}
		else
		{
			return LockConstants.RESULT_OK;
		}
	}

	/**
	 * This function is used to check if a mode held by the transaction can accomodate
	 * the requested mode.
	 */
	public boolean conflicts(byte requestMode, byte grantedMode)
			throws dbexcpException
	{
		// Compare the current table mode
		if (grantedMode == LockConstants.RESULT_ABORT)
			throw new dbexcpException(84003);
		else 
		{
			int result = SharedLockQueue.isModeAtLeast(grantedMode, requestMode);

			if (result > 0)
			{
				// The mode is at least able to accomodate, no need to lock
				return true;
			}
			else if (result < 0)
			{
				throw new dbexcpException(84004);
			}
			else 
			{
				return false;
			}
		}
	}

	/**
	 * This function is used for finding the lock mode and releasing the lock.
	 */
	public byte releaseAndGetLockMode(LockId lockKey) 
	{
		ResourceLock lock = (ResourceLock)findLock(lockKey);
		// No queue for the key gives 0 (MODE_FREE). Otherwise the pin taken by findLock is
		// released before returning.
		if (lock == null)
			return LockConstants.RESULT_OK;

		byte orgMode = lock.getLockMode();

		unpinLock(lockKey, lock);

		return orgMode;
	}

	/**
	 * This function is used for finding if two locks share the same holder
	 */
	public boolean sharesHolder(LockId lockKey, LockId lockKey2)
			throws dbexcpException
	{
		ResourceLock lock = (ResourceLock)findLock(lockKey);
		if (lock == null)
			return false;
		ResourceLock lock2 = (ResourceLock)findLock(lockKey2);
		if (lock2 == null)
		{
			unpinLock(lockKey, lock);
			return false;
		}

		// Holders are compared by identity. Every exit unpins both queues pinned by findLock.
		collxnIEnumerator holderEnum = lock.getHolders().elements();
		while (holderEnum.hasMoreElements()) 
		{
			Object txn = holderEnum.nextElement();

			// Check for this transaction in lock2

			collxnIEnumerator holderEnum2 = lock2.getHolders().elements();
			while (holderEnum2.hasMoreElements()) 
			{
				Object txn2 = holderEnum2.nextElement();
				if (txn == txn2)
				{
					unpinLock(lockKey, lock);

					unpinLock(lockKey2, lock2);

					return true;
				}
			}
		}

		unpinLock(lockKey, lock);

		unpinLock(lockKey2, lock2);
		return false;
	}

	/**
	 * This function converts the mode of a lock held by the transaction.
	 */
	public void convertLockMode(transxnBase txn, LockId lockKey, byte oldMode, byte newMode)
	{
		ResourceLock lock = (ResourceLock)findLock(lockKey);
		if (lock == null)
			return;

		// The conversion and the unpin run under the queue's monitor, so no other thread sees the
		// converted queue still pinned.
		synchronized (lock)
		{
			lock.convertLock(txn, lockKey, oldMode, newMode);

			// Unpin the lock now.
			unpinLock(lockKey, lock);
		}
	}

	/**
	 * This function is used for acquiring a lock on an existing queue.
	 */
	public int acquireLock(transxnBase txn, LockId lockKey, 
			byte mode, boolean wait) 
			throws dbexcpException
	{
		// If locks are disabled, then the server does not do locking
		if (dbgaProperties.getGlobaldbgaProperties().getPropertyLockDisable() == true) 
			return RESULT_FOUR;

		return acquireOnQueue(txn, lockKey, mode, wait);
	}

	/**
	 * This function is used for releasing a lock.
	 */
	public void releaseLock(transxnBase txn, LockId lockKey, byte mode) 
	{
		// Null means the queue was removed along with this key's grant, or nothing was held.
		// Either way nothing is left to release or unpin.
		LockOperations lock = removeGrantedLock(txn, lockKey, mode);
		if (lock == null)
			return;

		lock.releaseLock(txn, lockKey, mode);

		unpinLock(lockKey, lock);
	}

	/**
	 * This function is used for releasing all locks from a transaction.
	 */
	public void releaseAllLocks(transxnBase txn) 
		throws dbexcpException
	{
		collxnIEnumerator txnEnum = txn.getLockKeyEnum();
		while (txnEnum.hasMoreElements()) 
		{
			releaseLock(txn, (LockId)txnEnum.nextElement(), MODE_RELEASE);
		}
	}

	public String toString() 
	{
		int total = 0;
		// One counter per mode 0 to 5, in MODE_NAMES order.
		int modes[] = new int[6];
		StringBuffer buff = new StringBuffer();
		try 
		{
			collxnIEnumerator keyEnum = locks.keys();
			while (keyEnum.hasMoreElements()) 
			{
				LockId key = (LockId)keyEnum.nextElement();
				ResourceLock lock = (ResourceLock)locks.get(key);
				buff.append("\n ").append(total++).append(":");
				buff.append("\n      lockKey: ").append(key);
				buff.append("\n      lock   : ").append(lock);

				int mode = lock.getLockMode();
				modes[mode]++;
			}
	
			buff.append("\n Total lock count: ").append(total).append(" [ ");
			for (int i = 0; i < modes.length; i++)
				buff.append(modes[i]).append(" ");

			buff.append("]");
		} 
		catch (dbexcpException e) 
		{
			buff.append("\n GOT exception: ").append(e.getMessage());
		}
		return buff.toString();
	}

	private boolean escalateToTableLock(transxnBase txn, LockId 
			lockKey, boolean wait)
			throws dbexcpException
	{
		int tableId = lockKey.getTableId();
		byte curTableMode = getGrantedMode(txn, tableId);

		// Check if the table is already locked
		if (curTableMode == MODE_SHARE || curTableMode == MODE_EXCLUSIVE)
			return true;

		// IX escalates to X so that writes stay covered. Anything else escalates to S.
		byte escalatedMode = SharedLockQueue.escalatedMode(curTableMode);

		// The table lock counts as taken only when tryLock created its queue with txn as holder.
		if (tryLock(txn, lockKey.toTableLock(), escalatedMode, wait) != RESULT_WAIT)
			return false;

		updateTableLockMode(txn, tableId, escalatedMode);

		releaseKeyLocksOfTable(txn, tableId);
		return true;
	}

	private void releaseKeyLocksOfTable(transxnBase txn, int tableId) 
			throws dbexcpException
	{
		collxnIEnumerator txnEnum = txn.getLockKeyEnum();
		while (txnEnum.hasMoreElements()) 
		{
			LockId currKey = (LockId)txnEnum.nextElement();

			// Only row keys of this table are released, never the table lock itself.
			if (!currKey.isTableLock() && tableId == currKey.getTableId())
				releaseLock(txn, currKey, LockConstants.MODE_RELEASE);
		}
	}

	private int acquireOnQueue (transxnBase txn, LockId lockKey, 
			byte mode, boolean wait) 
			throws dbexcpException
	{
		// The queue for lockKey must already exist. Every path unpins it after the request.
		LockOperations lock = findLock(lockKey);

		// Lock this queue here.
		int result = lock.acquireLock (txn, lockKey, mode, wait, true);

		// Unpin the lock after the request.
		unpinLock(lockKey, lock);

		if (result == RESULT_ERROR)
			throw new dbexcpException(84001);
		else 
			return result;
	}

	// Synchronized functions
	private synchronized LockOperations findLock(LockId lockKey) 
	{
		// Each non-null result is pinned and must be matched by one unpinLock.
		LockOperations lock = (LockOperations)locks.get(lockKey);
		if (lock != null)
			lock.addRefCount(1);

		return lock;
	}

	private synchronized LockOperations createLock (LockId lockKey, 
					transxnBase txn, byte mode) 
	{
		LockOperations lock = null;

		// Table keys use SharedLockQueue, row keys use ResourceLock. An existing queue is pinned
		// and returned, while a new one returns null with txn already holding it in the requested
		// mode.
		if (lockKey.isTableLock())
		{
			lock = (LockOperations)locks.putDupsNotReplaced(lockKey, groupQueue);
			if (lock == null)
			{
				// The spare queue was stored for this key, so take a new one.
				groupQueue.setLockMode(mode);
				groupQueue.addNewHolder(txn, lockKey, mode);

				groupQueue = new SharedLockQueue();
			}
			else 
			{
				// Add reference to this lock.
				lock.addRefCount(1);
			}
		}
		else 
		{
			lock = (LockOperations)locks.putDupsNotReplaced(lockKey, lockQueue);
			if (lock == null)
			{
				// The spare queue was stored for this key, so take a new one.
				lockQueue.setLockMode(mode);
				lockQueue.addNewHolder(txn, lockKey, mode);

				// Only exclusive row queues are linked into their table's ring.
				if (mode == MODE_EXCLUSIVE)
					linkQueue(lockKey, lockQueue);
	
				lockQueue = new ResourceLock();
			}
			else 
			{
				// Add reference to this lock.
				lock.addRefCount(1);
			}
		}
		return lock;
	}

	private synchronized LockOperations removeGrantedLock (transxnBase txn, 
					LockId lockKey, byte mode) 
	{
		boolean releaseQueue = false;
		LockOperations lock = null;
		GrantedLock grant = null;

		lock = (LockOperations)locks.get(lockKey);
		if (lock == null)
			return null;

		// The queue is dropped only when nobody else has it pinned and it holds at most one lock.
		// A full release drops it outright; a partial release drops it only when this grant has a
		// count of 1 and the mode released is its strongest.
		if (lock.getRefCount() == 0 && lock.getLockCount() <= 1)
		{
			grant = txn.getLockGranted(lockKey);
			if (grant == null)
				return null;

			if (mode == MODE_RELEASE)
				releaseQueue = true;
			else 
				if (grant.getTotalCount() == 1)
				{
					if (mode == grant.getStrongestMode())
						releaseQueue = true;
				}
	
			// Releasing this lock key.
			if (releaseQueue == true)
			{
				locks.removeAtCurrentPosition();
		
				// Now remove this lock from transaction too
				txn.removeLockGranted(lockKey);
		
				// If the lock is an exclusive lock, then remove the queue from
				// the table.
				if (grant.getStrongestMode() == LockConstants.MODE_EXCLUSIVE)
				{
					if (((ResourceLock)lock).getNext() != null)
						detachQueue(txn, (ResourceLock)lock, null, grant);
				}
				lock = null;
			}
		}

		// The surviving queue is pinned for the caller, who releases and then unpins it.
		if (lock != null)
			lock.addRefCount(1);

		return lock;
	}

	private synchronized void unpinLock (LockId lockKey, LockOperations lock)
	{
		lock.addRefCount(-1);

		// The key is removed from the table only when no pins and no locks remain.
		if (lock.getRefCount() == 0 && lock.getLockCount() == 0)
			locks.remove(lockKey);
	}

	// Private functions
	private byte getGrantedMode(transxnBase txn, int tableId) 
	{
		return txn.getGrantedTableLockMode(tableId);
	}

	private int tryLock(transxnBase txn, LockId lockKey, byte mode, boolean wait)
			throws dbexcpException
	{
		// Create the lock
		LockOperations lock = createLock (lockKey, txn, mode);
		if (lock == null)
		{
			// RESULT_WAIT here means the new queue was created with txn already its holder, so
			// acquiring is skipped.
			return LockConstants.RESULT_WAIT;
		}

		int result = lock.acquireLock (txn, lockKey, mode, wait, false);

		// Unpin the lock after the request.
		unpinLock(lockKey, lock);

		if (result == RESULT_ERROR)
			throw new dbexcpException(84000);
		else 
			return result;
	}


	private int getLockCount(transxnBase txn) 
	{
		return txn.getTxnLockCount();
	}

	private void updateTableLockMode(transxnBase txn, int tableId, 
								byte notifyMode)
	{
		collxnVector tableVect = txn.getTabsLockedCollxn();

		// Now for the table modes available.
		int count = tableVect.size();
		for (int i = 0; i < count; i++)
		{
			TableAccessor tabAccess = 
				(TableAccessor)tableVect.elementAt(i);
			if (tabAccess.getTableId() == tableId)
				tabAccess.setTableLockMode(notifyMode);
		}
	}

	public collxnIEnumerator getTableNodes()
	{
		return tableNodes.elements();
	}

	synchronized void linkQueue(LockId key, ResourceLock r) 
	{
		// A key with no table cannot be linked.
		if (key.getTable() == null)
			return;

		// A queue that is already linked is left as it is.
		if (r.getNext() != null)
		{
			System.out.println("Error next is not null: " + key + "  Mode: " + r.getLockMode());
			return;
		}

		TableLinkNode tableNode = null;

		int pageId = key.getTable().getPageId();
		// Each table page has at most one table node. Together with the exclusive row queues it
		// forms a circular doubly linked ring, and a first queue makes a ring of two.
		if ((tableNode = (TableLinkNode)tableNodes.get(pageId)) == null)
		{
			tableNode = new TableLinkNode(pageId, key.getTableId());

			r.setNext(tableNode);
			r.setPrev(tableNode);

			tableNode.setNext(r);
			tableNode.setPrev(r);

			tableNodes.put(pageId, tableNode);
		}
		else 
		{
			// Later queues are inserted right after the table node.
			r.setNext(tableNode.getNext());
			r.setPrev(tableNode);
			tableNode.getNext().setPrev(r);
			tableNode.setNext(r);
		}

	}

	public synchronized void addTableNode(LockId key, int pageId, TableLinkNode tableNode)
	{
		// An existing node for this page wins, and the given node is not linked.
		if (tableNodes.get(pageId) != null)
		{
			return;
		}

		// The key must already have a queue. The node is inserted right after it in its ring.
		ResourceLock resLock = (ResourceLock)findLock(key);

		if (tableNode == null)
			tableNode = new TableLinkNode(pageId, key.getTableId());

		tableNodes.put(pageId, tableNode);

		if (resLock.getNext() == null)
		{
			resLock.setNext(tableNode);
			resLock.setPrev(tableNode);

			tableNode.setNext(resLock);
			tableNode.setPrev(resLock);
		}
		else 
		{
			tableNode.setPrev(resLock);
			tableNode.setNext(resLock.getNext());
			resLock.getNext().setPrev(tableNode);
			resLock.setNext(tableNode);
		}

		// Now unpin the LockId reference.
		unpinLock(key, resLock);
	}


	/**
	 * This function unlinks the queue from its table nodes. For a lock
	 * that is not a table lock, the granted lock is recorded in the
	 * waiting locks table when one is given.
	 */
	public TableLinkNode detachQueue(transxnBase txn, ResourceLock r, collxnIntToObjHashtable waitingLocks, GrantedLock lock)
	{
		// An unlinked queue has nothing to detach, so this returns without taking the monitor.
		if (r.getNext() == null)
			return null;

		synchronized (this)
		{
			TableLinkNode tableNode = null;
			// A table lock's ring holds only table nodes besides the queue itself. All of them
			// leave tableNodes, the ring is opened, and its first node is returned.
			if (lock.getLockId().isTableLock()) 
			{
				// Remove all linked table nodes.
				for (collxnDoubleLinkNode visit = r.getNext(); 
						visit != r; visit = visit.getNext())
				{
					tableNodes.remove(((TableLinkNode)visit).getPageId());
				}
		
				tableNode = (TableLinkNode)r.getNext();

				r.getNext().setPrev(null);
				r.getPrev().setNext(null);

				r.setNext(null);
				r.setPrev(null);
				return tableNode;
			}
			else 
			{
				// Remove the table node
				if (r.getNext() == r.getPrev())
				{
					tableNode = (TableLinkNode)r.getNext();
		
					tableNodes.remove(tableNode.getPageId());

					if (waitingLocks != null)
					{
						tableNode.setNext(null);
						tableNode.setPrev(null);
					}
					else 
					{
						// Keep the node linked if the transaction holds
						// the table exclusively.
						byte tableLock = txn.getGrantedTableLockMode(lock.
								getLockId().getTableId());
						// While txn holds the table X, the node moves onto the table lock's queue.
						// addTableNode succeeds because the page entry was just removed.
						if (tableLock == LockConstants.MODE_EXCLUSIVE)
							addTableNode(lock.getLockId().toTableLock(), tableNode.getPageId(), tableNode);
						else 
						{
							tableNode.setNext(null);
							tableNode.setPrev(null);
						}
					}
				}
				else 
				{
					// In a larger ring only this queue is unlinked.
					r.getNext().setPrev(r.getPrev());
					r.getPrev().setNext(r.getNext());
				}
	
				// Now reset this bucket's links.
				r.setNext(null);
				r.setPrev(null);
			}
	
			if (waitingLocks != null)
			{
				// Store the table waiting at the moment
				RowKey tab = lock.getLockId().getTable();
				if (tab != null)
				{
					GrantedLock waited = (GrantedLock)
							waitingLocks.get(tab.getPageId());
					// Waiting grants are grouped by table page. The first is stored directly, and
					// later ones are inserted right after it.
					if (waited == null)
					{
						waitingLocks.put(tab.getPageId(), lock);
					}
					else 
					{
						lock.setPrev(waited);
						if (waited.getNext() != null)
						{
							lock.setNext(waited.getNext());
							waited.getNext().setPrev(lock);
						}
						waited.setNext(lock);
					}
				}
			}
			return tableNode;
		}
	}

}
