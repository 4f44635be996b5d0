package com.taldevex.ckpoint;

import com.taldevex.backup.backupManager;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.CachedPage;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dcbpg.ControlPage;
import com.taldevex.dcbpg.PageRequest;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.wal.LogPosition;
import com.taldevex.wal.LogRecord;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * CheckPointManager manages checkpointing. The checkpoint object
 * is persisted in page 1 of the database.
 */
public class CheckPointManager
{
	//record types written at the start of each checkpoint record's data
	private final byte txnTableType = 1;
	/**
	 * The type byte is the first byte of every data record (log type 17); applyRecord and
	 * describeRecord switch on it, so values must stay distinct and stable across releases.
	 */
	private final byte dirtyPagesType = 2;
	private final byte unisyncType	= 3;
	private final byte xaTxnsType	= 4;
	private final byte txnSeqType	= 5;
	private static final int formatVersion = 1;

	private database database;
	int oldestDirtyPageId; //page whose lsn is the oldest among the dirty pages
	boolean inProgress; //used to prevent a reentrant checkpoint

	// these fields track the LSNs of various control records we
	// have seen.  see CheckPointRecord.redo()
	CheckPointRecord lastRecord;
	LogPosition restartLSN; //the LSN that restart begins at
	LogPosition checkpointLSN; //the LSN of the last cpt start record
	LogPosition forceLSN;

	//the earliest first LSN of the XA transactions; the wal
	//is not truncated past it.
	LogPosition xaEarliestLSN;

	// dirty page ids read from the cpt records.
	collxnHashtable pageIdTable;

	/**
	* counts down the checkpoints until the wal manager checkpoints its dirty pages
	*/
	private int checkpointDepth = 1;

	/**
	* construct a checkpointmanager
	*/
	public CheckPointManager(database database)
	{
		lastRecord = null;
		oldestDirtyPageId = 0;
		inProgress = false;
		this.database = database;
	}

	/**
	* return current database's checkpointManager
	*/
	public static CheckPointManager getCurrent()
	{
		return(sessionManager.getCurrentDatabase().getCheckPointManager());
	}
	
	/**
	* do a checkpoint now!
	*/
	public void checkpointNow()
		throws dbexcpException
	{
		checkpoint(false);
	}

	/**
	 * write a checkpoint.
	 *
	 * @param force if true write a checkpoint regardless of whether there was a change
	 * since the last checkpoint.
	 */
	public void checkpoint(boolean force)
		throws dbexcpException
	{
		// Only the flag test-and-set is synchronized; a second caller that finds a checkpoint
		// running returns at once instead of waiting for it.
		synchronized(this)
		{
			if (this.inProgress)
				return;

			this.inProgress = true;
		}

		// if a backup op already has the backup sync latch, then
		// we will block here until it is done, and then get the
		// latch and continue.
		database.getBackupManager().getBackupSyncLatch();
		// Every return inside this try still clears inProgress and releases the backup latch in
		// the finally block.
		try
		{
			// check the database directory,
			// if it has been deleted,
			// then don't do a checkpoint...
			if (database.getFileIdMapManager().isDatabaseDeleted())
			{
				return;
			}

			// If the media is a read-only media
			// then we don't need to do checkpoint
			if (database.isReadOnlyMedia())
			{
				return;
			}

			//nothing to checkpoint, so don't
			if (!force && database.getWalManager().isUnchangedSince(lastRecord))
				return;
	
			//flush dirty buffers before checkpoint
			database.writeAllBuffers();

			//sync up data pages
			database.syncDataPages();

			//log the start cpt record
			LogPosition checkpointLSN = new CheckPointRecord().log((byte) 6, (byte) 15);
	
			// The field is first set to the start record's LSN; writeDirtyPages may then lower it
			// to the oldest dirty page LSN, which writeHeaderRecord logs and truncateWal uses.
			this.checkpointLSN = checkpointLSN;
	
			// Order matters: writeDirtyPages must run after checkpointLSN is set, and the header
			// record must be last so that redo sees all data records before loadRecord.
			writeActiveTxns();
			writeDirtyPages();
			writeForceLSN();
			writeXATxns();
			writeHeaderRecord();
	
			//make master page point to this record
			writeMasterLSN(checkpointLSN);
	
			// Only the one page with the oldest LSN is flushed, so the next checkpoint can start
			// from a later LSN.
			if (this.oldestDirtyPageId != 0)
			{
				collxnVector vec = new collxnVector(1);
	
				vec.addElement(new Integer(this.oldestDirtyPageId));
				database.flushDirtyBuffers(vec);
			}
	
			//if we reach max depth then do a full checkpoint
			if (--checkpointDepth == 0)
			{
				checkpointDepth = 1;
	
				//not done when using new io sync
				if (!database.getUseNewIOSync())
					database.getWalManager().checkpointDirtyPages();
			}
	
			//truncate the wal with every checkpoint
			truncateWal();
		}
		finally
		{
			this.inProgress = false;
			database.getBackupManager().releaseBackupSyncLatch();
		}
	}

	/**
	 * read a master LSN.
	 * returns the LSN stored in the master page.
	 *
	 * @return the check point record
	 */
	public LogPosition readMasterLSN() throws dbexcpException
	{
		ControlPage page = getMasterPage();

		// The master page's own page LSN field holds the checkpoint start LSN written by
		// writeMasterLSN.
		LogPosition lsn = page.getPageLSN();

		page.release();

		return lsn;
	}

	/**
	 * get the page id table
	 */
	public collxnHashtable getPageIdTable()
	{
		return this.pageIdTable;
	}

	/**
	 * get the place in wal where the last check point begins
	 */
	public LogPosition getCheckpointLSN()
	{
		return this.checkpointLSN;
	}

	/**
	 * returns the force lsn.
	 */
	public LogPosition getForceLSN()
	{
		return this.forceLSN;
	}

	/**
	 * set the force lsn unless it is older than the current one;
	 * the first one set triggers a forced checkpoint.
	 */
	public synchronized void setForceLSN(LogPosition lsn)
		throws dbexcpException
	{
		// Later calls only move the force LSN forward; an older lsn is ignored. A null lsn
		// argument after the first call would throw.
		boolean bFirst = false;

		if (this.forceLSN == null)
			bFirst = true;
		else if (lsn.compareTo(this.forceLSN) < 0)
			return;

		this.forceLSN = lsn;

		// Only the first call forces a checkpoint; checkpoint returns early if one is already
		// running, including when this thread holds this lock.
		if (bFirst == true)
			checkpoint(true);
	}

	/**
	 * start of a checkpoint found during redo
	 */
	void initFromRecord(CheckPointRecord cpt)
	{
		//remember where restart begins and reset the dirty page table
		this.restartLSN = cpt.getLSN();
		// Placeholder until the header record (type 16) is loaded; loadRecord replaces it with the
		// logged LSN.
		this.checkpointLSN = new LogPosition(1, 0);
		this.pageIdTable = new collxnHashtable();
	}

	//=====================================
	//redoing records in cpt manager
	//=====================================

	/**
	 * apply a checkpoint data record
	 */
	void applyRecord(CheckPointRecord cpt) throws dbexcpException
	{
		//only apply records after a checkpoint start has been seen
		if (this.restartLSN == null)
			return;

		BufferReader bufReader = new BufferReader(cpt.getData());
		byte type = bufReader.readByte();

		switch(type)
		{
			case txnTableType:
				redoActiveTxns(bufReader);
				break;

			case dirtyPagesType:
				redoDirtyPages(bufReader);
				break;

			case unisyncType:
				redoUnisync(bufReader);
				break;

			case xaTxnsType:
				redoXATxns(bufReader);
				break;

			case txnSeqType:
				redoTxnsWithLSN(bufReader);
				break;

			default:
				break;
		}
	}


	/**
	 * load the checkpoint header record
	 */
	void loadRecord(CheckPointRecord cpt) throws dbexcpException
	{
		//store cpt for quicker access
		this.lastRecord = cpt;

		BufferReader bufReader = new BufferReader(cpt.getData());

		// The header data is two ints, file number then offset, in the layout written by
		// writeHeaderRecord.
		this.checkpointLSN = new LogPosition(bufReader.readInt(), bufReader.readInt());
	}

	/**
	 * factor out describing code from redo loop
	 */
	String describeRecord(BufferReader bufReader)
	{
		StringBuffer b = new StringBuffer();
		byte type = bufReader.readByte();

		switch(type)
		{
			case txnTableType:
				if (bufReader.remaining() > 0)
					b.append("{Last Used Txn Id: " + bufReader.readInt() + "} Active Txns: ");

				while (bufReader.remaining() > 0)
				{
					int txnId = bufReader.readInt();
					b.append(txnId + ", ");
				}
				break;

			// This layout follows the version byte written by writeActiveTxns: counter, then per
			// txn id, first LSN and next undo LSN, i.e. 4 + 16 bytes each.
			case txnSeqType:
				//read past version number
				bufReader.readByte();

				if (bufReader.remaining() > 0)
					b.append("{Last Used Txn Id: " + bufReader.readInt() + "} Active Txns: ");

				while (bufReader.remaining() > 0)
				{
					b.append("{" + bufReader.readInt());
					b.append(" FirstLSN " + new LogPosition(bufReader.readInt(), bufReader.readInt()).toString());
					b.append(" NextUndoLSN " + new LogPosition(bufReader.readInt(), bufReader.readInt()).toString());
					b.append("}, ");
				}
				break;

			case dirtyPagesType:
				b.append(" dirty page ids: ");

				while (bufReader.remaining() > 0)
				{
					int pageNum = bufReader.readInt();
					b.append(pageNum + ", ");
				}
				break;

			case unisyncType:
				b.append("UnisyncEarliestLSN : " +
					   new LogPosition(bufReader.readInt(), bufReader.readInt()).toString());
				break;

			case xaTxnsType:
				b.append("XA Txns: ");

				while (bufReader.remaining() > 0)
				{
					b.append("{");
					b.append(" Txnid:  " + bufReader.readInt());
					int state = bufReader.readInt();
					b.append(" TRNState: " + state);
					b.append(" FirstLSN " + new LogPosition(bufReader.readInt(), bufReader.readInt()).toString());
					b.append(" NextUndoLSN " + new LogPosition(bufReader.readInt(), bufReader.readInt()).toString());
					// The reader must skip the prepare LSN only when state is 1, matching
					// writeXATxns, or later fields would be misread.
					if (state == 1) //prepared txns carry a prepare lsn
						b.append(" PrepareLSN " + new LogPosition(bufReader.readInt(), bufReader.readInt()).toString());
				}
				break;
		}

		return b.toString();
	}

	/**
	 * re-add order to active transaction table
	 */
	private void redoActiveTxns(BufferReader bufReader)
	{
		//when new txns are created, they begin with the index of
		//the last txnid used so far.
		if (bufReader.remaining() > 0)
		{
			int lastUsedId = bufReader.readInt();
			this.database.getTxnManager().setTxnIdSeq(lastUsedId);
			this.database.getTxnManager().setTxnIdSeq(lastUsedId);
		}

		while (bufReader.remaining() > 0)
		{
			int txnId = bufReader.readInt();

			this.database.getTxnManager().setCurrRecoveryTransaction(new transxnBase(txnId));
		}
	}

	/**
	 * re-add order to active transaction table
	 */
	private void redoTxnsWithLSN(BufferReader bufReader)
	{
		//read past version number
		bufReader.readByte();

		//when new txns are created, they begin with the index of
		//the last txnid used so far.
		if (bufReader.remaining() > 0)
		{
			int lastUsedId = bufReader.readInt();
			this.database.getTxnManager().setTxnIdSeq(lastUsedId);
			this.database.getTxnManager().setTxnIdSeq(lastUsedId);
		}

		transxnBase txn = null;

		while (bufReader.remaining() > 0)
		{
			int txnId = bufReader.readInt();

			txn = new transxnBase(txnId);
			txn.setFirstLSN(new LogPosition(bufReader.readInt(), bufReader.readInt()));
			txn.setNextUndoLSN(new LogPosition(bufReader.readInt(), bufReader.readInt()));

			this.database.getTxnManager().setCurrRecoveryTransaction(txn);
		}
	}

	/**
	 * redo dirty pages
	 */
	private void redoDirtyPages(BufferReader bufReader)
	{
		while (bufReader.remaining() > 0)
		{
			// Duplicate page ids collapse, since the id is both key and value.
			Integer pageNum = new Integer(bufReader.readInt());

			//remember the dirty page id
			this.pageIdTable.put(pageNum, pageNum);
		}
	}

	/**
	 * read back the force lsn
	 */
	void redoUnisync(BufferReader bufReader)
	{
		this.forceLSN = new LogPosition(bufReader.readInt(), bufReader.readInt());
	}

	/**
	 * restore the state of the xa transactions
	 */
	void redoXATxns(BufferReader bufReader)
	{
		int nTxnId = 0;
		transxnBase txn = null;

		while (bufReader.remaining() > 0)
		{
			nTxnId = bufReader.readInt();

			// find the txn in the current recovery txn list
			txn = this.database.getTxnManager().getRecoveryTransaction(nTxnId);
			txn.setTRNState(bufReader.readInt());
			txn.setFirstLSN(new LogPosition(bufReader.readInt(), bufReader.readInt()));
			txn.setNextUndoLSN(new LogPosition(bufReader.readInt(), bufReader.readInt()));

			if (txn.getTRNState() == 1)
				txn.setPrepareLSN(new LogPosition(bufReader.readInt(), bufReader.readInt()));
		}
	}

	//=====================================
	//logging records in cpt manager
	//=====================================

	/**
	 * write a the master check point record
	 */
	private void writeMasterLSN(LogPosition lsn) throws dbexcpException
	{
		ControlPage page = getMasterPage();

		page.setLSN(lsn.getFileNo(), lsn.getOffset());
		
		//write the page and remove it from the buffer
		database.forceWrite(page);

		page.release();
	}

	/**
	 * write the dirty pages in the cpt record
	 */
	private void writeDirtyPages() throws dbexcpException
	{
		this.oldestDirtyPageId = 0;

		//create a log record
		LogRecord rec = new CheckPointRecord();

		// A page LSN of (0,0) means none was set; such pages count as dirty since the checkpoint
		// start.
		LogPosition minLSN = new LogPosition(0,0);

		//writes the dirty pages list into the Checkpoint record
		try
		{
			//only log dirty pages from curr database
			int dbid = sessionManager.getCurrentDatabase().getDbid();
		
			ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
			DataOutputStream dOS = new DataOutputStream(bAOS);

			//set up log record type
			dOS.writeByte(dirtyPagesType);

			//write the ids of the dirty pages
			collxnIEnumerator enumr = database.getDirtyPageList();
			while (enumr.hasMoreElements())
			{
				CachedPage bufEntry = (CachedPage) enumr.nextElement();

				// The buffer pool can hold pages of other databases; only pages whose dbid matches
				// the session's current database are logged.
				if (bufEntry.getPageId().getDbid() != dbid)
					continue;

				//a page that is not fully set up may throw an NPE;
				//such a page is left out of the checkpoint record.
				int pageId = 0;

				try
				{
					pageId = bufEntry.getPageNumber();
				}
				catch (NullPointerException npe)
				{
					continue;
				}

				dOS.writeInt(pageId);
				
				LogPosition lsn = bufEntry.getPageLSN();

				//a zero lsn defaults to the checkpoint lsn
				if (lsn.compareTo(minLSN) == 0)
					lsn = checkpointLSN;

				//track the oldest dirty page
				if (checkpointLSN.compareTo(lsn) > 0)
				{
					this.oldestDirtyPageId = bufEntry.getPageNumber();
					checkpointLSN = lsn;
				}			
			}
						
			byte[] buf = bAOS.toByteArray();
			rec.setData(new ByteStream(buf));

			rec.log((byte) 6, (byte) 17);
		}
		catch (IOException e)
		{
			sessionManager curSess = sessionManager.getSessionManager();
			curSess.printDebugInfo("   IOEXCEPTION: " + e.getMessage());
			
			throw new dbexcpException(60000, e.toString());
		}
	}

	/**
	 * write txnids that are active, with their first and next undo LSNs
	 */
	private void writeActiveTxns() throws dbexcpException
	{
		//get the last used txn id
		int regInt = database.getTxnManager().getTxnIdSeq();

		//create a log record
		LogRecord rec = new CheckPointRecord();

		try
		{
			ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
			DataOutputStream dOS = new DataOutputStream(bAOS);

			//set up log record type
			dOS.writeByte(txnSeqType);

			//write the version of the next log record
			dOS.writeByte(3);

			//write the txn counter
			dOS.writeInt(regInt);

			collxnVector vec = database.getTxnManager().getTxnList();

			transxnBase txn = null;

			LogPosition nullLSN = new LogPosition();

			collxnIEnumerator enumr = vec.elements();
			while (enumr.hasMoreElements())
			{
				txn = (transxnBase)enumr.nextElement();
				dOS.writeInt(txn.getTransactionId());

				LogPosition lsn = txn.getFirstLSN();
				// A txn without LSNs is written as a default LogPosition so every entry keeps its
				// fixed 20-byte size.
				if (lsn == null)
					lsn = nullLSN;
				dOS.writeInt(lsn.getFileNo());
				dOS.writeInt(lsn.getOffset());

				lsn = txn.getNextUndoLSN();
				if (lsn == null)
					lsn = nullLSN;
				dOS.writeInt(lsn.getFileNo());
				dOS.writeInt(lsn.getOffset());
			}

			byte[] buf = bAOS.toByteArray();
			rec.setData(new ByteStream(buf));

			rec.log((byte) 6, (byte) 17);
		}
		catch (IOException e)
		{
			sessionManager curSess = sessionManager.getSessionManager();
			curSess.printDebugInfo("   IOEXCEPTION: " + e.getMessage());
			
			throw new dbexcpException(60000, e.toString());
		}
	}

	/**
	 * write the force lsn if one has been set.
	 */
	private void writeForceLSN() throws dbexcpException
	{
		// A force LSN with file number 0 is treated as unset and is neither logged nor used to
		// limit truncation.
		if (this.forceLSN == null || this.forceLSN.getFileNo() == 0)
			return;

		LogRecord rec = new CheckPointRecord();

		try
		{
			ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
			DataOutputStream dOS = new DataOutputStream(bAOS);

			dOS.writeByte(unisyncType);
			dOS.writeInt(forceLSN.getFileNo());
			dOS.writeInt(forceLSN.getOffset());
			dOS.flush();
			byte[] buf = bAOS.toByteArray();

			rec.setData(new ByteStream(buf));

			rec.log((byte) 6, (byte) 17);
		}
		catch (IOException e)
		{
			sessionManager curSess = sessionManager.getSessionManager();
			curSess.printDebugInfo("   IOEXCEPTION: " + e.getMessage());
			
			throw new dbexcpException(60000, e.toString());
		}

		// Flushed without waiting for the header record, so the force LSN is on disk as soon as it
		// is logged.
		this.database.getWalManager().flush(false);
	}

	/**
	 * write the xa transactions and track the earliest first LSN among them
	 */
	private void writeXATxns() throws dbexcpException
	{
		collxnIEnumerator enumr = database.getTxnManager().getXAManager().getTxnList();
		if (enumr == null)
			return;

		LogRecord rec = new CheckPointRecord();

		try
		{
			ByteArrayOutputStream bAOS = new ByteArrayOutputStream();
			DataOutputStream dOS = new DataOutputStream(bAOS);

			dOS.writeByte(xaTxnsType);

			this.xaEarliestLSN = null;

			while (enumr.hasMoreElements())
			{
				transxnBase txn = (transxnBase)enumr.nextElement();

				LogPosition firstLSN = txn.getFirstLSN();
				// XA txns with no first LSN have logged nothing and are left out of both the
				// record and xaEarliestLSN.
				if (firstLSN == null)
					continue;

				int trnState = txn.getTRNState();
				LogPosition nextUndoLSN = txn.getNextUndoLSN();
				LogPosition prepareLSN = txn.getPrepareLSN();

				dOS.writeInt(txn.getTransactionId());
				dOS.writeInt(trnState);
				dOS.writeInt(firstLSN.getFileNo());
				dOS.writeInt(firstLSN.getOffset());
				dOS.writeInt(nextUndoLSN.getFileNo());
				dOS.writeInt(nextUndoLSN.getOffset());

				//prepared txns also carry a prepare lsn
				if (trnState == 1)
				{
					dOS.writeInt(prepareLSN.getFileNo());
					dOS.writeInt(prepareLSN.getOffset());
				}

				if (firstLSN.getFileNo() != 0)
				{
					if (this.xaEarliestLSN == null)
						this.xaEarliestLSN = firstLSN;
					else if (firstLSN.compareTo(this.xaEarliestLSN) < 0)
						this.xaEarliestLSN = firstLSN;
				}
			}

			byte[] buf = bAOS.toByteArray();

			//only the type byte, no xa txns to log
			if (buf.length < 2)
				return;

			rec.setData(new ByteStream(buf));

			rec.log((byte) 6, (byte) 17);
		}
		catch (IOException e)
		{
			sessionManager curSess = sessionManager.getSessionManager();
			curSess.printDebugInfo("   IOEXCEPTION: " + e.getMessage());
			
			throw new dbexcpException(60000, e.toString());
		}
	}

	/**
	 * truncate the write ahead log
	 */
	private void truncateWal() throws dbexcpException
	{
		LogPosition truncLSN = null;

		LogPosition txnmgrEarliestLSN = sessionManager.getSessionManager().getEarliestLSN();

		//the truncation lsn is the smallest lsn
		if (txnmgrEarliestLSN != null &&
			this.checkpointLSN.compareTo(txnmgrEarliestLSN) > 0)
		{
			truncLSN = txnmgrEarliestLSN;
		}
		else
			truncLSN = this.checkpointLSN;

		// Truncation keeps the smallest of the checkpoint LSN, the sessions' earliest LSN, the
		// force LSN and the earliest XA LSN.
		if (this.forceLSN != null && this.forceLSN.getFileNo() != 0 &&
			truncLSN.compareTo(this.forceLSN) > 0)
			truncLSN = this.forceLSN;

		if (this.xaEarliestLSN != null && this.xaEarliestLSN.getFileNo() != 0 &&
			truncLSN.compareTo(this.xaEarliestLSN) > 0)
			truncLSN = this.xaEarliestLSN;

		// if rollforward is enabled then the wal is truncated
		// only through the log after the last rollforward log
		backupManager backupMgr = backupManager.getBackupManager();
		if (backupMgr.isRollforwardEnabled())
		{
			// With rollforward, the first log file after the last rollforward log is kept, e.g.
			// last RF log 7 caps the truncation at (8,0).
			int lowestLogNo = backupMgr.getLastRFLogNo() + 1;
			if (truncLSN.getFileNo() > lowestLogNo)
				truncLSN = new LogPosition(lowestLogNo, 0);
		}

		database.getWalManager().truncate(truncLSN);
	}

	/**
	 * write the header record holding the checkpoint lsn
	 */
	private void writeHeaderRecord() throws dbexcpException
	{
		//set the checkpoint lsn into a byte array
		CheckPointRecord cptRec = new CheckPointRecord();
		// Eight bytes: file number and offset as two ints, read back by loadRecord.
		cptRec.setData(new ByteStream(new byte[8]));

		BufferWriter bufWriter = new BufferWriter(cptRec.getData());

		if (this.checkpointLSN == null)
			checkpointLSN = new LogPosition(1, 0);

		bufWriter.writeInt(this.checkpointLSN.getFileNo());
		bufWriter.writeInt(this.checkpointLSN.getOffset());

		cptRec.log((byte) 6, (byte) 16);
		this.lastRecord = cptRec;

		// The header is the last record of a checkpoint and is flushed before the master page is
		// updated to point at it.
		this.database.getWalManager().flush(true);
	}

	/**
	 * get the master page (page 1)
	 */
	private ControlPage getMasterPage() throws dbexcpException
	{
		// Page 1 is the master page that holds the checkpoint LSN.
		return (ControlPage)database.getPage(1, new PageRequest());
	}
}
