package com.taldevex.dbga;

import java.io.File;
import java.util.Locale;

/**
 * This interface is serves as a collection point for core configuration
 * settings of PointBase.
 *
 * Constant namings conventions are: $(xxxKey) for the property key and
 * $(xxxDefault) for its default value.
 */
public
interface dbgaConfigConstants extends dbgaIBasicDefaults {


	/**
	 * Size of a page id.
	 */
	final static int dbgaSizeOfPageId = 4;

	/**
	 * Fixed page ids of the database file layout; the cache size must hold the DCB, FLH and SCB
	 * pages.
	 */
	final static int PageZero       = 0;
	final static int DCBPageId 		= 1;
	final static int FLHPageId     	= 2;
	final static int SCBPageId  	= 3;


 	/**
 	 * Flag with session property values
 	 */
 	final static int sessionProperty 	= 1;
 	/**
 	 * Scope flags telling whether a property belongs to a session, a database or the process.
 	 */
 	final static int databaseProperty	= 2;
 	final static int processProperty 	= 3;


 	/**
 	 * This is the PointBase 'define' of what is an external property. Note
 	 * that it must be different from internalOnly.
 	 */
 	final static Integer externalized 	= new Integer(1);
 	/**
 	 * Must differ from externalized, since the two values are compared to tell property kinds
 	 * apart.
 	 */
 	final static int       internalOnly = 2;



	/**
	 * PointBase Core properties file on disk.
	 */
 	final static String dbgaPropsFile						= "PointBase.ini";
	final static String dbgaPropsPathDefault				= "";

	/**
	 * default path setting for Pointbase databases home (lower case).
	 */
	final static String cacheDatabaseHomeKey				= "database.home";
	/**
	 * Lowercased with the ENGLISH locale so the path matches keys and values lowercased elsewhere
	 * regardless of the default locale; for example a slash separator gives
	 * "/pointbase/databases".
	 */
	final static String cacheDatabaseHomeDefault 			= (File.separator +
																"PointBase" + File.separator +
																"databases").toLowerCase(Locale.ENGLISH);

	/**
	 * Default path setting for Pointbase log home.
	 */
	final static String walDirKey							= "database.logdir";
	/**
	 * A null default leaves the log directory unset, so readers must handle null.
	 */
	final static String walDirDefault	= 	null;


	/**
	 * Default path setting for PointBase documentation.
	 */
	final static String docsHomeKey							= "documentation.home";
	final static String docsHomeDefault 					= File.separator +
																"PointBase" + File.separator +
																"docs";

	/**
	 * Page size in bytes for database files.
	 */
	final static String cacheDatabasePageSizeKey	   	 	= "database.pagesize";
	/**
	 * dbgaIniProps rounds database.pagesize down to a multiple of 1024 when read, so 4096 survives
	 * unchanged.
	 */
	final static int cacheDatabasePageSizeDefault 		 	= 4096; // in bytes.

	/**
	 * LOG File Size, default 50 MB.
	 */
	final static String logFileSizeKey					= "log.filesize";
	/**
	 * 50 MB is 50 * 1024 * 1024 = 52428800 bytes.
	 */
	final static int    logFileSizeDefault 				= 52428800;


	/**
	 * CACHE_SIZE defines the number of
	 * pages in the PointBase.ini. Should be big enough to
	 * hold DCB page, FLH page, and SCB page
	 */
	final static String cacheSizeKey						= "cache.size";
	/**
	 * Counted in pages, not bytes; with 4096-byte pages this is about 24 MB.
	 */
	final static int cacheSizeDefault 					 	= 6007;


	/**
	 * cache checkpoint interval
	 */
	final static String cacheCheckPtIntervalKey				= "cache.checkpointinterval";
	/**
	 * Given in seconds.
	 */
	final static int cacheCheckPtIntervalDefault 		 	= 30; 					// 30 seconds.


	/**
	 * Write out pages to disk synchronously.
	 */
	final static String cacheSyncWriteKey	 				= "cache.syncwrite";
	final static boolean cacheSyncWriteDefault 			 	= false;


	/**
	 * Max numbers of 'dirty' pages allowed to flush before start a checkpoint log
	 * record into the log file.
	 */
	final static String ckptMaxPagesToFlushKey				= "checkpoint.maxdirtypagestoflush";
	/**
	 * Number of dirty pages, not bytes.
	 */
	final static int    ckptMaxPagesToFlushDefault		    = 300;


	/**
	 * Max numbers of log files before a checkpoint flush.
	 */
	final static String ckptLogFilesThresholdKey			= "checkpoint.maxlogfilesbeforeflush";
	/**
	 * Count of log files.
	 */
	final static int    ckptLogFilesThresholdDefault		= 10;

	/**
	 * Size to use for the connection pool.
	 */
	final static String conPoolSizeKey				= "conpool.size";
	final static int conPoolSizeDefault				= 10;

	/**
	 * Flag to indicate when database can be validated.
	 */
	final static long maxTimeDatabaseIsValid       = 0;

    /**
     * Sort memory usage.
     */
    final static String sortMemorySizeKey = "sort.size";
    /**
     * Kept as int; string values read through getIntValue may use k, m or g suffixes.
     */
    final static int    sortMemorySizeDefault  = 8192;

    /**
     * Hash memory usage.
     */
    final static String hashMemorySizeKey = "hash.size";
    final static int    hashMemorySizeDefault  = 8192;


	//------------------------------------------------------------------------------------
	// EncryptAlgoritm
	//-------------------------------------------------------------------------------------
	/**
	 * Flag for database. This is the default definition for data encyption while
	 * at rest.
	 */
	final static String cryptoDBEnabled						= "crypto.databaseEnabled";
	final static boolean cryptoDBEnabledDefault 			= false; // 'not enabled' by default

	/** 
	 * Database encyptiokn key.
	 */
	final static String cryptoKeyDatabaseKey 				= "crypto.databaseKey";
	/**
	 * A placeholder text, not a real key.
	 */
	final static String cryptoKeyDatabaseDefault 			= "<database-key>";

	/**
	 * Database encryption algorithm.
	 */
	final static String cryptoDBCryptoAlgorithm				= "crypto.databaseAlgorithm";		 
	final static String cryptoDBCryptoAlgorithmDefault 		= "<none>";

	/**
	 * Flag for encrypting communication.
	 */
	final static String cryptoCommunicationEnabledKey		= "crypto.communicationEnabled";
	/**
	 * Unlike the other flags, the default has no Default suffix in its name.
	 */
	final static boolean cryptoCommunicationEnabled			= false; // 'not enabled' by default

	/**
	 * Communication encryption key.
	 */
	final static String cryptoKeyCommunicationKey 			= "crypto.communicationKey";
	final static String cryptoKeyCommunicationDefault 		= "<communication-key>";

	/**
	 * Communication encryption algorithm.
	 */
	final static String cryptoCommCryptoAlgorithm			= "crypto.communicationAlgorithm";
	final static String cryptoCommCryptoAlgorithmDefault 	= "<none>";


	//------------------------------------------------------------------------------------
	// Transfer block size
	//-------------------------------------------------------------------------------------
	/**
	 * Network transfer block size
	 */
    final static String fetchBlockSizeKey					= "fetch.blocksize";
    /**
     * Counted in rows per fetch block.
     */
    final static int    fetchBlockSizeDefault				= 100;


	//------------------------------------------------------------------------------------
	// Flags
	//-------------------------------------------------------------------------------------
	final static String flagsReplicationEnabledKey			= "replication.enabled";
	final static boolean flagsReplicationEnabledDef			= true; 		 	// enabled by default.

	final static String netPortNumberKey					= "server.port";
	/**
	 * Default TCP port the server listens on.
	 */
	final static int	netPortNumberDefault				= 9092;

	/**
	 * Locks.
	 */
	final static String lockMaxCountKey						= "locks.maxCount";
	/**
	 * Number of locks, not bytes.
	 */
	final static int	lockMaxCountDef						= 2000;	// 2000 locks by default

	final static String lockTimeoutKey						= "locks.timeout";
	/**
	 * Given in seconds.
	 */
	final static int	lockTimeoutDef						= 60;	// 60 secs. by default

	final static String lockDisableKey						= "locks.disable";
	final static boolean lockDisableDef						= false;


	/**
	 * Replication log flag.
	 */
	final static String replicationLog						= "replication.log";
	final static boolean replicationLogDefault				= false;

	final static String securityEnabledKey					= "SQLSecurity.enabled";
	/**
	 * Security checks are on unless the property turns them off.
	 */
	final static boolean securityEnabled					= true;			 	// enabled by default.

	final static String localeLanguageKey					= "locale.language";
	final static String localeLanguageDefault 				= null;

	final static String localeCountryKey 					= "locale.country";
	/**
	 * Country falls back to the language default, so both are null by default.
	 */
	final static String localeCountryDefault 				= localeLanguageDefault;

	/**
	 * This indicates wether the log should be 'sync' at commit.
	 */
	final static String logSyncAtCommit	 			 		= "log.syncatcommit";
	final static boolean logSyncAtCommitDefault 			= false;

	/**
	 * Enable/disable log
	 */
    final static String debugLogKey							= "debug.log";
    final static boolean debugLogDefault						= false;

	/**
	 * SIZE (in bytes) for debug log.
	 */
    final static String debugLogSize						= "debug.logSize";
    /**
     * 200000000 bytes is decimal 200 MB, not 200 * 1024 * 1024.
     */
    final static int debugLogSizeDefault					= 200000000; // 200 MB.

	/**
	 * DEBUG_LOG_LEVEL
	 */
    final static String debugLogLevel						= "debug.logLevel";
    /**
     * Level used for debug output when debug.log is on.
     */
    final static int debugLogLevelDefault					= 1;

    /**
     * Monitor settings.
     */
    final static String monitorDisplayKey					= "monitor.display";
    final static boolean monitorDisplayDefault				= false;

    final static String monitorIntervalKey					= "monitor.interval";
   	/**
   	 * Zero as the default interval.
   	 */
   	final static int monitorIntervalDefault					= 0;

	final static String monitorRetentionPeriodKey			= "monitor.retentionPeriod";
   	/**
   	 * Retention period default.
   	 */
   	final static int monitorRetentionPeriodDefault			= 7;

	/**
	 * Default transaction isolation level.
	 */
	final static String transactionIsolationLevelKey		= "transaction.isolationlevel";
	/**
	 * Stored as the JDBC constant name in text form, not its int value.
	 */
	final static String transactionIsolationLevelDefault	= "TRANSACTION_READ_COMMITTED";

	/**
	 * SQL Caching size
	 */
	final static String sqlCachingSize				 		= "SQLCaching.size";
	/**
	 * Number of cached SQL statements.
	 */
	final static int    sqlCachingSizeDefault	 			= 50;

	/**
	 * enable check for length of LOB objects during retrieval.
	 */
	final static String streamCheckEnable	 				= "stream.checksize";
	final static boolean streamCheckDefault 				= true;

	/**
	 * enable using of LOB length versus EOD marker.
	 */
	final static String streamUseLength		 				= "stream.uselength";
	final static boolean streamUseLengthDefault 			= false;

	/**
	 * Percent of reserve pages (per per table).
	 */
	final static String tablePageReserve  					= "table.pageReserve";
	/**
	 * Percent, so valid values lie from 0 to 100.
	 */
	final static int tablePageReserveDefault  				= 15;

	/**
	 * Flag to ignore recovery errors.
	 */
	final static String recoveryIgnoreError	 				= "recovery.ignoreError";
	final static boolean recoveryIgnoreErrorDefault 		= false;

	/**
	 * Skip recovery process altogether.
	 */
	final static String recoverySkip						= "recovery.skip";
	final static boolean recoverySkipDefault				= false;

	/**
	 * This flags allows suppressing page zero checks.
	 */
	final static String suppressPageZeroChecks				= "database.suppressPageZeroChecks";
	final static boolean suppressPageZeroChecksDefault		= false;

	/**
	 * Trigger maximum recursion level.
	 */
	final static String triggerMaxRecursionLevel			= "trigger.maxRecursionLevel";
	final static int triggerMaxRecursionLevelDefault		= 16;

	/**
	 * Cursor holdsability across commit.
	 */
	final static String cursorHoldAcrossCommit			 	= "cursor.holdAcrossCommit";
	final static boolean cursorHoldAcrossCommitDefault 	 	= false;

	/**
	 * How to organize table.
	 */
	final static String tableOrganization			 	 	= "table.organization";
	final static String tableOrganizationDefault	 	 	= "INDEX";

	/**
	 * Convert the user info from the connection to uppercase.
	 */
	final static String connectionConvertUserInfoToUppercase = "connection.convertUserInfoToUppercase";
	final static boolean connectionConvertUserInfoToUppercaseDefault = true;

	/**
	 * High Water Mark
	 * default high water mark value for the cache
	 */
	final static String highWaterMark	 					= "cache.hwm";
	/**
	 * Percent of the cache; must stay above the low water mark.
	 */
	final static int highWaterMarkDefault  					= 97;

	/**
	 * Low Water Mark.
	 * default low water mark value for the cache
	 */
	final static String lowWaterMark	 					= "cache.lwm";
	/**
	 * Percent of the cache; must stay below the high water mark.
	 */
	final static int lowWaterMarkDefault  					= 85;

	/**
	 * The embedded license file.
	 */
	final static String pbembeddedLicense					= "pbembedded.lic";
	final static String pbembeddedLicenseDefault			= null;

	/**
	 * Auto update statistics
	 */
	final static String updStatsEnable	 				= "updateStatistics.enable";
	final static boolean updStatsEnableDefault 			= false; 	// 'not enabled' by default

	/**
	 * Unlike other keys this one uses an underscore.
	 */
	final static String databaseSizeKey	 					= "database_size";
	final static int databaseSizeDef  						= 0;

	final static String databaseAuditKey		 			= "database.audit";
	final static boolean databaseAuditDef  					= false;
	
	final static String applicationContextKey		 		= "application.context";
	final static String applicationContextDef  				= null;

	final static String pbembeddedSearchPath 				= "pbembedded.searchPath";
	final static String pbembeddedSearchPathDefault 		= null;


	// High Availability properties
	final static String haEnableKey							= "ha.enable";
	final static boolean haEnableDefault					= false;

	final static String haForceKey							= "ha.force";
	final static boolean haForceDefault						= false;

	final static String haHostAKey							= "ha.hostA";
	final static String haHostBKey							= "ha.hostB";

	final static String haPortKey							= "ha.port";
	/**
	 * Distinct from the server port default of 9092.
	 */
	final static int haPortDefault 							= 9090;

	final static String haUserExitKey						= "ha.userExit";

	final static String haSwitchKey							= "ha.switch";
	final static boolean haSwitchDefault					= false;


}
