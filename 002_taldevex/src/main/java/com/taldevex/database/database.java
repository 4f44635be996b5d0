/*
 * Opens, creates, closes and deletes one database on top of the inherited page cache. The
 * constructor only reads configuration. openDatabase checks the license properties, builds the
 * per-database managers, opens the primary file and, on a full open, runs recovery, catalog
 * upgrades and a startup transaction. createDatabase uses a partial open and then writes pages 0
 * to 3. The managers are built together in writeDirtyPages, shared through the getters and dropped
 * together in shutdownManagers, which closeDatabase and deleteDatabase call. A session count
 * drives closing, and the databaseOpen flag makes a repeated open return at once.
 */
package com.taldevex.database;

import com.taldevex.api.ApiCache;
import com.taldevex.backup.backupManager;
import com.taldevex.btree.BTreeEnumerator;
import com.taldevex.cache.cacheManager;
import com.taldevex.cache.DatabaseFileCache;
import com.taldevex.cdbase.CreateDatabaseCommand;
import com.taldevex.ckpoint.CheckPointManager;
import com.taldevex.ctl.ControlFileManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaDatabaseIniProps;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaProcessIniProps;
import com.taldevex.dbga.dbgaSessionIniProps;
import com.taldevex.dcbpg.PageFactory;
import com.taldevex.dcbpg.DcbPage;
import com.taldevex.def.DefCache;
import com.taldevex.dpage.PageZeroFactory;
import com.taldevex.dpage.PageZero;
import com.taldevex.exclude.excludeList;
import com.taldevex.file.FileUtils;
import com.taldevex.file.FileNameFilter;
import com.taldevex.file.EncryptedDbFile;
import com.taldevex.file.PageId;
import com.taldevex.file.FileIdMapManager;
import com.taldevex.file.TempFileUtil;
import com.taldevex.file.BaseDbFile;
import com.taldevex.jdbc.jdbcConnPoolManager;
import com.taldevex.lock.LockManager;
import com.taldevex.recovery.RecoveryManager;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.PageFactoryStub;
import com.taldevex.spmgr.PageFormatter;
import com.taldevex.spmgr.SpaceManager;
import com.taldevex.sprel.SpRelManager;
import com.taldevex.syscat.CatalogPageFactory;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.syscat.CatalogPage;
import com.taldevex.syscat.UserDescriptor;
import com.taldevex.table.TableEnumerator;
import com.taldevex.tools.EvalNoticeFrame;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;
import com.taldevex.util.LicenseChecker;
import com.taldevex.wal.WalManager;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Extends cacheManager, so the page calls used here (getPageZero, getNewPage, forceWrite,
 * writeAllBuffers) act on the cache context this class owns. Most manager getters return null
 * before openDatabase has run and after shutdownManagers.
 */
public class database extends cacheManager {

    /**
     * Built at most once per instance, by the license check, when the licensee text matches a
     * marker. A background thread reads it through getEvalMessenger, and closeDatabase closes it.
     */
    private EvalNoticeFrame evalMessenger = null;

    private int dbid;
    private String databaseName;
    private databaseTraceLog traceLog;
    /**
     * When decSessionCount brings this to zero, closeOnLastSession runs. The startup transaction
     * in getCachedPageCount runs only when the count is exactly one.
     */
    private int sessionCount = 0;
    private SystemLock systemLock = null;
    /**
     * Either "rwd" or "rw", chosen from cache.syncwrite. selectPagesToFlush lowers it to "rw" if
     * opening the file with "rwd" throws IllegalArgumentException. getDatabaseFile and the reopen
     * of the primary file both use this value.
     */
    private String fileMode;
    /**
     * Set only by selectPagesToFlush, on a non-create open where the primary file cannot be opened
     * for writing. getDatabaseFile then opens files with "r", or falls back to a resolved
     * location.
     */
    private boolean readOnlyMedia = false;
    /**
     * Always changes together with fileMode and is true only for "rwd". While it is true,
     * syncDataPages does nothing.
     */
    private boolean useNewIOSync;
    /**
     * Read from page 0 on open, or set to getDbVersion after createDatabase writes page 0.
     * isNewMedia and isOldDatabase compare against it.
     */
    private int mediaDbVersion;
    /**
     * Size in bytes, first taken from database.pagesize. It is read again on every open and is
     * replaced by page 0's value times 1024 when the media version matches the current version.
     */
    private int defaultPageSize;
    private boolean shutdownCalled = false;
    private boolean newDatabase;
    /**
     * createDatabase sets this to 1 before it writes page 0. Nothing here reads it except the
     * getter, and clrBootPass resets it to 0.
     */
    private int bootPass = 0;
    private boolean databaseOpen = false;
    private DatabaseFileCache cacheContext;
    private ApiCache apiCache;
    private ControlFileManager ctlManager;
    private DefCache defCache;
    private FileIdMapManager fileIdMapManager;
    private WalManager walManager;
    private jdbcConnPoolManager connPoolManager;
    private CheckPointManager checkPointManager;
    private RecoveryManager recoveryManager;
    private LockManager lockManager;
    private transxnManager txnManager;
    private backupManager backupManagerField;
    private SpaceManager spaceManager;
    private SpRelManager sprelManager;
    private dbgaDatabaseIniProps dbProps;
    private dbgaSessionIniProps defDbSessProps;
    /**
     * Keeps only the first error passed to condSetFatalError. While it is set, closeDatabase skips
     * writing buffers and activating the checkpoint.
     */
    private dbexcpException fatalError;

    // set when the system user's remarks and default value fields are both present
    private boolean systemSchemaHasUnicodeFields = false;


    /**
     * Reads the database and default session properties, opens a trace log and picks the file
     * mode. No managers are created here; each openDatabase call builds them.
     */
    public database(int dbid, String databaseName) {
        dbProps = dbgaMain.setDbProps();
        defDbSessProps = dbgaMain.setSessionProps(null);

        this.dbid = dbid;
        this.databaseName = databaseName;
        traceLog = new databaseTraceLog(this.databaseName, dbgaMain.getProcessIniProps(),
                                        dbProps, defDbSessProps);

        // Read again in writeDirtyPages, so this value lasts only until the first open.
        defaultPageSize = dbProps.getIntValue("database.pagesize");

        if (dbgaMain.getProcessIniProps().getBooleanValue("cache.syncwrite"))
        {
            fileMode = "rwd";
            useNewIOSync = true;
        }
        else
        {
            fileMode = "rw";
            useNewIOSync = false;
        }
    }

    public dbgaDatabaseIniProps getDbProps() {
        return dbProps;
    }
    
    public dbgaSessionIniProps getDefDbSessProps() {
        return defDbSessProps;
    }
    
    /**
     * Returns true once the database is open. It returns false only when selectPagesToFlush finds
     * an unfinished create on an existing file. A partial open (fullOpen false) only checks the
     * version and sets the open flag; createDatabase relies on this. A full open also runs
     * recovery, upgrades and the first-session transaction. Synchronized, so two opens on one
     * instance cannot interleave.
     */
    public final synchronized boolean openDatabase(String databaseName,
            boolean createDbFlag, boolean fullOpen) throws dbexcpException
    {
        boolean result = false;

        // A repeated call skips the license check and does not rebuild the managers.
        if(databaseOpen)
            return true;

        // check the license key
        clearCache();

        // Check for Eval version
        if (dbgaMain.getLicAutoExp() != null)
        {  
            
            ((sessionManager) sessionManager.getSessionManager())
                    .printErrorInfo("5.3" + " ECF build " + "307" + " evaluation version ");
        }

        // The evaluation and size notices only print a message; neither one stops the open.
        if (dbgaMain.getLicDatabaseSize() > 0)
        {
            // Issue restricted version warning
            ((sessionManager) sessionManager.getSessionManager())
                    .printErrorInfo("5.3" + " ECF build " + "307" + " size restricted version ");
        }
        
        // Only in server mode is this database name checked against the databases already in use.
        if (sessionManager.getSessionManager().getServerFlag()) {
            sessionManager.getSessionManager().verifyMultipleDatabases(databaseName);
        }
        
        // The primary file path is built from the database name and database.home. The same pair
        // is used again in selectPagesToFlush and deleteDatabase.
        File databaseFile = EncryptedDbFile.fileName(databaseName,
                dbProps.getStrValue("database.home"));

        try {
            /* If the Create Database command was not specified and the
             * database file does not exist, then throw an error.
             */
            if(!createDbFlag && !FileUtils.fileExists(databaseFile)) {
                // The error depends on the embedded flag. 50006 carries the name and the current
                // database's home directory, and 50007 carries only the name. An IOException from
                // the existence check becomes 25419.
                Object[] args = null;
                if (sessionManager.getSessionManager().getNewEmbeddedFlag())
		{
		args = new Object[] {databaseName,
			sessionManager.getCurrentDatabase().getDbProps().getStrValue("database.home")}; 
		    throw new dbexcpException(50006, args);
		}
                else
                {
		args = new Object[] {databaseName}; 
		    throw new dbexcpException(50007, args);
                }
            }
        }
        catch (IOException ioe) {
            throw new dbexcpException(25419,
                                          ioe.getMessage());
        }
        
        // Prepare Cache Manager
        writeDirtyPages(createDbFlag);
        
        // Start Cache Manager
        try {
            // The cache writer starts only for a writable file or a create. A file on read-only
            // media is opened without it.
            if (FileUtils.canWrite(databaseFile) || createDbFlag) {
                startCacheWriter();
            }
        }
        catch (IOException ioe) {
        	throw new dbexcpException(50001,
                    ioe.toString());
        }
        
        // Opens the primary file and reads page 0, which may set readOnlyMedia and take the system
        // lock. When it returns false and this is not a create, the block below is skipped and
        // false is returned.
        result = selectPagesToFlush(createDbFlag);

        if (createDbFlag || result) {
            
            // getWalDir reads the log directory from ctlManager, which writeDirtyPages has just
            // built.
            ctlManager.setLogDir(getWalDir());
            
            traceLog.printIniParameters(dbgaMain.getProcessIniProps(), dbProps,
                    defDbSessProps);
            
            // The partial path skips the version check for a create, because no catalog exists
            // yet. It sets databaseOpen so createDatabase can go on writing pages.
            if (!fullOpen) {
                // checkVersion
                if (!createDbFlag) {
                    CreateDatabaseCommand.checkVersion(databaseName);
                }
                
                databaseOpen = true;
                return true;
            }
            else {
                // Databases below version 5.1 get a WAL sync level of -1 before recovery runs.
                CreateDatabaseCommand.checkVersion(databaseName);
                
                if (CreateDatabaseCommand.isVersionBelow51()) {
                    walManager.setSyncLevel(-1);
                }
                
                // Recovery runs with the file-id map in recovering mode. File ids are loaded only
                // afterwards, then the session recovery runs.
                if (!createDbFlag) {
                    fileIdMapManager.setRecovering(true);
                    RecoveryManager rm = RecoveryManager.getInstance();
                    rm.runRecovery();
                    
                    fileIdMapManager.setRecovering(false);
                    fileIdMapManager.loadFileIds();
                    
                    checkPointManager.setActive(false);
                    
                    sprelManager.recoverSession(databaseName);
                    checkPointManager.setActive(false);
                }
                
                // The catalog upgrades run only for an existing file. A database created in this
                // same call is already at the current layout.
                if (!createDbFlag) {
                    // run startup task
                    runStartupTasks(databaseName, createDbFlag);
                }
                
                // Does anything only when sessionCount is 1. It resets the table enumerators and
                // drops the b-tree enumerators in a committed transaction.
                getCachedPageCount();
                checkPointManager.setActive(false);
                
                // The open flag is set before the catalog lookup below, so that lookup runs
                // against an open database.
                databaseOpen = true;

                // detect if the system catalog has unicode fields
                detectUnicodeSchema();
                
                return true;
            }
        }
        
        return false;
    }

    /**
     * First error wins; later calls while an error is stored have no effect.
     */
    public void condSetFatalError(dbexcpException ae)
    {
        if (fatalError == null) {
            fatalError = ae;
        }
    }

    public dbexcpException getFatalError()
    {
        return fatalError;
    }
    
    /**
     * Refuses with 90003 if any of four parser or command classes is excluded. It then does a
     * partial open and writes page 0 (create-in-progress flag 1, version, page size in K, optional
     * expiration), page 1 and page 2 outside a transaction. Page 3 is written inside one. Each
     * page is forced to disk right after it is marked dirty.
     */
    public final void createDatabase() throws dbexcpException {
        // The exclusion list is global. A read-only-media open of another database excludes the
        // first two classes, and from then on this check fails.
        if (
            (excludeList.getExcludeList().isClassExcluded("parseDDLfactoryEntries")) ||
            (excludeList.getExcludeList().isClassExcluded("parseDMLfactoryEntries")) ||
            (excludeList.getExcludeList().isClassExcluded("ctableCommand")) ||
            (excludeList.getExcludeList().isClassExcluded("insertCommand"))) {
            Object[] args = new Object[1];
            args[0] = databaseName;
            throw new dbexcpException(90003, args);
        }
        traceLog = new databaseTraceLog(databaseName, null, dbProps, null);

        openDatabase(databaseName, true, false);

        PageFactory dcbFactory = new PageFactory();
        PageFactoryStub stubFactory = new PageFactoryStub();
        CatalogPageFactory catalogFactory = new CatalogPageFactory();

        setBootPass(1);
        
        // Page 0 carries the flag that selectPagesToFlush tests. If it is still 1 when an existing
        // database is opened, that open returns false.
        PageZero page0 = (PageZero) getPageZero(0, new PageZeroFactory(), true);
        
        page0.setCreateInProgress(1);
        page0.setDbVersion(getDbVersion());
        
        // set page 0 filePageSize 
        page0.setFilePageSize(this.getDefaultPageSizeInK());
        
        //set if database expires
        String autoExpire = 
            getProcessProps().getStrValue("autoexpire");
        // With autoexpire set to "-1", the expiration parsed from the process property
        // "expiration" is stamped into page 0. selectPagesToFlush checks it on later opens.
        if ((autoExpire != null) && (autoExpire.equals("-1"))) {
            page0.setExpirationDate(getAutoExpireTime());
        }
        
        page0.markDirty();
        forceWrite(page0);

        // Setting this to the current version makes isOldDatabase false for the new database.
        mediaDbVersion = this.getDbVersion();
        
        DcbPage page1 = (DcbPage) getNewPage(1, dcbFactory);
        page1.markDirty();
        forceWrite(page1);
        
        PageFormatter openFmt = (PageFormatter) getNewPage(2, stubFactory);
        openFmt.markDirty();
        forceWrite(openFmt);
        
        // The transaction starts after pages 0 to 2 are forced, so only the catalog page and the
        // file-id release are under the commit below.
        txnManager.startTransaction();
        
        CatalogPage page3 = (CatalogPage) getNewPage(3, catalogFactory);
        page3.markDirty();
        forceWrite(page3);
        
        // The file-id maximum is released before the commit that ends the create.
        fileIdMapManager.releaseMaxId();
        (new transxnCommit()).execute();
    }

    /**
     * If the managers were never built (walManager null), writeDirtyPages builds them so the WAL
     * flusher can be stopped. The method then deletes the primary file, the overflow files ending
     * in .dbn, three log files and the control file, and shuts the managers down.
     */
    public final void deleteDatabase() throws dbexcpException  {
    	
        if (walManager == null)
            writeDirtyPages(false);

        walManager.stopFlusher();

        if (cacheContext == null) {
            cacheContext = new DatabaseFileCache(this);
        }

        String dirName = dbProps.getStrValue("database.home");

        File primaryFileName = EncryptedDbFile.fileName(
            cacheContext.getDatabaseName(), dirName);
            
		try {
			// Delete database file.
			FileUtils.deleteFile(primaryFileName);

			// Delete all overflow files ending in .dbn
			File workFolder = BaseDbFile.getDbDirectory(dirName);

			// Lower-cased once. For "Sales" the filter gets "sales$" and the logs are
			// "sales_Error.log", "sales_Debug.log" and "sales_Debug_save.log".
			String dbname = databaseName.toLowerCase();

			String[] files = FileUtils.listNames(workFolder,
					new FileNameFilter(dbname + "$"));
			// When the listing is null the method returns here, so the log files, the control file
			// and the managers are left as they are.
			if (files == null) {
				return;
			}
			for (int i = 0; i < files.length; ++i) {
				// Only names ending in .dbn are deleted; other matches of the filter stay.
				if (files[i].endsWith(".dbn"))
					FileUtils.deleteFile(new File(workFolder,
							files[i]));
				
			}
			// Close the fileManager for Debug file
			traceLog.closeDebugLog();

			// Delete the Error and Debug file
			FileUtils.deleteFile(new File(workFolder, dbname + "_Error.log"));
			// The debug log was closed just before, so its file is no longer held open when it is
			// deleted.
			FileUtils.deleteFile(new File(workFolder, dbname + "_Debug.log"));
			FileUtils.deleteFile(new File(workFolder, dbname
					+ "_Debug_save.log"));

			if (ctlManager != null)
				ctlManager.delete();
		} catch (IOException ioe) {
			// IO error 
			throw new dbexcpException(25419, ioe
					.getMessage());
		}

        // The cache is dropped first, so dumpCacheState inside shutdownManagers does not flush
        // pages of the deleted file.
        cacheContext = null;
        shutdownManagers();
    }

    /**
     * Closes the WAL log files first, then follows the normal close.
     */
    public synchronized void closeDatabaseForce() throws dbexcpException {
        walManager.closeLogFiles();
        closeDatabase();
    }

    /**
     * Buffers are written and the checkpoint is activated only for an open database with no stored
     * fatal error. The steps after that run in any case, and the finally block clears the open
     * flag even when one of them throws.
     */
    public synchronized void closeDatabase() throws dbexcpException {
        try {
            if (databaseOpen && getFatalError() == null)
            {
                // Runs before super.closeDatabase, so dirty pages reach the file before the cache
                // closes.
                super.writeAllBuffers();
                checkPointManager.setActive(true);
            }

            if (connPoolManager != null)
                connPoolManager.resetPoolManager();

            super.closeDatabase();

            if (evalMessenger != null) {
                evalMessenger.closeAfterDeadline();
            }

            shutdownManagers();

            // The lock taken in selectPagesToFlush is released and cleared, so the next open takes
            // it again.
            if (systemLock != null) {
                systemLock.shutdown();
                systemLock = null;
            }
        }
        finally {
            // always set to false even on an error
            // since cannot guarantee all state is closed
            databaseOpen = false;
        }
    }

    public databaseTraceLog getTraceLog() {
        return traceLog;
    }

    public void incSessionCount() {
        sessionCount += 1;
    }

    /**
     * When the count reaches zero, closeOnLastSession decides between a full close and only
     * writing buffers.
     */
    public void decSessionCount(boolean isXA, boolean isForced)
            throws dbexcpException
    {
        sessionCount -= 1;

        if (sessionCount == 0)
            closeOnLastSession(isXA, isForced);
    }

    public int getSessionCount() {
        return sessionCount;
    }
    
    public int getDbid() {
        return dbid;
    }

    public final int getDefaultPageSize() {
        return defaultPageSize;
    }

    /**
     * Integer division: 4096 gives 4, and any remainder below 1024 is dropped.
     */
    public final int getDefaultPageSizeInK() {
        return defaultPageSize / 1024;
    }

    public final int getMediaDbVersion() {
        return mediaDbVersion;
    }

    public String getDatabaseName() {
        return databaseName;
    }

    public DatabaseFileCache getCacheContext() {
        return this.cacheContext;
    }
    
    public FileIdMapManager getFileIdMapManager() {
        return this.fileIdMapManager;
    }

    public backupManager getBackupManager() {
        return backupManagerField;
    }

    public ControlFileManager getCtlManager() {
        return ctlManager;
    }

    public SpRelManager getSprelManager() {
        return sprelManager;
    }

    /**
     * True when page 0 reported a version of 1 or more.
     */
    public final boolean isNewMedia() {
        return (mediaDbVersion >= 1);
    }

    /**
     * True when the version on disk is below the version this code writes, which is what the
     * upgrade chain in runStartupTasks handles.
     */
    public final boolean isOldDatabase() {
        return (mediaDbVersion < getDbVersion());
    }

    public boolean isReadOnlyMedia()
    {
        return readOnlyMedia;
    }

    public boolean getUseNewIOSync() {
        return useNewIOSync;
    }

    /**
     * Only needed in "rw" mode; in "rwd" mode this returns without syncing.
     */
    public void syncDataPages() throws dbexcpException {
        if (!useNewIOSync)
            cacheContext.syncAll();
    }

    /**
     * Opens a database file lazily on first request and caches it in cacheContext under its
     * number. The slot passed to the opener comes from the file-id map, using the file number of a
     * PageId built from fileNumber. IO failures are logged and turned into 50001.
     */
    public EncryptedDbFile getDatabaseFile(int fileNumber)
            throws dbexcpException {

        EncryptedDbFile db = cacheContext.getFile(fileNumber);

        if (db == null) {
            try {
                File primaryFileName;
                String dirName = dbProps.getStrValue("database.home");

                primaryFileName = EncryptedDbFile.fileName(
                    cacheContext.getFileName(fileNumber), dirName);
                // On read-only media every file opens with "r"; otherwise with the current
                // fileMode.
                String mode = (readOnlyMedia ? "r" : fileMode);
                // A file missing from read-only media is replaced by a path resolved through
                // TempFileUtil and opened with "rw".
                if (!FileUtils.fileExists(primaryFileName) && readOnlyMedia)
                {
                    // On read-only media a missing file is taken from another
                    // location, opened for writing.
                    primaryFileName = TempFileUtil.resolveFile("DB", "database.home");
                    mode = "rw";
                }

                db = FileUtils.openPagedFile(primaryFileName,
                        fileIdMapManager.getFileIdSlot(new PageId(fileNumber).getFileNumber()), mode, this);
                cacheContext.addFile(db, fileNumber);

            } catch (IOException e) {

                String errMsg = formatIoError(
                                      "cacheManager: getDatabaseFile");

                sessionManager.getSessionManager().printDebugInfo(errMsg + e.getMessage());
                throw new dbexcpException(50001,
                                          e.toString());
            }
        }

        return db;
    }

    public WalManager getWalManager() {
        return walManager;
    }

    public CheckPointManager getCheckPointManager() {
        return checkPointManager;
    }

    public RecoveryManager getRecoveryManager() {
        return recoveryManager;
    }

    public LockManager getLockManager() {
        return lockManager;
    }

    public transxnManager getTxnManager() {
        return txnManager;
    }

    public DefCache getDefCache() {
        return defCache;
    }

    public ApiCache getApiCache() {
        return apiCache;
    }

    public SpaceManager getSpaceManager() {
        return spaceManager;
    }

    /**
     * Depends on ctlManager, which exists only after writeDirtyPages has run.
     */
    public String getWalDir() throws dbexcpException {
        return ctlManager.getLogDir();
    }

    /**
     * Creates a pool manager on first use, so after any call to this getter isConPoolRegistered
     * returns true.
     */
    public jdbcConnPoolManager getConnPoolManager() {
        if (connPoolManager == null)
            connPoolManager = new jdbcConnPoolManager();

        return connPoolManager;
    }
    
    public void registerPoolMgr(jdbcConnPoolManager poolMgr)
    {
        connPoolManager = poolMgr;
    }

    public void closeConPool() throws dbexcpException {
        if (connPoolManager != null)
            connPoolManager.closePool();
    }

    public boolean isConPoolRegistered() {
        return connPoolManager != null;
    }

    public void shutdownCalled() {
        shutdownCalled = true;
    }

    public boolean isShutdownCalled() {
        return shutdownCalled;
    }

    public boolean isNewDatabase() {
        return newDatabase;
    }

    public boolean isDatabaseOpen() {
        return databaseOpen;
    }

    public int getBootPass() {
        return bootPass;
    }

    public void setBootPass(int value) {
        bootPass = value;
    }

    public void clrBootPass() {
        bootPass = 0;
    }

    // accessor for system schema unicode fields
    public boolean getSystemSchemaHasUnicodeFields() {
        return systemSchemaHasUnicodeFields;
    }

    /**
     * Despite its name, this verifies the license: the checker fills props from the file named by
     * the pbembedded.lic property. The status, expiration, version, use_with and node entries are
     * then checked in that order. The first failed check throws, and only when all pass are the
     * properties merged into the process properties.
     */
    private void clearCache() throws dbexcpException {
        Properties props = new Properties();
        
        // Determine if license key is valid
        LicenseChecker checker = LicenseChecker.getInstance();
        String licPath = cacheManager.getProcessIniProps().getStrValue("pbembedded.lic");
        int value = checker.verify(licPath, "Pointbase_Embedded",
                props);
        // A status of 1, 2 or 3 throws; any other value lets the checks go on.
        checkLicenseStatus(value, licPath, props);
        
        // File an expiration error if the current time is past that which is
        // specified in the license key.
        ioErrorMessage((String)props.get("expiration"));
        
        checkVersion((String)props.get("version"));
        
        checkUseWith((String)props.get("use_with"));
        
        checkNodeAddress((String)props.get("node"));
        
        dbgaMain.addLicProps(props, cacheManager.getProcessIniProps());
        setDbSize();

        // The notice window is created once per instance. A named background thread shows it, so
        // the open does not wait for it.
        if (((String)props.get("licensee")).toLowerCase().
            indexOf("bea evaluation") != -1 && evalMessenger == null) 
        {
            evalMessenger = new EvalNoticeFrame();
            
            Runnable task = new Runnable() 
                        {
                	        public void run() 
                	        {
                	            // Reads the field through the static accessor, from the thread
                	            // started below.
                	            database.getEvalMessenger(database.this).showBeaNotice();
                	        }
                        };
            new Thread(task, "PBEvalMsg").start();
        }
    }
    
    /**
     * Maps checker results to errors: 1 gives 2019 with no path (its argument is a separator and a
     * lower-cased name) or 2020 with the path. 2 gives 2021, or 2022 with the licensee, and 3
     * gives 2026, or 2025 with the licensee.
     */
    private void checkLicenseStatus(int value, String licPath, 
            Properties props) throws dbexcpException 
    {
        if (value == 1)
        {
            if (licPath == null)
            {
                throw new dbexcpException(2019,
                        new Object[] {File.separator + "PointBase".toLowerCase()});
            }
            else
            {
                throw new dbexcpException(2020,
                        licPath);
            }
        }
        else if (value == 2)
        {
            if (props.get("licensee") == null)
            {
                throw new dbexcpException(2021);
            }
            else
            {
                Object[] args = new Object[1];
                args[0] = props.get("licensee");
                throw new dbexcpException(2022,
                        args);
            }
        }
        else if (value == 3)
        {
            if (props.get("licensee") != null)
            {
                Object[] args = new Object[1];
                args[0] = props.get("licensee");
                throw new dbexcpException(2025,
                        args);
            }
            else
            {
                throw new dbexcpException(2026);
            }
        }
    }

    private void ioErrorMessage(String expirationDate) throws dbexcpException {

        long expTime = -1;
        if (!("<none>".equals(expirationDate)))
            expTime = dbgaMain.getExpirationLong(expirationDate);

        if (expTime > 0 && System.currentTimeMillis() > expTime) {

            throw new dbexcpException(
                    2012,
                    new Object[] {
                        getProcessProps().getStrValue("expiration")});
        }
    }
    
    /**
     * A null value passes. For either of two prefixes, compared case-insensitively, a matching
     * class must be loadable on the classpath, or 2029 is thrown with the use_with value.
     */
    private void checkUseWith(String useWith) throws dbexcpException
    {
        try 
        {
            if(useWith != null && useWith.toLowerCase().startsWith("bea weblogic"))
                Class.forName("weblogic.version");
            
            if(useWith != null && useWith.toLowerCase().startsWith("datamirror"))
                Class.forName("com.datamirror.version");
        }
        catch (ClassNotFoundException cnfe) 
        {
            throw new dbexcpException(2029, 
                    useWith);
        }
    }
    
    private void checkNodeAddress(String nodeStr) throws dbexcpException {
        try {
            /*
             * If nodeStr has no wildcard, compare its InetAddress with the
             * local machine. If nodeStr has a wildcard, compare the
             * dot-separated parts of both addresses, where "*" matches any part.
             */
            if (nodeStr == null) return;
            InetAddress nodeAddress;
            
            InetAddress localHostAddress = FileUtils.localHost();

            if (nodeStr.indexOf("*") != -1)
            {
                StringTokenizer st = new StringTokenizer(nodeStr, ".");
                String[] nodeTokens = new String[st.countTokens()];
                for (int ii=0 ; ii < nodeTokens.length ; ii++)
                    nodeTokens[ii] = st.nextToken();
                st = new StringTokenizer(localHostAddress.getHostAddress(), ".");
                String[] hostTokens = new String[st.countTokens()];
                for (int ii=0 ; ii < hostTokens.length ; ii++)
                    hostTokens[ii] = st.nextToken();
                
                if (nodeTokens.length != hostTokens.length)
                {
                    throw new dbexcpException(2030, 
                        nodeStr);
                }

                for (int ii=0; ii < nodeTokens.length; ii++)
                {
                    if(nodeTokens[ii].equals("*"))
                        continue;
    
                    if(!nodeTokens[ii].equals(hostTokens[ii]))
                    {
                        throw new dbexcpException(2030, 
                            nodeStr);
                    }
                }
                return;
            }
            else
            {
                nodeAddress = InetAddress.getByName(nodeStr);
                if (!(nodeAddress.equals(localHostAddress)))
                {
                    throw new dbexcpException(2030, 
                        nodeStr);
                }
            }
        }
        catch (UnknownHostException uhe) {
            // compose the error message based on node info
            throw new dbexcpException(2030, 
                nodeStr);
        }
        catch (IOException ioe) {
            // compose the error message based on node info
            throw new dbexcpException(2030, 
                nodeStr + " e:" + ioe);
        }
    }

    /**
     * A null version passes; any other value must equal "5.3" exactly, or 2023 is thrown with both
     * values.
     */
    private void checkVersion(String version) throws dbexcpException
    {
        if(version != null)
        {
            String buildVersion = "5.3";
            if(!version.equals(buildVersion))
            {
                throw new dbexcpException(2023, 
                        new Object[] {version, buildVersion});
            }
        }
    }    

    // on the first session, run a start-up transaction over tables and b-trees
    private void getCachedPageCount() throws dbexcpException {
        // Only for the first session, which keeps repeated opens from resetting enumerators that
        // other sessions use.
        if (sessionCount == 1) {
            txnManager.startTransaction();
            TableEnumerator.resetAll();
            BTreeEnumerator.dropAll();
            (new transxnCommit()).execute();
        }
    }

    /**
     * Not open: a full close. XA with a transaction list and no force: buffers are written and a
     * checkpoint is taken, and the database stays open. Other XA cases close it. Non-XA sessions
     * only write buffers, so the database stays open.
     */
    private void closeOnLastSession(boolean isXA, boolean isForced)
            throws dbexcpException 
    {
        if (!databaseOpen) {
            closeDatabase();
        }
        else if (isXA) {
            if (txnManager.getXAManager().getTxnList() != null && !isForced)
                writeAllBuffersAndCheckpoint();
            else {
                getTraceLog().printDebugInfo("Closing the database");
                closeDatabase();
            }
        }
        else
            getCacheManager().writeAllBuffers();
    }

    /**
     * Each version test is a separate if, so a database several versions old goes through every
     * later upgrade in ascending order within one open. The steps for a missing major version run
     * first, because they build tables the later steps may rely on.
     */
    private void runStartupTasks(String databaseName, boolean isCreate)
            throws dbexcpException 
    {
        // Check versions of the database and update if necessary
        
        if (CreateDatabaseCommand.isMajorVersionMissing()) {
            if (CreateDatabaseCommand.isSysTablesAbsent()) {
                CreateDatabaseCommand.upgradeCatalog(databaseName);
            }
            
            // The view tables and the max-file-id table are created together, under the same
            // catalog check.
            if (CreateDatabaseCommand.hasIsInsertableColumn()) {
                CreateDatabaseCommand.createViewTables(databaseName);
                fileIdMapManager.createMaxFileIdTable(databaseName);
            }
            
            if (CreateDatabaseCommand.needsPublicUserFix()) {
                CreateDatabaseCommand.upgradePrivilegeTables(databaseName);
            }
            
            CreateDatabaseCommand.addVersionColumns(databaseName, null);
        }
        
        if (CreateDatabaseCommand.isVersionBelow44()) {
            CreateDatabaseCommand.upgradeCommitBehavior(databaseName);
        }
        
        if (CreateDatabaseCommand.isVersionBelow45()) {
            CreateDatabaseCommand.upgradeTo45(databaseName);
        }
        
        if (CreateDatabaseCommand.isVersionBelow46()) {
            CreateDatabaseCommand.upgradeTo46(databaseName);
        }
        
        if (CreateDatabaseCommand.isVersionBelow47()) {
            CreateDatabaseCommand.upgradeTo47(databaseName);
        }
        
        if (CreateDatabaseCommand.isVersionBelow48()) {
            CreateDatabaseCommand.upgradeTo48(databaseName);
        }

        if (CreateDatabaseCommand.isVersionBelow51()) {
            CreateDatabaseCommand.upgradeTo51(databaseName);
        }

        if (CreateDatabaseCommand.isVersionBelowCurrent()) {
            CreateDatabaseCommand.upgradeToCurrent(databaseName);
        }
    }

    /**
     * Despite its name, this opens the primary file. It probes whether the file can be written,
     * takes the system lock or marks read-only media, and opens the paged file. It then reads page
     * 0 for the media version, the WAL encryption flag, the create state, the page size and the
     * expiration. It returns false only for an unfinished create found on a non-create open.
     */
    private final boolean selectPagesToFlush(boolean createDbFlag)
            throws dbexcpException {
        String mode = null;
        EncryptedDbFile ofile = null;
        try {
            File primaryFileName = null;
            String dirName = dbProps.getStrValue("database.home");

            primaryFileName = EncryptedDbFile.fileName(
                    cacheContext.getDatabaseName(), dirName);

            mode = fileMode;
            
            try {
                // The probe opens with "rw" and closes at once. A failed open and a file that is
                // not writable both choose "r".
                FileUtils.openRandomAccessFile(primaryFileName, "rw").close();
                // If the file is set to read-only, it is opened in read only mode.
                if (!FileUtils.canWrite(primaryFileName))
                    mode = "r";
            }
            catch (IOException ioe) {
                mode = "r";
            }
            
            // A create never marks read-only media and always takes the lock. A non-create "r"
            // open excludes the DDL and DML parser entries, which also makes a later
            // createDatabase fail.
            if ((createDbFlag != true) && mode.equals("r"))
            {
                // We have determined that the database location is on read-only
                // media.
                readOnlyMedia = true;
                excludeList.getExcludeList().excludeClass("parseDDLfactoryEntries");
                excludeList.getExcludeList().excludeClass("parseDMLfactoryEntries");
            }
            else
                // Get a system lock on the database before writing to it.
                initSystemLock(cacheContext.getDatabaseName(), 
                    sessionManager.getCurrentDatabase().getDbProps().getStrValue("database.home"));
            
            // handle the case when this JVM doesn't support 'rwd' mode
            try {
                ofile = FileUtils.openPagedFile(primaryFileName,
                    getDefaultPageSizeInK(), mode, this);
            }
            catch (IllegalArgumentException iae) {
            	// Only an "rwd" failure falls back; other modes rethrow. fileMode and useNewIOSync
            	// change too, so later opens and syncDataPages use "rw" behaviour.
            	if(!mode.equals("rwd"))
            		throw iae;
            	
            	// fallback on regular File ('rw' mode)
            	mode = "rw";
            	fileMode = "rw";
            	useNewIOSync = false;

            	ofile = FileUtils.openPagedFile(primaryFileName,
            		getDefaultPageSizeInK(), mode, this);
            }

            // Registered before page 0 is read, and again at the end, since the reopen below may
            // replace ofile.
            cacheContext.setPrimaryFile(ofile);

            PageZero page0 = (PageZero) getPageZero(0, new PageZeroFactory(),
                    false);
            mediaDbVersion = page0.getPageManager();
            // Reopens the WAL with the encryption flag from page 0, after writeDirtyPages opened
            // it with the create flag.
            walManager.open(page0.getLogEncrypted());

            // Page 0 still shows an unfinished create. The page is marked dirty and the open
            // fails.
            if ((!createDbFlag) && page0.getCreateInProgress() == 1) {
                page0.markDirty();
                return false;
            }

            // Page0 now contains the page size - check if the two sizes
            // match. If not, change the internal page size to match.
            boolean reopenFile = false;

            // Adjusted only when the media version equals the current one. For example, a
            // configured 4096 with page 0 reporting 8 gives 8192 and a reopen of the file.
            if ((mediaDbVersion == this.getDbVersion())
                    && (page0.initBuffers() != this.getDefaultPageSizeInK())) {

                defaultPageSize = page0.initBuffers() * 1024;
                reopenFile = true;
            }

            // Receives the page size in K, for example 8 for 8192.
            fileIdMapManager.setHighestId(defaultPageSize/1024);

            //checking AutoExpire
            String autoExpire = 
                getProcessProps().getStrValue("autoexpire");
            // With autoexpire "-1", a page 0 expiration of 0 is first stamped from the
            // "expiration" property, so the check that follows never compares against 0.
            if ((autoExpire != null) && (autoExpire.equals("-1"))) {
                long expTime = page0.getExpirationDate();
                if (expTime == 0) {        
                    //if autoexpire exists on property file
                    //set expiration on page 0
                    page0.setExpirationDate(getAutoExpireTime());                
                }
                checkExpirationTime(page0.getExpirationDate());
            }
            
            page0.markDirty();

            if (reopenFile) {
                // Reopened at the new page size. It uses fileMode only when the file can be
                // written, otherwise "r".
                ofile.close();
                // If the file can be written - that is, according to the operating
                // system's read/write protection system - then re-open it using 
                // the file mode. Otherwise, open the file in read-only mode.
                ofile = FileUtils.openPagedFile(primaryFileName,
                    getDefaultPageSizeInK(), 
                    ((FileUtils.canWrite(primaryFileName)) ? fileMode : "r"), 
                    this);
            }

        }
        catch (IOException e) {
            String errMsg = formatIoError("cacheManager: openDatabaseFile");

            sessionManager.getSessionManager().
                printDebugInfo(errMsg + e.getMessage());

            throw new dbexcpException(50001,
                                          e.toString());
        }

        cacheContext.setPrimaryFile(ofile);
        return true;

    }

    /**
     * Unlike ioErrorMessage it has no positive-value guard, so any stored time earlier than now
     * throws 2012.
     */
    private void checkExpirationTime(long expTime) throws dbexcpException {
        if (System.currentTimeMillis() > expTime) {
            throw new dbexcpException(
                    2012,
                    new Object[]{getProcessProps().getStrValue("expiration")});
        }
    }

    /**
     * Callers append the exception message to this prefix before printing it.
     */
    private String formatIoError(String msg) {
        return msg + "   IOEXCEPTION: ";
    }

    /**
     * Created at most once; it stays until closeDatabase shuts it down and clears it.
     */
    private void initSystemLock(String name, String dir) throws dbexcpException {
        if (systemLock == null)
          systemLock = new SystemLock(name, dir);
    }

    /**
     * Flushes and closes the cache, if there is one, and always leaves the field null.
     */
    private void dumpCacheState() throws dbexcpException {
        if (cacheContext != null)
            cacheContext.flushAndClose();

        cacheContext = null;
    }

    /**
     * Despite its name, this builds a fresh set of managers on every open. It makes a new cache,
     * file-id map, control manager, checkpoint, recovery, lock, transaction and other managers,
     * and opens the debug log. An existing WAL manager is kept and reopened with the create flag.
     */
    private void writeDirtyPages(boolean createDbFlag) throws dbexcpException {

        defaultPageSize = dbProps.getIntValue("database.pagesize");
        cacheContext = new DatabaseFileCache(this);
        fileIdMapManager = new FileIdMapManager();
        ctlManager = new ControlFileManager(this);

        if (walManager == null)
            walManager = new WalManager(this);

        walManager.open(createDbFlag);
            
        checkPointManager = new CheckPointManager(this);
        recoveryManager = new RecoveryManager();
        lockManager = new LockManager();
        txnManager = new transxnManager();
        defCache = new DefCache();
        apiCache = new ApiCache();
        backupManagerField = new backupManager();
        spaceManager = new SpaceManager();
        sprelManager = new SpRelManager();
        traceLog.openDebugLog();
    }

    /**
     * The WAL manager is shut down and ctlManager is closed, but both references stay set;
     * writeDirtyPages then reuses the WAL manager object on the next open. The cache is flushed
     * and closed, the other managers are dropped, and the debug log is closed.
     */
    private void shutdownManagers() throws dbexcpException {
        fileIdMapManager = null;

        if (walManager != null) {
            walManager.shutdown();
        }

        if (ctlManager != null) {
            ctlManager.close();
        }

        dumpCacheState();

        checkPointManager = null;
        recoveryManager = null;
        lockManager = null;
        txnManager = null;
        defCache = null;
        apiCache = null;
        backupManagerField = null;
        spaceManager = null;
        sprelManager = null;

        if (traceLog != null)
            traceLog.closeDebugLog();
    }
    
    // detect if the system catalog has unicode fields
    private void detectUnicodeSchema() throws dbexcpException
    {
        // Get the POINTBASE user in the System Schema
        UserDescriptor user = SystemCatalog.getUserByName("POINTBASE");
        
        // The remarks and default value fields 
        String remarks = user.getComment();
        // The flag turns true only when both the comment and the check text of the system user are
        // non-null. It is never reset to false.
        String defaultValue = user.getCheckText();
                
        if ((remarks != null) && (defaultValue != null))
            systemSchemaHasUnicodeFields = true;
    }
    
    private dbgaProcessIniProps getProcessProps() {
        return cacheManager.getProcessIniProps();
    }
    
    /**
     * Parses the process property "expiration" to milliseconds; the expiry checks compare it with
     * System.currentTimeMillis.
     */
    private long getAutoExpireTime() {
        return dbgaMain.getExpirationLong(
                getProcessProps().getStrValue("expiration"));
    }

    /**
     * Static, so the anonymous notice thread can reach the field of the instance it belongs to.
     */
    static EvalNoticeFrame getEvalMessenger(database db)
    {   
        return db.evalMessenger;
    }
}
