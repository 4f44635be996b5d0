package com.taldevex.cache;

import com.taldevex.api.apiCache;
import com.taldevex.cdbase.cdbaseCommand;
import com.taldevex.ckpoint.ckpointManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnIntToObjHashtableEnum;
import com.taldevex.collxn.collxnLRUHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaIDefaults;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.dcbpg.dcbpgDCBPage;
import com.taldevex.dcbpg.dcbpgDCBPageFactory;
import com.taldevex.def.defCache;
import com.taldevex.dpage.dpagePageZero;
import com.taldevex.dpage.dpagePageZeroFactory;
import com.taldevex.exclude.excludeList;
import com.taldevex.file.fileDatabaseFile;
import com.taldevex.file.fileGenericFile;
import com.taldevex.file.fileIdMap;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.file.fileNameFilter;
import com.taldevex.latch.latchConstants;
import com.taldevex.recovery.recoveryManager;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.spmgrFreeListHeaderPage;
import com.taldevex.spmgr.spmgrFreeListHeaderPageFactory;
import com.taldevex.syscat.syscatHeaderPage;
import com.taldevex.syscat.syscatHeaderPageFactory;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.table.tablePageStatInfo;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walManager;

import java.io.File;
import java.math.BigInteger;
import java.util.Vector;

/**
 * This class governs all of the database access which occurs within this
 * PointBase instance. It assures that at most one copy of a given page
 * exists within the cache, and manages the details of converting buffers
 * into different types of pages and pulling pages out of the cache and
 * putting them back. It also manages all IO to the database.
 *
 */
public class cacheManager implements dbgaIDefaults,
                                       cacheConstants,
                                       dbexcpConstants,
                                       cachePageTypes
{

	
   /**
    * Static initializers run in textual order, so while this constructor runs the static fields
    * declared below still hold their default values. Instance field initializers such as
    * m_max_cache_size do run before the constructor body.
    */
   private static cacheManager m_CacheManager = new cacheManager();

    private cacheWriter	 m_CacheWriter;

    /**
     * The max size of Restricted version: 0
     */
    private static long m_maxRestrictedEditionSize = 0;

    /**
     * Version of the db that this code expects.
     */
    private int m_DbVersion = 2;

    /**
     * Version of the db that is on the media.
     */
    private int m_MediaDbVersion;

    /*
     * Friendly name for the lru, and access to it.
     */
    collxnLRUHashtable	m_lru;

    /*
     * Friendly name for the dirty table, and access to its.
     */
    collxnIntToObjHashtable	m_dirtyTable;

    /**
     * The cache size is the next prime strictly above the configured size: 500 gives 503, and 503
     * itself gives 509.
     */
    int m_max_cache_size = findNextHighestPrime(dbgaProperties.getPropertiesCacheSize());
    /**
     * Watermarks are truncated fractions of the prime size. For 503, the high watermark is 402
     * (80%) and the low watermark is 326 (65%).
     */
    int m_targetHighWatermark = (int) (m_max_cache_size * 0.80);
    int m_targetLowWatermark = (int) (m_max_cache_size * 0.65);
    int m_DefaultPageSize;

    
    boolean m_isNewDatabase;
    
    int m_currentTxnId;
      
    cacheContext m_cacheContext;

    SystemLock m_gLock = null;

	int  m_virtual_reads;
	int  m_virtual_writes;
	int  m_physical_reads;
	int  m_physical_writes;

    boolean m_PrintPageStatRequired = false; 
    java.io.PrintWriter m_PageStatLog;
    
    /**
     * Whether the database file could only be opened read only.
     */
    private boolean m_ReadOnlyMedia = false;    

    private static dcbpgDCBPageFactory m_DCBPageFactory = 
        new dcbpgDCBPageFactory();

    /**
     * Intended to be used as an argument to getPage()
     * (Whatever was last here is loaded)
     */
    private static int EXISTING_PAGE = 0;

    /**
     * Intended to be used as an argument to getPage()
     * (A fresh page is created)
     */
    private static int NEW_PAGE = 1;

    /**
     * Intended to be used as an argument to getPage()
     * (Any cached copy is discarded and a fresh page is created)
     */
    private static int RECYCLED_PAGE = 2;

    /**
     * whether or not the cache is available, given current 
     * exclusion, or lack thereof, of apiCache.
     */
    private boolean m_cacheAvailable = true;

    /**
     * Constructor
     * 
     */
    public cacheManager()
    {
        // Both tables are sized to the maximum cache size, which is fixed when the shared instance
        // is built at class load.
        m_lru	= new collxnLRUHashtable(m_max_cache_size);
        m_dirtyTable = new collxnIntToObjHashtable(m_max_cache_size);
        m_DefaultPageSize =  dbgaProperties.getPropertiesPageSize();
        // Page sizes are registered in K: a 4096-byte page registers as 4.
        fileIdMapManager.getFileIdMapManager().addDefaultPageSize
            (m_DefaultPageSize / 1024);
        m_cacheContext = null;
        m_isNewDatabase = false;
        m_currentTxnId = 0;
        m_virtual_reads = 0;
        m_virtual_writes = 0;
        m_physical_reads = 0;
        m_physical_writes = 0;
        // Cache availability is decided once, when the shared instance is built.
        m_cacheAvailable = 
            !excludeList.getExcludeList().isClassExcluded("apiCache");
    }

    /**
     * Returns the shared cacheManager instance.
     * 
     * @return cacheManager
     */
    public static cacheManager getCacheManager()
    {
        return m_CacheManager;
    }

    
    public final void setCacheContext(cacheContext cacheContext)
    {
        m_cacheContext = cacheContext;
    }
    
    public final cacheContext getCacheContext()
    {
        return m_cacheContext;
    }
    
    /**
     * Get the database version number.
     * 
     * @return int
     */
    public final int getDbVersion()
    {
        return m_DbVersion;
    }

    /**
     * Is the database media NEW, that is, just now being created?
     *
     * @return boolean
     */
    public final boolean isNewMedia()
    {
        // True for any media version of 1 or above, including an existing database at the current
        // version. It is false only while the version is still 0, before openDatabaseFile or
        // createDatabase sets it.
        return (m_MediaDbVersion >= 1);
    }

    /**
     * Is the database in oldDatabase?
     *
     * @return boolean
     */
    public final boolean isOldDatabase()
    {
        // True when page zero of the opened file holds a version below 2, the version this code
        // writes.
        return (m_MediaDbVersion < m_DbVersion);
    }

    /**
     * Is the database in read only mode.
     */
     public boolean isReadOnlyMedia()
     {
        return m_ReadOnlyMedia;
     }

    /**
     * Returns an enumeration of the dirty pages. Also returns the log 
     * sequence number for each page.
     */
    public final collxnIEnumerator getDirtyPageList()
        throws dbexcpException
    {
        collxnVector dirtyPageList = new collxnVector();
        // The keys and LSNs are copied into a separate vector under the dirty-table lock, so the
        // caller iterates a snapshot without holding the lock.
        synchronized (m_dirtyTable)
        {
            collxnIntToObjHashtableEnum hE = m_dirtyTable.keys();
            while (hE.hasMoreElements())
            {
                int  pageId = hE.nextElement();
                cacheDirtyObject dirtyObject = 
                    (cacheDirtyObject)m_dirtyTable.get(pageId);
                dirtyPageList.addElement(new cacheDirtyPageInfo(pageId,
                                                                dirtyObject.getLSN()));                
            }
        }
        return dirtyPageList.elements();
    }

    /**
     * Used to retrieve a page.  The pageId is the pageId of the page.
     */
    public final cacheCorePage getPage(int pageId, 
                                 cacheIPageFactory factory) 
        throws dbexcpException
    {
        return getPage(pageId, factory, EXISTING_PAGE, false);
    }

    /**
     * Used to get a recycled page.
     */
    public final cacheCorePage getRecycledPage(int pageId, 
                                        cacheIPageFactory factory) 
        throws dbexcpException
    {
        return getPage(pageId, factory, RECYCLED_PAGE, false);
    }

    /**
     * Used to retrieve a new page.  The pageId is
     * the pageId of the page that the new page is going into.
     */
    public final cacheCorePage getNewPage(int pageId,
                                    cacheIPageFactory factory) 
        throws dbexcpException
    {
        return getPage(pageId, factory, NEW_PAGE, false);
    }

    /**
     * Used to retrieve the zeroth page.
     */
    public cacheCorePage getPageZero(int pageId, 
                                  cacheIPageFactory factory, 
                                  boolean isNew) 
        throws dbexcpException
    {
        int type = isNew ? NEW_PAGE : EXISTING_PAGE;
        return getPage(pageId, factory, type, true);
    }

    /**
     * Routine to retrieve pages from the cache.
     */
     private final cacheCorePage getPage(int pageId,
                                    cacheIPageFactory factory,
                                    int typeOfPage,
                                    boolean isZeroPage)
         throws dbexcpException
     {
         cacheCorePage page = null;
         
         // Page zero of a file is only reachable through getPageZero, which passes isZeroPage; any
         // other caller asking for page id 0 gets error 50003.
         if (pageId == 0 && !isZeroPage)
             throw new dbexcpException(dbexcpException.dbexcpCacheErrPageZeroNotAllowed);
         // Each pass that finds the cache full wakes the cache writer and waits for it to make
         // room; read-only media has no writer, so the pass makes room itself. After 3000 failed
         // passes the cache table is dumped to the debug log and error 50000 is raised with the
         // maximum cache size.
         int count=0;
         while (true)
         {
             if ((page = getPageLocal(pageId, factory, typeOfPage)) != null)
                 break;
             if (m_CacheWriter == null)
                 makeRoom(getCacheContext());
             else
             {
                 m_CacheWriter.setHaveWork(true);
                 m_CacheWriter.testAndWaitForMakeRoom();
             }
             count++;
             if (count>=3000)
                 break;
         }
         if (page == null)
         {
             printCacheTable();
             Object[] params = {Integer.toString(m_max_cache_size)};
             throw new dbexcpException(dbexcpException.dbexcpCacheErrFull, params);
         }
         return page;
     }


     private final cacheCorePage getPageLocal(int pageId,
                                    cacheIPageFactory factory,
                                    int typeOfPage)
         throws dbexcpException
     {
         // The whole lookup, type check and load runs under the m_lru monitor, so two threads
         // asking for the same page id cannot both miss and each build a copy; this is what keeps
         // at most one cached instance per page id.
         synchronized(m_lru)
         {
             cacheCorePage returnedPage;
             byte[] update = null;
             returnedPage = null;
             returnedPage = queryCache(pageId);
             if (returnedPage != null)
             {
                 // A recycled page id is reused for new content. A dirty cached copy is written
                 // out first so its last state reaches the file, and the cached instance is
                 // dropped whether or not that write succeeds; a write failure is only logged.
                 if (typeOfPage == RECYCLED_PAGE)
                 {
                     if (isDirty(returnedPage))
                     {
                         try
                         {
                             fileDatabaseFile dbFile =
                                 getDatabaseFile(pageId);
                             dbFile.writePage(returnedPage);
                         }
                         catch (java.io.IOException e)
                         {
                             String errorInfo = buildDebugInfo();
                             sessionManager.getSessionManager().
                                 printDebugInfo(errorInfo + e.getMessage());
                             System.out.println("cacheManager: pageLocal: " +
                                                "recycled page " + e);
                         }
                     }
                     setCached(returnedPage, false);
                     setDirty(returnedPage, false);
                     returnedPage = null;
                 }
                 else if (factory.getPageType() != returnedPage.getPageType())
                 {
                     // A new page of a different type replaces the cached one: it is dropped from
                     // the cache and its bytes are written out regardless of its dirty flag. A
                     // write failure becomes error 50001.
                     if (typeOfPage == NEW_PAGE)
                     {
                         setCached(returnedPage, false);
                         setDirty(returnedPage, false);
                         try
                         {
                             fileDatabaseFile dbFile =
                                 getDatabaseFile(pageId);
                             dbFile.writePage(returnedPage);
                             returnedPage = null;
                         }
                         catch (java.io.IOException e)
                         {
                             String errorInfo = buildDebugInfo();
                             sessionManager.getSessionManager().
                                 printDebugInfo(errorInfo + e.getMessage());
                             throw new dbexcpException(dbexcpException.dbexcpCacheErrIOError);
                         }
                     }
                     else
                     {
                         // if the two page types are not assignable,
                         // keep the page's bytes and rebuild the page
                         // with the requested factory
                         if (!assignableBetween(returnedPage.getPageType(),
                                                factory.getPageType()))
                         {
                             // The data block is synchronized into the byte buffer before the
                             // bytes are taken, so the rebuilt page starts from the current
                             // contents. If the types are assignable, the cached instance is
                             // returned unchanged with its own type.
                             returnedPage.synchronizeDataBlock(1);
                             update = returnedPage.getBytes();
                             setCached(returnedPage, false);
                             returnedPage = null;
                         }
                     }
                 }
             }
             if (returnedPage == null)
             {
                 int cacheSize = getCacheSize();
                 // Crossing the high watermark only nudges the writer; the page is still loaded as
                 // long as the cache is not completely full. With 503 entries the high watermark
                 // is 402.
                 if ((cacheSize > m_targetHighWatermark) && (m_CacheWriter != null) &&
                     !m_CacheWriter.getApproxHaveWork() )
                 {
                     m_CacheWriter.setHaveWork(true);
                 }
                 // Null here means the cache is full, and getPage reacts by waking the writer and
                 // retrying. The size check and the insertion below happen under the same m_lru
                 // lock.
                 if (cacheSize == m_max_cache_size)
                 {
                     return null;
                 }
                 try
                 {
                     returnedPage = createPage(pageId, factory);
                     
                     // New and recycled pages are never read from the file; they start from an
                     // initialized data block.
                     if ((typeOfPage == RECYCLED_PAGE) || (typeOfPage == NEW_PAGE))
                     {
                         returnedPage.synchronizeDataBlock(2);
                     }
                     else if (update != null)
                     {
                         // The rebuilt page takes the old bytes and is marked dirty, so the
                         // converted contents are written back later.
                         System.arraycopy(update,  0,  
                                          returnedPage.getBytes(), 0, 
                                          update.length);
                         setDirty(returnedPage, true);
                         returnedPage.synchronizeDataBlock(0);
                     }
                     else
                     {
                         fileDatabaseFile dbFile = 
                             getDatabaseFile(pageId);
                         dbFile.readPage(returnedPage);
                         // if this is page zero then check that the page
                         // actually is page zero
                         if (returnedPage.getPageId() == 0)
                         {
                             // A page that reads back with page id 0, but whose requested id is
                             // not the page-zero id of its group, gets the requested id put into
                             // it.
                             if(fileIdMap.getPageZeroId(pageId) != pageId)
                             {
                                 returnedPage.putPageId(pageId);
                             }
                         }
                         // Physical reads count only real file reads; every successful get counts
                         // as a virtual read below.
                         this.m_physical_reads++;
                     }
                 }
                 catch (java.io.EOFException e)
                 {
                     // If the length of the file is zero then 
                     // this must be creation
                     try
                     {
                         fileDatabaseFile dbFile = 
                             getDatabaseFile(pageId);
                         if (dbFile.length() == 0)
                         {
                             fileIdMap fidMap = new fileIdMap(pageId);
                             int pageZeroPgId = 
                                 fidMap.constructPSGroupPageIdFor(0);
                            
                             // The page zero id comes from the group of the requested page, not 0.
                             // This nested getPageZero re-enters getPage and the m_lru monitor
                             // from the same thread; Java monitors are reentrant, so it does not
                             // block.
                             dpagePageZero pageZero = 
                                 (dpagePageZero)getPageZero(pageZeroPgId, 
                                                            new dpagePageZeroFactory(), 
                                                            true);
                             pageZero.putDbVersion(getDbVersion());
                             pageZero.putFilePageSize(pageZero.getPageSize()/1024);
                             forceWrite(pageZero);
                         }
                     }
                     catch (java.io.IOException ex)
                     {
                         String errorInfo = buildDebugInfo();
                         sessionManager.getSessionManager().
                             printDebugInfo(errorInfo + ex.getMessage());
                         System.out.println(" Exception within EOF Exception " +
                                     ex);
                     }
                     // Whether or not the file was empty, the requested page starts from an
                     // initialized data block, like a new page. IO failures in the creation branch
                     // are only logged.
                     returnedPage.synchronizeDataBlock(2);
                 }
                 catch (java.io.IOException e)
                 {
                     String errorInfo = buildDebugInfo();
                     sessionManager.getSessionManager().
                         printDebugInfo(errorInfo + e.getMessage());
                     throw new dbexcpException(dbexcpException.dbexcpCacheErrIOError);
                 }
                 // Only pages built on a miss are inserted; a hit returns the instance already in
                 // the lru.
                 setCached(returnedPage, true);
             }
             m_virtual_reads++;
             // The reference count rises under m_lru, the same lock releasePage uses to lower it.
             // Callers pair each successful get with releasePage, as createDatabase does.
             returnedPage.incRefCount();
             return returnedPage;
         }
     }

    /**
     * Complete deletes the database and all of its files.
     */
    public final void deleteDatabase(String dbName)
        throws dbexcpException
    {
        // Called only so that the file id map manager instance exists before the context is
        // established.
        fileIdMapManager.getFileIdMapManager();
        setCacheContext(cacheContextManager.establishContext(dbName));
        walManager.getWalManager().deleteAllLogFiles();
        // Delete the database file
        File rootDBFile = 
            fileDatabaseFile.constructDatabaseFile(m_cacheContext.getDatabaseName());
        rootDBFile.delete();
        // If there are any database extension files
        // take care of them too.
        File homeDir = fileDatabaseFile.getHomeDir();
        // Extension files are found by the lower-cased database name followed by '$'.
        String name = dbName.toLowerCase();
        String[] dbFiles = homeDir.list(
            new fileNameFilter(new StringBuffer(name).append("$").
                               toString()) );
        for (int i = 0; i < dbFiles.length; ++i)
        {
            File f = new File(homeDir, dbFiles[i]);
            f.delete();
        }
       // Dropping and clearing the context makes isDatabaseOpen report false afterwards.
       cacheContextManager.dropContext(m_cacheContext);
       setCacheContext(null);
    }

    /**
     * There are certain times when we need to check to see if a database
     * is already open, such as on a createDatabase or openDatabase, so
     * this method implements that.
     *
     * @param dbName The name of the database to be checked to see if
     *               it is open.
     */
    public final boolean isDatabaseOpen(String dbName)
        throws dbexcpException
    {
      if (m_cacheContext != null)
      {
        if (m_cacheContext.getDatabase() != null)
        {
          // A context alone does not count as open; its database file must be set too. Names
          // compare without regard to case.
          if (dbName.equalsIgnoreCase(m_cacheContext.getDatabaseName()))
              return true;
        }
      }
      return false;
    }

    /**
     * There are certain times when we need to know the name of the currently
     * open database, so there is this method.
     *
     * @return the name of the currently open database or null if not open
     */
    public final String getOpenDatabaseName()
        throws dbexcpException
    {
      if (m_cacheContext != null)
      {
        if (m_cacheContext.getDatabase() != null)
          return m_cacheContext.getDatabaseName();
      }
      return null;
    }


    /**
     * Opens a database specified by parameter dbname
     *
     * @param dbName	The name of the database to open.
     * @param isNew		True when the database is being created.
     */
    public final synchronized void openDatabase(String dbName, boolean isNew)
        throws dbexcpException
    {
        // Set the current transaction id
        m_currentTxnId = 0;
        File nameTest = fileDatabaseFile.constructDatabaseFile(dbName);
        if (isNew == true)
		{			
            walManager.getWalManager().setNewDB(true);
		}
        // An existing database must have its file. The error names the database home only when the
        // session manager's new embedded flag is set.
        if ((isNew == false) && (nameTest.exists() == false))
        {
            if (sessionManager.getSessionManager().getNewEmbeddedFlag()) 
            {
                Object[] params = {dbName, dbgaProperties.getPropertiesDatabaseHome()};
                throw new dbexcpException(dbexcpException.dbexcpCacheDatabaseNotFound, params);
            }
            else 
            {
                Object[] params = {dbName};
                throw new dbexcpException(dbexcpException.dbexcpCacheServerDatabaseNotFound, params);
            }
        }
        // This needs to check whether or not the named database
        // is open.  If we are here because of a create of the same 
        // database then just return, if from an open then fall thru.
        setCacheContext(cacheContextManager.establishContext(dbName));
        // The context must be established before this check. If the database is already open, this
        // returns at once, so a create of an open database does nothing more here.
        if (isDatabaseOpen(dbName))
        {
            return;
        }
        // The cache writer is started only for a writable or new file; read-only media runs
        // without one.
        if (nameTest.canWrite() || isNew) 
        {
            startCacheWriter(m_CacheManager, getCacheContext());
        }
        
        openDatabaseFile(isNew);
        if (isNew == false)
        {
            // Set the depedency between FileIdMapManager and
            // Recovery Manager, in order for delete and add
            // page size records to be undo and redo.
            fileIdMapManager.getFileIdMapManager().setRecovery(true);
            // The recovery flag on the file id map manager is set only around recovery, and the
            // manager is reinitialized from the recovered file afterwards.
            getRecoveryManager().recovery();
            fileIdMapManager.getFileIdMapManager().setRecovery(false);
            // go thru and reset the fileMapManager data
            fileIdMapManager.getFileIdMapManager().initialize();
        }
        
        // Now check for an older version that needs to be
        // upgraded.
        if ((isNew == false) &&
            (syscatStatic.getTable("POINTBASE", "SYSTABLES").getTableId() != 2))
        {
            // A SYSTABLES table id other than 2 marks an older catalog. The recursive openDatabase
            // re-enters this synchronized method from the same thread, which the reentrant monitor
            // allows.
            cdbaseCommand.upgradeCatalog(dbName);
            // recursive call to open database now that it has been upgraded
            openDatabase(dbName, isNew);
        }
        // Throw in another check here for 4.1 upgrading.
        // Column 27 is isInsertable.  Need to change the catalog and open
        // the database again to finish off the upgrading.
        if ((isNew == false) &&
            (syscatStatic.getColumnId(27, "ISINSERTABLE") != -1))
        {
            // Presence of ISINSERTABLE as column 27 triggers view conversion and the file id map
            // upgrade before the database is opened again.
            cdbaseCommand.convertViewTables(dbName);
            fileIdMapManager.getFileIdMapManager().upgradeTo4_1(dbName);
            // recursive call to open database now that it has been upgraded
            openDatabase(dbName, isNew);
        }
    }

    /**
     * This will create a database by invoking the openDatabase(), and
     * then putting page zero, the DCB page, the free list header page
     * and the system catalog header page into the database.
     */
    public final void createDatabase(String dbName, boolean isNew)
	throws dbexcpException
    {
        // Creation needs the DDL and DML parsers and the create-table and insert commands. If any
        // of them is excluded, creation fails with 90003 before any file is touched.
        if ((isNew) && 
            ((excludeList.getExcludeList().isClassExcluded("parseDDLfactoryEntries")) ||
             (excludeList.getExcludeList().isClassExcluded("parseDMLfactoryEntries")) ||
             (excludeList.getExcludeList().isClassExcluded("ctableCommand")) ||
             (excludeList.getExcludeList().isClassExcluded("insertCommand"))))
        {
            throw new dbexcpException(dbexcpException.dbexcpDatabaseCreationNotAllowed, 
    						      new Object[] { dbName });
        }
		openDatabase(dbName, isNew);
        cacheCorePage page;
        cacheIPageFactory factory;
        dcbpgDCBPageFactory dcbpgFactory = new dcbpgDCBPageFactory();
        spmgrFreeListHeaderPageFactory spmgrFactory = 
            new spmgrFreeListHeaderPageFactory();
        syscatHeaderPageFactory syscatFactory = new syscatHeaderPageFactory();
        // this needs to set a bootup status in case we are checkpointing
        // the first time, now this is a replay, not the same as runtime
        // where there should be log records.
        dbgaMain.setBootPass(1);

        // Zero 
        dpagePageZero dpage = 
            (dpagePageZero)getPageZero(0, new dpagePageZeroFactory(), true);
        // While the boot pass is not 0, forceWrite writes pages without first flushing the log.
        // Page zero goes out first with this code's version and the default page size in K, and
        // the media version is set to match, so isOldDatabase is false for the new file.
        dpage.putDbVersion(getDbVersion());
        dpage.putFilePageSize(this.getDefaultPageSizeInK());
        forceWrite(dpage);
        m_MediaDbVersion = this.getDbVersion();
        // DCB
        factory = dcbpgFactory;
        // Page ids 1, 2 and 3 hold the DCB page, the free list header and the system catalog
        // header. Each page is released before forceWrite, which needs no reference on the page.
        page = (dcbpgDCBPage)getNewPage(1, factory);
        page.releasePage();
        forceWrite (page);
        // Space manager
        factory = spmgrFactory;
        page = (spmgrFreeListHeaderPage)getNewPage(2, factory);
        page.releasePage();
        forceWrite(page);
        // DBA account
        getSessionManager().addSession(dbName);
        // The syscat header and the default page-size entry are built inside a transaction on a
        // temporary session, which is committed and then the session deleted.
        factory = syscatFactory;
        getTxnManager().startTransaction();
        page = (syscatHeaderPage)getNewPage(3, factory);
        page.releasePage();
        forceWrite(page);
        // We need to add the first default page size to the System Cat
        // header Page.
        fileIdMapManager.getFileIdMapManager().addDefaultPageSizeToCatalog();
        transxnCommit oTxn = new transxnCommit();
        oTxn.execute();
        getSessionManager().deleteSession();
        // Creation ends with the database closed; it has to be opened again for use.
        closeDatabase();
    }

    /**
     * Closes the database.
     */
    public final synchronized void closeDatabase()
        throws dbexcpException
    {
        try
        {
            // Method to clear the defTable and API Cache.  This will wipe out
            // any entries and make sure that the references are nulled.                   
            if (m_cacheAvailable)
            {
                // apiCache is cleared only when it is not excluded.
                apiCache.clear(true);
            }
            // the above method call only clears the references to the objects
            // this is to force them to have the data flushed to a database.
            // The actual clearning of the def cache is here.
            defCache.removeAllCache();
            // This should return if we have a bogus context.
            if (m_cacheContext != null)
            {
                if (m_cacheContext.getDatabase() == null)
                {
                    // With a context but no database file, nothing is flushed, and the cache
                    // tables, log and context are left as they are.
                    return;
                }
                if (m_cacheContext.getDatabase().getFD().valid())
                {
                    if (m_CacheWriter != null)
                    {
                        // Flushing and the shutdown checkpoint happen only when a cache writer
                        // exists, so read-only media is closed without them.
                        writeAllBuffersAndCheckpoint(true);
                        if (m_PrintPageStatRequired)
                        {
                            dumpCleanPages(true);
                            m_PageStatLog.close();
                        }    
                        
                        // We need to stop the cache writer here
                        // get it to shut down and wait for it to complete
                        // before returning
                        m_CacheWriter.setStopWork();
                        m_CacheWriter.setHaveWork(true); // need to wake it up
                        try
                        {
                            // Closing waits for the writer thread to finish before the files are
                            // closed.
                            m_CacheWriter.join();
                            m_CacheWriter = null;
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                    // Files close only after the writer has stopped, and the file lock is released
                    // after the files.
                    closeDatabaseFiles();
                    if (m_gLock != null)
                    {
                        m_gLock.shutdown();
                        m_gLock = null;
                    }
                }
                // The cache tables are emptied under their own locks, m_lru before m_dirtyTable.
                synchronized(m_lru)
                {
                    m_lru.clear();
                }
                synchronized(m_dirtyTable)
                {
                    m_dirtyTable.clear();
                }   
                walManager.getWalManager().shutdown();    
                cacheContextManager.dropContext(m_cacheContext);
                setCacheContext(null);
            }  
        }
        catch (java.io.IOException e)
        {
            String errorInfo = buildDebugInfo();
            sessionManager.getSessionManager().printDebugInfo(errorInfo + e.getMessage());
            throw new dbexcpException(dbexcpException.dbexcpCacheErrIOError, e.toString());
        }
    }


    /**
     *  This responds to a modification request for the page from 
     *  the user of the page.
     *
     *  @param pg The cache page object that is about to be modified.
     */
    public final void prepareForModify(cacheCorePage pg)
        throws dbexcpException
    {
        if (pg != null)
        {
            // Page zero is never marked dirty through this path; it is written with forceWrite
            // instead.
            if (pg.getPageId() == 0)
                throw new dbexcpException(dbexcpException.dbexcpCacheErrPageZeroNotAllowed);

            setDirty(pg, true);

            // Every call counts as a virtual write, even when the page was already dirty.
            this.m_virtual_writes++;
            int lastTxnId = pg.getTxnId();
            int currentTxnId = m_currentTxnId;
            // Stamp the page with the current transaction id if it is older.
            if (lastTxnId < currentTxnId)
                pg.putTxnId(currentTxnId);
        }
        else
        {
            throw new dbexcpException(dbexcpException.dbexcpCacheErrPageNotFound);
        }
    }

    /**
     * Releases the caller's reference to the passed in page.
     *
     * @param pg The cache page object being released.
     */
     public final void releasePage(cacheCorePage pg)
         throws dbexcpException
     {
         if (pg != null)
         {
             synchronized(m_lru)
             {
                 // decRefCount runs under m_lru, the same lock getPageLocal holds when it raises
                 // the count.
                 pg.decRefCount();
             }    
         }
         else
         {
            throw new dbexcpException(dbexcpException.dbexcpCacheErrPageNotFound);
         }

      }

    /**
     * Gets the database name.
     * 
     * @return String
     */
    public final String getCurrentDatabase()
        throws dbexcpException
    {
		return m_cacheContext.getDatabaseName();
    }

    /**
     * Gets the default page size.
     * @return int
     */
    public final int getDefaultPageSize()
    {
        return m_DefaultPageSize;
    }

    /**
     * Gets the default page size in units of K.
     * @return int
     */
    public final int getDefaultPageSizeInK()
    {
        return (m_DefaultPageSize/ 1024);
    }

    public final boolean isNewDatabase()
    {
		return m_isNewDatabase;
    }

    /**
     * This is used by those external classes to set the page size on 
     * new database creation.
     *
     */
    public static void setPageSize(int pagesize)
    {
        dbgaProperties.setPropertiesPageSize(pagesize);
    }

    /**
     * Used to force a page to be written to disk, but not removed from the
     * cache. Pages are written without latches.
     *
     */
    public final void forceWrite(cacheCorePage pg)
        throws dbexcpException
    {
        try
        {
            // During normal running (boot pass 0), a data page whose log records are not yet on
            // disk forces the whole log out first, so no page reaches the file ahead of its log.
            // Page zero and boot-time writes skip this.
            if ((dbgaMain.getBootPass() == 0) && (pg.getPageId() != 0) &&
                (!walManager.getWalManager().pageFlushable(pg)))
                walManager.getWalManager().writeAllLogRecords();
            synchronized(m_lru)
            {
                fileDatabaseFile dbFile = 
                    getDatabaseFile(pg.getPageId());
                // The page stays cached and is marked clean. Forced writes do not count as
                // physical writes.
                dbFile.writePage(pg);
                setDirty(pg, false);
            }
        }
        catch (java.io.IOException e)
        {
            String errorInfo = buildDebugInfo();
            sessionManager.getSessionManager().printDebugInfo(errorInfo + e.getMessage());
            throw new dbexcpException(dbexcpException.dbexcpCacheErrIOError, e.toString());
        }
	}

    /**
     * Flushes all of the dirty buffers to disk.
     */
    public final void writeAllBuffers()
        throws dbexcpException
    {
        flushDirtyBuffers();
    }

    /**
     * Writes all the dirty buffers in the cache and then creates a checkpoint.
     */
    public final void writeAllBuffersAndCheckpoint()
        throws dbexcpException
    {
        writeAllBuffersAndCheckpoint(false);
    }

    /**
     * Writes all the dirty buffers in the cache and then creates a checkpoint.
     */
    public final void writeAllBuffersAndCheckpoint(boolean shutdown)
        throws dbexcpException
    {
        flushDirtyBuffers();
        ckpointManager.getCheckPointManager().checkPoint(shutdown);
    }

    /**
     * Returns debug information
     */
     public final String toString()
     {
          try
          {
	      StringBuffer buffer = new StringBuffer();

	      buffer.append("*** cacheManager...\n");

              buffer.append("There are ");
              buffer.append(m_lru.size());
              buffer.append(" entries in the cache, of which ");
              buffer.append(m_dirtyTable.size());
              buffer.append(" are dirty.\n");

              collxnIEnumerator pageEnum;

              pageEnum = m_lru.elements();

              while (pageEnum.hasMoreElements())
              {
                  cacheCorePage page = (cacheCorePage) pageEnum.nextElement();
                  buffer.append("Page: ");
                  buffer.append(page.getPageId());
                  buffer.append(" ... type: ");
                  buffer.append(page.getPageType());
                  if (isDirty(page))
                      buffer.append(" ... DIRTY\n");
                  else
                      buffer.append(" ... CLEAN\n");
              }

              buffer.append("\n");
              buffer.append("vr: " + getVirtualReads());
              buffer.append(", pr: " + getPhysicalReads());
              buffer.append(", vw: " + getVirtualWrites());
              buffer.append(", pw: " + getPhysicalWrites());
              buffer.append("\n");
              // Integer arithmetic: 1000 virtual and 200 physical reads give 100 - 20000/800 = 75.
              // When the virtual and physical counts are equal, the division throws, and this
              // method prints the trace and returns null.
              buffer.append("read efficiency: " + 
                            (100 - ((100 * getPhysicalReads() /
                                            (getVirtualReads() - getPhysicalReads()))))
                );
              buffer.append(", write efficiency: " +
                            (100 - ((100 * getPhysicalWrites() /
                                            (getVirtualWrites() - getPhysicalWrites()))))
                );
		return buffer.toString();
           }
           catch (Exception e)
           {
               e.printStackTrace();
               return null;
           }
    }

    /**
     * Calls recoveryManager.getRecoveryManager().
     *
     */
    private final recoveryManager getRecoveryManager()
    {
        return recoveryManager.getRecoveryManager();
    }

    /**
     * Calls transxnManager. 
     *
     * @return the current transaction
     */
    private final transxnBase getCurrentTransaction()
    {
        return getTxnManager().getCurrentTransaction();
    }

    /**
     * Get the txnManager instance.
     *
     */
    private final transxnManager getTxnManager()
    {
	return transxnManager.getTxnManager();
    }
    
    /**
     * Get the Session Manager instance.
     *
     */
    private final sessionManager getSessionManager()
    {
	return sessionManager.getSessionManager();
    }

    /**
     * Flushes all the dirty buffers in the cache manager dirty table.
     *
     */
    private void flushDirtyBuffers()
        throws dbexcpException
    {
        try
        {
            // Do a global flush of all relevant log records
            // here.  There is only one log file, meaning
            // multiple databases open lists multiple databases
            // when checkpointing.
            walManager.getWalManager().writeAllLogRecords();
            synchronized (m_lru)
            {
                collxnIEnumerator pageEnum = m_lru.elements();
                while (pageEnum.hasMoreElements())
                {
                    cacheCorePage pg = (cacheCorePage)pageEnum.nextElement();
                    // Check for now to filter out any pages which are in the
                    // session's temporary database file.
                    if (pg.flushable())
                    {
                        if (isDirty(pg))
                        {
                            fileDatabaseFile dbFile =
                                getDatabaseFile(pg.getPageId());
                            // Pages that are not flushable stay dirty. An IOException stops the
                            // pass, leaving later pages dirty, and becomes error 50001.
                            dbFile.writePage(pg);
                            setDirty(pg, false);
                            this.m_physical_writes++;
                        }
                    }// else this will be a temporary page
                }
            }
        }
        catch (java.io.IOException e)
        {
            String errorInfo = buildDebugInfo();
            sessionManager.getSessionManager().printDebugInfo(errorInfo + e.getMessage());
            throw new dbexcpException(dbexcpException.dbexcpCacheErrIOError, e.toString());
        }
    }

    /**
     * Flushes the listed dirty pages out.
     * 
     * @param dirtyPages collxnVector
     * @return collxnVector of the page ids that could not be written, or null
     * @exception dbexcpException
     */
    public collxnVector flushDirtyBuffers(collxnVector dirtyPages)
        throws dbexcpException
    {
        // The whole log is written before any listed page, so each page goes out after its log
        // records.
        walManager.getWalManager().writeAllLogRecords();
        collxnVector returnList = null;
        cacheCorePage pg = null;
        int num_dirty=0;
        collxnIEnumerator pageEnum = dirtyPages.elements();
        synchronized (m_lru)
        {
            while (pageEnum.hasMoreElements())
            {
                // Entries are Integer page ids. Ids no longer cached, or already clean, are
                // skipped and not reported.
                Integer pgIdObj = (Integer)pageEnum.nextElement();
                pg = queryCache(pgIdObj);
                if (null != pg)
                {
                    if (isDirty(pg))
                    {
                        // The latch is tried without waiting. A page that cannot be latched, or is
                        // latched but not flushableNew, stays dirty and its id goes into the
                        // returned list; null means nothing was left over.
                        boolean latched = pg.tryGetLatch(latchConstants.SHARE);
                        if (latched && pg.flushableNew())
                        {
                            try
                            {
                              fileDatabaseFile dbFile =
                                getDatabaseFile(pg.getPageId());
                              dbFile.writePage(pg);
                            }
                            catch (java.io.IOException e)
                            {
                              // On a write failure the latch is released and error 50001 raised;
                              // the partly built list is not returned.
                              if (returnList == null)
                                  returnList = new collxnVector();
                              returnList.addElement(pgIdObj);
                              if (latched)
                              {
                                   pg.releaseLatch();
                                   latched = false;
                              }
                              String errorInfo = buildDebugInfo();
                              sessionManager.getSessionManager().
                                 printDebugInfo(errorInfo + e.getMessage());
                              throw new dbexcpException(dbexcpException.dbexcpCacheErrIOError, e.toString());
                            }
                            setDirty(pg, false);
                            m_physical_writes++;
                        }
                        else
                        {
                            if (returnList == null)
                                returnList = new collxnVector();
                            returnList.addElement(pgIdObj);
                        }
                        if (latched)
                        {
                            pg.releaseLatch();
                            latched = false;
                        }  
                        pg = null;
                    }
                }
            }
        }
        return returnList;
    }

    /**
     * This is used to synchronize data pages in the current S.R.
     */
    public void syncDataPages()
        throws dbexcpException
    {
        this.getCacheContext().syncDataPages();
    }
    
    /**
     * Collects the dirty pages above the low watermark into the
     * given vector.
     */
    public void dumpDirtyPages(Vector blocks, boolean userDump)
        throws dbexcpException
    {
        int blocksToDump = 0;
        cacheCorePage pg;
        int numBlocks = getCacheSize();
        // The target is how far the cache is above the low watermark: 400 cached pages with a low
        // watermark of 326 give 74. Because the counter is checked before it is decremented, one
        // page more than that is collected, here 75.
        blocksToDump =  numBlocks - m_targetLowWatermark;
        if (blocksToDump <= 0) // no work to do exit
            return;
        // Only a user dump flushes the log before collecting.
        if (userDump)
            walManager.getWalManager().writeAllLogRecords();
        synchronized (m_lru)
        {
            collxnIEnumerator pageEnum = m_lru.elements();
            while (pageEnum.hasMoreElements())
            {
                pg = (cacheCorePage) pageEnum.nextElement();
                if (!pg.flushable())
                    continue;
                if (isDirty(pg))
                {
                    blocks.addElement(pg);
                    // the size of the dump can go over the blocksToDump count
                    // but that is ok because it will just be a few buffers 
                    // over the limit
                    if (blocksToDump-- <= 0)
                        break;
                }
            }
        }

    }

    /**
     * Dumps the clean or least recently used pages
     * 
     * @return the dirty pages met on the way, or null if there was no work
     * @exception dbexcpException
     */
    public cacheCorePage[] dumpCleanPages(boolean userDump)
        throws dbexcpException
    {
        int cleanPages = 0;
        cacheCorePage pg;
        int numBlocks = getCacheSize();
        collxnVector stats = null;
        cacheCorePage[] dirtyPages = null;
        int index  = -1;
        // Same target as dumpDirtyPages. With page statistics on, a user dump raises it to the
        // whole cache size, so every clean flushable page is evicted.
        cleanPages =  numBlocks - m_targetLowWatermark;
        
        if (m_PrintPageStatRequired)
        {
            stats = new collxnVector();
            if (userDump)
                cleanPages = m_max_cache_size; // dump all blocks
        }    
            
        // Null is returned only when there is no work; otherwise the array is returned even if no
        // dirty page was met.
        if (cleanPages <= 0) // no work to do exit
            return dirtyPages;
 
        // Dirty pages met on the way are kept for the caller in half the cache size plus one
        // slots, 252 for a 503 cache. Extras are dropped, and unused slots stay null, which is
        // where writeDirtyPages stops.
        dirtyPages = new cacheCorePage[(m_max_cache_size/2) + 1]; 
   
        synchronized (m_lru)
        {
            collxnIEnumerator pageEnum = m_lru.elements();
            while (pageEnum.hasMoreElements())
            {
                pg = (cacheCorePage) pageEnum.nextElement();
                if (!pg.flushable())
                    continue;
                if (!(isDirty(pg)))                 
                {    
                    // The evicted clean page is read again from the file on its next get.
                    setCached(pg, false);
                    if  (m_PrintPageStatRequired)
                        stats.addElement(pg);
                    // the size of the dump can go over the blocksToDump count
                    // but that is ok because it will just be a few buffers 
                    // over the limit
                    if (cleanPages-- <= 0)
                        break;
                }
                else
                {
                    if (index < dirtyPages.length-1)
                    {
                        index++;                        
                        dirtyPages[index] = pg;
                    }    
                }    
            }
        }
        
        if (m_PrintPageStatRequired)
            printPageStat(stats);
            
        return dirtyPages;
    }    

    private cacheCorePage[] dumpCleanPages()
        throws dbexcpException
    {
        return dumpCleanPages(false);
    }        
  
    /**
     * This is used to try and make more room in the cache by flushing
     * or dumping the oldest pages.
     */
    final void makeRoom(cacheContext context)
        throws dbexcpException
    {
        int blocksToDump = 0;
        int numBlocksWritten = 0;
        Vector blocks = new Vector();
        cacheCorePage[] dirtyPages = null;
        // try and get more pages on the clean list
        dirtyPages = dumpCleanPages();
        // Evicting clean pages first may already bring the cache under the low watermark, in which
        // case nothing is written.
        blocksToDump =  getCacheSize() - m_targetLowWatermark;

        if ((dirtyPages == null) || (blocksToDump < 0))
            return;          
            
        // If the collected dirty pages cover what is still over the low watermark, one more
        // eviction pass drops them now that they are clean. Otherwise the log is written out,
        // another batch of dirty pages met during eviction is written, and a final pass evicts.
        numBlocksWritten = writeDirtyPages(dirtyPages);
        if (numBlocksWritten >= blocksToDump) // no work to do exit
            dirtyPages = dumpCleanPages();
        else
        {
            walManager.getWalManager().writeAllLogRecords();
            numBlocksWritten = writeDirtyPages(dumpCleanPages());
            dirtyPages = dumpCleanPages();
        }
    }

    /**
     * Collects up to blocksToDump + 1 dirty flushable pages after flushing the log. 74 gives a
     * 75-slot array, and unfilled slots stay null.
     */
    private cacheCorePage[] prepareDirtyList(int blocksToDump)
        throws dbexcpException
    {
        cacheCorePage[] dirtyPages = null;
        cacheCorePage pg = null;
        int index = -1;
        // Need to Make sure that all of the log records for all of the buffers
        // are written out
        walManager.getWalManager().writeAllLogRecords();
        // prepare the array, some entries may be null and others many 
        // be filled with pages for dirty writting
        dirtyPages = new cacheCorePage[blocksToDump + 1];
        synchronized (m_lru)
        {
            collxnIEnumerator pageEnum = m_lru.elements();
            while (pageEnum.hasMoreElements())
            {
                pg = (cacheCorePage) pageEnum.nextElement();
                if (!pg.flushable())
                    continue;
                if (isDirty(pg))
                {
                    if (index < blocksToDump)
                    {
                        index++;
                        dirtyPages[index] = pg;
                    }
                    else
                    {
                        // got enough blocks, break from the loop
                        break;
                    }
                }
            }
        }
        return dirtyPages;
    }

    /**
     * Used to set the dirty status of a certain page to the appropriate
     * value.
     *
     * @param pg The page in question.
     * @param flag True to set the page to dirty, false if set to clean.
     */
    final void setDirty(cacheCorePage pg, boolean flag)
    {
        // Lock order is m_lru before m_dirtyTable: setCached, forceWrite and the flush paths call
        // here while already holding m_lru. Code that holds m_dirtyTable must not then take m_lru.
        synchronized(m_dirtyTable)
        {
            if (flag)
            {
                // The LSN is recorded only on the clean-to-dirty transition, so the dirty table
                // keeps the LSN from when the page first became dirty since its last write; later
                // modifications leave it unchanged.
                if(!isDirty(pg))
                {
                    m_dirtyTable.put(pg.getPageId(),
                                     new cacheDirtyObject
                                     (pg,
                                      walManager.getWalManager().getNextLSN()));
                    pg.setDirtyFlag(true);
                }
            }
            else
            {
                m_dirtyTable.remove(pg.getPageId());
                pg.setDirtyFlag(false);
            }
        }
    }

    /**
     * Used to query the dirty status of a certain page.
     *
     * @param pg The page in question.
     */
    private final boolean isDirty(cacheCorePage pg)
    {
        return pg.getDirtyFlag();
    }

    /**
     * Returns the size of the cache.
     * 
     * @return int
     */
    public final int getCacheSize() { 
         synchronized (m_lru) {
             return m_lru.size();
         }
    }

    /**
     * Returns the number of virtual reads.
     * 
     * @return int
     */
    public final int getVirtualReads() {
	return m_virtual_reads;
    }
    
    /**
     * Returns the number of virtual writes.
     * 
     * @return int
     */
    public final int getVirtualWrites() {
        return m_virtual_writes;
    }

    /**
     * Returns the number of physical reads.
     * 
     * @return int
     */
    public final int getPhysicalReads() {
        return m_physical_reads;
    }

    /**
     * Returns the number of physical writes.
     * 
     * @return int
     */
    public final int getPhysicalWrites() {
        return m_physical_writes;
    }

    /**
     * Used to change whether or not a page is in the cache.
     *
     * @param pg The page in question.
     * @param flag True means page goes in the lru table, false means out.
     */
    public final void setCached(cacheCorePage pg, boolean flag)
    {
        synchronized(m_lru)
        {
            if (flag)
               m_lru.put(pg.getPageId(), pg);
            else
            {
                // Removing a page from the cache also clears its dirty state without writing it,
                // so a caller that needs the bytes on disk must write the page first, as the
                // recycled-page path in getPageLocal does.
                m_lru.remove(pg.getPageId());
                setDirty(pg, false);
            }
        }
    }

    /**
     * Used to query whether or not a page is in the cache.
     *
     * @param pageId The id for the page to be looked up.
     */
    private final cacheCorePage queryCache(int pageId)
    {
        synchronized(m_lru)
        {
            return (cacheCorePage)m_lru.get(pageId);
        }
    }

    /**
     *  Opens the database file.
     *  @param isNew Whether or not the database file being used is  physically
     *         new or one built previously.
     */
     private final void openDatabaseFile(boolean isNew)
         throws dbexcpException
     {

        fileDatabaseFile f = null;
        try
        {

            File file =
                fileDatabaseFile.constructDatabaseFile(m_cacheContext.getDatabaseName());
    		String mode = "rw";
    		// Only lock the file if it is writable or new
            if ((isNew == false) && (file.canWrite() == false)) 
            {
                // An existing file that cannot be written is opened read only. The read-only flag
                // governs later file opens, and the DDL and DML parsers are excluded so no
                // statement can change the file. Only writable or new files take the SystemLock.
                mode = "r";
                // Set the mode for everyone that this database is now in 
                // readOnly media situation.
                m_ReadOnlyMedia = true;
                // Now we need to turn off the parsers that would modify it.
                excludeList.getExcludeList().excludeClass("parseDDLfactoryEntries");
                excludeList.getExcludeList().excludeClass("parseDMLfactoryEntries");
            } else {
                // Lock the database file
                verifyFileLock(m_cacheContext.getDatabaseName(), 
                    dbgaProperties.getPropertiesDatabaseHome());                
            }
            f = new fileDatabaseFile(file, this.getDefaultPageSizeInK(), mode);
            m_cacheContext.setDatabase(f);
            dpagePageZero dpage =
                (dpagePageZero)getPageZero(0, new dpagePageZeroFactory(), false);
            // The file is first opened with the configured page size so that page zero can be
            // read. Only when the media version matches this code's version does the page size
            // stored there override it: 8 stored in page zero gives 8192 bytes, and the file is
            // then reopened with that size.
            m_MediaDbVersion = dpage.getDbVersion();
            boolean reopen = false;
            if ((m_MediaDbVersion == m_DbVersion) &&
                (dpage.getFilePageSize() != this.getDefaultPageSizeInK()))
            {
                // recompute the defaultpagesize
                m_DefaultPageSize = 1024  * dpage.getFilePageSize();
                reopen = true;
            }
            fileIdMapManager.getFileIdMapManager().addDefaultPageSize
                (m_DefaultPageSize / 1024);
            dpage.releasePage();
            if (reopen) // somethings changed reopen the file
               {
                // The reopened handle replaces the first one in the context after the try block.
                f.close();
                mode = "rw";
                if (file.canWrite() == false)
                    mode = "r";
                f = new fileDatabaseFile(file, this.getDefaultPageSizeInK(), mode);
            }
            if (m_PrintPageStatRequired)
            {
               // Page statistics are appended to PointBasePageStat.log in the working directory,
               // flushed on each line.
               m_PageStatLog = new java.io.PrintWriter(new
                          java.io.FileOutputStream("PointBasePageStat.log", true), true);
                      
            }    
           
        }
        
        catch (java.io.IOException e)
        {
            String errorInfo = buildDebugInfo();
            sessionManager.getSessionManager().printDebugInfo(errorInfo + e.getMessage());
            throw new dbexcpException(dbexcpException.dbexcpCacheErrIOError, e.toString());
        }
        m_cacheContext.setDatabase(f);
     }


    /**
     * This is used as a gate for creating the dbn file locking.
     * @param dbName
     * @param dbHome
     * @exception dbexcpException
     */
    public void verifyFileLock(String dbName, String dbHome) throws dbexcpException
    {
        // One instance of lock per cacheManager.
        if (m_gLock == null)
        {
            // Only the first call creates a lock; later calls keep it, whatever name they pass.
            m_gLock = new SystemLock(dbName, dbHome);
        }
    }

    /**
     * Get the possible Databases in the PropertiesDatabaseHome.
     */
    public static collxnVector getPossibleDatabases()
         throws dbexcpException
    {
        collxnVector databaseNames = new collxnVector();
        File homeDir = new File (dbgaProperties.getPropertiesDatabaseHome());
        if (!homeDir.isDirectory())
            throw new dbexcpException(dbexcpException.dbexcpCacheErrIOError);

        String[] fileNames = homeDir.list();
        for (int i = 0; i < fileNames.length; i++) {
            if (fileNames[i].endsWith(CACHE_DATABASE_SUFFIX)) {
                int charPos = 0;
                // The database name is cut at the first '.', so 'a.b.dbn' is listed as 'a'.
                charPos = fileNames[i].indexOf('.');
                databaseNames.addElement(fileNames[i].substring(0, charPos));
            }
        }
        fileNames = null;
        homeDir = null;
        return databaseNames;
     }
    

    /**
     * Closes the given file and deletes it.
     * @param docpage The open file to close
     * @param fileName The file to delete
     */
     private final void deleteFile(fileGenericFile docpage, File fileName)
         throws dbexcpException
     {
         try
         {
             // An invalid descriptor fails with 50001 before the file is closed; a failed delete
             // after closing also raises 50001.
             if (!(docpage.getFD().valid()))
             {
                 throw new dbexcpException(dbexcpException.dbexcpCacheErrIOError,
                   "deleteFile cannot delete file, the fd is invalid");
             }
             docpage.close();
             if (false == (fileName.delete()))
             {
                throw new dbexcpException(dbexcpException.dbexcpCacheErrIOError,
                      "deleteFile cannot delete file for an unknown reason.");
             }
         }
         catch(java.io.IOException e)
         {
            String errorInfo = buildDebugInfo();
            sessionManager.getSessionManager().printDebugInfo(errorInfo + e.getMessage());
            throw new dbexcpException(dbexcpException.dbexcpCacheErrIOError, e.toString());
         }
     }

    /**
     * Interface to the page factories.
     */
     private final cacheCorePage createPage(int pageId,
                                      cacheIPageFactory factory)
         throws dbexcpException
     {
         cacheCorePage pg = null;
         if (factory != null)
         {
             // Each new page remembers its factory and is stamped with the current transaction id.
             pg = factory.makePage(pageId);
             pg.setPageFactory(factory);
             pg.putTxnId(m_currentTxnId);
             return pg;
         }
         else
         {
             throw new dbexcpException(dbexcpException.dbexcpCacheErrPageFactoryNull);
         }

     }

     /**
      * Will generate an error if the database size is larger than the
      * restricted edition limit.
      * 
      * @exception dbexcpException
      */
     public void checkRestrictedVersionSize()
         throws dbexcpException

    {
        long dbSize = 0;

        // m_maxRestrictedEditionSize is 0 when there is no limit,
        // then there is nothing to check.

        if (m_maxRestrictedEditionSize == 0)
        {
            return;
        }

        // This will force all dirty pages to be written out to disk.
        writeAllBuffers();

        try
        {
            // The file length is read only after all dirty pages are flushed, so it includes every
            // page held in the cache.
            dbSize = m_cacheContext.getDatabase().length();
        }
        catch (java.io.IOException e)
        {
            String errorInfo = buildDebugInfo();
            sessionManager.getSessionManager().printDebugInfo(errorInfo + e.getMessage());
            throw new dbexcpException(dbexcpException.dbexcpCacheErrIOError);
        }
        if (dbSize > m_maxRestrictedEditionSize)
        {
            Object[] params = {"4.1EV", Long.toString(0)};
            throw new dbexcpException(dbexcpException.dbexcpCacheFileOverflow, params);
        }
    }
    
    private void closeDatabaseFiles()
        throws dbexcpException
    {
        m_cacheContext.closeDatabaseFiles();
        fileIdMapManager.getFileIdMapManager().close();        
    }
    
    /**
     * Cache Size used by Condition Variable
     * @return int
     */

    private int getApproxCacheSize()
    {
        // Reads the size without taking m_lru, unlike getCacheSize.
        return m_lru.size();
    }

    fileDatabaseFile getDatabaseFile(int pageId)
        throws dbexcpException
    {
        fileDatabaseFile fd = 
            m_cacheContext.getDatabaseFile(pageId);
        // Files are opened lazily per page id and kept in the context. The mode follows the
        // read-only flag, and the page size comes from the page id's page-size id.
        if (fd == null)
        {
            try
            {
                File file =
                    fileDatabaseFile.constructDatabaseFile
                    (m_cacheContext.getDatabaseFileName(pageId));
                if (file.exists() != true)
                {
                }
                String mode = m_ReadOnlyMedia ? "r" : "rw";
                fd = new fileDatabaseFile(file, 
                                          fileIdMapManager.getFileIdMapManager().
                                          getPageSizeInK(
                                              new fileIdMap(pageId).
                                              getPageSizeId()), 
                                    mode);
                m_cacheContext.setDatabaseFile(fd, pageId);
            }
            catch (java.io.IOException ex)
            {
                String errorInfo = buildDebugInfo();
                sessionManager.getSessionManager().printDebugInfo(errorInfo + ex.getMessage()); 
                throw new dbexcpException(dbexcpException.dbexcpCacheErrIOError, ex.toString());
            }
        }
        return fd;
    }
    
    private void startCacheWriter(cacheManager cm, cacheContext cc)
    {
        // Only one cache writer runs per manager; a second start only prints a message.
        if (m_CacheWriter == null)
        {    
            m_CacheWriter = new cacheWriter(cm, cc);
            m_CacheWriter.start();
        }    
        else
           System.out.println(" CacheWriter already started ");
    }
    
    private int writeDirtyPages(cacheCorePage[] dirtyPages)
        throws dbexcpException
    {
        int numBlocksWritten = 0;
        cacheCorePage pg;
        
        if (dirtyPages == null)
            return numBlocksWritten;
        
            int i, len;
            len = dirtyPages.length;
          try
          {
            synchronized (m_lru)
            {
                for (i = 0; i < len; i++) 
                {
                    pg = dirtyPages[i];
                    // Arrays from dumpCleanPages and prepareDirtyList are filled from index 0, so
                    // the first null ends the list. These writes take no latch, unlike writePages.
                    if (pg == null)
                         break;
                    if (pg.flushable())
                    { 
                        if (isDirty(pg))
                        {
                            fileDatabaseFile dbFile =
                                getDatabaseFile(pg.getPageId());
                            dbFile.writePage(pg);
                            setDirty(pg, false);
                            this.m_physical_writes++;
                            numBlocksWritten++;
                           
                        }
                   }
                }
           }
        } 
        catch (java.io.IOException e)
        {
            String errorInfo = buildDebugInfo();
            sessionManager.getSessionManager().
                printDebugInfo(errorInfo + e.getMessage());
            throw new dbexcpException(dbexcpException.dbexcpCacheErrIOError, e.toString());
        }
 
        return numBlocksWritten;
    }
    
    private void writePages(Vector blocks)
        throws dbexcpException
    {
        int numBlocksWritten = 0;
        cacheCorePage pg = null;
        cacheCorePage page;
        boolean locked = false;
       
       try 
       {
           synchronized(m_lru)
           {
               java.util.Enumeration pageEnum = blocks.elements();
               while(pageEnum.hasMoreElements())
               {
                   page = (cacheCorePage)pageEnum.nextElement();
                   // Pages whose latch cannot be taken at once are skipped and stay dirty. If a
                   // write throws, the finally block releases the latch still held.
                   if (page.tryGetLatch(latchConstants.SHARE))
                   {
                       locked = true;
                       pg = page;
                       if (page.flushable())
                       {
                           if (isDirty(page))
                           {
                               fileDatabaseFile dbFile =
                                   getDatabaseFile(page.getPageId());
                               dbFile.writePage(pg);
                               setDirty(page, false);
                               this.m_physical_writes++;
                               numBlocksWritten++;
                           }
                       } 
                       page.releaseLatch();
                       locked = false;
                       pg = null;
                   }    
               }
           }
       } 
       catch (java.io.IOException e)
       {
            String errorInfo = buildDebugInfo();
            sessionManager.getSessionManager().
                        printDebugInfo(errorInfo + e.getMessage());
            throw new dbexcpException(dbexcpException.dbexcpCacheErrIOError, e.toString());
       }
       finally
       {
           if (locked)
               pg.releaseLatch();
       }    
    }    

    /**
     * Checks whether the first type can be assigned to the 
     * second type.
     * 
     * @param type1 int
     * @param type2 int
     * @return boolean
     */
    private boolean assignableBetween(int type1, int type2)
    {
        // Any type may be reused as type 2, and type 6 as type 5. Every other mismatch makes
        // getPageLocal rebuild the page from its bytes.
        if ((type1 == type2) || (type2 == cachePageTypeData))
            return true;
        else if ((type2 == cachePageTypeBtree) && (type1 == cachePageTypeBtreeRoot))
            return true;
        else 
            return false;
    }

    /**
     * Generates the next highest prime for the cacheSize value.
     * 
     * @param prime int
     * @return int
     */
    private final int findNextHighestPrime(int prime)
    {
        BigInteger next = null;
        do
        {
            // Increments before testing, so the result is always strictly greater than the input.
            // isProbablePrime(5) lets a composite through with probability at most 1 in 32.
            prime++;
            next = new BigInteger(new Integer(prime).toString());
        }
        while (next.isProbablePrime(5) != true);
        return prime;
    }
    
    private void printPageStat(collxnVector removedBlocks)
    {
        try
        {  
             StringBuffer stringPage = new StringBuffer();
             stringPage.append(new java.util.Date(System.currentTimeMillis()));
             stringPage.append("  Cache Max Size ");
             stringPage.append(m_max_cache_size);
             stringPage.append(" Number of Buffers removed from cache ");
             stringPage.append(removedBlocks.size());
             m_PageStatLog.println(stringPage.toString());

             collxnIEnumerator pageEnum = removedBlocks.elements();

             while(pageEnum.hasMoreElements())
             {
                 cacheCorePage page = (cacheCorePage) pageEnum.nextElement();
                 int pageType =  page.getInternalPageType();
             
                 // Only pages of internal types 10 and 11 get a detailed line; the count line
                 // covers all removed pages. A dbexcpException while logging is ignored.
                 if ((pageType == cachePageTypeTableRowHeader) 
                     || (pageType == cachePageTypeTableRowExtent))
                 {    
                      tablePageStatInfo info = new tablePageStatInfo(page);
                      m_PageStatLog.println(info.toString()); 
                 }     
             }
         }
         catch (dbexcpException e)
         {
         }    
    }                
    private void printCacheTable()
         throws dbexcpException
    {  
        // When debug logging is off, a log file is opened so the dump is not lost.
        if (dbgaProperties.getPropertiesDebugLog() == false) 
        { 
            sessionManager.getSessionManager().openLogFile(true);
        } 
        synchronized (m_lru)
        {
            cacheCorePage page;
            sessionManager.getSessionManager().printDebugInfo(" cache Max size "  + 
                                             m_max_cache_size);
            collxnIEnumerator lruEnum = m_lru.elements();
            while( lruEnum.hasMoreElements())
            {
                page = (cacheCorePage)lruEnum.nextElement();
                if (page == null)
                   break;
                sessionManager.getSessionManager().printDebugInfo(
                                                "pageId  " + 
                                                 page.getPageId() + 
                                                " type " + 
                                                  page.getPageType() + 
                                                " refcount " + 
                                                  page.getRefCount() + 
                                                " flushable " + 
                                                  page.flushable() +
                                                " dirty " +
                                                page.getDirtyFlag() +             
                                                " transaction id " + 
                                                page.getTxnId());
            }
        }

    }
    private String buildDebugInfo()
    {
         // Fixed prefix put before an IOException message in the debug log.
         String errorString = "   IOEXCEPTION: ";
         return errorString;
    }

}
