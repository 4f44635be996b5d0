package com.taldevex.cache;

import com.taldevex.backup.backupManager;
import com.taldevex.btree.NodePageFactory;
import com.taldevex.btree.DataPageFactory;
import com.taldevex.btree.ControlPageFactory;
import com.taldevex.ckpoint.CheckPointManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnLRUHashtable;
import com.taldevex.collxn.collxnLongToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.database.databaseManager;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaProcessIniProps;
import com.taldevex.dcbpg.PageFactory;
import com.taldevex.dpage.DataPage;
import com.taldevex.dpage.PageZeroFactory;
import com.taldevex.dpage.PageZero;
import com.taldevex.file.FileUtils;
import com.taldevex.file.EncryptedDbFile;
import com.taldevex.file.PageId;
import com.taldevex.lob.LobPageFactory;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.PageFactoryStub;
import com.taldevex.spmgr.SpaceManager;
import com.taldevex.syscat.CatalogPageFactory;
import com.taldevex.syscat.SchemaCatalogRecord;
import com.taldevex.table.PageDescriber;
import com.taldevex.table.HeaderPageFactory;
import com.taldevex.table.RowPageFactory;
import com.taldevex.table.ExtPageFactory;
import com.taldevex.tools.LicenseNoticeFrame;
import com.taldevex.wal.WalPosition;
import com.taldevex.wal.WalManager;

import java.io.EOFException;
import java.io.IOException;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.Date;
import java.util.Vector;

/**
 * General cache manager.
 */
public abstract class cacheManager implements FileConstants, dbexcpConstants, CacheConstants {
     /**
     * Cache writer thread.
     */
    private static CacheWriter cacheWriter;
    /**
     * Page table.
     */

    private static collxnLRUHashtable  	         pageTable;
    /**
     * Dirty entries are keyed like pageTable. When both locks are held, pageTable is taken first
     * and dirtyPages second, as in getDirtyPageList. setDirtyState takes dirtyPages alone and is
     * called from inside pageTable blocks. All cache state is static, so every database in the
     * process shares one page table and one size limit.
     */
    private static collxnLongToObjHashtable    dirtyPages;

  /**
   * Database version written to page zero.
   */
    private static final int dbVersion = 3;

    /**
     * Cache and file size information.
     */
    private static int maxCacheSize;
    /**
     * Above highWaterMark fetchPage wakes the cache writer. selectPagesToFlush tries to bring the
     * table down to lowWaterMark.
     */
    private static int highWaterMark;
    private static int lowWaterMark;

    /**
     * Performance statistics.
     */
    private static int virtualReadCount  = 0;
    private static int virtualWriteCount = 0;
    private static int physicalReadCount = 0;
    private static int physicalWriteCount = 0;
    private static boolean pageStatsEnabled = false;
    private static PrintWriter pageStatLog;
    private static String javaSpecVersion;

    /**
     * Mode determines how page is to be fetched
     */
    private static int getModeNormal   = 0;
    private static int getModeNew      = 1;
    private static int getModeRecycled = 2;


    /**
     * licensing warning task
     */
    private static LicenseNoticeFrame warningTask = null;

    /**
     * This must stay above the static block. Static initializers run in text order, and the block
     * reads this field through getProcessIniProps.
     */
    private static dbgaProcessIniProps processProps = dbgaMain.setProcessProps();

    static {
	    dbgaProcessIniProps processProps = getProcessIniProps();
	    // The first prime strictly above cache.size; 1000 gives 1009. Both tables below are sized
	    // with it.
	    maxCacheSize = nextPrimeAbove(processProps.getIntValue("cache.size"));
	    // Multiplied before dividing: with maxCacheSize 1009 and cache.hwm 80 this gives 807.
	    highWaterMark = maxCacheSize * processProps.getIntValue("cache.hwm")/100;
	    lowWaterMark = maxCacheSize * processProps.getIntValue("cache.lwm")/100;
	    javaSpecVersion = System.getProperty("java.version");


	    pageTable  = new collxnLRUHashtable(maxCacheSize);
	    dirtyPages = new collxnLongToObjHashtable(maxCacheSize);

	    // The limit is the count of pages above the low water mark; with cache.lwm 20 that is 1009
	    // - 201 = 808.
	    CacheSizer.setLimit(maxCacheSize - lowWaterMark);
    }

    /**
     * get cacheManager instance.
     */
    public static cacheManager getCacheManager() {

	    // Each database is a cacheManager, while the page cache is the static state of this class,
	    // shared by all of them.
	    return sessionManager.getCurrentDatabase();
    }


    /**
     * Get the current database version.
     */
    public final int getDbVersion() {

        return dbVersion;
    }


    /**
     * Process wide configuration properties.
     */
    public static dbgaProcessIniProps getProcessIniProps() {

	    return processProps;
    }

    //set the bundled version PointBase Database Size
    private static int restrictedDbSize;

    /**
     * Must run before checkRestrictedVersionSize; until then restrictedDbSize is 0, which means no
     * limit.
     */
    public static void setDbSize() {

        restrictedDbSize =
                getProcessIniProps().getIntValue
                ("database_size");

    }

    /**
     * Throws if the database has grown beyond the restricted size.
     */
    public void checkRestrictedVersionSize() throws dbexcpException {

	    // restrictedDbSize is in megabytes: 10 gives 10 * 1024 * 1024 = 10485760.
	    long dbLimit = restrictedDbSize * 1024 * 1024;
	    long dbSize = 0;

	    if (dbLimit != 0) { /* 0 means no limit */

	        collxnIEnumerator schemaRecs =
		        (new SchemaCatalogRecord()).getRecords(0).elements();


	        // Space is summed table by table over the schema catalog. The check fails as soon as
	        // the running total passes the limit, without counting the remaining tables.
	        while (schemaRecs.hasMoreElements()) {
		        int tableId = ((SchemaCatalogRecord)
			                   schemaRecs.nextElement()).getTableId();

		        dbSize += getSpaceManager().getSpaceUsed(tableId);

		        if (dbSize > dbLimit) {

		            // The notice thread starts only while warningTask is null, so at most once per
		            // process; later failures just throw.
		            if (warningTask == null) {

		                LicenseNoticeFrame frame = new LicenseNoticeFrame();
		                warningTask = frame;

		                Runnable runner = new Runnable() {

		                    public void run() {

		                        getWarningTask().showNotice();
		                    }
		                };

		                Thread thread = new Thread(runner, "PBWarning");
		                thread.start();
		            }

		            Object [] args = new Object[1];
		            args[0] = new Integer(restrictedDbSize);
		            throw new dbexcpException(50011, args);

		        }
	        }
	    }
    }


    /**
     * Return an enumerator over a snapshot of all dirty page entries.
     */
    public final collxnIEnumerator getDirtyPageList() throws dbexcpException {

	    // A snapshot, so callers can walk it while dirty states change. It is taken with pageTable
	    // and then dirtyPages held, the same order as elsewhere.
	    collxnVector vector = new collxnVector(dirtyPages.size());

	    synchronized (pageTable) {
	        synchronized (dirtyPages) {

		        collxnIEnumerator enu = dirtyPages.elements();

		        while (enu.hasMoreElements()) {
		            vector.addElement(enu.nextElement());
		        }
	        }
	    }

	    return vector.elements();
    }

    /**
     * Get specified page.
     */
    public final CachedPage getPage(int pageNumber, cacheIPageFactory factory)
				     throws dbexcpException {

	    return lookupPage(pageNumber, factory, getModeNormal, false);
    }

    /**
     * Get specified recycled page.
     * This may be an existing page that is changed in cache or, if
     * the page is not already in cache, it will be created but not
     * read in from disk.
     */
    public final CachedPage getRecycledPage(int pageNumber, cacheIPageFactory factory)
						    throws dbexcpException {

	    return lookupPage(pageNumber, factory, getModeRecycled, false);
    }

    /**
     * Get specified page as a new page; it is not read from disk.
     */
    public final CachedPage getNewPage(int pageNumber, cacheIPageFactory factory)
				      throws dbexcpException {

	    return lookupPage(pageNumber, factory, getModeNew, false);
    }

    /**
     * Page zero may only be fetched through this method.
     */
    public CachedPage getPageZero(int pageNumber, cacheIPageFactory factory, boolean newPage)
				 throws dbexcpException {

	    // Page zero is fetched either as new or normally, never recycled.
	    int getMode = newPage ? getModeNew : getModeNormal;
	    return lookupPage(pageNumber, factory, getMode, true);
    }

    /**
     * Write a fresh page zero for a new file. Only the first page of a
     * file is written.
     */
    public void writePageZeroForNewFile(int pageId) throws dbexcpException {

	    // Only a page id whose low 20 bits are zero is written; 0x00100000 passes and 0x00100001
	    // returns.
	    if ((pageId & 0xFFFFF) != 0) {
	        return;
	    }

	    //
	    // Make an empty page.
	    //
	    PageZeroFactory factory = new PageZeroFactory();
	    // Made directly, not through the cache, so this page never enters pageTable.
	    PageZero page = (PageZero) makePage(pageId, factory);
	    page.setDbVersion(getDbVersion());
	    // The page size is stored in kilobytes; 4096 bytes is written as 4.
	    page.setFilePageSize(page.getPageSize()/1024);
	    forceWrite(page);
	}

    /*
     * Look up a page, retrying while the cache is full or while the page
     * is being read from disk by another thread.
     */
    private final CachedPage lookupPage(int pageNumber,
				        cacheIPageFactory factory,
				        int getMode,
				        boolean getPageZero)
			         throws dbexcpException {

        CachedPage page = null;

	    // Page 0 may only be fetched through getPageZero; every other path gets error 50003.
	    if (getPageZero == false && pageNumber == 0) {

	        sessionManager.getSessionManager();
	            sessionManager.printErrorInfo("PageZeroNotAllowed error");
	        throw new dbexcpException(50003);
	    }

        // Pause strategy ... start short and increase as interval goes on
        int nextTry = 5;
        // pauseInterval runs from 128 to 3127, so there are at most 3000 tries. The sleep below is
        // pauseInterval >> 7 ms, growing from 1 ms (128..255) to 24 ms (3072..3127). If the cache
        // stays full throughout, that adds up to about 36.7 seconds of sleep before giving up.
        for (int pauseInterval = 128; pauseInterval < 3128; pauseInterval++) {
	        page = fetchPage(pageNumber, factory, getMode);

	        if (page == null) {
	            if(cacheWriter != null) {
		            // nextTry is squared after each requested flush: 5, 25, 625, then 390625,
		            // which the counter never reaches. So at most three log flushes are requested,
		            // at pauseInterval 130, 150 and 625. While a backup runs, nextTry stays
		            // unchanged and no flush is requested.
		            if ((pauseInterval % nextTry) == 0 &&
		                 !getBackupManager().backupInProgress()) {
		                // no good sign, square the nextTry period
		                nextTry = nextTry * nextTry;

		                WalManager walManager = getWalManager();
		                walManager.requestFlush(true,true);
		            }

		            // Every failed try sets a checkpoint pending on the cache writer.
		            cacheWriter.setCheckpointPending(true);
		        }

		        Thread.yield();

		        // The thread sleeps only while the table is full; otherwise yielding alone is
		        // enough.
		        if (getCacheSize() >= maxCacheSize) {
		            try {
			            Thread.sleep((pauseInterval >> 7));
		            } catch (Exception e) {}
		        }
	        } else {
                // A page still being read belongs to the thread in fetchPage that set the flag.
                // That thread clears the flag and calls notifyAll under the page's lock.
                if (!page.isBeingRead()) {
                    break;  // exit and return the page.
		        }

                // Someone is reading this page from disk...wait for them.
		        synchronized(page) {
                    // Rechecked under the page's lock so that a notifyAll sent before this point
                    // is not missed.
                    if (page.isBeingRead()) {
		                try {
			                // fetchPage added a reference. It is released after waking and the
			                // lookup is retried, which takes a new one.
			                page.wait();
                        } catch(InterruptedException e) {
                        }
		            }
		        }

                // Release this page from me so that, if we come back
                // around, someone else might have a fighting chance to
                // manipulate the page.
                page.releaseRef();
	        }
	    }

        // Reached only when every try returned null. The cache is dumped to the error log and
        // error 50000 reports maxCacheSize.
        if (page == null) {
	        dumpCacheState();

            //throw an exception if getPage has been retried 3000 times without succeeding
            String Str = Integer.toString(maxCacheSize);
            Object[] args = new Object[1];
            args[0] = Str;
            throw new dbexcpException(50000, args);
        }

        return page;
    }

    /**
     * Returns the page with one reference added, or null when the caller must retry: the cache is
     * full, or the page is being read and has an incompatible type. Table changes happen under the
     * pageTable lock. The disk read happens after that lock is released, under the page's own
     * lock.
     */
    private final CachedPage fetchPage(int pageNumber,
				       cacheIPageFactory factory,
				       int getMode)
				throws dbexcpException {


	    boolean needToReadPage = false;
	    CachedPage page = null;



        synchronized(pageTable) {

	        byte[] pageImage = null;
	        DirtyPageEntry entry = null;
	        int pageSize = 0, dataLength = 0;

	        // Try to find the page in the current cache.
	        page = findCachedPage(pageNumber);
	        if (page != null) {
		        virtualReadCount++;

		        synchronized(page) {

            	    // The old object is dropped without being written. Only its dirty entry
            	    // survives, so the log position recorded when it first became dirty stays with
            	    // this page number.
            	    if (getMode == getModeRecycled) {

                        // This page is to be turned into a new page. Keep its
                        // dirty entry for the new page and drop the old page
                        // from the cache.
                        if (isDirty(page)) {
                            entry = (DirtyPageEntry) dirtyPages.get(pageKey(page));
		 		        }

			            // Cleared first so that the old object is no longer listed as dirty.
			            // setCachedNew removes it without calling invalidate.
			            setDirtyState(page, false);
                        setCachedNew(page, false);
                        page = null;

                    } else if (factory.getPageType() != page.getPageType()) {

                        //
                        // There's a page type mismatch.
                        //
                        if (getMode == getModeNew) {

                            //
                            // Instructed to create a new page.  Write the existing
                            // page to the file first.
                            //
                            try {
                                // The old image is written before the page is replaced, so its
                                // changes reach disk. An I/O error here is fatal for the current
                                // database.
                                getDatabaseFile(pageNumber).writePage(page);
	                        } catch (IOException e) {
                                String msg =
                                    ioErrorMessage("cacheManager: pageLocal: convert page "
                                 			 + "type for " + pageNumber);
	                            dbexcpException retException = new dbexcpException(
		                                    50001,
		                                    ("cacheManager: " + e.getMessage()));
               		            sessionManager.getCurrentDatabase().condSetFatalError(retException);

	                            sessionManager.getSessionManager();
		                        sessionManager.printDebugInfo(
                            	msg + e.getMessage());

			                    throw retException;
			                }

                            //
                            // Ensure that the page is marked as not dirty so that the
                            // cacheWriter thread does not write it out even if it is
                            // inspecting pages as we go.
                            //
                            setDirtyState(page, false);
                            // setCached(false) also invalidates the old object, unlike
                            // setCachedNew.
                            setCached(page, false);
                            page = null;
                        } else if (!isPageTypeCompatible(page.getPageType(), factory.getPageType())) {

			                // Nothing has been removed or referenced yet; returning null makes
			                // lookupPage try again.
			                if (page.isBeingRead()) {

			                    // Someone is still reading this page, we mustn't disturb
			                    // that.  Return null so that the caller tries again.
			                    return null;
			                }

			                // The page in cache is of an incompatible type.  Move its
			                // contents into a cache page of the proper type.
			                page.setPageType(1);
			                // The buffer, page size and reference count are kept in locals and
			                // copied into the replacement page below.
			                pageImage = page.getBuffer();
			                pageSize = page.getPageSize();
			                dataLength = page.getRefCount();

			                // Carry the old page's dirty entry over to the new one.
			                entry = (DirtyPageEntry) dirtyPages.get(pageKey(page));

			                // Now we will remove the link between the old page and the
			                // cache.
			                setDirtyState(page, false);
			                // setCachedNew removes the old object without calling invalidate.
			                setCachedNew(page, false);
			                page = null;
		                }
		            }
	            }
	        }

            // No reusable page was found, so a new page object is made. physicalReadCount counts
            // this even in new and recycled modes, where nothing is read.
            if (page == null) {

                // We must create a new page as part of this processing.
                physicalReadCount++;

                // We prefer not to make it to the "maxCacheSize" number of
                // pages.  Wake the cache writer to improve chances that
                // we will have a slot when we need one.
                if ((getCacheSize() > highWaterMark) && cacheWriter != null &&
                    (cacheWriter.isCheckpointPending() == false)) {

                    // This is only set when not already pending, so a full cache does not keep
                    // signalling from under the page-table lock.
                    cacheWriter.setCheckpointPending(true);
                }

                // This path adds a page only while the table holds fewer than maxCacheSize
                // entries. Waiting and retrying are left to lookupPage, outside the lock.
                if (getCacheSize() == maxCacheSize) {
                    // We have exceeded capacity. Just return a null.
                    // outside of the pagetable lock we will wait a bit
                    return null;
                }

                page = makePage(pageNumber, factory);

                //
                // Define the process for what we do with the page when
                // creating it.
                //
                if (getMode == getModeRecycled || getMode == getModeNew) {
                    page.setPageType(2);
                } else if (pageImage != null) {
                
                    // We have a page available that is of the wrong type,
                    // but that has some data in it that we wish to capture.
                    // Copy the data from the found cache page to the new
                    // one.
                    System.arraycopy(pageImage, 0, page.getBuffer(), 0, pageImage.length);
                    page.setPageSize(pageSize);
                    page.setRefCount(dataLength);
                    page.setPageType(0);
                    // When the copied image has internal type 0, it takes the page type and the
                    // page is marked dirty.
                    if (page.getInternalPageType() == 0) {
                        page.setInternalPageType((byte) page.getPageType());
                        setDirtyState(page, true);
                   	}
                } else {
                    // The flag is set while pageTable is still held. Any thread that finds this
                    // page therefore waits in lookupPage until the read below finishes.
                    needToReadPage = true;
                    page.setBeingRead(true);
                }

                if (entry != null) {
                    // Puts the carried-over entry back under the new page, keeping its log
                    // position.
                    attachDirtyEntry(page, entry);
                }

                setCached(page, true);
            } 

            // The reference is taken under pageTable. selectPagesToFlush drops only clean pages
            // with no references, so it cannot drop this page before the caller gets it.
            page.addRef();
        }  //  synchronized(pageTable) {

        if (needToReadPage) {

            // The page table lock has been released; read the page from disk
            // while holding the page's own lock.  recoverPage may return another
            // page object of the proper type.  In that case it replaces our page
            // in the cache and the threads waiting on our page are woken up.

            CachedPage rPage = null;

            // Only this thread reads the page; others block on its lock or wait on it.
            synchronized(page) {

                rPage = recoverPage(pageNumber, page, factory);

                // recoverPage may return another object. It is either a page of the type found on
                // disk, or page zero or page two written for an empty file.
                if (page == rPage) {  // We are the owner.
                    page.setBeingRead(false);
                    page.notifyAll();  // this helps free up any waiters
                }
            }

            // The new object goes in under the same key, since pageKey uses only dbid and page
            // number. Waiters on the old object are woken only after that, so their retry finds
            // the replacement.
            if (page != rPage) {  // swap in the recovered page

                synchronized(pageTable) {

                    // Release our original reference.
                    page.releaseRef();

                    // Here's where the substitution takes place.
                    setCached(page, false);
                    setCached(rPage, true);

                    // Increase the reference.
                    rPage.addRef();

                    // Wake up the threads waiting on the old page.
                    synchronized(page) {
                        page.setBeingRead(false);
                        page.notifyAll();
                    }// synchronized(old page) {

                    page = rPage;
                }  // synchronized(pageTable) {
            }  // if (page != rPage) {
        }   // if (needToReadPage) {

        return page;
    }

    private cacheIPageFactory newFactory(int pageType) {

   	    cacheIPageFactory retval = null;

	    switch (pageType) {
	        case 3:
		        retval = new PageFactory();
	            break;

	        case 4:
		        retval = new PageFactoryStub();
	            break;

	        case 5:
		        retval = new NodePageFactory();
	            break;

	        case 6:
		        retval = new DataPageFactory();
	            break;

	        case 7:
		        retval = new CatalogPageFactory();
	            break;

	        case 8:
		        retval = new HeaderPageFactory();
                break;

	        case 10:
		        retval = new RowPageFactory();
		        break;

	        case 11:
    		    retval = new ExtPageFactory();
	            break;

	        case 12:
		        retval = new ControlPageFactory();
	            break;

	        case 14:
		        retval = new LobPageFactory();
	            break;

	        case 15:
		        retval = new PageZeroFactory();
	            break;

            default:
                break;
	    }

       	return retval;
    }

    /**
     * Clear the create-in-progress mark on page zero once the database
     * has been created.
     */
    public final void setDbCreateFinished() throws dbexcpException {
	    // getPageZero is the only way to fetch page zero; forceWrite puts the cleared mark on disk
	    // at once.
	    PageZero pg = (PageZero) this.getPageZero(0, new PageZeroFactory(), false);
	    pg.setCreateInProgress(0);
	    forceWrite(pg);
	    pg.release();
    }

    /**
     * prepareForModify must be called by any caller to indicate that it wants to
     * modify this page.  It marks the page dirty.
     */
    public final void prepareForModify(CachedPage page) throws dbexcpException {

	    if (page != null) {

	        // Page zero is never marked dirty this way; in this class its changes go to disk
	        // through forceWrite.
	        if (page.getPageNumber() == 0) {

	            sessionManager.getSessionManager();
	           sessionManager.printErrorInfo("PageZeroNotAllowed error");
	            throw new dbexcpException(50003);
	        }

    	    setDirtyState(page, true);
	        // Counted on every call, even if the page was already dirty.
	        virtualWriteCount++;

	    } else {

	        throw new dbexcpException(50002);

	    }

    }

    /**
     * Release allocated page. This will decrement the reference count on the
     * page to be one less than its current value.
     */
    public final void releasePage(CachedPage page) throws dbexcpException {

	    if (page != null) {
	        page.releaseRef();
	    } else {
	        throw new dbexcpException(50002);
	    }
    }

    /**
     * Write the page to disk immediately, flushing the log first when needed.
     */
    public final void forceWrite(CachedPage page) throws dbexcpException {

	    try {

            WalManager wm = getWalManagerFor(page.getDbid());
            // Outside boot pass 0, the log is flushed and waited for before the page is written.
            // This is skipped for page zero and for pages whose log records are already flushed.
            if ((getBootPass() == 0) &&
		        !(page.getPageNumber() == 0) && !wm.isPageFlushed(page)) {

    	        // Outside the boot pass, flush the log before the page is written.
    	        wm.flush(true);  // WAIT for flush i/o to log prior to flushing cache pg
	        }

	        // The write and the clearing of the dirty state share the pageTable lock. Holders of
	        // that lock never see the page written but still dirty.
	        synchronized(pageTable) {
	            getDatabaseFile(page.getPageNumber()).writePage(page);
	            setDirtyState(page, false);
	        }

	    } catch (IOException e) {
	        // The failure is recorded as fatal on the current session's database.
	        String msg = ioErrorMessage("cacheManager: forceWrite " + page.getPageNumber() + " ");
	        dbexcpException retException = new dbexcpException(
		                                        50001,
		                                        ("cacheManager: " + e.getMessage()));
            sessionManager.getCurrentDatabase().condSetFatalError(retException);

	        sessionManager.getSessionManager();
	        sessionManager.printDebugInfo(
                            msg + e.getMessage());

	        throw retException;
	    }
    }

    /**
     * Write all dirty pages of the current database.
     */
    public final void writeAllBuffers() throws dbexcpException {
    	    writeDirtyPages(false);
    }

    //sometimes we may have too many dirty pages in cache but with not much space left.
    //write out some dirty pages could release some space to avoid the out of cacheexception.
    static final void flushSomeDirtyPages() throws dbexcpException{

        //write out one twentieth of the dirty pages
        int totalPages= dirtyPages.size()/20;
        // Integer division: 400 dirty pages give 20, and fewer than 20 give 0, so nothing is
        // written. If the table shrinks, trailing slots stay null and writePages stops at the
        // first one. Pages stay in the cache.
        CachedPage[] pages = new CachedPage[totalPages];

        //select the dirty pages to write in the sync block
        synchronized (dirtyPages) {
		    collxnIEnumerator enu = dirtyPages.elements();
            int i = 0;
		    while (enu.hasMoreElements() && i<totalPages) {

                DirtyPageEntry entry = (DirtyPageEntry) enu.nextElement();
                CachedPage page = entry.getPage();
                // Pages are taken in the enumeration order of dirtyPages.
                pages[i++]= page;
            }
        }

        //write out dirty pages
        writePages(pages,false);
    }

    public final void writeAllBuffersAndCheckpoint() throws dbexcpException {
	    // Pages are written before the checkpoint is taken.
	    writeDirtyPages(false);
	    getCheckPointManager().checkpoint(false);
    }

    public final String toString() {
        try {
            StringBuffer s = new StringBuffer();
            s.append("*** cacheManager...\n");
            s.append("There are ");
            s.append(pageTable.size());
            s.append(" entries in the cache, of which ");
            s.append(dirtyPages.size());
            s.append(" are dirty.\n");

            collxnIEnumerator enu = pageTable.elements();

            while (enu.hasMoreElements()) {
                CachedPage page = (CachedPage) enu.nextElement();
                s.append("Page: ");
                s.append(page.getPageNumber());
                s.append(" ... type: ");
                s.append(page.getPageType());
                s.append(isDirty(page) ? " ... DIRTY\n" : " ... CLEAN\n");
            }

            s.append("\n");

            s.append("vr: " + virtualReadCount + ", pr: " + physicalReadCount);
            s.append(", vw: " + virtualWriteCount + ", pw: " + physicalWriteCount);
            s.append("\n");

            // The figure is 100 minus the virtual share: 90 virtual and 10 physical reads give 10.
            if ((virtualReadCount > 0) || (physicalReadCount > 0))
                s.append("read efficiency: " + (100 - (100 * virtualReadCount /
                    (virtualReadCount + physicalReadCount))));

            if ((virtualWriteCount > 0) || (physicalWriteCount > 0))
                s.append(", write efficiency: " + (100 - (100 * virtualWriteCount /
                    (virtualWriteCount + physicalWriteCount))));

            return s.toString();
        } catch (Exception e) {
            // Any failure while building the text is printed, and null is returned.
            e.printStackTrace();
        }

        return null;
    }

    public static final void dumpStats() {

	    System.out.println("\n Virtual Reads: " + virtualReadCount + ", Physical Reads: " + physicalReadCount);
    }

    public static String getJavaSpecificationVersion()
    {
	    return javaSpecVersion;
    }

    public collxnVector getAllDatabaseFileNames() throws dbexcpException
    {
    	return getCacheContext().getDataFileNames();
    }

    /**
     * Write the given pages (by page number) to disk, trying pages that
     * could not be written again, at most eleven rounds.
     * Returns the pages left unflushed, or null.
     */
    public collxnVector flushDirtyBuffers(collxnVector pageNmbs) throws dbexcpException {

	    collxnVector unflushedPages = null;
        boolean got_lock = false;

        // numTries++ <= 10 lets eleven rounds run, with numTries 0 through 10.
        int numTries = 0;
        while (numTries++ <= 10) {  // no infinite loops

            // We want to walk through each page and try to flush it to disk. Once
            // done, we will (a) if no remaining pages, return, or (b) if we have
            // more pages to flush, we will have a new Vector of them -- assign the
            // passed in Vector to our new one, and then flush again.
            collxnIEnumerator keys = pageNmbs.elements();
            while (keys.hasMoreElements()) {

                // Get next page number to be dealt with.
                Integer pgNmb = (Integer) keys.nextElement();

                // Look up the cache page for this page number, holding the
                // page table as briefly as possible.
	            CachedPage page = null;
	            // A reference is taken under pageTable so the page stays in the cache while it is
	            // flushed. Only this database's pages are found, since findCachedPage uses
	            // getDbid.
	            synchronized(pageTable) {
	                page = findCachedPage(pgNmb.intValue());
	                if (page != null) {
		                page.addRef();
	                }
	            }

        	    if (page != null) {

		            if( isDirty(page) ) {
                        boolean flushed = false;

		                //try to get the shared lock
                        got_lock = page.tryPin((byte) 1);
                  	                     
                        //if the log for the page is not flushed yet
                        //flush the log
			            if(!page.isLogFlushed()) {
			                // The log is flushed even when the pin failed, so the page may be
			                // writable in a later round.
			                WalManager wm = getWalManager(); 
				            wm.flush(true); 
			            }                        

                        //if a shared lock has been got, flush out the
                        //page down to disk.
                        if(got_lock) {

    		                try {

    		                    // Rechecked under the page's lock. Another thread may have written
    		                    // the page already, someone besides us may hold it (our own
    		                    // reference makes 1), or its log may still be unflushed.
    		                    synchronized (page) {

                                    // to avoid the race condition
                                    if (isDirty(page) && page.getRefCount() <= 1 &&
                                        page.isLogFlushed()) {

        			                    // Attempt to flush it to disk
        			                    getDatabaseFile(page.getPageNumber()).writePage(page);
        			                    // Only the page flag is cleared here; the dirty entry is
        			                    // removed below, after the page lock is released.
        			                    page.setDirty(false);
        		                        flushed = true;
        		                    }
        		                }

    		                } catch (IOException e) {

    				            if (got_lock)
    					           page.unpin();

    				            got_lock = false;
    				            dbexcpException retException = new dbexcpException(
    			  		               		                     50001,
    			                                             e.toString());

    				            // The fatal error goes to the page's own database, and the
    				            // reference is released before throwing.
    				            databaseManager.getDatabaseManager().getDatabase(page.getDbid()).condSetFatalError(retException);

    		                    String msg = ioErrorMessage("cacheManager: flushDirtyBuffers1");

    				            // Record the error, release the page and give up.
    	   	                    sessionManager.getSessionManager();
    		  	                sessionManager.printDebugInfo(
                                    msg + e.getMessage());

                                page.releaseRef();

    				            throw retException;
    		   	            }

                        }

                        //if successfully, set the status in dirty page cache
                        if(flushed == true) {

 					        // Another thread may have dirtied the page again since the write; its
 					        // entry must then stay.
 					        if(isDirty(page) == false) {
                                setDirtyState(page, false);
                            }

                            physicalWriteCount++;
      	                }

                        // The page is still dirty but could not be written now, because
                        // it was not flushable yet or someone else is working on it.
                        // Put it on the list of pages to be tried in the next round.
                        if (flushed == false && isDirty(page) == true) {

                            if (unflushedPages == null) {  // lazy creation
                                unflushedPages = new collxnVector();
                            }

                            unflushedPages.addElement(pgNmb);

                            // markFlushPending is called only when the pin was not obtained.
                            if (got_lock == false)
                                page.markFlushPending();
                        }

                        if(got_lock)
                            page.unpin();

                        got_lock = false;
                    }  // we had a DIRTY page.

                    page.releaseRef();  //well, anyway, decrement the references

                } // if (page != NULL)
	        }  // end iterating through keys

            if (unflushedPages == null)  // No pages need another cycle, done
                break;

	        //otherwise, we must flush them over again.
            pageNmbs = unflushedPages;  // substitute new list
            unflushedPages = null;  // clear old list
        }

        if (unflushedPages != null) {

            StringBuffer unflushedPageNumbers = new StringBuffer(100);
            unflushedPageNumbers.append("Warning - unflushed pages: ");
            for (int x = 0; x < unflushedPages.size(); x++) {

                unflushedPageNumbers.append(unflushedPages.elementAt(x));
                unflushedPageNumbers.append(" ");
            }

   	        sessionManager.getSessionManager();
    		sessionManager.printErrorInfo(unflushedPageNumbers.toString());
	    }

        return unflushedPages;
    }

    public static void listCachePages() {
	    try {
	        synchronized(pageTable) {
		        collxnIEnumerator enu = pageTable.elements();
		        while (enu.hasMoreElements()) {
		            CachedPage page = (CachedPage) enu.nextElement();
		            System.out.println(" cache page " + page.hashCode() + "  "
				    + "  " + page.getPageNumber() + "  " + page.isDirty() + "  " + page.getRefCount());
		        }
	        }
	    } catch (dbexcpException dbe) {
	    }
    }

    public static void dumpCleanPages() throws dbexcpException {
	    // Drops every page of the current database from the cache
	    // without writing it.

        selectPagesToFlush(true);
    }

    /**
     * Select dirty pages to be written so that the cache gets down to its low
     * water mark; clean pages met on the way are dropped from the cache or,
     * if still in use, promoted.
     * <ul>
     * <li>includeDirtyPages - if true, every page of the current database is
     * dropped from the cache instead, and null is returned.
     * </ul>
     * @return the selected dirty pages, or null.
     * @throws dbexcpException
     */
    private static CachedPage[] selectPagesToFlush(boolean includeDirtyPages) throws dbexcpException {
	    CachedPage[] pages = null;
	    int elementCount = -1;

	    // This is the number of entries to examine. For example, 900 cached pages with
	    // lowWaterMark 100 give 800. At or below the low water mark nothing is selected.
	    int pagesIkeep = getCacheSize() - lowWaterMark;
	    int filteredDbId = -1;

        if (includeDirtyPages) {
	        filteredDbId = sessionManager.getCurrentDatabase().getDbid();
	        // In drop mode every page of the current database leaves the cache, dirty or not,
	        // without being written.
	        pagesIkeep = maxCacheSize; // huge number --affects all pages.
	    }

	    if (pagesIkeep <= 0) {
	        return null;
        }

	    synchronized (pageTable) {
	        collxnIEnumerator keys = pageTable.elements();
	        while (keys.hasMoreElements()) {

		        CachedPage testPage = (CachedPage) keys.nextElement();

		        if (filteredDbId != -1 && filteredDbId != testPage.getDbid())
		            continue;

		        if (includeDirtyPages) {

		            // The dirty entry is removed and the page is not written.
		            setDirtyState(testPage, false);
		            setCached(testPage, false);
		            continue;

		        }

		        if (isDirty(testPage)) { // We encountered a dirty page

		            if (pages == null) {  // lazily allocate page collection
			            // The loop checks pagesIkeep before decrementing it, so it examines up to
			            // pagesIkeep + 1 entries; with pagesIkeep 3 it stops after the fourth.
			            // Unused slots stay null and mark the end for writePages.
			            pages = new CachedPage[pagesIkeep + 1];   // +1, because always have >=1 more
		            }

		            elementCount++;

		            pages[elementCount] = testPage;


                } else if (testPage.getRefCount() > 0) {
		            // a clean page still in use: move it up in the LRU order
		            promotePage(testPage);
	        	} else {
		            // is a clean page.  Invalidate it ... it is not in use.
		            setCached(testPage, false);
		        }

		        // Dirty, promoted and dropped pages all count here; pages skipped by the database
		        // filter do not.
		        if (pagesIkeep-- <= 0)
		            break;
	        } // end looping

            return pages;
	    }  // synchronized
    }

    static final void setDirtyState(CachedPage page, boolean dirty) {

        synchronized(dirtyPages) {
            if (dirty) {
                // Only the clean-to-dirty change creates an entry, holding the log's start
                // position at that moment. A page that is already dirty keeps its first entry and
                // position.
                if (!isDirty(page)) {
                    // transition
                    WalManager wm = databaseManager.getDatabaseManager().getDatabase(
                            page.getDbid()).getWalManager();

                    // NOTE the order of dirtyPages.put and page.setDirty.

                    WalPosition wpos = wm.getStartLsn();

                    // The entry is put before the flag is set, so whoever sees isDirty() true can
                    // find the entry.
                    dirtyPages.put(pageKey(page), new DirtyPageEntry(page, wpos));
                    page.setDirty(true);
                }
            } else {
                // transition
                dirtyPages.remove(pageKey(page));
                // Clearing removes any entry under the page's key, whether or not the page was
                // marked dirty.
                page.setDirty(false);
            }
        }
    }

    /**
     * Both pages must be DataPage objects, or the casts below fail. The existing entry object is
     * reused, so its log position is kept. Transaction state and prev/next ids move over with it.
     */
    static final void attachDirtyEntry(CachedPage page, DirtyPageEntry entry) {
	    synchronized(dirtyPages) {
	        // transition
	        CachedPage oldPage = entry.getPage();

	        page.setDirty(true);
	        page.setTransactionState(oldPage.getTransactionState());

	        ((DataPage) page).setPrevId(((DataPage) oldPage).getPrevId());
	        ((DataPage) page).setNextId(((DataPage) oldPage).getNextId());

	        entry.setPage(page); // replace CachedPage

    		// Put under the new page's key, which equals the old key when both share dbid and page
    		// number.
    		dirtyPages.put(pageKey(page), entry);
	    }
    }

    private static final boolean isDirty(CachedPage page) {
	    return page.isDirty();
    }

    public static final int getCacheSize() {
      int pageTableSize = 0;

      synchronized(pageTable) {
        pageTableSize = pageTable.size();
      }
      
      return pageTableSize;
    }

    public static final int getVirtualReads() {
	    return virtualReadCount;
    }

    public static final int getVirtualWrites() {
	    return virtualWriteCount;
    }

    public static final int getPhysicalReads() {
	    return physicalReadCount;
    }

    public static final int getPhysicalWrites() {
	    return physicalWriteCount;
    }

    public static final void resetVirtualReads() {
	    virtualReadCount = 0;
    }

    public static final void resetVirtualWrites() {
	    virtualWriteCount = 0;
    }

    public static final void resetPhysicalReads() {
	    physicalReadCount = 0;
    }

    public static final void resetPhysicalWrites() {
	    physicalWriteCount = 0;
    }

    /**
     * put replaces any page already under the key. Removing a page that is not cached does
     * nothing; removal also invalidates the page.
     */
    public static final void setCached(CachedPage page, boolean cached) {
	    synchronized(pageTable) {
	        if (cached) {
        		pageTable.put(pageKey(page), page);
		        page.setCached(true);
	        } else {  // removing

                if(!page.isCached())
                    return;

		        pageTable.remove(pageKey(page));
		        page.invalidate();

		        page.setCached(false);
	        }
	    }
    }

    /**
     * Removal here neither checks isCached nor invalidates the page; fetchPage uses it when the
     * old page's buffer or dirty entry is carried over.
     */
    public static final void setCachedNew(CachedPage page, boolean cached) {
	    synchronized(pageTable) {
	        if (cached) {
	            pageTable.put(pageKey(page), page);
		        page.setCached(true);
	        } else {
		        pageTable.remove(pageKey(page));
		        page.setCached(false);
	        }
	    }
    }

    private static final void promotePage(CachedPage page) {

      synchronized(pageTable) {
        // Called only for its effect on the LRU order; the returned page is ignored.
        pageTable.getPage(page);
      }
    }

    public CacheWriter getCacheWriter() {

	    return cacheWriter;
    }

    private final CachedPage findCachedPage(int pageNumber) {

      CachedPage cachedPage = null;

      synchronized(pageTable) {
          cachedPage = pageTable.getPage(dbPageKey(pageNumber));
	  }

	  return cachedPage;
    }

    private final CachedPage makePage(int pageNumber, cacheIPageFactory factory)
				 throws dbexcpException {

	    CachedPage page = null;

	    // A null factory raises error 50005.
	    if (factory != null) {
	        page = factory.makePage(pageNumber);
	        page.setFactory(factory);
	    } else {
	        throw new dbexcpException(50005);
	    }

        return page;
    }

    /*
     * abstract methods, implemented by the concrete database.
     */
    public abstract boolean isNewDatabase();
    public abstract EncryptedDbFile getDatabaseFile(int pageId) throws dbexcpException;
    public abstract void syncDataPages() throws dbexcpException;
    public abstract boolean isNewMedia();
    public abstract boolean isReadOnlyMedia();
    public abstract boolean getUseNewIOSync();
    public abstract int getDefaultPageSizeInK();
    public abstract int getDefaultPageSize();
    public abstract int getMediaDbVersion();
    public abstract void closeConPool() throws dbexcpException;
    public abstract boolean isConPoolRegistered();
    public abstract boolean isShutdownCalled();
    public abstract void shutdownCalled();
    public abstract DatabaseFileCache getCacheContext();
    public abstract int getBootPass();
    public abstract int getDbid();

    // checkpoint manager
    public abstract CheckPointManager getCheckPointManager();

    // space manager
    public abstract SpaceManager getSpaceManager();

  /**
   * Access to the write-ahead log manager.
   */
  public abstract WalManager getWalManager();

  /**
   * Access to the backup manager.
   */
  public abstract backupManager getBackupManager();

    static final void writeOutCachePages() throws dbexcpException {

        Vector fl = new Vector();
	    // Pages written here also leave the cache when unreferenced. If some are kept back, a log
	    // flush is requested for every database and they are tried once more; the second result is
	    // not used.
	    CachedPage[] pages = selectPagesToFlush(false);  // selection phase
	    if (pages != null) {

	        // Write and invalidate, but do not checkpoint
	        int pagesNotWritten = writePages(pages, true);
	        if (pagesNotWritten == 0) {

		        return;

	        } else {

		        // Some pages could not be written.  Checkpoint the databases
		        // and retry.
		        checkpointDatabases(-1);
		        writePages(pages, true);
	        }
	    }
    }

    protected void closeDatabase() throws dbexcpException {

        // After a fatal error, this database's pages are dropped unwritten and the whole cache is
        // cleared.
        if (sessionManager.getCurrentDatabase().getFatalError() != null) {
            removeDatabasePages(sessionManager.getCurrentDatabase().getDbid());
            clearCache(); // close stops cache writer.
        }

        // With several databases only this database's pages leave the cache, unwritten; with one
        // database the whole cache and the writer are cleared.
        if(databaseManager.isSingleDb() == false)
            selectPagesToFlush(true);
	    else
	        clearCache();

	    if(pageStatsEnabled == true)
	      pageStatLog.close();
    }

    protected void startCacheWriter() {

        // The writer is static, so there is one per process. The stats log is opened only at the
        // first start, and an open failure leaves pageStatLog null.
        if(cacheWriter==null) {
	        cacheWriter = new CacheWriter();
	        cacheWriter.setName("PBCacheWriter");
	        cacheWriter.start();

	        if(pageStatsEnabled == true) {
	            try {
	                pageStatLog = new PrintWriter(FileUtils.openNamedOutputStream("PointBasePageStat.log", true), true);
	            } catch (IOException e) {}
	        }
        }
    }

    /**
     * Write all dirty pages for the current database.
     */
    private void writeDirtyPages(boolean invalidate) throws dbexcpException {

	    CachedPage page = null;

	    // We are going to flush the active database's dirty pages.
	    int dbid = getDbid();

	    // Write the log before writing the buffers.
	    WalManager wm = getWalManager();
	    // Log first, so no page reaches disk before its log records.
	    wm.flush(true);

	    backupManager bm = backupManager.getBackupManager();
	    // The backup sync latch is held for the whole write and released in finally, even on
	    // error.
	    bm.getBackupSyncLatch();

	    try {

	        collxnIEnumerator keys = null;

	        do {

	            synchronized(pageTable) {
		            keys = getDirtyPageList();

		            // Walk through all of the pages
		            while (keys.hasMoreElements()) {

		                page = ((DirtyPageEntry) keys.nextElement()).getPage();

    		            // Pages of other databases, and pages not yet flushable, stay dirty.
    		            if (page.getDbid() != dbid) {
			                // Wrong database.
			                continue;
		                }

            		    if (!page.isFlushable() || !isDirty(page)) {
			                // Skip pages that are not flushable or no longer dirty
    			            continue;
		                }

                		synchronized(page) {
			                if (isDirty(page)) {
		                        getDatabaseFile(page.getPageNumber()).writePage(page);
		                        setDirtyState(page,false);
                            }
		                }

	        	        physicalWriteCount++;

    	        	    if (invalidate) {
            			    setCached(page, false);  // Make sure that we do not get it again.
		                }
	    	        }  // end while
	            }  // synchronized
	        } while (keys.hasMoreElements());

	    } catch (IOException e) {
	        dbexcpException retException = new dbexcpException(
			                                  50001,
			                                  e.toString());
	        // page is the one whose write failed, so the fatal error goes to its database.
	        databaseManager.getDatabaseManager().getDatabase(page.getDbid()).condSetFatalError(retException);

	        String msg = ioErrorMessage("cacheManager: flushDirtyBuffers");

	        sessionManager.getSessionManager();
	        sessionManager.printDebugInfo(
                        msg + e.getMessage());
	        throw retException;

	    } finally {

	        bm.releaseBackupSyncLatch();
	    }

    }

    //Remove all cached pages for a single db when shutdown the db
    private void removeDatabasePages(int dbid) throws dbexcpException {

        System.out.println(" removeAllPages for " + dbid + " called ");
        synchronized(pageTable) {
            collxnIEnumerator enu = pageTable.elements();
	        while (enu.hasMoreElements()) {
	            CachedPage page = (CachedPage)enu.nextElement();
                if (page.getDbid() == dbid) {
		            // Pages still referenced are reported but removed all the same.
		            if (page.getRefCount() > 0) {
		                System.out.println(" page " + page.getPageNumber() + " refcount " + page.getRefCount());
		            }
		            if (isDirty(page)) {
                        //we must remove the pages
		                setDirtyState(page, false);
                    }
		            setCached(page, false);
	            }
	        }
        }
    }

    /**
     * Remove all cached pages when shutdown the database.
     */
    private void clearCache() {

        if(cacheWriter != null) {
	        // After shutdown a checkpoint is set pending, and join waits for the thread to end. If
	        // join is interrupted, cacheWriter stays set.
	        cacheWriter.shutdown();
	        cacheWriter.setCheckpointPending(true);

	        try {
	            cacheWriter.join();
	            cacheWriter = null;
	        } catch (InterruptedException e) {}
        }

        // The two tables are cleared one after the other, never holding both locks.
        synchronized(pageTable) {
	        pageTable.clear();
        }
        synchronized(dirtyPages) {
	        dirtyPages.clear();
        }

        CacheSizer.clear();

        if (warningTask != null)
            warningTask.closeAfterDeadline();
    }

    //getting number of cached pages
    private int getCachedPageCount() {

	    return pageTable.size();
    }

    private static final long pageKey(CachedPage page) {

	    // The key holds the dbid in the upper 32 bits and the page number in the lower 32. For
	    // example, dbid 3 and page 5 give (3 << 32) | 5 = 12884901893. The int page number is
	    // sign-extended, so this relies on it being non-negative.
	    int id = page.getDbid();
	    long fileNo = (long) id;
	    long key = (fileNo << 32 | page.getPageNumber());
	    return key;
    }

    //get the page key
    private final long dbPageKey(int pageNumber) {

	    // Same layout as pageKey, but with this database's id, so only this database's pages are
	    // found.
	    long fileNo = (long) getDbid();
	    long key = (fileNo << 32 | pageNumber);
	    return key;
    }

    /*
     * writePages writes the given dirty pages to disk in two passes. Pages that
     * are not flushable yet are moved to the front of the array; the database
     * they belong to is checkpointed and they are tried again in the second
     * pass.  Returns the number of pages kept back in the last pass.
     */
    private static int writePages(CachedPage[] pages, boolean remove)
				 throws dbexcpException {

        if (pages == null) {

	        return 0;
	    }

	    // aged counts pages kept back in the current pass; the value from the second pass is
	    // returned.
	    int aged = 0;

	    int maxPage = pages.length-1;
	    // Two passes. Pages kept back are moved to the front, and the next pass stops at the first
	    // null, so it retries just those. For example, with [A, B, C, null] and B not yet
	    // flushable, pass one writes A and C and leaves [B, null, null, null]; pass two tries only
	    // B.
	    for (int i = 0; i < 2;) {

	        aged = 0;
	        i++;
	        int index = -1;

	        while (index < maxPage) {
	            index++;
	            CachedPage page = null;
		        // The array ends at the first null; nothing after it is looked at.
		        if ((page = pages[index]) == null) {

		            break;
		        }

	            try {
		            boolean wroteSomething = false;

			        synchronized(page) {
		            	// Each slot is cleared before its page is handled. A page kept back is
		            	// stored at index aged, which is never above the current index, so no
		            	// unvisited entry is overwritten.
		            	pages[index] = null;  //relinquish this one.
	        		    if (isDirty(page)) {

	        		        // This method is static and pages may belong to any database, so each
	        		        // write uses the page's own database file.
	        		        if (page.isCached() && page.isFlushable()) {

	        		            databaseManager.getDatabaseManager().getDatabase(page.getDbid())
	        		                .getDatabaseFile(page.getPageNumber()).writePage(page);
	        		            page.setDirty(false);
	        		            physicalWriteCount++;
	        		            wroteSomething = true;
			    		        pages[index] = null;

	                	    } else if (page.getRefCount() == 0 && page.isCached()) {
                    			// Not flushable yet: checkpoint its database once per
                    			// pass and keep the page for the next pass.
                    			if (aged == 0) {

			    	                // Only the first page kept back in a pass triggers a log flush
			    	                // request for its database. The 1 ms sleep gives that request
			    	                // a moment before the next page.
			    	                checkpointDatabases(page.getDbid());

                        	        try {
                            		    Thread.sleep(1);
                       		        } catch (Exception e)  {}
                		        }

                		        pages[index] = null;
                                pages[aged++] = page;
                    		} else {
                    		    // Pages still referenced or no longer cached leave the list and
                    		    // are not retried.
                    		    pages[index] = null;
                    		}
            		    }// if (isDirty()
            	    }

                    // The page was written; update its state in the cache.
                    if( wroteSomething == true ) {

                        synchronized(pageTable) {
                            // Rechecked under pageTable: if the page was dirtied again after the
                            // write, its entry stays. Pages leave the cache only when remove is
                            // set and nobody holds a reference.
                            if (!isDirty(page)) {
          		                setDirtyState(page,false);

            		            if (remove && page.getRefCount() == 0) {
                		            setCached(page, false);
                	            }
                            }
                        }
                    }

                } catch (IOException e) {
		            // The error is recorded as fatal on the page's database, and the loop goes on.
		            dbexcpException retException = new dbexcpException(
						    50001,
						    e.toString());
		            databaseManager.getDatabaseManager().getDatabase(page.getDbid()).condSetFatalError(retException);

	                String msg = ioErrorMessage("cacheManager: writeDirtyPages");

	                sessionManager.getSessionManager();
		            sessionManager.printDebugInfo(
                            msg + e.getMessage());
	                // The error is recorded on the database; go on with the next page.
		        }
            }  // while (index < maxPage
        
	    } // for (int i = 0; i < 2;)

        return aged;
    }

    private boolean isPageTypeCompatible(int pageType,
                     			         int preferredType) {

        boolean isCompatible = false;

        // Preferred type 2 accepts any type, and preferred 5 also accepts 6; otherwise the types
        // must be equal.
        if (pageType == preferredType ||
            (preferredType == 2)) {

            isCompatible = true;
        } else if (preferredType == 2 && pageType != 1) {
            isCompatible = true;
        } else if (preferredType == 5 && pageType == 6) {

            isCompatible = true;
        }

        return isCompatible;
    }

    private static final int nextPrimeAbove(int below) {
        BigInteger nextPrime;

        while (true) {
            // Starts one above the argument, so the result is strictly greater: 7 gives 11.
            // isProbablePrime(5) is wrong with probability at most 1/32.
            nextPrime = new BigInteger(new Integer(++below).toString());
            if (nextPrime.isProbablePrime(5)) {
		        return below;
	        }
        }
    }

    private static WalManager getWalManagerFor(int dbId) {

        return databaseManager.getDatabaseManager().getDatabase(dbId).getWalManager();
    }

    private static void logRemovedPages(collxnVector pages) {
	    try {
	        StringBuffer msg = new StringBuffer();
	        msg.append(new Date(System.currentTimeMillis()));
	        msg.append("  Cache Max Size ");
	        msg.append(maxCacheSize);
	        msg.append(" Number of Buffers removed from cache ");
	        msg.append(pages.size());
	        pageStatLog.println(msg.toString());
	            collxnIEnumerator enu = pages.elements();
	            while (enu.hasMoreElements()) {
	                CachedPage page = (CachedPage) enu.nextElement();
	                int type = page.getInternalPageType();
	                if (type != 10 && type != 11)
	                    {
		                continue;
                        }
		        PageDescriber pd = new PageDescriber(page);
                String pageStr =pd.toString();
                pageStatLog.println(pageStr);
	               } // while
	    }catch (dbexcpException  ex) {}
    }

	//dump the information about the pages in cache for debug use.
	private void dumpCacheState() throws dbexcpException {
        synchronized(pageTable){
		sessionManager.printErrorInfo( new StringBuffer(" cache Max size ").append(maxCacheSize).
		                                append(" current cache size: ").append( getCacheSize()).
		                                append(" dirty pages: ").append(dirtyPages.size() ).
		                                append(" cache Writer: ").append(cacheWriter.isCheckpointPending()).toString());

		        collxnIEnumerator enu = pageTable.elements();
				while (enu.hasMoreElements()) {
					CachedPage page = (CachedPage) enu.nextElement();
                    if(page == null){
                           sessionManager.printErrorInfo("End");
                           break;}
		            sessionManager.printErrorInfo(new StringBuffer("pageId  ").append(page.getDbid()).append(".").append(page.getPageNumber()).
		                           append(" type ").append(page.getPageType()).append(" refcount ").append(page.getRefCount()).
		                           append(" flushable ").append(page.isFlushable()).append(" dirty ").append(page.isDirty()).
		                           append(" transaction id ").append(page.getTransactionId()).toString());
			}
        }
	}

    private static String ioErrorMessage(String s) {

	    return s + "   " + "IOEXCEPTION: ";
	}

    private static void checkpointDatabases(int dbWithPageWrite) throws dbexcpException {

	    // With -1 every database is considered, otherwise only the given one.
	    int lastDbIdToConsider = databaseManager.getLastDbid();
	    // With -1, every id from 0 up to, but not including, getLastDbid() is covered; otherwise
	    // only the one given.
	    int firstDbIdToConsider = 0;

	    if (dbWithPageWrite != -1) {
	        firstDbIdToConsider = dbWithPageWrite;
	        lastDbIdToConsider = firstDbIdToConsider + 1;
	    }

	    // For each database that we are to consider, request a log flush
	    for (int i = firstDbIdToConsider;i < lastDbIdToConsider; i++) {

	        database db = databaseManager.getDatabaseManager().getDatabase(i);

	        // A database whose backup latch is busy is skipped rather than waited for. Only a
	        // flush request is made.
	        if (db.getBackupManager().tryGetBackupSyncLatch()) {

	            try {
	                WalManager wm = getWalManagerFor(i);
	                wm.requestFlush(true, false);    // try to get it scheduled.
	            } finally {
	   	        db.getBackupManager().releaseBackupSyncLatch();
	            }
	        }  // if (db.getBackupManager().tryGetBackupSyncLatch()) {
	    }
	}

    /**
     * Load page into cache from disk.
     * <ol>
     * <li> If the page on disk has a different but compatible type, a page of
     *      that type is made and read instead.
     * <li> If the database file is empty, its page zero and page two are
     *      written first.
     * <li> The page number of the returned page is made to match the
     *      requested one.
     * </ol>
     */
    private CachedPage recoverPage(int pageNumber,
                                   CachedPage page,
                                   cacheIPageFactory factory) throws dbexcpException {

  		// Called while holding the lock of page, with page marked as being read.
  		CachedPage diskPage = page;

        try {

	        // Read using the page as it was first typed.
	        getDatabaseFile(pageNumber).readPage(diskPage);

	        // Check the type stored on disk against the factory type.
	        if (diskPage.getInternalPageType() != factory.getPageType() &&
		        diskPage.getInternalPageType() != 0 &&
                factory.getPageType() != 15) {

                if (!isPageTypeCompatible(diskPage.getInternalPageType(), factory.getPageType())) {

		            // The page on disk does not match the page factory.
            	    String errorMessage[] = new String[1];
            	    errorMessage[0] = "Page factory not matching page type ";

            	    dbexcpException ex = new dbexcpException(25033, errorMessage);

            	    sessionManager.printErrorInfo(
				        errorMessage[0] +
				        "page internal type: " + diskPage.getInternalPageType() +
				        " factory type: " + factory.getPageType(), ex);

            	    throw ex;
                }

	            // The disk holds a different but compatible type, so the page is made with that
	            // type's factory and read again. Without a known factory, a page from the
	            // requested factory is returned unread and marked type 2.
	            cacheIPageFactory specificFactory = newFactory(diskPage.getInternalPageType());

        	    if (specificFactory != null) {

		            // Using this factory, create a correct page object and read
		            // the page from disk again.
        		    diskPage = makePage(pageNumber, specificFactory);
		            getDatabaseFile(pageNumber).readPage(diskPage);
                } else { // still unknown

        		    diskPage = makePage(pageNumber, factory);
		            diskPage.setPageType(2);
	    	    }

	        } // if (diskPage.getInternalPageType() != factory.getPageType()

        } catch (EOFException e) {

            try {
                // At end of file on an empty file, the file's page zero and page two are written
                // first. End of file on a non-empty file just yields a page marked type 2.
                if (getDatabaseFile(pageNumber).length() == 0) {

                    DataPage diskDataPage;

            	    PageZero zpg;

        		    // Page zero of this file is either the page being read or
        		    // fetched separately.
        		    if ((pageNumber & 0xFFFF) == 0) {
		                // When the low 16 bits are 0 (e.g. 0x00030000), the requested page is page
		                // zero and the factory must have made a PageZero. Otherwise page zero of
		                // the same file is fetched as a new page.
		                zpg = (PageZero) diskPage;
        		    } else {
		                zpg = (PageZero) getPageZero(new PageId(pageNumber).toPageNumber(0), new PageZeroFactory(), true);
        		    }

            		zpg.setDbVersion(getDbVersion());
            		zpg.setFilePageSize(zpg.getPageSize() / 1024);
            		forceWrite(zpg);

            		// Low 16 bits of 2 (e.g. 0x00030002) mean the requested page is page two
            		// itself.
            		if ((pageNumber & 0xFFFF) == 2) {
		                // The requested page is page two itself
                        if (factory instanceof PageFactoryStub) {
    		                diskDataPage = (DataPage) diskPage;
                        } else {
    		                diskDataPage = (DataPage)
            			    makePage(pageNumber, new PageFactoryStub());
        		        }

    			        diskDataPage.setPageType(2);
    		        } else {
    		            diskDataPage = (DataPage)
            	    	    getNewPage(new PageId(pageNumber).toPageNumber(2), new PageFactoryStub());
        		    }

	                forceWrite(diskDataPage);

        		    // Whichever written page matches the request is returned and the other
        		    // released. If neither matches, both are released and diskPage is kept.
        		    if (pageNumber == zpg.getPageNumber()) {

        		        diskDataPage.release();
		                return zpg;

        		    } else if (pageNumber == diskDataPage.getPageNumber()) {

        		        zpg.release();
		                return diskDataPage;
                    } else {

		                zpg.release();
        		        diskDataPage.release();
                    }

                }   // if (getDatabaseFile(pageNumber).length() == 0) {
            } catch (IOException ie) {
                // An I/O error while preparing an empty file is only logged.
                String msg = ioErrorMessage("cacheManager: pageLocal: get new database file ");

        	    sessionManager.getSessionManager();
          		sessionManager.printErrorInfo(
                        msg + ie.getMessage());
            }

    	    // Any page that hit end of file is treated as new.
    	    if (diskPage.getPageType() != 2) {
                diskPage.setPageType(2);
            }
        } catch (IOException e) {

            String msg = ioErrorMessage("cacheManager: pageLocal: create page " + pageNumber + " ");
    	    dbexcpException retException = new dbexcpException(
    		                                        50001,
    		                                        ("cacheManager: " + e.getMessage()));

                sessionManager.getCurrentDatabase().condSetFatalError(retException);

    	    sessionManager.getSessionManager();
    	    sessionManager.printDebugInfo(
                                    msg + e.getMessage());

    	    throw retException;
        }


        // Fix the page number of a page that was read back with page number 0.
        if (diskPage.getPageNumber() == 0 && PageId.packFileNumber(pageNumber) != pageNumber) {
            // This applies only when the page was read back with number 0 and
            // packFileNumber(pageNumber) differs from pageNumber.
            diskPage.setPageNumber(pageNumber);
        }

        // be sure page numbers match up; report and correct a mismatch.
        if (diskPage.getPageNumber() != pageNumber) {
            sessionManager.getSessionManager();
            sessionManager.printErrorInfo(
                new StringBuffer().append("INTERNAL ERROR: Page number of page read from the database file (").
                append(diskPage.getPageNumber()).
                append(") does not match the page number requested (").
                append(pageNumber).
                append(").").toString());

       // Both objects are renumbered so the page agrees with the number it was requested under.
       diskPage.setPageNumber(pageNumber);

       page.setPageNumber(pageNumber);
        }

        return diskPage;
    }

    /**
     * Read by the notice thread started in checkRestrictedVersionSize.
     */
    static LicenseNoticeFrame getWarningTask()
    {
      return warningTask;
    }
}
