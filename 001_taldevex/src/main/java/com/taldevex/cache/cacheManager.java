package com.taldevex.cache;

import com.taldevex.backup.backupManager;
import com.taldevex.btree.btreeControlPageFactory;
import com.taldevex.btree.btreePageFactory;
import com.taldevex.btree.btreeRootPageFactory;
import com.taldevex.ckpoint.ckpointManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnLRUHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.database.databaseManager;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaProcessIniProps;
import com.taldevex.dcbpg.dcbpgDCBPageFactory;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.dpage.dpagePageZero;
import com.taldevex.dpage.dpagePageZeroFactory;
import com.taldevex.file.fileDatabaseFile;
import com.taldevex.file.fileIdMap;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.lob.lobPageFactory;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.spmgrFreeListHeaderPageFactory;
import com.taldevex.spmgr.spmgrSpaceManager;
import com.taldevex.syscat.syscatHeaderPageFactory;
import com.taldevex.syscat.syscatPageSizeMap;
import com.taldevex.table.tableControlPageFactory;
import com.taldevex.table.tablePageStatInfo;
import com.taldevex.table.tableRowExtentPageFactory;
import com.taldevex.table.tableRowHeaderPageFactory;
import com.taldevex.tools.toolsWarning;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walManager;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * This is the Cache Manager.
 * All page related operations should be done through the cache manager.
 *
 */
public abstract class cacheManager implements cacheConstants, dbexcpConstants, cachePageTypes {

    /*
     * The internal cache.
     */
    private static collxnLRUHashtable pageTable;

    /*
     * The picked list of dirty pages.
     */
    private static LinkedHashMap dirtyPages;

    /*
     * Cache Writer
     */
    private static cacheWriter writer;

    private static final int maxPageRetries = 3;

    /*
     * cache size, HWM, LWM..
     */
    private static int cacheSize;
    private static int highWaterMark;
    private static int lowWaterMark;

    /*
     * javaVersion
     */
    private static String javaVersion;

    /*
     * The following counters track the reads/writes for stats purposes.
     */
    private static int virtualReads = 0;
    private static int virtualWrites = 0;
    private static int physicalReads = 0;
    private static int physicalWrites = 0;

    /*
     * Page stat logging
     */
    private static boolean pageStatLogging = false;
    private static PrintWriter pageStatWriter;

    /*
     * constants that define the getPage modes.
     */
    private static int modeGet = 0;
    private static int modeNew = 1;
    private static int modeRecycled = 2;

    // warning thread
    private static toolsWarning warning = null;
    private static dbgaProcessIniProps processProps;

    private static int databaseSizeMb;

    /*
     * Static code to load  cache properties
     */
    static {
        // The properties are read first, because every derived size below depends on them.
        processProps = dbgaMain.setProcessProps();
        // nextPrime returns the first prime strictly above the setting, for example 1000 gives
        // 1009, and this is the limit the table is never allowed to exceed.
        cacheSize = nextPrime(processProps.getIntValue("cache.size"));
        // The product is taken before dividing so small percentages are not truncated to 0. For
        // example, cacheSize 1009 and hwm 80 give 807; lwm 50 gives 504.
        highWaterMark = (cacheSize) * processProps.getIntValue("cache.hwm") / 100;
        lowWaterMark = (cacheSize) * processProps.getIntValue("cache.lwm") / 100;
        javaVersion = System.getProperty("java.version");

        pageTable = new collxnLRUHashtable(cacheSize);
        dirtyPages = new LinkedHashMap(cacheSize);
        // Each buffer size may hold cacheSize - lowWaterMark buffers, for example 1009 - 504 =
        // 505.
        cacheBufPoolMgr.setMaxBuffersPerSize((cacheSize - lowWaterMark));
    }

    /*
	 * Convenient method to get the current db session's cache 
	 */
    public static cacheManager getCacheManager() {
        // The current session's database object is itself a cacheManager.
        return sessionManager.getCurrentDatabase();
    }

    /*
	 * returns the dbVersion of this session
	 */
    public final int getDbVersion() {
        return 3;
    }

    /**
	 * Returns the dbga properties
	 */
    public static dbgaProcessIniProps getProcessIniProps() {
        return processProps;
    }

    /**
     * database_size is in megabytes; 0 leaves checkRestrictedVersionSize without a limit.
     */
    public static void setDbSize() {
        databaseSizeMb = getProcessIniProps().getIntValue("database_size");
    }

    /** Check restricted version amount of data used
     *	and start a warning thread if the limit is reached
     */
    public void checkRestrictedVersionSize() throws dbexcpException {
        long sum = 0;
        // The cast to long happens before the multiplications, so large megabyte values do not
        // overflow int. For example, 4096 MB gives 4294967296 bytes.
        long databaseSizeBytes = (long) databaseSizeMb * 1024 * 1024;

        // A database_size of 0 disables the check.
        if (databaseSizeBytes != 0) {

            // File sizes are summed over every page size listed in the catalog. The check stops at
            // the first point the running total exceeds the limit.
            collxnIEnumerator pageSizeEnum = new syscatPageSizeMap().selectRowArray(0).elements();
            while (pageSizeEnum.hasMoreElements()) {
                syscatPageSizeMap map = (syscatPageSizeMap) pageSizeEnum.nextElement();
                int pageSize = map.getPageSize();
                long fileSize = getSpaceManager().getDatabaseFileSize(pageSize);
                sum = sum + fileSize;
                if (sum > databaseSizeBytes) {
                    // The warning field is static, so at most one PBWarning thread is started per
                    // process. Error 50011 is still raised on every call over the limit.
                    if (warning == null) {
                        warning = new toolsWarning();
                        java.lang.Runnable r = new java.lang.Runnable() {
                            public void run() {
                                cacheManager.getWarning().go();
                            }
                        };
                        new java.lang.Thread(r, "PBWarning").start();
                    }
                    // and throw database full exception
                    Object substStrings[] =
                        new Object[] { new Integer(databaseSizeMb) };

                    throw new dbexcpException(50011, substStrings);
                }
            }
        }
    }

    /*
	 * Returns an enumerator for set of dirty pages.
	 */
    public final collxnIEnumerator getDirtyObjectEnum() throws dbexcpException {

        // The size read outside the locks is only a capacity hint. The values are copied under
        // pageTable then dirtyPages, so callers get a snapshot and can iterate it without holding
        // either lock.
        collxnVector vector = new collxnVector(dirtyPages.size());
        synchronized (pageTable) {
            synchronized (dirtyPages) {
                Iterator i = dirtyPages.entrySet().iterator(); // Must be in synchronized block
                while (i.hasNext()) {
                    Map.Entry e = (Map.Entry) i.next();
                    vector.addElement(e.getValue());
                }
            }
        }
        return vector.elements();
    }

    /*
	 * the main function to get a page, The page to be gotten is set in the
	 * page, the page can be a new page, or an existing page to be fetched
	 * from cache or disk
	 *
	 * @param pageNumber   page to get
	 * @param pageFactory  page factory to use to read the page type
	 * @return             returns the CachePage found.
	 */
    public final cacheCorePage getPage(int pageNumber, cacheIPageFactory pageFactory) throws dbexcpException {

        return fetchPage(pageNumber, pageFactory, modeGet, false /*isPageZero*/
        );
    }

    /*
	 * used to get a recycled page. (page in the free list)
	 *
	 * @param pageNumber   page to get
	 * @param pageFactory  page factory to use to read the page type
	 * @return             returns the CachePage found.
	 */
    public final cacheCorePage getRecycledPage(int pageNumber, cacheIPageFactory pageFactory) throws dbexcpException {

        return fetchPage(pageNumber, pageFactory, modeRecycled, false /*isPageZero*/
        );
    }

    /*
	 * to fetch a new Page that did not exist in the database before.
	 *
	 * @param pageNumber   page to get
	 * @param pageFactory  page factory to use to read the page type
	 * @return             returns the CachePage found.
	 */
    public final cacheCorePage getNewPage(int pageNumber, cacheIPageFactory pageFactory) throws dbexcpException {
        return fetchPage(pageNumber, pageFactory, modeNew, false /*isPageZero*/
        );
    }

    /*
	 * get page zero from the database file.
	 *
	 * @param pageNumber   page to get
	 * @param pageFactory  page factory to use to read the page type
	 * @return             returns the CachePage found.
	 */
    public cacheCorePage getPageZero(int pageNumber, cacheIPageFactory pageFactory, boolean newPage) throws dbexcpException {
        // newPage selects modeNew, which formats page zero instead of reading it; otherwise it is
        // read from disk.
        return fetchPage(pageNumber, pageFactory, newPage ? modeNew : modeGet, true /*isPageZero*/
        );
    }

    /*
	 * Need to called when we create new database files for the multiple
	 * page size support
	 */
    public void writePageZeroForNewFile(int pageNumber) throws dbexcpException {
        // only the first page of a file is initialized as page zero
        if ((pageNumber & 0xFFFFF) != 0) {
            // Pages whose low 20 bits are not all zero return without writing anything.
            return;
        }

        // The page is built directly by the factory and never entered into the cache. forceWrite
        // writes it straight to disk.
        dpagePageZero pageZero = (dpagePageZero) makePage(pageNumber, new dpagePageZeroFactory());
        pageZero.putDbVersion(getDbVersion());
        int pageSizeK = pageZero.getPageSize() / 1024;
        pageZero.putFilePageSize(pageSizeK);

        forceWrite(pageZero);

    }

    /*
	 * Need to set this flag after create database has completed
	 * so that the database can know on future opens that the
	 * database creation was complete or not.
	 */
    public final void setDbCreateFinished() throws dbexcpException {
        // Page 0 is reachable only through getPageZero; getPage rejects it.
        dpagePageZero pageZero = (dpagePageZero) getPageZero(0, new dpagePageZeroFactory(), /*newPage*/
            false);
        // The in-progress flag is cleared and forced before the data files are synced, so the flag
        // on disk tells later opens whether creation finished.
        pageZero.putDbCreateInProgress(0);
        forceWrite(pageZero);
        pageZero.releasePage();

        // sync data pages to database file
        getCacheContext().syncDataPages();

    }

    /*
	 * This function must be called before a page is modified.
	 * It makes sure that the data page is marked as modified before it can be used.
	 *
	 * @param page  the page to be modified
	 */
    public final void prepareForModify(cacheCorePage page) throws dbexcpException {
        if (page != null) {
            // Page zero is never put on the dirty list; it is written only through forceWrite.
            if (page.getPageId() == 0) {
                String msg = "Cache manager page zero is a reserved page. ";
                // formatted error, use the dbexcp message
                dbexcpException exception = new dbexcpException(25033, msg);
                sessionManager.getSessionManager().printErrorInfo(msg, exception);
                throw exception;
            }
            // mark the page dirty and track the need to write this page out to disk
            setDirty(page, true);
            // virtualWrites counts every modify request, even when the page was already dirty.
            virtualWrites++;
        } else {
            String msg = "Cache manager did not find the requested page ";
            // formatted error, use the dbexcp message
            dbexcpException exception = new dbexcpException(25033, msg);
            sessionManager.getSessionManager().printErrorInfo(msg, exception);
            throw exception;
        }
    }

    /*
	 * This function must be called when the pageFactory finishes with the page.
	 * An unpin would make this page eligible for flushing to the database.
	 *
	 * @param page  the page to be released
	 */
    public final void releasePage(cacheCorePage page) throws dbexcpException {
        if (page != null) {
            // unpin the page
            page.unpin();
        } else {
            String msg = "Cache manager did not find the requested page ";
            // formatted error, use the dbexcp message
            dbexcpException exception = new dbexcpException(25033, msg);
            sessionManager.getSessionManager().printErrorInfo(msg, exception);
            throw exception;
        }
    }

    /*
	 * This function must be called to force write a page out to disk.
	 * The WAL protocol will be used and the log is forced if needed.
	 *
	 * @param page  the page to be written out.
	 */
    public final void forceWrite(cacheCorePage page) throws dbexcpException {
        // Write-ahead rule: outside boot passes, any page other than page zero whose log records
        // are not yet flushable forces the log first.
        try {
            walManager walManager = getWalManagerFor(page.getDbid());
            // Need to force the logrecords if we have a page that has no relevant logrecords yet
            // Also don't force the log if we are booting if we are running recovery
            if ((getBootPass() == 0) && (page.getPageId() != 0) && (!walManager.pageFlushable(page))) {
                walManager.writeAllLogRecords( /*force*/
                    true);
            }
            // The write, the sync and clearing pendingIO happen under the page lock, so no other
            // writer interleaves with them.
            synchronized (page) {
                // write the data out to disk
                getDatabaseFile(page.getPageId()).writePage(page);
                getDatabaseFile(page.getPageId()).sync();
                // clear pending I/O flag
                page.setPendingIO(false);
            }

            // remove it from the dirty pages..
            synchronized (dirtyPages) {
                // The dirty entry is removed only if nobody re-dirtied the page after the write.
                if (!isDirty(page)) {
                    setDirty(page, false);
                }
            }
        } catch (IOException e) {
            // An I/O failure marks the current database fatal and is rethrown as 50001.
            String errorString = ioErrorMessage("cacheManager: forceWrite " + page.getPageId() + " ");
            dbexcpException exception = new dbexcpException(50001,
                "cacheManager: " + e.getMessage());
            // set fatal error
            sessionManager.getCurrentDatabase().condSetFatalError(exception);

            sessionManager.getSessionManager().printErrorInfo(errorString + e.getMessage());
            throw exception;
        }
    }

    /*
	 * Write all dirty pages currently in the cache.
	 */
    public final void writeAllBuffers() throws dbexcpException {
        flushDirtyBuffers( /*checkpointCall??*/
        false);
    }

    // try to clean up 5% of the dirty buffers
    final static void flushOldestDirtyPages() throws dbexcpException {
        cacheCorePage[] oldestPages = null;
        synchronized (dirtyPages) {
            // 5% rounded up, for example 45 dirty pages gives 3. An empty list gives an empty
            // array, and writePages then does nothing.
            int howMany = (int) Math.ceil((double) dirtyPages.size() / 20.0);
            oldestPages = new cacheCorePage[howMany];

            // Insertion order puts the pages that became dirty earliest first. The pages are
            // written after dirtyPages is released, so disk I/O does not hold that lock.
            Iterator i = dirtyPages.entrySet().iterator(); // Must be in synchronized block
            int collected = 0;
            while (i.hasNext() && collected < howMany) {
                cacheDirtyObject co = (cacheDirtyObject) ((Map.Entry) i.next()).getValue();
                oldestPages[collected++] = co.getPage();
            }
        }
        // Flush the oldest dirty pages to disk without evicting them.
        writePages(oldestPages, /*evictCachedBuffers*/
        false);
    }

    /*
	 * Write all dirty pages currently in the cache.
	 * Then force a CheckPoint.
	 */
    public final void writeAllBuffersAndCheckpoint() throws dbexcpException {
        // The checkpoint is taken only after the dirty pages have been written.
        flushDirtyBuffers( /*checkpointCall??*/
        false);
        // force a checkpoint
        getCheckPointManager().checkPoint( /*force*/
        true);
    }

    /*
	 * Describes the cache contents and the read/write statistics
	 */
    public final String toString() {
        try {
            StringBuffer result = new StringBuffer();

            result.append("*** cacheManager...\n");
            result.append("There are ");
            result.append(pageTable.size());
            result.append(" entries in the cache, of which ");
            result.append(dirtyPages.size());
            result.append(" are dirty.\n");

            collxnIEnumerator elements = pageTable.elements();
            while (elements.hasMoreElements()) {
                cacheCorePage page = (cacheCorePage) elements.nextElement();
                result.append("Page: ");
                result.append(page.getPageId());
                result.append(" ... type: ");
                result.append(page.getPageType());

                if (isDirty(page)) {
                    result.append(" ... DIRTY\n");
                } else {
                    result.append(" ... CLEAN\n");
                }
            }
            result.append("\n");

            result.append("vr: " + virtualReads + ", pr: " + physicalReads);
            result.append(", vw: " + virtualWrites + ", pw: " + physicalWrites);
            result.append("\n");
            if (virtualReads > 0 || physicalReads > 0) {
                // Example: 80 virtual and 20 physical reads give 100 - 8000/100 = 20. The guards
                // avoid dividing by zero.
                result.append("read efficiency: " + (100 - (100 * virtualReads) / (virtualReads + physicalReads)));
            }
            if (virtualWrites > 0 || physicalWrites > 0) {
                result.append(", write efficiency: " + (100 - (100 * virtualWrites) / (virtualWrites + physicalWrites)));
            }

            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // if any exception happens, return null instead of throwing
            return null;
        }
    }

    /*
	 * To dump cache stats.
	 */
    public final static void dumpStats() {
        System.out.println("\n Virtual Reads: " + virtualReads + ", Physical Reads: " + physicalReads);
    }

    /*
	 * returns the java version that we're running on
	 */
    public static String getJavaSpecificationVersion() {
        return javaVersion;
    }

    /*
 	 * Returns the list containing the path to all data files belonging to a session
	 */
    public collxnVector getAllDatabaseFileNames() throws dbexcpException {
        return getCacheContext().listDatabaseFilePaths();
    }

    /**
	 * This function is called to flush all pages contained in the list of page id's.
	 * If force parameter is true and the page is pinned we set the write latch on the page
	 * If the pages can not be flushed within the allowed number of attempts we give up and return.
	 * @param pageIdsList List of page ids referencing cache pages to be flushed
	 * @param force Indicates whether to treat flush as a forced operation
	 */
    public void flushPages(collxnVector pageIdsList, boolean force) throws dbexcpException {
        // Each pass writes what it can. Dirty pages that could not be written are collected and
        // retried after Thread.yield. Pages no longer in the cache are dropped silently.
        cacheCorePage page = null;
        boolean gotLatch = false;
        int attempts = 0;
        int maxAttempts = 10;

        if (force) {
            // A forced flush blocks for the latch and retries up to 10000 passes instead of 10.
            maxAttempts = 10000;
        }

        // attempts is incremented before each pass, so passes run with attempts 1 through
        // maxAttempts+1. For example, 10 allows 11 passes.
        while (attempts++ <= maxAttempts) {
            collxnVector remainingPagesList = null;
            collxnIEnumerator pids = pageIdsList.elements();
            while (pids.hasMoreElements()) {
                Integer pid = (Integer) pids.nextElement();
                try {
                    // The pin is taken under the pageTable lock so selectPagesToFlush and
                    // writePages, which skip pinned pages, cannot evict the page while it is being
                    // written.
                    synchronized (pageTable) {
                        page = findCachedPage(pid.intValue());

                        // Increment the pin count to prevent the page from being flushed out
                        if (page != null) {
                            page.pin();
                        }
                    }

                    if (page != null) {

                        if (isDirty(page)) {
                            if (force) {
                                page.getLatch((byte) 1);
                                gotLatch = true;
                            } else {
                                // Without force, a page whose latch is busy is simply retried on a
                                // later pass.
                                gotLatch = page.tryGetLatch((byte) 1);
                            }

                            // Before writing out the page make sure all log records for the page
                            // have been forced out
                            if (!page.flushableNew()) {
                                // Write-ahead rule: the log records for the page are forced before
                                // its data can be written.
                                getWalManager().writeAllLogRecords( /*force*/
                                    true);
                            }

                            boolean flushed = false;

                            if (gotLatch) {
                                synchronized (page) {
                                    // Flush pages only if the page is dirty and is flushable
                                    // The page must be referenced by Database and Cache Manager only.
                                    // Forced flush is possible when there is no other reference to the page
                                    boolean isLastRetry = (attempts == maxAttempts);
                                    // forceFlush is true only on the pass where attempts equals
                                    // maxAttempts. On that pass a page with other references is
                                    // written anyway.
                                    boolean forceFlush = (force && isLastRetry) ? true : false;
                                    // refCount <= 1 means only this method's own pin is held.
                                    // Other holders could still be changing the bytes being
                                    // written.
                                    if (isDirty(page) && page.flushableNew() && ((page.getRefCount() <= 1) || forceFlush)) {
                                        getDatabaseFile(page.getPageId()).writePage(page);

                                        // clear pending I/O flag if there is no other reference to the page
                                        if (page.getRefCount() <= 1) {
                                            page.setPendingIO(false);
                                        }
                                        flushed = true; // set flushed
                                    }
                                }

                                if (flushed) // remove it from the dirty pages if the page is flushed
                                {
                                    synchronized (dirtyPages) {
                                        // The page is removed from the dirty list only if no
                                        // thread re-dirtied it after the write. Otherwise its
                                        // entry and LSN must stay.
                                        if (!isDirty(page)) {
                                            setDirty(page, false);
                                        }
                                    }

                                    physicalWrites++;

                                    // update stats
                                    cacheStat.incDecStat(2, 1L);
                                }
                            }

                            // If page was not flushed and is still dirty, we should try to flush it later
                            if (!flushed && isDirty(page)) {
                                if (remainingPagesList == null) {
                                    remainingPagesList = new collxnVector();
                                }
                                remainingPagesList.addElement(pid);
                            }
                        }

                        // Exit the section only if release latch and unpin operations
                        // happen.
                        if (gotLatch) {
                            page.releaseLatch();
                            gotLatch = false; // reset the flag
                        }

                        // The latch is released and the pin dropped here, and page is set to null,
                        // so the finally block does not repeat them on the normal path.
                        page.unpin();
                        page = null; // reset page
                    }
                } catch (IOException exception) {
                    dbexcpException de = new dbexcpException(50001,
                        exception.toString());
                    database db = (database) databaseManager.getDatabaseManager().getDatabase(page.getDbid());
                    db.condSetFatalError(de);

                    String errorString = "cacheManager: flushPages";
                    sessionManager.printErrorInfo(ioErrorMessage(errorString) +
                        exception.getMessage());
                    page.unpin();
                    throw de;

                } finally {
                    if (gotLatch) {
                        page.releaseLatch();
                        gotLatch = false; // reset the flag
                    }
                    if (page != null) {
                        page.unpin();
                    }
                }
            }
            // If we have more pages to be flushed continue loop
            if (remainingPagesList != null) {
                pageIdsList = remainingPagesList;
                Thread.yield();
            } else {
                break;
            }
        }

        // Only a forced flush syncs the data files; a non-forced flush leaves the written pages in
        // the OS buffers.
        if (force) {
            sessionManager.getCurrentDatabase().syncDataPages();
        }
    }

    /*
	 * Dumps the cache pages ...
	 */
    public static void listCachePages() {
        try {
            synchronized (pageTable) {
                collxnIEnumerator elements = pageTable.elements();

                while (elements.hasMoreElements()) {
                    cacheCorePage page = (cacheCorePage) elements.nextElement();
                    System.out.println(" cache page " + page.hashCode() + "  " +
                        "  " + page.getPageId() + "  " + page.isPendingIO() + "  " + page.getRefCount());
                }
            }
        } catch (dbexcpException e) {
        }
    }

    /*
	* Evicts all pages of the current database from the cache.
	*/
    public static void dumpCleanPages() throws dbexcpException {
        selectPagesToFlush( /*evictAll*/
        true);
    }

    /*
	* To dump cache stats....
	*/
    public final static int getVirtualReads() {
        return virtualReads;
    }

    public final static int getVirtualWrites() {
        return virtualWrites;
    }

    public final static int getPhysicalReads() {
        return physicalReads;
    }

    public final static int getPhysicalWrites() {
        return physicalWrites;
    }

    public final static void resetVirtualReads() {
        virtualReads = 0;
    }

    public final static void resetVirtualWrites() {
        virtualWrites = 0;
    }

    public final static void resetPhysicalReads() {
        physicalReads = 0;
    }

    public final static void resetPhysicalWrites() {
        physicalWrites = 0;
    }

    /*
	 * Method that sets the pages flag for the cache.
	 */
    public final static void setCached(cacheCorePage page, boolean cached) {
        synchronized (pageTable) {
            if (cached) {
                pageTable.put(makeCacheKey(page), page);
                page.setInCache( /*flag*/
                    true);
            } else {
                // Removal is idempotent. The buffer is released only for a page that was actually
                // cached, so no buffer is released twice through this path.
                if (!page.isInCache()) {
                    return;
                }
                pageTable.remove(makeCacheKey(page));
                page.releaseBuffer(); // release the buffer as well
                page.setInCache( /*flag*/
                    false);
            }
        }
    }

    /*
	 * Method that sets the pages flag for the cache.
	 */
    public final static void setCachedNew(cacheCorePage page, boolean cached) {
        synchronized (pageTable) {
            if (cached) {
                pageTable.put(makeCacheKey(page), page);
                page.setInCache( /*flag*/
                    true);
            } else {
                // Unlike setCached, this does not release the buffer. fetchCachedPage relies on
                // that when it copies bytes from a page it has just removed.
                pageTable.remove(makeCacheKey(page));
                page.setInCache( /*flag*/
                    false);
            }
        }
    }

    /**
     * Evaluated once when the class loads; later changes to the default locale are not seen.
     */
    private static final boolean defaultLocaleEnglish =
        (Locale.getDefault() == Locale.ENGLISH) ? true : false;

    /*
	 * Checks if the current locale is english
	 *
	 * @return  true if the default locale is 'English'
	 */
    public static final boolean isDefaultLocaleEnglish() {
        return defaultLocaleEnglish;
    }

    /*
	 *  The following are abstract methods to be implemented by
	 *  embedded / network products.
	 */
    /*
	 * Checks if this is a new database
	 *
	 * @return true if it is a new PB Database file
	 */
    public abstract boolean isNewDatabase();

    /*
	 * Returns the database file object of a database page.
	 *
	 * @param  pageNo  The page in question
	 * @return  The database file object containing the page.
	 */
    public abstract fileDatabaseFile getDatabaseFile(int pageNo) throws dbexcpException;

    /*
	 * method to sync all database files to disk.
	 */
    public abstract void syncDataPages() throws dbexcpException;

    /*
	 * Checks if this is a new media
	 *
	 * @return true if this media is  new.
	 */
    public abstract boolean isNewMedia();

    /*
	 * Checks if we're attached to a read only media.
	 *
	 * @return  true if attached to a read only media type.
	 */
    public abstract boolean isReadOnlyMedia();

    /*
	 * Method to get if new sync behavior flag
	 */
    public abstract boolean getUseNewIOSync();

    /*
	 * Method to get the default page size in Kilo bytes
	 */
    public abstract int getDefaultPageSizeInK();

    /*
	 * Method to get the default page size
	 */
    public abstract int getDefaultPageSize();

    /*
	 * Method to get the database volume version of each database
	 */
    public abstract int getMediaDbVersion();

    /*
	 * Function that reads a page from disk and returns a pinned page
	 *
	 * @param pageNumber  The page number to read
	 * @param pageFactory   The factory for building the page object
	 */
    private cacheCorePage readPage(int pageNumber, cacheCorePage pg, cacheIPageFactory pageFactory) throws dbexcpException {
        cacheCorePage page = pg;
        fileDatabaseFile dbFile = null;

        try {
            // Reads into the caller's pinned page pg. The returned page is pg unless the stored
            // type is compatible but different, or an empty file gets initialized; fetchCachedPage
            // swaps the cache entry in those cases.
            dbFile = getDatabaseFile(pageNumber);

            // read the page from the database file
            dbFile.readPage(page);

            // Verify that the page type in internal usage page matches with the factory type
            if (page.getInternalPageType() != pageFactory.getPageType()) {
                boolean ignorePageType = false;
                // An internal type of 0 is tolerated only while the file id map reports recovery;
                // otherwise a type mismatch goes through the checks below.
                if (page.getInternalPageType() == 0) {
                    if (sessionManager.getCurrentDatabase().getFileIdMapManager().getRecovery()) {
                        ignorePageType = true;
                    }
                }
                // Type 15 is the type getPageFactory maps to dpagePageZeroFactory; page zero reads
                // skip the type check entirely.
                if (ignorePageType == false) {
                    // If the factory is for a PageZero we must skip this check
                    if (pageFactory.getPageType() != 15) {
                        if (!isCompatiblePageType(page.getInternalPageType(), pageFactory.getPageType())) {
                            String msg = ("Cache manager page factory does not match the page internal " +
                                "type. " +
                                "Page id: " + page.getPageId() + " Page internal type: " + page.getInternalPageType() + " Factory type: " +
                                page.getPageType());
                            // formatted error, use the dbexcp message
                            dbexcpException exception = new dbexcpException(25033, msg);
                            sessionManager.printErrorInfo(msg, exception);
                            // The pin taken by fetchCachedPage is dropped before throwing, since
                            // the caller never receives this page.
                            page.unpin();
                            throw exception;
                        } else {
                            // For a compatible mismatch the page is rebuilt with the factory of
                            // the type actually stored and read again. The caller therefore gets
                            // an object of the stored type, not of the requested one.
                            cacheIPageFactory factory = getPageFactory(page.getInternalPageType());
                            if (factory != null) {
                                page = makePage(pageNumber, factory);
                                dbFile.readPage(page);
                            } else {
                                if (sessionManager.getCurrentDatabase().
                                        getDbProps().getStrValue("crypto.databaseAlgorithm") ==
                                    null) {
                                    System.out.println("ASSERTION: invalid page type found");
                                }
                                // With no factory for the stored type, the page is replaced by a
                                // freshly formatted one from the requested factory, using the same
                                // state 2 used for new and recycled pages. The assertion text is
                                // printed only when no crypto.databaseAlgorithm is set.
                                page = makePage(pageNumber, pageFactory);
                                page.synchronizeDataBlock( /*pageBitState*/
                                    2);
                            }
                        }
                    }
                }
            }
        } catch (EOFException e) {
            // database changes
            try {
                // only treat the file as new if its length is 0
                if (dbFile.length() == 0) {
                    // the main database file is never created here
                    if (getCacheContext().getMainDatabaseFile() == dbFile) {
                        // The main database file is never initialized lazily. An empty main file
                        // means the database is unusable, so error 90008 is raised after releasing
                        // the page.
                        page.releasePage();
                        throw new dbexcpException(90008);
                    }

                    // initialize the free list header page of the page group
                    dpageDataPage freeListHeader = null;

                    // Low 16 bits equal to 2 is the same in-group position that
                    // constructPSGroupPageIdFor(2) yields. The requested page is then itself the
                    // free list header, so it is formatted in place instead of being fetched
                    // again.
                    if ((pageNumber & 0xFFFF) == 2) {
                        if ((pageFactory instanceof spmgrFreeListHeaderPageFactory)) {
                            freeListHeader = (dpageDataPage) page;
                        } else {
                            freeListHeader = (dpageDataPage)
                                makePage(pageNumber, new spmgrFreeListHeaderPageFactory());
                        }
                        freeListHeader.synchronizeDataBlock( /*pageBitState*/
                            2);
                    } else {
                        // Any other page in the group gets its group's header through getNewPage,
                        // which caches and pins it. Both the header and page zero are released
                        // below unless one of them is returned.
                        freeListHeader = (dpageDataPage)
                            getNewPage(
                                new fileIdMap(pageNumber).constructPSGroupPageIdFor(2),
                                new spmgrFreeListHeaderPageFactory());
                    }

                    dpagePageZero pgZero = null;
                    if ((pageNumber & 0xFFFF) == 0) {
                        pgZero = (dpagePageZero) page;
                    } else {
                        // Page zero of the group is fetched as new, which formats rather than
                        // reads, since the file is empty.
                        pgZero = (dpagePageZero) getPageZero(
                            new fileIdMap(pageNumber).constructPSGroupPageIdFor(0),
                            new dpagePageZeroFactory(), true /*newPage*/
                        );
                    }

                    // The db version and page size in K are stamped into page zero the same way
                    // writePageZeroForNewFile does it. For example, 8192 bytes gives 8.
                    pgZero.putDbVersion(getDbVersion());
                    int pageSizeK = pgZero.getPageSize() / 1024;
                    pgZero.putFilePageSize(pageSizeK);

                    // initialize the freespace info and page zero
                    forceWrite(freeListHeader);
                    forceWrite(pgZero);

                    if (pageNumber == freeListHeader.getPageId()) {
                        // return the free list header page.
                        pgZero.releasePage();
                        return freeListHeader;
                    }

                    // check if we just created page zero and we should return this one
                    else if (pageNumber == pgZero.getPageId()) {
                        // return page zero
                        freeListHeader.releasePage();
                        return pgZero;
                    }
                    // the requested page is neither of the initialized pages
                    else {
                        // Neither initialized page was the one asked for. The requested page falls
                        // through still holding whatever bytes its constructor gave it.
                        pgZero.releasePage();
                        freeListHeader.releasePage();
                    }
                }
            } catch (IOException ex) {
                // An IOException while initializing a new file is only logged, not rethrown, and
                // the database is not marked fatal.
                String errorString =
                    ioErrorMessage("cacheManager: readPage : get new database file ");
                sessionManager.printErrorInfo(errorString + ex.getMessage());
            }
        } catch (IOException e) {
            String errorString = ioErrorMessage("cacheManager: readPage  " + pageNumber + " ");
            dbexcpException exception = new dbexcpException(50001,
                "cacheManager: " + e.getMessage());

            // Any other read failure marks the database fatal before the error is rethrown.
            sessionManager.getCurrentDatabase().condSetFatalError(exception);
            sessionManager.printErrorInfo(errorString, exception);
            throw exception;
        }

        // A page that reads back with id 0 although its number is not a page-zero id gets the
        // requested number.
        if (page.getPageId() == 0) {
            if (fileIdMap.getPageZeroId(pageNumber) != pageNumber) {
                page.setPageId(pageNumber);
            }
        }
        // Set the correct page-id in page (special case for corrupted database pages)
        if (page.getPageId() != pageNumber) {
            // A stored id that differs from the requested one is logged and overwritten in both
            // the returned page and pg, so the cache key always matches the requested number.
            sessionManager.getSessionManager().printErrorInfo(
                "INTERNAL ERROR: Page number of page read from the database file (" +
                page.getPageId() + ") does not match the page number requested (" +
                pageNumber + ").");
            page.setPageId(pageNumber);
            pg.setPageId(pageNumber);
        }
        return page;
    }

    /*
	 * checks if the database is shutdown
	 */
    public abstract boolean isShutdownCalled();

    /*
	 * sets the shutdownCalled Flag
	 */
    public abstract void setShutdownCalled(boolean shutdownFlag);

    /*
	 * Returns  The cacheContext information
	 */
    public abstract cacheContext getCacheContext();

    /*
	 * gets the current bootpass
	 */
    public abstract int getBootPass();

    /*
	 * Obtain the DbId  used for multi-database caches.
	 *
	 * @return    The dbid assigned to the database
	 */
    public abstract int getDbid();

    /*
	 * Obtains the checkpoint Mgr.
     *
     * @return    The checkpoint manager for this database
	 */
    public abstract ckpointManager getCheckPointManager();

    /*
	 * Obtains the spmgr space manager.
     *
     * @return    The space manager for this database
	 */
    public abstract spmgrSpaceManager getSpaceManager();

    /*
	 * Obtains the wal manager.
     *
     * @return    The wal manager for this database
	 */
    public abstract walManager getWalManager();

    /*
	 * Obtains the backup manager.
     *
     * @return    The backup manager for this database
	 */
    public abstract backupManager getBackupManager();

    /*
     ====================================================================================  Helper
     ====================================================================================
     */
    /*
	 *	Mark a page dirty (modified) or clean:
	 *
	 *	@param page  The modified page
	 */
    final static void setDirty(cacheCorePage page, boolean dirtyState) {
        // isDirty is the page's pendingIO flag. The flag and membership in dirtyPages are changed
        // together under the dirtyPages lock so they stay in step.
        synchronized (dirtyPages) {
            if (dirtyState) {
                // Only the first transition to dirty creates an entry. Re-dirtying keeps the
                // original WAL dirty-page LSN and the page's position in the insertion-ordered
                // map.
                if (!isDirty(page)) {
                    // remember the dirty page LSN of the database's wal manager
                    database db =
                        (database) databaseManager.getDatabaseManager().getDatabase(page.getDbid());
                    walManager wMgr = db.getWalManager();
                    walLSN dirtyPageLSN = wMgr.getDirtyPageLSN();

                    // The key is dbid in the upper 32 bits and page id in the lower. This is the
                    // same key makeCacheKey gives the pageTable entry.
                    dirtyPages.put(new Long(makeCacheKey(page)),
                        new cacheDirtyObject(page, dirtyPageLSN));
                    page.setPendingIO( /*dirty*/
                        true);
                }
            } else {
                dirtyPages.remove(new Long(makeCacheKey(page)));
                page.setPendingIO( /*dirty*/
                    false);
            }
        }
    }

    /*
	 * Replace the entry in the dirty objects list and replace the entry in 
	 * the cache table.
	 */
    final static void replaceDirtyEntry(cacheCorePage newpage, cacheDirtyObject entry) throws dbexcpException {
        // Moves a pending dirty entry from a page object being replaced onto its replacement. The
        // LSN and the prev/next links are copied, so both pages must be dpageDataPage instances.
        // Re-putting after removal places the entry at the end of the insertion order.
        synchronized (dirtyPages) {
            cacheCorePage oldpage = entry.getPage();
            // set the flag to mark dirty so that it can be written out
            newpage.setPendingIO( /*dirty*/
                true);
            // copy the LSN from the old page
            newpage.modifyLSN(oldpage.getLSN());
            ((dpageDataPage) newpage).setPreviousPageId(((dpageDataPage) oldpage).getPreviousPageId());
            ((dpageDataPage) newpage).setNextPageId(((dpageDataPage) oldpage).getNextPageId());
            entry.setPage(newpage);
            dirtyPages.put(new Long(makeCacheKey(newpage)), entry);
        }
    }

    /*
	 * Returns the cache size for the session to decide
	 * when and how many pages to be flushed
	 *
	 * @return  No of elements in the pageTable
	 */
    public final static int getCacheSize() {
        // This is the current number of cached pages, not the configured limit held in cacheSize.
        synchronized (pageTable) {
            return pageTable.size();
        }
    }

    /*
	 * This is the function that does the real work of
	 * finding all the unreferenced and clean pages
	 * and flushing them out if they are dirty.
	 */
    final static void flushUnreferencedPages() throws dbexcpException {
        cacheCorePage[] toFlush = null;

        toFlush =
                selectPagesToFlush( /*evictAll*/
            false);

        if (toFlush != null) {
            // flush and set flag to mark that these pages need to be evicted
            writePages(toFlush, /*evictCachedBuffers*/
            true);
        }
        return;
    }

    /*
	 * method to not only flush db pages but to purge them from cache
	 */
    protected void closeDatabaseCache() throws dbexcpException {
        // After a fatal error the database's pages are discarded without writing and the writer is
        // stopped at once, clearing the shared tables.
        if (sessionManager.getCurrentDatabase().getFatalError() != null) {
            // evict database pages belonging to this database
            evictDatabasePages(sessionManager.getCurrentDatabase().getDbid());
            // stop cache writer immediately
            stopCacheWriter();
        }

        // if it is single database per session then stop cache writer
        if (databaseManager.isSingleDb()) {
            // With a single database the writer is stopped and the whole cache cleared. Otherwise
            // only the current database's pages are dropped, unwritten, leaving other databases'
            // pages cached.
            stopCacheWriter();
        } else {
            // evict the pages of the current database from the cache
            selectPagesToFlush( /*evictAll*/
                true);
        }

        if (pageStatLogging == true) {
            pageStatWriter.close();
        }
    }

    /*
	 * Initialize cache writer
	 */
    protected void startCacheWriter() {
        // One writer thread serves the whole process, because writer is static. If the stat log
        // cannot be opened, pageStatWriter stays null.
        if (writer == null) {
            writer = new cacheWriter();
            writer.setName("PBCacheWriter");
            writer.start();

            if (pageStatLogging == true) {
                try {
                    pageStatWriter = new PrintWriter(
                        filePrivilegedAccess.createOutputStream("PointBasePageStat.log",
                            /*appendLog*/
                            true), /*autoFlush*/
                        true);
                } catch (IOException ioe) {
                }
            }
        }
    }

    /*
	 * Checks if the given cache object is dirty
	 *
	 * @param page  The cache page that could be dirty
	 */
    private final static boolean isDirty(cacheCorePage page) {
        return page.isPendingIO();
    }

    /*
	 * This is the main page retrieval function.
	 * it deals with cache internals and the interaction of that page with the page factories.
	 *
	 * @param pageNumber  the page number to fetch.
	 * @param pageFactory the factory to use to get the cache page
	 * @param mFlag       the mode
	 */
    private final cacheCorePage fetchPage(int pageNumber, cacheIPageFactory pageFactory, int mFlag, boolean isPageZero) throws dbexcpException {
        // The central retrieval loop. fetchCachedPage returns null while the cache is full or
        // while an upcast candidate is still being read. It returns a pinned page that may still
        // be readPending when another thread is reading it.
        cacheCorePage page = null;
        // Don't pass out page zero unless asked for...
        if (pageNumber == 0 && !isPageZero) {
            // Page 0 is only handed out through getPageZero, which passes isPageZero; every other
            // entry point gets error 25033.
            String msg = "Cache manager page zero is a reserved page. ";
            // formatted error, use the dbexcp message
            dbexcpException exception = new dbexcpException(25033, msg);
            sessionManager.getSessionManager().printErrorInfo(msg, exception);
            throw exception;
        }

        // make sure that we don't loop for ever looking for a page
        for (int i = 0; i < (3000); i++) {
            // fetch the page from the buffer cache
            page = fetchCachedPage(pageNumber, pageFactory, mFlag);

            // if page is not available
            if (page == null) {
                // yield the control to the cacheWriter
                writer.setHaveWork( /*haveWork*/
                    true);
                Thread.yield();

                // check if we need to wait for the cache writer to make room
                if (getCacheSize() >= cacheSize) {
                    // Only a completely full table waits for the writer to make room. Below that,
                    // a yield is the only back-off between retries.
                    writer.testAndWaitForMakeRoom();
                }
            } else if (page.isReadPending()) {

                synchronized (page) // synchronize operations between the waiting threads, wakeup threads
                {
                    // readPending is checked again inside the monitor. A reader that finished
                    // between the outer check and the lock has already called notifyAll, and
                    // waiting then would hang.
                    if (page.isReadPending()) {
                        // page is currently being read from disk so wait till the operation is complete
                        try {
                            // This is an untimed wait; the reader's notifyAll (or the finally
                            // block in fetchCachedPage) is what ends it. Afterwards the page is
                            // unpinned and fetched again, because the reader may have replaced the
                            // cached object.
                            page.wait();
                        } catch (InterruptedException ex) {
                        }
                    }
                }
                // after wait, unpin the page and retry the operation
                page.unpin();
            } else {
                break;
            }
        }

        // All 3000 attempts failed. The cache state is dumped to the error log and error 50000 is
        // raised with the configured cacheSize as its substitution value.
        if (page == null) {
            // dump database cache state
            dumpCacheState();
            Object substStrings[] = new Object[] {
                Integer.toString(cacheSize)
            };
            dbexcpException exception = new dbexcpException(50000, substStrings);
            throw exception;
        }

        return page;
    }

    /*
	 * This function works with the above fetchPage method.
	 */
    private final cacheCorePage fetchCachedPage(int pageNumber, cacheIPageFactory pageFactory, int mFlag) throws dbexcpException {
        cacheCorePage page = null;
        boolean pageReadNeeded = false;

        try {
            // The whole lookup, replacement and insertion happens under the pageTable lock, so two
            // threads can never both create an entry for the same key. The disk read itself is
            // deferred until after the lock is released. The lock order is pageTable first, then
            // the page, then dirtyPages (setDirty, replaceDirtyEntry), the same order
            // getDirtyObjectEnum uses.
            synchronized (pageTable) {
                byte[] pageBuffer = null;
                cacheDirtyObject oldDirtyEntry = null;
                int upcastPageSize = 0;
                int upcastRefCount = 0;

                page = findCachedPage(pageNumber);
                if (page != null) {
                    // make sure that the page type has not changed
                    // (Solves reused page problem).
                    // up cast the page to the new type if the types do not match
                    virtualReads++;
                    // update stats
                    cacheStat.incDecStat(0, 1L);

                    // synchronize the specified page
                    synchronized (page) {
                        // modeNew asserts the page does not exist anywhere yet. A cached copy
                        // under the same key means the caller is creating a page twice, so this is
                        // an error rather than a reuse.
                        if (mFlag == modeNew) {
                            // format and throw an exception
                            String msg = " Found a brand new page we are creating already in cache!. Page id: " + page.getPageId();
                            // formatted error, use the dbexcp message
                            dbexcpException exception = new dbexcpException(25033, msg);
                            sessionManager.printErrorInfo(msg, exception);
                            throw exception;
                        }
                        // remove the page from table since the page type is different
                        if (mFlag == modeRecycled) {
                            // A recycled page is rebuilt from scratch, but its pending dirty entry
                            // is kept in oldDirtyEntry. The new object then inherits the LSN and
                            // dirty-list position through replaceDirtyEntry below.
                            if (isDirty(page)) // unset the dirty flag in orig version
                            {
                                oldDirtyEntry = (cacheDirtyObject) dirtyPages.get(new Long(makeCacheKey(page)));
                                setDirty(page, false);
                            }
                            // should be save to remove from cache now
                            setCachedNew(page, false);
                            page = null; // remove page from cache so that it will be reloaded below
                        } else if (pageFactory.getPageType() != page.getPageType()) {
                            // Page type does not match the factory page type: upcast incompatible pages
                            if (!isCompatiblePageType(page.getPageType(), pageFactory.getPageType())) {
                                // An incompatible page whose read is still pending has no valid
                                // bytes to copy. Returning null makes fetchPage yield and retry
                                // later.
                                if (page.isReadPending()) {
                                    return null;
                                }
                                // get a copy of the page buffer
                                page.synchronizeDataBlock( /*pageBitState*/
                                    1);
                                // The byte array is kept after the old page leaves the cache. That
                                // is why removal goes through setCachedNew, which does not release
                                // the buffer, before these bytes are copied into the new page
                                // further down.
                                pageBuffer = page.getBytes();

                                oldDirtyEntry = (cacheDirtyObject) dirtyPages.get(new Long(makeCacheKey(page)));

                                // get some more info about the page...
                                upcastPageSize = page.getPageSize();
                                // Because a page with a non-zero refcount is rejected just below,
                                // the saved refcount is always 0 when it is restored into the
                                // upcast page.
                                upcastRefCount = page.getRefCount();

                                // a pinned page can not be upcast
                                if (page.getRefCount() > 0) {
                                    // format and throw an exception
                                    String msg = "Trying to upcast page " + page.getPageId() + ", but the refcount of the page is " + page.getRefCount();
                                    // formatted error, use the dbexcp message
                                    dbexcpException exception = new dbexcpException(25033, msg);
                                    sessionManager.printErrorInfo(msg, exception);
                                    throw exception;
                                }
                                // remove the page from cache
                                setDirty(page, false);
                                setCachedNew(page, false);
                                // A compatible type mismatch never reaches here. That page stays
                                // cached and is returned under its existing type; only
                                // incompatible pages are rebuilt with the requested factory.
                                page = null;
                            }
                        }
                    }
                }

                // if we do not find the page in the cache, then create a new page
                if (page == null) {
                    // update stats
                    cacheStat.incDecStat(1, 1L);

                    // update cache max size ...
                    cacheStat.incDecStat(3, (getCacheSize() >
                        highWaterMark ? cacheSize : getCacheSize()));

                    // Crossing the high water mark only signals the writer; it does not block.
                    // Blocking happens only in fetchPage when the table is completely full.
                    if (((getCacheSize() > highWaterMark) && (writer != null) &&
                            (writer.getApproxHaveWork() == false))) {
                        writer.setHaveWork( /*haveWork*/
                            true);
                    }

                    // With the table holding cacheSize entries no new page may be added. Returning
                    // null makes fetchPage wake the writer and retry, up to 3000 times.
                    if (getCacheSize() == cacheSize) {
                        return null;
                    }

                    // make a new page
                    page = makePage(pageNumber, pageFactory);
                    // New and recycled pages are formatted and never read. An upcast page is
                    // filled from the saved bytes. Any other page is marked readPending while
                    // pageTable is still locked and before it is inserted, so a concurrent fetch
                    // of the same id finds the pending page and waits instead of issuing a second
                    // read.
                    if ((mFlag == modeRecycled) || (mFlag == modeNew)) // recycled and new pages are formatted
                    {
                        page.synchronizeDataBlock( /*pageBitState*/
                            2);
                    } else if (pageBuffer != null) {
                        System.arraycopy(pageBuffer, 0, page.getBytes(), 0, pageBuffer.length);

                        // put back some more saved info about the cachePage
                        page.setPageSize(upcastPageSize);
                        page.setRefCount(upcastRefCount);

                        // initialize the bytes of the page
                        page.synchronizeDataBlock( /*pageBitState*/
                            0);

                        // After the copy the upcast page must carry the internal type of its new
                        // factory. Type 0 (never initialized) and any other mismatch are both
                        // errors.
                        if (page.getInternalPageType() == 0) {
                            // format and throw an exception
                            String msg = ("Page to be upcast is not initialized!  " + "Page id: " +
                                page.getPageId() + " Page internal type: " + page.getInternalPageType() + " Factory type: " +
                                page.getPageType());
                            // formatted error, use the dbexcp message
                            dbexcpException exception = new dbexcpException(25033, msg);
                            sessionManager.printErrorInfo(msg, exception);
                            throw exception;
                        } else if (page.getInternalPageType() != page.getPageType()) {
                            // format and throw an exception
                            String msg = ("Upcast page factory does not match the page internal type. " +
                                " Page id: " + page.getPageId() + " Page internal type: " + page.getInternalPageType() + " Factory type: " +
                                page.getPageType());
                            // formatted error, use the dbexcp message
                            dbexcpException exception = new dbexcpException(25033, msg);
                            sessionManager.printErrorInfo(msg, exception);
                            throw exception;
                        }
                    } else {
                        // page needs to be read from database file
                        pageReadNeeded = true;
                        // set readPending flag to disallow further requests to the same page until the read is complete
                        page.setReadPending( /*readPending*/
                            true);
                    }
                    // put back old dirty object
                    if (oldDirtyEntry != null) {
                        // This runs before setCached so the dirty entry, keyed by dbid and page
                        // id, points at the new object before it becomes visible in the table.
                        replaceDirtyEntry(page, oldDirtyEntry);
                    }

                    // add this page to cache
                    setCached(page, /*cached*/
                    true);
                }

                // increment the pin count for successful reads
                page.pin();
            }

            // The page was pinned under the pageTable lock, so it cannot be evicted while the read
            // runs outside that lock. Other fetchers block on the page monitor or wait in
            // fetchPage until readPending is cleared.
            if (pageReadNeeded) {
                physicalReads++;
                cacheCorePage loadedPage;
                // synchronize operations on the page being read.  Other operations would wait
                synchronized (page) {
                    loadedPage = readPage(pageNumber, page, pageFactory);
                    // readPage returns a different object when the page on disk has a compatible
                    // but different type, or when an empty file was just initialized. In that case
                    // readPending is cleared on the old object in the swap below, not here.
                    if (page == loadedPage) {
                        // clear the page read pending flag
                        page.setReadPending( /*readPending*/
                            false);
                        // wake up all waiting threads
                        page.notifyAll();
                        pageReadNeeded = false;
                    }
                }
                // readPage may have returned a different page.
                // if the page has changed, then synchronize on pageTable and make sure
                // that this is the only copy of the page in cache
                if (page != loadedPage) {
                    // The placeholder is unpinned and removed, and the loaded page is cached under
                    // the same key and pinned for the caller. Threads waiting on the placeholder
                    // are then woken; fetchPage makes them unpin it and retry, so they find the
                    // loaded page.
                    synchronized (pageTable) {
                        // get rid of the old page
                        page.unpin();
                        setCached(page, /*cached*/
                        false);
                        setCached(loadedPage, /*cached*/
                        true);
                        // increment pin count on this page
                        loadedPage.pin();

                        // wake up the threads waiting on the old page
                        synchronized (page) {
                            // clear the page read pending flag
                            page.setReadPending( /*readPending*/
                                false);
                            page.notifyAll();
                        }
                        pageReadNeeded = false;
                        page = loadedPage;
                    }
                }
            }
        } finally {
            // just to be sure...
            if (pageReadNeeded) {
                // If readPage threw, the waiters blocked in fetchPage's page.wait() would
                // otherwise never be notified. The flag is cleared and they are woken even on
                // failure.
                synchronized (page) {
                    // clear the page read pending flag
                    page.setReadPending( /*readPending*/
                        false);
                    // wake up all waiting threads
                    page.notifyAll();
                }
            }
        }
        return page;
    }

    /*
	 * Returns the page factory for an internal page type,
	 * or null if there is none.
	 */
    private cacheIPageFactory getPageFactory(int internalPageType) {
        // Internal types not listed return null. readPage then formats the page with the requested
        // factory instead of rereading it.
        cacheIPageFactory factory = null;

        switch (internalPageType) {
        case 3: {
            factory = new dcbpgDCBPageFactory();
            break;
        }
        case 4: {
            factory = new spmgrFreeListHeaderPageFactory();
            break;
        }
        case 5: {
            factory = new btreePageFactory();
            break;
        }
        case 6: {
            factory = new btreeRootPageFactory();
            break;
        }
        case 7: {
            factory = new syscatHeaderPageFactory();
            break;
        }
        case 8: {
            factory = new tableControlPageFactory();
            break;
        }
        case 10: {
            factory = new tableRowHeaderPageFactory();
            break;
        }
        case 11: {
            factory = new tableRowExtentPageFactory();
            break;
        }
        case 12: {
            factory = new btreeControlPageFactory();
            break;
        }
        case 14: {
            factory = new lobPageFactory();
            break;
        }
        case 15: {
            factory = new dpagePageZeroFactory();
            break;
        }
        default: {
            factory = null;
            break;
        }
        }
        return factory;
    }

    /**
     * Normal mode selects up to getCacheSize() - lowWaterMark pages; for example, 90 cached with a
     * low water mark of 50 gives 40. Clean unpinned pages are removed right away, and only dirty
     * ones are returned for writing.
     */
    private static cacheCorePage[] selectPagesToFlush(boolean evictAllCall) throws dbexcpException {
        // determine how many pages to flush
        int noOfPages = getCacheSize() - lowWaterMark;
        // -1 means pages of all databases are considered
        int dbId = -1;

        if (evictAllCall) {
            // get the dbid of the currently opened database and use it as the filter for pages
            // when we're cleaning the whole cache
            dbId = sessionManager.getCurrentDatabase().getDbid();
            // maximum pages allowed to be selected is the cache size.
            noOfPages = cacheSize;
        }

        // no pages to be flushed
        if (noOfPages <= 0) {
            return null;
        }

        cacheCorePage[] pagesToFlush = null;
        int cacheHead = -1;
        // Synchronize page table during search for cache buffers to be flushed
        synchronized (pageTable) {
            collxnIEnumerator elements = pageTable.elements();

            // traverse through this enumeration
            while (elements.hasMoreElements()) {
                cacheCorePage page = (cacheCorePage) elements.nextElement();

                if (dbId != -1) {
                    // while flushing all pages skip the pages in other databases
                    if (dbId != page.getDbid()) {
                        continue;
                    }
                }

                if (evictAllCall) // unset the flag to mark as a candidate to be flushed from cache
                {

                    // unset dirty flag so that it doesnt get flushed
                    setDirty(page, false);

                    // remove it from cache..
                    setCached(page, /*cached*/
                    false);
                } else {
                    // Pinned pages are moved to the recently used end so the next scan reaches
                    // unpinned pages sooner. They do not count against noOfPages.
                    if (page.getRefCount() > 0) {
                        // pinned page: touch the page so that it goes to the end of the list
                        touchPage(page);
                        continue;
                    }
                    // if we find an unreferenced clean page
                    if (!isDirty(page)) {
                        // remove it from the map since it is clean
                        setCached(page, /*flag*/
                        false);
                    }
                    // if we find an unreferenced dirty page
                    else {
                        // add it to pages to be flushed
                        if (pagesToFlush == null) {
                            // The counter is tested after decrementing, so noOfPages+1 pages are
                            // examined. For example, 2 examines 3, hence the extra slot. Unused
                            // slots stay null, and writePages stops at the first null.
                            pagesToFlush = new cacheCorePage[noOfPages + 1];
                        }

                        pagesToFlush[++cacheHead] = page;
                    }

                    // if no of pages have exhausted their candidates then break out
                    if (noOfPages-- <= 0) {
                        break;
                    }
                }
            }
        }
        return pagesToFlush;
    }

    /*
	 * Touches the page so that it moves to the end of the LRU list
	 *
	 * @param page  the page to touch.
	 */
    private final static void touchPage(cacheCorePage page) {
        // A lookup in the LRU table moves the entry to the most recently used end.
        synchronized (pageTable) {
            // get the page from the table and put it back
            pageTable.getPage(page);
        }
    }

    /*
	 * Returns the page from cache
	 *
	 * @param pageId  the page to look up.
	 */
    private final cacheCorePage findCachedPage(int pageId) {
        cacheCorePage page = null;
        synchronized (pageTable) {
            page = (cacheCorePage) pageTable.getPage(makeCacheKeyFromId(pageId));
        }
        return page;
    }

    /*
	 * Calls the cache factory to make a page
	 *
	 * @param pageId   The page Id
	 * @param pFactory The page factory responsible for making the page
	 */
    private final cacheCorePage makePage(int pageId, cacheIPageFactory pFactory) throws dbexcpException {
        cacheCorePage newPage = null;
        if (pFactory != null) {
            newPage = (cacheCorePage) pFactory.makePage(pageId);
            newPage.setPageFactory(pFactory);
        } else {
            String msg = "Cache manager page factory is null. ";
            // formatted error, use the dbexcp message
            dbexcpException exception = new dbexcpException(25033, msg);
            sessionManager.getSessionManager().printErrorInfo(msg, exception);
            throw exception;
        }
        return newPage;
    }

    /*
	 * This method is to write dirty buffers to disk.
	 * If evictCallToo is true, then the written buffers are
     * also removed from the cache
	 */
    private void flushDirtyBuffers(boolean evictCallToo) throws dbexcpException {
        collxnIEnumerator elements = null;
        cacheCorePage page = null;

        int dbId = getDbid();
        // All log records are forced before any data page is written (write-ahead). The backup
        // sync latch is then held for the whole flush and released in finally.
        getWalManager().writeAllLogRecords( /*force*/
            true);

        // acquire Sync latch for the pages being flushed
        backupManager.getBackupManager().getBackupSyncLatch();

        try {
            // Loop through flushing all buffers to disk
            do {
                int flushedBuffers = 0;
                // synchronize access to page table
                synchronized (pageTable) {
                    // Obtain an enumerator for the current list of dirty pages
                    elements = getDirtyObjectEnum();

                    // Iterates a snapshot of the dirty list taken under both locks. Only pages of
                    // this database that are flushable and dirty are written.
                    while (elements.hasMoreElements()) {
                        cacheDirtyObject dirtyObject = (cacheDirtyObject) elements.nextElement();
                        page = dirtyObject.getPage();

                        // The page must belong to the session and must
                        // be flushable and dirty
                        if ((page.getDbid() == dbId) && (page.flushable() && isDirty(page))) {
                            // synchronize flush on the page and only flush pages which are still dirty
                            synchronized (page) {
                                if (isDirty(page)) {
                                    getDatabaseFile(page.getPageId()).writePage(page);
                                    page.setPendingIO( /*dirty*/
                                        false);
                                }
                            }

                            // The dirty entry is removed only if no thread re-dirtied the page
                            // after the write. The whole pass holds the pageTable lock, which
                            // fetchCachedPage also needs.
                            synchronized (dirtyPages) {
                                if (!isDirty(page)) {
                                    setDirty(page, /*dirty*/false);
                                }
                            }
                            physicalWrites++;

                            // update stats
                            cacheStat.incDecStat(2, 1L);
                            flushedBuffers++;

                            if (evictCallToo) {
                                setCached(page, /*cached*/
                                false);
                            }
                        }
                    }
                }
            } while (elements.hasMoreElements());

        } catch (IOException e) {
            dbexcpException exception = new dbexcpException(50001,
                e.toString());
            database db = (database) databaseManager.getDatabaseManager().getDatabase(page.getDbid());
            db.condSetFatalError(exception);

            String errorString = ioErrorMessage("cacheManager: flushDirtyBuffers");
            sessionManager.getSessionManager().printErrorInfo(errorString + e.getMessage());
            throw exception;
        } finally {
            // release Sync latch
            backupManager.getBackupManager().releaseBackupSyncLatch();
        }
    }

    /**
	 * evict all pages attached to the given database and remove them from cache
	 */
    private void evictDatabasePages(int dbId) throws dbexcpException {
        // Pages are dropped without writing; clearing the dirty flag first keeps the writer from
        // writing them out.
        collxnIEnumerator elements = null;

        // synchronize access to page table
        synchronized (pageTable) {
            // Obtain an enumerator for the current list of pages
            elements = pageTable.elements();

            while (elements.hasMoreElements()) {
                cacheCorePage page = (cacheCorePage) elements.nextElement();
                if (page.getDbid() == dbId) {
                    // unset the dirty bit so that cache writer does not write out the page
                    if (isDirty(page)) {
                        setDirty(page, /*dirty*/
                        false);
                    }
                    // remove it from cache
                    setCached(page, /*cached*/
                    false);
                }
            }
        }
    }

    /**
	 * Stops the cache writer
	 */
    private void stopCacheWriter() {
        // we need to stop the writer
        if (writer != null) {
            // The stop flag is set before the writer is woken, so it sees the flag on its next
            // loop. join then waits for it to finish.
            writer.setStopWork();

            // atleast wake it up
            writer.setHaveWork( /*haveWork*/
            true);
            try {
                // wait till it exits the main loop
                writer.join();
                writer = null;
            } catch (InterruptedException ex) {
            }
        }

        // The table, dirty list and buffer pool are reset even when no writer was running.
        synchronized (pageTable) {
            pageTable.clear();
        }
        synchronized (dirtyPages) {
            dirtyPages.clear();
        }

        cacheBufPoolMgr.initialize();
        if (warning != null) {
            warning.exit();
        }
    }

    /*
	 * @return the number of pages that are in memory currently
	 */
    private int getCachedPageCount() {
        return pageTable.size();
    }

    /*
	 * @return  the cache key to use for the page.
	 */
    private final static long makeCacheKey(cacheCorePage page) {
        // Example: dbid 2 and page 5 give 0x0000000200000005. A negative page id would be
        // sign-extended over the dbid half, so keys assume ids of 0 or more.
        long upper = (long) page.getDbid();
        upper <<= 32;
        long lower = page.getPageId();
        long key = upper | lower;
        return key;
    }

    /*
	 * @param pageId  the page id within the current database.
	 * @return  the cache key to use for the page.
	 */
    private final long makeCacheKeyFromId(int pageId) {
        // Uses this instance's dbid, so lookups only ever find pages of this database. The key
        // must match makeCacheKey for the same page.
        long upper = (long) getDbid();
        upper <<= 32;
        long lower = pageId;
        long key = upper | lower;
        return key;
    }

    /*
	 * Writes out the given dirty pages. If evictCalled is true,
	 * unpinned pages that are clean afterwards are removed from the cache.
	 *
	 * @param pages  the array of pages to flush
	 */
    private static void writePages(cacheCorePage[] pages, boolean evictCalled) throws dbexcpException {
        // if pages is null return
        if (pages == null) {
            // Pages are rechecked one at a time, because each may have been cleaned, pinned or
            // evicted since it was selected.
            return;
        }
        // pages to be flushed
        int noForThisCall = pages.length;
        int noFlushedPages = 0;
        cacheCorePage page = null;
        int i = -1;
        while (++i < noForThisCall) {
            // pages array is pre-allocated with enough space to accomodate the
            // number of pages that can be flushed .. hence the checking for null
            if ((page = pages[i]) == null) {
                break;
            }

            // if the page is unpinned, dirty and cached but not yet flushable,
            // the log records need to be flushed first
            if (!page.flushable() && (page.getRefCount() == 0) &&
                    isDirty(page) && page.isInCache()) {
                // The log is forced without holding the page lock. flushLogRecords takes the
                // backup sync latch only if it is free, so the page may still be unflushable below
                // and then be skipped.
                flushLogRecords(page.getDbid());
            }

            try {
                boolean finishedWriting = false;
                synchronized (page) {
                    // The slot is cleared first, so the array holds no reference to a page once it
                    // has been processed.
                    pages[i] = null;

                    // write the page only if it is flushable, still dirty and still cached
                    if (page.flushable() && isDirty(page) && page.isInCache()) {
                        // copy the page to the disk
                        databaseManager.getDatabaseManager().getDatabase(page.getDbid()).
                            getDatabaseFile(page.getPageId()).writePage(page);
                        page.setPendingIO( /*dirty*/
                            false);

                        physicalWrites++;
                        // update stats
                        cacheStat.incDecStat(2, 1L);
                        noFlushedPages++;
                        finishedWriting = true;
                    }
                }

                // have written the pages out, remove it from the list also
                if (finishedWriting) {
                    // remove it from dirty pages list ...
                    synchronized (dirtyPages) {
                        // The dirty entry goes only if the page is still clean; a thread that
                        // re-dirtied it after the write keeps its entry.
                        if (!isDirty(page)) {
                            setDirty(page, /*dirty*/
                            false);
                        }
                    }
                }

                synchronized (pageTable) {
                    // evict unpinned clean pages if requested
                    if (evictCalled && page.getRefCount() == 0 && !isDirty(page)) {
                        setCached(page, /*cached*/
                        false);
                    }
                }

            } catch (IOException e) {

                // A write failure marks the database fatal and is logged at debug level, but it is
                // not rethrown. The remaining pages are still attempted.
                dbexcpException exception = new dbexcpException(
                    50001,
                    e.toString());
                database db =
                    (database) databaseManager.getDatabaseManager().getDatabase(page.getDbid());
                db.condSetFatalError(exception);

                String errorString = ioErrorMessage("cacheManager: writeDirtyPages");
                sessionManager.printDebugInfo(errorString + e.getMessage());
            }
        }
    }

    /*
	 * Returns if the given page can be upcast compatible with the pageFactoryType.
	 */
    private boolean isCompatiblePageType(int actualPageType, int pageFactoryType) {
        // Equal types always match and factory type 2 accepts any stored type. Factory 5
        // (btreePageFactory) also accepts type 6 (btreeRootPageFactory).
        boolean compatible = true;

        // equal types, or factory type 2, are always compatible
        if ((actualPageType == pageFactoryType) || (pageFactoryType == 2)) {
            compatible = true;
        }
        else if ((pageFactoryType == 2) &&
                (actualPageType != 1)) {
            compatible = true;
        } else if (pageFactoryType == 5 &&
                (actualPageType == 6)) {
            compatible = true;
        } else {
            compatible = false;
        }

        return compatible;
    }

    /*
	 * Find the next Prime after n
	 */
    private final static int nextPrime(int n) {
        // Starts at n+1, so a prime n is skipped; 7 gives 11. With certainty 5, a composite is
        // accepted with probability at most 1/32.
        while (!(new BigInteger(new Integer(++n).toString()).isProbablePrime( /*certainty*/
            5)))
            ;
        return n;
    }

    /**
	 * Method returns wal manager for database with a given id.
	 * @param dbId -- id of database requested
	 * @return wal manager for a database
	 */
    private static walManager getWalManagerFor(int dbId) {
        return ((database) databaseManager.getDatabaseManager().getDatabase(dbId)).
            getWalManager();
    }

    /**
	 * Utility method to write page statistics.
	 */
    private static void writePageStats(collxnVector pages) {
        try {
            // write cache stats.
            StringBuffer buff = new StringBuffer();
            buff.append(new Date(System.currentTimeMillis()));
            buff.append("  Cache Max Size ");
            buff.append(cacheSize);
            buff.append(" Number of Buffers removed from cache ");
            buff.append(pages.size());
            pageStatWriter.println(buff.toString());

            collxnIEnumerator e = pages.elements();
            while (e.hasMoreElements()) {
                cacheCorePage page = (cacheCorePage) e.nextElement();
                // write only table pages for now.
                int pageType = page.getInternalPageType();
                // Only types 10 and 11 are logged, the types getPageFactory maps to the row header
                // and row extent factories.
                if ((pageType == 10) ||
                    (pageType == 11)) {
                    String statInfo = new tablePageStatInfo(page).toString();
                    pageStatWriter.println(statInfo);
                }
            }
        } catch (dbexcpException ex) {
        }
    }

    /**
	 * Function to dump the current cache state to the error log.
	 */
    private void dumpCacheState() throws dbexcpException {
        cacheCorePage page = null;
        synchronized (pageTable) {
            sessionManager.printErrorInfo(" cache Max size " + cacheSize +
                " current cache size: " + getCacheSize() + " dirty pages: " +
                dirtyPages.size() + " cache Writer: " +
                writer.getApproxHaveWork());

            collxnIEnumerator elements = pageTable.elements();

            while (true) {
                if (elements.hasMoreElements()) {
                    page = (cacheCorePage) elements.nextElement();
                    if (page == null) {
                        sessionManager.printErrorInfo("End");
                        break;
                    }
                } else {
                    break;
                }

                sessionManager.printErrorInfo("pageId  " + page.getDbid() +
                    "." + page.getPageId() + " type " + page.getPageType() + " refcount " + page.getRefCount() + " flushable " +
                    page.flushable() + " dirty " + page.isPendingIO() +
                    " transaction id " + page.getTxnId());
            }
        }
    }

    /**
	 * Utility method for writing the ioError messages
	 */
    private static String ioErrorMessage(String errorMessage) {
        return errorMessage + "   IOEXCEPTION: ";
    }

    /*
	 * Method for quickly flushing all log records of the given
	 * database, or of all databases if dbid is -1.
	 *
	 * @param dbid  The dbid of the database we are in context of
	 */
    private static void flushLogRecords(int dbid) throws dbexcpException {
        // A dbid of -1 covers databases 0 through getLastDbid()-1; any other value covers just
        // that one.
        int lastDbid = databaseManager.getLastDbid();
        int firstDbid = 0;

        // flush only log records for current database
        if (dbid != -1) {
            lastDbid = dbid + 1;
            firstDbid = dbid;
        }

        for (int i = firstDbid; i < lastDbid; i++) {
            database db = (database) databaseManager.getDatabaseManager().
                getDatabase(i);

            // Only open or recovering databases are flushed. If the backup sync latch is busy the
            // database is skipped rather than waited for.
            if (db.isDatabaseOpen() || db.getFileIdMapManager().getRecovery()) {
                if (db.getBackupManager().tryGetBackupSyncLatch()) {
                    try {
                        getWalManagerFor(i).writeAllLogRecords( /*force*/
                            true, /*checkpointCallTrue*/
                            true, /*transaction*/
                            null);
                    } finally {
                        db.getBackupManager().releaseBackupSyncLatch();
                    }
                }
            }
        }
    }

    /**
     * The warning thread's Runnable reaches the static warning object through this accessor.
     */
    static toolsWarning getWarning() {
        return warning;
    }
}
