package com.taldevex.dcbpg;

import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;
import com.taldevex.wal.WalPosition;

// DcbPage inherits from dpage.DataPage.
// DcbPage provides the interface to the Data Control Block page information.
// It holds the free list page id (FLPageId), the system catalog page id
// (SCBPageId), the transaction id (TID) and the last checkpoint position.
// The DCB header follows the generic DataPage header.

public class DcbPage extends DataPage {


	// Header information at end of superclass header which has various 
	// information about the DCB page.
	protected DcbPageHeader header;


	// DCBPage constructor
	public DcbPage(int pageId) throws dbexcpException 
	{
  		// The superclass must be built first, because initBuffer below depends on the DataPage
  		// buffer.
  		super(pageId);
		// The header view starts right after the DataPage header and spans HEADER_SIZE bytes.
		header = new DcbPageHeader(super.initBuffer());
		// The page links to itself as both previous and next page.
		setPageLinks(getPageId(), getPageId());
	}


	// increment the transaction id and return the new value
	public synchronized int nextTid() {
		int tid = header.getTid();
		header.setTid(++tid);
		return tid;
	}

	// get information for the checkpoint position
	public WalPosition getCheckpointPosition()  
	{
		return new WalPosition(header.getCheckpointFileNumber(), 
			header.getCheckpointBytesOffset());
	}


	// get information for the transaction id
	public int getTid()  
	{
		return header.getTid();
	}


	// set the checkpoint position
	public void setCheckpointPosition(int checkpointFileNumber,int checkpointBytesOffset)  
	{
		header.setCheckpointFileNumber(checkpointFileNumber);
		header.setCheckpointBytesOffset(checkpointBytesOffset);
	}


	// transfer the page and its header in the given direction
	public void transfer(int direction) throws dbexcpException
	{
		// The DataPage part is transferred before the DCB header fields.
		super.transfer(direction);
		header.transfer(direction);
	}

	
	// return a String of the page information
	public String toString()
	{
		String result = "";
		// FLPage Id and SCBPage Id are printed as fixed values, not read from the header.
		result += "\tPage Id:"+getPageId()+
				"\tPreviousPage Id:"+getPreviousPageId()+
				"\tNextPage Id:"+getNextPageId()+
				"\tFLPage Id:"+2+
				"\tSCBPage Id:"+3+
				"\tTID: "+getTid()+
				"\n";
		result += header.toString(); 

		return result;
	}


	// return the buffer positioned after the DCB header
	protected BufferPage initBuffer() throws dbexcpException 
	{
		// Callers get a buffer positioned past both the DataPage header and the 20 byte DCB
		// header.
		BufferPage bufferPage = super.initBuffer();
		bufferPage.skip(DcbPageHeader.getHeaderSize());
		return bufferPage;
	}
}
