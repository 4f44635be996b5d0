package com.taldevex.backup;

import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.file.FileDeleter;
import com.taldevex.latch.Latch;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.CatalogRecord;
import com.taldevex.syscat.LogRecordStream;
import com.taldevex.wal.WalManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * The RFLogHeader class maintains the roll forward log header.
 *
 */
public class RFLogHeader { 

	/** 
	 * Constructor
	 */
	public RFLogHeader() {} 

	/**
	 * Constructor
	 * @param force
	 */
	public RFLogHeader(boolean force)
		   throws dbexcpException
	{ 
		// Loads the stored header from the log record table. The force argument has no effect.
		runAction(ACTION_READ);
	} 

	// actions and states
	public static final int ACTION_READ = 0;
	/**
	 * READ and WRITE are handled by runAction, and BEGIN, NEXT_LOG and END by handleState. Both
	 * ignore 2 and 3.
	 */
	public static final int ACTION_WRITE = 1;
	public static final int ACTION_RESERVED_2 = 2;
	public static final int ACTION_RESERVED_3 = 3;
	public static final int ACTION_END = 4;
	public static final int ACTION_BEGIN = 5;
	public static final int ACTION_NEXT_LOG = 6;

	/**
	 * activity flag
	 */
	private boolean active = false;

	 /**
	 * latch to serialize access
	 */
	private Latch latch = new Latch();
	/**
	 * roll forward id
	 */
	private int backupId = 0;

	 /**
	 * roll forward value
	 */
	private int logCount = 0;

	 /**
	 * first wal log number
	 */
	private int firstLogNumber = 0;

	 /**
	 * last wal log number
	 */
	private int lastLogNumber = 0;

	/**
	 * Backup file directory
	 */
	private String pathName = null;

	/**
	 * Backup file name
	 */
	private String nameText = null;

	 /**
	 * Vector of File to be copied to the backup dir 
	 * for roll forward
	 */
	private collxnVector logFiles;

	/**
	 * Reads the header records from the database
	 */
	private void readHeaderRecords()
		throws dbexcpException {
		// reset
		resetState();

		// stream
		LogRecordStream lrs = new LogRecordStream();

		// Keys 1 to 3 hold the log count, first log number and last log number. The header counts
		// as active only if the first record read has key 0, the backup id. A missing table or a
		// different first key leaves the header reset and inactive.
		try { 
			// open the stream
			try {
				lrs.open();
			}
			catch (dbexcpException ex) {
				// ignore, table does not exist
				return;
			}

			// header tuple ?
			if (lrs.next() == false)
				return;
				
			// header ?
			if (lrs.getKey() != 0)
				return;
			// backup id
			backupId = lrs.getValue();
			// mark active
			active = true;
			while (lrs.next() == true) {
				// fields
				switch (lrs.getKey()) {
					// log count
					case 1 :
						logCount = lrs.getValue();
						break;
					// first log number
					case 2 :
						firstLogNumber = lrs.getValue();
						break;
					// last log number
					case 3 :
						lastLogNumber = lrs.getValue();
						break;
					// stop at any other field
					default :
						// Keys above 3 are page entries, which BackupFileWriter reads. Reading
						// stops at the first one.
						return;
				}
			}
		} finally {
			// close the stream
			try {
				// Close errors are dropped so they cannot hide the outcome of the read.
				lrs.close();
			}
			catch (dbexcpException ex) {
				// ignore
			}
		}
	}

	/**
	 * Writes the header records to the database
	 */
	private void writeHeaderRecords()
		throws dbexcpException
	{
		// write 
		sessionManager.getCurrentSession().getTransaction().setTopAction();
		// Every record is deleted first, page entries included. While inactive, the table is left
		// empty. Key 0 goes in first because readHeaderRecords requires it as the first record.
		try { 
			// clear any records
			clearHeaderRecords();
			// no record to write
			if (active == false)
				return;

			// stream
			LogRecordStream lrs = new LogRecordStream();
			// backup id
			lrs.setKey(0);
			lrs.setValue(backupId);
			lrs.insert(true,false);
			// log count
			lrs.setKey(1);
			lrs.setValue(logCount);
			lrs.insert(true,false);
			// first log number
			lrs.setKey(2);
			lrs.setValue(firstLogNumber);
			lrs.insert(true,false);
			// last log number
			lrs.setKey(3);
			lrs.setValue(lastLogNumber);
			lrs.insert(true,false);

		} finally {
			sessionManager.getCurrentSession().getTransaction().endTopAction();
		}
	}

	/**
	 * Clear header table
	 */
	private void clearHeaderRecords()
		throws dbexcpException {
		// create a CatalogRecord
		CatalogRecord catalogRecord=new LogRecordStream();

		// open the records
		catalogRecord.open();

		// loop through the records to be deleted
		while (catalogRecord.next()) 
			// delete
			catalogRecord.delete(0,false);

		// close
		catalogRecord.close();
	}

	/**
	 * Compute Log Files
	 * @throws dbexcpException
	 */
	private void computeLogFiles()
	         throws dbexcpException {
		// get properties
		dbgaProperties globalProp =
	 	dbgaProperties.getGlobaldbgaProperties();
		// get path
		String home = globalProp.getPropertiesDatabaseHome();
		// get database
		database db=sessionManager.getCurrentDatabase();
		// get name lower case
		String baseName = db.getDatabaseName().
				toLowerCase();
		// extension
		String extension = ".wal";
		// create a collxnVector the exact length 
		// of files to backup
		collxnVector files = 	new collxnVector(lastLogNumber - firstLogNumber + 1);
		// loop through wal files to be backup
		for (int i = firstLogNumber;i <= lastLogNumber;i++)
			{
			// wal file name 
			String fileName = baseName + "$" + i + extension;
			// file to be copied
			File file = new File(home,fileName);
			// Every WAL file from first to last must exist. For example, first 5 and last 7 with
			// database "Sales" need sales$5.wal, sales$6.wal and sales$7.wal.
			try {
				// verify
				if (FileDeleter.exists(file) == false) {
					Object params[] ={ home +
			 		File.separator + fileName + 
					" does not exist"};
					throw new dbexcpException(25032,params);
				}
			} catch(IOException io) {
				throw new dbexcpException(25419,io.getMessage());
			}
			// add to list
			files.addElement(file);
		}
		// set files to log file for
		// roll forward
		logFiles = files;
	}

	/**
	 * Reset state
	 */
	private void resetState() {
		// logFiles is not cleared here.
		active = false;
		backupId = 0;
		logCount = 0;
		firstLogNumber = 0;
		lastLogNumber = 0;
		pathName = null;
		nameText = null;
	}

	/**
	 * Save or Update roll forward table
	 * @param field
	 * @param value
	 */
	void saveRecord(int field,int value)
	     throws dbexcpException {
	
		// lock
		lockHeader();

		// Runs under the header latch and does nothing while inactive. Any existing record for the
		// field is replaced. dbexcpExceptions from find, delete or insert reach the caller,
		// and the top action is still ended.
		try {

		// if no log was started dont write
		if (active == false)
			return;

		// stream
		LogRecordStream lrs = new LogRecordStream();
		// set top action
		sessionManager.getCurrentSession().getTransaction().setTopAction();
		try {
		// set header
		lrs.setKey(field);
		// is there a value already ?
		if (lrs.find(1))
			// remove it
			lrs.delete(1,false);

		// set value
		lrs.setValue(value);
		// write
		lrs.insert(true,false);
		}
		catch (dbexcpException ex) {
			throw ex;
		}
		finally {
			sessionManager.getCurrentSession().getTransaction().endTopAction();
		}
		}
		finally {
			// unlock
			unlockHeader();
		}
	}

	/**
	 * handle change of state
	 *
	 * @throws dbexcpException
	 */
	void handleState(int state)
		throws dbexcpException {

	// Changes only the fields in memory. runAction(ACTION_WRITE) stores them. No latch is taken
	// here.
	try { 
		switch (state) {
			// BEGIN takes an id from a time-seeded Random and covers every WAL file the WalManager
			// reports right now.
			case ACTION_BEGIN :
				// reset state
				resetState();
				// id
				backupId = Math.abs(new Random(System.
				                    currentTimeMillis()).nextInt());
				// count
				logCount = 0;
				// get first file number
             			firstLogNumber = WalManager.getCurrentWalManager().getMinFileNumber();
				// get last file number
             			lastLogNumber = WalManager.getCurrentWalManager().getMaxFileNumber();
				// mark active
				active = true;
				break;
			// The new range starts just after the previous one: last 7 gives first 8. If the
			// oldest WAL file still present is above 8, the range would have a gap, so 25032 is
			// raised. By then logCount and firstLogNumber have already changed.
			case ACTION_NEXT_LOG :
				// inc counter
				logCount++;
				// first file is now last file+1
				firstLogNumber = ++lastLogNumber;
				// ends in error if file is not found
				if (WalManager.getCurrentWalManager().
				           getMinFileNumber() > firstLogNumber) {
					// file not found error
					Object params[] = 
					{"File not found: " + 
					sessionManager.getCurrentDatabase().getDatabaseName() +
					"$" + firstLogNumber + ".wal"  };
					throw new dbexcpException(25032,params);
				}
				// set new last file number
             			lastLogNumber = WalManager.getCurrentWalManager().getMaxFileNumber();

				// mark active
				active = true;
				// create log file list
				computeLogFiles();
				break;
			// END resets only the fields in memory.
			case ACTION_END :
				// reset state
				resetState();
				break;
			default :
				break;
		}
	} finally {
	}
	}

	/**
	 * Reads or writes the header values
	 *
	 * @param type 0 to read, 1 to write
	 * @param iStream
	 * @param oStream
	 */
	public void transferHeader(int type,
	                    InputStream iStream,
	                    OutputStream oStream)
                throws dbexcpException {

		// The header is exactly four 4-byte big-endian ints, 16 bytes in all: id, count, first,
		// last. Read and write must keep this order. The wrapper streams are not closed, so the
		// caller's streams stay open. The active flag is not changed.
		switch (type) {

			// READ
			case 0 :
		        	// borrow input stream
        			DataInputStream dis = new DataInputStream(iStream);
        			try {
					// read main items
					backupId = dis.readInt();
					logCount = dis.readInt();
					firstLogNumber = dis.readInt();
					lastLogNumber = dis.readInt();
				}
				catch (IOException ex) {
					Object[] parameters = {
					"BACKUP",
					ex.getMessage() };

					throw new dbexcpException(25419, parameters);
				}
			break;
			// WRITE
			case 1 :
				// borrow out stream
        			DataOutputStream dos = new DataOutputStream(oStream);
        			try {
					// write values
					dos.writeInt(backupId);	
					dos.writeInt(logCount);	
					dos.writeInt(firstLogNumber);	
					dos.writeInt(lastLogNumber);	
				}
				catch (IOException ex) {
					Object[] parameters = {
					"BACKUP",
					ex.getMessage() };

					throw new dbexcpException(25419, parameters);
				}
			break;
			default :
			break;
		}
	}

	/**
	 * Returns the activity status of the roll forward
	 *
	 * @return boolean
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Returns the number of log files of to be copied
	 * for roll forward
	 *
	 * @return int
	 */
	public int getLogCount() {
		return logCount;
	}

	/**
	 * Returns the id of this roll forward
	 *
	 * @return int
	 */
	public int getBackupId() {
		return backupId;
	}

	/**
	 * Returns the first log number
	 *
	 * @return int
	 */
	public int getFirstLogNumber() {
		return firstLogNumber;
	}

	/**
	 * Returns the last log number
	 *
	 * @return int
	 */
	public int getLastLogNumber() {
		return lastLogNumber;
	}

	/**
	 * Returns the path name of this roll forward
	 *
	 * @return String
	 */
	public String getPathName() {
		return pathName;
	}

	/**
	 * Returns the name text of this roll forward
	 *
	 * @return String
	 */
	public String getNameText() {
		return nameText;
	}

	/**
	 * Returns the Vector of log files to be copied
	 *
	 * @return collxnVector
	 */
	collxnVector getLogFiles() {
		return logFiles;
	}

	/**
	 * Lock header
	 */
	void lockHeader() {
		// saveRecord takes this latch for itself; runAction and handleState do not.
		latch.acquire((byte)2);
	}
	/**
	 * Unlock header
	 */
	void unlockHeader() {
		latch.release();
	}


	/**
	 * Run or take action on roll forward header table
	 */
	public void runAction(int type)
	     throws dbexcpException { 

		switch (type) {
			// READ
			case ACTION_READ : 
				readHeaderRecords();
			break;
			case ACTION_WRITE : 
				writeHeaderRecords();
			break;
			default :
			break;
		}	
	}
}
