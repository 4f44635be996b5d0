package com.taldevex.database;

import com.taldevex.api.ApiCache;
import com.taldevex.backup.backupManager;
import com.taldevex.btree.BTreeIndex;
import com.taldevex.cache.cacheManager;
import com.taldevex.cache.CachePage;
import com.taldevex.cache.FileSet;
import com.taldevex.cdbase.CreateDatabaseCommand;
import com.taldevex.ckpoint.CheckPointManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.dcbpg.DcbPageFactory;
import com.taldevex.dcbpg.DcbPage;
import com.taldevex.def.DefContextManager;
import com.taldevex.dpage.PageZeroFactory;
import com.taldevex.dpage.PageZero;
import com.taldevex.exclude.excludeList;
import com.taldevex.file.FileDeleter;
import com.taldevex.file.EncryptedPageFile;
import com.taldevex.file.PageAddress;
import com.taldevex.file.TempFileFactory;
import com.taldevex.file.FileIdMap;
import com.taldevex.file.BackupFileFilter;
import com.taldevex.jdbc.jdbcConnPoolManager;
import com.taldevex.lock.LockManager;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.SpacePageFactory;
import com.taldevex.spmgr.SpaceManager;
import com.taldevex.spmgr.SpaceAllocPage;
import com.taldevex.syscat.SyscatHeaderPageFactory;
import com.taldevex.syscat.SyscatDictionary;
import com.taldevex.syscat.DatabaseDefinition;
import com.taldevex.syscat.SyscatHeaderPage;
import com.taldevex.table.TableFile;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.WalManager;

import java.io.File;
import java.io.IOException;

public class database extends cacheManager {

   private int dbid;
   private String databaseName;
   private databaseTraceLog traceLog;
   private int sessionCount = 0;

   private SystemLock systemLock = null;

   private String openMode;
   private boolean readOnlyMedia = false;
   private boolean useNewIOSync;

   // Indicate the version of the database when it was opened
   private int mediaDbVersion;
   private int defaultPageSize;
   private boolean shutdownCalled = false;

   private boolean newDatabase;
   private int bootPass = 0;

   private boolean databaseOpen = false;

   // Manager classes of the database
   private FileSet cacheContext;
   private ApiCache apiCache;
   private DefContextManager defCache; 
   private FileIdMap FileIdMapManager;
   private WalManager walManager;
   private jdbcConnPoolManager conPoolManager;
   private CheckPointManager checkPointManager;
   private RecoveryManager recoveryManager;
   private LockManager lockManager;
   private transxnManager txnManager;
   private backupManager backupManager;
   private SpaceManager spaceManager;
   private com.taldevex.sprel.SprelManager sprelManager;

   private databaseIniParams iniParams = new databaseIniParams(); 

   private dbexcpException fatalError;

   public database(int dbid, String databaseName) {
      this.dbid = dbid;
      this.databaseName = databaseName;
      this.traceLog = new databaseTraceLog(databaseName, iniParams); 

      this.defaultPageSize = iniParams.getDatabasePageSize();
      // With synchronous writes the page files open in "rwd", where content writes reach the
      // device on each call. syncDataPages then has nothing to flush.
      if (dbgaProperties.getGlobaldbgaProperties().getPropertiesCacheSyncWrite()) {
         this.openMode = "rwd";
         this.useNewIOSync = true;
      } else {
         this.openMode = "rw";
         this.useNewIOSync = false;
      }
   }

   public databaseIniParams getDatabaseIniParams() {
      return iniParams;
   }   

   public final synchronized boolean openDatabase(String databaseName, boolean createDatabase, boolean startService) throws dbexcpException {
      // database is already open
      if (this.databaseOpen) {
         return true;
      }
   
      // when running as a server make sure we do not operate on
      // the same database more than once
      if ((sessionManager.getSessionManager().getServerFlag()))   
          sessionManager.getSessionManager().verifyMultipleDatabases(databaseName);                

      // check for database existence
      File dataFile = com.taldevex.file.EncryptedPageFile.dataFile(databaseName);
      try {
         // The existence check applies only to opens. The error chosen depends on embedded mode,
         // and 50006 also reports the database home.
         if (!createDatabase && !(FileDeleter.exists(dataFile))) {
            if(sessionManager.getSessionManager().getNewEmbeddedFlag())
            {
                  Object args[] =  {databaseName, dbgaProperties.getGlobaldbgaProperties().getPropertiesDatabaseHome()};
                  throw new dbexcpException(50006, args);
            }
            else
            {
                  Object args[] =  {databaseName};
                  throw new dbexcpException(50007, args);
            }
         }
      } catch (IOException e) {
         throw new dbexcpException(25419,e.getMessage());
      }
   
      // prepare the database for use
      initManagers();
   
      // prepare the files only when creating the database or when the data file is writable
      try {
         // A read-only existing file skips prepareFiles. Creation always runs it.
         if (FileDeleter.canWrite(dataFile) || createDatabase) {
            prepareFiles();
         }
      } catch (IOException e) {
         throw new dbexcpException(50001, e.toString());
      }
   
      // open the data file and read page zero
      boolean opened = this.openDatabaseFile(createDatabase);
      if (!createDatabase && !opened) {
         return false;
      }
   
      // if no services need to be started just return
      if (!startService) {
         this.databaseOpen = true;
         return true;
      }
   
      if (!createDatabase) {
         // The recovering flag is set only for the duration of recover(). File ids are loaded
         // afterwards so they reflect the recovered state.
         getFileIdMapManager().setRecovering(true);
         RecoveryManager.getInstance().recover();
         getFileIdMapManager().setRecovering(false);
         getFileIdMapManager().loadFileIds();
         // checkpoint at the end of recovery
         checkPointManager.checkpoint(false);
         getSprelManager().initialize(databaseName);
         checkPointManager.checkpoint(false);   
      }
   
      // Upgrades run only on existing databases, after recovery, because they read the system
      // catalog.
      if (!createDatabase) {
         initSystemTables(databaseName, createDatabase);
      }
   
      // clean up on the first session
      this.startSessionTransaction();
   
      this.databaseOpen = true;
      return true;
   }

   /**
    * Remembers the first fatal error; later ones are ignored.
    */
   public void condSetFatalError(dbexcpException e) {
      if (this.fatalError == null) {
         this.fatalError = e;
      }
   }

   public dbexcpException getFatalError() {
      return this.fatalError;
   }
     
   public final void createDatabase() throws dbexcpException {

      // if any of these classes is excluded then we can not create a database
      if (excludeList.getExcludeList().isClassExcluded("parseDDLfactoryEntries") ||
          excludeList.getExcludeList().isClassExcluded("parseDMLfactoryEntries") ||
          excludeList.getExcludeList().isClassExcluded("ctableCommand") ||
          excludeList.getExcludeList().isClassExcluded("insertCommand")) {
          throw new dbexcpException(90003, new Object[] {databaseName});
      }

      this.traceLog = new databaseTraceLog(this.databaseName, iniParams); 

      // build all manager classes
      openDatabase(this.databaseName, true, false);
   
      // allocate pages for Page 1 - DCB; Page 2 - Space Catalog; Page 3 - SysCatHeader page
      DcbPageFactory DCBfactory = new DcbPageFactory();
      SpacePageFactory SpaceFactory = new SpacePageFactory();
      SyscatHeaderPageFactory SysTabFactory = new SyscatHeaderPageFactory();
   
      setBootPass(1);
   
      PageZero pgZero = (PageZero) this.getPageZero(0,new PageZeroFactory(), true) ;
      // Marks the create as unfinished before any other page is written. Until this flag is
      // cleared, openDatabaseFile refuses non-create opens.
      pgZero.setDbCreateInProgress(1);
      pgZero.setDbVersion(this.getDbVersion());
      // Page zero stores the size in K. Example: 4096 bytes is stored as 4.
      pgZero.setFilePageSize(this.getDefaultPageSizeInK());
      // Each page is unpinned before forceWrite and written out immediately, so the boot pages are
      // on disk before anything else.
      pgZero.unpin();
      this.forceWrite(pgZero);
   
      // at this point the database version is known
      this.mediaDbVersion = this.getDbVersion(); 
   
      // create the table catalog page
      CachePage page1 =   (DcbPage) this.getNewPage(1, DCBfactory);
      page1.unpin();
      this.forceWrite(page1);
   
      // create the space allocator catalog
      CachePage spacePage = (SpaceAllocPage) this.getNewPage(2, SpaceFactory);
      spacePage.unpin();
      this.forceWrite(spacePage);
   
      // create syscat header page
      this.txnManager.startTransaction();
   
      CachePage sysTabPage = (SyscatHeaderPage) this.getNewPage(3, SysTabFactory);
      sysTabPage.unpin();
      this.forceWrite(sysTabPage);
   
      this.FileIdMapManager.persistLastId();
   
      transxnCommit createTxn = new transxnCommit();
      createTxn.execute();
   }

   public final void deleteDatabase() throws dbexcpException {

     // Allows deletion of a database that was never opened in this process. initManagers also
     // creates a fresh cache context.
     if (this.walManager == null)
         this.initManagers();
   
      // Shutdown the WAL
     this.walManager.close();

      if (cacheContext == null) {
         cacheContext = new FileSet(databaseName);
      }
      File dataFile = EncryptedPageFile.dataFile(cacheContext.getPrefix());
      try {
         FileDeleter.delete(dataFile);
         // Remove all of the files associated with the log
         File dir = EncryptedPageFile.defaultFile();
         // Log files are named from the lower-cased database name. Only names that start with the
         // name plus "$" and end in ".dbn" are removed.
         String dbName = databaseName.toLowerCase();
         String logFiles[] = FileDeleter.listFiles(dir, new BackupFileFilter(dbName + "$"));
         // When the listing is null the method returns here. The error and debug logs stay, and
         // the managers are not released.
         if (logFiles == null) {
            return;
         }
         for (int i = 0; i < logFiles.length; i++) {
            if (logFiles[i].endsWith(".dbn")) {
               File f = new File(dir, logFiles[i]);
               FileDeleter.delete(f);
            }
         }

         // The debug log is closed before its files are deleted.
         traceLog.closeDebugLog();

         // Delete the error and debug log files
         File ef = new File(dir, dbName + "_Error.log");
         FileDeleter.delete(ef);
         File df = new File(dir, dbName + "_Debug.log");
         FileDeleter.delete(df);
         File dsf = new File(dir, dbName + "_Debug_save.log");
         FileDeleter.delete(dsf);

      } catch (IOException e) {
         throw new dbexcpException(25419,e.getMessage());
      }
   
      cacheContext = null;
      releaseManagers();
   }

   public synchronized void closeDatabaseForce() throws dbexcpException {
   
      // Don't close the WAL, just close its files
      this.walManager.closeFilesQuietly();
   
      this.closeDatabase();
   }

   public synchronized void closeDatabase() throws dbexcpException {
      // databaseOpen is cleared in finally, so a failed close still counts as closed and a later
      // open rebuilds everything.
      try {
         if (!this.databaseOpen) {
            return;
         }

         if (conPoolManager != null) {
            conPoolManager.resetPoolManager();
         }

         // on a fatal error checkpoint before closing
         if (getFatalError() != null) {
            this.checkPointManager.checkpoint(false);
         }
         super.closeDatabase();
   
         releaseManagers();
   
         // The system lock is released last, after the files and managers are gone.
         if (this.systemLock != null) {
            this.systemLock.shutdown();
            this.systemLock = null;
         }
      } finally {
         this.databaseOpen = false;
      }
   }
   
   public databaseTraceLog getTraceLog() {
      return this.traceLog;
   }

   public void incSessionCount() throws dbexcpException {
      this.sessionCount++;
   }

   public void decSessionCount(boolean lastSession, boolean dropDatabase) throws dbexcpException {
      --this.sessionCount;
      
      // Closing happens only when the count reaches exactly zero. Decrementing below zero never
      // triggers it.
      if (this.sessionCount == 0) {
         this.closeOnLastSession(lastSession, dropDatabase);
      }
   }

   public int getDbid() {
      return this.dbid;
   }

   /**
    * * @return Returns the defaultPageSize in the number of bytes.
    * This will be kept in sync with the page size from
    * page zero.
    */
   public final int getDefaultPageSize() {
      return this.defaultPageSize;
   }

   /**
    * * @return Returns the defaultPageSize in K.
    * This will be kept in sync with the page size from
    * page zero.
    */
   public final int getDefaultPageSizeInK() {
      return this.defaultPageSize / 1024;
   }

   /**
    * * @return Returns the mediaDbVersion.
    * This will be kept in sync with the version from
    * page zero.
    */
   public final int getMediaDbVersion() {
      return this.mediaDbVersion;
   }

   public String getDatabaseName() {
      return this.databaseName;
   }

   public FileSet getCacheContext() {
      return this.cacheContext;
   }

   public FileIdMap getFileIdMapManager() {
      return FileIdMapManager;
   }

   public backupManager getBackupManager() {
      return backupManager;
   }

   public com.taldevex.sprel.SprelManager getSprelManager() {
      return sprelManager;
   }


   /**
    * Media with a database version of 0 is not new media.
    */
   public final boolean isNewMedia() {
      return (this.mediaDbVersion >= 1);
   }

   public final boolean isOldDatabase() {
      // True when the media was written by an earlier version than this engine.
      return (this.mediaDbVersion < this.getDbVersion());
   }

   public boolean isReadOnlyMedia() {
      return this.readOnlyMedia;
   }
  
   public boolean getUseNewIOSync() {
      return this.useNewIOSync;
   }

   public void syncDataPages() throws dbexcpException {
      // Only in "rw" mode do pages need an explicit flush. In "rwd" mode each write is already
      // synchronous.
      if (!this.useNewIOSync) {
         this.cacheContext.flushAll();
      }
   }

   public EncryptedPageFile getDatabaseFile(int pageNum) throws dbexcpException {
      // Page files are opened lazily, once per file, and cached in the cache context by page
      // number.
      EncryptedPageFile pageFile = cacheContext.getFileByNumber(pageNum);
      if (pageFile == null) {
         try {
            File dbFile = EncryptedPageFile.dataFile(cacheContext.getFilePath(pageNum));
            // Read-only media always opens "r". The exception is a missing file, which is replaced
            // by a writable temp file.
            String mode = (readOnlyMedia) ? "r" : openMode;
            // On read-only media a missing db file is replaced by
            // a writable temp file.
            if ((!FileDeleter.exists(dbFile)) && (readOnlyMedia)) {
               // set read write  
               dbFile = TempFileFactory.createTempFile("DB");
               mode = "rw";
            }
            // The file id comes from the file number part of the page address.
            pageFile = FileDeleter.openPageFile(dbFile, FileIdMapManager.getFileId(new PageAddress(pageNum).getFileNumber()), mode);
            cacheContext.addFile(pageFile, pageNum);
         } catch (IOException e) {
               sessionManager.getSessionManager().printDebugInfo(ioErrorMessage("cacheManager: getDatabaseFile") + e.getMessage());
               throw new dbexcpException(50001, e.toString());
         }
      }
      return pageFile;
   }

   public WalManager getWalManager() {
      return this.walManager;
   }
   
   public CheckPointManager getCheckPointManager() {
      return this.checkPointManager;
   }
   
   public RecoveryManager getRecoveryManager() {
      return this.recoveryManager;
   }
   
   public LockManager getLockManager() {
      return this.lockManager;
   }
   
   public transxnManager getTxnManager() {
      return this.txnManager;
   }
   
   public DefContextManager getDefCache() {
      return this.defCache;
   }

   public ApiCache getApiCache() {
      return this.apiCache;
   }

   public SpaceManager getSpaceManager() {
      return this.spaceManager;
   }
   
   public void registerPoolMgr(jdbcConnPoolManager pooMgr) {
      this.conPoolManager = pooMgr;
   }

   public void closeConPool() throws dbexcpException {
      if (this.conPoolManager != null) {
         conPoolManager.closePool();
      }
   }

   public boolean isConPoolRegistered(){
     return(conPoolManager!=null);
   }

   public void shutdownCalled() {
      this.shutdownCalled = true;
   }

   public boolean isShutdownCalled() {
      return this.shutdownCalled;
   }

   public boolean isNewDatabase() {
      return this.newDatabase;
   }

   public boolean isDatabaseOpen() {
      return this.databaseOpen;
   }

   public int getBootPass() {
      return this.bootPass;
   }

   public void setBootPass(int i) {
      this.bootPass = i;
   }

   public void clrBootPass() {
      this.bootPass = 0;
   }

   private void startSessionTransaction() throws dbexcpException {
      // On the first session, drop the tables and btrees left over
      // from an earlier run.
      if (this.sessionCount == 1) {
         this.txnManager.startTransaction();
   
         TableFile.dropAllTables();
         BTreeIndex.dropAllBtrees();

         transxnCommit transaction = new transxnCommit();
         transaction.execute();
      }
   }

   private void closeOnLastSession(boolean lastSession, boolean dropDatabase) throws dbexcpException {
   
      if (!this.databaseOpen) {
         return;
      }
   
      // The last session closes the database only if there is no XA transaction list or the
      // database is being dropped. Otherwise it only writes buffers and checkpoints, so open XA
      // work survives.
      if (lastSession) {
         // close the database when there is no transaction list or the database
         // is being dropped; otherwise write all buffers and checkpoint

         if (this.txnManager.getXAManager().getTxnList() == null || dropDatabase)
         {
             this.getTraceLog().printDebugInfo("Closing the database");
             this.closeDatabase();
         }
         else
             this.writeAllBuffersAndCheckpoint();
      } else {
         // not the last session: only write the buffers
         cacheManager.getCacheManager().writeAllBuffers();
      }
   }

   private void initSystemTables(String databaseName, boolean createDatabase) throws dbexcpException {
      // If the SYSTABLES table does not have 2 keys, upgrade the database.
      if (SyscatDictionary.getTableDefinition("POINTBASE", "SYSTABLES").getKeyCount() != 2) { 
         CreateDatabaseCommand.upgradeDatabase(databaseName);
      }
   
      // If there is no ISINSERTABLE column, create the view tables
      if (SyscatDictionary.getColumnPosition(27, "ISINSERTABLE") != -1) {
         CreateDatabaseCommand.createViewTables(databaseName);
         FileIdMapManager.initialize(databaseName);
      }
   
      // Upgrade the privilege tables depending on the keys of the PUBLIC schema
      DatabaseDefinition schemaDef = new DatabaseDefinition();
      schemaDef.setName("PUBLIC");
   
      if (schemaDef.hasKeyAt(1)) {
          if (schemaDef.getKeyCount() == 5) {
              CreateDatabaseCommand.upgradePrivilegeTables(databaseName);
          }
      }
   
      if (CreateDatabaseCommand.isVersionColumnMissing()) {
          CreateDatabaseCommand.upgradeSystemTables(databaseName, null);
      }
   
      if (CreateDatabaseCommand.isCommitBehaviorMissing()) {
          CreateDatabaseCommand.upgradeTablesAndRoutines(databaseName, null);
      }
   
      if ( CreateDatabaseCommand.needsVersion5Upgrade( databaseName ) )
      { CreateDatabaseCommand.upgradeToVersion5( databaseName, null ); }
   
      if ( CreateDatabaseCommand.needsVersion6Upgrade( databaseName ) )
      { CreateDatabaseCommand.upgradeToVersion6( databaseName, null ); }
      
      if ( CreateDatabaseCommand.needsVersion7Upgrade( databaseName ) )
      { CreateDatabaseCommand.upgradeToVersion7( databaseName, null ); }

      if ( CreateDatabaseCommand.needsVersion8Upgrade( databaseName ) )
      { CreateDatabaseCommand.upgradeToVersion8( databaseName, null ); }
   }

   private final boolean openDatabaseFile(boolean createDatabase) throws dbexcpException {
      String mode = null;
      EncryptedPageFile pageFile = null;
   
      try {
         File dataFile = EncryptedPageFile.dataFile(this.cacheContext.getPrefix());
         mode = this.openMode;
   
         try {
            // test for write access
            FileDeleter.openRandomAccessFile(dataFile, "rw").close();
            if (!FileDeleter.canWrite(dataFile)) {
               mode = "r";
            }
         } catch (IOException e) {
             mode = "r";
         }
   
         // Writable media, or a new database, takes the system lock. Read-only media takes no
         // lock, and DDL and DML are switched off so nothing tries to write.
         if (createDatabase || !mode.equals("r")) {
            this.initSystemLock(this.cacheContext.getPrefix(), 
            dbgaProperties.getGlobaldbgaProperties().getPropertiesDatabaseHome());
         } else {
            this.readOnlyMedia = true;
            // turn off DDL and DML on read only media
            excludeList.getExcludeList().excludeClass("parseDDLfactoryEntries");
            excludeList.getExcludeList().excludeClass("parseDMLfactoryEntries");

            // disable the lock file on read only media
            dbgaProperties.getGlobaldbgaProperties().setPropertyLockDisable(true);
         }
   
         try {
            // The file is opened before page zero is read, so its size is the default in K; if
            // page zero records another size, the file is reopened further down.
            pageFile = FileDeleter.openPageFile(dataFile, this.getDefaultPageSizeInK(), mode);
         } catch (IllegalArgumentException ill) {
            // if the "rwd" mode is rejected, fall back to "rw"
            if (mode.equals("rwd")) {
               mode = "rw";
               this.openMode = mode;
               this.useNewIOSync = false;
               pageFile = FileDeleter.openPageFile(dataFile, this.getDefaultPageSizeInK(), mode);
            } else {
               throw ill;
            }
         }
            
         // Page zero is read through the cache context, so the file must be set here. It is set
         // again at the end in case it was reopened.
         this.cacheContext.setFile(pageFile);
   
         // Assume that the page size is the default. However it is possible that 
         // this database was created with a different page size. If so handle this.
   
         PageZero pageZero = (PageZero) this.getPageZero(0, new PageZeroFactory(), false);
   
         // the db version stored on the media
         this.mediaDbVersion =  pageZero.getDbVersion();
   
         // check if database is in create stage
         if (!createDatabase && pageZero.getDbCreateInProgress() == 1) {
            pageZero.unpin();
            return false;
         }
   
         boolean reinit = false;
         // The stored page size is trusted only when the media version equals this engine's
         // version; older media keeps the default. Example: default 4096 bytes (4K), page zero
         // says 8, so defaultPageSize becomes 8192 and the file is reopened with 8K pages.
         if (this.mediaDbVersion == this.getDbVersion()) {
            int bufSz = pageZero.getFilePageSize();
            if (bufSz != this.getDefaultPageSizeInK()) {
               this.defaultPageSize = bufSz * 1024;
               reinit = true;
            }
         }
   
         // pass the page size in K to the file id map
         FileIdMapManager.setMaxId((defaultPageSize / 1024));
         pageZero.unpin();
   
         if (reinit) {
            pageFile.close();
            // The reopen works out its mode again from canWrite, using openMode or "r", instead of
            // reusing the mode chosen above.
            pageFile = FileDeleter.openPageFile(dataFile, this.getDefaultPageSizeInK(), (FileDeleter.canWrite(dataFile) ? this.openMode : "r"));
         }
      } catch (IOException e) {
         sessionManager.getSessionManager().printDebugInfo(ioErrorMessage("cacheManager: openDatabaseFile") + e.getMessage());
         throw new dbexcpException(50001, e.toString());
      }
   
      this.cacheContext.setFile(pageFile);
      return true;
   }

   private String ioErrorMessage(String routine) {
      return routine + "   " + "IOEXCEPTION: ";
   }

   private void initSystemLock(String databaseName, String databasePath) throws dbexcpException {
      // take the lock out since the media is a writable one
      if (this.systemLock == null) {
         this.systemLock = new SystemLock(databaseName, databasePath);
      }
   }

   private void closeCacheContext() throws dbexcpException {
      if (cacheContext != null) {
         cacheContext.closeAll();
      }
      cacheContext = null;
   }

   private void initManagers() throws dbexcpException {
   
      // Create the cache context for the database pages.
      this.cacheContext = new FileSet(this.databaseName);
   
      this.FileIdMapManager = new FileIdMap();
   
      // The WAL manager is created once and kept across close and reopen. Every other manager is
      // rebuilt on each open.
      if (this.walManager == null) {
         this.walManager = new com.taldevex.wal.WalManager(this);
      }
      this.walManager.open(this.databaseName.toLowerCase());
   
      this.checkPointManager = new CheckPointManager(this);
   
      this.recoveryManager = new RecoveryManager();
   
      this.lockManager = new LockManager();
   
      this.txnManager = new transxnManager();
   
      this.defCache = new DefContextManager();

      this.apiCache = new ApiCache();
   
      this.backupManager = new backupManager();

      this.spaceManager = new SpaceManager();
      
      this.sprelManager = new com.taldevex.sprel.SprelManager();
      this.traceLog.openDebugLog();
   }

   private void releaseManagers() throws dbexcpException {
      this.FileIdMapManager = null;
   
      // Note we don't need to set walManager to null since that is a member which never
      // goes away. We need to only close the wal file handles.
      this.walManager.closeFiles();
   
      // Closes every page file and drops the cache context. getDatabaseFile must not be used until
      // initManagers builds a new one.
      this.closeCacheContext();
   
      this.checkPointManager = null;
   
      this.recoveryManager = null;
   
      this.lockManager = null;
   
      this.txnManager = null;
   
      this.defCache = null;

      this.apiCache = null;

      this.backupManager = null;
      
      this.spaceManager = null;

      this.sprelManager = null;
      this.traceLog.closeDebugLog();
   }

}
