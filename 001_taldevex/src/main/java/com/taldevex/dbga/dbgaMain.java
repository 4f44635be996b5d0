package com.taldevex.dbga;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.i18n.i18nManager;
import com.taldevex.util.utilLicenseManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * The global configuration manager for PointBase.
 *
 * Property types: 1 = session, 2 = database, 3 = process ini.
 */
public class dbgaMain
	implements dbgaConfigConstants {
	
	/**
	 * Resource bundle name.
	 */
	private static String resourceBundleName =
		"com.taldevex.resource.resourcedbgaProperties";
	
	/**
	 * The per-thread user-set properties.
	 */
	private static ThreadLocal threadUserProps = new ThreadLocal();

	/**
	 * Cached properties; not used in this class.
	 */
	private static Hashtable cachedProps;

	/**
	 * The array of all known Properties.
	 */
	private static dbgaProperty[] allProperties =
		createDefaultProperties();
	
	/**
	 * The array of known dynamic Properties.
	 */
	private static dbgaProperty[] dynProperties = emptyProperties();
	
	/**
	 * Alternate PointBase.ini file name set by the user.
	 */
	private static String iniFileName = null;
	
	/**
	 * Is license read?
	 */
	private static boolean licRead = false;
	
	/**
	 * Cached process ini properties.
	 */
	private static dbgaProcessIniProps processProps; 

	/**
     * Return the current thread's user-property hashtable.
     */
    public static Hashtable getAllUserSetPropsHashtab() {
        // Each thread has its own table; this returns null until the current thread sets one.
        return (Hashtable) threadUserProps.get();
    }
    
    /**
     * Set the current thread's user-property hashtable.
     * @param ht the hashtable
     */
    public static void setAllUserSetPropsHashtab(Hashtable ht) {
        threadUserProps.set(ht);
    }
    
    /**
     * Remove the current thread's user-property hashtable from the cache.
     */
    public static void removeAllUserSetPropsHashtab() {
        // After this, the current thread gets null until a table is set again.
        threadUserProps.set(null);
    }
    
	/**
	 * Merges properties with default properties of System. The list
	 * is stored for future reference.
	 * 
	 * @param props properties from url/connection
	 */
	public static void mergeURLWithCmdLineProps(Hashtable props) {
		
		Hashtable probe = dbgaMain.getAllUserSetPropsHashtab();
		if (probe != null) {
		}
		
		// The caller's table is not copied; it is filled in place and becomes this thread's cached
		// table, so later changes show up on both sides.
		Hashtable user = props;
		// System properties go into a separate table so they only fill keys missing from the URL
		// set; URL values always win.
		Hashtable sysProps = new Hashtable();
		
		// get system properties
		dbgaMain.copySystemProps(sysProps);
		
		// fill in properties missing from the user set
		dbgaMain.copyMissingProps(sysProps, user);
		
		// cache properties
		setAllUserSetPropsHashtab(user);
	}
	
	/**
	 * Merges properties with ones from PointBase.ini file. Note user set props
	 * will override ini file props.
	 * 
	 * @throws dbexcpException
	 */
	public static void mergeIniFileProps() throws dbexcpException {
		
		// Must run after mergeURLWithCmdLineProps on the same thread; the cached table is read and
		// changed in place.
		Hashtable user = dbgaMain.getAllUserSetPropsHashtab();
		
		// load ini file as specified by user otherwise default
		String iniName =
			iniFileName != null ?
				iniFileName :
				(String) user.get("PointBase.ini".toLowerCase((Locale.ENGLISH)));
		
		// Throws if an explicitly named file is missing; returns null when the default file is
		// absent.
		File iniFile = dbgaMain.resolveIniFile(iniName);
		
		// load properties
		Hashtable iniDefaults = new Hashtable();
		// Ini values are merged after URL and system values, so they only fill gaps. Crypto
		// defaults come after this step so an algorithm set in the ini file also counts.
		dbgaMain.loadPropertiesFromFile(iniDefaults, iniFile);
		
		// merge with user properties
		dbgaMain.copyMissingProps(iniDefaults, user);
		
		// turn on defaults based on what crypto algoritm user set
		// e.g. crypto.databaseAlgorithm=RSA/ECB/PKCS5Padding, then
		// turn on crypto.databaseEnabled=true, unless it is already set.
		dbgaMain.applyCryptoDefaults(user);
	}
	
	/**
	 * Set PointBase.ini file name to use.
	 * 
	 * @param value file name of PointBase.ini file
	 */
	public static void setIniFileName(String value) {
		// This static name is shared by all threads. It takes precedence over a per-thread
		// pointbase.ini setting, and over nothing but an explicit name in getTentativeIniProps.
		iniFileName = value;
	}
	
	/**
	 * Check to see if license has already been read in.
	 * 
	 * @return <tt>true</tt> if license has been read in.
	 */
	public static boolean isLicRead() {
		return licRead;
	}
	
	/**
	 * Set flag that says license has been read in.
	 */
	public static void setLicRead() {
		// The flag is only ever set to true; nothing here clears it.
		licRead = true;
	}

	/**
	 * Convert transaction isolation level configuration property
	 * to java.sql.Connection constant.
	 *
	 * @param stringValue isolation level constant as string
	 * @return transaction isolation level
	 */
	public static int convertTransactionIsolationLevelToInt(String stringValue) {
		int result = 0;
		// Case and surrounding blanks are ignored, so " transaction_serializable " matches. A null
		// value throws NullPointerException.
		String trimmedStringValue = stringValue.toUpperCase().trim();
		if (trimmedStringValue.equals("TRANSACTION_READ_COMMITTED")) {
			result = java.sql.Connection.TRANSACTION_READ_COMMITTED;
		} else if (trimmedStringValue.equals("TRANSACTION_READ_UNCOMMITTED")) {
			result = java.sql.Connection.TRANSACTION_READ_UNCOMMITTED;
		} else if (trimmedStringValue .equals("TRANSACTION_REPEATABLE_READ")) {
			result = java.sql.Connection.TRANSACTION_REPEATABLE_READ;
		} else if (trimmedStringValue .equals("TRANSACTION_SERIALIZABLE")) {
			result = java.sql.Connection.TRANSACTION_SERIALIZABLE;
		} else if (trimmedStringValue .equals("TRANSACTION_NONE")) {
			result = java.sql.Connection.TRANSACTION_READ_COMMITTED;
		} else {
			// Any unrecognized value falls back to read committed.
			result = java.sql.Connection.TRANSACTION_READ_COMMITTED;
		}
		return result;
	}

	/**
	 * Get cache of process props.
	 * 
	 * @return a new or existing cached set of processIni props.
	 */
	public static dbgaProcessIniProps setProcessProps() {
		
		// don't recompute if we've done this before
		if (dbgaMain.processProps != null) {
			// The cache is built once per process, from the user table of whichever thread calls
			// first; later threads get the same object whatever their own settings are.
			return dbgaMain.processProps;
		}
		
		// A null table is allowed here; copyPropsOfType then uses defaults only.
		Hashtable user = getAllUserSetPropsHashtab();

		Hashtable allProps =
			new Hashtable();

		// select just process ini file props
		dbgaMain.copyPropsOfType(user, allProps, 3);
		
		dbgaMain.processProps =
			new dbgaProcessIniProps(allProps);

		return dbgaMain.processProps;
	}

	/**
	 * Get user set and default process ini file properties.
	 * 
	 * @return process props object
	 */
	public static dbgaProcessIniProps getProcessIniProps() {
		// Returns null until setProcessProps has run.
		return dbgaMain.processProps;
	}

    /**
	 * Returns after putting additional properties in main props.
	 * @param licProps license properties
	 * @param mainProps main properties
	 */
	public static void addLicProps(Properties licProps,
		dbgaProcessIniProps mainProps) {
		
		// License values are cast to String, so a non-string value throws ClassCastException.
		Enumeration e = licProps.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			mainProps.put(key, (String) licProps.get(key));
		}
	}

	/**
	 * Get expiration time as long expressed as a java date.
	 * 
	 * @param expString expiration date string yyyy-mm-dd format
	 * @return time in long converted from expiration date string
	 */
	public static long getExpirationLong(String expString) {
		// A null expiration string gives 0.
		long result = 0;
		String expTime = expString;
		if (expTime != null) {
			// Fixed positions: characters 0-3 are the year, 5-6 the month and 8 onward the day. A
			// shorter string throws StringIndexOutOfBoundsException, and non-digits throw
			// NumberFormatException.
			String year = expTime.substring(0,4);
			String month = expTime.substring(5,7);
			String day = expTime.substring(8);
			TimeZone tz = TimeZone.getDefault();
			Calendar cal =
				new GregorianCalendar(tz); 
			// Calendar months are zero-based, so "07" becomes 6. The time is set to 23:59:59 in
			// the host's default time zone, so the license stays valid through the whole expiry
			// day and the instant depends on that zone.
			cal.set(
				new Integer(year).intValue(), 
				Integer.valueOf(month).intValue() - 1,
				Integer.valueOf(day).intValue(), 23, 59, 59);
			result = cal.getTime().getTime();
		}
		return result;
	}

	/**
	 * Build database properties from defaults and user set properties.
	 */
	public static dbgaDatabaseIniProps setDbProps() {
		
		Hashtable user = dbgaMain.getAllUserSetPropsHashtab();
		Hashtable allProps =
			new Hashtable();
		dbgaDatabaseIniProps dbProps =
			new dbgaDatabaseIniProps(allProps);
		
		// dbProps is created before the table is filled because copyDatabaseProps needs it to
		// record the audit flag.
		copyDatabaseProps(user, allProps, dbProps);

		return dbProps;
	}

	/**
	 * Set session properties
	 */
	public static dbgaSessionIniProps setSessionProps(
		dbgaSessionIniProps sessProps) {

		Hashtable user = dbgaMain.getAllUserSetPropsHashtab();

		Hashtable allProps = new Hashtable();

		// find session props already set up
		if (sessProps != null) {
			// Earlier session values are copied first so the type-1 pass below overrides them.
			Hashtable hashTable = sessProps.getHashTable();
			dbgaMain.copyMissingProps(hashTable, allProps);
		}

		// select session type props from user list of props
		dbgaMain.copyPropsOfType(user, allProps, 1);

		// A new object is returned each call; the argument is only read.
		sessProps = new dbgaSessionIniProps(allProps);

		return sessProps;
	}

	/**
	 * Writes the externalized user set properties to a file.
	 *
	 * @param file target file
	 */
	public static void saveProperties(File file) throws IOException {
        // FileWriter replaces any existing file and uses the platform's default charset.
        PrintWriter out = new PrintWriter(new BufferedWriter(new FileWriter(file)));
        printProperties(getAllUserSetPropsHashtab(), out);
        out.close();
    }

    /**
     * Output follows the order of allProperties and uses the key=value form that
     * loadPropertiesFromFile reads back. Keys absent from props are not written.
     */
    public static void printProperties(Hashtable props, PrintWriter out) {
        for (int i = 0; i < allProperties.length; i++) {
            dbgaProperty prop = allProperties[i];

            if (!prop.isExternalized())
                continue;
                
            String propName = prop.getKey();

			// crypto keys are never written out
			if ((propName.equalsIgnoreCase("crypto.databaseKey"))
				|| propName.equalsIgnoreCase("crypto.communicationKey")) {
				continue;
			}
                
            Object currentVal = props.get(prop.getKey());

            if (currentVal != null) {
                out.println(propName + "=" + currentVal);
            }
        }
    }
    
	/**
	 * Gets all possible/known properties. These property objects includes
	 * type and default values.
	 *
	 * @return all possible/known Pointbase properties
	 */
	public static dbgaProperty[] getAllDefaultPropertiesArray() {
		// This returns the live array, not a copy, so changing an element changes it for every
		// caller.
		return dbgaMain.allProperties;
	}
	
	/**
	 * Similar to Propeties.getProperty(). 
	 */
	public static Object getDynPropertyDataType(String key) {
		// dynProperties holds the empty array set at class load, so this returns null for every
		// key.
		Object result = null;
		for (int i = 0; i < dbgaMain.dynProperties.length; i++) {
			dbgaProperty prop = dbgaMain.dynProperties[i];
			if (prop.getKey().equalsIgnoreCase(key)) {
				result = prop.getVal();
				break;
			}
		}
		return result;
	}

	/**
	 * I18n text description of the valid values for a given property.
	 * @param key property we are interested in
	 * @return the description, or null for an unknown property
	 */
	public static String getPropertyDescription(String key) {
		// A null key throws NullPointerException.
		String result = null;
		
		// Each description embeds the same default value as createDefaultProperties, for example
		// cache.size 6007, so a default changed there must be changed here too.
		if (key.equalsIgnoreCase("database.home")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"cacheDatabaseHomeKey",
					new Object[] { cacheDatabaseHomeDefault });
		} else if (key.equalsIgnoreCase("pbembedded.lic")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"pbembeddedLicense",
					new Object[] { pbembeddedLicenseDefault });
		} else if (key.equalsIgnoreCase("documentation.home")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"docsHomeKey",
					new Object[] { dbgaConfigConstants.docsHomeDefault });
		} else if (key.equalsIgnoreCase("database.pagesize")) {
			result =
				i18nManager.getString(resourceBundleName, "cacheDatabasePageSizeKey");
		} else if (key.equalsIgnoreCase(
			"cache.size")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"cacheSizeKey",
					new Object[] { new Integer(6007).toString()});
		} else if (key.equalsIgnoreCase("cache.checkpointinterval")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"cacheCheckPtIntervalKey",
					new Object[] { new Integer(30).toString() });
		} else if (key.equalsIgnoreCase("sort.size")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"sortMemorySizeKey", 
					new Object[] { new Integer(8192).toString()});
		} else if (key.equalsIgnoreCase("hash.size")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"hashMemorySizeKey",
					new Object[] { new Integer(8192).toString()});
		} else if (key.equalsIgnoreCase("crypto.databaseKey")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"cryptoKeyDatabaseKey",
					new Object[] { "DATABASE_KEY_PLACEHOLDER"});
		} else if (key.equalsIgnoreCase("crypto.databaseAlgorithm")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"cryptoDBCryptoAlgorithm",
					new Object[] { "<none>", "<none>" });
		} else if (key.equalsIgnoreCase("crypto.communicationKey")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"cryptoKeyCommunicationKey",
					new Object[] { "COMMUNICATION_KEY_PLACEHOLDER"});
		} else if (key.equalsIgnoreCase("crypto.communicationAlgorithm")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"cryptoCommCryptoAlgorithm",
					new Object[] { "<none>", "<none>" });
		} else if (key.equalsIgnoreCase("fetch.blocksize")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"fetchBlockSizeKey",
					new Object[] { new Integer(100).toString() }); 
		} else if (key.equalsIgnoreCase("replication.enabled")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"flagsReplicationEnabledKey",
					new Object[] { new Boolean(true) }); 
		} else if (key.equalsIgnoreCase("server.port")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"netPortNumberKey",
					new Object[] { new Integer(9092).toString() }); 
		} else if (key.equalsIgnoreCase("locks.maxCount")) {
			result = 
				i18nManager.getString(
					resourceBundleName,
					"lockMaxCountKey",
					new Object[] { new Integer(2000).toString() }); 
		} else if (key.equalsIgnoreCase("locks.timeout")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"lockTimeoutKey",
					new Object[] { new Integer(60).toString() });
		} else if (key.equalsIgnoreCase("locale.language")) {
			result =
				i18nManager.getString(
					resourceBundleName,"localeLanguageKey"); 
		} else if (key.equalsIgnoreCase("locale.country")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"localeCountryKey"); 
		} else if (key.equalsIgnoreCase("replication.log")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"replicationLog");
		} else if (key.equalsIgnoreCase("transaction.isolationlevel")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"transactionIsolationLevelKey"); 
		} else if (key.equalsIgnoreCase("log.syncatcommit")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"logSyncAtCommit");
		} else if (key.equalsIgnoreCase("stream.checksize")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"streamCheckEnable",
					new Object[] {
						new Boolean(true).toString() });
		} else if (key.equalsIgnoreCase("stream.uselength")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"streamUseLength",
					new Object[] {
						new Boolean(false).toString() });
		} else if (key.equalsIgnoreCase("SQLCaching.size")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"sqlCachingSize",
					new Object[] {
						new Integer(50).toString() });
		} else if (key.equalsIgnoreCase("table.pageReserve")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"tablePageReserve",
					new Object[] {
						new Integer(15).toString() });
		} else if (key.equalsIgnoreCase("debug.log")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"debugLogKey",
					new Object[] {
						new Boolean(false).toString() });
		} else if (key.equalsIgnoreCase("debug.logSize")) {
			result =
				i18nManager.getString(
					resourceBundleName,
					"debugLogSize",
					new Object[] {
						new Long(200000000L).toString() });
		} else if (key.equalsIgnoreCase("debug.logLevel")) {
				result = 
					i18nManager.getString(
						resourceBundleName,
						"debugLogLevel",
						new Object[] {
							new Long(1L).toString() });
		} else if (key.equalsIgnoreCase("recovery.ignoreError")) {
				result =
					i18nManager.getString(
						resourceBundleName,
						"recoveryIgnoreError",
						new Object[] {
							new Boolean(false).toString() });
		} else if (key.equalsIgnoreCase("trigger.maxRecursionLevel")) {
				result =
					i18nManager.getString(
						resourceBundleName,
						"triggerMaxRecursionLevel",
						new Object[] {
							new Integer(16).toString() });
		} else if (key.equalsIgnoreCase("cursor.holdAcrossCommit")) {
				result =
					i18nManager.getString(
						resourceBundleName,
						"cursorHoldAcrossCommit",
						new Object[] {
							new Boolean(false).toString() });
		} else if (key.equalsIgnoreCase("log.filesize")) {
				result =
					i18nManager.getString(
						resourceBundleName, "logFileSizeKey",
						new Object[] {new Integer(52428800).toString()});
		} else if (key.equalsIgnoreCase("table.organization")) {
				result =
					i18nManager.getString(
						resourceBundleName, "tableOrganization", new Object[] {"INDEX"});
		} else if (key.equalsIgnoreCase("connection.convertUserInfoToUppercase")) {
				result =
					i18nManager.getString(
						resourceBundleName, "connectionConvertUserInfoToUppercase", 
						new Object[] {new Boolean(true).toString()});
		} else if (key.equalsIgnoreCase("updateStatistics.enable")) {
				result =
					i18nManager.getString(
						resourceBundleName, "updStatsEnable", 
						new Object[] {new Boolean(false).toString()});
		}

		// Keys with no entry above give null.
		return result;
	}

	/**
	 * Identical to java.util.Properties.setProperty(String, String).
	 */
	public static void setProperty(String key, String value) {
		Hashtable user = dbgaMain.getAllUserSetPropsHashtab();
		// Keys are lower-cased with the English locale so the result does not depend on the host
		// locale; "SQLCaching.size" is stored as "sqlcaching.size". The thread's table must
		// already be set.
		user.put(key.toLowerCase(Locale.ENGLISH), value);
	}

	/**
	 * Identical to java.util.Properties.getProperty(String).
	 */
	public static Object getProperty(String key) {
		// Only keys known in allProperties return a value. The user table is looked up with the
		// key exactly as passed, while setProperty stores lower-case keys, so pass the lower-case
		// form to see user values.
		Hashtable user = dbgaMain.getAllUserSetPropsHashtab();

		Object result = null;

		for (int i = 0; i < dbgaMain.allProperties.length; i++) {
			dbgaProperty prop = allProperties[i];
			if (prop.getKey().equalsIgnoreCase(key)) {
				Object defaultVal = prop.getVal();
				Object userVal = user.get(key);
				result =
					userVal != null ? userVal : defaultVal;
				break;
			}
		}

		return result;
	}

	/**
	 * Loads properties from a file.
	 *  
	 * @param props target properties
	 * @param file properties file   
	 */
	public static void loadPropertiesFromFile(Hashtable props, File file) {

		// A null file means there is nothing to load.
		if (file == null) {
			return;
		}
		
		try {

			StringTokenizer st;
			String buf;
			FileReader reader;
			BufferedReader in;
			String key;
			String value;

			reader = filePrivilegedAccess.createReader(file);
			in = new BufferedReader(reader);

			while ((buf = in.readLine()) != null) {
				// skip lines without '=' and comment lines
				if ((buf.indexOf('=') == -1)
					|| (buf.startsWith("#"))
					|| (buf.startsWith(";"))) {
					continue;
				}
				// The value is the second token split on '=', so "a=b=c" yields "b" and drops the
				// rest, and "a==b" yields "b". A line like "key=" has one token, so nextToken
				// throws, the generic catch prints it and reading stops; lines read before it stay
				// in props.
				st = new StringTokenizer(buf, "=", false);
				key = st.nextToken().trim();
				value = st.nextToken().trim();
				// keys are stored in lower case
				props.put(key.toLowerCase((Locale.ENGLISH)), value);
			}

			in.close();
			reader.close();
		} catch (FileNotFoundException e) {
			// fail silently
		} catch (IOException e) {
			System.err.println("I/O Error: " + e.toString());
		} catch (Exception e) {
			System.err.println(e);
		}
	}

	/**
	 * Helper method for database iniproperties.
	 * Uses defaults unless the user set database props.
	 */
	private static void copyDatabaseProps(Hashtable user, Hashtable allProps,
		dbgaDatabaseIniProps dbProps) {

		for (int i = 0; i < dbgaMain.allProperties.length; i++) {
			dbgaProperty prop = dbgaMain.allProperties[i];
			// database props only
			if (prop.getType() != 2) {
				continue;
			}
			String key = prop.getKey();
			Object value = prop.getVal();
			if (user != null) {
				Object userValue = user.get(key);
				if (userValue != null) {
					value = userValue;
					// special case, audit flag is set by user
					if (key.equals("database.audit") == true) {
						dbProps.setAuditSetByUser(true);
					}
				}
			}
			// Keys with a null default and no user value, such as ha.hostA, are left out because a
			// Hashtable cannot hold null values.
			if (value != null) {
				allProps.put(key, value);
			}
		}
	}
	
	/**
	 * Helper method for runtime properties.
	 */
	private static void copyPropsOfType(Hashtable user, Hashtable allProps,
		int whichType) {

		// With no thread table, the result holds the defaults only.
		if (user == null) {
			user = new Hashtable();
		}
		for (int i = 0; i < dbgaMain.allProperties.length; i++) {
			dbgaProperty prop = dbgaMain.allProperties[i];
			if (prop.getType() != whichType) {
				continue;
			}
			String key = prop.getKey();
			Object value = prop.getVal();

			Object userValue = user.get(key);

			if (userValue != null) {
				value = userValue;
			}

			if (value != null) {
				allProps.put(key, value);
			}
		}
	}

	/**
	 * Helper method for copying over sys props.
	 */
	private static void copySystemProps(Hashtable allProps) {
		for (int i = 0; i < dbgaMain.allProperties.length; i++) {
			// The original mixed-case name is tried first, then the lower-case one, so
			// -DSQLCaching.size and -Dsqlcaching.size both work; the value is always stored under
			// the lower-case key.
			String origName = dbgaMain.allProperties[i].getOrigKey();
			String value = System.getProperty(origName);
			String lcName = (origName.toLowerCase((Locale.ENGLISH)));
			if (value == null) {
				value = System.getProperty(lcName);
			}
			if (value != null) {
				allProps.put(lcName, value);
			}
		}
	}

	/**
	 * Resolves the ini file to load. Returns null if no name is given
	 * and the default file does not exist.
	 */
	private static File resolveIniFile(String iniFileName)
		throws dbexcpException {

		File file = null;

		try {
			// An explicit name must exist and must not be a directory, otherwise error 2031 is
			// thrown. The empty string counts as no name, which matches the "" default of the
			// pointbase.ini property.
			if ((iniFileName != null) && (!iniFileName.equals(""))) {
				file = new File(iniFileName);
				if (!filePrivilegedAccess.exists(file) ||
					filePrivilegedAccess.isDirectory(file) ) {
					throw new dbexcpException(2031, iniFileName);
				}
			} else {
				// check for fixed file name
				String defaultName =
					"PointBase.ini".toLowerCase((Locale.ENGLISH));
				// The relative name resolves against the working directory. Being lower case, it
				// only finds "PointBase.ini" on file systems that ignore case.
				file = new File(defaultName);
				if (!filePrivilegedAccess.exists(file)) {
					// A missing default file is not an error; null makes loadPropertiesFromFile do
					// nothing.
					file = null;
				}
			}
		} catch (IOException ioe) {
			String[] argValues = {file.getAbsolutePath(), ioe.toString()};
			throw new dbexcpException(76000, argValues);
		}

		return file;
	}

	/**
	 * Create array of default props.
	 */
	private static dbgaProperty[] createDefaultProperties() {
		// types: 1 = session, 2 = database, 3 = process ini
		return new dbgaProperty[] {
			new dbgaProperty("application.context",
				applicationContextDef, 1, true),
			new dbgaProperty("crypto.communicationAlgorithm",
				"<none>", 1, true),
			new dbgaProperty("crypto.communicationKey",
				"COMMUNICATION_KEY_PLACEHOLDER", 1, true),
			new dbgaProperty("fetch.blocksize",
				new Integer(100), 1, true),
			new dbgaProperty("stream.checksize",
				new Boolean(true), 1, true),
			new dbgaProperty("stream.uselength",
				new Boolean(false), 1, true),
			new dbgaProperty("transaction.isolationlevel",
				"TRANSACTION_READ_COMMITTED", 1, true),
			new dbgaProperty("crypto.communicationEnabled",
				new Boolean(false), 1, true),
			new dbgaProperty("crypto.databaseEnabled",
				new Boolean(false), 2, true),
			new dbgaProperty("crypto.databaseAlgorithm",
				"<none>", 2, true),
			new dbgaProperty("crypto.databaseKey",
				"DATABASE_KEY_PLACEHOLDER", 2, true),
			new dbgaProperty("database.home", cacheDatabaseHomeDefault,
				2, true),
			new dbgaProperty("database.pagesize",
				new Integer(4096), 2, true),
			new dbgaProperty("database.audit",
					new Boolean(false), 2, true),
			new dbgaProperty("debug.log",
						new Boolean(false), 2, true),
			new dbgaProperty("debug.logSize",
				new Integer(200000000), 2, true),
			new dbgaProperty("debug.logLevel",
				new Integer(1), 2, true),
			new dbgaProperty("locale.language", localeLanguageDefault,
				2, true),
			new dbgaProperty("locale.country", localeCountryDefault,
				2, true),
			new dbgaProperty("locks.maxCount",
				new Integer(2000), 2, true),
			new dbgaProperty("locks.timeout",
				new Integer(60), 2, true),
			new dbgaProperty("log.filesize",
				new Integer(52428800), 2, true),
			new dbgaProperty("log.syncatcommit",
				new Boolean(false), 2, true),
			new dbgaProperty("monitor.display",
				new Boolean(false), 2, true),
			new dbgaProperty("monitor.interval",
				new Integer(0), 2, true),
			new dbgaProperty("monitor.retentionPeriod",
				new Integer(7), 2, true),
			new dbgaProperty("sort.size",
				new Integer(8192), 2, true),
			new dbgaProperty("hash.size",
				new Integer(8192), 2, true),
			new dbgaProperty("database.pagesize",
				new Integer(4096), 2, true),
			new dbgaProperty("SQLCaching.size",
				new Integer(50), 2, true),
			new dbgaProperty("cursor.holdAcrossCommit",
				new Boolean(false), 2, true),
			new dbgaProperty("table.organization",
				"INDEX", 2, true),
			new dbgaProperty("table.pageReserve",
				new Integer(15), 2, true),
			new dbgaProperty("updateStatistics.enable",
				new Boolean(false), 2, true),
			new dbgaProperty("recovery.ignoreError",
				new Boolean(false), 2, true),
			new dbgaProperty("database.logdir", walDirDefault,
				2, true),
			new dbgaProperty("ha.enable",
				new Boolean(false), 2, true),
			new dbgaProperty("ha.force",
				new Boolean(false), 2, true),
			new dbgaProperty("ha.hostA",
				null, 2, true),
			new dbgaProperty("ha.hostB",
				null, 2, true),
			new dbgaProperty("ha.port",
				new Integer(9090), 2, true),
			new dbgaProperty("ha.userExit",
				null, 2, true),
			new dbgaProperty("ha.switch",
				new Boolean(false), 2, true),
			new dbgaProperty("locks.disable",
					new Boolean(false), 2, false),
			new dbgaProperty("recovery.skip",
				new Boolean(false), 2, false),
			new dbgaProperty("database.suppressPageZeroChecks",
				new Boolean(false), 2, false),
			new dbgaProperty("connection.convertUserInfoToUppercase",
				new Boolean(true), 3, true),
			new dbgaProperty("cache.checkpointinterval",
				new Integer(30), 3, true),
			new dbgaProperty("cache.size",
				new Integer(6007), 3, true),
			new dbgaProperty("conpool.size",
				new Integer(10), 3, true),
			new dbgaProperty("documentation.home", dbgaConfigConstants.docsHomeDefault,
				3, true),
			new dbgaProperty("server.port",
				new Integer(9092), 3, true),
			new dbgaProperty("pbembedded.lic",
				pbembeddedLicenseDefault, 3, true),
			new dbgaProperty("pbembedded.searchPath",
				pbembeddedSearchPathDefault, 3, true),
			new dbgaProperty(
				"PointBase.ini".toLowerCase((Locale.ENGLISH)),
				"",
				3, true),
			new dbgaProperty("cache.syncwrite",
				new Boolean(false), 3, false),
			new dbgaProperty("database_size",
				new Integer(0), 3, false),
			new dbgaProperty("SQLSecurity.enabled",
				new Boolean(true), 3, false),
			new dbgaProperty("cache.hwm",
				new Integer(97), 3, false),
			new dbgaProperty("cache.lwm",
				new Integer(85), 3, false),
			new dbgaProperty("trigger.maxRecursionLevel",
				new Integer(16), 3, false),
			new dbgaProperty("checkpoint.maxdirtypagestoflush",
				new Integer(300), 3, false),
			new dbgaProperty("checkpoint.maxlogfilesbeforeflush",
				new Integer(10), 3, false),
		};
	}

	/**
	 * Create empty props array.
	 */
	private static dbgaProperty[] emptyProperties() {
		return new dbgaProperty[] {
		};
	}

	/**
	 * Merge additional properties with existing ones.
	 */
	private static void copyMissingProps(Hashtable additional, Hashtable user) {
		// Only keys that are missing from user, or null there, are filled in; existing user values
		// are never overwritten.
		Enumeration e = additional.keys();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			Object value = additional.get(key);
			// do not merge with nulls
			if ((value != null) && (user.get(key) == null)) {
				user.put(key, value);
			}
		}
	}
	
	/**
	 * Get "auto expire" value from the license properties.
	 * 
	 * @return the value, or null if process props are not set
	 */
	public static String getLicAutoExp() {
		String result = null;
		if (dbgaMain.processProps != null) {
			// License values are read through the cached process props, so they are null before
			// setProcessProps has run.
			result = dbgaMain.processProps.getStrValue("autoexpire");
		}
		return result;
	}
	
	/**
	 * Gets license database size.
	 * 
	 * @return the size, or 0 if process props are not set
	 */
	public static int getLicDatabaseSize() {
		int result = 0;
		if (dbgaMain.processProps != null) {
			// Returns 0 when process props are not built yet.
			result = dbgaMain.processProps.getIntValue("database_size");
		}
		return result;
	}
	
	/**
	 * Get expiration date from lic file as a string.
	 * 
	 * @return the expiration, or null if process props are not set
	 */
	public static String getLicExpiration() {
		String result = null;
		if (dbgaMain.processProps != null) {
			result = dbgaMain.processProps.getStrValue("expiration");
		}
		return result;
	}
	
	/**
	 * Get licensee from lic file.
	 * 
	 * @return the licensee, or null if process props are not set
	 */
	public static String getLicensee() {
		String result = null;
		if (dbgaMain.processProps != null) {
			result = dbgaMain.processProps.getStrValue("licensee");
		}
		return result;
	}
	
	public static String getTentativeLicFile(Hashtable tentativeIniProps) {
		// The key is lower case because loadPropertiesFromFile stores keys that way.
		return (String) tentativeIniProps.get("pbembedded.lic");
	}
	
	public static Hashtable getTentativeIniProps(String tentativeIniFileName)
		throws dbexcpException {
		
		Hashtable result = null;
		
		// check for tentative name
		String tempName;
		// A tentative name wins over the static name. Neither the thread's table nor the process
		// cache is touched, and an empty table is returned when there is no file.
		tempName = tentativeIniFileName != null ?
			tentativeIniFileName : iniFileName;

		// load ini file if supplied by user
		File iniFile = dbgaMain.resolveIniFile(tempName);
	
		// load up user over ride properties
		result = new Hashtable();
		
		dbgaMain.loadPropertiesFromFile(result, iniFile);

		return result;
	}
	
	/**
	 * Tries to match up encryption settings with each other, before they are
	 * read it in properly.
	 * 
	 * @param user Hashtable of merged user Properties
	 */
	private static void applyCryptoDefaults(Hashtable user) {
		// crypto database defaults
		String algo =(String) user.get("crypto.databasealgorithm");
		if ( (algo != null ) && 
			 (algo.equalsIgnoreCase("<none>") == false)) {
			 Object crypto = user.get("crypto.databaseenabled");
			 if (crypto == null) {
				// A Boolean object is stored here, while values read from files are strings.
				user.put("crypto.databaseenabled", new Boolean(true));
			 }
		}
		// crypto communciations defaults
		algo = (String) user.get("crypto.communicationalgorithm");
		if ( (algo != null ) && 
			 (algo.equalsIgnoreCase("<none>") == false)) {
			Object crypto = user.get("crypto.communicationenabled");
			if (crypto == null) {
		 	user.put(
				"crypto.communicationenabled",
				new Boolean(true));
			}
		}
	}
	
	/**
	 * Validates license.
	 * 
	 * @param lic license file name
	 * @param licProps out parameter that holds info about validated lic file  
	 * @return the validation status from the license manager
	 */
	private static int validateLicense(String lic, Properties licProps) {
		
		int validateStatus = -1;
		
		utilLicenseManager licMgr = utilLicenseManager.getLicenseManager();		
	    validateStatus = licMgr.validate(lic, "Pointbase_Embedded", licProps);	    
	    
	    return validateStatus;
	}
}
