/*
 * Shared cache constants: the three modes passed to synchronizeDataBlock, and the suffixes for
 * database, log, temporary and lock files.
 */
package com.taldevex.cache;

public interface cacheConstants {

	//
	// Constants
	//
	public static final int cacheSyncRead  = 0;
	public static final int cacheSyncWrite = 1;
	public static final int cacheSyncNew   = 2;

	//
	// File suffix
	//

	public static final String CACHE_DATABASE_SUFFIX = ".dbn";
	public static final String CACHE_LOG_SUFFIX_OLD = ".wl";
	public static final String CACHE_LOG_SUFFIX = ".wal";
	public static final String CACHE_TEMPFILE_SUFFIX = ".tmp";
	/**
	 * SystemLock appends this to the lower-cased database name to form the lock file name.
	 */
	public static final String CACHE_LOCK_SUFFIX = ".lck";

} // end cacheConstants
