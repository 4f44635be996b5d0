package com.taldevex.dbga;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.i18n.i18nManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.StringTokenizer;

/**
 * The dbgaProperties class supplies and reads configuration data
 * to/from the engine. Values come from Java system properties and
 * from the PointBase.ini file.
 */
public class dbgaProperties implements dbgaIDefaults, dbexcpConstants {

	// Resource bundle holding the property descriptions
	private static String m_Resource = "com.taldevex.resource.resourcedbgaProperties";

	// Cache Size
	private static int m_CacheSize = 2063;
	// Log File Size
	private static int m_LogFileSize = 52428800;
	// Check Point Interval
	private static int m_CheckPointInterval = 30;
	// Sort Size
	private static int m_SortSize = 2048;
	// Page Size
	private static int m_PageSize = 4096;
	// Connection Count
	private static int m_MaxConnections = 1;
	// Fetch Block Size
	private static int m_FetchBlockSize = 100;
	// Avoid Duplicate Index
	private static boolean m_IndexAvoidDuplicate = false;
	// Server Port
	private static int m_NetPort = 9092;
	// Bulk Mode Size
	private static int m_BulkModeBufferSize = 100;
	// Lock Manager
	private static int m_LockCount = 2000;
	// Lock Time out
	private static int m_LockTimeout = 60;
	// properties file path
	private static String m_strdbgaFileHome = dbgaPropsPathDefault;
	// database.home Value
	private static String m_strDatabaseHome = cacheDatabaseHomeDefault;
	// documentation.home Value
	private static String m_strDocsHome = docsHomeDefault;
	// database Key
	private static String m_strDatabaseKey = "DATABASE_KEY_PLACEHOLDER";
	// database Algorithm
	private static String m_strCryptoAlgorithm = "<none>";
	// communication Key 
	private static String m_strCommunicationKey = "COMMUNICATION_KEY_PLACEHOLDER";
	// communication Algorithm 
	private static String m_strCommCryptoAlgorithm = "<none>";
	// communication AlgorithmEnabled 
	private static boolean m_strCommCryptoAlgorithmEnabled = true;
	// locale.language Value
	private static String m_strLocaleLanguage = localeLanguageDefault;
	// locale.country Value
	private static String m_strLocaleCountry = localeCountryDefault;
	// database transaction isolation value
	private static String m_strTransactionIsolationLevel = "TRANSACTION_READ_COMMITTED";
	// flag value indicating first pass
	private static boolean m_bFirstPass = true;
	// flag value indicating second pass
	private static boolean m_bSecondPass = false;
	// replication enabled boolean
	private static boolean m_ReplicationEnabled = true;
	// security flag
	private static boolean m_SecurityEnabled = true;
	// replication log flag
	private static boolean m_replicationLog = false;
	// forceWrite flag
	private static boolean m_logForceWrite = false;
	// debugLog
	private static boolean m_debugLog = false;
	// debugLogSize
	private static int m_debugLogSize = 200000000;
	// debugLogLevel
	private static int m_debugLogLevel = 1;
	// external catalog flag
	private static boolean m_externalCatalog = true;
	// stream check flag
	private static boolean m_streamCheckEnable = true;
	// set SQLCaching size
	private static int m_sqlCachingSize = 50;
	// table page reserve
	private static int m_tablePageReserve = 15;
	// maximum database size
	private static long m_MaxDataBaseSize = 0L;
	// connection pool size
	private static int m_ConPoolSize = 10;
	// fold user name and password to upper case on connect and CREATE USER
	private static boolean m_convertUserInfoToUppercase = true;

	// Code Once Statics
	static {
		// Allow values from Java to override the defaults called
		Object[] aList = getPropertyList();
		// Java system properties are applied first and the ini file after, so a value in the file
		// replaces one given with -D.
		for (int i=0; i<aList.length; i++) {
			// Null entries in the property list are spacers and carry no name.
			if (aList[i]!=null) {
				String aKey = (String)(((Object[])(aList[i]))[0]);

				// get java value
				String aValue = System.getProperty(aKey);
				if (aValue!=null) {
					// Passing true matches m_bFirstPass, so setProperty reports every name here as
					// accepted, including unknown ones.
					setProperty(aKey, aValue, true);
				}
			}
		}

		// Read the dbgaProperties file found
		Object myMemStream = null;

		File PropFile = null;

		// The lookup key is the lowercased name, so the system property must be given as
		// "pointbase.ini".
		String finame = System.getProperty("PointBase.ini".toLowerCase());
		if (finame != null && !finame.equals("")) {
			PropFile = new File(finame);
			// A named file that does not exist falls back to pointbase.ini in the working
			// directory rather than skipping the load.
			if (!PropFile.exists()) {
				PropFile = new File("PointBase.ini".toLowerCase());
			}
		}
		else 
			PropFile = new File("PointBase.ini".toLowerCase());

		// A missing file is not an error; loadProperties swallows it and the defaults stay in
		// place.
		loadProperties(PropFile);	
	}

	// Cache Size
	public static int getPropertiesCacheSize() {
		return m_CacheSize;
	}

	public static long getMaxDatabaseSize() {
		return m_MaxDataBaseSize;
	}

	// Cache Size
	public static void setPropertiesCacheSize(int strV) {
		m_CacheSize = strV;
	}

	// Log File Size
	public static int getPropertiesLogFileSize() {
		return m_LogFileSize;
	}

	/**
	 * Enforces a floor of ten pages, using the page size current at the time of the call. With the
	 * default 4096 page size, any value below 40960 becomes 40960. In an ini file,
	 * database.pagesize must come before log.filesize to affect this floor.
	 */
	public static void setPropertiesLogFileSize(int strV) {

		// set the log file.. but make sure it is at least ten times the size of
		// a page...
		int minimalsize = 10*getPropertiesPageSize();
		if (strV < minimalsize) 
			m_LogFileSize = minimalsize;
		else
			m_LogFileSize = strV;
	}

	// Check Point Interval
	public static int getPropertiesCacheCheckPointInterval() {
		return m_CheckPointInterval;
	}

	// Connection pool size getter
	public static int getPropertiesConPoolSize() {
		return m_ConPoolSize;
	}

	public static int getPropertiesSqlCachingSize() {
		return m_sqlCachingSize;
	}

	public static int getPropertiesTablePageReserve() {
		return m_tablePageReserve;
	}

	// get the stream check option
	public static boolean getPropertiesStreamCheckEnabled() {
		return m_streamCheckEnable;
	}

	// Check Point Interval
	public static void setPropertiesCacheCheckPointInterval(
		int strV) {
		m_CheckPointInterval = strV;
	}

	// set the stream check option
	public static void setPropertiesStreamCheckEnable(boolean strV) {
		m_streamCheckEnable = strV;
	}

	public static void setPropertiesSqlCachingSize(int strV) {
		m_sqlCachingSize = strV;
	}

	// values outside 0..99 are ignored
	public static void setPropertiesTablePageReserve(int strV) {
		// Out-of-range values leave the previous reserve in place instead of clamping.
		if (strV<0 || strV >99)
			return;
		m_tablePageReserve = strV;
	}



	// Sort Size
	public static int getPropertiesSortSize() {
		return m_SortSize;
	}

	// Sort Size
	public static void setPropertiesSortSize(int strV) {
		m_SortSize = strV;
	}

	// Page Size
	public static int getPropertiesPageSize() {
		return m_PageSize;
	}

	// Page Size
	public static void setPropertiesPageSize(int strV) {
		m_PageSize = strV;
	}

	// Connection Count
	public static int getPropertiesMaxConnections() {
		return m_MaxConnections;
	}

	// Connection Count
	public static void setPropertiesMaxConnections(int strV) {
		m_MaxConnections = strV;
	}

	// Fetch Block Size
	public static int getPropertyFetchBlockSize() {
		return m_FetchBlockSize;
	}

	// Duplicate Index
	public static void setPropertiesIndexAvoidDuplicate(boolean strV) {
		m_IndexAvoidDuplicate = strV;
	}
	// Duplicate Index
	public static boolean getPropertyIndexAvoidDuplicate() {
		return m_IndexAvoidDuplicate;
	}

	// Fetch Block Size
	public static void setPropertyFetchBlockSize(int strV) {
		m_FetchBlockSize = strV;
	}

	// Server Port
	public static int getPropertyNetPort() {
		return m_NetPort;
	}

	// Server Port
	public static void setPropertyNetPort(int strV) {
		m_NetPort = strV;
	}

	// Bulk Mode Size
	public static int getPropertyBulkModeSize() {
		return m_BulkModeBufferSize;
	}

	// Bulk Mode Size
	public static void setPropertyBulkModeSize(int strV) {
		m_BulkModeBufferSize = strV;
	}

	// Lock Count
	public static int getPropertyLockCount() {
		return m_LockCount;
	}

	// Lock Count
	public static void setPropertyLockCount(int strV) {
		m_LockCount = strV;
	}

	// Lock Time Out
	public static int getPropertyLockTimeout() {
		return m_LockTimeout;
	}

	// Lock Time Out
	public static void setPropertyLockTimeout(int strV) {
		m_LockTimeout = strV;
	}

	/** getters and setters for specific config properties */
// Database Home getter
	public static String getPropertiesDatabaseHome() {
		return m_strDatabaseHome;
	}

	// Properties file path getter
	public static String getPropertiesFilePathName() {
		return m_strdbgaFileHome;
	}

	/**
	 * Load the properties from the given file and remember its path.
	 *
	 * @param strV java.lang.String
	 */
	public static void setloadPropertiesFromFile(
		String strV) {
		// Load any values from the file
		loadProperties(new File(strV));
		// The path is recorded only after the load, so it names the last file read even when that
		// file was missing.
		m_strdbgaFileHome = strV;
	}

	// Database Home setter
	public static void setPropertiesDatabaseHome(String strV) {
		// The directory is created on demand. The result of mkdirs is not checked, so the value is
		// stored even if creation fails.
		File aDirFile = new File(strV);
		if (!aDirFile.exists()) {
			aDirFile.mkdirs();
		}
		m_strDatabaseHome = strV;
	}

	// Documentation Home getter
	public static String getPropertiesDocsHome() {
		return m_strDocsHome;
	}

	// Documentation Home setter
	public static void setPropertiesDocsHome(String strV) {
		// Same on-demand creation as the database home; the stored path is kept whether or not
		// mkdirs succeeds.
		File aDirFile = new File(strV);
		if (!aDirFile.exists()) {
			aDirFile.mkdirs();
		}
		m_strDocsHome = strV;
	}

	/**
	 * Get PropertiesKeyDatabaseEncryption.
	 *
	 * @return The propertiesKeyDatabaseEncryption property value.
	 */
	public static String getPropertiesKeyDatabaseEncryption() {
		return m_strDatabaseKey;
	}

	/**
	 * Get PropertiesKeyCommunicationEncryption.
	 *
	 * @return The propertiesKeyCommunicationEncryption property value.
	 */
	public static String getPropertiesKeyCommunicationEncryption() {
		return m_strCommunicationKey;
	}

	/**
	 * Set PropertiesKeyDatabaseEncryption.
	 *
	 * @param strV The propertiesKeyDatabaseEncryption property value.
	 */
	public static void setPropertiesKeyDatabaseEncryption(
		String strV) {
		m_strDatabaseKey = strV;
	}

	/**
	 * Set PropertiesKeyCommunicationEncryption.
	 *
	 * @param strV The propertiesKeyCommunicationEncryption property value.
	 */
	public static void setPropertiesKeyCommunicationEncryption(
		String strV) {
		m_strCommunicationKey = strV;
	}

	/**
	 * Get PropertiesDatabaseCryptoAlgorithm.
	 *
	 * @return The propertiesDatabaseCryptoAlgorithm property value.
	 */
	public static String getPropertiesDatabaseCryptoAlgorithm() {
		return m_strCryptoAlgorithm;
	}

	/**
	 * Get PropertiesCommunicationCryptoAlgorithm.
	 *
	 * @return The propertiesCommunicationCryptoAlgorithm property value.
	 */
	public static String getPropertiesCommunicationCryptoAlgorithm() {
		return m_strCommCryptoAlgorithm;
	}


	/**
	 * Get PropertiesCommunicationCryptoAlgorithmEnabled.
	 *
	 * @return The PropertiesCommunicationCryptoAlgorithmEnabled property value.
	 */
	public static boolean getPropertiesCommunicationCryptoAlgorithmEnabled() {
		return m_strCommCryptoAlgorithmEnabled;
	}

	/**
	 * Set PropertiesDatabaseCryptoAlgorithm.
	 *
	 * @param strV The propertiesDatabaseCryptoAlgorithm property value.
	 */
	public static void setPropertiesDatabaseCryptoAlgorithm(
		String strV) {
		m_strCryptoAlgorithm = strV;
	}

	/**
	 * Set PropertiesCommunicationCryptoAlgorithm.
	 *
	 * @param strV The propertiesCommunicationCryptoAlgorithm property value.
	 */
	public static void setPropertiesCommunicationCryptoAlgorithm(
		String strV) {
		m_strCommCryptoAlgorithm = strV;
	}

	/**
	 * Set PropertiesCommunicationCryptoAlgorithmEnabled 
	 *
	 * @param strV The propertiesCommunicationCryptoAlgorithmEnabled property value.
	 */
	public static void setPropertiesCommunicationCryptoAlgorithmEnabled(boolean strV) {
		m_strCommCryptoAlgorithmEnabled = strV;
	}

	// locale.language getter
	public static String getPropertiesLocaleLanguage() {
		// Stored as given but always returned lowercase, so "EN" reads back as "en".
		return m_strLocaleLanguage==null ? null : m_strLocaleLanguage.toLowerCase();
	}

	// locale.language setter
	public static void setPropertiesLocaleLanguage(String strV) {
		m_strLocaleLanguage = strV;
	}

	// locale.country getter
	public static String getPropertiesLocaleCountry() {
		// Stored as given but always returned lowercase, so "US" reads back as "us".
		return m_strLocaleCountry==null ? null : m_strLocaleCountry.toLowerCase();
	}

	// locale.country setter
	public static void setPropertiesLocaleCountry(String strV) {
		m_strLocaleCountry = strV;
	}

	// transaction.isolationlevel getter
	public static int getPropertiesTransactionIsolationLevel() {
		// Maps the stored name onto the java.sql.Connection isolation constants (1, 2, 4, 8).
		// Matching ignores case and surrounding blanks.
		String strV = m_strTransactionIsolationLevel;

		// it defaults to serializable...
		int retVal = Connection.TRANSACTION_SERIALIZABLE;

		// A null stored level would throw here; the setter does not guard against null.
		strV = strV.toUpperCase().trim();

		if (strV.equals("TRANSACTION_READ_COMMITTED")) 
			retVal = Connection.TRANSACTION_READ_COMMITTED;
		else if (strV.equals("TRANSACTION_READ_UNCOMMITTED")) 
			retVal = Connection.TRANSACTION_READ_UNCOMMITTED;
		else if (strV.equals("TRANSACTION_REPEATABLE_READ")) 
			retVal = Connection.TRANSACTION_REPEATABLE_READ;
		else if (strV.equals("TRANSACTION_SERIALIZABLE")) 
			retVal = Connection.TRANSACTION_SERIALIZABLE;
		else if (strV.equals("TRANSACTION_NONE")) 
			retVal = Connection.TRANSACTION_SERIALIZABLE;
		else 
			retVal = Connection.TRANSACTION_SERIALIZABLE;

		return retVal;
	}
	// transaction.isolationlevel setter
	public static void setPropertiesTransactionIsolationLevel(String strV) {
		m_strTransactionIsolationLevel = strV;
	}

	// debug.log getter
	public static boolean getPropertiesDebugLog() {
		return m_debugLog;
	}

	// debug log level getter
	public static int getPropertiesDebugLogLevel() {
		return m_debugLogLevel;
	}

	// debug.logSize getter
	public static int getPropertiesDebugLogSize() {
		return m_debugLogSize;
	}

	// debug.log setter
	public static void setPropertiesDebugLog(boolean aV) {
		m_debugLog = aV;
	}

	// debug.logSize setter
	public static void setPropertiesDebugLogSize(int aV) {
		// no lower than 1000000
		if (aV < 1000000) return;
		// Reached only for sizes of at least 1000000; smaller values keep the previous size.
		m_debugLogSize = aV;
	}

	// replication.enabled getter
	public static boolean getPropertiesReplicationEnabled() {
		return m_ReplicationEnabled;
	}

	// replication.enabled setter
	public static void setPropertiesReplicationEnabled(boolean aV) {
		m_ReplicationEnabled = aV;
	}

	// sqlsecurity.enabled getter
	public static boolean getPropertiesSecurityEnabled() {
		return m_SecurityEnabled;
	}

	// sqlsecurity.enabled setter
	public static void setPropertiesSecurityEnabled(boolean aV) {
		m_SecurityEnabled = aV;
	}

	// replication.log getter
	public static boolean getPropertiesReplicationLog() {
		return m_replicationLog;
	}

	// replication.log setter
	public static void setPropertiesReplicationLog(boolean strV) {
		m_replicationLog = strV;
	}

	// logforcewrite
	public static void setPropertiesLogForceWrite(boolean aV) {
		m_logForceWrite = aV;
	}

	// logforcewrite
	public static boolean getPropertiesLogForceWrite() {
		return m_logForceWrite;
	}

	// external catalog
	public static void setPropertiesExternalCatalog(boolean aV) {
		m_externalCatalog = aV;
	}

	// external catalog
	public static boolean getPropertiesExternalCatalog() {
		return m_externalCatalog;
	}

	/**
	 * Sets a single property by name.
	 *
	 * @param propName Name of the property.
	 * @param propVal Text value of the property.
	 * @param isFirstPass Pass flag; an unknown name is rejected only
	 *                    when it differs from the first pass value.
	 * @return true if the property was accepted, false otherwise.
	 */
	public static boolean setProperty(
		String propName, String propVal, boolean isFirstPass) {

                // Names are matched case-insensitively. A value that is not a valid number throws
                // NumberFormatException out of this method.
                boolean theSupports = true;
		if (propName.equalsIgnoreCase("PointBase.ini")) {
			// Loading a file from here re-enters setProperty for each line. A pointbase.ini system
			// property therefore triggers a load during the static loop, and the file is read
			// again afterwards.
			setloadPropertiesFromFile(propVal);
		}
		else if (propName.equalsIgnoreCase("database.home")) {
			setPropertiesDatabaseHome(propVal);
		} 

		else if (propName.equalsIgnoreCase("SQLCaching.size")) {
			// getIntValue accepts a k, m or g suffix; the keys using Integer.valueOf below accept
			// plain digits only.
			setPropertiesSqlCachingSize(getIntValue(propVal));
		} 

		else if (propName.equalsIgnoreCase("table.pageReserve")) {
			setPropertiesTablePageReserve(getIntValue(propVal));
		} 

		else if (propName.equalsIgnoreCase("documentation.home")) {
			setPropertiesDocsHome(propVal);
		}
		else if (propName.equalsIgnoreCase("log.filesize")) {
			// log.filesize is not in getPropertyList, so it can be set from the ini file or a
			// direct call but not from a system property.
			setPropertiesLogFileSize(getIntValue(propVal));
		}
		else if (propName.equalsIgnoreCase("database.pagesize")) {
			// No bounds are applied here. A later log.filesize setting uses this value for its
			// ten-page floor.
			setPropertiesPageSize(Integer.valueOf(propVal));
		}
		else if (propName.equalsIgnoreCase("cache.size")) {
			setPropertiesCacheSize(Integer.valueOf(propVal));
		}
		else if (propName.equalsIgnoreCase("cache.checkpointinterval")) {
			setPropertiesCacheCheckPointInterval(Integer.valueOf(propVal));
		}
		else if (propName.equalsIgnoreCase("conpool.size")) {
			m_ConPoolSize = getIntValue(propVal);
		}
		else if (propName.equalsIgnoreCase("sort.size")) {
			setPropertiesSortSize(Integer.valueOf(propVal));
		}
		else if (propName.equalsIgnoreCase("crypto.databaseKey")) {
			setPropertiesKeyDatabaseEncryption(propVal);
		}
		else if (propName.equalsIgnoreCase("crypto.databaseAlgorithm")) {
			setPropertiesDatabaseCryptoAlgorithm(propVal);
		}
		else if (propName.equalsIgnoreCase("crypto.communicationKey")) {
			setPropertiesKeyCommunicationEncryption(propVal);
		}
		else if (
			propName.equalsIgnoreCase("crypto.communicationAlgorithm")) {
			setPropertiesCommunicationCryptoAlgorithm(propVal);
		}
		else if (propName.equalsIgnoreCase("crypto.communication")) {
			setPropertiesCommunicationCryptoAlgorithmEnabled(getBooleanValue(propVal));
		}
		else if (propName.equalsIgnoreCase("fetch.blocksize")) {
			setPropertyFetchBlockSize(Integer.valueOf(propVal));
		}
		else if (propName.equalsIgnoreCase("index.avoidDuplicateIndex")) {
			setPropertiesIndexAvoidDuplicate(getBooleanValue(propVal));
		}

		else if (propName.equalsIgnoreCase("replication.enabled")) {
			setPropertiesReplicationEnabled(getBooleanValue(propVal));
		}
		else if (propName.equalsIgnoreCase("max.connections")) {
			setPropertiesMaxConnections(Integer.valueOf(propVal));
		}
		else if (propName.equalsIgnoreCase("server.port")) {
			setPropertyNetPort(Integer.valueOf(propVal));
		}
		else if (propName.equalsIgnoreCase("bulk.size")) {
			setPropertyBulkModeSize(Integer.valueOf(propVal));
		}
		else if (propName.equalsIgnoreCase("locks.maxCount")) {
			setPropertyLockCount(Integer.valueOf(propVal));
		}
		else if (propName.equalsIgnoreCase("locks.timeout")) {
			setPropertyLockTimeout(Integer.valueOf(propVal));
		}
		else if (propName.equalsIgnoreCase("SQLSecurity.enabled")) {
			setPropertiesSecurityEnabled(getBooleanValue(propVal));
		}
		else if (propName.equalsIgnoreCase("locale.language")) {
			setPropertiesLocaleLanguage(propVal);
		}
		else if (propName.equalsIgnoreCase("locale.country")) {
			setPropertiesLocaleCountry(propVal);
		}
		else if (propName.equalsIgnoreCase("replication.log")) {
			setPropertiesReplicationLog(getBooleanValue(propVal));
		}
		else if (propName.equalsIgnoreCase("transaction.isolationlevel")) {
			// A saved file holds the numeric constant, so map it back onto the name.
			String aLevel = propVal;
			if ("1".equals(aLevel))
				aLevel = "TRANSACTION_READ_UNCOMMITTED";
			else if ("2".equals(aLevel))
				aLevel = "TRANSACTION_READ_COMMITTED";
			else if ("4".equals(aLevel))
				aLevel = "TRANSACTION_REPEATABLE_READ";
			else if ("8".equals(aLevel))
				aLevel = "TRANSACTION_SERIALIZABLE";
			setPropertiesTransactionIsolationLevel(aLevel);
		}
		else if (propName.equalsIgnoreCase("log.forcewrite")) {
			setPropertiesLogForceWrite(getBooleanValue(propVal));
		}
		else if (propName.equalsIgnoreCase("debug.log")) {
			setPropertiesDebugLog(getBooleanValue(propVal));
		}
		else if (propName.equalsIgnoreCase("debug.logSize")) {
			// Goes through the setter, so values under 1000000 are silently dropped.
			setPropertiesDebugLogSize(Integer.valueOf(propVal));
		}
		else if (propName.equalsIgnoreCase("debug.logLevel")) {
			m_debugLogLevel = Integer.valueOf(propVal);
		}
		else if (propName.equalsIgnoreCase("external.catalog")) {
			setPropertiesExternalCatalog(getBooleanValue(propVal));
		}
		else if (propName.equalsIgnoreCase("stream.checksize")) {
			setPropertiesStreamCheckEnable(getBooleanValue(propVal));
		}
		else if (propName.equalsIgnoreCase("connection.convertUserInfoToUppercase")) {
			m_convertUserInfoToUppercase = getBooleanValue(propVal);
		}
		else {
			// unknown name outside the first pass
			if (isFirstPass != m_bFirstPass) {
				theSupports = false;
			}
		}

		return theSupports;
	}

	/**
	 * Returns the current value of the named property as an object,
	 * or null if the name is not known
	 */
	public static Object getProperty(String propName) {
		// Numeric and boolean values are returned boxed; names are matched case-insensitively.
		Object retVal = null;

		if (propName.equalsIgnoreCase("database.home")) {
			// debug.log and debug.logSize have no branch here, so they return null and are left
			// out of saveProperties.
			retVal = getPropertiesDatabaseHome();
			return retVal;
		}
		else if (propName.equalsIgnoreCase("documentation.home")) {
			retVal = getPropertiesDocsHome();
			return retVal;
		}
		else if (propName.equalsIgnoreCase("SQLCaching.size")) {
			retVal = new Integer(getPropertiesSqlCachingSize());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("table.pageReserve")) {
			retVal = new Integer(getPropertiesTablePageReserve());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("database.pagesize")) {
			retVal = new Integer(getPropertiesPageSize());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("cache.size")) {
			retVal = new Integer(getPropertiesCacheSize());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("cache.checkpointinterval")) {
			retVal = new Integer(getPropertiesCacheCheckPointInterval());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("sort.size")) {
			retVal = new Integer(getPropertiesSortSize());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("crypto.databaseKey")) {
			retVal = getPropertiesKeyDatabaseEncryption();
			return retVal;
		}
		else if (propName.equalsIgnoreCase("crypto.databaseAlgorithm")) {
			retVal = getPropertiesDatabaseCryptoAlgorithm();
			return retVal;
		}
		else if (propName.equalsIgnoreCase("crypto.communicationKey")) {
			retVal = getPropertiesKeyCommunicationEncryption();
			return retVal;
		}
		else if (
			propName.equalsIgnoreCase("crypto.communicationAlgorithm")) {
			retVal = getPropertiesCommunicationCryptoAlgorithm();
			return retVal;
		}
		else if (propName.equalsIgnoreCase("crypto.communication")) {
			retVal = new Boolean(getPropertiesCommunicationCryptoAlgorithmEnabled());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("fetch.blocksize")) {
			retVal = new Integer(getPropertyFetchBlockSize());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("index.avoidDuplicateIndex")) {
			retVal = new Boolean(getPropertyIndexAvoidDuplicate());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("replication.enabled")) {
			retVal = new Boolean(getPropertiesReplicationEnabled());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("stream.checksize")) {
			retVal = new Boolean(getPropertiesStreamCheckEnabled());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("max.connections")) {
			retVal = new Integer(getPropertiesMaxConnections());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("server.port")) {
			retVal = new Integer(getPropertyNetPort());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("bulk.size")) {
			retVal = new Integer(getPropertyBulkModeSize());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("locks.maxCount")) {
			retVal = new Integer(getPropertyLockCount());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("locks.timeout")) {
			retVal = new Integer(getPropertyLockTimeout());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("SQLSecurity.enabled")) {
			retVal = new Boolean(getPropertiesSecurityEnabled());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("locale.language")) {
			retVal = getPropertiesLocaleLanguage();
			return retVal;
		}
		else if (propName.equalsIgnoreCase("locale.country")) {
			retVal = getPropertiesLocaleCountry();
			return retVal;
		}
		else if (propName.equalsIgnoreCase("replication.log")) {
			retVal = new Boolean(getPropertiesReplicationLog());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("transaction.isolationlevel")) {
			// Returns the numeric constant, not the name, so a saved file holds the number.
			retVal = new Integer(getPropertiesTransactionIsolationLevel());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("log.forcewrite")) {
			retVal = new Boolean(getPropertiesLogForceWrite());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("external.catalog")) {
			retVal = new Boolean(getPropertiesExternalCatalog());
			return retVal;
		}
		else if (propName.equalsIgnoreCase("connection.convertUserInfoToUppercase")) {
			retVal = new Boolean(m_convertUserInfoToUppercase);
			return retVal;
		}
		else {
			return null;
		}
	}

	/**
	 * Returns the localized description of the named property,
	 * or null if the name is not known
	 */
	public static String getPropertyDescription(String propName) {
		String retVal = null;

		// Defaults shown in the descriptions are literals here and are not read from the fields.
		if (propName.equalsIgnoreCase("database.home")) {
			retVal = i18nManager.getString(m_Resource, "cacheDatabaseHomeKey", new Object[] { cacheDatabaseHomeDefault } );
		} 
		else if (propName.equalsIgnoreCase("documentation.home")) {
			retVal = i18nManager.getString(m_Resource, "docsHomeKey", new Object[] { docsHomeDefault });
		} 
		else if (propName.equalsIgnoreCase("database.pagesize")) {
			retVal = i18nManager.getString(m_Resource, "cacheDatabasePageSizeKey", new Object[] {new Integer(4096).toString()});
		} 
		else if (propName.equalsIgnoreCase("cache.size")) {
			retVal = i18nManager.getString(m_Resource, "cacheSizeKey", new Object[] {new Integer(2063).toString()});
		} 
		else if (propName.equalsIgnoreCase("cache.checkpointinterval")) {
			retVal = i18nManager.getString(m_Resource, "cacheCheckPtIntervalKey", new Object[] {new Integer(30).toString()});
		} 
		else if (propName.equalsIgnoreCase("sort.size")) {
			retVal = i18nManager.getString(m_Resource, "sortMemorySizeKey", new Object[] {new Integer(2048).toString()});
		} 
		else if (propName.equalsIgnoreCase("crypto.databaseKey")) {
			retVal = i18nManager.getString(m_Resource, "cryptoKeyDatabaseKey", new Object[] {"DATABASE_KEY_PLACEHOLDER"});
		} 
		else if (propName.equalsIgnoreCase("crypto.databaseAlgorithm")) {
			retVal = i18nManager.getString(m_Resource, "cryptoDBCryptoAlgorithm", new Object[] {"<none>", "<none>"});
		} 
		else if (propName.equalsIgnoreCase("crypto.communicationKey")) {
			retVal = i18nManager.getString(m_Resource, "cryptoKeyCommunicationKey", new Object[] {"COMMUNICATION_KEY_PLACEHOLDER"});
		} 
		else if (propName.equalsIgnoreCase("crypto.communicationAlgorithm")) {
			retVal = i18nManager.getString(m_Resource, "cryptoCommCryptoAlgorithm", new Object[] {"<none>", "<none>"});
		} 
		else if (propName.equalsIgnoreCase("crypto.communication")) {
			retVal = i18nManager.getString(m_Resource, "cryptoCommCryptoAlgorithmEnabled", new Object[] {new Boolean(true)});
		} 
		else if (propName.equalsIgnoreCase("fetch.blocksize")) {
			retVal = i18nManager.getString(m_Resource, "fetchBlockSizeKey", new Object[] {new Integer(100).toString()});
		} 
		else if (propName.equalsIgnoreCase("index.avoidDuplicateIndex")) {
			retVal = i18nManager.getString(m_Resource, "indexAvoidDuplicateIndex", new Object[] {new Boolean(false).toString()});
		} 

		else if (propName.equalsIgnoreCase("replication.enabled")) {
			retVal = i18nManager.getString(m_Resource, "flagsReplicationEnabledKey", new Object[] {new Boolean(true)});
		} 
		else if (propName.equalsIgnoreCase("max.connections")) {
			retVal = i18nManager.getString(m_Resource, "apiMaxConnectionCountKey", new Object[] {new Integer(0).toString()});
		} 
		else if (propName.equalsIgnoreCase("server.port")) {
			retVal = i18nManager.getString(m_Resource, "netPortNumberKey", new Object[] {new Integer(9092).toString()});
		} 
		else if (propName.equalsIgnoreCase("bulk.size")) {
			retVal = i18nManager.getString(m_Resource, "bulkModeBufferSizeKey", new Object[] {new Integer(100).toString()});
		} 
		else if (propName.equalsIgnoreCase("locks.maxCount")) {
			retVal = i18nManager.getString(m_Resource, "lockMaxCountKey", new Object[] {new Integer(2000).toString()});
		} 
		else if (propName.equalsIgnoreCase("locks.timeout")) {
			retVal = i18nManager.getString(m_Resource, "lockTimeoutKey", new Object[] {new Integer(60).toString()});
		} 
		else if (propName.equalsIgnoreCase("locale.language")) {
			retVal = i18nManager.getString(m_Resource, "localeLanguageKey");
		} 
		else if (propName.equalsIgnoreCase("locale.country")) {
			retVal = i18nManager.getString(m_Resource, "localeCountryKey");
		} 
		else if (propName.equalsIgnoreCase("replication.log")) {
			retVal = i18nManager.getString(m_Resource, "replicationLog");
		} 
		else if (propName.equalsIgnoreCase("transaction.isolationlevel")) {
			retVal = i18nManager.getString(m_Resource, "transactionIsolationLevelKey");
		} 
		else if (propName.equalsIgnoreCase("log.forcewrite")) {
			retVal = i18nManager.getString(m_Resource, "logForceWrite");
		}
		else if (propName.equalsIgnoreCase("external.catalog")) {
			retVal = i18nManager.getString(m_Resource, "externalCatalog");
		}

		else if (propName.equalsIgnoreCase("stream.checksize")) {
			retVal = i18nManager.getString(m_Resource, "streamCheckEnable", new Object[] {new Boolean(true).toString()});
		} 
		else if (propName.equalsIgnoreCase("SQLCaching.size")) {
			retVal = i18nManager.getString(m_Resource, "sqlCachingSize", new Object[] {new Integer(50).toString()});
		} 
		else if (propName.equalsIgnoreCase("table.pageReserve")) {
			retVal = i18nManager.getString(m_Resource, "tablePageReserve", new Object[] {new Integer(15).toString()});
		} 

		return retVal;
	}

	/**
	 * Array of Object[2] arrays each holding the name and
	 * default value of a property; null entries are skipped
	 */
	public static Object[] getPropertyList() {
		// The order here is the order of the system-property pass and of saveProperties output.
		// Each non-null entry is {name, default}, and only index 0 is read in this class.
		return ( new Object[][]{
			{"database.home", cacheDatabaseHomeDefault},
			{"database.pagesize", new Integer(4096)},
			{"cache.size", new Integer(2063)},
			{"cache.checkpointinterval", new Integer(30)},
			null,
			{"conpool.size", new Integer(10)},
			{"documentation.home", docsHomeDefault},
			null,
			{"sort.size", new Integer(2048)},
			null,
			{"crypto.databaseKey", "DATABASE_KEY_PLACEHOLDER"},
			{"crypto.databaseAlgorithm", "<none>"},
			{"crypto.communicationKey", "COMMUNICATION_KEY_PLACEHOLDER"},
			{"crypto.communicationAlgorithm", "<none>"},
			{"crypto.communication", new Boolean(true)},
			null,
			{"fetch.blocksize", new Integer(100)},
			{"bulk.size", new Integer(100)},
			null,
			{"replication.enabled", new Boolean(true)},
			{"stream.checksize", new Boolean(true)},
			{"server.port", new Integer(9092)},
			null,
			{"locks.maxCount", new Integer(2000)},
			{"locks.timeout", new Integer(60)},
			{"SQLCaching.size", new Integer(50)},
			null,
			{"locale.language", localeLanguageDefault},
			{"locale.country", localeCountryDefault},

			null,
			{"table.pageReserve", new Integer(15)},
			null,
			{"external.catalog", new Boolean(true)},
			{"transaction.isolationlevel", "TRANSACTION_READ_COMMITTED"},
			{"debug.log", new Boolean(false)},
			{"debug.logSize", new Integer(200000000)},
			{"debug.logLevel", new Integer(1)},
			{"log.forcewrite", new Boolean(false)},
			{"index.avoidDuplicateIndex", new Boolean(false)},
			});
	}

	public static void loadProperties(File aPropfile) {
		BufferedReader aReader = null;
		String aLine = null;

		try	{
			// Lines are read in file order, so a later line for the same name overrides an earlier
			// one.
			aReader = new BufferedReader(new FileReader(aPropfile)); 

			while ((aLine = aReader.readLine()) != null) { 
				// A line counts only if it contains '=' and does not start with '#' or ';' in the
				// first column; an indented comment is still parsed.
				if (aLine.indexOf('=') != -1 && !aLine.startsWith("#") && !aLine.startsWith(";")) {
					// Without returned delimiters, "a=b=c" yields value "b" and "a==b" yields "b".
					// "=x" makes the name "x" and throws on the value.
					StringTokenizer st = new StringTokenizer(aLine, "=", false);
					// m_bSecondPass is false, so unknown names return false here. The result is
					// ignored, and the line is skipped without effect. A line without a value or
					// with a bad number is skipped too, and the lines after it are still read.
					try {
						setProperty(st.nextToken().trim(), st.nextToken().trim(), m_bSecondPass);
					}
					catch (RuntimeException e) {
						// a malformed line is ignored
					}
				}
			}
		}
		catch (FileNotFoundException e) {
			// a missing properties file is ignored
		}
		catch (IOException e) {
			// read errors are ignored
		}
		catch (Exception e)	{
			// any other error is ignored
		}
	}

	public static void saveProperties(File aPropfile) throws IOException {
		// FileWriter truncates an existing file before any property is written.
		PrintWriter aWriter = new PrintWriter(new BufferedWriter(new FileWriter(aPropfile)));

		saveProperties(aWriter);
		// close runs only when writing succeeds; an exception from saveProperties(aWriter)
		// propagates first.
		aWriter.close();
	}

	public static void saveProperties(PrintWriter aWriter) throws IOException {
		Object[] aList = getPropertyList();
		for (int i=0; i<aList.length; i++) {
			if (aList[i]!=null) {
				String aKey = (String)(((Object[])(aList[i]))[0]);

				// Encryption keys and the duplicate index flag are not written out
				if (!aKey.equalsIgnoreCase("crypto.communicationKey") && !aKey.equalsIgnoreCase("crypto.databaseKey") && !aKey.equalsIgnoreCase("index.AvoidDuplicateIndex")) {
					Object aVal = getProperty(aKey);

					// Names with no getProperty branch yield null and produce no line.
					if (aVal!=null) {
						// Written as name=value, one per line, which loadProperties can read back.
						aWriter.println(aKey + "=" + aVal.toString());
					}
				}
			}
		}
	}

	private static boolean getBooleanValue(String value) {
		// unrecognized values count as false
		boolean retVal;

		// A null value throws NullPointerException; blanks are not trimmed, so " true" is false.
		if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("1") || value.equalsIgnoreCase("on") || value.equalsIgnoreCase("yes") || value.equalsIgnoreCase("enabled")) {
			retVal = true;
		}
		else if (value.equalsIgnoreCase("false") || value.equalsIgnoreCase("0") || value.equalsIgnoreCase("off") || value.equalsIgnoreCase("no") || value.equalsIgnoreCase("disabled")) {
			// Kept apart from the catch-all below, though both yield false.
			retVal = false;
		}
		else {
			retVal = false;
		}

		return retVal;
	}

	private static int getIntValue(String value) {
		// strip results of size designation
		int multiplier = 1;

		// An empty or all-blank value makes the suffix lookup throw
		// StringIndexOutOfBoundsException.
		String strV = value.trim();
		char designatedSize = strV.charAt(strV.length()-1);
		// Examples: "4k" gives 4 * 1024 = 4096, and "2M" gives 2 * 1048576 = 2097152.
		if (designatedSize=='k' || designatedSize=='K') {
			multiplier = 1024;
			strV = strV.substring(0, strV.length()-1);
		}
		else if (designatedSize=='m' || designatedSize=='M') {
			multiplier = 1024*1024;
			strV = strV.substring(0, strV.length()-1);
		}
		else if (designatedSize=='g' || designatedSize=='G') {
			multiplier = 1024*1024*1024;
			strV = strV.substring(0, strV.length()-1);
		}

		// The product is int arithmetic, so "2g" exceeds Integer.MAX_VALUE (2147483647) and wraps
		// rather than throwing. A negative number with a suffix, such as "-1k", gives -1024.
		return Integer.valueOf(strV).intValue() * multiplier;
	}
}
