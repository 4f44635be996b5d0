/*
 * Tracks one view onto the manager's shared 1024-slot circular array of log records: read and
 * write positions, a record count, a dirty flag, an LSN and a log file. append stores a record at
 * writePos under a lock on manager.logRecords and keeps the manager's oldest-unflushed position
 * and LSN and its highest write position current. takeRecord consumes from readPos, and moveTo
 * hands the pending range, count, LSN and dirty flag to another queue and leaves this one empty.
 * Both positions wrap from 1023 back to 0.
 */
package com.taldevex.wal;

import com.taldevex.dbexcp.dbexcpException;

/*------------------------------------------------------------*/
class walRecordQueue
/*------------------------------------------------------------*/
{
	private walManager manager;
	
	private int readPos;

	private int writePos;

	/**
	 * Records appended but not yet taken or moved; append adds one, takeRecord subtracts one, and
	 * moveTo resets it to zero.
	 */
	private int count = 0;

	/**
	 * Changed by mergeDirty only through OR, so once true it stays true until clearDirty or moveTo
	 * clears it.
	 */
	private boolean dirty = false;

	/**
	 * Stays -1 until the first moveTo, which stores readPos here before moving readPos to
	 * writePos.
	 */
	private int lastReadPos = -1;

	private walLSN lsn = null;

	private walLogFile logFile = null;

	/*------------------------------------------------------------*/
	walRecordQueue(walManager man)
	/*------------------------------------------------------------*/
	{
		manager = man;
		reset();
	}

	/*------------------------------------------------------------*/
	void reset()
	/*------------------------------------------------------------*/
	{
		readPos = 0;
		writePos = 0;
		count = 0;
		// reset also rewinds the manager's shared oldest-unflushed and highest-write markers, not
		// just this queue's positions.
		manager.oldestUnflushedPos = 0;
		manager.maxWritePos = 0; // max pos is 1023 - initial pos is 0
		lastReadPos = -1;
		lsn = null;
	}

	/*------------------------------------------------------------*/
	final int getReadPos()
	/*------------------------------------------------------------*/
	{
		return this.readPos;
	}

	/*------------------------------------------------------------*/
	void setReadPos(int readPos)
	/*------------------------------------------------------------*/
	{
		this.readPos = readPos;
	}

	/*------------------------------------------------------------*/
	final int getReadPosCopy()
	/*------------------------------------------------------------*/
	{
		return this.readPos;
	}

	/*------------------------------------------------------------*/
	void setWritePos(int writePos)
	/*------------------------------------------------------------*/
	{
		this.writePos = writePos;
	}

	/*------------------------------------------------------------*/
	final int getCount()
	/*------------------------------------------------------------*/
	{
		return this.count;
	}

	/*------------------------------------------------------------*/
	void setCount(int count)
	/*------------------------------------------------------------*/
	{
		this.count = count;
	}

	/*------------------------------------------------------------*/
	void clearDirty()
	/*------------------------------------------------------------*/
	{
		dirty = false;
	}

	/*------------------------------------------------------------*/
	void mergeDirty(boolean dr)
	/*------------------------------------------------------------*/
	{
		dirty = dirty | dr;
	}

	/*------------------------------------------------------------*/
	boolean isDirty()
	/*------------------------------------------------------------*/
	{
		return dirty;
	}

	/*------------------------------------------------------------*/
	walLSN getLsn()
	/*------------------------------------------------------------*/
	{
		return lsn;
	}

	/*------------------------------------------------------------*/
	void setLsn(walLSN lsn)
	/*------------------------------------------------------------*/
	{
		this.lsn = lsn;
	}

	/*------------------------------------------------------------*/
	walLogFile getLogFile()
	/*------------------------------------------------------------*/
	{
		return logFile;
	}

	/*------------------------------------------------------------*/
	void setLogFile(walLogFile lf)
	/*------------------------------------------------------------*/
	{
		logFile = lf;
	}

	/*------------------------------------------------------------*/
	void append(walLogRecord r) throws dbexcpException
	/*------------------------------------------------------------*/
	{

		// Locking the shared array makes the slot check, the store and the marker updates one step
		// relative to other code that synchronizes on it.
		synchronized (manager.logRecords)
		{

			boolean newRec = false;

			// When writing at the position of the oldest unflushed record,
			// either this record becomes the oldest unflushed one (empty slot)
			// or the occupied slot is overwritten and the oldest marker moves on.
			if (writePos == manager.oldestUnflushedPos)
			{
				if (manager.logRecords[writePos] == null)
				{
					manager.oldestUnflushedLSN = r.getLSN();
				}
				else
				{
					// Example: writePos and oldestUnflushedPos are both 5 and slot 5 holds a
					// record; the new record replaces it, writePos becomes 6, and slot 6's LSN
					// becomes the oldest unflushed one.
					newRec = true;
				}
			}

			// Track the highest position written so far
			if (writePos > manager.maxWritePos)
			{
				manager.maxWritePos = writePos;
			}

			// Add it to the circular buffer
			manager.logRecords[writePos] = r;

			// Always requires an increase of records in the buffer
			count++;
			// Next available position
			writePos++;
			if (writePos >= 1024)
			{
				// Wrap around to the start of the circular buffer
				writePos = 0;
			}

			if (newRec)
			{
				// The record following the overwritten one is now
				// the oldest record yet to be flushed
				manager.oldestUnflushedLSN = manager.logRecords[writePos].getLSN();
				manager.oldestUnflushedPos = writePos;
			}
		}
	}

	/*------------------------------------------------------------*/
	void moveTo(walRecordQueue other)
	/*------------------------------------------------------------*/
	{
		// The target takes this queue's range, count and LSN, but the dirty flag is ORed in rather
		// than replaced, so a target that is already dirty stays dirty.
		other.setReadPos(readPos);
		other.setWritePos(writePos);
		other.setCount(count);
		other.setLsn(lsn);

		other.mergeDirty(dirty);

		// save the read position reached before the hand-over
		lastReadPos = readPos;
		// With readPos equal to writePos and count zero, this queue is empty, and its next append
		// still goes to the unchanged writePos.
		readPos = writePos;
		count = 0;
		lsn = null;

		dirty = false;
	}

	/*------------------------------------------------------------*/
	boolean isEmpty()
	/*------------------------------------------------------------*/
	{
		return (count == 0);
	}

	/*------------------------------------------------------------*/
	boolean hasRecords()
	/*------------------------------------------------------------*/
	{
		return (count > 0);
	}

	/*------------------------------------------------------------*/
	walLogRecord takeRecord()
	/*------------------------------------------------------------*/
	{
		// Call only when hasRecords is true; this method does not check count itself.
		walLogRecord r = manager.logRecords[readPos++];
		// Example: with readPos at 1023, slot 1023 is returned and readPos wraps to 0.
		if (readPos == 1024)
		{
			readPos = 0;
		}
		count--;
		return r;
	}

	/*------------------------------------------------------------*/
	final boolean isHalfFull() throws dbexcpException
	/*------------------------------------------------------------*/
	{
		// True only when count equals 512, half of the 1024 slots, not when it is above.
		return (count == 512);
	}
}
