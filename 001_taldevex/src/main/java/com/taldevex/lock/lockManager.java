package com.taldevex.lock;

import com.taldevex.collxn.collxnDoubleLinkNode;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.sprel.sprelPageLock;
import com.taldevex.table.tableAccess;
import com.taldevex.table.tableRowPointer;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * lockManager global lock manager for the given database
 */
public class lockManager implements lockConstants
{

	// all current locks, keyed by their lock key
	private collxnHashtable locksByKey = new collxnHashtable();

	// spare lock objects, put into the hashtable when a new key gets locked
	private lock rowLock = new lock();
	private lockTable tableLock = new lockTable();

	// page lock links, keyed by the page id
	private collxnIntToObjHashtable pageLocks =
		new collxnIntToObjHashtable();

	// lock count threshold for escalation, read from the database properties
	// on first use
	private int maxLockCount = 0;

	private lockStat lockStat = new lockStat();

	/**
	 	* get instance of the lock manager for current(being used) database
	 	*/
	public static lockManager getLockManager()
	{
		return sessionManager.getCurrentDatabase().getLockManager();
	}

	public lockStat getLockStat()
	{
		return lockStat;
	}

	/**
	 	* the interface for all row lock requests from the database. It initiates
	 	* the escalation to the table level locking when current transaction's lock
	 	* count exceeds the limit set by the database properties.
	 	
	 	* With the serializabled flag set, no row lock is taken when the table lock
	 	* already held by the transaction covers the requested mode.
	 	**/
	public int getRowLock(
		transxnBase pTxn,
		lockKey pLockKey,
		byte pLockMode,
		boolean pWait)
		throws dbexcpException
	{

		return this.getRowLock(pTxn, pLockKey, pLockMode, pWait, true);

	}

	public int getRowLock(
		transxnBase pTxn,
		lockKey pLockKey,
		byte pLockMode,
		boolean pWait,
		boolean serializabled)
		throws dbexcpException
	{

		transxnBase currTxn;

		if (pTxn != null)
			currTxn = pTxn;
		else
			currTxn = currentTransaction();

		// no tansaction available to do locking
		if (currTxn == null)
			return LOCK_NOT_NEEDED;

		// When the transaction's table lock already covers the row mode, taking the row lock would
		// only add to the lock count.
		if (serializabled == true)
		{
			int tableId = pLockKey.getTableId();

			//We need to get the highest mode of the table, for the transxnBase.
			byte grantedMode = getGrantedTableMode(currTxn, tableId);

			if (checkHoldingHigherTableLock(pLockMode, grantedMode))
				return LOCK_NOT_NEEDED;
		}

		// escalation threshold taken from the database properties
		if (maxLockCount == 0)
			maxLockCount = sessionManager.getCurrentDatabase().getDbProps().getIntValue("locks.maxCount");

		// Once the transaction holds more locks than the limit, the row request is turned into a
		// table lock instead of adding another row lock.
		if (txnLockCount(currTxn) > maxLockCount)
		{
			if (escalateToTableLock(currTxn, pLockKey, pWait) == true)
			{
				// Table lock has been granted, it covers the row.
				return LOCK_NOT_NEEDED;
			}
			else if (!pWait)
			{
				// Didn't grant lock but it was because of no wait.
				return LOCK_WAIT;
			}
			else
			{
				// Escalation failed although waiting was allowed.
				throw new dbexcpException(84002);
			}
		}

		// the max lock threshold(database parameter) has not been reached, 
		// proceed for normal lock
		return requestLock(currTxn, pLockKey, pLockMode, pWait);
	}

	/**
	 * Passes true for serializability, so an upgrade to S or X keeps the transaction's row locks
	 * on the table.
	 */
	public int getTableLockTemporarily(
		transxnBase pTxn,
		lockKey pTblKey,
		byte pLockMode,
		boolean pWait)
		throws dbexcpException
	{

		return getTableLock(pTxn, pTblKey, pLockMode, pWait, true);

	}

	public int getTableLock(
		transxnBase pTxn,
		lockKey pTblKey,
		byte pLockMode,
		boolean pWait,
		boolean serializability)
		throws dbexcpException
	{

		transxnBase currTxn = null;

		if (pTxn != null)
			currTxn = pTxn;
		else
			currTxn = currentTransaction();

		// no tansaction available to do locking
		if (currTxn == null)
			return LOCK_NOT_NEEDED;

		//table mode which is available presently, for this transxnBase
		byte grantedMode = 0;

		//Set when the requested mode is combined with the mode already held.
		boolean upgraded = false;

		//Use modified mode to request for lock.
		byte useMode = pLockMode;

		//if mode, requested to lock is above LOCK_IS ( or intent share )
		//find if lock request needs to be modified.
		if (pLockMode > LOCK_IS)
		{
			//get the current granted mode
			grantedMode = getGrantedTableMode(currTxn, pTblKey.getTableId());

			//if table mode presently held is LOCK_FREE or lower then
			//request for the new mode.
			if (grantedMode > 0)
			{

				//Compare the current mode held vs, newly requested mode.
				if (tableLock.holdingHigherLockMode(grantedMode, pLockMode))
				{

					//Already holding this lock mode or a higher one.
					return LOCK_NOT_NEEDED;

				}
				else
				{

					//Look for the mode to which lock needs to be upgraded to.
					useMode = lockTable.upgradeMode(grantedMode, pLockMode);
					upgraded = true;

				}
			}
		}

		int lockStatus = requestLock(currTxn, pTblKey, useMode, pWait);

		// if lockStatus = LOCK_GRANTED on an upgrade, the lock on the table has
		// been promoted to useMode.
		if (upgraded && lockStatus == LOCK_GRANTED)
		{
			lockStatus = LOCK_PROMOTED;

			//if X or S is used for the table lock and the lock is not
			//kept for serializability, release all the row locks
			//of this transxnBase on this table.
			if (useMode == LOCK_SHARE || useMode == LOCK_EXCLUSIVE)
			{

				if (serializability == false)
				{

					// The table access objects are switched to the new mode before the row locks
					// go.
					setTableAccessLockMode(currTxn, pTblKey.getTableId(), useMode);
					this.releaseRowLocks(currTxn, pTblKey.getTableId());

				}
			}
		}

		return lockStatus;

	}

	public byte getTableLockMode(transxnBase pTxn, int pTblId)
	{

		// -1 from the transaction means no table lock is held, reported as LOCK_FREE.
		byte tblMode = pTxn.getGrantedTableLockMode(pTblId);

		if (tblMode != -1)
			return tblMode;
		else
			return LOCK_FREE;
	}

	public boolean checkHoldingHigherTableLock(
		byte pRowLockMode,
		byte pTblLockMode)
		throws dbexcpException
	{

		// -1 means the transaction holds no lock on the table, which callers must not reach here
		// with.
		if (pTblLockMode == -1)
		{

			throw new dbexcpException(84003);

		}

		int cmp = lockTable.compareTableModeWithRow(pTblLockMode, pRowLockMode);

		if (cmp > 0)
		{
			//cmp if table lock mode is higher, than row level lock.
			return true;
		}
		else if (cmp < 0)
		{

			// A row mode needing more than an IS or S table lock gives is refused with an
			// exception rather than a false.
			throw new dbexcpException(84004);
		}

		return false;

	}

	public byte getHighestLockMode(lockKey pKey)
	{

		lock l = (lock) lockForKey(pKey);

		if (l == null)
			return LOCK_FREE;

		byte mode = l.getMode();

		// Every lookup through lockForKey raises the reference count, so each path out must drop
		// it.
		releaseLockRef(pKey, (lockInterface) l);

		return mode;

	}

	public boolean isRowSerializableLocked(lockKey pRecKey, lockKey pPageKey)
		throws dbexcpException
	{

		lock record_lock = (lock) lockForKey(pRecKey);

		if (record_lock == null)
			return false;

		lock page_lock = (lock) lockForKey(pPageKey);

		// The record lock reference is already raised and must be dropped before leaving.
		if (page_lock == null)
		{
			releaseLockRef(pRecKey, (lockInterface) record_lock);
			return false;
		}

		// Find a transxnBase holding both the record lock and the page lock.

		// Get one by one element to compare for each values.
		Object txn1 = null, txn2 = null;

		collxnIEnumerator holderRecordEnum = record_lock.getHolderTable().elements();

		while (holderRecordEnum.hasMoreElements())
		{

			txn1 = holderRecordEnum.nextElement();

			collxnIEnumerator holderPageEnum = page_lock.getHolderTable().elements();

			while (holderPageEnum.hasMoreElements())
			{

				txn2 = holderPageEnum.nextElement();

				// Holders are compared by identity: the same transaction must appear in both
				// holder tables.
				if (txn1 == txn2)
				{

					releaseLockRef(pRecKey, (lockInterface) record_lock);
					releaseLockRef(pPageKey, (lockInterface) page_lock);

					return true;
				}

			}

		}

		releaseLockRef(pRecKey, (lockInterface) record_lock);
		releaseLockRef(pPageKey, (lockInterface) page_lock);

		return false;

	}

	public void downGradeLock(
		transxnBase txn,
		lockKey pLockKey,
		byte pOldMode,
		byte pNewMode)
	{

		lock l = (lock) lockForKey(pLockKey);

		if (l == null)
			return;

		// The release of the reference happens while the lock's monitor is still held.
		synchronized (l)
		{
			l.downGradeLock(txn, pLockKey, pOldMode, pNewMode);
			releaseLockRef(pLockKey, (lockInterface) l);
		}

	}

	/**
	 	* This promotes the existing lock for the given key to the given
	 	* lock mode.
	 	**/
	public int promoteRowLock(
		transxnBase txn,
		lockKey pLockKey,
		byte promoteMode,
		boolean pWait)
		throws dbexcpException
	{

		return acquireLock(txn, pLockKey, promoteMode, pWait);

	}

	/**
	 	* This releases the given lock of the transaction, the lock is removed
	 	* from the hashtable when it is no longer held or referenced
	 	**/
	public void releaseLock(transxnBase txn, lockKey pLockKey, byte pLockMode)
	{

		// Null means the last grant was already released and the lock removed, so nothing more is
		// done.
		lockInterface l = tryReleaseLock(txn, pLockKey, pLockMode);

		if (l != null)
		{

			l.releaseLock(txn, pLockKey, pLockMode);
			releaseLockRef(pLockKey, l);

		}
	}

	/**
	 	* This releases all the transaction locks for the given transaction
	 	**/
	public void releaseTxnLocks(transxnBase pTxn) throws dbexcpException
	{

		// releaseLock may change the transaction's key set while this enumerates it.
		collxnIEnumerator e = pTxn.getLockKeyEnum();

		while (e.hasMoreElements())
		{

			lockKey k = (lockKey) e.nextElement();
			releaseLock(pTxn, k, LOCK_ANY);
		}
	}

	/**
	 	* prepare the string of all the current locks
	 	**/
	public String toString()
	{

		int index = 0;
		// Modes range from LOCK_FREE (0) to LOCK_EXCLUSIVE (6), giving seven counters.
		int[] mode = new int[LOCK_EXCLUSIVE + 1];
		StringBuffer s = new StringBuffer();

		try
		{
			collxnIEnumerator e = locksByKey.keys();
			while (e.hasMoreElements())
			{
				lockKey k = (lockKey) e.nextElement();
				lock l = (lock) locksByKey.get(k);
				s.append("\n " + index++ + ":");
				s.append("\n    lock   : " + l + "\n");
				mode[l.getMode()]++;
			}
			s.append("\n Total lock count: " + index + " [ ");
			for (int i = 0; i < LOCK_EXCLUSIVE + 1; i++)
			{
				s.append(mode[i] + " ");
			}
			s.append("]");
		}
		catch (dbexcpException exc)
		{
			s.append("\n GOT exception: " + exc.getMessage());
		}
		return s.toString();
	}

	public int getLockCount()
	{
		return locksByKey.size();
	}

	/**
	 	* check if the given page id is locked or not
	 	**/
	public boolean isPageLocked(int pPageId)
	{

		if (pageLocks.get(pPageId) == null)
			return false;

		return true;
	}

	/**
	 	* check if the given key is locked for the given transaction 
	 	**/
	public boolean isKeyLocked(transxnBase pTxn, lockKey pKey)
		throws dbexcpException
	{

		lock l = (lock) lockForKey(pKey);

		if (l == null)
			return false;

		boolean rtnVal = l.isHeldBy(pTxn, pKey);

		releaseLockRef(pKey, (lockInterface) l);
		return rtnVal;
	}

	/**
	 	* check if a lock exists for the given key
	 	**/
	public boolean isRowLocked(lockKey pKey) throws dbexcpException
	{

		lock l = (lock) lockForKey(pKey);
		if (l == null)
			return false;

		releaseLockRef(pKey, (lockInterface) l);

		return true;
	}

	/**
	 	* Escalation from the row to table lock by the lock manager, after the
	 	* the threshold of number of lock for a transaction has been crossed.
	 	* Lock manager puts the lock on the table and releases all the row
	 	* locks of the transaction on that table.
	 	**/
	private boolean escalateToTableLock(
		transxnBase txn,
		lockKey pLockKey,
		boolean pWait)
		throws dbexcpException
	{

		int tableId = pLockKey.getTableId();

		byte requiredTableLockMode =
			getGrantedTableMode(txn, tableId);

		// An S or X table lock already covers all rows, so no escalation request is made.
		if (requiredTableLockMode == LOCK_SHARE
			|| requiredTableLockMode == LOCK_EXCLUSIVE)
		{
			//The table lock held already covers all the rows.
			return true;
		}

		// From IX the table is escalated to X, from any other mode to S.
		requiredTableLockMode =
			lockTable.requiredTableMode(requiredTableLockMode);
		int status =
			requestLock(
				txn,
				pLockKey.getTableKey(),
				requiredTableLockMode,
				pWait);

		if (status == LOCK_GRANTED)
		{

			setTableAccessLockMode(txn, tableId, requiredTableLockMode);

			// now release all the row locks as these are no longer needed.
			releaseRowLocks(txn, tableId);

			//increment the statistics count for escalation.
			getLockStat().incDecStat(LOCK_ESCALATION_COUNT, 1);

			return true;

		}

		return false;

	}

	private void releaseRowLocks(transxnBase txn, int tableId)
		throws dbexcpException
	{

		collxnIEnumerator e = txn.getLockKeyEnum();

		while (e.hasMoreElements())
		{

			lockKey k = (lockKey) e.nextElement();

			// Only row keys of this table are released; the table key and other tables' rows stay.
			if (k.isTableKey() == true || tableId != k.getTableId())
				continue;

			releaseLock(txn, k, LOCK_ANY);

		}

	}

	/**
	 	* acquire the lock for a key which is already in the hashtable
	 	**/
	private int acquireLock(
		transxnBase txn,
		lockKey pLockKey,
		byte pLockMode,
		boolean pWait)
		throws dbexcpException
	{

		// This method expects the key to be locked already; lockForKey returns null for an unknown
		// key and the call below would then fail.
		lockInterface ref = lockForKey(pLockKey);
		int status = -1;//NO_LOCK

		try
		{
			status = ref.getLock(txn, pLockKey, pLockMode, pWait, true);
		}
		finally
		{
			// The reference raised by lockForKey is dropped in finally so a failed or interrupted
			// getLock does not leave the lock pinned in the hashtable.
			releaseLockRef(pLockKey, ref);
		}

		if (status == NO_LOCK)
			throw new dbexcpException(84001);

		return status;
	}

	/**
	 	* lock for the given key is obtained if it exists, but this method doesn't 
	 	* create new lock if non-exists. The reference count of the lock found
	 	* is raised.
	 	**/
	private synchronized lockInterface lockForKey(lockKey pKey)
	{
		lockInterface l = (lockInterface) locksByKey.get(pKey);
		if (l != null)
			l.adjustRefCount(1);
		return l;
	}

	/**
	 	* Put a new lock for the key when none exists, granting it at once and
	 	* returning null; otherwise return the existing lock with its reference
	 	* count raised.
	 	**/
	private synchronized lockInterface getOrCreateLock(
		lockKey pKey,
		transxnBase pTxn,
		byte pRequestedMode)
	{
		lockInterface rtnObj = null;

		if (pKey.isTableKey())
		{

			// The spare lock object is offered to the hashtable; a null return means it was
			// stored, so it is granted now and replaced by a fresh spare before any other key can
			// take it.
			rtnObj =
				(lockInterface) locksByKey.putDupsNotReplaced(pKey, tableLock);

			if (rtnObj == null)
			{
				tableLock.grantInitialLock(pTxn, pKey, pRequestedMode, null);
				tableLock = new lockTable();
			}
			else
				rtnObj.adjustRefCount(1);

		}
		else
		{

			// Same spare-object scheme for row keys: once stored, the spare belongs to the
			// hashtable and must not be reused.
			rtnObj =
				(lockInterface) locksByKey.putDupsNotReplaced(pKey, rowLock);

			if (rtnObj == null)
			{
				rowLock.grantInitialLock(pTxn, pKey, pRequestedMode, null);
				rowLock = new lock();
			}
			else
				rtnObj.adjustRefCount(1);

		}

		return rtnObj;

	}

	/**
	 	* Look up the lock to release. When this is its last grant and nobody
	 	* references it, the lock is removed from the hashtable and null returned;
	 	* otherwise the lock is returned with its reference count raised.
	 	**/
	private synchronized lockInterface tryReleaseLock(
		transxnBase pTxn,
		lockKey pLockKey,
		byte pLockMode)
	{
		lock current_lock = (lock) locksByKey.get(pLockKey);
		lockGranted lockGranted;

		// The lock is removed only when no other thread holds a reference and at most one grant
		// remains, so no concurrent caller can be left with a lock that is gone from the table.
		if (current_lock != null
			&& current_lock.getRefCount() == 0
			&& current_lock.getCount() <= 1)
		{

			lockGranted = pTxn.getLockGranted(pLockKey);
			if (lockGranted == null)
				return null;// Nothing to release then.

			// LOCK_ANY releases the last grant whatever its mode; otherwise the mode must match
			// and be granted exactly once.
			if (pLockMode == LOCK_ANY
				|| ((lockGranted.getCount() == 1)
					&& (pLockMode == lockGranted.getMode())))
			{

				// This relies on the get above having positioned the hashtable on this key; no
				// other hashtable call may come between them.
				locksByKey.removeAtCurrentPosition();
				current_lock.releaseGranted(pTxn, pLockKey, lockGranted);
				current_lock = null;

			}
		}

		// A lock that stays in the table is returned with a raised reference, which the caller
		// must drop through releaseLockRef.
		if (current_lock != null)
			current_lock.adjustRefCount(1);

		return current_lock;

	}

	private synchronized void releaseLockRef(lockKey k, lockInterface l)
	{

		l.adjustRefCount(-1);

		// An entry is dropped only when nobody references it and nothing is granted on it, so
		// either releasing the last grant or dropping the last reference can remove it.
		if (l.getRefCount() == 0 && l.getCount() == 0)
		{
			locksByKey.remove(k);
		}
	}

	private byte getGrantedTableMode(transxnBase pTxn, int pTblId)
	{

		byte tblMode = pTxn.getGrantedTableLockMode(pTblId);

		return tblMode;

	}

	private int requestLock(
		transxnBase pTxn,
		lockKey pLockKey,
		byte pLockMode,
		boolean pWait)
		throws dbexcpException
	{

		// Null means a new lock was put for the key and already granted to this transaction, so
		// there is nothing to wait on and no reference to drop.
		lockInterface ref = getOrCreateLock(pLockKey, pTxn, pLockMode);

		if (ref == null)
			return LOCK_GRANTED;

		int status = -1;//NO_LOCK
		try
		{
			status = ref.getLock(pTxn, pLockKey, pLockMode, pWait, false);
		}
		finally
		{
			// The reference raised by getOrCreateLock is dropped even when getLock throws, or the
			// lock could never leave the hashtable.
			releaseLockRef(pLockKey, ref);
		}

		if (status == NO_LOCK)
			throw new dbexcpException(84000);

		return status;
	}

	private int txnLockCount(transxnBase txn)
	{

		return txn.getTxnLockCount();
	}

	/*  
	 *  Update the locked table access vectors, which are accessing the given tableId
	 *  for this transxnBase, to the given table lock mode.
	 */
	private void setTableAccessLockMode(transxnBase pTxn, int pTblId, byte pLockUseMode)
	{
		collxnVector tblVector = pTxn.getLockedTabAccessVector(pTblId);

		if (tblVector != null)
		{

			int size = tblVector.size(), j;

			for (j = 0; j < size; j++)
			{
				((tableAccess) tblVector.elementAt(j)).setTableLockMode(
					pLockUseMode);
			}

		}

	}

	public collxnIEnumerator getPageLocks()
	{
		return pageLocks.elements();
	}

	synchronized void addPageLockLink(lockKey pKey, lock pLock)
	{

		// Only keys with a row pointer have a page to link to.
		if (pKey.getRowPointer() == null)
			return;

		// A lock already linked into a page ring is not linked again.
		if (pLock.getNext() != null)
		{
			System.out.println(
				"Error next is not null: "
					+ pKey
					+ "  Mode: "
					+ pLock.getMode());
			return;
		}

		sprelPageLock pgeLock = null;

		int pgeId = pKey.getRowPointer().getPageId();

		// Each page's ring starts at its sprelPageLock; with one row lock the two point at each
		// other both ways.
		if ((pgeLock = (sprelPageLock) pageLocks.get(pgeId)) == null)
		{

			pgeLock = new sprelPageLock(pgeId, pKey.getTableId());

			pLock.setNext(pgeLock);
			pLock.setPrev(pgeLock);

			pgeLock.setNext(pLock);
			pgeLock.setPrev(pLock);

			pageLocks.put(pgeId, pgeLock);

		}
		else
		{

			// New row locks go right after the page node in the circular list.
			pLock.setNext(pgeLock.getNext());
			pLock.setPrev(pgeLock);
			pgeLock.getNext().setPrev(pLock);
			pgeLock.setNext(pLock);

		}
	}

	public synchronized void putPageLock(
		lockKey pKey,
		int pgeId,
		sprelPageLock pgeLock)
	{

		// A page already tracked keeps its existing ring.
		if (pageLocks.get(pgeId) != null)
			return;

		// The key must already be locked; a null lock here fails below.
		lock rowLock = (lock) lockForKey(pKey);

		if (pgeLock == null)
			pgeLock = new sprelPageLock(pgeId, pKey.getTableId());

		pageLocks.put(pgeId, pgeLock);

		if (rowLock.getNext() == null)
		{

			rowLock.setNext(pgeLock);
			rowLock.setPrev(pgeLock);

			pgeLock.setNext(rowLock);
			pgeLock.setPrev(rowLock);

		}
		else
		{

			pgeLock.setPrev(rowLock);
			pgeLock.setNext(rowLock.getNext());

			rowLock.getNext().setPrev(pgeLock);
			rowLock.setNext(pgeLock);

		}

		releaseLockRef(pKey, (lockInterface) rowLock);

	}

	/*   
	 *  Remove the page lock links from the released lock.
	 *  @arg pgeLockHashtable, hashtable collecting the released grants
	 *          by page id, can be null for the caller who doesn't care
	 */
	public sprelPageLock removePageLock(
		transxnBase txn,
		lock pRecLock,
		collxnIntToObjHashtable pgeLockHashtable,
		lockGranted inactiveLock)
	{

		if (pRecLock.getNext() == null)
			return null;

		sprelPageLock pgeLock = null;

		synchronized (this)
		{

			if (inactiveLock.getLockKey().isTableKey())
			{
				//Free up all the prev and next pointers, in this case.

				collxnDoubleLinkNode n = pRecLock.getNext();
				collxnDoubleLinkNode nn = null;

				// For a table key the ring holds page nodes only, each removed from the page map
				// before the ring is cut open.
				while (n != pRecLock)
				{

					nn = n.getNext();

					pageLocks.remove(((sprelPageLock) n).getPageId());

					n = nn;

				}

				//returns the link to the first page
				pgeLock = (sprelPageLock) pRecLock.getNext();

				pRecLock.getNext().setPrev(null);
				pRecLock.getPrev().setNext(null);

				pRecLock.setNext(null);
				pRecLock.setPrev(null);

				return pgeLock;
			}
			else if (pRecLock.getNext() == pRecLock.getPrev())
			{

				//remove the page lock from the list
				pgeLock = (sprelPageLock) pRecLock.getNext();
				pageLocks.remove(pgeLock.getPageId());

				int tid = inactiveLock.getLockKey().getTableId();

				if (pgeLockHashtable == null)
				{
					//When the table is held exclusively, the page lock is
					//linked to the table lock instead.
					if (txn.getGrantedTableLockMode(tid) == LOCK_EXCLUSIVE)
					{

						putPageLock(
							inactiveLock.getLockKey().getTableKey(),
							pgeLock.getPageId(),
							pgeLock);

					}
					else
					{
						pgeLock.setNext(null);
						pgeLock.setPrev(null);
					}

				}
				else
				{

					pgeLock.setNext(null);
					pgeLock.setPrev(null);

				}

			}
			else
			{

				// remove the record lock from the page link
				pRecLock.getNext().setPrev(pRecLock.getPrev());
				pRecLock.getPrev().setNext(pRecLock.getNext());

			}

			// the given record lock has lost is page link
			pRecLock.setNext(null);
			pRecLock.setPrev(null);

			if (pgeLockHashtable != null)
			{

				tableRowPointer pgePtr = inactiveLock.getLockKey().getRowPointer();
				if (pgePtr != null)
				{
					
					lockGranted n =
						(lockGranted) pgeLockHashtable.get(pgePtr.getPageId());

					if (n == null)
					{

						// First released grant on this page.
						pgeLockHashtable.put(pgePtr.getPageId(), inactiveLock);
					}
					else
					{

						// Released grants on a page form a list hanging off the first one stored,
						// with each new grant put right after it.
						inactiveLock.setPrev(n);

						if (n.getNext() != null)
						{

							inactiveLock.setNext(n.getNext());
							n.getNext().setPrev(inactiveLock);

						}

						n.setNext(inactiveLock);
					}
				}
			}

			return pgeLock;
		}
	}

	private transxnBase currentTransaction()
	{
		return transxnManager.getTxnManager().getCurrentTransaction();
	}
}
