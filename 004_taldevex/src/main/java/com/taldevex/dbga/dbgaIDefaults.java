package com.taldevex.dbga;

import java.io.File;

/**
* This module holds interface of global variables with default values for
* the various global properties.
*/
public interface dbgaIDefaults
{
    // Base types sizes in bytes.
    int dbgaSizeOfByte                     = 1;
    /**
     * Widths match the 4-byte integer reads and writes the page structs use, so a page id occupies
     * dbgaSizeOfInt bytes.
     */
    int dbgaSizeOfShort                    = 2;
    int dbgaSizeOfInt                      = 4;
    int dbgaSizeOfLong                     = 8;
    int dbgaSizeOfDouble                   = 8;
    /**
     * Changing this also changes the on-disk layout of every struct that stores a page id.
     */
    int dbgaSizeOfPageId                   = dbgaSizeOfInt;

    // Page ids.
    int PageZero                           = 0;
    /**
     * Fixed page ids at the front of the file: the DCB page is page 1, the free list head page 2,
     * the space bitmap page 3.
     */
    int DCBPageId                          = 1;
    int FLHPageId                          = 2;
    int SCBPageId                          = 3;

    // The name of the backup property file.
    String dbgaPropsFile                    = "PointBase.ini";

    // The backup path where to place the backup file.
    String dbgaPropsPathDefault             = ".;" + File.separator +
                                              "PointBase";



    /**
     * Cache defaults.
     */
    // The home directory for caches.
    String cacheDatabaseHomeKey             = "database.home";
    /**
     * Lower-cased after joining, so the default path is always lower case whatever the separator.
     */
    String cacheDatabaseHomeDefault         = (File.separator +
                                              "PointBase" + File.separator +
                                              "databases").toLowerCase();

    String docsHomeKey                      = "documentation.home";
    /**
     * Unlike the database home default, this path keeps its case.
     */
    String docsHomeDefault                  = File.separator +
                                              "PointBase" + File.separator +
                                              "docs";

    // The page size for caches.
    String cacheDatabasePageSizeKey         = "database.pagesize";
    /**
     * Page size in bytes; every page, the DCB page included, is laid out within this size.
     */
    int cacheDatabasePageSizeDefault        = 4096;

    String logFileSizeKey                   = "log.filesize";
    /**
     * 52428800 bytes is 50 * 1024 * 1024.
     */
    int logFileSizeDefault                  = 52428800; // 50meg

    // The default cache size.
    String cacheSizeKey                     = "cache.size";
    /**
     * Default cache size, used when the cache.size property is absent.
     */
    int cacheSizeDefault                    = 2063;

    // The persister thread interval between checkpoints.
    String cacheCheckPtIntervalKey          = "cache.checkpointinterval";
    /**
     * Seconds between persister checkpoints, which advance the checkpoint LSN held in the DCB
     * page.
     */
    int cacheCheckPtIntervalDefault         = 30; // In seconds.

    // The maximum database file size for the engine.
    long cacheMaxDatabaseFileSize           = 0L;

    // The maximum time the database is valid for the engine.
    long maxTimeDatabaseIsValid             = 0L;

     /**
     * Sort defaults.
     */
    // The default sort memory size.
    String sortMemorySizeKey                = "sort.size";
    /**
     * Used when the sort.size property is not set.
     */
    int sortMemorySizeDefault               = 2048;



     /**
     * Crypto defaults.
     */
    // The crypto's key.
    String cryptoKeyDatabaseKey             = "crypto.databaseKey";
    /**
     * Placeholder text; the value is meant to be replaced through the crypto.databaseKey property.
     */
    String cryptoKeyDatabaseDefault         = "CHANGE_ME_DATABASE_KEY";

    // The database crypto algorithm.
    String cryptoDBCryptoAlgorithm          = "crypto.databaseAlgorithm";
    String cryptoDBCryptoAlgorithmDefault   = "<none>";

    // The Crypto's key for communication streams.
    String cryptoKeyCommunicationKey        = "crypto.communicationKey";
    /**
     * Placeholder text, overridden through the crypto.communicationKey property.
     */
    String cryptoKeyCommunicationDefault    = "CHANGE_ME_COMMUNICATION_KEY";

    // The communication streams crypto algorithm.
    String cryptoCommCryptoAlgorithm        = "crypto.communicationAlgorithm";
    String cryptoCommCryptoAlgorithmDefault = "<none>";

    // The communication streams crypto algorithm enabled.
    String cryptoCommCryptoAlgorithmEnabled = "crypto.communication";
    boolean cryptoCommCryptoAlgorithmEnabledDefault = true;



     /**
     * Block defaults.
     */
    // The fetch block size.
    String fetchBlockSizeKey                 = "fetch.blocksize";
    /**
     * Default fetch block size when fetch.blocksize is unset.
     */
    int fetchBlockSizeDefault                = 100;

    // The avoid duplicate index flag.
    String indexAvoidDuplicateIndex          = "index.avoidDuplicateIndex";
    /**
     * Off by default.
     */
    boolean indexAvoidDuplicateDefault       = false;

    // The online server port number.
    String netPortNumberKey                  = "server.port";
    /**
     * Default port for the network server.
     */
    int netPortNumberDefault                 = 9092;

    // The bulk mode default buffer size.
    String bulkModeBufferSizeKey             = "bulk.size";
    /**
     * Default buffer size for bulk mode.
     */
    int bulkModeBufferSizeDefault            = 100;

    // The maximum number of locks.
    String lockMaxCountKey                   = "locks.maxCount";
    /**
     * Default lock count limit when locks.maxCount is unset.
     */
    int lockMaxCountDef                      = 2000;

    // The lock timeout for a session.
    String lockTimeoutKey                    = "locks.timeout";
    /**
     * Default lock timeout for a session.
     */
    int lockTimeoutDef                       = 60;

    // The maximum number of connection that the engine will allow.
    String apiMaxConnectionCountKey          = "max.connections";
    /**
     * Default connection limit, zero.
     */
    int apiMaxConnectionCountDef             = 0;



    /**
     * Miscellaneaous defaults.
     */
    // Replication enabled flag, true by default.
    String flagsReplicationEnabledKey        = "replication.enabled";
    /**
     * Replication is on unless the property turns it off.
     */
    boolean flagsReplicationEnabledDef       = true;

    // Enable / Disable replication log
    String replicationLog                    = "replication.log";
    /**
     * The replication log is off by default.
     */
    boolean replicationLogDefault            = false;

    // Security enabling flag for SQL layer, by default true.
    String securityEnabledKey                = "SQLSecurity.enabled";
    /**
     * The default for the SQLSecurity.enabled key; the name lacks the Default suffix the other
     * defaults use.
     */
    boolean securityEnabled                  = true;

    //The default language and country for the locale of the DB.
    String localeLanguageKey                 = "locale.language";
    /**
     * Null, so no language is fixed by default.
     */
    String localeLanguageDefault             = null;

    String localeCountryKey                  = "locale.country";
    /**
     * Takes the language default, so it is null too.
     */
    String localeCountryDefault              = localeLanguageDefault;

    //The flag to apply locale rules for string comparisons.
    String localeSensitiveKey                = "locale.sensitive";
    /**
     * By default string comparisons do not apply locale rules.
     */
    boolean localeSensitiveDefault           = false;

    //The flag to force the database to write the transaction logs
    //immediately upon commit.
    String logForceWrite                     = "log.forcewrite";
    /**
     * By default logs are not forced to disk on every commit.
     */
    boolean logForceWriteDefault             = false;

    //Debugging flag to write out debug messages into a log file
    //NOTE: this only needs to be used when debugging the system.
    String debugLogKey                       = "debug.log";
    /**
     * Debug logging is off by default.
     */
    boolean debugLogDefault                  = false;

    String debugLogSize                      = "debug.logSize";
    /**
     * Default debug log size limit, 200,000,000.
     */
    int debugLogSizeDefault                  = 200000000;

    // Catalog extensions enabled
    String externalCatalog                   = "external.catalog";
    /**
     * Catalog extensions are on by default.
     */
    boolean externalCatalogDefault           = true;

    // Default transaction isolation level for the DB.
    String transactionIsolationLevelKey      = "transaction.isolationlevel";
    /**
     * Read committed is the default isolation level.
     */
    String transactionIsolationLevelDefault  = "TRANSACTION_READ_COMMITTED";

    // Size of the sql text cache.
    String sqlCachingSize                    = "SQLCaching.size";
    /**
     * Size of the SQL text cache.
     */
    int sqlCachingSizeDefault                = 50;

    // Stream size check flag.
    String streamCheckEnable                 = "stream.checksize";
    /**
     * Stream size checking is on by default.
     */
    boolean streamCheckDefault               = true;

    // Page reservation in percentage.
    String tablePageReserve                  = "table.pageReserve";
    /**
     * Percentage of each table page held in reserve; 15 of a 4096-byte page is about 614 bytes.
     */
    int tablePageReserveDefault              = 15;


}
