package com.taldevex.lock;

import com.taldevex.backup.backupManager;
import com.taldevex.collxn.collxnDoubleLinkNode;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;

public class LockEntry extends collxnDoubleLinkNode implements LockOperations, LockModes {
	// transactions holding this lock
	private collxnVector holders = new collxnVector();
	// LockWaiter entries of transactions waiting for this lock
	private collxnVector waiters = collxnVector.m_nullVector;
	// current granted lock mode
	private byte lockMode;
	// number of lock holders
	private int lockCount;
	// reference count
	private int refCount = 0;
	private collxnVector indices;	// slots granted in mode 5
	private int reserved;
	private LockKey firstLockKey;
	// wait-for path used by deadlock detection
	private collxnVector deadlockBases;
	private collxnVector deadlockLocks;
	// requested mode (row) against current mode (column):
	// 1 compatible, 0 compatible unless the slot is indexed, -1 conflicting
	protected static int compatMatrix[][] = {
		{1, 1, 1, 1, 1, 1, 1},
		{1, 1, 1, 1, -1, -1, -1},
		{1, 1, 1, -1, -1, -1, -1},
		{1, 1, -1, 1, -1, -1, -1},
		{1, -1, -1, 1, -1, -1, -1},
		{1, -1, -1, -1, -1, 0, -1},
		{1, -1, -1, -1, -1, -1, -1}
	};

	/**
	 * returns current lock count
	 */
	public final int getLockCount() {
		return lockCount;
	}

	/**
	 * returns current lock mode
	 */
	public final byte getLockMode() {
		return lockMode;
	}

	/**
	 * sets the lock mode
	 * @param mode new lock mode
	 */
	protected final void setLockMode(byte mode) {
		lockMode = mode;
	}

	/**
	  * returns collxnVector of lock holders
	  */
	public collxnVector getHolders() {
		return holders;
	}

	/**
	 * returns the lock's reference count
	 */
	public final int getRefCount() {
		return refCount;
	}

	/**
	 * this method is used to increment or decrement the reference count
	 * @param adjust amount added to the reference count
	 */
	public final void addRefCount(int adjust) {
		refCount += adjust;
	}

	/**
	 * This method converts one lock mode to another lock mode
	 * @param txn transaction holding the lock
	 * @param key lock key
	 * @param currentMode lock mode to convert from
	 * @param newMode lock mode to convert to
	 */
	public synchronized void convertLock(transxnBase txn, LockKey key,
		byte currentMode, byte newMode) {
		// first get the granted lock and check the lock mode
		GrantedLock glock = getGrantedLock(txn, key);
		if (glock == null)
			return;
		if (!glock.convertHold(currentMode, newMode))
			return;
		// update lock mode
		updateLockMode(key, currentMode, glock.strongestMode());
		wakeWaiters(currentMode);
	}

	/**
	 * This method acquires a lock
	 * @param txn requesting transaction
	 * @param key lock key
	 * @param lockmode lock mode requested
	 * @param wait true if waiting for lock is allowed
	 * @param waitFront true if duplicate of this lock request might already
	 * exist and thus waiting for it will prevent new locks from being granted.
	 * Will insert this duplicate at the front of queue.
	 */
	public int lock(transxnBase txn, LockKey key,
		byte lockmode, boolean wait, boolean waitFront) throws dbexcpException {
		GrantedLock glock = getGrantedLock(txn, key);
		// check if we already hold this lock
		if (glock != null) {
			// A transaction already holding mode 6 needs no further lock on this entry.
			if (glock.strongestMode() == 6)
				return 4;
			// A repeat mode 5 request for a slot this transaction already has indexed returns at
			// once.
			if (lockmode == 5 && lockMode == 5) {
				// the slot is already held in mode 5
				Integer slot = new Integer(key.getSlot());
				if (glock.getIndices().indexOf(slot) != -1)
					return 4;
			}
		}
		// if the user doesn't want to wait then just try
		if (wait == false) {
			// With no waiting, one compatibility check under the monitor decides the result.
			synchronized(this) {
				if (tryGrant(txn, key, lockmode, waitFront, glock))
					return 1;
				return 5;
			}
		}
		try {
			// Each pass waits under this monitor, then does deadlock checks outside it, so lock
			// order between entries is never held nested across the check.
			for (;;) {
				// begins a block where deadlock data is saved for checking outside of synch block
				collxnVector saveDeadlockBases = null;
				collxnVector saveDeadlockLocks = null;
				synchronized(this) {
					// the wait-for path is cleared whatever the outcome
					try {
						int status = waitForLock(txn, key, lockmode, waitFront, glock);
						if (status == -2)
							throw new dbexcpException(25039);
						if (status == -3)
							throw new dbexcpException(25038);
						if (status != 7) {
							txn.setWaitingLock(null);
							return status;
						}
						// A transaction marked as victim by another thread abandons its request
						// and wakes the others so they re-check.
						if (txn.getDeadlockVictim() != null) {
							txn.setWaitingLock(null);
							removeWaiter(txn);
							notifyAll();
	   						throw new dbexcpException(84005);
						}
						// The path is copied because deadlockBases and deadlockLocks are shared
						// per entry and cleared in the finally below.
						saveDeadlockBases = new collxnVector(deadlockBases.size());
						saveDeadlockBases.addElements(deadlockBases);
						saveDeadlockLocks = new collxnVector(deadlockLocks.size());
						saveDeadlockLocks.addElements(deadlockLocks);
					} finally {
						if (deadlockBases != null) {
							deadlockBases.removeAllElements();
							deadlockLocks.removeAllElements();
						}
					}
				}
				// The wait-for path is re-validated under each lock on it; if any edge changed
				// since detection, the loop retries instead of picking a victim.
				if (!dumpDeadlock(saveDeadlockBases, saveDeadlockLocks))
					continue;
				// The victim is the path member with the lowest update count, so the least work is
				// rolled back.
				transxnBase victim = pickVictim(saveDeadlockBases);
				if (victim == txn) {
					synchronized(this) {
						txn.setWaitingLock(null);
						removeWaiter(txn);
				 		notifyAll();
   						throw new dbexcpException(84005);
					}
				}
				// mark the victim and wake the lock it is waiting for
				LockEntry vlock = victim.getWaitingLock();
				if (vlock == null)
					continue;	// try again
				// The victim must still be waiting on vlock and must not already be marked;
				// otherwise the state moved and the loop retries.
				synchronized(vlock) {
					if (vlock != victim.getWaitingLock())
						continue;
					if (!victim.setDeadlockVictim(victim))
						continue;
					vlock.notifyAll();
					// wait for victim to remove itself
					synchronized(vlock) {
						if (vlock != victim.getWaitingLock())
							continue;
						try {
							// Bounded wait lets this thread retry if the victim never removes
							// itself.
							vlock.wait(10000);
						} catch (InterruptedException e) {
								System.out.println("Lock Wait interrrupted " +
									Thread.currentThread().getName());
						}
					}
				}
			}
		} finally {
			// Whatever the outcome, the transaction leaves with no victim mark and no waiting
			// lock, so later deadlock checks do not see stale edges.
			txn.setDeadlockVictim(null);
			txn.setWaitingLock(null);
		}
	}

	/**
	 * this method releases locks previously acquired
	 * @param txn transaction holding the lock
	 * @param key lock key
	 * @param lockMode lock mode to release, -6 releases every hold
	 */
	public synchronized void unlock(transxnBase txn, LockKey key, byte lockMode) {
		GrantedLock glock = getGrantedLock(txn, key);
		if (glock == null)
			return;
		byte currentMode = lockMode;
		// -6 releases every hold, so check against the strongest mode held
		if (lockMode == -6)
			currentMode = glock.strongestMode();
		else if (!glock.releaseHold(lockMode, key.getSlot()))
			return;
		// Holder removal runs before updateLockMode because that method relies on lockCount
		// reaching zero.
		releaseHolder(txn, key, lockMode, glock);
		updateLockMode(key, currentMode, glock.strongestMode());
		wakeWaiters(lockMode);
	}

	/**
	 * grants a lock of the specified lockmode and updates information
	 * lock is already granted here so no tests are necessary
	 * @param txn transaction receiving the lock
	 * @param key lockkey
	 * @param lockMode lock mode granted
	 * @param glock granted lock of the transaction
	 */
	public void grantLock(transxnBase txn, LockKey key, byte lockMode, GrantedLock glock) {
		// now grant lock and insert transaction in lock holders list
		txn.putLockGranted(key, glock, this, lockMode);
		// A transaction appears at most once in holders; lockCount counts distinct holders, not
		// holds.
		if ((holders.size() == 0)||(holders.indexOf(txn) == -1)) {
			holders.addElement(txn);
			lockCount++;
		}
		// assign first lock key
		if (firstLockKey == null)
			firstLockKey = key;
	}

	protected LockWaiter findWaiter(transxnBase txn) {
		for (int i = 0; i < waiters.size(); ++i) {
			LockWaiter w = (LockWaiter)waiters.elementAt(i);
			if (w.getTransactionId() == txn.getTransactionId())
				return w;
		}
		return null;
	}

	protected int findWaiterIndex(transxnBase txn) {
		for (int i = 0; i < waiters.size(); ++i) {
			LockWaiter w = (LockWaiter)waiters.elementAt(i);
			if (w.getTransactionId() == txn.getTransactionId())
				return i;
		}
		return -1;
	}

	private boolean tryGrant(transxnBase txn, LockKey key, byte lockmode, boolean waitFront, GrantedLock glock) {
		if (isCompatible(txn, lockmode, key, glock)) {
			// remove transaction from waiters vector
			removeWaiter(txn);
			byte oldMode = lockMode;
			applyGrant(txn, key, lockmode, glock);
			// granting mode 5 over mode 4 may let waiters proceed
			if ((oldMode == 4) && (lockmode == 5) && (waiters.size() != 0))
				wakeWaiters(lockmode);
			if ((oldMode == 5)&&(lockmode == 6)) {
				// upgrade from mode 5 to mode 6: slot indices are no longer needed
				glock.setIndices(null);
				indices = null;
			}
			return true;
		}
		return false;
	}

	void applyGrant(transxnBase txn, LockKey key, byte lockmode, GrantedLock glock) {
		// now check whether to update lock type
		if (lockMode < lockmode) {
			setLockMode(lockmode);
		}
		grantLock(txn, key, lockmode, glock);
		if (lockmode == 6)	// register lock with the lock manager
			LockManager.getInstance().registerLock(key, this);
		addIndex(key, lockmode);
	}

	/**
	 * True when another holder has this key's slot in mode 5 and the caller's granted lock does
	 * not.
	 */
	synchronized boolean hasIndexConflict(transxnBase txn, LockKey key) throws dbexcpException  {		
		if (indices == null)
			return false;
		if (indices.size() == 0)
			return false;
		// create an Integer object
		Integer slot = new Integer(key.getSlot());
		// conflict when the slot is indexed here but not in
		// this transaction's granted lock
		if (indices.indexOf(slot) != -1) {
			GrantedLock glock = getGrantedLock(txn, key);
			if (glock.getIndices().indexOf(slot) == -1)
				return true;
		}
		return false;
	}

	protected void wakeWaiters(byte lockMode) {
		// if there are no waiters, there's no point to do all this stuff
		if (waiters.size() == 0)
			return;
		// Waiters are woken only when the new state may let one proceed: free lock, release of
		// mode 4, a mode 5 lock, or a single holder in mode 3 or 4.
		if ((this.lockMode == 0)||(lockMode == 4)||(this.lockMode == 5)||
			((lockCount == 1)&&(this.lockMode == 3||this.lockMode == 4))) {
			// by calling notify we are forcing all threads waiting
			// on lock controlled by current semaphore to wake up
			// and re-try lock request
			notifyAll();
		}
	}

	public String toString() {
	String result = null;

		try {
			result = firstLockKey + "\n"
			+ "    Lock Mode " + lookupModeName(lockMode)
			+ "   Lock Count: " + lockCount
			+ "   Ref Count: " + refCount
			+ "\n"
			+ "      Holders(" + lockCount + "): ";

			// now list holders
			collxnIEnumerator e = holders.elements();
			while (e.hasMoreElements()) {
				// collxnVector of transactions
				transxnBase txn = (transxnBase)e.nextElement();
				// append id
				result += " " + txn.getTransactionId();
			}
			// if indices exist append them
			result += "\n"
			+ "      Indices("
			+ ((indices == null)?  0: indices.size())
			+ "): ";
			if (indices != null) {
				e = indices.elements();
				while (e.hasMoreElements()) {
					Integer i = (Integer)e.nextElement();
					result += " " + i;
				}
			}
			// lastly list all waiters if any
			result += "\n"
			+ "      Waiters(" + waiters.size() + "): ";

			// waiters with mode 5 also show their slot
			e = waiters.elements();
			while (e.hasMoreElements()) {
				LockWaiter w = (LockWaiter)e.nextElement();
				result += " " + w.getTransactionId();
				result += "(Lock Mode " + lookupModeName(w.getLockMode()) + (
					(w.getLockMode() == 5) ?  "(" + w.getSlot() + ")": "")
					+ ")";
			}
		} catch (dbexcpException e) {
			System.out.println("toString() encountered exception " + e);
		}
		return result;
	}

	/**
	 * Example: with lockCount 2, lockMode 4, releasing mode 4 and newMode 0 sets the mode to 3.
	 */
	protected void updateLockMode(LockKey key, byte lockModeToCheck, byte newMode) {
		// recompute the granted mode after a release or conversion
		if (lockCount == 0)
			lockMode = 0;
		else if (lockModeToCheck < lockMode)
			return;
		else if (lockModeToCheck == 5 && indices != null && indices.size()!=0)
			return;
		else if ((lockModeToCheck != 4 && lockModeToCheck != 6) || newMode == 0)
			lockMode = 3;
		else
			lockMode = newMode;
	}

	public boolean isCompatible(transxnBase txn, byte lockmode, LockKey key, GrantedLock glock) {
		// if there are no lock holders, it's guaranteed success
		if (lockCount == 0)
			return true;
		// the only holder is the requesting transaction
		if ((lockCount == 1)&&(holders.elementAt(0) == txn))
			return true;
		// must lock on lock modes
		if (compatMatrix[lockmode][lockMode] == 1) {
			// a transaction already holding this lock is granted
			if (indexOfHolder(txn) != -1)
				return true;
			// we need to see if there are any locks waiting
			// if the first one requires mode 5 or stronger, then we can't
			// give a new lock
			boolean isWaiterIXBlock = (!waiters.isEmpty()) &&
				(((LockWaiter)waiters.elementAt(0)).getLockMode() >= 5);
			if (!isWaiterIXBlock)
				return true;
		} else if (compatMatrix[lockmode][lockMode] == 0) {
			// granted if the slot is not on the list of indexed slots
			if (indices != null &&
				indices.indexOf(new Integer(key.getSlot())) == -1)
				return true;
		}
		return false;
	}

	protected int indexOfHolder(transxnBase txn) {
		return holders.indexOf(txn);
	}

	protected int getWaiterCount() {
		return waiters.size();
	}

	private void removeIndex(LockKey key, byte lockMode, GrantedLock glock) {
		if (lockMode==5) {
			// remove the slot of the released mode 5 hold
			indices.removeElement(new Integer(key.getSlot()));
		} else if (lockMode == -6) { // remove every slot of the granted lock
			// A full release drops every slot the transaction held in mode 5 from the shared index
			// list.
			collxnVector indexes = glock.getIndices();
			int indexesSize = indexes.size();
			for (int i = 0; i < indexesSize; ++i) {
				indices.removeElement(indexes.elementAt(i));
			}
		}
	}

	// record the slot of a mode 5 grant
	protected void addIndex(LockKey key, byte lockMode) {
		if (lockMode==5) {
			if (indices == null)
				indices = new collxnVector();
			indices.addElement(new Integer(key.getSlot()));
		}
	}

	private void addWaiterFirst(LockWaiter w) {
		if (waiters == collxnVector.m_nullVector)
			waiters = new collxnVector();
		//need to insert this element at the head of the queue
		waiters.insertElementAt(w, 0);
	}

	/**
	 * A retrying transaction keeps its existing waiter record, so its start time and queue
	 * position survive repeated passes.
	 */
	private LockWaiter getOrAddWaiter(transxnBase txn, byte lockmode, LockKey key, boolean waitFront) {
		if (waiters == collxnVector.m_nullVector)
			waiters = new collxnVector();
		LockWaiter w = findWaiter(txn);
		if (w == null) {
			w = new LockWaiter(txn, lockmode, key.getSlot(), waitFront);
			if (waitFront)
				addWaiterFirst(w);
			else
				waiters.addElement(w);
		}
		return w;
	}

	private void dumpLockInfo() {
	    try {
			StringBuffer sb = new StringBuffer(2000);
			collxnIEnumerator e = sessionManager.getSessionManager().getSessions().elements();
			sb.append("DumpLockInfo: \n");
			while (e.hasMoreElements()) {
				Session s = (Session)e.nextElement();
				sb.append("Sess: ");
				sb.append(s.getSessionId());
				sb.append("  ");
				sb.append(s.getSessionId());
				sb.append("  Txn: ");
				if (s.getTransaction() != null)
					sb.append(s.getTransaction().getTransactionId());
				sb.append("\n");
			}
			sb.append(LockManager.getInstance());
    		sessionManager.printErrorInfo(sb.toString());
	    } catch (dbexcpException e) { // diagnostics only, failures are ignored
	    } catch (Exception f) {
		}
	}

	private void removeHolder(transxnBase txn) {
		holders.removeElement(txn);
	}

	private int waitForLock(transxnBase txn, LockKey key,
		byte lockmode, boolean waitFront, GrantedLock glock) {
		LockWaiter w = null;

		for (;;) {
			if (tryGrant(txn, key, lockmode, waitFront, glock)) return 1;
			// block here until lock state changes
			try {
                // if deadlock victim but still in wait state
                // must be the same lock being blocked on otherwise would not be
                // in wait state for this lock
				if (txn.getDeadlockVictim() != null && txn.getWaitingLock() == this)
					return 7;	// retry lock acquisition
				// The waiter is queued and the cycle search run only on the first blocked pass.
				if (w == null)
				{
					w = getOrAddWaiter(txn, lockmode, key, waitFront);
					txn.setWaitingLock(this);
					if (deadlockBases == null) {
						deadlockBases = new collxnVector();
						deadlockLocks = new collxnVector();
					} else {
						deadlockBases.removeAllElements();
						deadlockLocks.removeAllElements();
					}
					deadlockBases.addElement(txn);
					deadlockLocks.addElement(this);
					if (detectCycle(deadlockBases, deadlockLocks)) {
						return 7;	// deadlock!
					}
				}
				// Timeout in seconds, measured from the waiter's first queueing, so a wake-up does
				// not reset the clock.
				long lockWaitTime = 1000 * sessionManager.getCurrentDatabase().getDbProps().getIntValue("locks.timeout");
				long waitTime = lockWaitTime - (System.currentTimeMillis() - w.getStartTime());
				if (waitTime <= 0)
				{
					// While a backup runs, the timeout is extended by a full period instead of
					// failing the request.
					if (!backupManager.getBackupManager().backupInProgress())
					{
						// Output lock information
						dumpLockInfo();
						removeWaiter(w.getTransaction());
						return -1;
					}
					else
					{
						// long wait on lock for backup to complete
						waitTime = 1000 * sessionManager.getCurrentDatabase().getDbProps().getIntValue("locks.timeout");
					}
				}

				wait(waitTime);
			} catch (InterruptedException ie) {
				System.out.println("Lock Wait interrrupted " + Thread.currentThread().getName());
			}
		}
	}

	private GrantedLock getGrantedLock(transxnBase txn, LockKey key) {
		if (txn == null) return null;
		return txn.getLockGranted(key);
	}

	private void releaseHolder(transxnBase txn, LockKey key,
		byte lockMode, GrantedLock glock) {
		removeIndex(key, lockMode, glock);
		if (glock.getHoldCount() == 0 || lockMode == -6) {
			txn.removeLockGranted(key);
			removeHolder(txn);
			//decrement count
			if (lockCount >= 1)
				--lockCount;
			else
				System.out.println("Lock Manager Error: release lock mc: " + lockCount);

		}
	}

	void removeGrant(transxnBase txn, LockKey key, GrantedLock glock) {
		txn.removeLockGranted(key);
		// A mode 6 grant on a linked entry is also released through the lock manager, which
		// registered it.
		if (glock.strongestMode() == 6 && getNext() != null)
			LockManager.getInstance().releaseLock(txn, this, null, glock);
	}

	private void removeWaiter(transxnBase txn) {
		int index = findWaiterIndex(txn);
		if (index >= 0)
			waiters.removeElementAt(index);
	}

	/**
	 * Depth-first search from the new waiter through holders that conflict with it and the locks
	 * those holders wait on; a cycle exists when the path returns to its first transaction.
	 */
	private boolean detectCycle(collxnVector deadlockBases, collxnVector deadlockLocks)
	{
		// deadlockLock element is the last dependency
		LockEntry deadlockLock = (LockEntry)deadlockLocks.elementAt(deadlockLocks.size() - 1);

		collxnVector saveHolders = new collxnVector(deadlockLock.holders.size());
		try {
			saveHolders.addElements(deadlockLock.holders);
		} catch (Exception e) {
			// a concurrent change of the holders is ignored
		}

		// now find the waiter info of the last transaction on the path
		LockWaiter deadlockWaiter = null;
		try {
			deadlockWaiter = deadlockLock.findWaiter((transxnBase)deadlockBases.elementAt(deadlockBases.size() - 1));
		} catch (Exception e) {
			return false;
		}
		if (deadlockWaiter == null)
			 return false;

		for (int i = 0; i < saveHolders.size(); ++i)
		{
			transxnBase txn = (transxnBase)saveHolders.elementAt(i);
			if (txn == null)
				continue;
			if (deadlockLock.conflicts(deadlockWaiter, txn))
			{
				// LockEntry that this txn is waiting for
				LockEntry waitingLock = txn.getWaitingLock();
				// a holder that starts the path closes the cycle
				int index = -1;
				if ((index = deadlockBases.indexOf(txn)) != -1)
				{
					if (index == 0)
					{
						// A path of one whose holder is itself is not a cycle.
						if (deadlockBases.size() == 1)
							continue;
						else
							return true; // Deadlock error!
					}
				}
				else if (waitingLock != null)
				{
					// process transaction which is waiting for the row
					// this transaction is waiting on
					deadlockBases.addElement(txn);
					deadlockLocks.addElement(waitingLock);
					if (detectCycle(deadlockBases, deadlockLocks))
						return true; // Deadlock error!
					// Backtrack so the shared path only holds the branch under test.
					deadlockBases.removeElementAt(deadlockBases.size()-1);
					deadlockLocks.removeElementAt(deadlockLocks.size()-1);
				}
			}
		}
		return false;
	}

	private transxnBase pickVictim(collxnVector deadlockBases)
	{
		transxnBase victim = null;
		transxnBase txn = null;
		int victimUpdateCount = Integer.MAX_VALUE;
		for (int i = 0; i < deadlockBases.size(); ++i)
		{
			txn = (transxnBase)deadlockBases.elementAt(i);
			if (txn.getUpdateCount() < victimUpdateCount)
			{
				victim = txn;
				victimUpdateCount = txn.getUpdateCount();
			}
		}
		return victim;
	}

	private boolean dumpDeadlock(collxnVector deadlockBases, collxnVector deadlockLocks)
	{
		StringBuffer sb = new StringBuffer(deadlockBases.size() * 150);
		sb.append("Deadlock Detected. Dumping Deadlock Information");
		for (int i = 0; i < deadlockBases.size(); ++i)
		{
			transxnBase txn = (transxnBase)deadlockBases.elementAt(i);
			LockEntry lock = (LockEntry)deadlockLocks.elementAt(i);
			synchronized(lock)
			{
				if (txn.getWaitingLock() != lock)	// txn no longer waits for this lock
					return false;	// we should retry detecting deadlock
														// since a lock has changed
				transxnBase nextTxn = (deadlockBases.size() == i+1) ? (transxnBase)deadlockBases.elementAt(0)
					: (transxnBase)deadlockBases.elementAt(i+1);
				LockWaiter w = lock.findWaiter(txn);
				if (!lock.conflicts(w, nextTxn))
					return false;
				else
				{
					sb.append("\n    Sess: ");
					sb.append(txn.getSession().getSessionId());
					sb.append("  Txn: ");
					sb.append(txn.getTransactionId());
					sb.append("  User/Statement: ");
					sb.append(txn.getSession().getStatementText());
					sb.append("\n    waiting for lock: ");
					sb.append(txn.getWaitingLock().toString());
					sb.append("\n");
				}
			}
		}
		sb.append("\n");
		sessionManager.printErrorInfo(sb.toString(), null);
		return true;
	}

	private String lookupModeName(int mode) {
		return LockModes.modeNames[mode];
	}

	private boolean conflicts(LockWaiter w, transxnBase txn)
	{
		// Conflicts are judged on the transaction's hold under firstLockKey, the first key granted
		// on this entry.
		GrantedLock glock = getGrantedLock(txn, firstLockKey);
		if (glock == null || w == null)
			return false;
		if (compatMatrix[w.getLockMode()][glock.strongestMode()] == 1)
			return false;
		else
			if (compatMatrix[w.getLockMode()][glock.strongestMode()] == 0
				&& glock.getIndices().indexOf(new Integer(w.getSlot())) == -1)
				return false;
		return true;
	}
}
