/*
 * Holds shared constants for the engine: reserved page ids, property scope codes, and for each
 * setting read from the ini file a key string paired with a default value. Classes implement the
 * interface to use these names unqualified, as dbexcpException does. databaseTraceLog reads
 * database.home, debug.log, debug.logSize and debug.logLevel through dbgaDatabaseIniProps.
 */
package com.taldevex.dbga;

import java.io.File;

/**
 * Interface fields are implicitly public static final, so the explicit modifiers on some entries
 * change nothing.
 */
public interface dbgaConstants
        extends dbgaIBasicDefaults {


    int dbgaSizeOfPageId = 4;

    // Reserved page ids
    static final int PageZero = 0;
    /**
     * These reserved ids follow PageZero as 1, 2 and 3, so ordinary pages must not take ids 0 to
     * 3.
     */
    static final int DCBPageId = 1;
    static final int FLHPageId = 2;
    static final int SCBPageId = 3;

    int sessionProperty = 1;
    int databaseProperty = 2;
    int processProperty = 3;
    /**
     * externalized is a boxed Integer while internalOnly is a primitive int. Comparing
     * externalized with == against another Integer built with the same value 1 is false, so it
     * needs equals or unboxing.
     */
    static final Integer externalized = new Integer(1);
    static final int internalOnly = 2;

    // The name of the Ini File.
    String dbgaPropsFile = "AcmeDb.ini";

    //-----------------------------------------------------------------------
    //  Items that can be set through the ini file.
    //-----------------------------------------------------------------------

    // Default Home Paths
    String dbgaPropsPathDefault = new StringBuffer()
            .append(".;")
            .append(File.separator)
            .append("AcmeDb")
            .toString();

    /**
     * databaseTraceLog places both its debug and error log files in the directory read for this
     * key.
     */
    String cacheDatabaseHomeKey = "database.home";
    /**
     * Built once at class initialization with the platform separator, then lower-cased as a whole
     * string.
     */
    String cacheDatabaseHomeDefault = new StringBuffer()
            .append(File.separator)
            .append("AcmeDb")
            .append(File.separator)
            .append("databases")
            .toString()
            .toLowerCase();

    String walDirKey = "database.logdir";
    /**
     * A null default means the setting has no value unless the ini file gives one.
     */
    String walDirDefault = null;

    String docsHomeKey = "documentation.home";
    String docsHomeDefault = new StringBuffer()
            .append(File.separator)
            .append("AcmeDb")
            .append(File.separator)
            .append("docs")
            .toString();


    String cacheDatabasePageSizeKey = "database.pagesize";
    int cacheDatabasePageSizeDefault = 4096;

    String logFileSizeKey = "log.filesize";
    /**
     * 52428800 is 50 × 1024 × 1024.
     */
    int logFileSizeDefault = 52428800;

    String cacheSizeKey = "cache.size";
    int cacheSizeDefault = 6007;

    String cacheCheckPtIntervalKey = "cache.checkpointinterval";
    int cacheCheckPtIntervalDefault = 30;

    String cacheSyncWriteKey = "cache.syncwrite";
    boolean cacheSyncWriteDefault = false;

    String conPoolSizeKey = "conpool.size";
    int conPoolSizeDefault = 10;


    long maxTimeDatabaseIsValid = 0L;


    // Sort Memory
    String sortMemorySizeKey = "sort.size";
    /**
     * 8192 is 8 × 1024, the same as the hash memory default below.
     */
    int sortMemorySizeDefault = 8192;

    String hashMemorySizeKey = "hash.size";
    int hashMemorySizeDefault = 8192;

    String cryptoDBEnabled = "crypto.databaseEnabled";
    boolean cryptoDBEnabledDefault = false;

    String cryptoKeyDatabaseKey = "crypto.databaseKey";
    String cryptoKeyDatabaseDefault = "DATABASE_KEY_PLACEHOLDER";

    String cryptoDBCryptoAlgorithm = "crypto.databaseAlgorithm";
    String cryptoDBCryptoAlgorithmDefault = "<none>";

    String cryptoCommunicationEnabledKey = "crypto.communicationEnabled";
    boolean cryptoCommunicationEnabled = false;

    String cryptoKeyCommunicationKey = "crypto.communicationKey";
    String cryptoKeyCommunicationDefault = "COMMUNICATION_KEY_PLACEHOLDER";

    String cryptoCommCryptoAlgorithm = "crypto.communicationAlgorithm";
    String cryptoCommCryptoAlgorithmDefault = "<none>";

    String fetchBlockSizeKey = "fetch.blocksize";
    int fetchBlockSizeDefault = 100;

    String flagsReplicationEnabledKey = "replication.enabled";
    boolean flagsReplicationEnabledDef = true;

    String netPortNumberKey = "server.port";
    int netPortNumberDefault = 9092;

    String lockMaxCountKey = "locks.maxCount";
    int lockMaxCountDef = 2000;

    String lockTimeoutKey = "locks.timeout";
    int lockTimeoutDef = 60;

    String lockDisableKey = "locks.disable";
    boolean lockDisableDef = false;

    String replicationLog = "replication.log";
    boolean replicationLogDefault = false;

    String securityEnabledKey = "SQLSecurity.enabled";
    boolean securityEnabled = true;

    String localeLanguageKey = "locale.language";
    String localeLanguageDefault = null;

    String localeCountryKey = "locale.country";
    /**
     * This copies localeLanguageDefault, so both locale defaults are null.
     */
    String localeCountryDefault = dbgaConstants.localeLanguageDefault;


    String logSyncAtCommit = "log.syncatcommit";
    boolean logSyncAtCommitDefault = false;

    /**
     * When this is true, databaseTraceLog opens the debug log as soon as it is constructed.
     */
    String debugLogKey = "debug.log";
    boolean debugLogDefault = false;

    /**
     * databaseTraceLog reads this as maxLogSize, the character budget after which the debug log is
     * moved to its save file.
     */
    String debugLogSize = "debug.logSize";
    int debugLogSizeDefault = 200000000;

    /**
     * A message is written when its level is at most this value, so a level of 1 admits messages
     * at levels 0 and 1.
     */
    String debugLogLevel = "debug.logLevel";
    int debugLogLevelDefault = 1;
    
    String transactionIsolationLevelKey = "transaction.isolationlevel";
    String transactionIsolationLevelDefault = "TRANSACTION_READ_COMMITTED";

    String sqlCachingSize = "SQLCaching.size";
    int sqlCachingSizeDefault = 50;

    String streamCheckEnable = "stream.checksize";
    boolean streamCheckDefault = true;   // check the size

    String streamUseLength = "stream.uselength";
    boolean streamUseLengthDefault = false;   // don't use the length

    String tablePageReserve = "table.pageReserve";
    int tablePageReserveDefault = 15;

    String recoveryIgnoreError = "recovery.ignoreError";
    boolean recoveryIgnoreErrorDefault = false;

    String triggerMaxRecursionLevel = "trigger.maxRecursionLevel";
    int triggerMaxRecursionLevelDefault = 16;

    String cursorHoldAcrossCommit = "cursor.holdAcrossCommit";

    boolean cursorHoldAcrossCommitDefault = false;

    String tableOrganization = "table.organization";

    String tableOrganizationDefault = "INDEX";  // index organized default

    String connectionConvertUserInfoToUppercase = "connection.convertUserInfoToUppercase";
    boolean connectionConvertUserInfoToUppercaseDefault = true;

    String highWaterMark = "cache.hwm";
    /**
     * The high-water default of 97 is above the low-water default of 85, so the gap between them
     * is 12.
     */
    int highWaterMarkDefault = 97;

    String lowWaterMark = "cache.lwm";
    int lowWaterMarkDefault = 85;


    String pbembeddedLicense = "pbembedded.lic";
    String pbembeddedLicenseDefault = null;

    String updStatsEnable = "updateStatistics.enable";
    boolean updStatsEnableDefault = false;

    String databaseSizeKey = "database_size";
    // for a restricted copy the database size is restricted
    int databaseSizeDef = 0;


    String databaseAuditKey = "database.audit";
    // when set true the audit functionality is enabled
    boolean databaseAuditDef = false;


    String applicationContextKey = "application.context";
    String applicationContextDef = null;

    String pbembeddedSearchPath = "pbembedded.searchPath";
    String pbembeddedSearchPathDefault = null;

}
