package com.taldevex.ckpoint;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.walLogRecord;

/**
 * Log record for checkpoint work; processCkpoint sorts begin, end and data records by record type
 * and hands each to the single ckpointManager.
 */
public class ckpointLogRecord extends walLogRecord {
	public ckpointLogRecord()  {
	}

	public ckpointLogRecord(walLogRecord walLog) throws dbexcpException {
		this();
		duplicate(walLog);
	}

	public byte getClassType() {
		return 5;
	}
	/*
	Returns whether the record is an end checkpoint record.
	*/
	public boolean processCkpoint() throws dbexcpException {
		byte recType = getRecType();
		boolean fEndCkpoint = false;

		switch (recType) {
			case 15:	// begin checkpoint
				getCheckPointManager().setBeginCkpoint(this);
				break;
			case 16:	// end checkpoint
				fEndCkpoint = true;
				getCheckPointManager().setEndCkpoint(this);
				break;
			case 17:	// checkpoint data
				getCheckPointManager().processCkpoint(this);
				break;
		}

		// True only for an end checkpoint, so a caller scanning the log can stop there.
		return fEndCkpoint;
	}

	private ckpointManager getCheckPointManager() {
		return ckpointManager.getCheckPointManager();
	}
}
