/*
 * Holds the engine's configuration settings in one process-wide instance and in per-thread copies,
 * and reads, writes and describes them by string key. A static initializer builds the global
 * instance, fills it from an ini file found through a system property or the working directory,
 * then lets JVM system properties named after the listed keys override the file values.
 * setProperty parses text values (sizes with k/m/g suffixes, booleans such as yes/off) and
 * dispatches to private setters, while getProperty, getPropertyList and saveProperties turn
 * settings back into key=value text. getLocaldbgaProperties copies many global fields into a new
 * instance and binds it to the calling thread, where getCurrentdbgaProperties finds it. License
 * values come from a separate Properties object handed in through setLicenseProperties.
 */
package com.taldevex.dbga;

import com.taldevex.crypto.CipherFactory;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.file.FileUtils;
import com.taldevex.i18n.i18nManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
* Configuration properties of the database engine, kept globally and per thread.
*/
public class dbgaProperties implements dbgaConstants, dbexcpConstants
{
	/**
	 * The initial values in these fields are what every new instance starts with; getPropertyList
	 * and getPropertyDescription repeat many of them as literals, so a changed default must be
	 * changed there too or saved and described defaults drift apart.
	 */
	private int cacheSize 					= 6007;
	private int cacheCheckPointInterval 			= 30;
	private boolean cacheSyncWrite				= false;
	private int conPoolSize 				= 10;
	private int sortSize 					= 8192;
	private int hashSize 					= 8192;
	private int pageSize 					= 4096;
	private int fetchBlockSize				= 100;
	private int netPortNumber				= 9092;
	private int lockMaxCount				= 2000;
	private int lockTimeout					= 60;
	private boolean lockDisable				= false;
	/**
	 * Starts from the interface constant and changes only in setloadPropertiesFromFile.
	 */
	private String propertiesFilePath			= this.dbgaPropsPathDefault;
	private String databaseHome 			= cacheDatabaseHomeDefault;
	private String embeddedLicense			= pbembeddedLicenseDefault;
	private String docsHome 				= docsHomeDefault;
	private String keyDatabaseEncryption 			= "DATABASE_KEY_PLACEHOLDER";
	private String databaseCryptoAlgorithm 			= "<none>";
	private String keyCommunicationEncryption 		= "COMMUNICATION_KEY_PLACEHOLDER";
	private String communicationCryptoAlgorithm 		= "<none>";

	private String  localeLanguage							= localeLanguageDefault;
	private String  localeCountry							= localeCountryDefault;
	private String  transactionIsolationLevelString			= "TRANSACTION_READ_COMMITTED";
	private String searchPath = pbembeddedSearchPathDefault;
	/**
	 * Static flags used as default values and in setProperty's return test; they are not final, so
	 * changing one at runtime changes both uses.
	 */
	private static boolean defaultTrue 						= true;
	private static boolean defaultFalse 					= false;

	private boolean replicationEnabled = defaultTrue;
	private boolean securityEnabled = defaultTrue;
	private boolean replicationLog = defaultFalse;
	private boolean logSyncAtCommit = defaultFalse;
	private boolean debugLog 						= defaultFalse;
	/**
	 * setDebugLogSize ignores any value below 1,000,000, so this field never drops under that
	 * floor through setProperty.
	 */
	private int debugLogSize						= 200000000;
	private int debugLogLevel 					= 1 ;
	
	/**
	 * Equals 50 * 1024 * 1024, the same number parseSize gives for "50m"; setLogFileSize keeps it
	 * at least ten times the page size.
	 */
	private int logFileSize					= 52428800;

	private boolean streamCheckEnabled	= defaultTrue;
	private boolean streamUseLength		= defaultFalse;

	private int sqlCachingSize			= 50;
	
	/**
	 * setTablePageReserve only accepts 0..99, so this stays within that range.
	 */
	private int tablePageReserve        = 15;
	
	private boolean recoveryIgnoreError = defaultFalse;
	
	private int triggerMaxRecursionLevel = 16;
	
	private boolean cursorHoldAcrossCommit = defaultFalse;

	/**
	 * Every key passed to setProperty lands here lowercased with its raw text value, recognised or
	 * not, and the map is copied into each per-thread instance.
	 */
	private Hashtable newKeyValues = new Hashtable(); 

	/**
	 * Bundle name that getPropertyDescription hands to i18nManager for every lookup.
	 */
	private static String resourceName = "com.taldevex.resource.resourcedbgaProperties";

	private String tableOrganization = "INDEX";
	/**
	 * No key in setProperty or setupProcessBasedINIParams changes the two watermarks, so callers
	 * always read these initial values.
	 */
	private int highWaterMark = 97;
	private int lowWaterMark = 85;
	private boolean connectionConvertUserInfoToUppercase = true;
	/**
	 * Starts empty, so the license getters return null or 0 until setLicenseProperties supplies
	 * real values.
	 */
	private Properties licenseProperties = new Properties();
	private boolean updStatsEnable = false;

	/**
	 * Once true, setupProcessBasedINIParams stops applying anything; nothing shown sets it back to
	 * false.
	 */
	private static boolean globalReady = false;
	/**
	 * The single shared instance built in the static block and returned by
	 * getGlobaldbgaProperties.
	 */
	private static dbgaProperties globalInstance;
	static 
	{
		System.out.println("static members init in dbgaProperties");
		// The instance is built before any file is read, so every key the file or system
		// properties leave unset keeps its field default.
		globalInstance = new dbgaProperties();
		String propertiesFileName;
		String propertiesFileNameLowerCase;

		propertiesFileName = "PointBase.ini";
		// The lowercased name serves both as the system property that may name another path and as
		// the fallback file in the working directory.
		propertiesFileNameLowerCase= propertiesFileName.toLowerCase();
		String ignoreCase = System.getProperty(propertiesFileNameLowerCase); 
		File f = null;
		// An absent or empty system property means the lowercased name is used relative to the
		// current working directory.
		if (ignoreCase==null || ignoreCase.equals("")) {
			f = new File(propertiesFileNameLowerCase);
		} else {
			f = new File(ignoreCase);
			// A named path that does not exist falls back to the working-directory file rather
			// than failing.
			if (!f.exists()) {
				f = new File(propertiesFileNameLowerCase);
			}
		}


		// A missing or unreadable file is ignored by loadProperties, so startup carries on with
		// the defaults.
		globalInstance.loadProperties(f);
		// see if any individual properties are specified
		Object [] properties = getPropertyList();
		// System properties are applied after the file, so they win. Lookup uses each listed key
		// in its exact case; keys absent from getPropertyList, such as hash.size, cache.syncwrite,
		// locks.disable or replication.log, cannot be set this way.
		for (int i=0;i < properties.length;     i++)
		{
			// getPropertyList pads its table with null rows, which must be skipped before casting.
			if (properties[i] != null){
				String propName = (String)(((Object[])properties[i])[0]);
				String propValue = System.getProperty(propName);
				if (propValue != null) {
					// Passing true means an unrecognised key still returns true, though every
					// listed key is recognised anyway.
					globalInstance.setProperty(propName, propValue, true);
				}
			}	
		}
	}

	/**
	 * Marks the global settings final for setupProcessBasedINIParams; from here on that method
	 * ignores every call.
	 */
	public static void setGlobaldbgaPropertiesReady(){
			{
				System.out.println("dbgaProperties: all global properties are set");
				globalReady = true;
			}
	}
		
	/**
	 * Handles only seven keys, compared case-insensitively, using the same parsers as setProperty;
	 * unlike setProperty it does not record the pair in newKeyValues, gives no result, and
	 * silently ignores any other key.
	 */
	public void setupProcessBasedINIParams(String propName, String propValue){
		if (!globalReady){
			// applied only while the global properties are not yet marked ready
			System.out.println("dbgaPropertied: process based properties are bing set key "+ propName +" value "+propValue);
			if (propName.equalsIgnoreCase("connection.convertUserInfoToUppercase"))
				setConnectionConvertUserInfoToUppercase(parseBoolean(propValue));
			else if (propName.equalsIgnoreCase("cache.checkpointinterval"))
				setCheckPointInterval(parseSize(propValue));
			else if (propName.equalsIgnoreCase("cache.size"))
				setCacheSize(parseSize(propValue));
			else if (propName.equalsIgnoreCase("database.home"))
				setDatabaseHome((String)propValue);
			else if (propName.equalsIgnoreCase("documentation."+"home"))
				setDocsHome(propValue);
			else if (propName.equalsIgnoreCase("server.port"))
				setNetPortNumber(parseSize(propValue));
			else if (propName.equalsIgnoreCase("pbembedded.lic"))
				setEmbeddedLicense(propValue);
		}
	}

	/**
	 * The new instance copies many global fields, but cacheCheckPointInterval, cacheSyncWrite,
	 * netPortNumber, lockDisable, docsHome, replication, security, recovery, trigger,
	 * uppercase-conversion and license settings are not copied and keep their field defaults.
	 */
	public static dbgaProperties getLocaldbgaProperties(){
		System.out.println("dbgaLocal");
		// A plain constructor call does not rerun the static block, so the fresh instance holds
		// field defaults until the copies below overwrite them.
		dbgaProperties local = new dbgaProperties();		
		local.databaseHome = globalInstance.databaseHome;
		local.embeddedLicense = globalInstance.embeddedLicense;
		local.cacheSize = globalInstance.cacheSize; 
		local.logFileSize = globalInstance.logFileSize; 
		local.conPoolSize = globalInstance.conPoolSize; 
		local.sortSize = globalInstance.sortSize;
		local.hashSize = globalInstance.hashSize;
		local.pageSize = globalInstance.pageSize;
		local.fetchBlockSize = globalInstance.fetchBlockSize;
		local.lockMaxCount = globalInstance.lockMaxCount;
		local.lockTimeout	 = globalInstance.lockTimeout;
		local.keyDatabaseEncryption = globalInstance.keyDatabaseEncryption; 
		local.databaseCryptoAlgorithm = globalInstance.databaseCryptoAlgorithm; 
		local.keyCommunicationEncryption = globalInstance.keyCommunicationEncryption; 
		local.communicationCryptoAlgorithm = globalInstance.communicationCryptoAlgorithm;
		local.localeLanguage = globalInstance.localeLanguage;
		local.localeCountry = globalInstance.localeCountry;
		local.transactionIsolationLevelString = globalInstance.transactionIsolationLevelString;
		local.logSyncAtCommit = globalInstance.logSyncAtCommit;
		local.debugLog = globalInstance.debugLog; 
		local.debugLogSize = globalInstance.debugLogSize;
		local.debugLogLevel = globalInstance.debugLogLevel;
		local.streamCheckEnabled = globalInstance.streamCheckEnabled;
		local.streamUseLength		= globalInstance.streamUseLength;
		local.sqlCachingSize			= globalInstance.sqlCachingSize;
		local.tablePageReserve        = globalInstance.tablePageReserve;
		local.cursorHoldAcrossCommit = globalInstance.cursorHoldAcrossCommit;
		local.searchPath = globalInstance.searchPath;
		local.tableOrganization = globalInstance.tableOrganization;
		local.updStatsEnable = globalInstance.updStatsEnable;

		// The local instance has its own Hashtable, so later setProperty calls on it do not change
		// the global map.
		local.getNewKeyValues().putAll(globalInstance.getNewKeyValues());

		// Each call makes a fresh snapshot and replaces whatever instance the calling thread held
		// before.
		dbgaProperties.setCurrentdbgaProperties(local);
		return local;
	}
	
	public static dbgaProperties getGlobaldbgaProperties()
	{
		return globalInstance;
	}
		
	/**
	 * Holds each thread's own instance; it is filled only by getLocaldbgaProperties.
	 */
	private static ThreadLocal threadLocal = new ThreadLocal();

	public static void removeFromThreadLocal()
	{
		// After this, getCurrentdbgaProperties returns null on this thread until
		// getLocaldbgaProperties runs again.
		threadLocal.set(null);
	}
	
	private static void setCurrentdbgaProperties(dbgaProperties local)
	{
		threadLocal.set(local);
	}
	
	public static dbgaProperties getCurrentdbgaProperties()
	{
		// Returns null on a thread that has never called getLocaldbgaProperties or has since
		// called removeFromThreadLocal.
		return (dbgaProperties)threadLocal.get();
	}

	public Hashtable getNewKeyValues()
	{
		return newKeyValues;
	}

	public int getPropertiesCacheSize()
	{
		return cacheSize;
	}
	
	public boolean getPropertiesCacheSyncWrite()
	{
		return cacheSyncWrite;
	}
	
	public int getPropertiesCacheCheckPointInterval()
	{
		return cacheCheckPointInterval;
	}
			
	public boolean getPropertiesRecoveryIgnoreError()
	{
		return recoveryIgnoreError;
	}
	
	public int getPropertyNetPort()
	{
		return netPortNumber;
	}

	public boolean getPropertyLockDisable()
	{
		return lockDisable;
	}
	
	public void setPropertyLockDisable(boolean lockDisable)
	{
		this.lockDisable = lockDisable;
	}

	public String getPropertiesTableOrganization()
	{
		return tableOrganization;
	}

	public int getPropertiesHighWaterMark()
	{
		return highWaterMark;
	}

	public int getPropertiesLowWaterMark()
	{
		return lowWaterMark;
	}

	public boolean getPropertiesConnectionConvertUserInfoToUppercase()
	{
		return connectionConvertUserInfoToUppercase;
	}

	public String getPropertiesDatabaseHome()
	{
		return (databaseHome);
	}	

	public String getPropertiesEmbeddedLicense()
	{
		return (embeddedLicense);
	}
	
	public String getPropertiesFilePathName()
	{
		return(propertiesFilePath);
	}
	
	/**
	 * Reads the file into the global instance, not into this one, and then records the path on
	 * this instance; a missing file is ignored by loadProperties but the path is still recorded.
	 */
	public void setloadPropertiesFromFile(String filepath) 	
	{
			File f = new File(filepath); 
			globalInstance.loadProperties(f); 
			this.propertiesFilePath = filepath;
	}

	public String getPropertiesDocsHome()
	{
		return (docsHome);
	}

	public String getPropertiesCommunicationCryptoAlgorithm()
	{
		return (communicationCryptoAlgorithm);
	}
	
	public boolean getPropertiesReplicationEnabled()
	{
		return (replicationEnabled);
	}
	
	public String getPropertySearchPath()
	{
		return (searchPath);
	}
		
	public boolean getPropertiesSecurityEnabled()
	{
		return (securityEnabled);
	}
	
	public boolean getPropertiesReplicationLog()
	{
		return (replicationLog);
	}
	
	public int getPropertiesTriggerMaxRecursionLevel()
	{
		return triggerMaxRecursionLevel;
	}

	public boolean getPropertiesCursorHoldAcrossCommit()
	{
		return cursorHoldAcrossCommit;
	}

	public String getPropertiesKeyDatabaseEncryption()
	{
		return keyDatabaseEncryption;
	}
	
	public String getPropertiesKeyCommunicationEncryption()
	{
		return keyCommunicationEncryption;
	}

	public int  getPropertiesTransactionIsolationLevelInt(String transactionIsolaionLevelCompareString){
		// maps the isolation level name to its JDBC value; unknown names give READ_COMMITTED
		String compareString = transactionIsolaionLevelCompareString.toUpperCase().trim();
		// For example "transaction_repeatable_read " is uppercased and trimmed to
		// TRANSACTION_REPEATABLE_READ and gives 4; TRANSACTION_NONE gives 2, the same as the
		// default. A null argument throws NullPointerException.
		int isolationLevel = 2;	
		if (compareString.equals("TRANSACTION_READ_COMMITTED"))
			isolationLevel = 2;
			else if (compareString.equals("TRANSACTION_READ_UNCOMMITTED"))
				isolationLevel = 1;		
			else if (compareString.equals("TRANSACTION_REPEATABLE_READ"))
				isolationLevel = 4;
			else if (compareString.equals("TRANSACTION_SERIALIZABLE"))
				isolationLevel = 8;
			else if (compareString.equals("TRANSACTION_NONE"))
				isolationLevel = 2;		
		return isolationLevel;
	}

	public String getPropertiesTransactionIsolationLevelString()
	{
		return transactionIsolationLevelString;
	}

	public String getPropertiesDatabaseCryptoAlgorithm()
	{
		return databaseCryptoAlgorithm;
	}

	public int getPropertyFetchBlockSize()
	{
		return fetchBlockSize;
	}

	public boolean getPropertiesDebugLog()
	{
		return debugLog;
	}
	public int getPropertiesDebugLogSize()
	{
		return debugLogSize;
	}

	public int getPropertiesDebugLogLevel()
	{
		return debugLogLevel;
	}

	public int getPropertiesSortSize()
	{
		return sortSize;
	}

	public int getPropertiesHashSize()
	{
		return hashSize;
	}

	public int getPropertiesPageSize()
	{
		return pageSize;
	}

	public boolean getPropertiesLogSyncAtCommit()
	{
		return this.logSyncAtCommit;
	}

	/**
	 * The value is stored as given and uppercased on each read, so "en" set through setProperty
	 * comes back as "EN" here, in getProperty and in saved files.
	 */
	public String getPropertiesLocaleLanguage()
	{
		if (this.localeLanguage==null)
			return null;
		else
		{
			// Upper-casing uses the default locale of the JVM.
			String temp = this.localeLanguage.toUpperCase();
			return temp;
		}
	}
	public String getPropertiesLocaleCountry()
	{
		if (this.localeCountry==null)
			return null;
		else
		{
			String temp = this.localeCountry.toUpperCase();
			return temp;
		}
	}

	public int getPropertiesTransactionIsolationLevel()
	{
		// The stored text can be anything setProperty received; unrecognised names fall through to
		// 2.
		return this.getPropertiesTransactionIsolationLevelInt((String)this.transactionIsolationLevelString.toUpperCase().trim());
	}

	public int getPropertiesLogFileSize(){
		return this.logFileSize;
		}

	public int getPropertyLockTimeout()
	{
		return lockTimeout;
	}
			
	public int getPropertiesConPoolSize()
	{
		return conPoolSize;
	}

	public int getPropertiesSqlCachingSize()
	{
		return sqlCachingSize;
	}

	public int getPropertiesTablePageReserve()
	{
		return tablePageReserve;
	}

	public boolean getPropertiesStreamCheckEnabled()
	{
		return streamCheckEnabled;
	}
	
	public boolean getPropertiesStreamUseLength()
	{
		return streamUseLength;
	}
	
	public int getPropertyLockCount()
	{
		return lockMaxCount;
	}
			
	public boolean getPropertiesUpdStatsEnable()
	{
		return updStatsEnable;
	}

	/**
	 * Matches keys case-insensitively and parses the value for the matching setter: sizes through
	 * parseSize, flags through parseBoolean. A bad number throws out of this method, which
	 * loadProperties catches per line.
	 */
	public boolean setProperty( String key, String value, boolean reportUnrecognisedKey) 
		{
			// Stored before dispatch, so an unrecognised key or one whose value later fails to
			// parse is still kept in newKeyValues.
			newKeyValues.put(key.toLowerCase(), value);
			// The ini file key loads another file into the global instance, so a file may chain to
			// a further file.
			if (key.equalsIgnoreCase("PointBase.ini"))
				this.setloadPropertiesFromFile(value);
			else if (key.equalsIgnoreCase("database.home"))
				this.setDatabaseHome((String)value);
			else if (key.equalsIgnoreCase("pbembedded.lic"))
				this.setEmbeddedLicense(value);
			else if (key.equalsIgnoreCase("SQLCaching.size"))
				this.setSqlCachingSize(parseSize(value));
			else if (key.equalsIgnoreCase("table.pageReserve"))
				this.setTablePageReserve(parseSize(value));
			else if (key.equalsIgnoreCase("documentation."+"home"))
				this.setDocsHome(value);
			else if (key.equalsIgnoreCase("log."+"filesize"))
				this.setLogFileSize(parseSize(value));
			else if (key.equalsIgnoreCase("database."+"pagesize"))
				this.setPageSize(parseSize(value));
			else if (key.equalsIgnoreCase("cache.size"))
				this.setCacheSize(parseSize(value));
			else if (key.equalsIgnoreCase("cache.syncwrite"))
				this.setCacheSyncWrite(parseBoolean(value));
			else if (key.equalsIgnoreCase("cache.checkpointinterval"))
				this.setCheckPointInterval(parseSize(value));
			else if (key.equalsIgnoreCase("conpool.size"))
				this.setConPoolSize(parseSize(value));
			else if (key.equalsIgnoreCase("sort."+"size"))
				this.setSortSize(parseSize(value));
			else if (key.equalsIgnoreCase("hash."+"size"))
				this.setHashSize(parseSize(value));
			else if (key.equalsIgnoreCase("crypto."+"databaseKey"))
				this.setKeyDatabaseEncryption((String)value);
			else if (key.equalsIgnoreCase("crypto."+"databaseAlgorithm"))
				this.setDatabaseCryptoAlgorithm((String)value);
			else if (key.equalsIgnoreCase("crypto."+"communicationKey"))
				this.setKeyCommunicationEncryption((String)value);
			else if (key.equalsIgnoreCase("crypto."+"communicationAlgorithm"))
				this.setCommunicationCryptoAlgorithm((String)value);
			else if (key.equalsIgnoreCase("fetch.blocksize"))
				this.setFetchBlockSize(parseSize(value));
			else if (key.equalsIgnoreCase("replication.enabled"))
				this.setReplicationEnabled(parseBoolean(value));
			else if (key.equalsIgnoreCase("server.port"))
				this.setNetPortNumber(parseSize(value));
			else if (key.equalsIgnoreCase("locks.maxCount"))
				setLockMaxCount(parseSize(value));
			else if (key.equalsIgnoreCase("locks.timeout"))
				setLockTimeout(parseSize(value));
			else if (key.equalsIgnoreCase("locks.disable"))
				setPropertyLockDisable(parseBoolean(value));
			else if (key.equalsIgnoreCase("locale.language"))
				setLocaleLanguage((String)value);
			else if (key.equalsIgnoreCase("locale.country"))
				setLocaleCountry((String)value);
			else if (key.equalsIgnoreCase("replication.log"))
				this.setReplicationLog(parseBoolean(value));
			else if (key.equalsIgnoreCase("transaction.isolationlevel"))
				this.setTransactionIsolationLevelString(value);
			else if (key.equalsIgnoreCase("log."+"syncatcommit"))
				this.setLogSyncAtCommit(parseBoolean(value));
			else if (key.equalsIgnoreCase("debug.log"))
				this.setDebugLog(parseBoolean(value));

			else if (key.equalsIgnoreCase("debug.logSize"))
				this.setDebugLogSize(parseSize(value));
			else if (key.equalsIgnoreCase("debug.logLevel"))
				this.setDebugLogLevel((int)Integer.valueOf(value));
			else if (key.equalsIgnoreCase("stream.checksize"))
				this.setStreamCheckEnabled(parseBoolean(value));
			else if (key.equalsIgnoreCase("stream.uselength"))
				this.setStreamUseLength(parseBoolean(value));
			else if (key.equalsIgnoreCase("recovery.ignoreError"))
				this.setRecoveryIgnoreError(parseBoolean(value));
			else if (key.equalsIgnoreCase("trigger.maxRecursionLevel"))
				this.setTriggerMaxRecursionLevel(parseSize(value));
			else if (key.equalsIgnoreCase("cursor.holdAcrossCommit"))
				this.setCursorHoldAcrossCommit(parseBoolean(value));
			else if (key.equalsIgnoreCase("table.organization"))
				this.setTableOrganization(value);
			else if (key.equalsIgnoreCase("connection."+"convertUserInfoToUppercase"))
				this.setConnectionConvertUserInfoToUppercase(parseBoolean(value));
			else if (key.equalsIgnoreCase("pbembedded.searchPath"))
				this.setSearchPath(value);
			else if (key.equalsIgnoreCase("updateStatistics.enable"))
				this.setUpdStatsEnable(parseBoolean(value));
			
			else {
				// Only an unrecognised key with reportUnrecognisedKey false returns false; with
				// the flag true an unknown key is accepted silently.
				if (reportUnrecognisedKey!=defaultTrue)
					return false;
			}
			// Reached for every recognised key and for unrecognised keys when reporting is on.
			return true;
		}

		/**
		 * Returns Integer or Boolean wrappers for numeric and flag settings and Strings otherwise,
		 * or null for an unknown key; the ini file key is not readable here.
		 */
		public Object getProperty(String key) 
		{
			// The isolation level is returned as the raw stored text, while the locale values come
			// back uppercased through their getters.
			if (key.equalsIgnoreCase("database.home"))
				return this.getPropertiesDatabaseHome();
			else if (key.equalsIgnoreCase("pbembedded.lic"))
				return this.getPropertiesEmbeddedLicense();
			else if (key.equalsIgnoreCase("documentation."+"home"))
				return this.getPropertiesDocsHome();
			else if (key.equalsIgnoreCase("SQLCaching.size"))
				return new Integer(this.getPropertiesSqlCachingSize());
			else if (key.equalsIgnoreCase("table.pageReserve"))
				return new Integer(this.getPropertiesTablePageReserve());				
			else if (key.equalsIgnoreCase("database."+"pagesize"))
				return new Integer(this.getPropertiesPageSize());
			else if (key.equalsIgnoreCase("cache.size"))
				return new Integer(this.getPropertiesCacheSize());
			else if (key.equalsIgnoreCase("cache.syncwrite"))
				return new Boolean(this.getPropertiesCacheSyncWrite());
			else if (key.equalsIgnoreCase("cache.checkpointinterval"))
				return new Integer(this.getPropertiesCacheCheckPointInterval());
			else if (key.equalsIgnoreCase("conpool.size"))
				return new Integer(this.getPropertiesConPoolSize());
			else if (key.equalsIgnoreCase("sort."+"size"))
				return new Integer(this.getPropertiesSortSize());		
			else if (key.equalsIgnoreCase("hash."+"size"))
				return new Integer(this.getPropertiesHashSize());				
			else if (key.equalsIgnoreCase("log."+"filesize"))
				return new Integer(this.getPropertiesLogFileSize());
			else if (key.equalsIgnoreCase("crypto."+"databaseKey"))
				return this.getPropertiesKeyDatabaseEncryption();
			else if (key.equalsIgnoreCase("crypto."+"databaseAlgorithm"))
				return this.getPropertiesDatabaseCryptoAlgorithm();
			else if (key.equalsIgnoreCase("crypto."+"communicationKey"))
				return this.getPropertiesKeyCommunicationEncryption();
			else if (key.equalsIgnoreCase("crypto."+"communicationAlgorithm"))
				return this.getPropertiesCommunicationCryptoAlgorithm();
			else if (key.equalsIgnoreCase("fetch.blocksize"))
				return new Integer(this.getPropertyFetchBlockSize());
			else if (key.equalsIgnoreCase("replication.enabled"))
				return new Boolean(this.getPropertiesReplicationEnabled());
			else if (key.equalsIgnoreCase("stream.checksize"))
				return new Boolean(this.getPropertiesStreamCheckEnabled());
			else if (key.equalsIgnoreCase("stream.uselength"))
				return new Boolean(this.getPropertiesStreamUseLength());
			else if (key.equalsIgnoreCase("server.port"))
				return new Integer(this.getPropertyNetPort());
			else if (key.equalsIgnoreCase("locks.maxCount"))
				return new Integer(getPropertyLockCount());
			else if (key.equalsIgnoreCase("locks.timeout"))
				return new Integer(getPropertyLockTimeout());
			else if (key.equalsIgnoreCase("locks.disable"))
				return new Boolean(getPropertyLockDisable());
			else if (key.equalsIgnoreCase("locale.language"))
				return this.getPropertiesLocaleLanguage();
			else if (key.equalsIgnoreCase("locale.country"))
				return this.getPropertiesLocaleCountry();
			else if (key.equalsIgnoreCase("replication.log"))
				return new Boolean(this.getPropertiesReplicationLog());
			else if (key.equalsIgnoreCase("transaction.isolationlevel"))
				return this.transactionIsolationLevelString;
			else if (key.equalsIgnoreCase("log."+"syncatcommit"))
				return new Boolean(this.getPropertiesLogSyncAtCommit());
			else if (key.equalsIgnoreCase("debug.log"))
				return new Boolean(this.getPropertiesDebugLog());
			else if (key.equalsIgnoreCase("debug.logSize"))
				return new Integer(this.getPropertiesDebugLogSize());
			else if (key.equalsIgnoreCase("debug.logLevel"))
				return new Integer(this.getPropertiesDebugLogLevel());
			else if (key.equalsIgnoreCase("recovery.ignoreError"))
				return new Boolean(this.getPropertiesRecoveryIgnoreError());
			else if (key.equalsIgnoreCase("trigger.maxRecursionLevel"))
				return new Integer(this.getPropertiesTriggerMaxRecursionLevel());
			else if (key.equalsIgnoreCase("cursor.holdAcrossCommit"))
				return new Boolean(this.getPropertiesCursorHoldAcrossCommit());
			else if (key.equalsIgnoreCase("table.organization"))
				return this.getPropertiesTableOrganization();
			else if (key.equalsIgnoreCase("connection."+"convertUserInfoToUppercase"))
				return new Boolean(this.getPropertiesConnectionConvertUserInfoToUppercase());
			else if (key.equalsIgnoreCase("pbembedded.searchPath"))
				return this.getPropertySearchPath();
			else if (key.equalsIgnoreCase("updateStatistics.enable"))
				return new Boolean(this.getPropertiesUpdStatsEnable());
			else
				return null;
		}

	/**
	 * Returns a localized help text for a key, with the key's default passed as a message
	 * argument, or null for keys it does not cover such as cache.syncwrite or locks.disable.
	 */
	public static String getPropertyDescription( String key) 
	{
		if (key.equalsIgnoreCase("database.home"))
			return i18nManager.getString(resourceName, "cacheDatabaseHomeKey", new Object[] {cacheDatabaseHomeDefault});
		else if (key.equalsIgnoreCase("pbembedded.lic"))
			return i18nManager.getString(resourceName, "pbembeddedLicense", new Object[] {pbembeddedLicenseDefault});
		else if (key.equalsIgnoreCase("documentation."+"home"))
			return i18nManager.getString(resourceName, "docsHomeKey", new Object[] {docsHomeDefault});
		else if (key.equalsIgnoreCase("database."+"pagesize"))
			return i18nManager.getString(resourceName, "cacheDatabasePageSizeKey");
		else if (key.equalsIgnoreCase("cache.size"))
			return i18nManager.getString(resourceName, "cacheSizeKey", new Object[] {new Integer(6007).toString()});
		else if (key.equalsIgnoreCase("cache.checkpointinterval"))
			return i18nManager.getString(resourceName, "cacheCheckPtIntervalKey", new Object[] {new Integer(30).toString()});
		else if (key.equalsIgnoreCase("sort."+"size"))
			return i18nManager.getString(resourceName, "sortMemorySizeKey", new Object[] {new Integer(8192).toString()});
		else if (key.equalsIgnoreCase("hash."+"size"))
			return i18nManager.getString(resourceName, "hashMemorySizeKey", new Object[] {new Integer(8192).toString()});
		else if (key.equalsIgnoreCase("crypto."+"databaseKey"))
			return i18nManager.getString(resourceName, "cryptoKeyDatabaseKey", new Object [] {"DATABASE_KEY_PLACEHOLDER"});
		else if (key.equalsIgnoreCase("crypto."+"databaseAlgorithm"))
			return i18nManager.getString(resourceName, "cryptoDBCryptoAlgorithm", new Object [] {"<none>", "<none>"});
		else if (key.equalsIgnoreCase("crypto."+"communicationKey"))
			return i18nManager.getString(resourceName, "cryptoKeyCommunicationKey", new Object [] {"COMMUNICATION_KEY_PLACEHOLDER"});
		else if (key.equalsIgnoreCase("crypto."+"communicationAlgorithm"))
			return i18nManager.getString(resourceName, "cryptoCommCryptoAlgorithm", new Object [] {"<none>", "<none>"});
		else if (key.equalsIgnoreCase("fetch.blocksize"))
			return i18nManager.getString(resourceName, "fetchBlockSizeKey", new Object[] {new Integer(100).toString()});
		else if (key.equalsIgnoreCase("replication.enabled"))
			return i18nManager.getString(resourceName, "flagsReplicationEnabledKey", new Object[] {new Boolean(true)});
		else if (key.equalsIgnoreCase("server.port"))
			return i18nManager.getString(resourceName, "netPortNumberKey", new Object[] {new Integer(9092).toString()});
		else if (key.equalsIgnoreCase("locks.maxCount"))
			return i18nManager.getString(resourceName, "lockMaxCountKey", new Object[] {new Integer(2000).toString()});
		else if (key.equalsIgnoreCase("locks.timeout"))
			return i18nManager.getString(resourceName, "lockTimeoutKey", new Object[] {new Integer(60).toString()});
		else if (key.equalsIgnoreCase("locale.language"))
			return i18nManager.getString(resourceName, "localeLanguageKey");
		else if (key.equalsIgnoreCase("locale.country"))
			return i18nManager.getString(resourceName, "localeCountryKey");
		else if (key.equalsIgnoreCase("replication.log"))
			return i18nManager.getString(resourceName, "replicationLog");
		else if (key.equalsIgnoreCase("transaction.isolationlevel"))
			return i18nManager.getString(resourceName, "transactionIsolationLevelKey");
		else if (key.equalsIgnoreCase("log."+"syncatcommit"))
			return i18nManager.getString(resourceName, "logSyncAtCommit");
		else if (key.equalsIgnoreCase("stream.checksize"))
			return i18nManager.getString(resourceName, "streamCheckEnable", new Object[] {new Boolean(true).toString()});
		else if (key.equalsIgnoreCase("stream.uselength"))
			return i18nManager.getString(resourceName, "streamUseLength", new Object[] {new Boolean(false).toString()});
		else if (key.equalsIgnoreCase("SQLCaching.size"))
			return i18nManager.getString(resourceName, "sqlCachingSize", new Object[] {new Integer(50).toString()});
		else if (key.equalsIgnoreCase("table.pageReserve"))
			return i18nManager.getString(resourceName, "tablePageReserve", new Object[] {new Integer(15).toString()});
		else if (key.equalsIgnoreCase("debug.log"))
			return i18nManager.getString(resourceName, "debugLogKey", new Object[] {new Boolean(false).toString()});
		else if (key.equalsIgnoreCase("debug.logSize"))
			return i18nManager.getString(resourceName, "debugLogSize", new Object[] {new Long(200000000L).toString()});		
		else if (key.equalsIgnoreCase("debug.logLevel"))
			return i18nManager.getString(resourceName, "debugLogLevel", new Object[] {new Long(1L).toString()});
		else if (key.equalsIgnoreCase("recovery.ignoreError"))
			return i18nManager.getString(resourceName, "recoveryIgnoreError", new Object[] {new Boolean(false).toString()});	
		else if (key.equalsIgnoreCase("trigger.maxRecursionLevel"))
			return i18nManager.getString(resourceName, "triggerMaxRecursionLevel", new Object[] {new Integer(16).toString()});	
		else if (key.equalsIgnoreCase("cursor.holdAcrossCommit"))
			return i18nManager.getString(resourceName, "cursorHoldAcrossCommit", new Object[] {new Boolean(false).toString()});
		else if (key.equalsIgnoreCase("log."+"filesize"))
			return i18nManager.getString(resourceName, "logFileSizeKey", new Object[] {new Integer(52428800).toString()});
		else if (key.equalsIgnoreCase("table.organization"))
			return i18nManager.getString(resourceName, "tableOrganization", new Object[]{"INDEX"});
		else if (key.equalsIgnoreCase("connection."+"convertUserInfoToUppercase"))
			return i18nManager.getString(resourceName, "connectionConvertUserInfoToUppercase", new Object[]{new Boolean(true).toString()});
		else if (key.equalsIgnoreCase("updateStatistics.enable"))
			return i18nManager.getString(resourceName, "updStatsEnable", new Object[]{new Boolean(false).toString()});
		else 
			return null;
	}

	/**
	 * Each non-null row is a pair of key and default value; the null rows are gaps, so every
	 * caller must test for null before casting.
	 */
	public static Object[] getPropertyList()
	{
		// Row order fixes the order in which saveProperties writes lines and the static block
		// applies system properties.
		return (new Object[][]
			{
				{"database.home", dbgaConstants.cacheDatabaseHomeDefault},
				{"pbembedded.lic", dbgaConstants.pbembeddedLicenseDefault},
				{"database."+"pagesize", new Integer(4096)},
				{"cache.size", new Integer(6007)},
				{"cache.checkpointinterval", new Integer(30)},
				null,
				{"conpool.size", new Integer(10)},
				{"recovery.ignoreError", new Boolean("recovery.ignoreError")},
				null,
				{"documentation."+"home", dbgaConstants.docsHomeDefault},
				null,
				{"sort."+"size", new Integer(8192)},
				null,
				{"crypto."+"databaseKey", "DATABASE_KEY_PLACEHOLDER"},
				{"crypto."+"databaseAlgorithm", "<none>"},
				{"crypto."+"communicationKey", "COMMUNICATION_KEY_PLACEHOLDER"},
				{"crypto."+"communicationAlgorithm", "<none>"},
				null,
				{"fetch.blocksize", new Integer(100)},
				null,
				{"replication.enabled", new Boolean(defaultTrue)},
				{"stream.checksize", new Boolean(defaultTrue)},
				{"stream.uselength", new Boolean(defaultFalse)},
				{"server.port", new Integer(9092)},
				null,
				{"locks.maxCount", new Integer(2000)},
				{"locks.timeout", new Integer(60)},
				{"SQLCaching.size", new Integer(50)},
				null,
				{"locale.language", dbgaConstants.localeLanguageDefault},
				{"locale.country", dbgaConstants.localeCountryDefault},
				null,
				{"table.pageReserve", new Integer(15)},
				null,
				{"transaction.isolationlevel", "TRANSACTION_READ_COMMITTED"},
				{"debug.log", new Boolean(false)},
				{"debug.logSize", new Integer(200000000)},		
				{"debug.logLevel", new Integer(1)},
				{"log."+"syncatcommit", new Boolean(false)},
				{"cursor.holdAcrossCommit", new Boolean(false)},
				{"log."+"filesize", new Integer(52428800)},
				{"table.organization", "INDEX"},
				{"connection."+"convertUserInfoToUppercase", new Boolean(true)},
				{"updateStatistics.enable", new Boolean(false)}
			});
		}

		/**
		 * Each line goes through setProperty, so any setter rules, such as the log file size
		 * floor, apply during loading exactly as for direct calls.
		 */
		public void loadProperties(File f) 
		{
			// A line that throws, such as one with a missing value or a bad number, is skipped
			// and loading continues with the next line. A file that cannot be opened is ignored
			// and leaves the current values in place.
			try 
			{
			BufferedReader br = new BufferedReader(FileUtils.openFileReader(f));
			String line;
			while ((line = br.readLine()) != null) 
			{
				// Only lines starting with # or ; count as comments; one with leading spaces
				// before # is treated as data if it contains an equals sign.
				if ((line.indexOf('=') == -1) || line.startsWith("#") || line.startsWith(";"))
					continue;
				// The equals sign acts as a delimiter and is not returned, so "cache.size=2k"
				// yields "cache.size" and "2k", which becomes 2048; in "a=b=c" the value is just
				// "b".
				StringTokenizer st = new StringTokenizer(line, "=", false);
				try {
					// A line like "key=" has no second token and throws NoSuchElementException,
					// which the catch below swallows so only that line is lost.
					setProperty(st.nextToken().trim(), st.nextToken().trim(), true );
				} catch (RuntimeException re) {}
			}
		}
		catch (FileNotFoundException fnfe) {}
		catch (IOException ioe) {}
		catch (NoSuchElementException nsee) {}
		catch(Exception e){}
	}
		
	/**
	 * FileWriter replaces any existing content of the file.
	 */
	public void saveProperties(File f) throws IOException 
	{
		PrintWriter pw = new PrintWriter(new BufferedWriter(new FileWriter(f)));
		saveProperties(pw);
		pw.close();
	}
	
	/**
	 * Writes key=value lines for each row of getPropertyList in its order, so the output can be
	 * read back by loadProperties; keys not in that list are never written.
	 */
	public void saveProperties(PrintWriter pw) throws IOException 
		{
			Object [] properties = getPropertyList();
			for (int i=0;i < properties.length;     i++)
			{
				if (properties[i] != null){
					// The two crypto key values are left out of the file while their algorithm
					// names are still written.
					String key = (String)(((Object[])properties[i])[0]);
					/*
					 * dont save the key for encrption
					 */
					if (key.equalsIgnoreCase("crypto."+"communicationKey") 
					 	|| key.equalsIgnoreCase("crypto."+"databaseKey"))
					 	continue; 
					// Values come from getProperty, so locale settings are written uppercased and
					// the isolation level as stored.
					Object value = getProperty(key);
					// A null value writes no line at all instead of a key with an empty value.
					if (value!=null)
						pw.println(key+"="+value.toString());
				}
			} 
		}

		/**
		* Set the license properties into the dbgaProperties
		*/
		public void  setLicenseProperties(Properties prop)
		{
		// Replaces the reference entirely; later changes to the same Properties object are seen by
		// the getters below.
		this.licenseProperties = prop;
		}
		
		/**
		* Get the autoexpire flag of the license properties
		*/
		public String getAutoExpire(){
		// Returns null when the license has no autoexpire entry.
		return(this.licenseProperties.getProperty("autoexpire"));
		}
		
		/**
		* Get the expiration date of the license properties.
		*/
		public String getExpiration(){
		// Returns the raw text, or null when absent.
		return(this.licenseProperties.getProperty("expiration"));
		}
		
		/**
		* Get the expiration time and date in Long format. This routine translates from 
		* the String format of the expiration date (year, month and day at fixed
		* positions, e.g. yyyy-MM-dd) to the last second of that day
		*/
		public long getExpirationLong()
		{
		long retval =0;
		String expiration = this.licenseProperties.getProperty("expiration");
		
		if ((expiration != null) && (!expiration.equals("<none>")))
		{
			// Year is read from characters 0-3, month from 5-6 and day from index 8 to the end; a
			// shorter string throws StringIndexOutOfBoundsException and non-digits throw
			// NumberFormatException.
			String yearStr = expiration.substring(0, 4);
			String monthStr = expiration.substring(5,7);
			String dateStr = expiration.substring(8);
			
			TimeZone t = TimeZone.getDefault();
			GregorianCalendar gc = new GregorianCalendar(t);
		
			// The month is reduced by one because Calendar months count from zero; the time is set
			// to 23:59:59 in the default time zone.
			gc.set(new Integer(yearStr).intValue(),Integer.valueOf(monthStr).intValue()-1,Integer.valueOf(dateStr).intValue(),23,59,59);			
			Date d = gc.getTime();
			// Milliseconds since the epoch, so the same license text gives different values in
			// different time zones.
			retval = d.getTime();
		}
			return(retval);
		}
		
		/**
		* Get the database_size property of the license, 0 if not set
		*/
		public int getDatabaseSize()
		{
		String database_sizeStr = this.licenseProperties.getProperty("database_size");
		
		// A missing entry gives 0; a present but non-numeric entry throws NumberFormatException.
		return(database_sizeStr == null ? 0 : Integer.parseInt(database_sizeStr));
		}
		
		/**
		* Get the Licensee for this dbgaProperties
		*/		
		public String getLicensee(){
		return(this.licenseProperties.getProperty("licensee"));
		}

		/**
		* Get the Version for this dbgaProperties
		*/		
		public String getVersion(){
		return(this.licenseProperties.getProperty("version"));
		}
		
		/**
		* Get the Connections property from the dbgaProperties
		*/		
		public int getConnections(){
		String connectionsStr = this.licenseProperties.getProperty("connections");
		
		// Same rule as getDatabaseSize: absent means 0, non-numeric throws.
		return(connectionsStr == null ? 0 : Integer.parseInt(connectionsStr));
		}
		
		/**
		* Get the Encrption property from the dbgaProperties	
		*/	
		public String getEncryption(){
		String encryptionStr = this.licenseProperties.getProperty("encryption");
		
		
		if ((encryptionStr != null) && (!encryptionStr.equalsIgnoreCase("<none>")))
		{
			if ( encryptionStr.equalsIgnoreCase("YES"))
				encryptionStr = "true";
			else if ( encryptionStr.equalsIgnoreCase("NO"))
				encryptionStr = "false";
			}
		return(encryptionStr);
		}

	private void setReplicationEnabled(boolean replicationFlag)
	{
		this.replicationEnabled = replicationFlag;	
	}	

	private void setNetPortNumber(int portNumber)
	{
		this.netPortNumber = portNumber;	
	}	

	private void setSearchPath(String searchPath)
	{
		this.searchPath = searchPath;	
	}	

	private void setReplicationLog(boolean replicationLog)
	{
		this.replicationLog = replicationLog;	
	}	

	/**
	 * "false" or "null" in any case restores the default country; a null argument throws
	 * NullPointerException.
	 */
	private void setLocaleCountry(String country)
	{
		if (country.equalsIgnoreCase("false") ||
			country.equalsIgnoreCase("NULL"))
		{
			country = dbgaConstants.localeCountryDefault;
		}
		this.localeCountry = country;
	}

	private void setLogSyncAtCommit(boolean value)
	{
		this.logSyncAtCommit=value;	
	}	

	private void setTriggerMaxRecursionLevel(int value)
	{
		this.triggerMaxRecursionLevel = value;	
	}	


	private void setTransactionIsolationLevelString(String value)
	{
		this.transactionIsolationLevelString = value;	
	}	




	/**
	 * Tries to create the directory when it does not exist; an IOException is ignored and the path
	 * is stored either way.
	 */
	private void setDocsHome(String h) 
	{
		File f = new File(h);
		try { if (!FileUtils.fileExists(f)) FileUtils.makeDirectories(f); } catch (IOException io) {}
		this.docsHome = h;
	}

		
	private void setKeyDatabaseEncryption(String edm) 
	{
		this.keyDatabaseEncryption = edm;
	}

	private void setKeyCommunicationEncryption(String ecm) 
	{
		this.keyCommunicationEncryption = ecm;
	}

	private void setCursorHoldAcrossCommit(boolean chac) 
	{
		this.cursorHoldAcrossCommit = chac;
	}

	/**
	 * Same rule as setLocaleCountry: "false" or "null" in any case restores the default language.
	 */
	private void setLocaleLanguage(String language)
	{
		if (language.equalsIgnoreCase("false") ||
			language.equalsIgnoreCase("NULL"))
		{
			language = dbgaConstants.localeLanguageDefault;
		}
		this.localeLanguage = language;
	}

	private void setDebugLog(boolean debugLog){
		this.debugLog = debugLog;
	}

	private void setPageSize(int pageSize){
		this.pageSize = pageSize;
	}

	/**
	 * Values under 1,000,000 are dropped without notice and the previous size stays.
	 */
	private void setDebugLogSize(int dSize ){
		if (dSize<1000000) return;
		this.debugLogSize = dSize;
	}

	private void setCacheSize(int cSize)
		{
			this.cacheSize = cSize;
			// Prints each change to standard output, including the one made from the ini file at
			// class load.
			System.out.println("cacheSize "+cSize);
		}

	private void setCacheSyncWrite(boolean cacheSyncWrite)
		{
			this.cacheSyncWrite= cacheSyncWrite;
		}
		
	private void setSortSize(int sSize )
	{
		this.sortSize 	= sSize;
	}
	
	private void setHashSize(int hSize )
		{this.hashSize 	= hSize;}
	
	private void setDatabaseCryptoAlgorithm(String algorithm)
		{
			this.databaseCryptoAlgorithm 	= algorithm;
			// Prints the algorithm to standard output on every change.
			System.out.println("dbCrypto "+algorithm);
		}
	
	private void setEmbeddedLicense(String license) 
	{
		this.embeddedLicense = license;
	}

	/**
	 * Tries to create the home directory when it does not exist; an IOException is ignored and the
	 * path is stored regardless.
	 */
	private void setDatabaseHome(String h) 
	{
		File f = new File(h);
		try { if (!FileUtils.fileExists(f)) FileUtils.makeDirectories(f); } catch (IOException io) {}
		this.databaseHome = h;
	}

	private void setCommunicationCryptoAlgorithm(String algorithm) 
	{
		// Stores whatever name CipherFactory returns for the text, so the value saved or read back
		// may differ from what was set.
		this.communicationCryptoAlgorithm 	= CipherFactory.getAlgorithmName(algorithm);
	}

	private void setCheckPointInterval(int value)
	{
		this.cacheCheckPointInterval = value;
	}

	private void setConPoolSize(int scale)
	{
		this.conPoolSize = scale;
	}

	private void setTableOrganization(String scale)
	{
		this.tableOrganization = scale;
	}

	private void setHighWaterMark(int highWaterMark)
	{
		this.highWaterMark = highWaterMark;
	}

	private void setStreamCheckEnabled(boolean streamCheckEnabled)
	{
		this.streamCheckEnabled = streamCheckEnabled;
	}
	
	private void setStreamUseLength(boolean streamUseLength)
	{
		this.streamUseLength = streamUseLength;
	}
	
	private void setSqlCachingSize(int size)
	{
		this.sqlCachingSize = size;
	}
	
	private void setTablePageReserve(int size)
	{
		// values outside 0..99 are ignored
		if (size >= 0 && size <= 99){
			this.tablePageReserve = size;
		}
	}
	

	private void setLogFileSize(int size)
	{
		// The floor depends on the page size at the time of the call, so in a file the order of
		// database.pagesize and log.filesize lines matters.
		int defltLogFileSize = getPropertiesPageSize() * 10;
		// With the default page size of 4096 the floor is 40960, so "20k" (20480) is raised to
		// 40960 while "50m" is kept.
		if (size < defltLogFileSize){
			this.logFileSize = defltLogFileSize;
		}else{
			this.logFileSize = size;
		}
	}

	private void setFetchBlockSize(int size)
	{
		this.fetchBlockSize = size;
	}

	private void setRecoveryIgnoreError(boolean recoveryIgnoreError)
	{
		this.recoveryIgnoreError = recoveryIgnoreError;
	}

	private void setLockMaxCount(int size)
	{
		this.lockMaxCount = size;
	}

	private void setLockTimeout(int size)
	{
		this.lockTimeout = size;
	}

	private void setLowWaterMark(int lowWaterMark)
	{
		this.lowWaterMark = lowWaterMark;
	}

	private void setConnectionConvertUserInfoToUppercase(boolean connectionConvertUserInfoToUppercase)
	{
		this.connectionConvertUserInfoToUppercase = connectionConvertUserInfoToUppercase;
	}

	private void setDebugLogLevel( int level){
		this.debugLogLevel = level;
	}

	private void setUpdStatsEnable(boolean value){
		this.updStatsEnable = value;
	}

	/**
	 * Matching ignores case; any text outside both word lists, including an empty string, also
	 * gives false, so a misspelt "ture" turns a flag off.
	 */
	private boolean parseBoolean(String value)
		{
			if (value.equalsIgnoreCase("true")||
				value.equalsIgnoreCase("1")||
				value.equalsIgnoreCase("on")||
				value.equalsIgnoreCase("yes")||
				value.equalsIgnoreCase("enabled"))
				return true;
			else if (value.equalsIgnoreCase("false")||
				value.equalsIgnoreCase("0")||
				value.equalsIgnoreCase("off")||
				value.equalsIgnoreCase("no")||
				value.equalsIgnoreCase("disabled"))
				return false;
			else return false;
		}
		
	/**
	 * Accepts a whole number with an optional k, m or g suffix meaning 1024, 1024*1024 or
	 * 1024*1024*1024.
	 */
	private int parseSize(String value)
	{
		value = value.trim();
		// An empty or all-blank value makes the index -1 and throws
		// StringIndexOutOfBoundsException.
		char c = value.charAt(value.length() - 1);
		int k = 1;
	
		// For example "8K" becomes "8" with multiplier 1024, giving 8192.
		if ((c == 'k') || (c == 'K')){
			k = 1024;
			value = value.substring(0, value.length() - 1);
		} else if  ((c == 'm') || (c == 'M')){
			k = 1024*1024;
		value = value.substring(0, value.length() - 1);
		} else if  ((c == 'g') || (c == 'G')){
			k = 1024*1024*1024;
			value = value.substring(0, value.length() - 1);
		}
		// Integer.valueOf rejects decimals and text with NumberFormatException; the product wraps
		// on overflow, so "2g" gives -2147483648.
		return Integer.valueOf(value).intValue() * ( k);
	}
  }
