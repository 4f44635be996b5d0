package com.taldevex.ckpoint;

import com.taldevex.buffer.BufferReader;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.wal.LogRecord;

/**
 *
 * Logging callback to handle the fields of a check point record
 * @see  CheckPointManager
 *
 */
public class CheckPointRecord extends LogRecord
{

	//------------------------------------------------------------------
	// constructor -- public
	//------------------------------------------------------------------
    public CheckPointRecord()
    {
    }

    //for conversion of record
    public CheckPointRecord(LogRecord from) throws dbexcpException
    {
    	this();

		this.copyFrom(from);
    }

	//------------------------------------------------------------------
	// public void
	//------------------------------------------------------------------
	public byte getClassType()
	{
		// Class type 5 identifies checkpoint records in the log; record types 15, 16 and 17 below
		// are subtypes under it.
		return(5);
	}

	/**
	 * Pass the record to the check point manager by its record type.
	 * Returns true only for the checkpoint header record.
	 */
	public boolean redo() throws dbexcpException
	{
		// Only the header record (16) completes a checkpoint, so only it tells the redo loop to
		// flush the buffer pool.
		boolean flushBufferPool = false;

		switch (this.getRecordType())
		{
			case 15:
				getCheckPointManager().initFromRecord(this);
				break;

			case 16:
				getCheckPointManager().loadRecord(this);
				flushBufferPool = true;
				break;

			case 17:
				getCheckPointManager().applyRecord(this);
				break;

			default:
				break;
		}

		return (flushBufferPool);
	}

	/*
	 * Describe check point record
	 */
	public String toString()
	{
        StringBuffer strBuf=new StringBuffer();
        strBuf.append(super.toString());

        // Records with no data describe as the text "null"; describeRecord consumes a fresh reader
        // so the record's own data is not advanced.
        strBuf.append(this.getData() == null ? 
			null: 
			getCheckPointManager().describeRecord(new BufferReader(getData())));

		return strBuf.toString();
	}

	//------------------------------------------------------------------
	// private void
	//------------------------------------------------------------------

	/**
	 * the check point manager of the current database
	 */
	private CheckPointManager getCheckPointManager()
	{
		return CheckPointManager.getCurrent();
	}
}
