package com.taldevex.dcbpg;

import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.PageSerializable;
import com.taldevex.cache.FileConstants;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Holds five int fields that map one to one onto a 20 byte region of the page buffer.
 */
class DcbPageHeader implements PageSerializable, FileConstants {

	private BufferPage buffer;
	// Max bytes used by DCBPageHeader
	private final static int HEADER_SIZE = 20;

	private int flhPageId; // free list header page id
	private int scbPageId; // system catalog page id
	private int tid; // last used transaction id
	private int checkpointFileNumber; // File number of last checkpoint
	private int checkpointBytesOffset; // Offset in WAL file bytes of last checkpoint

	public DcbPageHeader(byte[] bytes, int offset) throws dbexcpException {
		buffer = new BufferPage(bytes, offset, HEADER_SIZE);
	}


	public DcbPageHeader(BufferPage buffer) throws dbexcpException {
		// A duplicate is taken so that limiting its length does not change the caller's buffer.
		this.buffer = buffer.duplicate();
		this.buffer.setLength(HEADER_SIZE);
	}

	public int getFlhPageId() {
		return flhPageId;
	}

	public void setFlhPageId(int pageId) {
		flhPageId = pageId;
	}


	/*
		Get page id for the system catalog entry
	*/
	public int getScbPageId() {
		return scbPageId;
	}

	public void setScbPageId(int pageId) {
		scbPageId = pageId;
	}


	/*
		Get the last used transaction id
	*/
	public int getTid() {
		return tid;
	}

	/*
		set the last used transaction id
	*/
	public void setTid(int tid) {
		this.tid = tid;
	}



	public int getCheckpointFileNumber() {
		return checkpointFileNumber;
	}

	public void setCheckpointFileNumber(int fileNumber) {
		checkpointFileNumber = fileNumber;
	}

	public int getCheckpointBytesOffset() {
		return checkpointBytesOffset;
	}

	public void setCheckpointBytesOffset(int bytesOffset) {
		checkpointBytesOffset = bytesOffset;
	}


	public static int getHeaderSize() {
		return HEADER_SIZE;
	}

	/*
	* clear fields to default or starting values
	*/
	public void reset() throws dbexcpException {
		flhPageId = 0;
		scbPageId = 0;
		tid = 0;
		checkpointFileNumber = 0;
		checkpointBytesOffset = 0;
	}



	public String toString() {
		String res = "dcbpgDCBPageHeader(";
		res += "FLHPageId="+flhPageId;
		res += ", SCBPageId="+scbPageId;
		res += ", TID="+tid;
		res += ", CkPointFileNumber="+checkpointFileNumber;
		res += ", CkPointBytesOffset="+checkpointBytesOffset;
		res += ")";
		return res;
	}


	// read the fields from the buffer, write them to it, or reset them
	public void transfer(int direction) throws dbexcpException
	{
		// only know how to do some of the commands
		switch (direction)
		{
			// Direction 0 reads the fields, 1 writes them and 2 resets them; any other value does
			// nothing.
			case 0:
				// read the fields from the buffer
				BufferReader reader = new BufferReader(buffer);
				// The read order must match the write order in case 1 exactly, or the fields would
				// swap on reload.
				flhPageId=reader.readInt();
				scbPageId=reader.readInt();
				tid=reader.readInt();
				checkpointFileNumber=reader.readInt();
				checkpointBytesOffset=reader.readInt();
				break;

			case 1:
				// write the fields to the buffer
				BufferWriter writer = new BufferWriter(buffer);
				writer.writeInt(flhPageId);
				writer.writeInt(scbPageId);
				writer.writeInt(tid);
				writer.writeInt(checkpointFileNumber);
				writer.writeInt(checkpointBytesOffset);
				break;

			case 2:
				reset();
				break;

			default:
				;
		}
	}

	// Share the buffer of other dcb page header with this one
	public void shareBuffer(DcbPageHeader dcbPageHeader) {
		// After this call both headers read and write the same bytes.
		buffer = dcbPageHeader.buffer;
	}
}
