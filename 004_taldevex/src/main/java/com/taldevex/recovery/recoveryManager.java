/*
 * Restarts the database from its write-ahead log, and also undoes statements or transactions at
 * run time. recovery runs in a fixed order. First, a forward scan of checkpoint records yields the
 * dirty page list and the redo start. Second, a forward scan redoes log records from that start.
 * Last, each transaction in the recovery table is either kept as prepared or rolled back. rollback
 * walks a backward LSN chain and undoes each record through a class-specific wrapper; recovery and
 * both rollback entry points share it. The single instance carries checkpoint LSN, redo start,
 * dirty pages and prepared set between these steps.
 */
package com.taldevex.recovery;

import com.taldevex.btree.btreeLog;
import com.taldevex.cache.cacheManager;
import com.taldevex.ckpoint.ckpointLogRecord;
import com.taldevex.ckpoint.ckpointManager;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.spmgr.spmgrLog;
import com.taldevex.table.tableLog;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnLog;
import com.taldevex.transxn.transxnManager;
import com.taldevex.transxn.transxnPrepare;
import com.taldevex.wal.walConstants;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walLogRecord;
import com.taldevex.wal.walManager;

public class recoveryManager
{
	/**
	 * Created when the class loads; the private constructor keeps this the only instance, so every
	 * caller shares the fields below.
	 */
	private static recoveryManager currentRM = new recoveryManager();
	private walLSN m_BeginCkpointLSN;
	private walLSN m_RedoStartLSN;
	/**
	 * Keyed by page id boxed as Integer; stays null until redoPass1 copies it from the checkpoint
	 * manager.
	 */
	private collxnHashtable m_DirtyPageList;
	/**
	 * Built lazily on the first prepared transaction and reset to null after restoreAll.
	 */
	private transxnPrepare m_TxnPrepare;

	private recoveryManager()
	{
	}

	public static recoveryManager getRecoveryManager()
	{
		return currentRM;
	}

	public void recovery()
		throws dbexcpException
	{
		// Recovery is skipped entirely when there is no log file or the checkpoint LSN's file
		// number is 0.
		if (walManager.getWalManager().isLogFileMissing())
		{
			return; // We are done
		}
		if (getCheckPointManager().getCheckPointLSN().getFileNumber() == 0)
		{
			return;
		}
		// Must exist before redoPass2, since setLSN looks transactions up through the transaction
		// manager; it is removed only at the very end.
		getTxnManager().createRecTxnTable();
		redoPass1(getCheckPointManager().getCheckPointLSN());
		cacheManager cacheMgr = getCacheManager();
		boolean isCacheROMedia = cacheMgr.isReadOnlyMedia();

		// With dirty pages left by the checkpoint scan and a read-only cache, the process prints a
		// message and exits with status 100 before any redo runs.
		if(m_DirtyPageList != null && m_DirtyPageList.size() != 0 && 
			isCacheROMedia)
		{
			System.out.println(" Database needs recovery from log. This version does not support recovery. ");
			System.exit(100); 

		}

		redoPass2(m_RedoStartLSN);
		collxnIEnumerator enm = getTxnManager().recoveryTxns();

		while (enm.hasMoreElements())
		{
			transxnBase txn = (transxnBase) enm.nextElement();
			getTxnManager().setCurrentTransaction(txn);

			// state 1: prepared transaction, kept for restore instead of rolled back
			if (txn.getTRNState() == transxnBase.TR_PREPARED)
			{
				if (txn.getPreparedInfoVec() == null)
				{
					restorePreparedXAInfo(txn);
				}

				if (m_TxnPrepare == null)
				{
					m_TxnPrepare = new transxnPrepare();
				}
				m_TxnPrepare.addTxn(txn);

				// Ended without undoing its changes; the transaction object itself stays in
				// m_TxnPrepare.
				getTxnManager().endTransaction(txn.getTransactionId());
			}
			else
			{
				rollbackTxn(txn);
				getTxnManager().endRollback(txn);
			}
		}

		if (m_TxnPrepare != null)
		{
			// All kept prepared transactions are restored together after the loop, then the set is
			// dropped.
			m_TxnPrepare.restoreAll();
			m_TxnPrepare = null;
		}

		// On read-only media this point is reached only when the dirty page list was null or
		// empty.
		if (!cacheMgr.isReadOnlyMedia())
		{
			cacheMgr.writeAllBuffersAndCheckpoint();
		}
		getTxnManager().removeRecTxnTable();
	}

	public void rollback(walLSN nextUndoLSN, walLSN stopLSN)
		throws dbexcpException
	{
		// Need to flush pending log recs

		walManager logManager = walManager.getWalManager();
		logManager.writeAllLogRecords();
		walLogRecord log;
		walLSN tempNextUndoLSN = nextUndoLSN;

		// The walk goes back while the file number is above 0 and the LSN lies after stopLSN, so
		// the record at stopLSN itself is not undone.
		while ((tempNextUndoLSN.getFileNumber()>0)
			&& (tempNextUndoLSN.compareTo(stopLSN) > 0))
		{
			log = logManager.getLogRec(tempNextUndoLSN);

			// The link is taken before any skip so every branch moves on. WAL_CLR records follow
			// their undo-next link, while WAL_REDO and WAL_REPLICATION records follow the previous LSN
			// instead.
			tempNextUndoLSN = log.getUndoNextLSN();
			if (log.getLogType() == walConstants.WAL_CLR)
			{
				continue;
			}
			
			/*
			 * These log records are not undone; continue from the previous record
			 */  
			if (log.getLogType() == walConstants.WAL_REDO || log.getLogType() == walConstants.WAL_REPLICATION)
			{
				tempNextUndoLSN = log.getPreviousLSN();
				continue;
			}

			walLogRecord myLog;
			// Table, btree and space records get a class-specific wrapper; records of any other
			// class are undone through the generic record.
			switch (log.getClassType())
			{
				case walConstants.TABLE_LOG_CLASS :
					myLog = new tableLog(log);
					break;
				case walConstants.BTREE_LOG_CLASS :
					myLog = new btreeLog(log);
					break;
				case walConstants.SPACE_LOG_CLASS :
					myLog = new spmgrLog(log);
					break;
				default :
					myLog = log;
					break;
			}
			myLog.undo();
		}
	}

	public void rollbackStmt()
		throws dbexcpException
	{
		transxnBase txn = getCurrentTransaction();
		rollback(txn.getNextUndoLSN(), txn.getStmtBeginLSN());
	}

	public void rollbackTxn()
		throws dbexcpException
	{
		transxnBase txn = getCurrentTransaction();
		rollbackTxn(txn);
	}

	public void rollbackTxn(transxnBase txn)
		throws dbexcpException
	{
		if (txn == null || txn.isEmpty())
		{
			return;
		}
		// Stop LSN (0, 0) undoes the transaction's chain to its start rather than to a statement
		// boundary.
		rollback(txn.getNextUndoLSN(), new walLSN(0, 0));
	}

	private boolean isBeforeChkPt(walLogRecord log)
	{
		// True when the record's LSN is earlier than the checkpoint begin LSN; redoPass1 must have
		// set that LSN first.
		return (m_BeginCkpointLSN.compareTo(log.getLSN()) > 0);
	}

	private boolean isInDirtyTbl(walLogRecord log)
	{
		Integer pageID = new Integer(log.getPageId());
		return (m_DirtyPageList.get(pageID) != null);
	}

	// Reads the checkpoint records to get the dirty page list and the redo start point.
	private void redoPass1(walLSN startPoint) throws dbexcpException
	{
		boolean stop = false;
		m_BeginCkpointLSN = startPoint;

		walLogRecord log = null;
		collxnIEnumerator logIter = walManager.getWalManager().getForwardEnumeratorFrom(startPoint);

		while (logIter.hasMoreElements() && !stop)
		{
			log = (walLogRecord) logIter.nextElement();

			// Only checkpoint-class records are processed; the scan ends early once processCkpoint
			// returns true.
			switch (log.getClassType())
			{
				case walConstants.CHECKPOINT_LOG_CLASS :
					ckpointLogRecord ckptLog = new ckpointLogRecord(log);
					stop = ckptLog.processCkpoint();
					break;
				default :
					break;
			}
		}

		logIter.releaseResources();

		m_DirtyPageList = getCheckPointManager().getDirtyPageList();
		m_RedoStartLSN = getCheckPointManager().getRedoStartLSN();
	}

     
	// Dirty page table constructed in pass 1
	private void redoPass2(walLSN redoStart)
		throws dbexcpException
	{
		walLogRecord log = null;
		walLogRecord specificLog = null;

		collxnIEnumerator logIter = walManager.getWalManager().getForwardEnumeratorFrom(redoStart);

		while (logIter.hasMoreElements())
		{
			log = (walLogRecord) logIter.nextElement();
			// setLSN runs before the skip test, so skipped records still advance each
			// transaction's last and next-undo LSN, which later rollback starts from.
			setLSN(log);

			/* Skip page records before the checkpoint whose page is not dirty, and log types 2 and 7 */

			if ((log.getPageId() != 0
					&& isBeforeChkPt(log)
					&& !isInDirtyTbl(log))
				|| log.getLogType() == walConstants.WAL_UNDO
				|| log.getLogType() == walConstants.WAL_REPLICATION)
			{
				continue;
			}

			// Get a specific tableLog or btreeLog, etc.
			switch (log.getClassType())
			{
				case walConstants.TABLE_LOG_CLASS :
					specificLog = new tableLog(log);
					break;
				case walConstants.BTREE_LOG_CLASS :
					specificLog = new btreeLog(log);
					break;
				case walConstants.SPACE_LOG_CLASS :
					specificLog = new spmgrLog(log);
					break;
				case walConstants.TRANSXN_LOG_CLASS :
					specificLog = new transxnLog(log);
					break;
				default :
					specificLog = null;
					break;
			}
			if (specificLog != null)
				specificLog.redo();
		}
		logIter.releaseResources();
	}

	private void restorePreparedXAInfo(transxnBase txn)
		throws dbexcpException
	{
		walLogRecord log;
		transxnLog newLog;
		collxnIEnumerator logIter;
		// Runs only for prepared transactions without prepared info; the scan starts at the
		// prepare LSN and redoes only this transaction's prepare records.
		logIter = walManager.getWalManager().getForwardEnumeratorFrom(txn.getPrepareLSN());

		while (logIter.hasMoreElements())
		{
			log = (walLogRecord) logIter.nextElement();
			if (log.getTransactionId() != txn.getTransactionId())
			{
				continue;
			}

			// Begin-prepare and prepare records are redone and the scan goes on; other record
			// types of this transaction are ignored.
			switch (log.getRecType())
			{
				case walConstants.WAL_LOG_TYPE_BEGINPREPARE :
				case walConstants.WAL_LOG_TYPE_PREPARE :
					newLog = new transxnLog(log);
					newLog.redo();
					break;

				// last prepare record of the transaction
				case walConstants.WAL_LOG_TYPE_ENDPREPARE :
					newLog = new transxnLog(log);
					newLog.redo();
					// Released here too, because this return bypasses the release after the loop.
					logIter.releaseResources();
					return;
			}

		}
		logIter.releaseResources();

	}

	private void setLSN(walLogRecord log)
		throws dbexcpException
	{
		// Records with transaction id 0 are not tracked, and no LSN changes for them.
		if (log.getTransactionId()==0)
		{
			return;
		}
		transxnBase txn = getTxnManager().getTransaction(log.getTransactionId());
		txn.setLastLSN(log.getLSN());
		// Only WAL_UNDO, WAL_REDOUNDO and WAL_CLR records move the next undo LSN.
		switch (log.getLogType())
		{
			case walConstants.WAL_UNDO :
			case walConstants.WAL_REDOUNDO :
			case walConstants.WAL_CLR :
				txn.modifyNextUndoLSN(log.getLSN());
				break;

		}

	}

	private cacheManager getCacheManager()
		throws dbexcpException
	{
		return cacheManager.getCacheManager();
	}

	private ckpointManager getCheckPointManager()
	{
		return ckpointManager.getCheckPointManager();
	}

	private transxnManager getTxnManager()
	{
		return transxnManager.getTxnManager();
	}

	private transxnBase getCurrentTransaction()
	{
		return getTxnManager().getCurrentTransaction();
	}

	private walManager getWalManager()
	{
		return walManager.getWalManager();
	}

}
