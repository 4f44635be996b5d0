/*
 * Writes a checkpoint into the write-ahead log and reads it back during log replay. checkPoint
 * logs a begin record, then checkpoint-data records for transaction ids, dirty page ids, the
 * unisync LSN and XA transaction details, then an end record holding the redo start LSN. It then
 * stores the begin record's LSN on the DCB page and passes the lowest LSN still needed to
 * flushLogFilesUntil. On replay, ckpointLogRecord calls setBeginCkpoint, processCkpoint and
 * setEndCkpoint in log order, and these rebuild the transaction table, the dirty page set and the
 * redo start point. One shared instance holds this state between calls.
 */
package com.taldevex.ckpoint;

import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheDirtyPageInfo;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dcbpg.dcbpgDCBPage;
import com.taldevex.dcbpg.dcbpgDCBPageFactory;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.walConstants;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walLogRecord;
import com.taldevex.wal.walManager;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ckpointManager {
	private static ckpointManager m_ckpointMgr = new ckpointManager();

	/**
	 * Tag written as the first byte of each checkpoint-data payload; processCkpoint switches on it
	 * to pick the decoder.
	 */
	private final byte CHECKPOINT_TRANSACTION_IDS = 1;
	private final byte CHECKPOINT_DIRTYPAGE_IDS = 2;
	private final byte CHECKPOINT_UNISYNC_LSN = 3;
	private final byte CHECKPOINT_XATRAN_INFOS = 4;

	/**
	 * A checkpoint that gets past the early returns counts down from this; when the count reaches
	 * zero it also syncs log files, writes all buffers and syncs data pages.
	 */
	private static final int CHECKPOINT_SYNC_LOGFILES_COUNTDOWN = 8;

	private int m_SyncLogfilesCountdown = CHECKPOINT_SYNC_LOGFILES_COUNTDOWN;

	/**
	 * Set when a begin record is replayed; processCkpoint skips data records seen before any begin
	 * record.
	 */
	walLSN m_BeginCkpointLSN;
	/**
	 * Lowest LSN redo must start from: lowered while a checkpoint is written, read from the end
	 * record on replay, and used as the base of the pruning bound.
	 */
	walLSN m_RedoStartLSN;
	walLSN m_UnisyncEarliestLSN;
	walLSN m_XAEarliestLSN;
	collxnHashtable m_DirtyPageList;
	/**
	 * Last end record written or replayed; an unforced checkpoint writes nothing new while this is
	 * still the log's last record.
	 */
	ckpointLogRecord m_LastEndCkpointRec = null;
	/**
	 * Zero means no dirty page lowered the redo start in the last flushDirtyPageIds.
	 */
	int m_MinLSNDirtyPageId = 0;//keep page id with min lsn value

	private ckpointManager()  {
	}

	public static ckpointManager getCheckPointManager() {
		return m_ckpointMgr;
	}

	public void checkPoint(boolean fForce) throws dbexcpException {
		if (fileIdMapManager.getFileIdMapManager().getRecovery() ||
				getCacheManager().isReadOnlyMedia()) {
			return;    //no checkpoint during recovery or in readonly media
		}

		// Unforced, and nothing has been logged since the last end record: no new records are
		// written, but the log files are still flushed and pruned.
		if (!fForce && getWalManager().isLastLogRec(m_LastEndCkpointRec)) {
			flushLogFiles();

			return;
		}

		walLSN redoStartLSN;

		// The begin record's LSN is the starting guess for the redo point; flushDirtyPageIds and
		// the first LSN of an open transaction may only lower it.
		redoStartLSN = (new ckpointLogRecord()).writeLog(walConstants.WAL_CHECKPOINT,
			walConstants.WAL_LOG_TYPE_BEGINCHECKPOINT);
		// Set before the flush helpers run, because flushDirtyPageIds compares each page LSN
		// against it.
		m_RedoStartLSN = redoStartLSN;
		flushTransactionIds();
		flushDirtyPageIds();
		// Redo then reads every record of a transaction still open, so recovery rebuilds its undo
		// chain and rolls it back even if it logs nothing after this checkpoint.
		walLSN earliestLSN = sessionManager.getSessionManager().getEarliestLSN();
		if (earliestLSN != null && m_RedoStartLSN.compareTo(earliestLSN) > 0) {
			m_RedoStartLSN = earliestLSN;
		}
		// The unisync and XA records come after the redo start is settled; flushXATransactions
		// also sets m_XAEarliestLSN, which flushLogFiles uses for pruning.
		flushUnisyncCkpointRec();
		flushXATransactions();

		writeEndCkpointRec();
		// The DCB page gets the begin record's LSN, not the lowered redo start, which the end
		// record already holds.
		flushDCBPage(redoStartLSN);

		//flush the page with the min lsn value first
		if (m_MinLSNDirtyPageId != 0) {
			collxnVector list = new collxnVector(1);
			list.addElement(new Integer(m_MinLSNDirtyPageId));
			cacheManager.getCacheManager().flushDirtyBuffers(list);
		}

		// Example: the counter starts at 8, so the eighth checkpoint to reach this line syncs
		// everything and resets the counter to 8.
		if ((--m_SyncLogfilesCountdown) == 0) {
			m_SyncLogfilesCountdown = CHECKPOINT_SYNC_LOGFILES_COUNTDOWN;
			getWalManager().syncLogFiles();
			getCacheManager().writeAllBuffers();
			getCacheManager().syncDataPages();
		}

		flushLogFiles();
	}

	/**
	 * Reads the checkpoint LSN stored on page 1 and releases the page before returning.
	 */
	public walLSN getCheckPointLSN() throws dbexcpException {
		dcbpgDCBPage dcbPage;
		dcbPage = getDcbPage();
		walLSN ckpointLSN = dcbPage.getCheckPointLSN();
		dcbPage.releasePage();

		return ckpointLSN;
	}

	public collxnHashtable getDirtyPageList() {
		return m_DirtyPageList;
	}

	public walLSN getRedoStartLSN() {
		return m_RedoStartLSN;
	}

	public walLSN getUnisyncEarliestLSN() {
		return m_UnisyncEarliestLSN;
	}

	/**
	 * The first call, made while no unisync LSN is known, stores the value and forces a checkpoint
	 * so it is logged at once. Later calls ignore values lower than the current one, so the stored
	 * LSN never moves backwards.
	 */
	synchronized public void setUnisyncEarliestLSN(walLSN UnisyncEarliestLSN) throws dbexcpException {
		boolean fStartCkpoint = false;

		if (m_UnisyncEarliestLSN == null) {
			fStartCkpoint = true;
		} else if (UnisyncEarliestLSN.compareTo(m_UnisyncEarliestLSN) < 0) {
			return;
		}

		m_UnisyncEarliestLSN = UnisyncEarliestLSN;

		if (fStartCkpoint) {
			checkPoint(true);
		}
	}

	void setBeginCkpoint(ckpointLogRecord logRecord) {
		m_BeginCkpointLSN = logRecord.getLSN();
		// Redo starts at file 1, offset 0, unless a later end record supplies a value.
		m_RedoStartLSN = new walLSN(1, 0);	//the least possible
		// Each begin record starts a fresh dirty page set, so only pages from the last replayed
		// checkpoint are kept.
		m_DirtyPageList = new collxnHashtable();
	}

	void processCkpoint(ckpointLogRecord logRecord) throws dbexcpException {
		if (m_BeginCkpointLSN == null) {
			return;
		}

		bufferInputStream bis = new bufferInputStream(logRecord.getBufferRange());
		// The first payload byte is the tag written by the flush helpers; an unknown tag is
		// ignored.
		byte recType = bis.getByte();

		switch (recType) {
			case CHECKPOINT_TRANSACTION_IDS:
				buildTxnTable(bis);

				break;
			case CHECKPOINT_DIRTYPAGE_IDS:
				buildDirtyPageList(bis);

				break;
			case CHECKPOINT_UNISYNC_LSN:
				fetchUnisyncEarliestLSN(bis);

				break;
			case CHECKPOINT_XATRAN_INFOS:
				fetchXATranInfos(bis);

				break;
		}
	}

	void setEndCkpoint(ckpointLogRecord logRecord) throws dbexcpException {
		m_LastEndCkpointRec = logRecord;
		bufferInputStream bis = new bufferInputStream(logRecord.getBufferRange());
		// The end payload is two ints, file number then byte offset, in the order
		// writeEndCkpointRec writes them; Java evaluates the arguments left to right.
		m_RedoStartLSN = new walLSN(bis.getInt(), bis.getInt());
	}

	private void buildTxnTable(bufferInputStream bis) {
		// The first int is the saved id sequence from flushTransactionIds. It is restored and,
		// like each id that follows, registered as a current transaction.
		if (bis.getRemaining() > 0) {
			int txnId = bis.getInt();
			getTxnManager().setTxnIdSeq(txnId);
			transxnBase txn = new transxnBase(txnId);
			getTxnManager().setCurrentTransaction(txn);
		}

		while (bis.getRemaining() > 0) {
			int txnId = bis.getInt();
			transxnBase txn = new transxnBase(txnId);
			getTxnManager().setCurrentTransaction(txn);
		}
	}

	private void buildDirtyPageList(bufferInputStream bis) {
		while (bis.getRemaining() > 0) {
			int pageId = bis.getInt();
			Integer pageIdObj = new Integer(pageId);
			// The page id is both key and value, so a repeated id is stored once.
			m_DirtyPageList.put(pageIdObj, pageIdObj);
		}
	}

	void fetchUnisyncEarliestLSN(bufferInputStream bis) {
		m_UnisyncEarliestLSN = new walLSN(bis.getInt(), bis.getInt());
	}

	void fetchXATranInfos(bufferInputStream bis) {
		transxnBase xaTran;
		int transactionId;
		int transactionState;
		walLSN firstLSN;
		walLSN nextUndoLSN;
		walLSN prepareLSN = null;

		// Each entry is six ints, or eight when the state is prepared, matching the layout
		// flushXATransactions writes.
		while (bis.getRemaining() > 0) {
			transactionId = bis.getInt();
			xaTran = getTxnManager().getTransaction(transactionId);
			transactionState = bis.getInt();
			xaTran.setTRNState(transactionState);
			firstLSN = new walLSN(bis.getInt(), bis.getInt());
			xaTran.setFirstLSN(firstLSN);
			nextUndoLSN = new walLSN(bis.getInt(), bis.getInt());
			xaTran.setNextUndoLSN(nextUndoLSN);

			//prepared transactions also carry the prepare lsn
			if (xaTran.getTRNState() == transxnBase.TR_PREPARED) {
				prepareLSN = new walLSN(bis.getInt(), bis.getInt());
				xaTran.setPrepareLSN(prepareLSN);
			}
		}
	}

	private void flushDCBPage(walLSN redoStartLSN) throws dbexcpException {
		dcbpgDCBPage dcbPage;
		dcbPage = getDcbPage();
		dcbPage.incrementCheckPointLSN(redoStartLSN.getFileNumber(),
			redoStartLSN.getBytesOffset());
		// The forced write puts the new checkpoint LSN on disk after the end record has been
		// logged.
		cacheManager.getCacheManager().forceWrite(dcbPage);
		dcbPage.releasePage();
	}

	//logs the ids of all dirty pages and tracks the page with the min lsn
	private void flushDirtyPageIds() throws dbexcpException {
		m_MinLSNDirtyPageId = 0;	//keep page id with min lsn value
		walLogRecord walLog = new ckpointLogRecord();
		walLSN maxLSN = new walLSN(0, 0);	//the least possible

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(CHECKPOINT_DIRTYPAGE_IDS);
			collxnIEnumerator bufferList =
				cacheManager.getCacheManager().getDirtyPageList();

			while (bufferList.hasMoreElements()) {
				cacheDirtyPageInfo dirtyPageInfo =
					(cacheDirtyPageInfo)(bufferList.nextElement());
				dos.writeInt(dirtyPageInfo.getPageId());

				walLSN checkLSN = dirtyPageInfo.getLSN();
				//check for pages with lsn of 0 (new)
				if (checkLSN.compareTo(maxLSN) == 0) {
					// A new page, with LSN 0,0, is treated as equal to the current redo start, so
					// it never lowers it.
					checkLSN = m_RedoStartLSN;
				}

				// Example: with the redo start at 5,100, a page LSN of 4,20 becomes the redo start
				// and that page becomes the one flushed first.
				if (m_RedoStartLSN.compareTo(checkLSN) > 0) {
					m_MinLSNDirtyPageId = dirtyPageInfo.getPageId();
					m_RedoStartLSN = checkLSN;
				}
			}

			byte[] bufferBytes = baos.toByteArray();
			walLog.setBufferRange(new bufferRange(bufferBytes));
			walLog.writeLog(walConstants.WAL_CHECKPOINT, walConstants.WAL_LOG_TYPE_CHECKPOINT);
		} catch (IOException ioe) {
			sessionManager.getSessionManager().printDebugInfo("   IOEXCEPTION: " +
				ioe.getMessage());
			throw new dbexcpException(dbexcpException.dbexcpLogMgrError,
				ioe.toString());
		}
	}

	private void flushTransactionIds() throws dbexcpException {
		// Payload: tag, the current id sequence, then one int for each transaction in the
		// manager's list.
		int txnIdSeq = getTxnManager().getTxnIdSeq();
		walLogRecord walLog = new ckpointLogRecord();

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(CHECKPOINT_TRANSACTION_IDS);
			dos.writeInt(txnIdSeq);

			collxnIEnumerator txnList = getTxnManager().getTxnList().elements();

			while (txnList.hasMoreElements()) {
				transxnBase transaction = (transxnBase)(txnList.nextElement());
				int txnId = transaction.getTransactionId();
				dos.writeInt(txnId);
			}

			byte[] bufferBytes = baos.toByteArray();
			walLog.setBufferRange(new bufferRange(bufferBytes));
			walLog.writeLog(walConstants.WAL_CHECKPOINT, walConstants.WAL_LOG_TYPE_CHECKPOINT);
		} catch (IOException ioe) {
			sessionManager.getSessionManager().printDebugInfo("   IOEXCEPTION: " +
				ioe.getMessage());
			throw new dbexcpException(dbexcpException.dbexcpLogMgrError,
				ioe.toString());
		}
	}

	private void flushUnisyncCkpointRec() throws dbexcpException {
		// No record is written when no unisync LSN is set or when its file number is 0.
		if (m_UnisyncEarliestLSN == null ||
				m_UnisyncEarliestLSN.getFileNumber() == 0) {
			return;
		}

		walLogRecord walLog = new ckpointLogRecord();

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(CHECKPOINT_UNISYNC_LSN);
			dos.writeInt(m_UnisyncEarliestLSN.getFileNumber());
			dos.writeInt(m_UnisyncEarliestLSN.getBytesOffset());
			dos.flush();

			byte[] bufferBytes = baos.toByteArray();
			walLog.setBufferRange(new bufferRange(bufferBytes));
			walLog.writeLog(walConstants.WAL_CHECKPOINT, walConstants.WAL_LOG_TYPE_CHECKPOINT);
		} catch (IOException ioe) {
			sessionManager.getSessionManager().printDebugInfo("   IOEXCEPTION: " +
				ioe.getMessage());
			throw new dbexcpException(dbexcpException.dbexcpLogMgrError,
				ioe.toString());
		}

		getWalManager().writeAllLogRecords();
	}

	private void flushXATransactions() throws dbexcpException {
		transxnBase transaction;
		// Reset on each run so pruning only honours XA transactions that are still listed.
		m_XAEarliestLSN = null;
		collxnIEnumerator xaTxnList = getTxnManager().getXAManager().getTxnList();

		if (xaTxnList == null) {
			return;
		}

		walLogRecord walLog = new ckpointLogRecord();

		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeByte(CHECKPOINT_XATRAN_INFOS);

			walLSN firstLSN;
			walLSN nextUndoLSN;
			walLSN prepareLSN = null;

			while (xaTxnList.hasMoreElements()) {
				transaction = (transxnBase)(xaTxnList.nextElement());
				firstLSN = transaction.getFirstLSN();
				// A transaction with no first LSN gets no entry.
				if (firstLSN == null) {
					continue;
				}

				nextUndoLSN = transaction.getNextUndoLSN();
				prepareLSN = transaction.getPrepareLSN();
				dos.writeInt(transaction.getTransactionId());
				dos.writeInt(transaction.getTRNState());
				dos.writeInt(firstLSN.getFileNumber());
				dos.writeInt(firstLSN.getBytesOffset());
				dos.writeInt(nextUndoLSN.getFileNumber());
				dos.writeInt(nextUndoLSN.getBytesOffset());

				// A prepared transaction also writes its prepare LSN, giving eight ints instead of
				// six.
				if (transaction.getTRNState() == transxnBase.TR_PREPARED) {
					dos.writeInt(prepareLSN.getFileNumber());
					dos.writeInt(prepareLSN.getBytesOffset());
				}

				// An LSN with file number 0 does not count toward the earliest XA LSN.
				if (firstLSN.getFileNumber() != 0) {
					if (m_XAEarliestLSN == null) {
						m_XAEarliestLSN = firstLSN;
					} else if (firstLSN.compareTo(m_XAEarliestLSN) < 0) {
						m_XAEarliestLSN = firstLSN;
					}
				}
			}

			byte[] bufferBytes = baos.toByteArray();

			if (bufferBytes.length < 2) { //it has only the commandbyte
				return;
			}
			walLog.setBufferRange(new bufferRange(bufferBytes));
			walLog.writeLog(walConstants.WAL_CHECKPOINT, walConstants.WAL_LOG_TYPE_CHECKPOINT);
		} catch (IOException ioe) {
			sessionManager.getSessionManager().printDebugInfo("   IOEXCEPTION: " +
				ioe.getMessage());
			throw new dbexcpException(dbexcpException.dbexcpLogMgrError,
				ioe.toString());
		}
	}

	private void flushLogFiles() throws dbexcpException {
		// Pending records are written first. The prune point is then the lowest of the redo start,
		// the earliest session LSN, and the unisync and XA LSNs when these are set with a nonzero
		// file number.
		walManager.getWalManager().writeAllLogRecords();
		walLSN earliestLSN = null;
		walLSN pruneLSN;

		earliestLSN = sessionManager.getSessionManager().getEarliestLSN();
		if (earliestLSN != null && m_RedoStartLSN.compareTo(earliestLSN) > 0) {
			pruneLSN = earliestLSN;
		} else {
			pruneLSN = m_RedoStartLSN;
		}

		if (m_UnisyncEarliestLSN != null &&
				m_UnisyncEarliestLSN.getFileNumber() != 0 &&
				pruneLSN.compareTo(m_UnisyncEarliestLSN) > 0) {
			pruneLSN = m_UnisyncEarliestLSN;
		}

		if (m_XAEarliestLSN != null &&
				m_XAEarliestLSN.getFileNumber() != 0 &&
				pruneLSN.compareTo(m_XAEarliestLSN) > 0) {
			pruneLSN = m_XAEarliestLSN;
		}

		// Example: redo start 7,0, session earliest 6,40 and XA earliest 5,8 give a prune point of
		// 5,8.
		walManager.getWalManager().flushLogFilesUntil(pruneLSN);
	}

	private void writeEndCkpointRec() throws dbexcpException {
		ckpointLogRecord logRecord = new ckpointLogRecord();
		// Eight bytes hold the redo start LSN as two ints.
		logRecord.setBufferRange(new bufferRange(new byte[8]));
		bufferOutputStream bos = new bufferOutputStream(logRecord.getBufferRange());

		// Falls back to file 1, offset 0, the same default that replay uses.
		if (m_RedoStartLSN == null) {
			m_RedoStartLSN = new walLSN(1, 0);
		}
		bos.putInt(m_RedoStartLSN.getFileNumber());
		bos.putInt(m_RedoStartLSN.getBytesOffset());

		logRecord.writeLog(walConstants.WAL_CHECKPOINT, walConstants.WAL_LOG_TYPE_ENDCHECKPOINT);
		// Kept so the next unforced checkpoint can tell whether anything has been logged since.
		m_LastEndCkpointRec = logRecord;

		getWalManager().writeAllLogRecords();
	}

	private static dcbpgDCBPage getDcbPage() throws dbexcpException {
		dcbpgDCBPage dcbPage;
		// The DCB page is page 1; each caller here releases it with releasePage when done.
		dcbPage = (dcbpgDCBPage)cacheManager.getCacheManager().getPage(1,
			new dcbpgDCBPageFactory());

		return dcbPage;
	}

	private transxnManager getTxnManager() {
		return transxnManager.getTxnManager();
	}

	private walManager getWalManager() {
		return walManager.getWalManager();
	}

	private cacheManager getCacheManager() {
		return cacheManager.getCacheManager();
	}
}
