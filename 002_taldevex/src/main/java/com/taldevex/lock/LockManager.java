package com.taldevex.lock;

import com.taldevex.collxn.collxnDoubleLinkNode;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.sprel.TableChainHead;
import com.taldevex.table.RowPointer;
import com.taldevex.table.StorageInfo;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
* This class manages the lock table. It grants, converts, escalates and
* releases locks on database objects for transactions, and keeps the
* table chains linking row locks to their table.
*
*/

public class LockManager implements LockModes {
	/**
	 * Maps each LockKey to its LockOperations entry. An entry stays in the table while it has
	 * holders or a nonzero reference count.
	 */
	private collxnHashtable lockTable;

	/**
	 * These are spare entries offered to the lock table on insert. Once a spare is stored, a new
	 * one replaces it, so a spare is never an entry already in the table.
	 */
	private LockEntry rowLock;
	private TableLock tableLock;
	private collxnIntToObjHashtable tableChains;
	/**
	 * Zero means the limit has not been read yet. It is loaded from the "locks.maxCount" property
	 * on the first lock call.
	 */
	private int maxLockCount;

	public static LockManager getCurrent() {
		return sessionManager.getCurrentDatabase().getLockManager();
	}

	public LockManager() {
		lockTable = new collxnHashtable();
		rowLock = new LockEntry();
		tableLock = new TableLock();
		tableChains = new collxnIntToObjHashtable();
	}

	/**
	 * Attempt to lock a logical database object at the specified mode.
	 *
	 * Returns RESULT_FOUR without locking if there is no active transaction or
	 * if the granted table lock already covers the request.  An exception is
	 * thrown if the mode is invalid or if a lock escalation fails while waiting.
	 *
	 * @param <code>txn</code>
	 * 			The <code>transxnBase</code> value
	 * @param <code>key</code>
	 * 			The key identifing the <code>LockKey</code> to lock.
	 * @param <code>mode</code>
	 * 			The mode to lock object.
	 * @param <code>wait</code>
	 * 			The wait flag.
	 * @param <code>checkConflict</code>
	 * 			Performs a check for lock conflict if true.
	 * @return <code>int</code>
	 *			Result mode.
	 * @exception <code>dbexcpException</code> thrown
	 */
	public int lock(transxnBase txn, LockKey key, byte mode, boolean wait, boolean checkConflict) throws dbexcpException {
		/* get the active transaction */
		transxnBase curTxn = (txn == null) ? currentTxn() : txn;

		if (curTxn == null) {
			return RESULT_FOUR;
		}
		/* perform a global table lock conflict check */
		if (checkConflict) {
			// conflicts() is true when the table mode already covers the request, e.g. granted X
			// with requested S, so no row lock is needed.
			if (conflicts(mode, getTableMode(curTxn, key.getTableId()))) {
				return RESULT_FOUR;
			}
		}
		/* initialize the total lock count */
		if (maxLockCount == 0) {
			maxLockCount = sessionManager.getCurrentDatabase().getDbProps().getIntValue("locks.maxCount");
		}
		// The test is strictly greater: with a limit of 100, escalation starts once the
		// transaction already holds 101 locks.
		if (countTxnLocks(curTxn) > maxLockCount) {
			/* if escalation succeeds then no more locking is needed */
			if (escalate(curTxn, key, wait)) {
				return RESULT_FOUR;
			}
			/* this should have succeeded - throw an exception */
			if (!wait) {
				// A failed escalation returns RESULT_FIVE when not waiting, and throws 84002 when
				// waiting.
				return RESULT_FIVE;
			}
			throw new dbexcpException(84002);
		}
		return lockRow(curTxn, key, mode, wait);
	}

	public int lock(transxnBase txn, LockKey key, byte mode, boolean wait) throws dbexcpException {
		return lock(txn, key, mode, wait, true);
	}

	/**
	 * Convert a granted transaction lock to a specified mode, combining it with
	 * the table mode already granted.
	 *
	 * Returns RESULT_FOUR if there is no active transaction or if the granted
	 * mode is already compatible with the requested one.
	 *
	 * @param <code>txn</code>
	 * 			The <code>transxnBase</code> value
	 * @param <code>key</code>
	 * 			The key identifing the <code>LockKey</code> to lock.
	 * @param <code>mode</code>
	 * 			The mode to lock object.
	 * @param <code>wait</code>
	 * 			The wait flag.
	 * @param <code>checkConflict</code>
	 * 			Performs a check for lock conflict if true.
	 * @return <code>int</code>
	 * @exception <code>dbexcpException</code> thrown
	 */
	public int lockConvert(transxnBase txn, LockKey key, byte mode, boolean wait,
		boolean checkConflict) throws dbexcpException {
		/* get the active transaction */
		transxnBase curTxn = (txn == null) ? currentTxn() : txn;

		if (curTxn == null) {
			return RESULT_FOUR;
		}
		byte lockMode = mode;
		boolean newLock = false;

		/* check for a previously a granted mode */
		if (mode > MODE_IS) {
			byte grantedMode = getTableMode(curTxn, key.getTableId());
			if (grantedMode > MODE_FREE) {
				if (tableLock.isCompatible(grantedMode, mode)) {
					return RESULT_FOUR;
				}
				// The held table mode and the request merge, e.g. granted IX plus requested S
				// gives X.
				lockMode = TableLock.combineModes(grantedMode, mode);
				newLock = true;
			}
		}
		/* try to lock the jobject with the computed mode */
		int result = lockRow(curTxn, key, lockMode, wait);
		if ((newLock) && (result == RESULT_GRANTED)) {
			result = RESULT_SIX;
			// A merged S or X becomes the table mode only when the conflict check is off. The row
			// locks of that table are then dropped, since the table lock covers them.
			if ((lockMode == MODE_S || lockMode == MODE_X) && !checkConflict) {
				updateTableMode(curTxn, key.getTableId(), lockMode);
				releaseRowLocks(curTxn, key.getTableId());
			}
		}
		return result;
	}

	public int lockConvert(transxnBase txn, LockKey key, byte mode, boolean wait)
		throws dbexcpException {
		return lockConvert(txn, key, mode, wait, true);
	}

	public int tryLock(transxnBase txn, LockKey key, byte mode, boolean lockTO)
		throws dbexcpException {
		return acquire(txn, key, mode, lockTO);
	}

	public byte getGrantedMode(transxnBase txn, int tableId) {
		byte mode = txn.getGrantedTableLockMode(tableId);
		// NO_MODE is reported to callers as FREE.
		if (mode != (byte)NO_MODE) {
			return mode;
		}
		return MODE_FREE;
	}

	public boolean conflicts(byte reqMode, byte grantedMode)
		throws dbexcpException {
		/* a conflict with free on the granted mode is an error */
		if (grantedMode == (byte)NO_MODE) {
			throw new dbexcpException(84003);
		}
		/* an error code of zero means no conflict */
		int result;
		// compareModes returns 1 when the granted mode covers the request. It returns -1 for an
		// upgrade it does not allow, e.g. requested X over granted IS, and that is reported as
		// 84004.
		if ((result = TableLock.compareModes(grantedMode, reqMode)) > 0) {
			return true;
		}
		if (result < 0) {
			throw new dbexcpException(84004);
		}
		return false;
	}

	public byte getLockMode(LockKey key) {
		// getLockHead raises the entry's reference count, so every non-null result must be handed
		// back to releaseLockHead.
		LockEntry entry = (LockEntry) getLockHead(key);
		if (entry == null) {
			return MODE_FREE;
		}
		byte mode = entry.getLockMode();
		releaseLockHead(key, entry);
		return mode;
	}

	/**
	 * Check if two lock keys have a common holder.
	 *
	 * @param <code>key1</code>
	 * 			The <code>LockKey</code> to check.
	 * @param <code>key2</code>
	 * 			The <code>LockKey</code> to check.
	 * @return <code>boolean</code>
	 *			True if they all have a common holder.
	 * @exception <code>dbexcpException</code> thrown
	 */
	public boolean shareOwner(LockKey key1, LockKey key2)
		throws dbexcpException {
		LockEntry entry1 = (LockEntry) getLockHead(key1);
		if (entry1 == null) {
			return false;
		}

		LockEntry entry2 = (LockEntry) getLockHead(key2);
		if (entry2 == null) {
			releaseLockHead(key1, entry1);
			return false;
		}

		collxnIEnumerator keyEnum = entry1.getHolders().elements();
		while (keyEnum.hasMoreElements()) {
			Object holder1 = keyEnum.nextElement();

			collxnIEnumerator keyEnum2 = entry2.getHolders().elements();
			while (keyEnum2.hasMoreElements()) {
				// Holders are compared by identity.
				if (holder1 == keyEnum2.nextElement()) {
					releaseLockHead(key1, entry1);
					releaseLockHead(key2, entry2);
					return true;
				}
			}
		}
		releaseLockHead(key1, entry1);
		releaseLockHead(key2, entry2);
		return false;
	}

	public void changeMode(transxnBase txn, LockKey key, byte grantedMode, byte newMode) {
		LockEntry lock = (LockEntry) getLockHead(key);
		if (lock == null) {
			return;
		}
		// The entry's monitor serializes the conversion with other users of the same entry.
		synchronized (lock) {
			lock.convertLock(txn, key, grantedMode, newMode);
			releaseLockHead(key, lock);
		}
	}

	public void release(transxnBase txn, LockKey key, byte lockMode) {
		// A null result means releaseHead already removed the entry and its grant, or there was
		// nothing to release.
		LockOperations entry = releaseHead(txn, key, lockMode);
		if (entry == null) {
			return;
		}
		entry.unlock(txn, key, lockMode);
		releaseLockHead(key, entry);
	}

	/**
	 * Unlock all locks currently held.
	 *
	 * @param <code>txn</code>
	 *			The transxnBase object to unlock all locks for.
	 * @exception dbexcpException thrown
	 */
	public void releaseAll(transxnBase txn) throws dbexcpException {
		collxnIEnumerator keyEnum = txn.getLockKeyEnum();
		while (keyEnum.hasMoreElements()) {
			LockKey lockKey = (LockKey) keyEnum.nextElement();
			// UNLOCK_MODE drops each key whatever mode was held.
			release(txn, lockKey, UNLOCK_MODE);
		}
	}

	/**
	 * Return the <code>String</code> representation of the current Lock Manager
	 * contents.
	 *
	 * @return <code>String</code> representation of the current Lock Manager contents.
	 */
	public synchronized String toString() {
		int total = 0;
		int modeCount[] = new int[MODE_COUNT];
		StringBuffer stringBuf = new StringBuffer();
		try {
			collxnIEnumerator keyEnum = lockTable.keys();
			while (keyEnum.hasMoreElements()) {
				LockKey key = (LockKey) keyEnum.nextElement();
				LockEntry entry = (LockEntry) lockTable.get(key);
				stringBuf.append("\n " + total++ + ":");
				stringBuf.append("\n    lock   : " + entry + "\n");
				// The lock mode indexes the counters, so it must lie in 0..MODE_X.
				modeCount[entry.getLockMode()]++;
			}
			stringBuf.append("\n Total lock count: " + total + " [ ");
			for (int m = 0; m < MODE_COUNT; m++) {
				stringBuf.append(modeCount[m] + " ");
			}
			stringBuf.append("]");
		}
		catch (dbexcpException e) {
			stringBuf.append("\n GOT exception: " + e.getMessage());
		}
		return stringBuf.toString();
	}

	/**
	 * Return the number of key active key/value associations in the
	 * Lock Hashtable.
	 *
	 * @return <code>int</code> number of locks set.
	 */
	public int getLockCount() {
		return lockTable.size();
	}

	/**
	 * Returns true if a table chain head exists in the Lock Manager for
	 * the given table id.
	 *
     * @param <code>tableId</code>
     * 			The <code>int</code> table id.	
	 * @return <code>boolean</code>
	 *	True if table chain head exists.
	 */
	public boolean hasTableChain(int tableId) {
		return (tableChains.get(tableId) == null) ? false : true;
	}

	/**
	 * Return <code>Boolean</code> if a key has entry associated with it and
	 * the entry reports a conflict for the transaction.
	 *
	 * @param <code>transxnBase</code>
	 * 			The Transaction object to lock.
	 * @param <code>LockKey</code>
	 * 			The key to <code>LockKey</code> object who's presence is being
     *          investigated.
	 * @return <code>Boolean</code> if the key is found.
	 * @exception <code>dbexcpException</code> thrown
	 */
	public boolean isHeld(transxnBase txn, LockKey key)
		throws dbexcpException {
		LockEntry entry = (LockEntry) getLockHead(key);
		if (entry == null) {
			return false;
		}
		boolean held = entry.hasIndexConflict(txn, key);
		releaseLockHead(key, entry);
		return held;
	}

	/**
	 * Return <code>true</code> if a key has entry associated with it.
	 *
	 * @param <code>LockKey</code>
	 * 			The key to <code>LockKey</code> object who's presence is being
     *          investigated.
	 * @return <code>Boolean</code> if the key is found.
	 * @exception <code>dbexcpException</code> thrown
	 */
	public boolean unlockIfFree(LockKey key) throws dbexcpException {
		LockEntry entry = (LockEntry) getLockHead(key);
		if (entry == null) {
			return false;
		}
		// The net reference count is unchanged, but releaseLockHead removes the entry if it has no
		// users and no holders. The result is true whenever an entry existed.
		releaseLockHead(key, entry);
		return true;
	}

	/**
	 * To be called when local lock space is getting exhausted.
	 * Obtains a table lock and then unlocks the row locks of that table.
	 *
	 * @param <code>transxnBase</code>
	 * 			The Transaction object to lock.
	 * @param <code>LockKey</code>
	 * 			The key to <code>LockKey</code> object.
	 * @param <code>boolean</code>
	 * 			The <code>wait</code> flag to wait on the lock if true.
	 * @return <code>Boolean</code> true if the escalation was successful.
	 * @exception <code>dbexcpException</code> thrown
	 */
	private boolean escalate(transxnBase txn, LockKey key, boolean wait)
		throws dbexcpException {
		int tableId = key.getTableId();
		byte mode = getTableMode(txn, tableId);

		// A held S or X table lock already covers every row, so there is nothing to escalate.
		if (mode == MODE_S || mode == MODE_X) {
			return true;
		}

		// IX escalates to X; anything else escalates to S.
		byte newMode = TableLock.requiredTableMode(mode);
		if (lockRow(txn, key.copyKey(), newMode, wait) != RESULT_GRANTED) {
			return false;
		}
		// The table mode is recorded, and row locks released, only after the table lock is
		// granted, so the rows are never left uncovered.
		updateTableMode(txn, tableId, newMode);
		releaseRowLocks(txn, tableId);
		return true;
	}

	/**
	 * To be called when a table lock has been obtained.
	 * Release all the row locks of the table.
	 *
	 * @param <code>transxnBase</code>
	 * 			The Transaction object to lock.
	 * @param <code>tableId</code>
	 * 			The table Id value.
	 * @exception <code>dbexcpException</code> thrown
	 */
	private void releaseRowLocks(transxnBase txn, int tableId)
		throws dbexcpException {
		collxnIEnumerator keyEnum = txn.getLockKeyEnum();
		while (keyEnum.hasMoreElements()) {
			LockKey lockKey = (LockKey) keyEnum.nextElement();
			// Table-lock keys and rows of other tables are kept.
			if (!lockKey.isTableLock() && tableId == lockKey.getTableId()) {
				release(txn, lockKey, UNLOCK_MODE);
			}
		}
	}

	/**
	 * Lock an entry that is already present in the lock table.
	 *
	 * @param <code>transxnBase</code>
	 * 			The Transaction object to lock.
	 * @param <code>LockKey</code>
	 * 			The key to <code>LockKey</code> object.
	 * @return <code>int</code> the lock result.
	 * @exception <code>dbexcpException</code> thrown
	 */
	private int acquire(transxnBase txn, LockKey key, byte mode, boolean wait) throws dbexcpException {
		// Precondition: an entry for the key must already exist. A missing one fails at
		// entry.lock.
		LockOperations entry = getLockHead(key);
		int result = RESULT_NONE;
		try {
			// The finally block returns the reference taken above even if lock throws.
			result = entry.lock(txn, key, mode, wait, true);
		}
		finally {
			releaseLockHead(key, entry);
		}
		if (result == RESULT_NONE) {
			throw new dbexcpException(84001);
		}
		return result;
	}

	/**
	 * Every non-null result must be paired with releaseLockHead. The raised count keeps
	 * releaseHead and releaseLockHead from removing an entry that is still in use.
	 */
	private synchronized LockOperations getLockHead(LockKey key) {
		LockOperations entry = (LockOperations) lockTable.get(key);
		if (entry != null) {
			entry.addRefCount(1);
		}
		return entry;
	}

	private synchronized LockOperations getOrCreateLockHead(LockKey key, transxnBase txn,
		byte mode) {
		LockOperations entry = null;

		if (key.isTableLock()) {
			// A null result means the spare was stored and the lock granted at creation, so the
			// caller gets null. Otherwise the existing entry is returned with its reference count
			// raised.
			entry = (LockOperations) lockTable.putDupsNotReplaced(key, tableLock);
			if (entry == null) {
				tableLock.applyGrant(txn, key, mode, null);
				tableLock = new TableLock();
			}
			else {
				entry.addRefCount(1);
			}
		}
		else {
			entry = (LockOperations) lockTable.putDupsNotReplaced(key, rowLock);
			if (entry == null) {
				rowLock.applyGrant(txn, key, mode, null);
				rowLock = new LockEntry();
			}
			else {
				entry.addRefCount(1);
			}
		}
		return entry;
	}

	private synchronized LockOperations releaseHead(transxnBase txn, LockKey key, byte mode) {
		LockEntry entry = null;

		entry = (LockEntry) lockTable.get(key);
		// Fast path: with no other user and at most one lock on the entry, it can be removed here
		// under the manager's monitor.
		if ((entry != null) && (entry.getRefCount() == 0) &&
			(entry.getLockCount() <= 1)) {
			GrantedLock lockGrant = txn.getLockGranted(key);
			if (lockGrant == null) {
				return null;
			}
			// Removal happens for UNLOCK_MODE, or when the single hold is in the mode being
			// released, e.g. one X hold released with X.
			if ((mode == UNLOCK_MODE) ||
				((lockGrant.getHoldCount() == 1) &&
						(mode == lockGrant.strongestMode()))) {
				// This removes the entry just looked up. The method's monitor keeps other
				// lockTable calls from running in between.
				lockTable.removeAtCurrentPosition();
				entry.removeGrant(txn, key, lockGrant);
				entry = null;
			}
		}
		// Otherwise the caller gets the entry with a reference, and must unlock it and then call
		// releaseLockHead.
		if (entry != null) {
			entry.addRefCount(1);
		}
		return entry;
	}

	private synchronized void releaseLockHead(LockKey key, LockOperations entry) {
		entry.addRefCount(-1);
		// The entry leaves the table only when nobody references it and nobody holds it.
		if ((entry.getRefCount() == 0) && (entry.getLockCount() == 0)) {
			lockTable.remove(key);
		}
	}

	// ******************************************
	//    Internal (private) lock routines
	// ******************************************

	private byte getTableMode(transxnBase txn, int tableId) {
		return txn.getGrantedTableLockMode(tableId);
	}

	private int lockRow(transxnBase txn, LockKey key, byte mode, boolean wait)
		throws dbexcpException {
		LockOperations entry = getOrCreateLockHead(key, txn, mode);
		// Null means a new entry was created with the lock already granted.
		if (entry == null) {
			return RESULT_GRANTED;
		}
		int result = RESULT_NONE;
		try {
			result = entry.lock(txn, key, mode, wait, false);
		}
		finally {
			releaseLockHead(key, entry);
		}
		if (result == RESULT_NONE) {
			throw new dbexcpException(84000);
		}
		return result;
	}

	/**
	 * Simple routine to calculate the number of currently held transaction
	 * locks.
	 *
	 * @param txn the transxnBase value
	 * @return int
	 */
	private int countTxnLocks(transxnBase txn) {
		return txn.getTxnLockCount();
	}

	/**
	 * Update the lock mode recorded in the transaction's locked tables for
	 * the given table.  It is also called as a result of lock escalation.
	 *
	 * @param <code>transxnBase</code>
	 * 			The Transaction object to lock.
	 * @param <code>tableId</code>
	 * 			The table id of the object that needs to be updated.
	 * @param <code>mode</code>
	 * 			The new lock mode requested.
	 */
	private void updateTableMode(transxnBase txn, int tableId, byte mode) {
		collxnVector tables = txn.getTabsLockedCollxn();
		for (int ik = 0, limit = tables.size(); ik < limit; ik++) {
			StorageInfo localTuple = (StorageInfo) tables.elementAt(ik);
			// The table id is compared with the root page number, and every matching entry is
			// updated.
			if (localTuple.getRootPageNum() == tableId) {
				localTuple.setLockMode(mode);
			}
		}
	}

	public collxnIEnumerator getTableChains() {
		return tableChains.elements();
	}

	/**
	 * Link the table chain into the list of locks.
	 */
	synchronized void linkChain(LockKey key, LockEntry entry) {
		// Keys without a table row pointer are not chained.
		if (key.getTable() == null) {
			return;
		}
		// A non-null next means the entry is already in a chain. It is reported and left as it is.
		if (entry.getNext() != null) {
			System.out.println(
				"Error next is not null: " + key + "  Mode: "
					+ entry.getLockMode());
			return;
		}
		TableChainHead chainEntry = null;

		int rootPageNum = key.getTable().getPageId();
		// Chains are keyed here by the page id of the key's table.
		if ((chainEntry = (TableChainHead) tableChains.get(rootPageNum)) == null) {
			/* adding a new table chain */
			chainEntry = new TableChainHead(rootPageNum, key.getTableId());
			// For the first entry, the head and the entry form a two-node ring.
			entry.setNext(chainEntry);
			entry.setPrev(chainEntry);
			chainEntry.setNext(entry);
			chainEntry.setPrev(entry);
			tableChains.put(rootPageNum, chainEntry);
		}
		else {
			/* adding a row chain */
			entry.setNext(chainEntry.getNext());
			entry.setPrev(chainEntry);
			// chainEntry.getNext() still returns the old first entry here, so the head's next must
			// be changed last.
			chainEntry.getNext().setPrev(entry);
			chainEntry.setNext(entry);
		}
	}

	/**
	 * Add the chain head to the list of locks. If a chain head already
	 * exists for this table, it returns.
	 */
	public synchronized void addChainHead(LockKey key, int tableId, TableChainHead chainEntry) {
		// An existing head for this id is left untouched, and the new one is not linked.
		if (tableChains.get(tableId) != null) {
			return;
		}

		// The table lock entry must exist. The head is spliced into its ring right after it.
		LockEntry tableLock = (LockEntry) getLockHead(key);

		if (chainEntry == null) {
			chainEntry = new TableChainHead(tableId, key.getTableId());
		}
		tableChains.put(tableId, chainEntry);

		if (tableLock.getNext() == null) {
			tableLock.setNext(chainEntry);
			tableLock.setPrev(chainEntry);
			chainEntry.setNext(tableLock);
			chainEntry.setPrev(tableLock);
		}
		else {
			chainEntry.setPrev(tableLock);
			chainEntry.setNext(tableLock.getNext());
			tableLock.getNext().setPrev(chainEntry);
			tableLock.setNext(chainEntry);
		}
		releaseLockHead(key, tableLock);
	}


	/**
	 * Remove the given entry from an entry chain. If it is a row, remove just the
	 * entry. If the entry is a table, remove the whole table chain. If the chain
	 * is empty after removing the entry, remove the chain head from the table
	 * chains and return it.
	 */
	public TableChainHead removeFromChain(transxnBase txn, LockEntry entry, collxnIntToObjHashtable pageWaiters, GrantedLock grant) {
		// A null next means the entry is in no chain.
		if (entry.getNext() == null) {
			return null;
		}

		synchronized(this) {
			if (grant.getLockKey().isTableLock()) {
				/* remove the table chain */
				TableChainHead removedChain = null;
				// Every other node in a table lock's ring is taken to be a TableChainHead, and
				// each one is removed from tableChains.
				collxnDoubleLinkNode tempEntry = entry.getNext();
				while (tempEntry != entry) {
					tableChains.remove(((TableChainHead)tempEntry).getChainKey());
					tempEntry = tempEntry.getNext();
				}
				// The ring is broken at the entry. The node after it is returned, with its prev
				// and the last node's next cleared.
				removedChain = (TableChainHead) entry.getNext();
				entry.getNext().setPrev(null);
				entry.getPrev().setNext(null);
				entry.setNext(null);
				entry.setPrev(null);
				return removedChain;
			}
			else {
				/* remove the entry from the chain */
				TableChainHead removedChain = null;
				// Next equal to prev means the ring holds only this entry and its head, so the
				// chain becomes empty.
				if (entry.getNext() == entry.getPrev()) {
					removedChain = (TableChainHead) entry.getNext();
					tableChains.remove(removedChain.getChainKey());

					GrantedLock removedGrant = null;

					/* if write locks are held, re-add the chain */
					if (pageWaiters == null) {
						// Under a held X table lock, the head is linked back in under a copy of
						// the grant's key. Otherwise it is detached.
						if (txn.getGrantedTableLockMode(grant.getLockKey()
							.getTableId()) == MODE_X) {
							addChainHead(grant.getLockKey().copyKey(), removedChain.getChainKey(), removedChain);
						}
						else {
							removedChain.setNext(null);
							removedChain.setPrev(null);
						}
					}
					else {
						removedChain.setNext(null);
						removedChain.setPrev(null);
					}
				}
				else {
					entry.getNext().setPrev(entry.getPrev());
					entry.getPrev().setNext(entry.getNext());
				}

				entry.setNext(null);
				entry.setPrev(null);
				// The grant is queued by the page id of its row. The first grant for a page
				// becomes the map head, and later ones are inserted right after that head.
				if (pageWaiters != null) {
					/* add the grant to the waiters list of its page */
					RowPointer tuple = grant.getLockKey().getTable();
					if (tuple != null) {
						GrantedLock pageWaitersHead =
							(GrantedLock) pageWaiters.get(tuple.getPageId());
						if (pageWaitersHead == null) {
							pageWaiters.put(tuple.getPageId(), grant);
						}
						else {
							grant.setPrev(pageWaitersHead);
							if (pageWaitersHead.getNext() != null) {
								grant.setNext(pageWaitersHead.getNext());
								pageWaitersHead.getNext().setPrev(grant);
							}
							// This link is set last, since the lines above still read the head's
							// old next.
							pageWaitersHead.setNext(grant);
						}
					}
				}
				return removedChain;
			}
		}
	}

	/**
	 * Get the current transaction, or null if there is none.
	 */
	private transxnBase currentTxn() {
		return transxnManager.getTxnManager().getCurrentTransaction();
	}
}
