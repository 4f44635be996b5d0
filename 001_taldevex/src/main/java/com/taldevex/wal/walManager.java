package com.taldevex.wal;

import com.taldevex.btree.btreeLog;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.ckpoint.ckpointManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnIntToObjHashtableEnum;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.ha.haConstants;
import com.taldevex.ha.haManager;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.spmgrLog;
import com.taldevex.table.tableLog;

import java.io.File;
import java.io.IOException;

public class walManager implements walConstants
{
	/*
	 *	cache of recently written log records, searched by LSN
	 */
	walLogRecord 		recordCache[] = null;

	walLSN 				firstCachedLSN = null;

	int 				cacheStart = 0;

	int 				cacheEnd = 0;

	private walRecordQueue		releaseQueue = new walRecordQueue(this);

	private walRecordQueue		writeQueue = new walRecordQueue(this);

	/*
	 *	daemon writer thread
	 */
	private walWriter	logWriter;

	/*
	 *	map of log files known to exist, indexed by file number
	 */
	private collxnIntToObjHashtable 	logFiles = new collxnIntToObjHashtable();

    /*
     * File number of the current log file.
     */
	private int				currentFileNumber;

    /*
     * File number of the first log file.
     */
	private int				firstFileNumber;

	/*
	 *	reference to current writable log file
	 */
	private walLogFile		currentLogFile;

	/*
	 * LSN of the last log record released.
	 */
    private walLSN      lastReleasedLSN;

    /*
     * The last log record known to be on disk.
     */
    private volatile walLSN      lastLSNOnDisk;

    /*
     * LSN of the last log record written to the log file, pending sync.
     */
	private walLSN		pendingLSN;

    /*
     * Length of the last log record written to the log file.
     */
	private int				lastRecordLength = 0;

    /*
     * Name of database lowercased as log file names are lowercased.
     */
	private String				databaseNameLower;

	/*
	 * Database that owns this log manager
	 */
	private database			database;

    /*
     * Maximum size of a log file.
     */
	private int				logFileSize = 256000;

    /*
     * True if the database is on read-only media.
     */
	private boolean				readOnly;

	private boolean     		flushPending;
    /*
     * True if log files are opened in "rwd" mode, so writes are synced.
     */
	private boolean				useNewIOSync;

    /*
     * The redo LSN points to the first record which may have a diff
     * pending the redo of the diff.
     */
	private walLSN				redoLSN = null;

    /*
     * 5.0 and earlier format wal files use a different format.
     */
	private int             	lastPre51FileNumber = 0;

    /*
     * Should the log files be synced with a commit
     */
    private boolean  	syncAtCommit;

	/*
	 * Crypto key specified for the db.
	 */
	private String	databaseKey;

	/*
	 * Is this db encrypted?
	 */
	private boolean	databaseEncrypted;

	/**
	 *
	 * The constructor associates the log manager with a database.
	 *
	 */
	public walManager(database database)
	{
		this.database = database;
		logFileSize =
			this.database.getDbProps().getIntValue("log.filesize");
		this.readOnly = false;
        useNewIOSync =
            cacheManager.getCacheManager().getUseNewIOSync();

        syncAtCommit = this.database.getDbProps().
            getBooleanValue("log.syncatcommit");

		databaseKey =
			this.database.getDbProps().getStrValue("crypto.databaseKey");
		
		databaseEncrypted =
			database.getDbProps().getBooleanValue("crypto.databaseEnabled");
	}


	/*
	 *	get the log manager for the current session
	 */
	public static walManager getWalManager()
	{
		return sessionManager.getCurrentSession().getDatabase().getWalManager();
	}

	/**
	 *
	 * Initialize the walManager. Copy circumstantial information about
	 * this database staged in the database object. Open any read
	 * writable log files, and start the writer daemon.
	 *
	 */
	public void initialize (boolean newDatabase) throws dbexcpException
	{
		recordCache = new walLogRecord[1024];
		firstCachedLSN = null;

		cacheStart = 0;
		cacheEnd   = 0;

		releaseQueue.reset();
		writeQueue.reset();

		// remember to create all log files in lower case
		databaseNameLower = database.getDatabaseName().toLowerCase();

		/*
		 *	upgrade old log file numbering, then find the range of
		 *	existing log files
		 */
        walLogFile.upgradeLogFileNumbering(databaseNameLower,this.database);

        int[] minMaxFileNumbers =
			walLogFile.getMinMaxFileNumbers(databaseNameLower, this.database);

        // if this is a new database, there won't be any log files
		if (minMaxFileNumbers == null)
		{
            // A database with no log files starts at file number 1.
            minMaxFileNumbers = new int[2];
            minMaxFileNumbers[1] = 1;
            minMaxFileNumbers[0] = 1;
		}

		logFiles.clear();

		// first, open all the log files.
		for (int logFileNumber= minMaxFileNumbers[0];
			logFileNumber <= minMaxFileNumbers[1];
			logFileNumber++)
		{
			// Files are opened in ascending order, so the highest-numbered file ends up current.
			currentLogFile = openLogFile(logFileNumber, newDatabase);
		}

        firstFileNumber = minMaxFileNumbers[0];
        currentFileNumber = minMaxFileNumbers[1];

		// openLogFile returns null for a missing file it may not create, and then lastLSNOnDisk is
		// left unset.
		if (currentLogFile != null)
			lastLSNOnDisk = new walLSN(currentFileNumber,
									   currentLogFile.getVirtualOffset());

        pendingLSN = lastLSNOnDisk;

        lastRecordLength = 0;

		lastReleasedLSN = null;

		// start the log writer if not read only
		if (!readOnly)
			startWalWriter();
	}

	/**
	 *
	 * Delete any log files we have
	 *
	 */
	public void deleteAllLogFiles() throws dbexcpException
	{
		for (int i = firstFileNumber; i <= currentFileNumber; i++)
			deleteLogFile(i);

        firstFileNumber = 0;
        currentFileNumber = 0;
		currentLogFile = null;

		logFiles.clear();

        if (logWriter != null)
        {
            logWriter.setStopWork();

            try
            {
                // If interrupted, logWriter stays set.
                logWriter.join();
                logWriter = null;
            }
            catch (InterruptedException ie) {}
        }
	}

	/**
	 *
	 * Delete all log files fileNumber < beforeLSN
	 *
	 */
	public void getRidOfLogFilesUntil(walLSN beforeLSN) throws dbexcpException
	{
		int     beforeLSNFileNum = beforeLSN.getFileNumber();

		// The file holding beforeLSN is kept. Example: files 3 to 7 with an LSN in file 6 delete
		// 3, 4 and 5, and the first file becomes 6.
		for (int i = firstFileNumber; i < beforeLSNFileNum; i++)
        {
			deleteLogFile(i);
        }

		firstFileNumber = beforeLSNFileNum;
	}

	/**
	 *
	 * Delete the log file specified by the log file reference.
	 * Then remove the log file reference from the hashtable.
	 *
	 */
	private void deleteLogFile(int logFileNumber) throws dbexcpException
	{
		try
		{
			walLogFile logFileRef = getLogFile(logFileNumber);
			// File numbers with no open file are skipped.
			if (logFileRef != null)
			{
				logFileRef.close();
				filePrivilegedAccess.delete(logFileRef.getFile());
				logFiles.remove(logFileNumber);
			}
		}
		catch (IOException ioe)
		{
			throw new dbexcpException(60000, ioe.toString());
		}
	}


	/**
	 *
	 * Get a reference to the current buffer for writing log records.
	 * Just returns a reference. The caller MUST own the buffer lock.
	 *
	 */
	public walRecordQueue getWriteLogBuffer()
	{
		return writeQueue;
	}

	/**
	 *
	 * Get the next LSN. Account for the case where we might be reassigned
	 * to another log file out from under us.
	 *
	 */
	public walLSN getNextLSN()
	{
		walLSN			nextLsn;
		walLogFile		saveLogFile;

		// Same re-check as in prepareForWrite. Reading the offset under the lock of a file that
		// has since been replaced would yield an LSN in the wrong file.
		while (true)
		{
			saveLogFile = currentLogFile;

			synchronized (saveLogFile)
			{
				// if the log file tied to the new LSN hasn't changed
				if (saveLogFile == currentLogFile)
				{
					nextLsn = new walLSN(currentFileNumber,
										 currentLogFile.getVirtualOffset());
				}
				else
					continue;
			}
    		return nextLsn;
		}
	}

	/**
	 *
	 * Create a log record that we can write to the log.
	 *
	 */
	public walLogRecord createLogRecord()
	{
		return new walLogRecord();
	}

	/**
	 *
	 * Check whether the given log record is the last one logged.
	 *
	 */
	public boolean isLastLogRec(walLogRecord oper)
	{
		if (oper == null)
			return false;

		walLSN operLSN = oper.getLSN();
		boolean retVal = false;

		// if anything was released, compare against it
		if (lastReleasedLSN != null)
		{
			if (operLSN.compareTo(lastReleasedLSN) == 0)
				retVal = true;
		}
		else
		{
			if (operLSN.compareTo(lastLSNOnDisk) == 0)
				retVal = true;
		}

		return retVal;
	}

	/**
	 *
	 * The buffer manager uses this method to determine if it can flush
	 * this page. It can if the LSN on the page is <= the LSN on disk.
	 *
	 */
	public boolean pageFlushable(cacheCorePage page)
	{
		// never wrote any log records
		if (page.getLsnFileNumber() == 0)
			return true;

		// never flushed any log records, no page is flushable
		if (lastLSNOnDisk == null)
			return false;

		walLSN pageLSN = new walLSN(page.getLsnFileNumber(),
			page.getLsnOffset());

		// A page may only be written once the log up to its LSN is on disk.
		int compareVal = pageLSN.compareTo(lastLSNOnDisk);
		boolean pageFlushable = (compareVal <= 0);

		return pageFlushable;
	}

	/**
	 *
	 * Log an operation. Updates the record with the LSN of the log file
	 * where it was written. The caller MUST own the log record.
	 *
	 */
	public walLSN releaseLogRecord (walLogRecord oper, boolean writingCLR)
		throws dbexcpException
	{
		// did not write anything, lie about your LSN
		if ((database.isReadOnlyMedia()) || (readOnly))
			return new walLSN(0, 0);

		walLSN	lsn = null;

		while (true)
		{
			// if this database has fatal errors, do nothing
			dbexcpException fatalError = database.getFatalError();

			if (fatalError != null)
				throw fatalError;

			// grab the release queue lock
			synchronized(releaseQueue)
			{
				// queue half full, signal writer and wait
				if (releaseQueue.isHalfFull())
				{
					logWriter.setHaveWork();

					try
					{
						releaseQueue.wait();
					}
					catch (InterruptedException ie) {}
				}
				// release the record
				else
				{
					lsn = null;

					// records that already carry an LSN keep it
                    if (writingCLR)
                        lsn = assignReleaseLSN(oper);
                    else
                        lsn = prepareForWrite(oper);

					// the LSN did not match, give up
					if (lsn == null)
						return lsn;

					// if queue is empty, remember the lsn of first record
					// to queue
					if (releaseQueue.isEmpty())
						releaseQueue.setLsn(lsn);

					// append record to queue
					releaseQueue.append(oper);

					lastReleasedLSN = lsn;

					// release the lock and return
					return lsn;
				}
			}
		}
	}

	/**
	 *
	 * Log an operation. Updates the record with the LSN of the log file
	 * where it was written. The caller MUST own the log record.
	 *
	 */
	public walLSN releaseLogRecord (walLogRecord oper)
		throws dbexcpException
	{
		return releaseLogRecord(oper, false);
	}

	/**
	 *
	 * This routine is called to guarantee all log records have been
     * written to disk. What that actually means is that all pending log
     * records that have been released, have been queued to the writer
     * thread which will then write them to disk.
     *
	 */
    public void writeAllLogRecords(boolean sync) throws dbexcpException
    {
        writeAllLogRecords(sync, true, null);
    }
	/**
	 *
	 * This routine is called to guarantee all log records have been
     * written to disk. What that actually means is that all pending log
     * records that have been released, have been queued to the writer
     * thread which will then write them to disk.
     *
	 */
	public void writeAllLogRecords(boolean sync, boolean writeFlush,
			walLSN lsn) throws dbexcpException
	{
		// did not write anything, get out of here
		if ((database.isReadOnlyMedia()) || (readOnly))
			return;

		// no writer thread to do the work
		if (logWriter == null)
		{
			String msg =
				" Attempting to write all log records to disk with no wal writer thread! ";
            dbexcpException e =
				new dbexcpException(25033, msg);

			sessionManager.printErrorInfo(msg, e);

			throw e;
		}

		while(true)
		{
			// grab the writeQueue lock
			synchronized(writeQueue)
			{
				// if this database has fatal errors, do nothing
				dbexcpException fatalError = database.getFatalError();

				if (fatalError != null)
					throw fatalError;

                /*
                 * Hand work to the writer if the caller asked for a sync
                 * that would not happen otherwise, or if records up to
                 * lsn are still waiting in the release queue.
                 */
                if (((sync == true)  && 
                     (useNewIOSync == false) && (syncAtCommit == false))         ||
			 ((releaseQueue.isEmpty() == false) &&
		      	  ((lsn == null) || (lsn.compareTo(releaseQueue.getLsn())>=0))))
                {
					// Marking the write queue dirty makes the writer sync even when it has no
					// records to write.
					writeQueue.mergeDirty(sync);

					logWriter.setHaveWork();

					try
					{
						// wait for writing to finish
						if (writeFlush)
							writeQueue.wait();

			        	// if this thread got fatal errors,
        				// throw the error
		        		fatalError = getFatalError();

        				if (fatalError != null)
							throw fatalError;
					}
					catch (InterruptedException ie) {continue;}
                }

                return;
			}
		}
	}

	/**
	 *
	 *  Swap the write and release double buffers
	 *
	 */
    private boolean swapWriteBuffers() throws dbexcpException
    {
		// grab the release queue lock
		synchronized(releaseQueue)
		{
			// if there is a log file from which to sync
			if (releaseQueue.getLogFile() != null)
			{
                // Sync because two files may have releases queued up
				syncLogFile(releaseQueue.getLogFile(),true);

				// reset release queue log file pointer
				releaseQueue.setLogFile((walLogFile) null);
			}

			// reset the have work flag
			logWriter.resetHaveWork();

			// if queue has any entries on it
			if (releaseQueue.isEmpty() == false)
			{
				// join the queues, reset queues and notify
				// people waiting on the releaseQueue lock
				releaseQueue.moveTo(writeQueue);
				// Wakes releasers blocked on a half-full queue.
				releaseQueue.notifyAll();
				return true;
            }

			return false;
		}
	}

	/*
	 *	Called by walWriter thread to write out log records. The swap is
	 *	done then all the log records are written.
	 */
	public void writeLogRecords(database thisDatabase) throws dbexcpException
	{
		int haRecsWritten = 0;
		walLogRecord passRecs[] = null;

		boolean passOffRecs = false;
		haManager haMgr = database.getHaManager();

		// see if we need to pass off log records to circular buffer for HA
        if (haMgr != null &&
			haMgr.getInitialized() &&
			haMgr.getHaMode() == haConstants.HA_PRIMARY &&
			haMgr.getSecondaryUp() &&
			!haMgr.getMissingLogRecsToSend())
        {
			passOffRecs = true;

			passRecs = haMgr.getWriteLogRecArray();
		}

		// take the backup sync latch
		thisDatabase.getBackupManager().getBackupSyncLatch();

		synchronized(writeQueue)
		{
			try
			{
				// a fatal error occured, get out of here
				dbexcpException fatalError = thisDatabase.getFatalError();

				if (fatalError != null)
					throw fatalError;

				// swap the write and release double buffers
				// if no records to swap and queue is not dirty (synchronize
                // but do not write anything) return
                if (!swapWriteBuffers())
                {
                    // Nothing was swapped and no sync was requested. The finally block still
                    // notifies waiters.
                    if (!writeQueue.isDirty())
                        return;
                }

				walLogFile thisLogFile = null;
				walLogRecord thisRecord;

				if (writeQueue.hasRecords())
				{
					thisRecord = writeQueue.takeRecord();
                    int thisLogFileNumber = thisRecord.getLSN().getFileNumber();
            		thisLogFile = getLogFile(thisLogFileNumber);

					// one pass per log file the queued records belong to
					while (true)
					{
					synchronized (thisLogFile)
                	{
					// loop on records in the buffer
					do
					{
						// write record
                        thisRecord.writeToDisk(thisLogFile);

						haRecsWritten++;

						if (passOffRecs)
							passRecs[haRecsWritten-1] = thisRecord;
						// if no more records, plug in pendingLsn and
						// sync the log file
						if (writeQueue.hasRecords() == false)
						{
							// force the file so length is correct
							thisLogFile.flushData();
							// pendingLSN and lastRecordLength must be set before syncLogFile,
							// which checks them against the file length.
							pendingLSN = thisRecord.getLSN();
							lastRecordLength=thisRecord.getLength();
							// When records go to HA the last file is always synced. Otherwise
							// syncLogFile decides from the dirty flag and syncAtCommit.
							syncLogFile(thisLogFile, passOffRecs);

							writeQueue.clearDirty();

							// if HA needs to know, pass off these records
							if (passOffRecs)
								haMgr.transferRecsToCircularBuffer(
									haRecsWritten);

							haRecsWritten = 0;
							break;
						}

						// remember last record for sync
						// get next record
						walLogRecord saveRecord = thisRecord;
                        thisRecord = writeQueue.takeRecord();

						// if next record in new file
						if (thisRecord.getLSN().getFileNumber() !=
							thisLogFileNumber)
						{
							// force file to update length correctly
							thisLogFile.flushData();
							pendingLSN = saveRecord.getLSN();
							lastRecordLength = saveRecord.getLength();
							// Always synced, so an earlier file is on disk before any record of a
							// later file.
							syncLogFile(thisLogFile, true);

							// if HA needs to know, pass off these records
							if (passOffRecs)
								haMgr.transferRecsToCircularBuffer(
									haRecsWritten);

							haRecsWritten = 0;

            				thisLogFile = getLogFile(
								thisRecord.getLSN().getFileNumber());
							break;
						}
					} while (true);
                	}

					// every record went to the same file, done
					if (thisRecord.getLSN().getFileNumber() == thisLogFileNumber)
						return;

					thisLogFileNumber = thisRecord.getLSN().getFileNumber();
					}
				}

				// if writeQueue is dirty, dont need to write out records,
				// but need to sync the last file
				if (writeQueue.isDirty() )
				{
					//sync the last log file
					thisLogFile = getLogFile(pendingLSN.getFileNumber());
					syncLogFile(thisLogFile, false);

					// clear the dirty flag
					writeQueue.clearDirty();
				}
			}
			catch (dbexcpException daex)
			{
				// Every failure is stored as the database's fatal error. Later releases and
				// writeAllLogRecords calls then throw it.
				setFatalError(daex);
				throw daex;
			}
			catch (Throwable t)
			{
				dbexcpException daex =
					new dbexcpException(60000, t.toString());
				setFatalError(daex);
				throw daex;
			}
			finally
			{
				writeQueue.notifyAll();

 				// release the sync backup latch
				thisDatabase.getBackupManager().releaseBackupSyncLatch();
			}
		}
	}

    /*
     *  write the log records if synch at commit or if the
     *  threads has to sync because of checkpoint or releasing
     */
    private void syncLogFile(walLogFile logFile, boolean flush)
        throws dbexcpException
    {
        boolean didSync = false;

        // Files opened in "rwd" mode are synced on every write, so no explicit sync is made here.
        if (useNewIOSync)
        {
            didSync = true;
        }
        else if (writeQueue.isDirty())
        {
            logFile.sync();
            didSync = true;
        }
        else if (syncAtCommit || flush)
        {
            logFile.sync();
            didSync = true;
        }

        // Sanity check... if we did a sync, then the current file length
        // better be the last pending lsn plus the pending record length
        if (didSync)
        {
            lastLSNOnDisk = pendingLSN;

            if ((lastLSNOnDisk.getBytesOffset() + lastRecordLength) !=
                logFile.getPhysicalOffset())
            {
                String msg = " Sync was called on wal log file " +
                    logFile.getFile().getName() +

                    ", but all the bytes were not written to disk!" +
                    " Offset of last LSN written to disk: " +
                    lastLSNOnDisk.getBytesOffset() +
                    " Length of last log record: " +
                    lastRecordLength +
                    " Physical length of log file: " +
                    logFile.getPhysicalOffset();

                dbexcpException e =
                    new dbexcpException(25033,
                        msg);

                sessionManager.printErrorInfo(msg, e);

                throw e;
            }
        }
    }

	/*
	 *	Give the log manager access to the fatal error stored in database
	 */
	void setFatalError(dbexcpException fatalError)
	{
		database.condSetFatalError(fatalError);
	}

	/*
	 *	Give the log manager access to the fatal error stored in database
	 */
	dbexcpException getFatalError()
	{
		return database.getFatalError();
	}


	/**
	 *
	 *  Close the current log file and open a new one. Does nothing if
	 *  nothing has been written to the current file. The release queue
	 *  lock is held so no record can be released during the switch.
	 *
	 */
	public void switchLogFile() throws dbexcpException
	{
		// did not write anything if db is on read only media
		if ((database.isReadOnlyMedia()) || (readOnly))
			throw new dbexcpException(
				60000,
   				"Log file can not be switched for a Read Only Database");

		synchronized(releaseQueue)
		{
			walLogFile saveLogFile;

			while(true)
			{
				saveLogFile = currentLogFile;

				synchronized (saveLogFile)
				{
					// if the log file tied to the new LSN hasn't changed
					if (saveLogFile == currentLogFile)
					{
						// if the current log file is still empty,
						// dont switch
						if (currentLogFile.getVirtualOffset() == 0)
							return;

						// remember the old log file so the writer syncs it,
						// or mark the queue for a sync
			    		if (releaseQueue.isEmpty() == true)
			    			releaseQueue.setLogFile(saveLogFile);
						else
                            releaseQueue.mergeDirty(true);

						currentFileNumber++;
						currentLogFile = openLogFile(currentFileNumber, true);
					}
					else
						continue;
				}
        		return;
			}
		}
	}

	/**
	 *
	 * Do a disk sync of all the log files.
	 *
	 */
	public void syncLogFiles() throws dbexcpException
	{
		walLogFile logFileRef;

		for (collxnIEnumerator logEnum = logFiles.elements();
			logEnum.hasMoreElements(); )
		{
			logFileRef = (walLogFile)logEnum.nextElement();
			logFileRef.sync();

		}
	}

	/**
	 *
	 * Build a log record forward enumerator from the log file specified
	 * from a given LSN of a builtin collection enumerator.
	 *
	 */
	public collxnIEnumerator getForwardEnumeratorFrom(
			walLSN lsn) throws dbexcpException
	{
		return new walForwardEnumeratorFrom(this, lsn);
	}

	/**
	 *
	 * build a log record backward enumerator from the log file specified
	 * from a given LSN.
	 *
	 */
	public collxnIEnumerator getBackwardEnumeratorFrom(
			walLSN lsn) throws dbexcpException
	{
		// Reads the file map directly rather than going through this manager.
		return new walBackwardEnumeratorFrom(logFiles, lsn);
	}

	/**
	 *
 	 *	Given the LSN, try to find the right log record in the wal cache.
 	 *	If the record with the LSN value is not there, return null.
	 *
	 */
	walLogRecord findCachedRecord(walLSN recordLSN)
	{
 		synchronized(recordCache)
 		{
			walLogRecord retVal = null;

 			// Check if first (as most likely target) and last record
 			if ((firstCachedLSN != null) &&		// cache is not empty
				(recordLSN.compareTo(firstCachedLSN)>=0))
 			{
 				// Check if the guy in the array
 				if (recordLSN.compareTo(recordCache[cacheEnd].getLSN()) <= 0)
 					retVal = binarySearchCache(recordLSN, cacheStart, cacheEnd);
 				else
 				{
					// if 0, then definitely cache doesn't have anything
 					if (cacheStart != 0)
 						retVal =
 							binarySearchCache(recordLSN, 0, (cacheStart - 1));
 				}
 			}

 			return retVal;
 		}
	}

	/**
	 *
	 * Try to find the log record in the wal cache using a binary search.
	 *
	 */
	walLogRecord binarySearchCache(walLSN recordLSN, int lo, int hi)
	{
		int med = 0;

		// lo and hi move to med rather than past it, so the range shrinks until the two are
		// adjacent or equal. Both are then checked. Entries between lo and hi must be sorted by
		// LSN.
		while (lo != hi)
		{
 			med = ((lo + hi) / 2);

 			walLogRecord record = recordCache[med];

 			int compval = recordLSN.compareTo(record.getLSN());

			if (compval == 0)
				return record;
			else if (compval > 0)
				lo = med;
			else
				hi = med;

			if (Math.abs(hi-lo) <= 1)
				break;

 		} 	// end while search on cache

  		// Check both remaining candidates
 		walLogRecord record = recordCache[lo];

		if (recordLSN.compareTo(record.getLSN()) == 0)
			return record;

		record = recordCache[hi];

		if (recordLSN.compareTo(record.getLSN()) == 0)
			return record;

		return null;
	}

	/**
	 *
	 * Get the log record at the specified LSN. The caller had better own
	 * whatever log records and pages are in the current MINI transaction
	 * to avoid getting deadlocked.
	 *
	 */
	public walLogRecord getLogRec (walLSN recordLSN)
		throws dbexcpException
	{
		walLogRecord oper = null;

		// Looked up before the cache check because it is also needed to read from disk or
		// truncate.
		walLogFile logFile = getLogFile(recordLSN.getFileNumber());

		// first check to see if the log record is in the wal cache
		// if it is, no need to read from disk
        oper = findCachedRecord(recordLSN);
        if (oper != null)
            return oper;

		// try to build a log record out of the file, at the lsn offset
        try
        {
				oper = new walLogRecord(this, logFile, recordLSN);
		}
		catch (dbexcpException ex)
		{
			// Example: file length 5000 and LSN offset 4880 truncates 120 bytes. Returning null
			// ends the caller's scan at the truncated point.
			if ((ex.getErrorCode() == 60001) &&
				(fileIdMapManager.getFileIdMapManager().getRecovery()))
			{
				// During recovery a record that cannot be read completely
				// is treated as a partial record left by an interrupted
				// write; the log file is truncated at its LSN.
				long logFileLength = logFile.getFileLength();

				int bytesDiscarded = (int)
					(logFileLength - recordLSN.getBytesOffset());

				// nothing to discard
				if (bytesDiscarded == 0)
					throw ex;

				try
				{
					logFile.truncate(recordLSN.getBytesOffset());
				}
    	        catch (IOException ioe)
        	    {
            	    throw new dbexcpException(
						60000, ioe.toString());
            	}

				String recoveryDebugOutputMessage =
					"Pointbase has discarded a partial log record of length " +
					bytesDiscarded + " bytes. " +
				    "Most likely this is left over from a log file write " +
					"that was interrupted due to " +
					"a system crash, or a disk full error. " +
					"Some of the committed transactions might be lost.";

                sessionManager.printErrorInfo(recoveryDebugOutputMessage,ex);

				return null;
			}
			else
			{
				throw ex;
			}
		}

    	return oper;
	}

	/**
	 *
	 * Return the next log record starting from the specified log record.
	 *
	 */
	public walLogRecord getNextLogRec(walLogRecord oper)
		throws dbexcpException
	{
		walLSN lsn = oper.getLSN();

		// The next record starts right after this one. Example: offset 2000 and length 64 give
		// offset 2064.
		walLSN nextLSN = new walLSN(lsn.getFileNumber(),
             lsn.getBytesOffset() + oper.getLength());

        int lsnLogFileNumber = lsn.getFileNumber();
        long nextLogFileLength = getLogFile(lsnLogFileNumber).getFileLength();

		// At or past the end of this file, reading moves to offset 0 of the next file. That only
		// happens if the next file exists and is not empty; otherwise null is returned.
		if (nextLSN.getBytesOffset() >= nextLogFileLength)
		{
			// no next log file
			if (getLogFile(lsn.getFileNumber()+1) == null)
			{
				return null;
			}
            // next log file is empty
			if (getLogFile(lsn.getFileNumber() + 1).getFileLength() == 0)
            {
                return null;
            }
            if (nextLSN.getBytesOffset() >=
                getLogFile(lsnLogFileNumber).getFileLength())
            {
                nextLSN = new walLSN(
									 lsn.getFileNumber()+1, 0);
            }
		}

		// get the log record at the desired LSN
		return getLogRec(nextLSN);
    }

	/*
	 *	Get the next log record for the transaction associated with the
	 *	log record in the argument (oper).
	 */
 	public walLogRecord getNextLogRecOfSameTxn(walLogRecord oper)
		throws dbexcpException
	{
		int transId = oper.getTransactionId();
		walLogRecord nextOper = oper;

		// Records of other transactions are skipped. Null is returned when the log ends first.
		do
 		{
 			oper = nextOper;
	 		nextOper = getNextLogRec (oper);

    		if (nextOper == null)
    			break;
    	} while (nextOper.getTransactionId() != transId);

    	return nextOper;
    }

	/**
	 *
	 * return the LSN of the last log record released.
	 *
	 */
	public walLSN getLastLSN()
	{
		synchronized(releaseQueue)
		{
			return lastReleasedLSN;
		}
	}

    /**
     *
     * return the LSN of the last log record written
     *
     */
	public walLSN getLastLSNOnDisk()
	{
		synchronized(writeQueue)
		{
			return lastLSNOnDisk;
		}
	}

	/**
	 *
	 * redo all operations from the specified LSN to the end of the
	 * log file.
	 *
	 */
	public void redo(walLSN startLSN) throws dbexcpException
	{
		// flush the write buffer
		writeAllLogRecords(false);
		walLogRecord oper = null;
		walLogRecord operTypeObj;


		collxnIEnumerator listEnum =
			getForwardEnumeratorFrom(startLSN);

		while(listEnum.hasMoreElements())
		{
			// wrap the record in its component's log class so that
			// the component's redo is used
			oper = (walLogRecord) listEnum.nextElement();

			// The numeric class types select the component log wrapper, so that component's redo
			// runs.
			switch (oper.getClassType())
			{
				// table class
				case 2:
					operTypeObj = new tableLog(oper);
					break;

				// btree class
				case 3:
					operTypeObj = new btreeLog(oper);
					break;

				// space manager class
				case 4:
					operTypeObj = new spmgrLog(oper);
					break;

				default:
					operTypeObj = oper;
			}

            operTypeObj.redo();
		}

		listEnum.releaseResources();
	}

	/**
	 *
	 * Stop the writer daemon and close the log files
	 *
	 */
	public void shutdown() throws dbexcpException
	{
		if ((logWriter != null) && (database.getFatalError() == null))
			writeAllLogRecords(true);

		if (logWriter != null)
		{
			// stop the writer daemon and wait for it to finish
			logWriter.setStopWork();

			try
			{
				logWriter.join();
				logWriter = null;
			}
			catch (InterruptedException e) {}
		}

        try
        {
			for (collxnIEnumerator listEnum = logFiles.elements();
				listEnum.hasMoreElements(); )
        	{
				walLogFile logFileRef = (walLogFile)listEnum.nextElement();
				logFileRef.sync();
				logFileRef.close();
			}
        }
        catch (IOException ioe)
        {
            throw new dbexcpException(
				60000, ioe.toString());
        }
	}

	/**
	 *
	 * Returns 1KB size as the buffer size
	 *
	 */
	public int getBufferSize()
	{
		return 1024;
	}

	/**
	 *
	 * Reconstruct the log file names of the log files.
	 *
	 */
	public collxnVector getAllLogFileNames() throws dbexcpException
	{
		collxnVector fileNames = new collxnVector();

		for (collxnIntToObjHashtableEnum e = logFiles.keys();
			e.hasMoreElements(); )
   		{
			int fileNum = e.nextElement();

			fileNames.addElement(
				walLogFile.getFileReference(
					fileNum, databaseNameLower, database).getAbsolutePath());
		}

		return fileNames;
	}

    /**
     *
     * Get first redo record. The page has been flushed up to this
	 * point.
     *
     */
	public walLSN getDirtyPageLSN()
    {
        // Without a redo point, the position where the next record would go is used.
        if ((redoLSN != null))
            return redoLSN;

		// no redo point set, use the next LSN
		return getNextLSN();
    }

	/**
	 *
	 * Set redo point in log in case there is a crash on log write
	 *
	 */
	public void setRedoLSN(walLSN redoPoint)
    {
        redoLSN = redoPoint;
	}

    /**
     *
     * Tells caller which log file number we're writing into
     *
     */
	public int getCurrentLogFileNumber()
	{
		return currentFileNumber;
	}

	public int getFirstLogFileNumber()
	{
		return firstFileNumber;
	}

    /**
     *
     * Remember the last log file number written in the pre-5.1 format
     *
     */
    public void setLastPre51LogFileNum(int lastFileNum)
    {
        lastPre51FileNumber = lastFileNum;
    }

    /**
     *
     * Are we looking at a pre-5.1 log file
     *
     */
    public boolean isPre51LogFileFormat(int logFileNumber)
    {
        // File numbers up to lastPre51FileNumber use the older format. The value 0 means no such
        // files.
        return (logFileNumber <= lastPre51FileNumber);
    }

    /**
     *
     * Are there log files left in the pre-5.1 format
     *
     */
    public boolean isImproperlyUpgraded50Database()
    {
        return lastPre51FileNumber != 0;
    }

    /**
     *
     * Determine the last log record that actually made it out to disk.
     * Normally it will be the last log record in the log, but if the
     * system crashed with pending writes, it may not be. It can stop
     * looking when it encounters an incomplete write. If there were
     * pending releases this method should not be called.
     *
     */
    public void determineLastLSNOnDisk(boolean isNewDatabase)
		throws dbexcpException
    {
        // A new database has nothing on disk yet, so it starts at offset 0 of the current file.
        if (isNewDatabase)
        {
            lastLSNOnDisk = new walLSN(currentFileNumber, 0);

            pendingLSN = lastLSNOnDisk;
            lastRecordLength = 0;
            return;
        }

        walLSN checkpointLSN =
            ckpointManager.getCheckPointManager().getCheckPointLSN();

        // nothing to determine when recovery is skipped
        boolean fastOpen=
				sessionManager.getCurrentDatabase().
            		getDbProps().getBooleanValue("recovery.skip");

		// With recovery.skip the disk position is left as set by initialize.
		if (fastOpen)
			return;

		// No begin checkpoint record was logged
		// A good proxy for this is the obviously bad 0 file number.
        if (checkpointLSN.getFileNumber() == 0)
        {
            lastLSNOnDisk = new walLSN(currentFileNumber, 0);
            pendingLSN = lastLSNOnDisk;
            lastRecordLength = 0;

			sessionManager.printErrorInfo(
				"No begin checkpoint record was ever recorded" +
				" for this database! ");

			return;
		}

		walLogRecord lastLogRec = null;

		// start looking for the latest log record from the begin checkpoint
		collxnIEnumerator diffRecords =
            getForwardEnumeratorFrom(checkpointLSN);

		// walk through the log records and find the last one
		while (diffRecords.hasMoreElements())
		{
			lastLogRec = (walLogRecord) diffRecords.nextElement();
		}

		if (lastLogRec == null)
		{
			String msg = " No log records found, starting with begin checkpoint LSN of "+
				checkpointLSN;
			dbexcpException e =
				new dbexcpException(25033, msg);

			sessionManager.printErrorInfo(msg, e);

			throw e;
		}

        lastLSNOnDisk = lastLogRec.getLSN();
        pendingLSN = lastLSNOnDisk;
		lastRecordLength = lastLogRec.getLength();
    }

	/***************************************************************************
	**
	** protected methods
	**
	****************************************************************************/

	/**
	 *
     * Assign the next log sequence number to a record. If the record does
     * not fit into the current log file, a new log file is opened first.
     * The caller MUST own the log record.
     *
     */
    protected walLSN prepareForWrite(walLogRecord operation)
		throws dbexcpException
    {
		walLSN		nextLsn;
		walLogFile		saveLogFile;
		nextLsn = null;
		saveLogFile = null;
        int   recLength = operation.getLength();

		while (true)
		{
            saveLogFile = currentLogFile;

            // The lock is taken on the file that was current when read, then re-checked. If
            // another thread switched files in between, the loop retries on the new file. The LSN
            // is assigned and the offset advanced only while holding the lock of the file that is
            // still current.
            synchronized (saveLogFile)
            {
                // if we changed log files out from under us
                if (saveLogFile != currentLogFile)
                {
                    continue;
                }

                int currentVirtualOffset =  currentLogFile.getVirtualOffset();

				// A record never spans two files. With logFileSize 256000, offset 255900 and a 200
				// byte record, 256100 is over the limit, so a new file is opened and the record
				// goes there.
				if ((currentVirtualOffset + recLength) >
					logFileSize)
				{
					if ((database.isReadOnlyMedia()) || (readOnly))
						throw new dbexcpException(
							60000,
   							"Log file can not be switched for a Read Only Database");

                    // Only when nothing is queued is the old file handed to the writer to sync at
                    // the next swap. Otherwise queued records of the old file are synced when the
                    // writer reaches the first record of the new file.
                    if (releaseQueue.isEmpty() == true)
                    {
                        releaseQueue.setLogFile(saveLogFile);
                    }

                    currentFileNumber++;
                    currentLogFile =
                    openLogFile(currentFileNumber, true);

                    currentVirtualOffset =  currentLogFile.getVirtualOffset();
                }

                nextLsn = new walLSN(currentFileNumber, currentVirtualOffset);

                // set the log file tied to this log record
                operation.setLSN(nextLsn);

                // in this log file an operation has been logged
                currentLogFile.advanceVirtualOffset(recLength);
            }

            return nextLsn;
		}
    }

    /**
     *
     * return a log file instance for the given fileNumber. The current
	 * log file is guarded by its own lock; other files come from the map.
     *
     */
	protected walLogFile getLogFile(int fileNumber)
    {
		// no current log file
		if (currentLogFile == null)
			return null;

		// make sure no other threads are twiddling with that log file
		synchronized (currentLogFile)
		{
			// The current file is matched under its own lock. Other files come from the map.
			if (fileNumber == currentFileNumber)
				return currentLogFile;
		}

        return (walLogFile)logFiles.get(fileNumber);
    }

   /**
     *
     * Redo a record unless the checks below say to skip it.
     *
     */
    private void redoRecord(walLogRecord thisRecord) throws dbexcpException
    {
        if ((!shouldSkipRedo(thisRecord) ||
                isRedoSuppressed(thisRecord)))
        {
            thisRecord.redo();
        }
    }

    private boolean shouldSkipRedo(walLogRecord operation)
    {
        return false;
    }

    private boolean isRedoSuppressed(walLogRecord thisRecord)
    {
        return false;
    }

	/**
	 *
	 * Build a log file instance for the specified file number. If the
	 * file exists or may be created, open it and add it to the logFiles
	 * map for future reference
	 *
	 */
	private walLogFile openLogFile(int logFileNumber, boolean writable)
		throws dbexcpException
	{
		try
		{
			File logFile = walLogFile.getFileReference(logFileNumber,
				databaseNameLower, database);

            // "rwd" makes every write synchronous. An existing file that cannot be written is
            // opened "r", and the whole database is marked read-only media.
            String sync_option = (useNewIOSync ? "rwd" : "rw");

			boolean exists = filePrivilegedAccess.exists(logFile);

			if ((exists) && (!filePrivilegedAccess.canWrite(logFile)))
			{
				sync_option = "r";
				readOnly = true;
				database.setIsReadOnlyMedia(true);
			}

			walLogFile logFileRef = null;

			// A missing file that may not be created gives null and is not added to the map.
			if (exists || writable)
			{
				try
				{
					logFileRef =
						filePrivilegedAccess.createWalFile(logFile, sync_option);
				// "rwd" mode not accepted, fall back to "rw"
				}catch (IllegalArgumentException iae)
				{
					// If "rwd" is rejected, useNewIOSync is turned off for all later files too.
					if (sync_option.equals("rwd"))
					{
						sync_option = "rw";
						useNewIOSync = false;
						logFileRef =
							filePrivilegedAccess.createWalFile(logFile, sync_option);
					}
					else throw iae;
				}
				catch (IOException ioe)
				{
					// if we can't open it rw, we might be on read only media
					logFileRef =
						filePrivilegedAccess.createWalFile(logFile, "r");
					readOnly = true;
					database.setIsReadOnlyMedia(true);
				}

				logFiles.put(logFileNumber, logFileRef);
			}
			return logFileRef;
		}
		catch (IOException ioe)
		{
			throw new dbexcpException(
				60000,	ioe.toString());
		}
	}


	/*
 	 *
 	 *	Use the LSN already assigned to the log record, opening its log
 	 *	file if it is not the current one. Returns null if the LSN does
 	 *	not match the virtual offset of that log file.
	 *
	 */
	private	walLSN	assignReleaseLSN(walLogRecord operation)
        throws dbexcpException
	{
		walLSN         lsn = operation.getLSN();

        // if the record belongs to another log file, make it current
        if (lsn.getFileNumber() != currentFileNumber)
        {
            currentFileNumber = lsn.getFileNumber();

            currentLogFile =
                openLogFile(currentFileNumber, true);
        }

        // if the lsn does not match the virtual offset of the current
        // log file, return null
        if (lsn.getBytesOffset() != currentLogFile.getVirtualOffset())
            return null;

        currentLogFile.advanceVirtualOffset(operation.getLength());

        return lsn;
	}

	/**
	 *
	 * Create and start the log writer daemon.
	 *
	 */
	private void startWalWriter()
	{
        logWriter = new walWriter(this, sessionManager.getCurrentDatabase());

        logWriter.setName("PBWalWriter." +
                sessionManager.getCurrentDatabase().getDatabaseName());

        logWriter.start();
	}

	String getDatabaseKey() {
		return databaseKey;
	}

	boolean isDatabaseEncrypted() {
		return databaseEncrypted;
	}
}
