package com.taldevex.database;

import com.taldevex.api.apiCache;
import com.taldevex.backup.backupManager;
import com.taldevex.btree.btreeTempBtree;
import com.taldevex.cache.cacheContext;
import com.taldevex.cache.cacheManager;
import com.taldevex.cdbase.cdbaseCommand;
import com.taldevex.ckpoint.ckpointManager;
import com.taldevex.ctl.ctlManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaDatabaseIniProps;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.dbga.dbgaProcessIniProps;
import com.taldevex.dbga.dbgaSessionIniProps;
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
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.file.fileTempFile;
import com.taldevex.ha.haConstants;
import com.taldevex.ha.haManager;
import com.taldevex.hash.hashStat;
import com.taldevex.lock.lockManager;
import com.taldevex.recovery.recoveryManager;
import com.taldevex.session.sessionManager;
import com.taldevex.sort.sortStat;
import com.taldevex.spmgr.spmgrFreeListHeaderPage;
import com.taldevex.spmgr.spmgrFreeListHeaderPageFactory;
import com.taldevex.spmgr.spmgrSpaceManager;
import com.taldevex.sprel.sprelManager;
import com.taldevex.syscat.syscatHeaderPage;
import com.taldevex.syscat.syscatHeaderPageFactory;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.table.tableTempTable;
import com.taldevex.tools.toolsEvalMsg;
import com.taldevex.transxn.transxnCommit;
import com.taldevex.transxn.transxnManager;
import com.taldevex.util.utilLicenseManager;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walManager;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.channels.FileLock;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;

/**
The database class.
It represents the root of the database system.
*/
public class database extends cacheManager {

    private int dbid;
    private String databaseName;

    // Trace stuff for debugging and errors.
    private databaseTraceLog traceLog;

    private int sessionCount = 0;
    private int internalDaemonSessionCount;
    
    // Lock held on the database's .lck file while it is open.
    private FileLock fileLock = null;
    private RandomAccessFile lockFile = null;

    //will open the files with sync option if cache.syncwrite is set
    private String openMode;     //either rwd or rw

    private boolean readOnlyMedia = false;  // true when database opened in
                                            // in read-only mode

    private boolean useNewIOSync;

    // Major database version.
    private int mediaDbVersion;

    //the default page size
    private int defaultPageSize;

    private boolean shutdownCalled = false;

    private boolean newDatabase;               // is a new database or not

    private int bootPass = 0;

    private boolean databaseOpen = false;

    // The cache context.
    private cacheContext cacheCtx;


    // System component references...
    private apiCache apiCache;		 // API cache
    private ctlManager ctlManager;	     // access to control mgr
    private defCache defCache;           // DDL cache
    private fileIdMapManager fileIdMapManager;

    private walManager walManager;
    private ckpointManager ckpointManager;
    private recoveryManager recoveryManager;
    private lockManager lockManager;
    private transxnManager transxnManager;
    private backupManager backupManager;
    private sortStat sortStat;
    private hashStat hashStat;
    private spmgrSpaceManager spmgrSpaceManager;
    private sprelManager sprelManager;

    private haManager haManager;

    private dbgaDatabaseIniProps dbProps;

    // Audit flag (i.e. database.audit)
	private boolean auditLogInfoEnabled = false;

    private dbgaSessionIniProps defDbSessProps;

    // the first fatal error hit for this database
    private dbexcpException fatalError;

	//whether the schema has any unicode object information or not
	private boolean systemSchemaHasUnicodeFields = false;

	// whether toolsStats needs to write stats in its monitor
	private statWriter statWriter;

	// thread for updating GUI monitor, if requested
	private toolsMonitorThread monitorThread;

	// toolsEvalMsg
	private toolsEvalMsg evalMsg = null;

    /** Flag when closeDatabase call started the operation, until the call completes */
	private boolean closeFlag = false;
	private Object closeFlagMonitor = new Object();
	
	/** LSN of the last replicated DML commit log record on the primary */
	private walLSN lastReplicatedTabCommitLSN = new walLSN(0, 0);
	
	/** Wait object to be used by the thread committing waiting for the above LSN */
	private Object lastReplicatedTabWaitObj = new Object();

	// has the HA backup started?
	private boolean haBackupStarted;

	/**
	The database constructor. Reads the database.ini properties.
	@param dbid Database id.
	@param databaseName the database name of interest.
	*/
	public database(int dbid, String databaseName){
		dbProps = dbgaMain.setDbProps();
		auditLogInfoEnabled = dbProps.getBooleanValue("database.audit");
		defDbSessProps = dbgaMain.setSessionProps(null);
		this.dbid = dbid;
		this.databaseName = databaseName;

		traceLog = new databaseTraceLog(this.databaseName,
										dbgaMain.getProcessIniProps(),
										dbProps, defDbSessProps);

// pull the default page size from the Database Ini properties.
		defaultPageSize = dbProps.getIntValue("database.pagesize");

		// "rwd" makes each file content write synchronous; "rw" leaves syncing to syncDataPages.
		if (dbgaMain.getProcessIniProps().getBooleanValue("cache.syncwrite")) {
			openMode = "rwd";
			useNewIOSync = true;
		}
		else {
			openMode = "rw";
			useNewIOSync = false;
		}
	}

	/**
	 * gets the major version number
	 * @return int: returns the major version number
	 */
	public static int getSoftwareMajorVersion() {
		return 5;
	}

	/**
	 * gets the minor version number
	 * @return int: returns the minor version number
	 */
	public static int getSoftwareMinorVersion() {
		return 7;
	}

	/**
	Gets the database ini properties.
	@return dbgaDatabaseIniProps the database ini properties.
	*/
	public dbgaDatabaseIniProps getDbProps(){
		return dbProps;
	}

	/**
	Gets the default session ini properties.
	@return dbgaSessionIniProps the default session ini properties.
	*/
	public dbgaSessionIniProps getDefDbSessProps(){
		return defDbSessProps;
	}

	/**
	 * Opens the media and brings the managers up. Returns true when the database is already open,
	 * for an HA secondary, when recover is false, and after a full recovery. Returns false only
	 * for existing media that is half created or already deleted.
	 */
	public final boolean openDatabase(String databaseName, boolean newMedia, boolean recover, boolean initHA) throws dbexcpException{

		if (databaseOpen)
			return true;

		// License validation happens before any file is touched. A license or host mismatch
		// therefore stops the open with no side effects on the media.
		getCachedPageCount(); // validates the license and sets the database size limit


		if (dbgaMain.getLicAutoExp() != null)
		  sessionManager.printErrorInfo("5.7 ECF Build 509 EMBEDDED evaluation version ");

		if (dbgaMain.getLicDatabaseSize() > 0)
		  sessionManager.printErrorInfo("5.7 ECF Build 509 EMBEDDED size restricted version ");

		//check if the database file exists or not
        String homeDir = getDbProps().getStrValue("database.home");
		File db = fileDatabaseFile.constructDatabaseFile(databaseName, homeDir);

		try {
			// A missing file is an error only when opening existing media; a create expects the
			// file to be absent.
			if (!newMedia && !filePrivilegedAccess.exists(db)) {
				// The database cannot be opened for input because it cannot
				// be found.
				Object[] dbData = new Object[] {databaseName, homeDir};
				throw new dbexcpException(50006, dbData);
			}
		}
		catch (IOException ioe) {
			throw new dbexcpException(25419, ioe.getMessage());
		}

		// set some variables and open WAL, ctl manager, ckpointManager
		createManagers(newMedia);

		try {
			//start the I/O daemon
			if (newMedia || filePrivilegedAccess.canWrite(db))
				startCacheWriter();
		}
		catch (IOException ioe){
			throw new dbexcpException(50001, ioe.toString());
		}

		boolean success = selectPagesToFlush(newMedia);

		// if an open is attempted on a db being created currently
		// OR invalidated (already deleted), return false
		if (!newMedia && !success)
			return false;

		// rewrite the OPT file for this media
		ctlManager.optWrite(getWalDir());

		// Write the current environment info to the trace log.
		traceLog.printIniParameters(dbgaMain.getProcessIniProps(),
									dbProps, defDbSessProps);

		// Initialize WAL manager
		fileIdMapManager.setRecovery(true);
		walManager.determineLastLSNOnDisk(newMedia);
		fileIdMapManager.setRecovery(false);

		// Figure out the database version on the media.
		if (!newMedia)
			cdbaseCommand.rememberDatabaseVersion(databaseName);

		// When HA is not requested or cannot be initialized, haManager is closed and nulled. Every
		// later HA check in this class tests for null first. A secondary returns here, before
		// recovery and checkpoints.
		if (initHA && haManager.initializeHA()) {
			if (haManager.getHaMode() == haConstants.HA_SECONDARY) {
				if (haManager.getSwitchFlag())
					haManager.completeSwitch();
				databaseOpen = true;
				return true;
			}
		}
		else {
			haManager.close();		// mode changed to NONE
			haManager = null;
		}

		if (!recover) {
			databaseOpen = true;
			return true;
		}

		// Set before recovery because a pre-5.1 media has no recorded last pre-5.1 log number.
		if (cdbaseCommand.upgradeTo5_1_Needed())
			walManager.setLastPre51LogFileNum(-1);  // unknown

		// Order matters. Recovery runs with the file map in recovery mode, then the map is
		// initialized and a checkpoint taken. Reserved space is released next and checkpointed
		// again, and only then is the catalog upgraded.
		if (!newMedia) {
			fileIdMapManager.setRecovery(true);
			recoveryManager.getRecoveryManager().recovery();
			fileIdMapManager.setRecovery(false);
			fileIdMapManager.initialize();

			ckpointManager.checkPoint(false);

			// Other utilities: release any reserved space.
			sprelManager.releaseSpace(databaseName);
			ckpointManager.checkPoint(false);

			// Upgrade the catalog if the media is from an older version.
			upgradeCatalog(databaseName);

			// Enable auditing if the user didn't set it and published tables exist.
			if (dbProps.getAuditSetByUser() == false)
				if(syscatStatic.checkForPublishedTables())
					auditLogInfoEnabled = true;

			// Drop leftover temporary tables and btrees.
			dumpCacheState();
		}

		ckpointManager.checkPoint(false);

		// Indicate that the database is open.
		databaseOpen = true;

		if ((haManager != null) && haManager.getSwitchFlag())
			haManager.completeSwitch();

		loadSchemaLocale();

		return true;
	}

	/**
	 * set the Fatal error in the DB object
	 * @param de - set the error if one is not already set
	 */
	public void condSetFatalError(dbexcpException de) {
		// Only the first fatal error is kept; once one is set, stopCacheWriter no longer writes
		// buffers.
		if (fatalError == null)
			fatalError = de;
	}

	/**
	 * get the Fatal error
	 */
	public dbexcpException getFatalError() {

		return fatalError;

	}
	/**
	Create a Database.
    @exception  dbexcpException  if an error occurs.
    */
    public final void createDatabase() throws dbexcpException{

        // Check if special parted excludes are set.
		if (excludeList.getExcludeList().isClassExcluded("parseDDLfactoryEntries") ||
            excludeList.getExcludeList().isClassExcluded("parseDMLfactoryEntries") ||
			excludeList.getExcludeList().isClassExcluded("ctableCommand") ||
			excludeList.getExcludeList().isClassExcluded("insertCommand")) {
			// A create is refused when any of these classes is excluded, since the catalog pages
			// written below need them.
			throw new dbexcpException(90003, new Object[]{databaseName});
		}

		traceLog = new databaseTraceLog(databaseName, null, dbProps, null);
		// Opened as new media with no recovery, so openDatabase returns before any checkpoint or
		// catalog access.
		this.openDatabase(databaseName, true, false, true);

		dcbpgDCBPage  dcbPage = null;
		spmgrFreeListHeaderPage freespHdrPage = null;
		syscatHeaderPage syscatPage = null;

		dcbpgDCBPageFactory dcbpgFactory = new dcbpgDCBPageFactory();
		spmgrFreeListHeaderPageFactory freespFactory = new spmgrFreeListHeaderPageFactory();
		syscatHeaderPageFactory syscatFactory = new syscatHeaderPageFactory();

		// Pages 0 to 3 are written in this order and each is forced to disk. Page zero records the
		// create-in-progress flag, version and page size in K before any other page exists.
		setBootPass(1);
		dpagePageZeroFactory pzFactory = new dpagePageZeroFactory();
		dpagePageZero pageZero = (dpagePageZero) this.getPageZero(0, pzFactory, true);
		pageZero.putDbCreateInProgress(1);
		pageZero.putDbVersion(this.getDbVersion());
		pageZero.putFilePageSize(this.getDefaultPageSizeInK());
        String expiration = (this.getProcessProps()).getStrValue("autoexpire");
        if (expiration != null && expiration.equals("-1"))
		  pageZero.putExpirationDate(this.getExpirationDate());
		forceWrite(pageZero);
		pageZero.releasePage();
		mediaDbVersion = this.getDbVersion();

		// Allocate one empty page for the database control blocks.
		dcbPage = (dcbpgDCBPage)getNewPage(1, dcbpgFactory);
		forceWrite(dcbPage);
		dcbPage.releasePage();

		// Allocate one empty page for the freespace.
		freespHdrPage = (spmgrFreeListHeaderPage) this.getNewPage(2, freespFactory);
		forceWrite(freespHdrPage);
		freespHdrPage.releasePage();

		// Allocate one empty page for the system catalog.
		transxnManager.startTransaction();
		syscatPage = (syscatHeaderPage)this.getNewPage(3, syscatFactory);
		forceWrite(syscatPage);
		syscatPage.releasePage();

		// For new database created, add defaultDBPageSize into fileId map.
		fileIdMapManager.addDefaultPageSizeToCatalog();

		new transxnCommit().execute();
	}

	/**
    	Delete a database.
    	@exception dbexcpException if an error occurs.
	*/
	public final void deleteDatabase() throws dbexcpException{
		stopToolsMonitor();
		stopStatWriter();

		// Set up the managers if the database was never opened.
		if (walManager == null) {
			// Managers are created here for a database that was never opened, so the log files can
			// be located and removed.
			createManagers(false);
		}

		// delete all logfiles in WAL directory.
		walManager.deleteAllLogFiles();

		boolean refreshContext = false;
		if (cacheCtx == null){
			// create a new cacheContext so we can remove the database files
			// associated with it.
			cacheCtx = new cacheContext(this);
			refreshContext = true;
		}

        String dirPath = getDbProps().getStrValue("database.home");

		File db = fileDatabaseFile.constructDatabaseFile(getDatabaseName(), dirPath);

		try {
			// Delete the database file and any parted files.
			//
			// delete the db first.....
			filePrivilegedAccess.delete(db);

			//
			// then get the files that end with .dbn and delete them.
			//
			File dbDir = fileGenericFile.getHomeDir(dirPath);

			String lowerDatabaseName = databaseName.toLowerCase();

			// Matches files starting with the lower-case name; only those ending in ".dbn" are
			// deleted. A null listing returns here, so the logs, .lck, .hac and control file are
			// left and releaseResources is not called.
			String[] foundFiles =
				filePrivilegedAccess.list(dbDir, new fileNameFilter(lowerDatabaseName + "$"));

            if (foundFiles == null)
                return;

			for (int i=0; i < foundFiles.length; i++){
				if (foundFiles[i].endsWith(".dbn")){
					filePrivilegedAccess.delete(new File(dbDir, foundFiles[i]));
				}
			}

			// Close debug log (if open) before attempting to delete it...
			traceLog.closeDebugLog();

			// Currently, delete the following checked files -- add more here
			// if needed.
			filePrivilegedAccess.delete(new File(dbDir, lowerDatabaseName + "_Error.log"));

			filePrivilegedAccess.delete(new File(dbDir, lowerDatabaseName + "_Debug.log"));

			filePrivilegedAccess.delete(new File(dbDir, lowerDatabaseName + "_Debug_save.log"));

			filePrivilegedAccess.delete(new File(dbDir, lowerDatabaseName + ".lck"));

			filePrivilegedAccess.delete(new File(dbDir, lowerDatabaseName + ".hac"));  // HA file

			// Delete control table file
			if (ctlManager != null)
				ctlManager.deleteFile();

			if (refreshContext){
				cacheCtx = null;
			}

			releaseResources();
		}
		catch (IOException ioe){
			throw new dbexcpException(25419, ioe.getMessage());
		}
	}

	/**
	 * deletes the database lock file.
	 */
	public final void deleteLckFile() throws dbexcpException {

		String dirPath =  getDbProps().getStrValue("database.home");

		String lowerDatabaseName = getDatabaseName().toLowerCase();
		File dbDir = fileGenericFile.getHomeDir(dirPath);

		try {
		 filePrivilegedAccess.delete(new File(dbDir, lowerDatabaseName + ".lck"));
		}
		catch (IOException ioe){
           throw new dbexcpException(25419, ioe.getMessage());
		}

	}

    /**
     * Am I a secondary in an HA pair?
     */
	public boolean isSecondary() {
		boolean secondary = false;

		if ((haManager != null) &&
			(haManager.getHaMode() == haConstants.HA_SECONDARY))
			secondary = true;

		return secondary;
	}

	/**
		Increments the session count..
	*/
	public void incSessionCount(){
		sessionCount++;
	}

	/**
		Decrements the session count..
	*/
	public int decSessionCount(){
		return --sessionCount;
	}

	/**
	 * Increments Internal Daemon session count
	 */
	 public void incInternalDaemonSessionCount() {
	 	++internalDaemonSessionCount;
	 }
		
	/**
	 * Decrements Internal Daemon session count
	 */
	public int decInternalDaemonSessionCount() {
		return --internalDaemonSessionCount;
	}
	
	/**
		Gets the session count..
	*/
	public int getSessionCount(){
		return sessionCount;
	}

	/**
	 * 
	 * @return count of internal daemon sessions
	 */
	public int getInternalDaemonSessionCount() {
		return internalDaemonSessionCount;
	}
	
	/**
	 * 
	 * @return databaseID
	 */
	public int getDbid(){
		return dbid;
	}

	/**
	*Test to get the default page size.
	*@return The default page size.
	*/
	public final int getDefaultPageSize(){
		return defaultPageSize;
	}

	/**
	Give the default page size in K.
	@return the default page size in K.
	*/
	public final int getDefaultPageSizeInK(){
		// Integer division, e.g. 4096 gives 4; sizes that are not multiples of 1024 are truncated.
		return (defaultPageSize / 1024);
	}

	public final int getMediaDbVersion(){
			return mediaDbVersion;
	}

	/**
	Get the database name.
	@return The database name.
	*/
	public String getDatabaseName(){
		return databaseName;
	}

	/**
	Get the cache context of this database.
	@return The cache context object.
	*/
	public cacheContext getCacheContext(){
		return cacheCtx;
	}

	/**
		Get the Database File Map manager.
		@return The File Map manager.
	*/
	public fileIdMapManager getFileIdMapManager(){
		return fileIdMapManager;
	}

	public backupManager getBackupManager(){
		return backupManager;
	}

	/**
		Get control table manager for this Database.
		@return ctlManager The ctlManager for this Database.
	*/
	public ctlManager getCtlManager(){
		return ctlManager;
	}

	public sprelManager getSprelManager(){
		return sprelManager;
	}

	/**
		determines if we are working on a new media.
		@return boolean for newMedia flag.
	*/
	public final boolean isNewMedia(){
		// True once a version has been read from or written to the media, since valid versions
		// start at 1.
		return (mediaDbVersion >= 1);
	}

	/**
		determines if we are working on an old database.
		@return boolean for the older version database.
	*/
	public final boolean isOldDatabase(){
		return (mediaDbVersion < this.getDbVersion());
	}

	/**
		determines if we are working on read-only media.
		@return boolean for the read-only flag.
	*/
	public boolean isReadOnlyMedia(){
		return readOnlyMedia;
	}

	/**
		sets the ReadOnlyMedia flag.
		@param boolean to set the readOnlyMedia flag
	*/
	public void setIsReadOnlyMedia(boolean readOnly){
		this.readOnlyMedia = readOnly;
	}

	/**
		get useNewIOSync flag.
		@return boolean for useNewIOSync flag
	*/
	public boolean getUseNewIOSync(){
		return useNewIOSync;
	}

	/**
	Syncs the data pages to disk when the database files are not
	opened with the sync ('d') option.

	@throws  dbexcpException  	if the sync fails
	 */
	public void syncDataPages() throws dbexcpException {

		// With "rwd" every write is already synchronous, so the explicit sync is skipped.
		if(!useNewIOSync)
			cacheCtx.syncDataPages();
	}

	/**
	Get a database file.
	@param cacheFileIndex The file index in the cache.
	@return fileDatabaseFile
	*/
	public fileDatabaseFile getDatabaseFile(int cacheFileIndex) throws dbexcpException{

		fileDatabaseFile db = cacheCtx.getDatabaseFile(cacheFileIndex);

		if (db == null){
			try {
                String dirPath =  getDbProps().getStrValue("database.home");

				// Create a new database file.
				File file = fileDatabaseFile.constructDatabaseFile(cacheCtx.getDatabaseFileName(cacheFileIndex), dirPath);

				// Files are opened lazily and cached per index. On read-only media a missing file
				// is replaced by a read-write temp file, so writes never reach the real media.
				String accessMode = (readOnlyMedia ? "r" : openMode);

				// On read-only media a missing file is replaced by a temp file.
				if (!filePrivilegedAccess.exists(file) && readOnlyMedia) {
					file = fileTempFile.constructTempFile("DB", "database.home");
					accessMode = "rw";
				}

				db = filePrivilegedAccess.createDatabaseFile(file, fileIdMapManager.getPageSizeInK(new fileIdMap(cacheFileIndex).getPageSizeId()), accessMode, this);
				cacheCtx.setDatabaseFile(db, cacheFileIndex);
			}
			catch (IOException ioe){
				String prefix = ioErrorPrefix("cacheManager: getDatabaseFile");
				sessionManager.printErrorInfo(prefix + ioe.getMessage());
				throw new dbexcpException(50001, ioe.toString());
			}
		}
		return db;
	}

	/**
	 Gets the Wal Manager instance
	 @return walManager
	 */
	public walManager getWalManager(){
		return walManager;
	}

	/**
		Gets the checkpoint manager instance.
		@return cpManager: the checkpoint manager.
	*/
	public ckpointManager getCheckPointManager(){
		return ckpointManager;
	}

	public recoveryManager getRecoveryManager(){
                return recoveryManager ;
        }

	public lockManager getLockManager(){
        return lockManager;
	}

	public transxnManager getTxnManager(){
        return transxnManager;
	}

	/**
        gets the shared DDL cache.
		@return defCache: the definition cache.
	*/
	public defCache getDefCache(){
        return defCache;
	}

	/**
        gets the API cache.
		@return apiCache: the API cache.
	*/
	public apiCache getApiCache(){
        return apiCache;
	}

	public sortStat getSortStat(){
		return sortStat;
	}

	public hashStat getHashStat(){
		return hashStat;
	}

	public spmgrSpaceManager getSpaceManager(){
		return spmgrSpaceManager;
	}

	public haManager getHaManager(){
		return haManager;
	}

	/**
	Get the absolute path name of the WAL directory.
    @return Absolue path name of the WAL dir.
	**/
	public String getWalDir() throws dbexcpException{
		return ctlManager.getWalDir();
	}

	public void setShutdownCalled(boolean shutdownCalled){
		this.shutdownCalled = shutdownCalled;
	}

	public boolean isShutdownCalled(){
		return shutdownCalled;
	}

	public boolean isNewDatabase(){
		return newDatabase;
	}

	public boolean isDatabaseOpen(){
		return databaseOpen;
	}

	public int getBootPass(){
		return bootPass;
	}

	public void setBootPass(int bootPass){
		this.bootPass = bootPass;
	}

	public void clrBootPass(){
		bootPass = 0;
	}

	public boolean getSystemSchemaHasUnicodeFields() {
		return systemSchemaHasUnicodeFields;
	}

	/**
	 * set the closeflag
	 */
	public void setCloseFlag(boolean flag){
		// Clearing the flag wakes all threads blocked in waitOnCloseFlag.
		synchronized(closeFlagMonitor){
		this.closeFlag = flag;
		if (!closeFlag)
			closeFlagMonitor.notifyAll();
		}
	}
	/**
	 * get the closeflag
	 */
	public boolean getCloseFlag(){
        boolean flag;

		synchronized(closeFlagMonitor){
			flag = closeFlag;
		}
		return flag;
	}
    
	/**
	 * Interrupts are ignored; the loop returns only once the flag is false.
	 */
	public void waitOnCloseFlag(){
		synchronized (closeFlagMonitor) {
			while(closeFlag) {
				try {
					closeFlagMonitor.wait();
				}
				catch (InterruptedException e) {}
			}
		}
	}
	

	public void setStatFlag(boolean flag) {
		if (statWriter != null)
			statWriter.setEnabled(flag);
	}

     /**
	Close the database.
    @throws dbexcpException -- if the database cannot be closed.
    */
    public void closeDb (boolean abort) throws dbexcpException {

		// A database that is not open still releases its writer and lock. Writer errors are
		// ignored here.
		if (!databaseOpen) {
			// A database that is not open may still have an initialized
			// HA object (an HA invoked open on a secondary).
			if (haManager != null && haManager.getInitialized())
				haManager.setDbClosed();
			
			try {
			stopCacheWriter();
			}
			catch (Throwable t) {
				// Ignore error ...which shouldn't be fatal as well for an HA secondary.
			}

			releaseLock();
			setCloseFlag(false);
			return;
		}

		try {
			// With XA transactions pending and no abort, buffers are written and checkpointed but
			// the cache writer keeps running and the database stays open. The finally block still
			// clears the close flag.
			if (transxnManager.getXAManager().doXaTxnsExist() && !abort) {
				//
				// go about shutting down all the regular stuff.
				//
				writeAllBuffersAndCheckpoint();
				return;
			}

			// Stop the monitor threads before closing the database.
			stopToolsMonitor();
			stopStatWriter();

			if (haManager != null && haManager.getInitialized())
				haManager.setDbClosed();

			getTraceLog().printDebugInfo("Closing the database");

			// shutdown the daemon.
			stopCacheWriter();
		} finally {
			setCloseFlag(false);
		}
    }

	/**
	 * Give the current Last Replicated Tab Log LSN which is of a Committed Txn
	 * Note: Here we are not considering the Data Manipulation Statements alone,
	 *       but also Transaction Control and Session Statements
	 * @return The last replicated commit LSN
	 */
	public walLSN getLastReplicatedTabCommitLSN()
	{
		return this.lastReplicatedTabCommitLSN;
	}
	
	/**
	 * Give the current Last Replicated Tab Log LSN which is of a Committed Txn.
	 * If it is not greater than the given LSN, first waits up to 'timeout'
	 * milliseconds for it to be updated.
	 * Note: Here we are not considering the Data Manipulation Statements alone,
	 *       but also Transaction Control and Session Statements
	 * @return The current last replicated commit LSN
	 */
	public walLSN getLastReplicatedTabCommitLSN(int timeoutMillis, walLSN minLSN)
	{
		walLSN lsn;
		synchronized (lastReplicatedTabWaitObj) {
			// Waits at most once, and only when the current LSN is not past minLSN. The result may
			// still be at or below minLSN after the timeout or an interrupt. A timeout of 0 waits
			// until notified.
			if (this.lastReplicatedTabCommitLSN.compareTo(minLSN) <= 0) {
				try { lastReplicatedTabWaitObj.wait(timeoutMillis); }
				catch(InterruptedException e) {}
			}
			lsn = this.lastReplicatedTabCommitLSN;
		}
		return lsn;
	}

	/**
	 * Set the LastLSN of Last Replicated Tab Log LSN which is of a Committed Txn
	 * Note: Here we are not just considering the Data Manipulation Statements alone,
	 *       but also Transaction Control and Session Statements
	 */
	public void setLastReplicatedTabCommitLSN(walLSN lsn)
	{
		// Wakes every thread blocked in the waiting getter or on getLastReplicatedTabWaitObj.
		synchronized (lastReplicatedTabWaitObj) {
			this.lastReplicatedTabCommitLSN = lsn;
			// also notify the other thread (waiting for this) about the update of this value
			try { lastReplicatedTabWaitObj.notifyAll(); }
			catch(Exception e) {}
		}
	}

	/**
	 * Give the Object on which threads can wait (using wait()) for Notifications
	 *
	 * @return the Wait Object to be used by other
	 */
	public Object getLastReplicatedTabWaitObj()
	{
		return this.lastReplicatedTabWaitObj;
	}
	
	/**
	 * get Audit-Log-Info Flag
	 */
	public boolean getAuditLogInfoEnabled()
	{
		return auditLogInfoEnabled;
	}

	/**
	 * set Audit-Log-Info Flag
	 */
	public void setAuditLogInfoEnabled(boolean  flag)
	{
		this.auditLogInfoEnabled = flag;
	}

	//private methods

	/**
	Writes the buffers, checkpoints, closes the database cache and
	releases all database resources.
    @throws dbexcpException -- if the cache cannot be shut down properly.
    */
    private void stopCacheWriter() throws dbexcpException{
    	try {
			// Buffers are written only for an open database with no recorded fatal error. A
			// secondary skips the final checkpoint.
			if (databaseOpen && (getFatalError() == null)) {
				super.writeAllBuffers();
				if (!isSecondary())
					ckpointManager.checkPoint(true);
			}

			closeDatabaseCache();

			if (evalMsg != null)
				evalMsg.exit();

			releaseResources();
    	}
    	finally {
    		databaseOpen = false;
            releaseLock();
    	}
    }

	public databaseTraceLog getTraceLog(){
		return traceLog;
	}

	public boolean getHABackupStarted() {
		return haBackupStarted;
	}

	public void setHABackupStarted() {
		haBackupStarted = true;
	}

	public boolean isPrimary() {
		boolean primary = false;

		if ((haManager != null) && (haManager.getHaMode() == haConstants.HA_PRIMARY))
			primary = true;

		return primary;
	}

	/**
	 * Validates the license, then checks version, expiration, required class and host, in that
	 * order. It then applies the license properties and sets the database size limit.
	 */
	private void getCachedPageCount() throws dbexcpException{
       String s;

       Properties prop = new Properties();

        utilLicenseManager lm = utilLicenseManager.getLicenseManager();

        String licFile = cacheManager.getProcessIniProps().getStrValue("pbembedded.lic");

        int ok = lm.validate(licFile,"Pointbase_Embedded", prop);

        checkLicenseResult(ok, licFile, prop);

        checkVersion((String)prop.get("version"));

        ioErrorMessage((String)prop.get("expiration"));

        checkRequiredClass((String)prop.get("use_with"));

        checkHostLicense((String)prop.get("node"));

        dbgaMain.addLicProps(prop, cacheManager.getProcessIniProps());
        cacheManager.setDbSize();

        s = (String)prop.get("licensee");
        // Starts at most one message thread per database object when the licensee contains the
        // evaluation text.
        if ((s.toLowerCase(Locale.ENGLISH)).indexOf("bea evaluation") != -1) {

            if(evalMsg == null) {
			evalMsg = new toolsEvalMsg();

			Runnable r = new Runnable() {
				public void run(){
				   evalMsg.go();
				}
			};

			Thread T = new Thread (r, "PBEvalMsg");
			T.start();
		}
       }

    }

    private void checkLicenseResult(int ok, String lf, Properties prop)
    throws dbexcpException{

        // Results 1, 2 and 3 are license failures; any other value is accepted.
        if (ok == 1) {
           if (lf == null)
              throw new dbexcpException(2019, new Object[] {File.separator +
              "PointBase".toLowerCase(Locale.ENGLISH)});
           else
              throw new dbexcpException(2020, lf);
        }
        else if (ok == 2) {
           if (prop.get("licensee") == null)
              throw new dbexcpException(2021);
           else
              throw new dbexcpException(2022, new Object[] {prop.get("licensee")});
        }
        else if (ok == 3) {
           if (prop.get("licensee") != null)
              throw new dbexcpException(2025, new Object[] {prop.get("licensee")});
           else
              throw new dbexcpException(2026);
        }
    }

    private void ioErrorMessage(String exp) throws dbexcpException{

        long date = -1;

        if (!"<none>".equals(exp)) date = dbgaMain.getExpirationLong(exp);

        long cur = System.currentTimeMillis();
        if (date > 0 && cur > date) {
           throw new dbexcpException(2012, exp);
        }
    }

    private void checkRequiredClass(String s) throws dbexcpException{
        try {
           // When the value starts with one of these prefixes, the matching class must be
           // loadable, else 2029. A null value passes.
           if (s != null && s.toLowerCase(Locale.ENGLISH).startsWith("bea weblogic"))
               Class.forName("weblogic.version");
           if (s != null && s.toLowerCase(Locale.ENGLISH).startsWith("datamirror"))
	       Class.forName("com.datamirror.version");
        }
        catch (ClassNotFoundException ce) {
           throw new dbexcpException(2029, s);
        }
    }

    private void checkHostLicense(String s) throws dbexcpException{
        try {
           if (s == null) return;

           InetAddress localHost = filePrivilegedAccess.netGetLocalHost();

           // With a '*', the pattern and the local address must have the same number of
           // dot-separated parts. Each part must be '*' or equal to the local part. Without one,
           // the name must resolve to the local host address.
           if (s.indexOf("*") != -1) {
              StringTokenizer tz = new StringTokenizer(s, ".");
              String[] ad1 = new String[tz.countTokens()];
              for (int i = 0; i < ad1.length; i++)
                 ad1[i] = tz.nextToken();
              tz = new StringTokenizer(localHost.getHostAddress(), ".");
              String[] ad2 = new String[tz.countTokens()];
              for (int i = 0; i < ad2.length; i++)
                 ad2[i] = tz.nextToken();
              if (ad1.length != ad2.length)
                 throw new dbexcpException(2030, s);
              for (int i = 0; i < ad1.length; i++) {
                 if ((ad1[i].equals("*")) || (ad1[i].equals(ad2[i])))
                    continue;
                 throw new dbexcpException(2030, s);
              }
           }
           else {
              if (!InetAddress.getByName(s).equals(localHost))
                 throw new dbexcpException(2030, s);
           }
        }
        catch (UnknownHostException ue) {
           throw new dbexcpException(2030, s);
        }
        catch (IOException ie) {
           throw new dbexcpException(2030, s + " e:" + ie);
        }
    }

    private void checkVersion(String ver) throws dbexcpException{

        // A license without a version passes. Otherwise it must equal "5.7", matching
        // getSoftwareMajorVersion and getSoftwareMinorVersion.
        if (ver == null) return;

        String DbVer = "5.7";
        if (!ver.equals(DbVer)) {
           throw new dbexcpException(2023, new Object[] {ver, DbVer});
        }

    }

	private void dumpCacheState() throws dbexcpException{

		// Temporary tables and btrees are dropped only when exactly one session is counted, so
		// work of other open sessions is never touched.
		if (sessionCount == 1) {

			transxnManager.startTransaction();
			tableTempTable.dropAllTables();
			btreeTempBtree.dropAllBtrees();
			new transxnCommit().execute();
		}
	}


	private void upgradeCatalog(String databaseName) throws dbexcpException{

		// Upgrades are applied in ascending order, each only when needed. Steps 4.0 to 4.2 run
		// only inside the 4.3 upgrade. The 4.1 step also upgrades the file id map.
		if (cdbaseCommand.upgradeTo4_3_Needed()) {

			if (cdbaseCommand.upgradeTo4_0_Needed())
				cdbaseCommand.upgradeTo4_0(databaseName);

			if (cdbaseCommand.upgradeTo4_1_Needed()) {
				cdbaseCommand.upgradeTo4_1(databaseName);
				fileIdMapManager.upgradeTo4_1(databaseName);
			}

			if (cdbaseCommand.upgradeTo4_2_Needed())
				cdbaseCommand.upgradeTo4_2(databaseName);

			cdbaseCommand.upgradeTo4_3(databaseName, null);
		}

		if (cdbaseCommand.upgradeTo4_4_Needed())
			cdbaseCommand.upgradeTo4_4(databaseName);

		if (cdbaseCommand.upgradeTo4_5_Needed())
			cdbaseCommand.upgradeTo4_5(databaseName);

		if (cdbaseCommand.upgradeTo4_6_Needed())
			cdbaseCommand.upgradeTo4_6(databaseName);

		if (cdbaseCommand.upgradeTo4_7_Needed())
			cdbaseCommand.upgradeTo4_7(databaseName);

		if (cdbaseCommand.upgradeTo4_8_Needed())
			cdbaseCommand.upgradeTo4_8(databaseName);

		if (cdbaseCommand.upgradeTo5_1_Needed())
			cdbaseCommand.upgradeTo5_1(databaseName);

		if (cdbaseCommand.upgradeTo5_2_Needed())
			cdbaseCommand.upgradeTo5_2(databaseName);
			
		if (cdbaseCommand.upgradeTo5_3_Needed())
			cdbaseCommand.upgradeTo5_3(databaseName);
			
		if (cdbaseCommand.upgradeTo5_4_Needed())
			cdbaseCommand.upgradeTo5_4(databaseName);

		if (cdbaseCommand.upgradeTo5_5_Needed())		
			cdbaseCommand.upgradeTo5_5(databaseName);
			
		if (cdbaseCommand.upgradeTo5_7_Needed())
			cdbaseCommand.upgradeTo5_7(databaseName);
			
		if (cdbaseCommand.upgradeTo5_8_Needed())
			cdbaseCommand.upgradeTo5_8(databaseName);

	}

	 private final boolean selectPagesToFlush(boolean newMedia) throws dbexcpException {
        String accessMode = openMode;

		try {
            // Open or create the main database file.
            String dirPath =  getDbProps().getStrValue("database.home");

			File db = fileDatabaseFile.constructDatabaseFile(getDatabaseName(), dirPath);

			//detect read only files (i.e. the permissions are only for reading)
			try {
				// Probes writability by opening read-write and closing at once. A failure, or
				// canWrite reporting false, drops the whole open to "r".
				filePrivilegedAccess.createRandomAccessFile(db, "rw").close();

				if (!filePrivilegedAccess.canWrite(db))
					accessMode = "r";
			}
			catch (IOException t) {
				accessMode = "r";
			}

			int pageSizeK = -1;

			// Have to determine page size in the case of a new db.
			if (newMedia) {
				pageSizeK = getDefaultPageSizeInK();
			}

			fileDatabaseFile dbFile = null;

			try {
				dbFile = filePrivilegedAccess.createDatabaseFile(db, pageSizeK, accessMode, this);
			}
			// Some JVMs reject the 'd' flag with an IllegalArgumentException;
			// fall back to opening the file without it.
			catch (IllegalArgumentException iae) {
				if (accessMode.equals("rwd")) {
					accessMode = "rw";
					openMode = "rw";
					useNewIOSync = false;
					dbFile = filePrivilegedAccess.createDatabaseFile(db, pageSizeK, accessMode, this);
				}
				else
					throw iae;
			}

			// A read-only file on existing media is accepted only when the database was marked
			// read-only beforehand. The open then goes ahead with warning 1030; otherwise error
			// 25040 is thrown. No lock file is taken on this path.
			if (!newMedia && accessMode.equals("r")) {

				// Throw an exception if the media is read-only and the database
				// was not opened read-only. Otherwise, a warning should be raised.
				if (readOnlyMedia == true) {
					readOnlyMedia = true;
					// open database at '____', but may not modify the database.
					dbexcpException dbExcp = new dbexcpException(1030);
					sessionManager.printErrorInfo(dbExcp.toString());
					sessionManager.getCurrentSession().addSQLStatementWarning(dbExcp);
				} else {

					// open database at '____' is not allowed because database is read only.
					dbexcpException dbExcp = new dbexcpException(25040);
					sessionManager.printErrorInfo(dbExcp.toString());

					throw dbExcp;
				}
			}
			else {

				// throw an exception if user is trying to do a read/write access
				// of a db which hasn't been int to ro mode
                if (readOnlyMedia) {
                  dbexcpException dbExcp = new dbexcpException(25041);
                  sessionManager.printErrorInfo(dbExcp.toString());

                  throw dbExcp;
				  }
                else openLockFile(getDatabaseName(), getDbProps().getStrValue("database.home"));
			}

			cacheCtx.setDatabase(dbFile);

			if (!newMedia) {
				// Setup page zero for this database.
				dpagePageZero pageZero = null;
				try{
					// get the Page Zero for the DB.
					dpagePageZeroFactory pzFactory = new dpagePageZeroFactory();
					pageZero = (dpagePageZero) this.getPageZero(0, pzFactory, false);
				} catch (dbexcpException dbE) {
					// Error 90008 means the media was never fully created or was removed during
					// recovery. The file is closed and false is returned so the caller can retry
					// the create instead of failing.
					if (dbE.getErrorCode() == 90008) {
						// Database not fully created or already deleted in recovery.
						// The app could catch this dbExcp and try to create db again till
						// it succeeds.
						dbFile.close();
						return false;
					}
					else
						throw dbE;
				}
				//database is not stale so continue processing. make sure this db version is valid.
				mediaDbVersion = pageZero.getDbVersion();
				// A valid media version lies between 1 and the current software version. Media
				// written by newer software is refused rather than read.
				if ((mediaDbVersion < 1) || (mediaDbVersion > this.getDbVersion())) {
					throw new dbexcpException(76002, new Object[] {String.valueOf(mediaDbVersion)});
				}
				walManager.setLastPre51LogFileNum(pageZero.getLastPre51LogFileNum());

				// Handle interrupted database creation here if necessary.
				int createInProg = pageZero.getDbCreateInProgress();

	            // A value of 1 is what createDatabase stamps into page zero before the catalog
	            // pages exist. An open that finds it treats the database as not created yet: it
	            // closes the file and returns false, and openDatabase passes that false to its
	            // caller.
	            if (createInProg == 1) {
    	            dbFile.close();
    	            pageZero.releasePage();
					return false;
			    } else {
			    	// The page size in page zero overrides the ini value only when the media
			    	// version equals the software version. For example, a stored size of 8 gives
			    	// defaultPageSize = 8 * 1024 = 8192.
			    	if (this.getDbVersion() == this.getMediaDbVersion()){
		    			if (pageZero.getFilePageSize() != this.getDefaultPageSizeInK()){
		    				// set the defaultPageSize according to page zero db zize.
		    				defaultPageSize = pageZero.getFilePageSize() * 1024;
		    			}
		        	}
		        }
	        	// With autoexpire set to "-1", the first open of media that has no stored date (0)
	        	// stamps the process expiration date into page zero. Every open then checks
	        	// against the stored date. Page zero is released on every branch.
	        	String exp = (this.getProcessProps()).getStrValue("autoexpire");
	        	if (exp != null && exp.equals("-1")) {
		        	long authDate = pageZero.getExpirationDate();
		        	if (authDate == 0) {
		        		authDate = this.getExpirationDate();
		        		pageZero.putExpirationDate(authDate);
		        		pageZero.releasePage();
		        	}
		        	else
		        		pageZero.releasePage();
		        	checkExpirationTime(authDate);
	        	} else
	        		pageZero.releasePage();
			}
		}
		catch (IOException ioe) {

			String prefix = ioErrorPrefix("cacheManager: openDatabaseFile");
			sessionManager.printErrorInfo(prefix + ioe.getMessage());

			throw new dbexcpException(50001, ioe.toString());
		}

		// Registers the final page size in K, including any value adopted from page zero above.
		fileIdMapManager.addDefaultPageSize(defaultPageSize/1024);
		return true;
    }

	private void lockDatabaseFile() throws dbexcpException {

		try {
			// tryLock does not block. A null result means another process holds the lock, reported
			// as 2014 just like any failure to lock.
			fileLock = lockFile.getChannel().tryLock();
		} catch(Exception e) {
			throw new dbexcpException(2014);
		}
		if (fileLock == null)
			throw new dbexcpException(2014);
	}

	private void openLockFile(String dbName, String dbDir) throws dbexcpException {

		// The lock file name is lower-cased, matching deleteLckFile and deleteDatabase.
		File db = new File(dbDir, dbName.toLowerCase() + ".lck");
		try {
			if (!filePrivilegedAccess.exists(db))
				filePrivilegedAccess.createNewFile(db);
			lockFile = filePrivilegedAccess.createRandomAccessFile(db, "rw");
		}
		catch (IOException ioe){
			throw new dbexcpException(25419, ioe.getMessage());
		}
		lockDatabaseFile();
	}

	/**
	 * If release or close throws, the fields keep their values and a later call tries again.
	 */
	private void releaseLock() throws dbexcpException{
		if (fileLock != null) {
			try {
				fileLock.release();
				lockFile.close();
			} catch(IOException ioe) {
				throw new dbexcpException(25419, ioe.getMessage());
			}
			fileLock = null;
			lockFile = null;
		}
	}

    private void checkExpirationTime(long authDate) throws dbexcpException {
    	if (System.currentTimeMillis() > authDate)
    		throw new dbexcpException(2012, new Object[] {getProcessProps().getStrValue("expiration")});
    }

    private String ioErrorPrefix(String prefix){

        return prefix + "   IOEXCEPTION: ";
   }

	private void closeDatabaseFiles() throws dbexcpException{

			if (cacheCtx != null){
				cacheCtx.closeDatabaseFiles();
			}
			cacheCtx = null;
	}

	/**
	 * Runs before selectPagesToFlush, so the ini page size set here is later replaced by the page
	 * zero value when it applies. An existing walManager is kept and only re-initialized, which
	 * lets deleteDatabase and reopen reuse it.
	 */
	private void createManagers(boolean newMedia) throws dbexcpException{
		// Get Database ini properties

		this.defaultPageSize = dbProps.getIntValue("database.pagesize");
		this.cacheCtx = new cacheContext(this);
		this.fileIdMapManager = new fileIdMapManager();
		this.ctlManager = new ctlManager(this);
		if (walManager == null) {
			this.walManager = new walManager(this);
		}
		walManager.initialize(newMedia);
		this.ckpointManager = new ckpointManager(this);
		this.recoveryManager = new recoveryManager();
		this.lockManager = new lockManager();
		this.transxnManager = new transxnManager();
		this.defCache = new defCache();
		this.apiCache = new apiCache();
        this.backupManager = new backupManager();
        this.sortStat = new sortStat();
        this.hashStat = new hashStat();
        this.spmgrSpaceManager = new spmgrSpaceManager();
        this.sprelManager = new sprelManager();
		traceLog.openDebugLog();
		this.haManager = new haManager(this);
	}

	private void releaseResources() throws dbexcpException{

		fileIdMapManager = null;

		if (walManager != null)
			walManager.shutdown();

		if (ctlManager != null)
			ctlManager.close();

		closeDatabaseFiles();

		if (haManager != null) {
			haManager.close();
			haManager = null;
		}

		ckpointManager = null;	// database context.
 		recoveryManager = null;	// database context.
		lockManager = null;	// database context.
		transxnManager = null;	// database context.
		defCache = null;		// database context.
		apiCache = null;		// database context.
        backupManager = null;   // database context.
        sortStat = null;
        spmgrSpaceManager = null;
        sprelManager = null;

		if (traceLog != null)
			traceLog.closeDebugLog();
	}

	private void loadSchemaLocale() throws dbexcpException{

		//get the locale information for the POINTBASE schema being opened.
		syscatSchemata schRec = syscatStatic.getSchema("POINTBASE");
		String countryCode = schRec.getCountryCode();
		String languageCode = schRec.getLanguageCode();

		// The flag is set only when the schema has both a country and a language code.
		if (countryCode != null && languageCode != null) {
			systemSchemaHasUnicodeFields = true;
		}
	}

	private dbgaProcessIniProps getProcessProps() {
		return cacheManager.getProcessIniProps();
	}

    private long getExpirationDate() {
        return dbgaMain.getExpirationLong(getProcessProps().getStrValue("expiration"));
    }

	/**
	 * 
	 * Create and start the toolsStatWriter cache monitor for this database
	 * monitor
	 */
	public synchronized void startStatWriter() {
		// A writer runs only with at least one session, on a primary or without HA, and with a
		// positive monitor.interval in minutes. For example, 5 gives 5 * 60 * 1000 = 300000 ms.
		if (statWriter != null || sessionCount <= 0)
			return;
		
		boolean writeMonitorStats = 
				haManager == null ||
				haManager.getHaMode() == haConstants.HA_PRIMARY;

		if (writeMonitorStats == false)
			return;

		// start the cacheMonitor thread.
		int mI = this.getDbProps().getIntValue("monitor.interval");
		long monitorInterval = mI > 0 ? mI * 60 * 1000 : 0L;
		if (monitorInterval == 0)
			return;

		sessionManager sMgr = sessionManager.getSessionManager();
		statWriter = new statWriter(this, monitorInterval, sMgr);
		statWriter.start();
	}

	private synchronized void stopStatWriter() {
		try {
			if (statWriter != null) {
				// turn off writer daemon
				statWriter.setEnabled(false);
				statWriter.interrupt();
				// Waits for the writer to end so that no stats are written after close; failures
				// are only logged.
				statWriter.join();
				statWriter = null;
			}
		} catch (Exception e) {
			this.getTraceLog().printErrorInfo(e.toString());
		}
	}

	/**
	 * Launch a toolsMonitor on this database.
	 * 
	 * @param host The host to be used to communicate with GUI
	 * @param port The port-number to be used to communicate with GUI
	 */
	public synchronized
	void startToolsMonitor(String host, String port){

		if (monitorThread != null || sessionCount <= 0)
			return;

		// connect to the GUI and launch the monitor
		try {
			// Without the monitor class no thread is started; the error is only logged.
			Class.forName("com.taldevex.tools.toolsMonitor");
		}
		catch (ClassNotFoundException e) {
			getTraceLog().printErrorInfo("Cannot load toolsMonitor", e);
			return;									
		}
		monitorThread = new toolsMonitorThread(host, port);
		monitorThread.start();
	}

	private synchronized void stopToolsMonitor() {
		try {
			if (monitorThread != null) {
				// turn off monitor daemon
				monitorThread.setRunning(false);
				monitorThread.interrupt();

				// The monitor thread may stop itself; joining itself would never return.
				if (Thread.currentThread() != monitorThread)
					monitorThread.join();

				monitorThread = null;
			}
		} catch (Exception e) {
			this.getTraceLog().printErrorInfo(e.toString());
		}
	}
}
