package com.taldevex.replication;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.LogPosition;
import com.taldevex.wal.LogRecord;

/**
 * A marker log record for replication processing.
 */
public class TransactionMarkerRecord
	extends LogRecord
{
	/**
	 * Construct an empty TransactionMarkerRecord object.  This is
	 * just like a regular LogRecord.
	 */
	public TransactionMarkerRecord()
	{
	}

	/**
	 * Construct a TransactionMarkerRecord with the given flags
	 * and type.
	 */
	public TransactionMarkerRecord(byte flags, byte op)
	{
		setFlags(flags);
		setType(op);
	}

	public TransactionMarkerRecord(LogRecord wc)
		throws dbexcpException
	{
		// The marker is built from the fields of an already-read log record.
		this();
		copyFrom(wc);
	}

	/**
	 * The class type of this log record.
	 */
	public byte getClassType()
	{
		return 7;
	}

	/**
	 * Test the type to see if it starts a marked range.
	 */
	public boolean isStartMarker()
	{
		// Type 27 opens a marked range and type 28 closes it.
		return (getType() == 27);
	}

	/**
	 * Test the type to see if it ends a marked range.
	 */
	public boolean isEndMarker()
	{
		return (getType() == 28);
	}

	/**
	 * Route the file number and record position to the base
	 * logging object.
	 */
	public LogPosition getRecordLsn()
		throws dbexcpException
	{
		// The type field is passed where a record position is expected.
		return super.makeLsn(getFileNumber(), getType());
	}
}
