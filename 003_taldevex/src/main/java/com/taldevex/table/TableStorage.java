/*
 * Static entry point for table storage. Lock calls build a LockId from a table id, row key, buffer
 * or page id and delegate to the LockManager singleton; most take the current transaction from
 * transxnManager when none is passed in. Page getters fetch pages from PageCache with shared
 * factory instances and cast them to the expected page class. resolvePageSize memoizes
 * TableAccessor results in a synchronized table keyed by the estimated base size.
 */
package com.taldevex.table;

import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.Cacheable;
import com.taldevex.cache.PageCache;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lob.LobPage;
import com.taldevex.lob.LobPageFactory;
import com.taldevex.lock.LockId;
import com.taldevex.lock.LockManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

public class TableStorage implements Cacheable {

    /**
     * Returns 4 without contacting the lock manager when there is no current transaction or it
     * reads dirty; otherwise locks the row key with the final flag set to true.
     */
    public static int acquireLock(int tableId,
        RowKey keyBytes, byte lockMode, boolean latch) throws dbexcpException {
        transxnBase transxn_ = getCurrentTransaction();

        if ((transxn_ == null) || (transxn_.isDirtyRead() == true)) {
            return 4;
        }

        return getLockManager().lock(transxn_,
        	new LockId(tableId, keyBytes), lockMode, latch,
        	true
        );
    }

    /**
     * Same checks as acquireLock, but uses the given transaction and a lock id built from a
     * buffer.
     */
    public static int acquireLockWithBuffer(transxnBase txn, int tableId,
        ByteStream buffer, byte lockMode, boolean latch) throws dbexcpException {
        if ((txn == null) || (txn.isDirtyRead() == true)) {
            return 4;
        }

        return getLockManager().lock(txn,
        	new LockId(tableId, buffer), lockMode, latch,
        	true
        );
    }

    /**
     * Always passes true as the final flag; acquireLockOpt lets the caller choose it.
     */
    public static int acquireLockFor(transxnBase txn, LockId lockId,
        byte lockMode, boolean latch) throws dbexcpException {

        return getLockManager().lock(txn, lockId, lockMode, latch,
            true
            );
    }

    public static int acquireLockOpt(transxnBase txn, LockId lockId,
        byte lockMode, boolean latch, boolean unconditional) throws dbexcpException {
        return getLockManager().lock(txn, lockId, lockMode, latch, unconditional);
    }

    public static byte getLockMode(transxnBase txn, int tableId) throws dbexcpException {
        return getLockManager().getLockMode(txn, tableId);
    }

    /**
     * A cached value of 0 counts as a miss, so the size is resolved once per estimate and then
     * reused. For example, a second call with the same estimate returns the stored size without
     * creating a TableAccessor. The method-level lock keeps two callers from resolving the same
     * estimate at once.
     */
    public static synchronized int resolvePageSize(int estimatedBaseSize)
                                    throws dbexcpException {
        int actualSize = 0;

        if ((actualSize = lookupCache(estimatedBaseSize)) == 0) {
            TableAccessor ta = new TableAccessor();
            actualSize = ta.resolve(estimatedBaseSize);
            storeCache(estimatedBaseSize, actualSize);
        }

        return actualSize;
    }

    /**
     * Releases the current transaction's lock on the record identified by table id and buffer.
     */
    public static void updateRecord(int tableId, ByteStream buffer, byte lockMode) {
       getLockManager().unlock(getCurrentTransaction(), 
           new LockId(tableId, buffer), lockMode);
    }

    public static void releaseLock(transxnBase txn, LockId lockId, byte lockMode) {
       getLockManager().unlock(txn, lockId, lockMode);
    }

    public static void updateLockMode(transxnBase txn, LockId lockId,
        byte oldLockMode, byte newLockMode) { 
            getLockManager().changeLockMode(txn, lockId, oldLockMode, newLockMode); 
    }

    /**
     * Does nothing when there is no current transaction.
     */
    public static void releaseLockForPage(int rowPageId, byte lockMode) {
        transxnBase transxn = getCurrentTransaction();

        if (transxn != null) {
            getLockManager().unlock(transxn, new LockId(rowPageId), lockMode);
        }
    }

    /**
     * Passes the factory whose makePage builds TableMapPage; the cast assumes the cached page has
     * that class, as do the getters below for their own factories.
     */
    public static TableMapPage getSpaceMapPage(int pageId) throws dbexcpException {
        return (TableMapPage)PageCache.getPage(pageId, spaceMapPageFactory);
    }

    static TableExtPage getExtPage(int pageId) throws dbexcpException {
        return (TableExtPage)PageCache.getPage(pageId, extPageFactory);
    }

    public static TableRowPage getRowPage(int pageId) throws dbexcpException {
        return (TableRowPage)PageCache.getPage(pageId, rowPageFactory);
    }

    static LobPage getLobPage(int rowPageId) throws dbexcpException {
        return (LobPage)PageCache.getPage(rowPageId, lobPageFactory);
    }

    /**
     * Requests a lock on LockId(tableId) for the current transaction with false as the final flag;
     * lockWithTransaction passes true instead.
     */
    public static int tryLock(int tableId, RowKey keyBytes, byte lockMode,
        boolean latch) throws dbexcpException {
        transxnBase txn = getCurrentTransaction();
        return getLockManager().requestLock(txn, new LockId(tableId), lockMode, 
            latch, false);
    }

    public static int tryLockWithTransaction(int tableId, RowKey keyBytes, 
        byte lockMode, boolean latch, transxnBase txn) throws dbexcpException {
        return getLockManager().requestLock(txn, new LockId(tableId), lockMode, 
            latch, false);
    }

    public static int lockWithTransaction(int tableId, RowKey keyBytes, byte lockMode,
        boolean latch, transxnBase txn) throws dbexcpException {
        return getLockManager().requestLock(txn, new LockId(tableId), lockMode, latch, 
            true);
    }

    /**
     * Requests a default lock with mode 5 for the current transaction.
     */
    static int lock(LockId lockId, boolean latch) throws dbexcpException {
        return getLockManager().requestLockDefault(getCurrentTransaction(), lockId, 
            (byte) 5, latch);
    }

    static void releaseRecordLock(int tableId, RowKey keyBytes, byte lockMode) {
        getLockManager().unlock(getCurrentTransaction(),
            new LockId(tableId, keyBytes), lockMode);
    }

    /**
     * Returns 0 when no size is stored for this estimate.
     */
    private static int lookupCache(int estimatedBaseSize) {
        synchronized (pageSizes) {
            Integer bp = new Integer(estimatedBaseSize);
            Integer actualPageSize = (Integer)pageSizes.get(bp);

            return (actualPageSize != null) ? actualPageSize.intValue() : 0;
        }
    }

    private static void storeCache(int estimatedBaseSize, int actual) {
        synchronized (pageSizes) {
            Integer bp = new Integer(estimatedBaseSize);
            pageSizes.put(bp, new Integer(actual));
        }
    }

    /**
     * Shared factory instances; PageCache receives the same object on every fetch of a given page
     * kind.
     */
    public static SpaceMapPageFactory spaceMapPageFactory = new SpaceMapPageFactory();
    public static RowPageFactory rowPageFactory = new RowPageFactory();
    public static ExtPageFactory extPageFactory = new ExtPageFactory();
    public static LobPageFactory lobPageFactory = new LobPageFactory();
    /**
     * Maps the estimated base size to the resolved page size as boxed Integers; each access
     * synchronizes on this table.
     */
    private static collxnHashtable pageSizes = new collxnHashtable();

    private static LockManager getLockManager() {
        return LockManager.getInstance();
    }
    
    private static transxnBase getCurrentTransaction() {
        // May return null; acquireLock and releaseLockForPage check for that, while the other
        // callers pass the result on unchecked.
        return transxnManager.getTxnManager().getCurrentTransaction();
    }
}
