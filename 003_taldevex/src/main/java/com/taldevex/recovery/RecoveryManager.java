package com.taldevex.recovery;

import com.taldevex.btree.BtreeLogger;
import com.taldevex.cache.cacheManager;
import com.taldevex.ckpoint.CheckPointManager;
import com.taldevex.ckpoint.CheckPointRecord;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.file.FileIdMap;
import com.taldevex.session.sessionManager;
import com.taldevex.spmgr.SpaceLogRecord;
import com.taldevex.sprel.LockManager;
import com.taldevex.table.SpaceMapPageFactory;
import com.taldevex.table.RowPageFactory;
import com.taldevex.table.TableUndoRecord;
import com.taldevex.transxn.PreparedTransactionLog;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnLog;
import com.taldevex.transxn.transxnManager;
import com.taldevex.wal.WalManager;
import com.taldevex.wal.LogPosition;
import com.taldevex.wal.WalLogRecord;

/**
 * The RecoveryManager has the responsibilities of recovering the physical
 * database to a valid state, from the Write Ahead Log, in the event of a
 * crash, or to undo changes to an individual transaction.
 */
public class RecoveryManager {

	private LogPosition recoveryStartLSN;

    private LogPosition checkpointLSN;
	private collxnHashtable recTxnTable;

	private PreparedTransactionLog preparedTxnLog;

	private collxnIntToObjHashtable pendingRanges;

	/**
	 * Get the recovery manager for the current db connection.
	 * @return the recovery manager of the current database.
	 */
	public static RecoveryManager getInstance() {
		return sessionManager.getCurrentDatabase().getRecoveryManager();
	}

	/**
	 * Perform the recovery process.
	 */
	public void recover()  throws dbexcpException {

	    cacheManager cm = getCacheManager();
	    try {
		    if (WalManager.getCurrentWalManager().getRecoveryComplete()) {
	            return;
		    }

		    // Only recover if we have done a checkpoint
		    if (getCheckpointManager().readMasterLSN().getFileNo() == 0) {
	            return;
		    }

		    // Created before the replay, because redo looks up recovery transactions through
		    // updateTxnLSN.
		    getTxnMgr().createRecTxnTable();

		    // Recover from the checkpointed state.
		    loadRecoveryState(getCheckpointManager().readMasterLSN());

		    boolean readOnly = cm.isReadOnlyMedia();

		    // If there are inflight trxns and if readonly then don't attempt recovery.
			if (recTxnTable != null) {
				// Read-only media cannot be written, so the process exits with status 100 instead.
				if ((recTxnTable.size() != 0) && readOnly) {
					System.out.println(" Database needs recovery from log. This version does not support recovery. ");
					System.exit(100);
				}
			}

		    // Redo Log
		    redoLog(checkpointLSN);
		} catch (Exception e) {
		    if (!dbgaProperties.getGlobaldbgaProperties().getPropertiesRecoveryIgnoreError()) {
				if (e instanceof RuntimeException) {
					throw (RuntimeException)e;
				} else {
					throw new RuntimeException(e.getMessage());
				}
			} else {
			    System.out.println("******************* ERROR OCCURRED DURING RECOVERY *******");
			    System.out.println("Ignoring the Error and proceding ***********************");
			    System.out.println("database may not be in consistent state ");
			    e.printStackTrace();
			}
		}

		try {
		    collxnVector topActions = new collxnVector(10);

		    collxnIEnumerator txns = getTxnMgr().recoveryTxns();
		    while (txns.hasMoreElements()) {
			    transxnBase txn = (transxnBase)txns.nextElement();
			    if (txn.getTopActionLSN() != null)
					topActions.addElement(txn);
			}

			if (topActions.size() != 0) {
				// Each pass picks the transaction with the highest next undo LSN; ties go to the
				// earliest in the list. This undoes records in reverse log order across
				// transactions. One record is undone per pass until the top action LSN is reached.
				// At that point the top action ends and the chain jumps to that record's undo LSN.
				// A transaction leaves the list once its top action LSN is null.
				while (true) {
		            // Undo the transaction with the highest next undo LSN first
		            int j=0;
		            LogPosition maxLSN = ((transxnBase)topActions.elementAt(0)).getNextUndoLSN();
		            for (int i = 1; i < topActions.size(); i++) {
					    transxnBase t = (transxnBase)topActions.elementAt(i);
					    if (maxLSN.compareTo(t.getNextUndoLSN()) < 0) {
						    maxLSN = t.getNextUndoLSN();
						    j = i;
						}
					}

					transxnBase txn = (transxnBase)topActions.elementAt(j);
					getTxnMgr().setCurrRecoveryTransaction(txn);

					if (txn.getNextUndoLSN().compareTo(txn.getTopActionLSN()) != 0) {
						undoTo(LogPosition.INVALID);
					} else {
						WalLogRecord logRec = WalManager.getCurrentWalManager().readLogRecord(txn.getTopActionLSN());
						txn.endTopAction();
						txn.setNextUndoLSN(logRec.getUndoLsn());
					}

					if (txn.getTopActionLSN() == null) {
						topActions.removeElementAt(j);
					}

				    if (topActions.size() == 0) {
						break;
					}
				}
		    }

		    collxnIEnumerator notUndoTxns = getTxnMgr().recoveryTxns();
		    while (notUndoTxns.hasMoreElements()) {

				transxnBase txn = (transxnBase)notUndoTxns.nextElement();
				if (txn.getNextUndoLSN().compareTo(new LogPosition(0,0)) != 0 &&
					txn.getNextUndoLSN().compareTo(checkpointLSN) < 0) {

					// A transaction whose end record is found before the checkpoint is finished
					boolean foundRecord = false;
					// The scan stops at the first record at or past checkpointLSN.
					collxnIEnumerator log = WalManager.getCurrentWalManager().enumerateRecordsFrom(txn.getNextUndoLSN());
					while (log.hasMoreElements()) {
						WalLogRecord rec = (WalLogRecord)log.nextElement();
						if (rec.getTransactionId() == txn.getTransactionId()
						&&	rec.getLogType() == 5) {
							getTxnMgr().endRecoveryTransaction(txn.getTransactionId());
							foundRecord = true;
							break;
						}

						if (rec.getLsn().compareTo(checkpointLSN) >= 0) {
							break;
						}
					}

					if (foundRecord) {
						continue;
					}
				}

				getTxnMgr().setCurrRecoveryTransaction(txn);

				if (txn.getTRNState() == 1) {
					// If the prepared info vector is not set, we have to perform
					// special handling to restore the prepared transaction info
					if (txn.getPreparedInfoVec() == null) {
						redoPrepared(txn);
					}
					if (preparedTxnLog == null) {
						preparedTxnLog = new PreparedTransactionLog();
					}
					preparedTxnLog.addTransaction2(txn);
					getTxnMgr().endRecoveryTransaction(txn.getTransactionId());
				} else {
					// undo and abort the transaction
					undoTransaction(txn);
					getTxnMgr().endRollback(txn);
				}
	        }
		} catch (Exception e) {
		    if (!dbgaProperties.getGlobaldbgaProperties().getPropertiesRecoveryIgnoreError()) {
				if (e instanceof RuntimeException) {
					throw (RuntimeException)e;
				} else {
					throw new RuntimeException(e.getMessage());
				}
			} else {
			    System.out.println("******************* ERROR OCCURRED DURING RECOVERY *******");
			    System.out.println("Ignoring the Error and proceding ***********************");
			    System.out.println("database may not be in consistent state ");
			    e.printStackTrace();
			}
		}

		// Runs after the loop so that every prepared transaction is collected first. The field is
		// reset so a later recovery starts empty.
		if (preparedTxnLog != null) {
		    preparedTxnLog.restorePreparedTransactions();
		    preparedTxnLog = null;
		}

		getTxnMgr().removeRecTxnTable();

		flushPendingRanges();

		cm.writeAllBuffers();
		cm.syncDataPages();

	}

	/**
	 * Undo all changes made between two log positions.
	 * @param fromLSN starting inclusive log position
	 * @param toLSN stopping exclusive log position
	 */
	public void undoRange(LogPosition fromLSN, LogPosition toLSN)  throws dbexcpException{

		// Flush the log unless recovering.
		if (!FileIdMap.getCurrent().isRecovering())
			WalManager.getCurrentWalManager().flush(true);

		while (fromLSN.getFileNo() > 0 && fromLSN.compareTo(toLSN) > 0) {

			// Read the Log Record and perform the undo.
			WalLogRecord logRec = WalManager.getCurrentWalManager().readLogRecord(fromLSN);

			// Always set the next undo LSN to point properly.
			fromLSN = logRec.getUndoLsn();

			// Top action records are only undone for class type 1.
			if (logRec.isTopActionRecord()) {
				switch (logRec.getRecordType()) {
					case 5:
					{
						if (logRec.getClassType() == 1) {
							logRec.undo();
						}
					}
					break;
				}
				continue;
			}

			if (logRec.getLogType() == 1 ||
				logRec.getLogType() == 7) {
				fromLSN = logRec.getPrevLsn();
				continue;
			}

			WalLogRecord newLogRec = null;

			// Classes 2 to 4 are wrapped so their own undo logic runs; any other class undoes
			// itself.
			switch (logRec.getClassType()) {
			case 2:
				newLogRec = new TableUndoRecord(logRec);
				break;
			case 3:
				newLogRec = new BtreeLogger(logRec);
				break;
			case 4:
				newLogRec = new SpaceLogRecord(logRec);
				break;
			default:
				newLogRec = logRec;
			}

			newLogRec.undo();

			// Undo to Invalid LSN undoes a single record.
			if (toLSN.compareTo(LogPosition.INVALID) == 0) {
				break;
			}
		}

		if (FileIdMap.getCurrent().isRecovering()) {
			getCurrentTxn().setNextUndoLSN(fromLSN);
		}
	}

	/**
	 * Undo back to a given savepoint
	 * @param toLSN LSN to undo back to.
	 */
	public void undoTo(LogPosition toLSN) throws dbexcpException {
		transxnBase txn = getCurrentTxn();
		undoRange(txn.getNextUndoLSN(), toLSN);
	}

	/**
	 * Undo back to the beginning of the current statement.
	 */
	public void undoStatement() throws dbexcpException {
		transxnBase txn = getCurrentTxn();
		undoRange(txn.getNextUndoLSN(), txn.getStmtBeginLSN());
	}

	/**
	 * undo all changes of the current transaction.
	 */
	public void undoCurrent() throws dbexcpException {
		undoTransaction(getCurrentTxn());
	}

	/**
	 * Undo all changes for given transaction.
	 * @param txn Transaction to be undone.
	 */
	public void undoTransaction(transxnBase txn) throws dbexcpException {
		// A null or empty transaction is a no-op. The (0,0) target undoes the whole chain, because
		// the loop also stops at file number 0.
		if (txn == null) {
			return;
		}
		if (!txn.isEmpty()) {
			undoRange(txn.getNextUndoLSN(), new LogPosition(0,0));
		}
	}

	/**
	 * Register a pair of values to be processed at the end of recovery,
	 * keyed by the first one.
	 * @param tableId key of the entry.
	 * @param pageNo second value of the entry.
	 */
	public void addPendingRange(int tableId, int pageNo) {
		// The map is created lazily. A repeated tableId replaces the earlier entry, so the last
		// pageNo wins.
		if (pendingRanges == null) {
			pendingRanges = new collxnIntToObjHashtable(100);
		}
		pendingRanges.put(tableId, new IntPair(tableId, pageNo));
	}

	/**
	 * Process all the registered entries.
	 */
	private void flushPendingRanges() throws dbexcpException {

		if (pendingRanges == null) {
			return;
		}

		// Initialize the page factories, as this runs right at the end
		// of recovery.
		new RowPageFactory();
		new SpaceMapPageFactory();

		collxnIEnumerator pagesToFlush = pendingRanges.elements();

		LogPosition from = null;
		LogPosition to = null;

		// endTransaction runs in finally, so the transaction is closed even if a release throws.
		transxnManager.getTxnManager().condStartTransaction();
		try {
			while (pagesToFlush.hasMoreElements()) {
				IntPair next = (IntPair)pagesToFlush.nextElement();
				LockManager.getInstance().release(next.fromPos, next.toPos, true);
			}
		} finally {
		    transxnManager.getTxnManager().endTransaction();
		}
	}

	/**
	 * Tells whether a log record lies before the recovery start position.
	 * @param logRec Log Record to check.
	 * @return true if the record's LSN is lower than the recovery start LSN.
	 */
	private boolean isBeforeRecoveryStart(WalLogRecord logRec) {
		// An equal LSN does not count as before.
		if (recoveryStartLSN.compareTo(logRec.getLsn()) > 0) {
			return true;
		}
		return false;
	}

	/**
	 * True when the record's page number is a key of recTxnTable.
	 */
	private boolean hasPreparedTxn(WalLogRecord logRec) {
		Integer pid = new Integer(logRec.getPageNumber());
		return (recTxnTable.get(pid) != null);
	}

	/**
	 * Scans from startLSN, applying class-5 records, until applyCheckpoint returns true. The two
	 * fields are read only after the scan.
	 */
	private void loadRecoveryState(LogPosition startLSN)  throws dbexcpException{
		// This is a Two pass recovery, checking for the end_check point first
		// and only then applying the redo.
		boolean foundEndCheckPoint = false;

		recoveryStartLSN = startLSN;

		WalLogRecord logRec = null;
        collxnIEnumerator log = null;

		log = WalManager.getCurrentWalManager().enumerateRecordsFrom(startLSN);
		while ((log.hasMoreElements() == true) && (foundEndCheckPoint == false)) {
			logRec = (WalLogRecord)(log.nextElement());
			switch (logRec.getClassType()) {
			case 5:
				foundEndCheckPoint = new CheckPointRecord(logRec).applyCheckpoint();
			}
		}
		log.releaseResources();

		recTxnTable = getCheckpointManager().getPageIdTable();
		checkpointLSN = getCheckpointManager().getCheckpointLSN();
	}

	/**
	 * Do a redo of the log starting from a logical position in the log.
	 * @param startLSN log position to start reading the log from.
	 */
	private void redoLog(LogPosition startLSN) throws dbexcpException {
		WalLogRecord logRec = null;
        collxnIEnumerator log = null;

		WalLogRecord newLogRec = null;

		log = WalManager.getCurrentWalManager().enumerateRecordsFrom(startLSN);
		while (log.hasMoreElements() == true) {

			logRec = (WalLogRecord)(log.nextElement());

			updateTxnLSN(logRec);

			// Skip records before the recovery start whose page is not in the
			// recovery table, and records of log types 2, 7, 8 and 9.
			if ((logRec.getRecordType() == 5 || logRec.getPageNumber() == 0
					|| !isBeforeRecoveryStart(logRec) || hasPreparedTxn(logRec))
				&& logRec.getLogType() != 2 && logRec.getLogType() != 7
				&& logRec.getLogType() != 8 && logRec.getLogType() != 9) {

				// The override holds each record's LSN while it is redone and is cleared after the
				// scan.
				WalManager.getCurrentWalManager().setPositionOverride(logRec.getLsn());
				newLogRec = null;

				switch (logRec.getClassType()) {
				case 1:
					newLogRec = logRec;
					break;
				case 2:
				{
					newLogRec = new TableUndoRecord(logRec);
					break;
				}
				case 3:
				{
					newLogRec = new BtreeLogger(logRec);
					break;
				}
				case 4:
				{
					newLogRec = new SpaceLogRecord(logRec);
					break;
				}
				case 6:
					newLogRec = new transxnLog(logRec);
					break;
				}

				if (newLogRec != null) {
					try {
						newLogRec.redo();
					} catch(dbexcpException dbe) {
						if (dbe.getErrorCode() != 65001) {
							throw dbe;
						}
					}
				}
			}
		}

		log.releaseResources();

		WalManager.getCurrentWalManager().setPositionOverride(null);
	}

	/**
	 * Redoes this transaction's records of types 29 and 30 from its prepare LSN. It stops after
	 * redoing a type 31 record.
	 */
	private void redoPrepared(transxnBase currtxn)  throws dbexcpException {

		WalLogRecord logRec = null;
        collxnIEnumerator log = null;

		int recCount = 0;

		log = WalManager.getCurrentWalManager().enumerateRecordsFrom(currtxn.getPrepareLSN());
		while (log.hasMoreElements() == true) {

			logRec = (WalLogRecord)(log.nextElement());

			if (logRec.getTransactionId() == currtxn.getTransactionId()) {
				switch (logRec.getRecordType()) {
					case 29:
					case 30:
						new transxnLog(logRec).redo();
						break;
					case 31:
						new transxnLog(logRec).redo();
						log.releaseResources();
						return;
				}
			}
		}
	}

	private void updateTxnLSN(WalLogRecord logRec)  throws dbexcpException {
		// Records with transaction id 0 belong to no transaction.
		if (logRec.getTransactionId() == 0) {
			return;
		}

		transxnBase txn = getTxnMgr().getRecoveryTransaction(logRec.getTransactionId());

		// Keep track of the last LSN seen for this txn
		txn.setLastLSN(logRec.getLsn());
		// Only log types 2 to 4 move the next undo LSN; every record updates the last LSN.
		switch (logRec.getLogType()) {
			case 2:
			case 3:
			case 4:
				{
				txn.modifyNextUndoLSN(logRec.getLsn());
				break;
				}
			default:
		}
	}

	/**
	 * Return the cache manager reference.
	 * @return cm
	 */
	private cacheManager getCacheManager()  throws dbexcpException {
		return cacheManager.getCacheManager();
	}

	/**
	 * Return the check point manager.
	 * @return cpMgr
	 */
	private CheckPointManager getCheckpointManager() {
		return CheckPointManager.getCurrent();
	}

	/**
	 * Return the transaction manager.
	 * @return txn mgr
	 */
	private transxnManager getTxnMgr() {
		return transxnManager.getTxnManager();
	}

	/**
	 * Return the current transaction being undone.
	 * @return currentTxn
	 */
	private transxnBase getCurrentTxn() {
		return getTxnMgr().getCurrentTransaction();
	}

	/**
	 * Return the log manager.
	 * @return logManager
	 */
	private WalManager getLogManager() {
		return WalManager.getCurrentWalManager();
	}
}
