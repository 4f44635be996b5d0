package com.taldevex.wal;

import com.taldevex.btree.btreeLog;
import com.taldevex.cache.cacheCorePage;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.spmgr.spmgrLog;
import com.taldevex.table.tableLog;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Active log file and active transaction LSN range
 * is defined by data structures maintained by the walManager.
 */
public class walManager implements walConstants {

	/**
	 * Singleton instance of this class. The instance
	 * is created at startup and is replaced at shutdown
	 * or when all log files are deleted.
	 */
	private static walManager m_walMgr = new walManager();

	/**
	 * The active buffer, written into by client threads, then written to disk
	 */
	private collxnVector m_CurrentLogBuffers = new collxnVector(WAL_MAX_IN_MEMORY_LOG_RECORDS);

	/**
	 * The second buffers, holds log records to be written to disk
	 */
	private collxnVector m_SecondLogBuffers = new collxnVector(WAL_MAX_IN_MEMORY_LOG_RECORDS);
	
	/**
	 * Semaphore for Write and switch
	 */
	private Object m_SyncLogBuffers = new Object();

	/**
	 * Wal Writer
	 */
	private walWriter m_WalWriter;

	/**
	 * The open log files, keyed by file number
	 */
	private collxnHashtable m_LogFiles = new collxnHashtable();

	/**
	 * The file number of the current active log file
	 */
	private int m_CurrentLogFileNumber = -1;

	/**
	 * The oldest required log file number
	 */
	private int m_FirstLogFileNumber = 0;

	/**
	 * Last LSN
	 */
	private walLSN m_LastLSN;

	/**
	 * Last LSN Flushed to disk
	 */
	private walLSN m_LastLSNOnDisk;

	/**
	 * The name of the database
	 */
	private String m_DatabaseName;

	/**
	 * The maximum size bytes to allow any one to grow to (i.e. default 256K)
	 */
	private int m_MaxLogFileSize = 256000;

	/** 
	 * Is the Log ReadOnly
	 */
	private boolean m_LogReadOnly = false;

	/** 
	 * Is any of the logs missing
	 */
	private boolean m_LogFileMissing = false;

	/** 
	 * Is this a new database
	 */
	private boolean m_NewDB = false;

	public walManager() {

		// The configured size replaces the 256000 default.
		m_MaxLogFileSize = dbgaProperties.getPropertiesLogFileSize();

		m_LogReadOnly = false;
		m_LogFileMissing = false;
		m_NewDB = false;

		m_CurrentLogFileNumber = -1;
		m_FirstLogFileNumber = 0;

		// Each instance, including the replacement made at shutdown, starts its own writer thread.
		startWalWriter();
	}

	public static walManager getWalManager() {
		return m_walMgr;
	}

	/**
	 * initialize walManager, this must be called before anything
	 * gets a chance to use walManager
	 *
	 * @param strDatabaseName database name
	 * @throws dbexcpException if there was an error opening all log files
	 */
	public void initialize(String strDatabaseName) throws dbexcpException {
		int[] minMaxLogFileNumbers;
			
		m_DatabaseName = strDatabaseName;

		/* upgrade log file numbering format, if necessary */
		walLogFile.upgradeLogFileNumbering(strDatabaseName);

		/* find out the min and max file numbers */
		minMaxLogFileNumbers = walLogFile.getMinMaxFileNumbers(strDatabaseName);

		/* if there was no min or max file number, then this must be a new
		 * database, so let's make up some default values for them.
		 */
		if (minMaxLogFileNumbers == null) {
			// New database: the log starts with file 1, which openLogFile creates in "rw" mode.
			minMaxLogFileNumbers = new int[2]; // returns [0] min, [1] max
			minMaxLogFileNumbers[0] = 1; // min == max == 1
			minMaxLogFileNumbers[1] = 1;
		}

		/* For all log files from min to max, get or create them.
		 */
		for (int i=minMaxLogFileNumbers[0]; i <= minMaxLogFileNumbers[1]; i++) {
			if (getLogFile(i) != null)
				continue;

			/* open the log file identified by this number */
			openLogFile(i);
		}

		m_FirstLogFileNumber = minMaxLogFileNumbers[0];
		m_CurrentLogFileNumber = minMaxLogFileNumbers[1];	

		// Only when no file is missing is the end of the current file taken as the last LSN on
		// disk.
		if (!isLogFileMissing())
			m_LastLSNOnDisk = new walLSN(m_CurrentLogFileNumber, getLogFile(m_CurrentLogFileNumber).getVirtualOffset());
	}

	/**
	 * Delete all log files
	 */
	public void deleteAllLogFiles() throws dbexcpException {
		for (int i=m_FirstLogFileNumber; i <= m_CurrentLogFileNumber; i++)
			deleteFirstLogFile();
		
		m_LogFiles.clear();

		if (m_WalWriter != null)
			m_WalWriter.setStopWork();

		// Later getWalManager calls get a fresh manager with its own writer thread.
		if (this == m_walMgr)
			m_walMgr = new walManager();
	}

	public void flushLogFilesUntil(walLSN lsn) throws dbexcpException {
		int flushTo = lsn.getFileNumber();

		// Deletes every file numbered below the LSN's file. With first 3 and an LSN in file 6,
		// files 3, 4 and 5 go.
		for (int i=m_FirstLogFileNumber; m_FirstLogFileNumber < flushTo;) {
			deleteFirstLogFile();
			i++;
		}
	}

	public void deleteFirstLogFile() throws dbexcpException {
		if (m_FirstLogFileNumber == 0) 
			return;

		try {
			walLogFile lf = getLogFile(m_FirstLogFileNumber);
			if (lf != null) {
				synchronized (lf) {
					lf.close(); // just to make sure
					lf.getFile().delete();
					m_LogFiles.remove(new Integer(m_FirstLogFileNumber));
				}
			}
			if (getLogFile(m_FirstLogFileNumber + 1) != null) {
				m_FirstLogFileNumber++;
			} else {
				// 0 means no log file is retained, and deleteFirstLogFile then does nothing.
				m_FirstLogFileNumber = 0; 
			}
		} catch (IOException e) {
			throw new dbexcpException(dbexcpException.dbexcpLogMgrError, e.toString());
		}
	}

	/* API */
	/**
	 * Returns the next available LSN
	 */
	public synchronized walLSN getNextLSN() {
		// May lie past the bytes written to disk so far.
		return new walLSN(m_CurrentLogFileNumber,
							getLogFile(m_CurrentLogFileNumber).getVirtualOffset());
	}

	/**
	 * Creates a new, empty log record.
	 */
	public walLogRecord createLogRecord() {
		return new walLogRecord();
	}

	/**
	 * Returns true if the given log record is the last log record:
	 * either the last one handed out, or, if none was handed out yet,
	 * the one ending at the last LSN on disk.
	 */
	public boolean isLastLogRec(walLogRecord lr) {
		boolean isLastRecord = false;

		if (lr == null)
			return isLastRecord;

		walLSN lrLsn = lr.getLSN();

		if (m_LastLSN != null) {
			isLastRecord = (lrLsn.compareTo(m_LastLSN) == 0);
		} else {
			// lastLsn must be one after lr
			walLSN lastLsn = new walLSN(lrLsn.getFileNumber(), lrLsn.getBytesOffset() + lr.getLength());	
			walLSN onDisk = walManager.getWalManager().getLastLSNOnDisk();
			isLastRecord = (lastLsn.compareTo(onDisk) == 0);
		}

		return isLastRecord;
	}

	/**
	 * Determine whether or not a cache page is flushable to disk given the
	 * last lsn of that page and the last lsn written to disk.
	 * 
	 * @param corePage page we wish to determine flushability
	 * @return whether the given page is flushable to disk
	 */
	public boolean pageFlushable(cacheCorePage corePage) {
		// no lsn change has been made on this page
		if (corePage.getLsnFileNumber() == 0) {
			// File number 0 marks a page with no logged change, so no log has to reach disk first.
			return true;
		}

		// lsn change has been made on this page
		// check if latest version of lsn is on disk

		if (m_LastLSNOnDisk == null) {
			// Nothing has been written to the log yet, so no logged page may go to disk.
			return false;
		}

		walLSN lastLSN = new walLSN(corePage.getLsnFileNumber(), corePage.getLsnOffset());
		// Write-ahead rule: a page may be written only once its latest LSN is at or before the
		// last LSN flushed to disk.
		return ((lastLSN.compareTo(m_LastLSNOnDisk) <= 0) ? true : false);
	}

	/**
	 * Assigns an LSN to the log record and queues it in the current
	 * log buffer for writing to disk.
	 */
	public walLSN releaseLogRecord(walLogRecord lr) throws dbexcpException {

		walLSN retLsn;

		synchronized (m_SyncLogBuffers) {

			/* Wait if buffer is full */
			while (m_CurrentLogBuffers.size() == WAL_MAX_IN_MEMORY_LOG_RECORDS) {
				m_WalWriter.setHaveWork();

				try {
					m_SyncLogBuffers.wait();
				}
				catch (InterruptedException e) {
					System.out.println("walManager.releaseLogRecord() interrupted");
					throw new dbexcpException(dbexcpException.dbexcpLogMgrError);
				}
			}

			walLogFile clf = getLogFile(m_CurrentLogFileNumber);

			// The current file's virtual offset is read and advanced while this file's lock is
			// held.
			// The second buffer is locked before the file, the same order the writer uses.
			synchronized (m_SecondLogBuffers) {
				synchronized (clf) {
					retLsn = prepareForWrite(lr);
				}
			}

			m_CurrentLogBuffers.addElement(lr);
			// Set under the same lock getLastLSN takes, together with the buffer append.
			m_LastLSN = retLsn;
		}
		return retLsn;
	}

	public void setNewDB(boolean flag) {
		m_NewDB = flag;
	}

	/**
	 * Switch the log buffers. The 2 log buffers are pointed to different
	 * log buffers
	 * 
	 * This is called from the WalWriter thread and from switchLogFile
	 * 
	 * @throws dbexcpException
	 */
	void switchLogBuffer() throws dbexcpException {
		synchronized (m_SyncLogBuffers) {
			// The current vector is locked too, so writeAllLogRecords never waits on a vector in
			// the middle of a swap.
			synchronized (m_CurrentLogBuffers) {
				collxnVector temp = m_CurrentLogBuffers;
				m_CurrentLogBuffers = m_SecondLogBuffers;
				m_SecondLogBuffers = temp;
				
				// Wakes threads in releaseLogRecord that wait for room.
				m_SyncLogBuffers.notifyAll();
			}
		}
	}

	/**
	 * Wait until the WalWriter has written the current Log Records to the Disk.
	 */
	public void writeAllLogRecords() throws dbexcpException {

		collxnVector l_CurrentLogBuffers;
		do {
			l_CurrentLogBuffers = m_CurrentLogBuffers;
			synchronized(l_CurrentLogBuffers) {
				// The field may have been swapped between reading it and taking its lock; retrying
				// makes the wait happen on the vector the writer will take next.
				if (l_CurrentLogBuffers != m_CurrentLogBuffers) {
					continue;
				}
				m_WalWriter.setHaveWork();
				try {
					// Ends when the writer has swapped this vector into the second buffer, written
					// it and called notifyAll on it in writeLogRecords.
					l_CurrentLogBuffers.wait();
				}
				catch (InterruptedException e) {
					System.out.println("walManager.writeAllLogRecords() interrupted");
					throw new dbexcpException(dbexcpException.dbexcpLogMgrError);
				}
				return;
			}	
		} while(true);
	}

	/**
	 * Write the Log Records form the m_SecondLogBuffers to the disk
	 * 
	 * This is called from the WalWriter and from switchLogFiles
	 * 
	 * @throws dbexcpException
	 */
	void writeLogRecords() throws dbexcpException {

		// The lock covers the whole batch and m_LastLSNOnDisk, which getLastLSNOnDisk reads under
		// this same lock.
		collxnVector secondLogBuffers = m_SecondLogBuffers;
		synchronized (secondLogBuffers) {
			// A file switch between the writer's swap and this lock has written this vector and
			// made it the current one again; a later pass writes it.
			if (secondLogBuffers != m_SecondLogBuffers)
				return;

			walLogFile clf = null;
			walLogRecord record = null;

			collxnIEnumerator walEnum = m_SecondLogBuffers.elements();
			if(walEnum.hasMoreElements()) {
				record = (walLogRecord) walEnum.nextElement();
				clf = getLogFile(record.getLSN().getFileNumber());

				// The first record's file stays locked for the whole batch. Each record is still
				// written to the file of its own LSN.
				synchronized(clf) {
					do {
						writeLogRecord(record);
						if(walEnum.hasMoreElements()) {
							record = (walLogRecord) walEnum.nextElement();
						}
						else {
							break;
						}
					} while(true);
				}

				/* We are flushing the logs to make the cache pages 
				 * all be OK. This assumes that the FileDescriptor 
				 * does buffered IO.
				 */
				if (dbgaProperties.getPropertiesLogForceWrite()) {
					collxnIEnumerator lfEnum = m_LogFiles.elements();
					while(lfEnum.hasMoreElements()) {
						((walLogFile) lfEnum.nextElement()).sync();
					}
				}

				if ( record != null ) {
					// Records are appended in LSN order, so the last one written has the highest
					// LSN.
					m_LastLSNOnDisk = record.getLSN();
				}

				// Emptied so this vector can serve again as the current buffer after the next
				// swap.
				m_SecondLogBuffers.removeAllElements();
			}
			// Also notifies when the batch is empty, so writeAllLogRecords waiters wake.
			m_SecondLogBuffers.notifyAll();
		}
	}

	/**
	 * Switch to the next physical log file
	 *
	 * @throws dbexcpException if there was a problem writing data
	 */
	public synchronized void switchLogFile() throws dbexcpException
	{
	    	// An empty current file gets no successor.
	    	long lfs = getLogFileSize(m_CurrentLogFileNumber);
	    		
		if (lfs == 0)
			return;

		// Locks are taken in the same order as in switchLogBuffer: m_SyncLogBuffers, then the
		// current vector, then the second. Records that already hold LSNs in the old file are
		// written before the file number moves on.
		synchronized (m_SyncLogBuffers) {
			synchronized(m_CurrentLogBuffers) {
				synchronized(m_SecondLogBuffers) {
					/* Switch the log buffers. The 2 log buffers are pointed to different
					 * log buffers
					 * 
					 *  We need to swith the buffer into the lock of the SecondBuffer
				 	 *  since the WalWriter may try to write the secondBuffers and we do
				 	 *  not want it to occur while we switch the buffers 
					 */
					// Older records already swapped into the second buffer go out first.
					writeLogRecords();

					switchLogBuffer();

					/* write and flush all of the m_SecondBuffers
					 */
					writeLogRecords();
				}
			}
		}

		// File numbers stay contiguous, from m_FirstLogFileNumber to m_CurrentLogFileNumber.
		// getNextLogRec and deleteFirstLogFile look up number + 1.
		m_CurrentLogFileNumber++;
		openLogFile(m_CurrentLogFileNumber);
	}

	/**
	 * Sync all the log files
	 */
	public void syncLogFiles() throws dbexcpException
	{
		collxnIEnumerator lfEnum = m_LogFiles.elements();

		while(lfEnum.hasMoreElements())
			((walLogFile) lfEnum.nextElement()).sync();
	}

	/**
	 * Returns a forward moving enumerator
	 */
	public collxnIEnumerator getForwardEnumeratorFrom(walLSN lsn) throws dbexcpException
	{
		walLogFile lf = getLogFile(m_CurrentLogFileNumber);
		return new walForwardEnumeratorFrom(this, lsn);
	}
	
	/**
	 * Returns a backward moving enumerator from theLSN to logFileFirst
	 */
	public collxnIEnumerator getBackwardEnumeratorFrom(walLSN lsn) throws dbexcpException {
		return new walBackwardEnumeratorFrom(m_LogFiles, lsn);
	}

	public walLogRecord getLogRec(walLSN lsn) throws dbexcpException {
		//read in header first
		walLogFile lf = getLogFile(lsn.getFileNumber());
		synchronized (lf) {
			return new walLogRecord(lf, lsn);
		}
	}

	public walLogRecord getNextLogRec(walLogRecord lr) throws dbexcpException {
		walLSN lsn = lr.getLSN();
		walLSN nextLSN = new walLSN(lsn.getFileNumber(), lsn.getBytesOffset()
							+ lr.getLength());

		// Past the end of this file the next record sits at offset 0 of the next file, or there is
		// none.
		if (nextLSN.getBytesOffset() >= getLogFileSize(lsn.getFileNumber())) {
			if (getLogFile(lsn.getFileNumber()+1) == null) 
				return null; 
			else
				nextLSN = new walLSN(lsn.getFileNumber() + 1, 0);
		}

		return getLogRec(nextLSN);
	}

	public walLSN getLastLSN() {
		synchronized (m_SyncLogBuffers) {
			return m_LastLSN;
		}
	}

	public walLSN getLastLSNOnDisk() {
		synchronized (m_SecondLogBuffers) {
			return m_LastLSNOnDisk;
		}
	}

	/**
	 * Starting at the given LSN replay the log fwd.
	 * @param startLSN - start from this log record
	 * @throws dbexcpException
	 */
	public void redo(walLSN startLSN) throws dbexcpException {

		// Flush in memory log to disk at first
		// The fwd enumerator is basically going after
		// the files that contain log records, so make sure
		// all records have been force written to the files
		// before reading them.
		writeAllLogRecords();

		// now get the log records in fwd manner and apply them
		walLogRecord logRecord = null;
        	collxnIEnumerator logEnum = getForwardEnumeratorFrom(startLSN);

        	while(logEnum.hasMoreElements()) {
			logRecord = (walLogRecord) logEnum.nextElement();

            walLogRecord replayLog = null;
            // The class type picks the subclass whose redo applies the change. Other types are
            // replayed as the base record.
            switch (logRecord.getClassType()) {
                case TABLE_LOG_CLASS:
                    replayLog = new tableLog(logRecord);
                    break;
                case BTREE_LOG_CLASS:
                    replayLog = new btreeLog(logRecord);
                    break;
                case SPACE_LOG_CLASS:
                    replayLog = new spmgrLog(logRecord);
                    break;
                default:
                    replayLog = logRecord;
                    break;
            }
			replayLog.redo(); // subclasses override this to do the real redo
		}

		logEnum.releaseResources(); // release resources, just in case
	}

	/**
	 * Clean up Logs files
	 *
	 * @throws dbexcpException if cannot sync or close the log file
	 */
	public void shutdown() throws dbexcpException
	{
		if (m_WalWriter != null) {						
			/* write all of the records out */ 
			writeAllLogRecords();
		}
		
		try {
			collxnIEnumerator lfEnum = m_LogFiles.elements();
			while(lfEnum.hasMoreElements()) {

				walLogFile lf = (walLogFile)lfEnum.nextElement();
				// Sync before close so buffered bytes reach the disk.
				lf.sync();
				lf.close();
			}
		} catch (IOException e) {
			throw new dbexcpException(dbexcpException.dbexcpLogMgrError, e.toString());
		}

		m_LogFiles.clear();

		if (m_WalWriter != null)
			m_WalWriter.setStopWork();

		if (this == m_walMgr)			
			m_walMgr = new walManager();
	}

	/*------------------------------*
	 * Methods targeted for testing *
	 *------------------------------*/
	/**
	 * The number of the last log file written before the 5.1 upgrade of the database is not kept:
	 * nothing built reads it, and the built page zero has no field for it.
	 */
	public void setLastPre51LogFileNum(int fileNum) {
	}

	public int getBufferSize() {
		synchronized (m_SyncLogBuffers) {
			if (m_CurrentLogBuffers == null) {
				return 0;
			} else {
				return m_CurrentLogBuffers.size();
			}
		}
	}

	public boolean isLogFileMissing() {
		return m_LogFileMissing;
	}

	/*------------------------------*
	 * Internal helper methods      *
	 *------------------------------*/

	protected walLSN prepareForWrite(walLogRecord lr) throws dbexcpException {
		int recLen = lr.getLength();
		// The virtual offset counts bytes already given out as LSNs, including those not yet
		// written.
		int offset = getLogFile(m_CurrentLogFileNumber).getVirtualOffset();

		// A record never spans files. With a limit of 256000, offset 255900 and length 200, the
		// sum 256100 is over, so the record gets an LSN in a fresh file.
		if (recLen + offset > m_MaxLogFileSize) {
			switchLogFile();
			offset = getLogFile(m_CurrentLogFileNumber).getVirtualOffset();
		}

		walLSN lsn = new walLSN(m_CurrentLogFileNumber, offset);

		lr.setLSN(lsn);
		// The next record starts right after this one.
		getLogFile(m_CurrentLogFileNumber).advanceVirtualOffset(recLen);
		return lsn;
	}

	protected void writeLogRecord(walLogRecord lr) throws dbexcpException {
		lr.writeToDisk(getLogFile(lr.getLSN().getFileNumber()));
	}

	walLogFile getLogFile(int fileNumber)
	{
		return (walLogFile)m_LogFiles.get(new Integer(fileNumber));
	}

	private long getLogFileSize(int fileNumber) throws dbexcpException
	{
		try {
			RandomAccessFile lf = getLogFile(fileNumber);

			synchronized (lf) {
				return lf.length();
			}

		} catch (IOException e) {
			throw new dbexcpException(dbexcpException.dbexcpLogMgrError, e.toString());
		}
	}


	private void redo(walLogRecord lr) throws dbexcpException {
		// Determine whether or not log record needs to be redone

		// 1. Was it change before latest chkPt?
		// lsn < chkptlsn
		boolean beforeChkPt = isBeforeChkPt(lr);

		// 2. is this xact in the dirty transaction table?
		boolean inDirtyXactTable = isInDirtyTbl(lr);

		// do not replay changes before the checkpoint
		// unless the transaction is in the dirty table
		if (beforeChkPt && !inDirtyXactTable)
			return;

		lr.redo();
	}

	/* Placeholder methods for checking the tables */
	private boolean isBeforeChkPt(walLogRecord lr) {
		return false;
	}

	private boolean isInDirtyTbl(walLogRecord lr) {
		return false;
	}

	private walLogFile openLogFile(int fileNumber) throws dbexcpException
	{
		try {
			File f = walLogFile.getFileReference(fileNumber, m_DatabaseName);
			String mode = "rw";

			//allow store wal manager to have readonly access to the log
			if (f.exists() && f.canWrite() == false) {
				// An existing file that cannot be written is opened read-only, and the whole log
				// is marked read-only.
				mode = "r";
				m_LogReadOnly = true;
			}

			walLogFile lf = new walLogFile(f, mode);

			m_LogFiles.put(new Integer(fileNumber), lf);

			return lf;

		} catch (IOException e) {
			throw new dbexcpException(dbexcpException.dbexcpLogMgrError, e.toString());
		}
	}

	private void startWalWriter() {
		m_WalWriter = new walWriter(this);
/** Start the thread that will write the buffers to the disk */
		m_WalWriter.start();
	}
}
