package com.taldevex.transxn;

import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.lock.GrantedLock;
import com.taldevex.lock.LockKey;
import com.taldevex.lock.LockManager;
import com.taldevex.wal.WalPosition;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Tracks prepared transactions by id, and writes and restores their prepare log records.
 */
public class FlushLog {

	collxnHashtable preparedTxns;

	public FlushLog() {
	}

	public void register(transxnBase trnx) throws dbexcpException {
		// The table is created on first register. unregister before any register
		// finds it null.
		if (preparedTxns == null) {
			preparedTxns = new collxnHashtable();
		}
		preparedTxns.put(new Integer(trnx.getTransactionId()), trnx);
	}

	public void unregister(int trnId) {
		preparedTxns.remove(new Integer(trnId));
	}

	public void logPrepare() throws dbexcpException {
		transxnBase txn = transxnManager.getTxnManager().getCurrentTransaction();

		// With no current transaction there is nothing to prepare.
		if (txn == null) {
			return;
		}

		// only an active transaction (state 0) can be prepared
		if (txn.getTRNState() != 0) {
			throw new dbexcpException(25402, "state: " + txn.getTRNState());
		}

		// Records are written only for XA transactions or those this result marks as updating.
		boolean isUpdTxn = transxnManager.getTxnManager().prepareToCommit();

		if (txn.isXA() || isUpdTxn) {
			// build Prepare log records
			collxnVector logInfo = constructLogInfo2(txn);

			//log as many prepare records as needed to accommodate logInfo
			//first record is flags/xidsize/xid[,flags/tableLock]
			WalPosition lsn = new transxnLog().writeRecord(
				(byte) 29, (BufferPage) logInfo.elementAt(0));

			//all other tranxn records except the last one are tranxn continue records
			for (int i = 1; i < logInfo.size() - 1; i++) {
				new transxnLog().writeRecord(
					(byte) 30, (BufferPage) logInfo.elementAt(i));
			}

			//last tranxn record is tranxn end record
			BufferPage lastRec = null;
			// With a single chunk, the end record carries null, because that chunk already went
			// into the first record. With 3 chunks: the first record gets chunk 0, a continue
			// record gets chunk 1, and the end record gets chunk 2.
			if (logInfo.size() > 1) lastRec = (BufferPage) logInfo.elementAt(logInfo.size() - 1);
			new transxnLog().writeRecord((byte) 31, lastRec);

			//record the location of the first prepare record in the transxn info
			txn.setPrepareLSN(lsn);
			// State moves to 1 only after the whole record sequence is written and its start
			// position saved.
			txn.setTRNState(1);
		}
	}

	public void restoreAll() throws dbexcpException {
		if (preparedTxns == null) {
			return;
		}
		collxnIEnumerator elems = preparedTxns.elements();
		while (elems.hasMoreElements()) {
			restorePreparedTxn2((transxnBase) elems.nextElement());
		}
	}

	private void restorePreparedTxn2(transxnBase txn) throws dbexcpException {

		// Sized to the 4000 byte chunk limit used when the records were built.
		byte[] xidBuf = new byte[4000];
		byte[] flagBuf = new byte[1];
		int keySize;
		int tid;
		transxnXid xid;

		collxnVector logInfo = txn.getPreparedInfoVec();
		int chunkIndex = 0;

		DataInputStream dataIn =
			new DataInputStream(new ByteArrayInputStream(((BufferPage) logInfo.elementAt(chunkIndex)).getData()));
		try
		{
			// The read order must mirror constructLogInfo2: flag, xid length and xid bytes, then
			// repeated lock entries of mode byte, table id, key length and key bytes.
			if (dataIn.readBoolean())
			{

				keySize = dataIn.readInt();

				dataIn.read(xidBuf, 0, keySize);

				xid = new transxnXid();
				xid.bytesToXid(xidBuf);

				txn.setXA(xid);
				txn.getXABase().setXAState(3);
			}

			//add the transaction back to the Xaction manager hashmap
			transxnManager.getTxnManager()
				.getXAManager()
				.addTransaction(txn.getXABase().getXid(), txn);

			while (true)
			{

				// The flag byte is also the lock mode passed to lock() below. Later chunks hold
				// only lock entries, with no xid header.
				if (dataIn.read(flagBuf, 0, 1) == -1)
				{
					// current chunk exhausted, continue with the next one if any
					dataIn.close();
					chunkIndex++;
					if (chunkIndex < logInfo.size())
					{
						dataIn = new DataInputStream(
							new ByteArrayInputStream(((BufferPage) logInfo.elementAt(chunkIndex)).getData()));
						continue;
					}
					return;
				}

				tid = dataIn.readInt();
				keySize = dataIn.readInt();

				// A length of 0 is written when the lock key had no page.
				if (keySize == 0)
				{
					// exclusive table lock
					LockManager.getCurrent().lockConvert(txn, new LockKey(tid), 
														 (byte) 6, true, false);
				}
				else
				{
					byte[] keyBuf = new byte[keySize];
					dataIn.read(keyBuf, 0, keySize);

					// intent lock on the table, then the row lock itself
					LockManager.getCurrent().lockConvert(
						txn, new LockKey(tid), 
						(byte) 2, true, false);

					LockManager.getCurrent().lock(txn, new LockKey(tid, 0, (new BufferPage(keyBuf))),
												  flagBuf[0], true);
				}
			}
		}
		catch (IOException ioe)
		{
			throw new dbexcpException(86013, 
									  new Object[] {"restorePreparedTxn(...)",
									  ioe.toString()});
		}

	}

	 // flags
	 // XID_length
	 // XID
	 // flags
	 // tableID - 4 bytes
	 // STRUCT SIZE - int 4 bytes
	 // STRUCT - n bytes
	private collxnVector constructLogInfo2(transxnBase txn) throws dbexcpException {
		collxnVector vec = new collxnVector(3);

		ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(byteOut);
		int chunkSize = 0;
		try {
			boolean is_active_xa = txn.getXABase() != null;

			// Without an XA base the flag is false and no xid length or bytes follow.
			dataOut.writeBoolean(is_active_xa);
			chunkSize +=  1;
			if (is_active_xa) {
				byte[] xidBytes = txn.getXABase().getXid().xidToBytes();
				dataOut.writeInt(xidBytes.length);
				dataOut.write(xidBytes, 0, xidBytes.length);

				chunkSize += 4 + xidBytes.length;
			}
			collxnIEnumerator lockGrantedEnum;
			GrantedLock lck;
			LockKey lkey;
			lockGrantedEnum = txn.getLockGrantedEnum();
			while (lockGrantedEnum.hasMoreElements()) {
				lck = (GrantedLock) lockGrantedEnum.nextElement();
				lkey = lck.getLockKey();
				// only exclusive locks are logged
				if(lck.strongestMode()!=6)
					continue;
				BufferPage keyBuf = lkey.getPage();
				int length = 0;
				if (keyBuf != null) {
					length = keyBuf.getLength();
				}

				// flag byte + table id + struct size + struct must fit into a 4000 byte chunk
				if (chunkSize + 1 + 4 + 4
					+ length > 4000) {
					//put the current chunk in the vector for return
					dataOut.flush();
					dataOut.close();
					byte[] chunk = byteOut.toByteArray();
					byteOut.close();
					vec.addElement(new BufferPage(chunk));

					//create a new chunk
					byteOut = new ByteArrayOutputStream();
					dataOut = new DataOutputStream(byteOut);
					chunkSize = 0;

				}
					
					//flags
					dataOut.writeByte(lck.strongestMode());
					//table id
					dataOut.writeInt(lkey.getTableId());
					//struct size
					dataOut.writeInt(length);

					//struct
					if (length != 0)
						dataOut.write(keyBuf.getData(), keyBuf.getOffset(), length);
					chunkSize +=
						1 + 4 + 4 + length;
			
			}
			dataOut.flush();
			dataOut.close();
			byte[] chunk = byteOut.toByteArray();
			byteOut.close();
			//if only chunk of zero size - we already have a chunk. don't add this one.
			if (chunk.length != 0 || vec.size() == 1)
				vec.addElement(new BufferPage(chunk));

		} catch (IOException ioe) {
			throw new dbexcpException(86013, 
									  new Object[] {"constructLogInfo(...)", ioe.toString()});
		}

		return vec;
	}

}
