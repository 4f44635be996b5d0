package com.taldevex.wal;

import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.CachePage;
import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.dpage.DataPage;
import com.taldevex.dpage.LinkedPageFactory;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.SpaceLogRecord;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

import java.io.EOFException;
import java.io.IOException;

/**
 * Class WalLogRecord is the base class of the log records.
 *
 */
public class WalLogRecord implements LogRecord
{
	byte classType;
	byte logType;
	byte recordType;
	byte pageType;
	int pageNumber;
	int transactionId;
	LogPosition lsn = null;
	LogPosition prevLsn = null;
	LogPosition undoLsn = null;
	WalManager walManager;
	ByteStream buffer = null;

	/**
	 * Wal Log Record constructor
	 *
	 */
	public WalLogRecord()
	{
		this.buffer = null;
	}

	/**
	 * Wal Log Record constructor
	 *
	 * @param	pLogFile
	 * @param	p_LSN
	 */
	public WalLogRecord(LogFile pLogFile, LogPosition p_LSN) throws dbexcpException
	{
		// readRecord() sizes its first read with getSize(); buffer is still null here, so only the
		// fixed header is read before the buffer length is known.
		readRecord(pLogFile, p_LSN);
	}

	/**
	 * Writes this record into the log file
	 *
	 * @param	pLogFile
	 */
	public void write(LogFile pLogFile) throws dbexcpException
	{
		try
		{
			// The whole record, header and buffer, is made to fit before any field is written. The
			// size comes from getSize(), so it must stay in step with the fields written below.
			pLogFile.ensureCapacity(this.getSize());

			BufferWriter pBufferWriter = pLogFile.getBuffer();

			LogPosition p_LSN = new LogPosition(0, 0);

			// lsn has no null check and must be set before writing. The field order here must
			// match readRecord() and readRecordHeader().
			this.lsn.writeTo(pBufferWriter);

			// A missing prevLsn or undoLsn is written as position (0,0). The header keeps the same
			// length, and a file number of 0 reads back as "none".
			if(this.prevLsn == null)
			{
				p_LSN.writeTo(pBufferWriter);
			}
			else
			{
				this.prevLsn.writeTo(pBufferWriter);
			}

			if(this.undoLsn == null)
			{
				p_LSN.writeTo(pBufferWriter);
			}
			else
			{
				this.undoLsn.writeTo(pBufferWriter);
			}

			pBufferWriter.writeByte(classType);
			pBufferWriter.writeByte(logType);
			pBufferWriter.writeByte(recordType);
			pBufferWriter.writeByte(pageType);
			// These three slots are the 4 * 3 bytes counted in getSize(). readRecord() reads them
			// back as ints: page number, transaction id, buffer length.
			pBufferWriter.reserve(pageNumber);
			pBufferWriter.reserve(transactionId);

			if(this.buffer != null)
			{
				pBufferWriter.reserve(buffer.getLength());
				pBufferWriter.writeBuffer(buffer);
			}
			else
			{
				// A zero length tells readers that no buffer bytes follow.
				pBufferWriter.reserve(0);
			}
		}
		catch(IOException pException)
		{
			throw new dbexcpException(60000, pException.toString());
		}
	}

	/**
	 * Returns the complete size of a Log Record including itself and it's buffer
	 *
	 * @return	size of a Log Record
	 */
	public int getSize()
	{
		int p_bufferLength = 0;
		// Fixed header: three log positions, four type bytes and three 4-byte ints. With positions
		// of two ints each, as readRecord() reads them, that is 8 + 8 + 8 + 4 + 12 = 40 bytes; a
		// 10-byte buffer makes 50.
		int nSize = LogPosition.getSerializedSize() + LogPosition.getSerializedSize() +
			LogPosition.getSerializedSize() + (1 * 4) + (4 * 3);

		if (this.buffer != null)
		{
			p_bufferLength = this.buffer.getLength();
		}
		nSize += p_bufferLength;

		return nSize;
	}

	/**
	 * Returns the transaction ID
	 *
	 * @return	transaction id
	 */
	public int getTransactionId()
	{
		return this.transactionId;
	}

	/**
	 * Sets the class type
	 *
	 * @param	pClassType
	 */
	public void setClassType(byte pClassType)
	{
		this.classType = pClassType;
	}

	/**
	 * Returns the class type
	 *
	 * @return	log record class type
	 */
	public byte getClassType()
	{
		return this.classType;
	}

	/**
	 * Sets the record type.
	 *
	 * @param	pRecordType
	 */
	public void setRecordType(byte pRecordType)
	{
		this.recordType = pRecordType;
	}

	/**
	 * Returns the Log Record Type
	 *
	 * @return	log record type
	 */
	public byte getRecordType()
	{
		return this.recordType;
	}

	/**
	 * Returns the page number
	 *
	 * @return	page number
	 */
	public int getPageNumber()
	{
		return this.pageNumber;
	}

	/**
	 * Returns the Log Page Type
	 *
	 * @return	log page type
	 */
	public int getPageType()
	{
		return this.pageType;
	}

	/**
	 * Returns the Log Type
	 *
	 * @return	log type
	 */
	public byte getLogType()
	{
		return this.logType;
	}

	/**
	 * Returns the buffer associated with this log record
	 *
	 * @return	buffer of data
	 */
	public ByteStream getBuffer()
	{
		return this.buffer;
	}

	/**
	 * Sets the Page Type
	 *
	 * @param	pPageType
	 */
	public void setPageType(byte pPageType)
	{
		this.pageType = pPageType;
	}

	/**
	 * Sets the Log Type
	 *
	 * @param	pLogType
	 */
	public void setLogType(byte pLogType)
	{
		this.logType = pLogType;
	}

	/**
	 * Sets the Page number
	 *
	 * @param	pPageNumber
	 */
	public void setPageNumber(int pPageNumber)
	{
		this.pageNumber = pPageNumber;
	}

	/**
	 * Does nothing; the transaction id is taken from the current
	 * transaction when the record is set up.
	 *
	 * @param	pTransactionId
	 */
	public void setTransactionId(int pTransactionId)
	{
		return;
	}

	/**
	 * Sets the buffer
	 * @param pBuffer
	 *            Byte buffer of the data to be logged
	 */
	public void setBuffer(ByteStream pBuffer)
	{
		this.buffer = pBuffer;
	}

	/**
	 * Set the LSN of this log message header.
	 *
	 * @param	pLSN
	 */
	public void setLsn(LogPosition pLSN)
	{
		this.lsn = pLSN;
	}

	/**
	 * Returns the LSN of this log message header.
	 *
	 * @return	log sequence number
	 */
	public LogPosition getLsn()
	{
		return this.lsn;
	}

	/**
	 * Set the previous LSN for this log message header.
	 *
	 * @param	pPrevLSN
	 */
	public void setPrevLsn(LogPosition pPrevLSN)
	{
		prevLsn = pPrevLSN;
	}

	/**
	 * Returns the prevLsn entry of this log record
	 *
	 * @return	a log position
	 */
	public LogPosition getPrevLsn()
	{
		return prevLsn;
	}

	/**
	 * Sets the LSN of the next log record to be undone
	 *
	 * @param	pUndoLSN
	 */
	public void setUndoLsn(LogPosition pUndoLSN)
	{
		this.undoLsn = pUndoLSN;
	}

	/**
	 * Returns the LSN of the next record to be undone
	 *
	 * @return	a log position
	 */
	public LogPosition getUndoLsn()
	{
		return undoLsn;
	}

	/**
	 * Get the format of the log record.
	 *
	 * @return	format of the log record
	 */
	public byte getFormat()
	{
		return 1;
	}

	/**
	 * Returns true if this log record is a redo entry
	 *
	 * @return	true if this log record is a redo entry
	 */
	public boolean isRedoable()
	{
		// This set (1, 3, 7, 8) is contained in needsRedo(), which adds the top-action types 4 and
		// 9. Keep isRedoable(), needsRedo(), isTopActionRecord() and isTopActionEnd() in step when
		// adding log types.
		return
		(
			logType == 1 ||
			logType == 3 ||
			logType == 8 ||
			logType == 7
		);
	}

	/**
	 * Returns true if this log record needs a redo of any kind
	 *
	 * @return	true if this log record needs to be redone
	 */
	public boolean needsRedo()
	{
		return
		(
			logType == 1 ||
			logType == 3 ||
			logType == 8 ||
			logType == 4 ||
			logType == 9 ||
			logType == 7
		);
	}

	/**
	 * Returns true if this log record is a top-action redoable log record
	 *
	 * @return	true if this log record is a top-action redoable entry
	 */
	public boolean isTopActionRecord()
	{
		return
		(
			logType == 4 ||
			logType == 9
		);
	}

	/**
	 * Returns true if this log record is a compensation log record.
	 *
	 * @return	true if this log record is a compensation log record.
	 */
	public boolean isCompensation()
	{
		return(logType == 7);
	}

	/**
	 * Returns true if this log record is an end-of-top-action log record.
	 *
	 * @return	true if this is the closing log-record for a top-action.
	 */
	public boolean isTopActionEnd()
	{
		return
		(
			logType == 8 ||
			logType == 9
		);
	}

	/**
	 * Returns true if this record is a type-8 log record
	 *
	 * @return	true if type-8 log record
	 */
	public boolean isRecordTypeEight()
	{
		return(recordType == 8);
	}

	/**
	 * Returns true if this record is a compensation log record.
	 *
	 * @return	true if a compensation log record
	 */
	public boolean isCompensationLogRecord()
	{
		return(recordType == 7);
	}

	/**
	 * Returns true if this record is an undo record
	 *
	 * @return	true if undo record
	 */
	public boolean isUndoRecord()
	{
		return(classType == 2);
	}

	/**
	 * Redoes this record.  Record type 5 ends the current top action and
	 * redoes the action kept in the buffer; record type 32 starts a top
	 * action at this record's LSN.
	 *
	 */
	public void redo() throws dbexcpException
	{
		// Record types other than 5 and 32 do nothing here.
		switch(getRecordType())
		{
			case 5:
			{
				// endTopAction() is called only while a top action is open; the buffered action is
				// redone either way.
				if(currentTransaction().getTopActionLSN() != null)
				{
					currentTransaction().endTopAction(this.getUndoLsn());
				}
				redoTopAction();
				break;
			}

			case 32:
			{
				currentTransaction().setTopAction(this.getLsn());
				break;
			}
		}
	}

	/**
	 * Undoes this record.  Record type 5 restores the top action and undoes
	 * the action kept in the buffer; record type 32 ends the current top
	 * action.
	 *
	 */
	public void undo() throws dbexcpException
	{
		switch(getRecordType())
		{
			case 5:
			{
				// Undo mirrors redo. Type 5 reopens the top action at its undo LSN before undoing
				// the buffered action, and type 32 closes the open one.
				currentTransaction().setTopAction(this.getUndoLsn());
				undoTopAction();
				break;
			}

			case 32:
			{
				if(currentTransaction().getTopActionLSN() != null)
				{
					currentTransaction().endTopAction(this.getLsn());
				}
				break;
			}
		}
	}

	/**
	 * Write the wal record and update the transaction state.
	 *
	 * @param	p_logType
	 * @param	p_recordType
	 * @return	lsn of the wal record
	 */
	public LogPosition logAndWrite(byte p_logType, byte p_recordType)
		throws dbexcpException
	{
		// logRecord() leaves the transaction untouched. This adds the new LSN as its last LSN but
		// not as its undo LSN.
		LogPosition p_LSN = logRecord(p_logType, p_recordType);

		recordLastLsn(p_LSN, currentTransaction());

		return p_LSN;
	}

	/**
	 * Appends this record to the log without updating the transaction.
	 *
	 * @param	p_logType
	 * @param	p_recordType
	 * @return	lsn of the wal record
	 */
	public LogPosition logRecord(byte p_logType, byte p_recordType)
		throws dbexcpException
	{
		// With no undo record, log types 4 and 9 take the transaction's top-action LSN as their
		// undo LSN.
		setupRecord(p_logType, p_recordType, null);

		return WalManager.getCurrentWalManager().appendLogRecord(this);
	}

	/**
	 * Logs a record carrying the given buffer and flushes the log.
	 *
	 * @param	p_recordType
	 * @param	p_buffer
	 * @return	lsn of the wal record
	 */
	public LogPosition logWithBuffer(byte p_recordType, ByteStream p_buffer)
		throws dbexcpException
	{
		// Log type 5 falls to the default case in initHeader(), so the undo LSN is (0,0).
		setupPageRecord(
			(byte)5, p_recordType,
			null, (WalLogRecord)null);

		// The buffer is set after the header and is counted in the record size appended next.
		setBuffer(p_buffer);

		LogPosition p_LSN = WalManager.getCurrentWalManager().appendLogRecord(
			this);

		// The record is flushed before returning. A fatal error held by the WAL manager after the
		// flush is thrown instead of returning the LSN.
		WalManager.getCurrentWalManager().flush(false);
		dbexcpException pException = WalManager.getCurrentWalManager().
			getFatalError();

		if(pException != null)
		{
			throw pException;
		}

		return p_LSN;
	}

	/**
	 * Log an end-of-top-action record without a page.
	 *
	 */
	public void logEmpty()
		throws dbexcpException
	{
		// With no page, no buffer is set, and page number and page type are 0.
		logTopActionEnd(
			null, (byte)0);
	}

	/**
	 * Log a record that ends the current top action.  When a page is given,
	 * the record type of the action is kept in the buffer.
	 *
	 * @param	pPage
	 * @param	pRecordType
	 */
	public void logTopActionEnd(
		CachePage pPage, byte pRecordType)
		throws dbexcpException
	{
		transxnBase pCurrentTransaction = currentTransaction();
		// The one-byte buffer holds the record type of the finished action; redoTopAction() and
		// undoTopAction() read it from byte 0. With no page, any buffer already on this record
		// stays and is written.
		if(pPage != null)
		{
			ByteStream pUndoBuffer = new ByteStream(new byte[1]);
			pUndoBuffer.setByte(0, pRecordType);
			this.setBuffer(pUndoBuffer);
		}

		this.setupPageRecord(
			(byte)4, (byte)5,
			pPage, (WalLogRecord)null);
		// classType is set after setupPageRecord(), so the classType 5 check in initHeader() sees
		// the value held before this call.
		classType = 1;
		recordLastAndUndo(
			WalManager.getCurrentWalManager().appendLogRecord(this),
			pCurrentTransaction);
	}

	/**
	 * Log a compensation log record
	 *
	 * @param	pBaseRecord
	 * @return	lsn of wal record
	 */
	public LogPosition logCompensation(WalLogRecord pBaseRecord)
		throws dbexcpException
	{
		transxnBase pCurrentTransaction = currentTransaction();
		// This is set before the header, so initHeader() takes the transaction id and last LSN
		// from the current transaction.
		classType = 1;
		// Log type 4 with a base record takes the base record's undo LSN. Undo then continues from
		// where the base record pointed and skips the base itself.
		setupPageRecord(
			(byte)4,
			(byte)32,
			null, pBaseRecord);
		// This clears any payload left from an earlier use of this object.
		setBuffer(null);

		LogPosition p_LSN = WalManager.getCurrentWalManager().appendLogRecord(
			this);
		recordLastAndUndo(p_LSN, pCurrentTransaction);
		return p_LSN;
	}

	/**
	 * Log a record without page or buffer and record it as the last and
	 * undo LSN of the transaction.
	 *
	 * @return	lsn of wal record
	 */
	public LogPosition logDummy()
		throws dbexcpException
	{
		transxnBase pCurrentTransaction = currentTransaction();
		classType = 1;
		// Log type 3 takes the transaction's next undo LSN; the new record then becomes both last
		// and undo LSN.
		setupPageRecord(
			(byte)3,
			(byte)32,
			null, (WalLogRecord)null);
		setBuffer(null);

		LogPosition p_LSN = WalManager.getCurrentWalManager().appendLogRecord(
			this);
		recordLastAndUndo(p_LSN, pCurrentTransaction);
		return p_LSN;
	}

	public String toString()
	{
		return "walLogRecord {LSN:  " + lsn + " Prev: " + prevLsn +
			" Undo: " + undoLsn + " TxnID: " + transactionId +
			" CT: " + classType + " LT: " + logType + " RT: " + recordType +
			" PT: " + pageType + " PG: " + pageNumber + "\n    " +
			"Buf:  " + buffer + " }";
	}

	/**
	 * Copies the fields of another record; the buffer is cloned.
	 *
	 * @param	pLogRec
	 */
	protected void copyFrom(WalLogRecord pLogRec)
		throws dbexcpException
	{
		// Log positions are shared with pLogRec, not copied; only the buffer is cloned.
		this.classType      = pLogRec.classType;
		this.logType        = pLogRec.logType;
		this.recordType     = pLogRec.recordType;
		this.pageType       = pLogRec.pageType;
		this.pageNumber     = pLogRec.pageNumber;
		this.transactionId  = pLogRec.transactionId;
		this.lsn            = pLogRec.lsn;
		this.prevLsn        = pLogRec.prevLsn;
		this.undoLsn        = pLogRec.undoLsn;

		if (pLogRec.buffer != null)
			this.buffer = pLogRec.buffer.cloneRange();
		else
			this.buffer = null;
	}

	/**
	 * Get a page from the cache.
	 *
	 * @param	pageNumber
	 * @return	data page
	 */
	protected DataPage getPage2(int pageNumber)
		throws dbexcpException
	{
		return(DataPage) cacheManager.getCacheManager().getPage(pageNumber,
			LinkedPageFactory.INSTANCE);
	}

	/**
	 * Is this page stale with regard to the current record?
	 *
	 * @param	pPage
	 * @return	true if the page is stale
	 */
	protected boolean isPageStale(CachePage pPage)
	{
		// The page is stale when its LSN is older than this record's, meaning the change is not
		// yet on it. An equal LSN counts as applied.
		if(getLsn().compareTo(
			new LogPosition(pPage.getLsnFile(), pPage.getLsnOffset())) > 0)
		{
			return true;
		}

		return false;
	}

	/**
	 * Check the page of this log record against the record, i.e. if the
	 * current page LSN is less than this record's LSN, then the page is stale.
	 *
	 * @return  true if there is no page or the page is stale, false otherwise.
	 */
	protected boolean isPageCurrent() throws dbexcpException
	{
		// setPageInfo() stores page number 0 for records with no page.
		if (getPageNumber() == 0)
			return true;
		
		CachePage pPage = getPage2(this.getPageNumber());
		boolean   bPageStale = isPageStale(pPage);

		// The staleness result is taken before the page is unpinned.
		pPage.unpin();
		
		return bPageStale;
	}
	
	/**
	 * Fill in information related to the page.
	 *
	 * @param	pPage
	 */
	protected void setPageInfo(CachePage pPage)
	{
		// Records with no page get page type 0 and page number 0, which isPageCurrent() treats as
		// "no page".
		if(pPage != null)
		{
			pageType = (byte)pPage.getPageType();
			this.pageNumber = pPage.getPageId();
		}
		else
		{
			pageType = 0;
			this.pageNumber = 0;
		}
	}

	/**
	 * Log a page change within the current transaction.
	 *
	 * @param	pPage
	 * @param	pRecordType
	 * @param	pUndoRecord
	 * @return	lsn of wal record
	 */
	protected LogPosition logPageChange(CachePage pPage,
		byte pRecordType, WalLogRecord pUndoRecord)
		throws dbexcpException
	{
		return logPageChangeIn(
			pPage, pRecordType, pUndoRecord, currentTransaction());
	}

	/**
	 * Log a page change and update the page LSN and the transaction's
	 * last and next undo LSN.
	 *
	 * @param	pPage
	 * @param	pRecordType
	 * @param	pUndoRecord
	 * @param	pCurrentTransaction
	 * @return	LSN of the wal record
	 */
	protected LogPosition logPageChangeIn(CachePage pPage,
		byte pRecordType, WalLogRecord pUndoRecord,
		transxnBase pCurrentTransaction)
		throws dbexcpException
	{
		// Log type 4 takes its undo LSN from pUndoRecord, or from the top-action LSN when that is
		// null.
		this.setupPageRecordIn((byte)4, pRecordType, pPage,
			pUndoRecord, pCurrentTransaction);

		LogPosition p_LSN = WalManager.getCurrentWalManager().appendLogRecord(
			this);
		// The order is: append, stamp the page with the new LSN, then update the transaction. The
		// next undo LSN comes from the header, not from the new LSN, so undo skips this record.
		setPageLsn(pPage, p_LSN);
		recordLastLsn(p_LSN, pCurrentTransaction);
		recordNextUndo(this.undoLsn, pCurrentTransaction);
		return p_LSN;
	}

	/**
	 * Log a page redo record within the current transaction.
	 *
	 * @param	pPage
	 * @param	pRecordType
	 * @param	pUndoRecord
	 * @return	LSN of wal record
	 */
	protected LogPosition logPageRedo(
		CachePage pPage, byte pRecordType, WalLogRecord pUndoRecord)
		throws dbexcpException
	{
		return logPageRedoIn(
			pPage, pRecordType, pUndoRecord, currentTransaction());
	}

	/**
	 * Log a page redo record and update the page LSN and the transaction's
	 * last and next undo LSN.
	 *
	 * @param	pPage
	 * @param	pRecordType
	 * @param	pUndoRecord
	 * @param	pCurrentTransaction
	 * @return	LSN of wal record
	 */
	protected LogPosition logPageRedoIn(CachePage pPage,
		byte pRecordType, WalLogRecord pUndoRecord,
		transxnBase pCurrentTransaction)
		throws dbexcpException
	{
		// Log type 9 follows the same undo-LSN rule as type 4 in initHeader().
		this.setupPageRecordIn((byte)9,
			pRecordType, pPage, pUndoRecord, pCurrentTransaction);

		LogPosition p_LSN = WalManager.getCurrentWalManager().appendLogRecord(
			this);
		setPageLsn(pPage, p_LSN);
		recordLastLsn(p_LSN, pCurrentTransaction);
		recordNextUndo(this.undoLsn, pCurrentTransaction);
		return p_LSN;
	}

	/**
	 * Log a page operation and record it as the transaction's last LSN.
	 *
	 * @param	pLogType
	 * @param	pRecordType
	 * @param	pPage
	 * @param	pCurrentTransaction
	 * @return	LSN of wal record
	 */
	protected LogPosition logPageOp(
		byte pLogType, byte pRecordType,
		CachePage pPage, transxnBase pCurrentTransaction)
		throws dbexcpException
	{
		setupPageRecordIn(pLogType, pRecordType, pPage, null,
			pCurrentTransaction);
		LogPosition p_LSN = WalManager.getCurrentWalManager().appendLogRecord(
			this);
		// Only the last LSN is updated. Callers that need an undo entry call recordLastAndUndo()
		// afterwards.
		recordLastLsn(p_LSN, pCurrentTransaction);
		return p_LSN;
	}

	/**
	 * Log a page operation and stamp the page with the record's LSN.
	 *
	 * @param	pLogType
	 * @param	pRecordType
	 * @param	pPage
	 * @param	pCurrentTransaction
	 * @return	LSN of wal record
	 */
	protected LogPosition logPageOpWithLink(
		byte pLogType, byte pRecordType,
		CachePage pPage, transxnBase pCurrentTransaction)
		throws dbexcpException
	{
		LogPosition p_LSN = logPageOp(
			pLogType, pRecordType, pPage, pCurrentTransaction);
		// setPageLsn() also ignores a null page.
		if(pPage != null)
		{
			setPageLsn(pPage, p_LSN);
		}
		return p_LSN;
	}

	/**
	 * Log a page insert.
	 *
	 * @param	pPage
	 * @param	pRecordType
	 * @param	pCurrentTransaction
	 * @return	log position of entry
	 */
	protected LogPosition logPageInsert(
		CachePage pPage, byte pRecordType, transxnBase pCurrentTransaction)
		throws dbexcpException
	{
		LogPosition p_LSN =
			logPageOpWithLink((byte)3,
			pRecordType, pPage, pCurrentTransaction);
		recordLastAndUndo(p_LSN, pCurrentTransaction);
		return p_LSN;
	}

	/**
	 * Log a page delete within the current transaction.
	 *
	 * @param	pPage
	 * @param	pRecordType
	 * @return	log position of entry
	 */
	protected LogPosition logPageDelete(
		CachePage pPage, byte pRecordType)
		throws dbexcpException
	{
		// This writes the same record as logPageInsert(): log type 3, in the current transaction.
		return logPageInsert(pPage, pRecordType, currentTransaction());
	}

	/**
	 * Log a page update.
	 *
	 * @param	pPage
	 * @param	pRecordType
	 * @param	pCurrentTransaction
	 * @return	LSN of wal record
	 */
	protected LogPosition logPageUpdate(
		CachePage pPage, byte pRecordType, transxnBase pCurrentTransaction)
		throws dbexcpException
	{
		LogPosition p_LSN = logPageOpWithLink(
			(byte)8, pRecordType, pPage,
			pCurrentTransaction);
		recordLastAndUndo(p_LSN, pCurrentTransaction);
		return p_LSN;
	}

	/**
	 * Log a page split within the current transaction.
	 *
	 * @param	pPage
	 * @param	pRecordType
	 * @return	lsn of wal record
	 */
	protected LogPosition logPageSplit(
		CachePage pPage, byte pRecordType) throws dbexcpException
	{
		// This writes the same record as logPageUpdate(): log type 8.
		return logPageUpdate(pPage, pRecordType, currentTransaction());
	}

	/**
	 * Log a page link.
	 *
	 * @param	pPage
	 * @param	pRecordType
	 * @param	pCurrentTransaction
	 * @return	LSN of wal record
	 */
	protected LogPosition logPageLink(
		CachePage pPage, byte pRecordType, transxnBase pCurrentTransaction)
		throws dbexcpException
	{
		LogPosition p_LSN = logPageOpWithLink(
			(byte)1, pRecordType, pPage,
			pCurrentTransaction);
		recordLastLsn(p_LSN, pCurrentTransaction);
		return p_LSN;
	}

	/**
	 * Log a page merge within the current transaction.
	 *
	 * @param	pPage
	 * @param	pRecordType
	 * @return	LSN of wal record
	 */
	protected LogPosition logPageMerge(
		CachePage pPage, byte pRecordType)
		throws dbexcpException
	{
		// This writes the same record as logPageLink(): log type 1, which updates only the last
		// LSN.
		return logPageLink(pPage, pRecordType, currentTransaction());
	}

	/**
	 * Log a page clear.
	 *
	 * @param	pPage
	 * @param	pRecordType
	 * @return	lsn of the wal record
	 */
	protected LogPosition logPageClear(
		CachePage pPage, byte pRecordType)
		throws dbexcpException
	{
		transxnBase pCurrentTransaction = currentTransaction();
		LogPosition p_LSN = logPageOp(
			(byte)2, pRecordType, pPage,
			pCurrentTransaction);
		// Log type 2 takes the next undo LSN. Unlike logPageOpWithLink(), this does not stamp the
		// page LSN.
		recordLastAndUndo(p_LSN, pCurrentTransaction);
		return p_LSN;
	}

	/**
	 * Return the current transactin object.
	 *
	 * @return	current transaction
	 */
	private transxnBase currentTransaction()
	{
		return transxnManager.getTxnManager().getCurrentTransaction();
	}

	/**
	 * Set up the record - for paged log records
	 *
	 * @param	pLogType
	 * @param	pRecordType
	 * @param	pPage
	 * @param	pUndoRecord
	 */
	private void setupPageRecord(
			byte pLogType, byte pRecordType,
			CachePage pPage, WalLogRecord pUndoRecord)
	{
		setPageInfo(pPage);
		setupRecord(pLogType, pRecordType, pUndoRecord);
	}

	/**
	 * Set up the record in context for a cached page and transaction
	 *
	 * @param	pLogType
	 * @param	pRecordType
	 * @param	pPage
	 * @param	pUndoRecord
	 * @param	pCurrentTransaction
	 */
	private void setupPageRecordIn(
			byte pLogType, byte pRecordType,
			CachePage pPage, WalLogRecord pUndoRecord,
			transxnBase pCurrentTransaction)
	{
		setPageInfo(pPage);
		initHeader(pLogType, pRecordType, pUndoRecord, pCurrentTransaction);
	}

	/**
	 * Initializes the header of this record for non-paged log records
	 *
	 * @param	pLogType
	 * @param	pRecordType
	 * @param	pUndoLsn - Undo LSN to link (if not inferrable from log type)
	 */
	private void setupRecord(
			byte pLogType, byte pRecordType, WalLogRecord pUndoLsn)
	{
		initHeader(pLogType, pRecordType, pUndoLsn, currentTransaction());
	}

	private void initHeader(byte pLogType, byte pRecordType,
		WalLogRecord pUndoLsn, transxnBase pCurrentTransaction)
	{
		classType = getClassType();
		logType = pLogType;
		recordType = pRecordType;
		// Class type 5 records belong to no transaction: they get transaction id 0 and prev LSN
		// (0,0), which ends a backward prevLsn walk. Other records chain to the transaction's last
		// LSN.
		if(classType == 5)
		{
			transactionId = 0;
			prevLsn = new LogPosition(0, 0);
		}
		else
		{
			transactionId = pCurrentTransaction.getTransactionId();
			prevLsn = pCurrentTransaction.getLastLSN();
		}

		// Log types 2, 3 and 8 point at the transaction's next undo LSN. Types 4 and 9 point at
		// the undo record's own undo LSN or, without one, at the top-action LSN. All others get
		// (0,0).
		switch(pLogType)
		{
			case 2:
			case 3:
			case 8:
			{
				undoLsn = pCurrentTransaction.getNextUndoLSN();
				break;
			}
			case 4:
			case 9:
			{
				undoLsn = (pUndoLsn == null)
					? pCurrentTransaction.getTopActionLSN()
					: pUndoLsn.undoLsn;
				break;
			}
			default:
			{
				undoLsn = new LogPosition(0, 0);
				break;
			}
		}
	}

	private void recordLastAndUndo(LogPosition pLSN,
		transxnBase pCurrentTransaction)
	{
		pCurrentTransaction.setLastAndUndoLSN(pLSN);
	}

	private void recordLastLsn(LogPosition pLSN,
		transxnBase pCurrentTransaction)
	{
		pCurrentTransaction.setLastLSN(pLSN);
	}

	private void recordNextUndo(LogPosition pLSN,
		transxnBase pCurrentTransaction)
	{
		pCurrentTransaction.setNextUndoLSN(pLSN);
	}

	private void setPageLsn(CachePage pPage, LogPosition pLSN)
	{
		if(pPage != null)
		{
			// The page keeps the LSN as file number and offset; isPageStale() rebuilds it from
			// these two fields.
			pPage.setLsnFile(pLSN.getFileNo());
			pPage.setLsnOffset(pLSN.getOffset());
		}
	}

	private transxnManager txnManager()
	{
		return transxnManager.getTxnManager();
	}

	/**
	 * This reads a record from the log file at the given LSN.  The field
	 * order specified here must match the field order defined in write().
	 * If the recovery ignore-error property is set, bytes that do not start
	 * a record with the given LSN are skipped.
	 *
	 * @param	pLogFile
	 * @param	p_LSN
	 */
	private void readRecord(LogFile pLogFile, LogPosition p_LSN)
		throws dbexcpException
	{
		// The seek and the reads that follow must not interleave with other users of the same
		// file.
		synchronized (pLogFile)
		{
			long 	nSkip = 0;
			// When the recovery ignore-error property is set, a mismatched LSN is not fatal. The
			// read moves forward one byte at a time until a record stamped with the sought LSN is
			// found or the file ends.
			boolean prevLSNValidation = dbgaProperties.
				getGlobaldbgaProperties().getPropertiesRecoveryIgnoreError();

			try
			{
				int bufferLength = 0;
				ByteStream pByteStream = null;
				int offset = 0;
				int pageNumber = 0;
				int transactionId = 0;

				while(true)
				{
					// p_LSN is the caller's object, and skipping advances its offset in place.
					pLogFile.seekTo(p_LSN);
					// buffer is null here, so msgSize covers the fixed header only; the buffer is
					// read after the loop.
					int msgSize = this.getSize();
					byte msg[] = new byte[msgSize];
					pLogFile.readFully(msg);

					pByteStream = new ByteStream(msg);

					// The last 4 bytes of the header hold the buffer length, written last by
					// write().
					bufferLength = pByteStream.getInt(msgSize - 4);

					offset = 0;
					int m_FileNo = pByteStream.getInt(offset);
					offset += 4;
					int m_Offset = pByteStream.getInt(offset);
					offset += 4;
					this.lsn = new LogPosition(m_FileNo, m_Offset);

					// A record is accepted only when its stored LSN equals the position it was
					// read from.
					if(p_LSN.compareTo(lsn) == 0)
					{
						break;
					}
					else
					{
						if(prevLSNValidation)
						{
							// Each one-byte step reads a full header again. Only a match or end of
							// file ends the loop.
							p_LSN.setOffset(p_LSN.getOffset() + 1);
							if(nSkip == 0)
							{
								sessionManager.printErrorInfo(
									"********** SKIP starts from" + p_LSN);
							}
							nSkip ++;
							// The distance is printed only when the stored file number matches the
							// sought one.
							if(m_FileNo == p_LSN.getFileNo())
							{
								sessionManager.printErrorInfo(
									"p_lsn/m_lsn: " + p_LSN + "/" + lsn +
									"   " + (p_LSN.getOffset() - lsn.
									getOffset()));
							}
						}
						else
						{
							throw new dbexcpException(60000,
								"Log record is corrupted. p_LSN = " +
								p_LSN.toString() + " m_LSN = " +
								lsn.toString());
						}
					}
				}

				if(nSkip != 0)
				{
					sessionManager.printErrorInfo(
						"********** SKIP " + nSkip + " bytes");
				}

				// offset is 8 here, just past the LSN read in the loop.
				int m_FileNo = pByteStream.getInt(offset);
				offset += 4;
				int m_Offset = pByteStream.getInt(offset);
				offset += 4;
				this.prevLsn = new LogPosition(m_FileNo, m_Offset);

				m_FileNo = pByteStream.getInt(offset);
				offset += 4;
				m_Offset = pByteStream.getInt(offset);
				offset += 4;
				this.undoLsn = new LogPosition(m_FileNo, m_Offset);

				this.classType = pByteStream.getByte(offset);
				offset++;
				this.logType = pByteStream.getByte(offset);
				offset++;
				this.recordType = pByteStream.getByte(offset);
				offset++;
				this.pageType = pByteStream.getByte(offset);
				offset++;
				pageNumber = pByteStream.getInt(offset);
				this.setPageNumber(pageNumber);
				offset += 4;
				transactionId = pByteStream.getInt(offset);
				this.transactionId = transactionId;
				offset += 4;

				// The file pointer sits right after the header, where write() put the buffer.
				if(bufferLength > 0)
				{
					byte pBuffer[] = new byte[bufferLength];
					pLogFile.readFully(pBuffer);
					this.setBuffer(new ByteStream(pBuffer));
				}
			}
			catch(EOFException pEXI)
			{
				// End of file is reported as 60001, and other I/O failures as 60000.
				if(nSkip != 0)
				{
					sessionManager.printErrorInfo(
						"********** SKIP " + nSkip + " bytes");
				}
				throw new dbexcpException(60001,
					pEXI.toString());
			}
			catch(IOException pEX)
			{
				System.out.flush();
				try
				{
					System.out.println("!! Exception: Thread Name: " +
						Thread.currentThread().getName() +
						"; FP: " +pLogFile.getFilePointer()+
						"; Sz: " +pLogFile.length());
				}
				catch(Exception e)
				{
					System.out.println("&*&* Exception in exception");
					e.printStackTrace();
				}
				System.out.println("p_LogFile: " + pLogFile + "; LSN: " +
					p_LSN);
				System.out.println("@StackTrace Begin");
				pEX.printStackTrace();
				System.out.println("@StackTrace End");
				throw new dbexcpException(60000,
					pEX.toString());
			}
		}
	}

	//Read a record field by field from the log file
	private void readRecordHeader(LogFile pLogFile, LogPosition p_LSN)
		throws dbexcpException
	{
		synchronized (pLogFile)
		{
			try
			{
				int m_FileNo = 0;
				int m_Offset = 0;
				pLogFile.seekTo(p_LSN);

				// The field order must match write().
				m_FileNo = pLogFile.readInt();
				m_Offset = pLogFile.readInt();
				this.lsn = new LogPosition(m_FileNo, m_Offset);

				m_FileNo = pLogFile.readInt();
				m_Offset = pLogFile.readInt();
				this.prevLsn = new LogPosition(m_FileNo, m_Offset);

				m_FileNo = pLogFile.readInt();
				m_Offset = pLogFile.readInt();
				this.undoLsn = new LogPosition(m_FileNo, m_Offset);

				this.classType = pLogFile.readByte();
				this.logType = pLogFile.readByte();
				this.recordType = pLogFile.readByte();
				this.pageType = pLogFile.readByte();
				this.pageNumber = pLogFile.readInt();
				this.transactionId = pLogFile.readInt();
				int bufferLength = pLogFile.readInt();
				if(bufferLength > 0)
				{
					byte pBuffer[] = new byte[bufferLength];
					pLogFile.readFully(pBuffer);
					this.setBuffer(new ByteStream(pBuffer));
				}
			}
			catch(IOException pEX)
			{
				System.out.flush();
				try
				{
					System.out.println("!! Exception: Thread Name: " +
						Thread.currentThread().getName() +
						"; FP: " +pLogFile.getFilePointer()+
						"; Sz: " +pLogFile.length());
				}
				catch(Exception e)
				{
					System.out.println("&*&* Exception in exception");
					e.printStackTrace();
				}
				System.out.println("p_LogFile: " + pLogFile + "; LSN: " +
					p_LSN);
				System.out.println("@StackTrace Begin");
				pEX.printStackTrace();
				System.out.println("@StackTrace End");
				throw new dbexcpException(60000,
					pEX.toString());
			}
		}
	}

	/**
	 * Perform redo action for the top action kept in the buffer.
	 *
	 */
	private void redoTopAction()
		throws dbexcpException
	{
		if(getBuffer() == null)
		{
			return;
		}

		WalLogRecord pRecord = null;
		// Byte 0 holds the record type stored by logTopActionEnd(). Only type 12 is redone; other
		// values do nothing.
		switch(getBuffer().getByte(0))
		{
			case 12:
				pRecord = new SpaceLogRecord(this);
				pRecord.setRecordType((byte)12);
				break;
		}
		if(pRecord != null)
		{
			pRecord.redo();
		}

	}

	/**
	 * Perform undo action for the top action kept in the buffer.
	 *
	 */
	private void undoTopAction()
		throws dbexcpException
	{
		if(getBuffer() == null)
		{
			return;
		}

		WalLogRecord pRecord = null;
		// Undo handles types 12, 33 and 35, each through a SpaceLogRecord built from this record.
		// Other values do nothing.
		switch(getBuffer().getByte(0))
		{
			case 12:
				pRecord = new SpaceLogRecord(this);
				pRecord.setRecordType((byte)12);
				break;

			case 33:
				pRecord = new SpaceLogRecord(this);
				pRecord.setRecordType((byte)33);
				break;

			case 35:
				pRecord = new SpaceLogRecord(this);
				pRecord.setRecordType((byte)35);
				break;
		}
		if(pRecord != null)
		{
			pRecord.undo();
		}
	}
}
