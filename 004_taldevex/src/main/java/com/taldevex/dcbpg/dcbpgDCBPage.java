package com.taldevex.dcbpg;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaIDefaults;
import com.taldevex.dpage.dpageDataPage;
import com.taldevex.wal.walLSN;

/**
* The database control block page.
*/
public class dcbpgDCBPage extends dpageDataPage
{

    /**
    * Stores information about the page header (managed object)
    */
    protected dcbpgDCBPageHeader m_DCBHeader;


    /**
    * Constructor
    * @param pageId the pageId to use for this page
    */
    public dcbpgDCBPage(int pageId) throws dbexcpException
    {
        // The base page must be built first, because the header range is taken from its usable
        // range.
        super(pageId);

        // Uses super's range, not the overridden one, so the header sits at the start of the data
        // area and the overridden range starts past it.
        m_DCBHeader = new dcbpgDCBPageHeader(super.getUsableRange());

        // Both arguments are this page's own id.
        initialize(getPageId(), getPageId());
    }


    /**
    *
    * @return int id
    */
    public synchronized int incrementTID()
    {
        // allocate a new TID
        int tid = m_DCBHeader.getTID() + 1;
        // Not atomic on its own; the synchronized modifier keeps two callers from getting the same
        // id. The value wraps to negative after Integer.MAX_VALUE.
        m_DCBHeader.putTID(tid);

        return tid;
    }

    /**
    * get the last checkpoint lsn from the header
    * @return walLSN value
    */
    public walLSN getCheckPointLSN()
    {
        // Builds a new LSN object on each call from the file number and byte offset stored in the
        // header.
        return new walLSN(m_DCBHeader.getCkPointFileNumber(),
                          m_DCBHeader.getCkPointBytesOffset());
    }

    /**
    * get the Transaction ID from the header
    * @return int value
    */
    public int getTID()
    {
        return m_DCBHeader.getTID();
    }

    /**
    * update the last checkpoint lsn
	* @param recoveryFile the file number
	* @param bytesOffset the byte offset
    */
    public void incrementCheckPointLSN(int recoveryFile, int bytesOffset)
    {
		// Replaces the stored position rather than adding to it; the two fields are set separately
		// without locking.
		m_DCBHeader.putCkPointFileNumber(recoveryFile);
		m_DCBHeader.putCkPointBytesOffset(bytesOffset);
    }


    /**
    * Routine to read/write page data.
    */
    public void synchronizeDataBlock(int operation) throws dbexcpException
    {
        // Base page data is synced before the header fields, in the same order for read and write.
        super.synchronizeDataBlock(operation);

        m_DCBHeader.synchronizeDataBlock(operation);
    }

    /**
    * Method to return a string representation of the current object elements
    * @return String
    */
    public String toString()
    {
        StringBuffer strBuffer = new StringBuffer("");

        strBuffer.append("\tPage Id:");
        strBuffer.append(getPageId());

        strBuffer.append("\tPreviousPage Id:");
        strBuffer.append(getPreviousPageId());

        strBuffer.append("\tNextPage Id:");
        strBuffer.append(getNextPageId());

        strBuffer.append("\tFLPage Id:");
        // Prints the fixed default ids, not the values held in the header.
        strBuffer.append(dbgaIDefaults.FLHPageId);

        strBuffer.append("\tSCBPage Id:");
        strBuffer.append(dbgaIDefaults.SCBPageId);

        strBuffer.append("\tTID: ");
        strBuffer.append(getTID());

        return (strBuffer.toString());
    }


    /**
    * return the range in this page that can be written to
    * @return the range in this page that can be written to
    */
    protected bufferRange getUsableRange()
		throws dbexcpException
    {
        // Moves past the header's 20 bytes so callers cannot overwrite it.
        bufferRange range = super.getUsableRange();
        range.seekRelative(dcbpgDCBPageHeader.sizeOf());
        return range;
    }

}
