/*
 * Wraps a write-ahead log record of the checkpoint class. When it is replayed, it hands itself to
 * the single checkpoint manager according to its record type: begin checkpoint, end checkpoint or
 * checkpoint data.
 */
package com.taldevex.ckpoint;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.walLogRecord;

public class ckpointLogRecord extends walLogRecord {
	public ckpointLogRecord()  {
	}

	public ckpointLogRecord(walLogRecord walLog) throws dbexcpException {
		this();
		duplicate(walLog);
	}

	public byte getClassType() {
		return CHECKPOINT_LOG_CLASS;
	}
	/*
	Returns whether the record is an end checkpoint record.
	*/
	public boolean processCkpoint() throws dbexcpException {
		byte recType = getRecType();
		boolean fEndCkpoint = false;

		// Any other record type is ignored, and the method returns false.
		switch (recType) {
			case WAL_LOG_TYPE_BEGINCHECKPOINT:	// begin checkpoint
				getCheckPointManager().setBeginCkpoint(this);
				break;
			case WAL_LOG_TYPE_ENDCHECKPOINT:	// end checkpoint
				fEndCkpoint = true;
				getCheckPointManager().setEndCkpoint(this);
				break;
			case WAL_LOG_TYPE_CHECKPOINT:	// checkpoint data
				getCheckPointManager().processCkpoint(this);
				break;
		}

		return fEndCkpoint;
	}

	private ckpointManager getCheckPointManager() {
		return ckpointManager.getCheckPointManager();
	}
}
