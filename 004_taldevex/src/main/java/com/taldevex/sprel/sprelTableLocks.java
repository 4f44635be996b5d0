package com.taldevex.sprel;

import com.taldevex.collxn.collxnIntToIntHashtable;
import com.taldevex.collxn.collxnIntToIntHashtableEnum;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.table.tableAccess;
import com.taldevex.transxn.transxnManager;

/**
 *
 * sprelTableLocks - space release manager support that remembers which
 * table locks were acquired and which could not be acquired, so each
 * table lock is requested only once per release pass.
 *
 */
class sprelTableLocks {

    private collxnIntToIntHashtable m_LocksAcquired = new collxnIntToIntHashtable();
    private collxnIntToIntHashtable m_LocksNotAvailable = new collxnIntToIntHashtable();

    /**
     *
     * sprelTableLocks - simple instantiation.
     *
     */
    public sprelTableLocks() {
    }

    /**
     *
     * getLock - try to get the lock for the table represented by controlPageId.
     *
     */
    boolean getLock(int controlPageId) throws dbexcpException {
	// If the lock has already been acquired successfully, then return.
	if (m_LocksAcquired.get(controlPageId) !=
	    collxnIntToIntHashtable.NOT_FOUND) {
	    // Tables already locked this pass are not locked again.
	    return true;
	}

	// If the lock previously could not be acquired, don't try.
	if (m_LocksNotAvailable.get(controlPageId) !=
	    collxnIntToIntHashtable.NOT_FOUND) {
	    // A refused lock is not retried in the same pass, so other entries for that table are
	    // skipped quickly.
	    return false;
	}

	// Otherwise, try to acquire the lock.
	if (new tableAccess(controlPageId)
	    .getTableLock((byte) 5, 
	    transxnManager.getTxnManager().getCurrentTransaction(), false)) {

	    m_LocksAcquired.put(controlPageId, 0);
	    return true;
	}

	// Couldn't acquire the lock, don't try again.
	m_LocksNotAvailable.put(controlPageId, 0);
	return false;
    }

    /**
     *
     * releaseResources - clear the records of acquired and unavailable
     * locks.
     *
     */
    void releaseResources() {
	// Both maps are emptied at the end of each pass, so the next pass asks for every lock again.
	cleanHashTable(m_LocksAcquired);
	cleanHashTable(m_LocksNotAvailable);
    }

    /**
     *
     * cleanHashTable - remove all elements from hashtable - this is a utility
     * for <releaseResources>.
     *
     */
    private void cleanHashTable(collxnIntToIntHashtable hashTable) {

	// Removing while enumerating relies on collxnIntToIntHashtableEnum tolerating removal of the
	// current key.
	for (collxnIntToIntHashtableEnum e = hashTable.keys();
	     e.hasMoreElements();)
	    hashTable.remove(e.nextElement());
    }
}
