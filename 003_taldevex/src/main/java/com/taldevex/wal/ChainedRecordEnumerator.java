package com.taldevex.wal;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

/**
 * A set of records constructed by chaining from a specified position.
 *
 */
public class ChainedRecordEnumerator implements collxnIEnumerator
{
	WalLogRecord current;
	WalManager owner;

	/**
	 * Construct the iterator from the given position
	 *
	 * @param	pOwner
	 * @param	pPosition
	 */
	ChainedRecordEnumerator(WalManager pOwner, LogPosition pPosition)
		throws dbexcpException
	{
		this.owner = pOwner;
		// The first record is read eagerly, so a bad start position fails here.
		this.current = this.owner.readLogRecord(pPosition);
	}

	/**
	 * Are there more elements in this enumerator?
	 *
	 * @return	true iff there are more elements
	 */
	public boolean hasMoreElements() throws dbexcpException
	{
		return(this.current != null);
	}

	/**
	 * Returns the current element and advances to the next one.
	 *
	 * @return	the next element in this enumeration, or null if there is none
	 */
	public Object nextElement() throws dbexcpException
	{
		WalLogRecord p_Return = this.current;
		if(this.current != null)
		{
			// The following record is read before current is returned; a null from
			// readNextLogRecord ends the enumeration, after which nextElement() returns null.
			this.current = this.owner.readNextLogRecord(this.current);
		}
		return p_Return;
	}

	/**
	 * Release resources associated with this collection
	 */
	public void releaseResources() throws dbexcpException
	{
	}
}
