package com.taldevex.dcbpg;

import com.taldevex.buffer.bufferIStructure;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Five ints form the DCB header. They stay in the fields and reach the buffer only through
 * synchronizeDataBlock.
 */
class dcbpgDCBPageHeader implements bufferIStructure, cacheConstants
{

    /**
    * Stores size of this struct.  This does not include any
    * extra storage after the bytes that hold the struct data members.
    */
    private static final int m_sizeofStruct = 20;

    /**
    * Stores information about the 'struct'.
    */
    private bufferRange m_range;


    /**
    * Stores the first empty page id in the database aka Free List Head page
    */
    private int m_FLHPageId;

    /**
    * Stores the space cont bitmap page id
    */
    private int m_SCBPageId;

    /**
    * Stores the transaction id of this database
    */
    private int m_TID;

    /**
    * Stores the File Number
    */
    private int m_CkPointFileNumber;

    /**
    * Stores the bytes offset
    */
    private int m_CkPointBytesOffset;

    public dcbpgDCBPageHeader(byte[] data, int nOffset)
    	throws dbexcpException
    {
        // Covers exactly 20 bytes of the caller's array starting at nOffset.
        m_range = new bufferRange(data, nOffset, m_sizeofStruct);

    }

    public dcbpgDCBPageHeader(bufferRange range)
    	throws dbexcpException
    {
        // The range is duplicated so that setting its length does not change the caller's range.
        m_range = range.duplicate();
        m_range.setLength(m_sizeofStruct);
    }

    //------------------------------------------
    //
    // METHODS
    //
    //------------------------------------------


    /**
    *
    * @return int
    */
    public int getFLHPageId()
    {
        return m_FLHPageId;
    }

    /**
    *
    * @param FLHPageId
    */
    public void putFLHPageId(int FLHPageId)
    {
        this.m_FLHPageId = FLHPageId;
    }

    /**
    *
    * @return int
    */
    public int getSCBPageId()
    {
        return m_SCBPageId;
    }

    /**
    *
    * @param SCBPageId
    */
    public void putSCBPageId(int SCBPageId)
    {
        this.m_SCBPageId = SCBPageId;
    }

    /**
    *
    * @return int
    */
    public int getTID()
    {
        return m_TID;
    }

    /**
    *
    * @param TID
    */
    public void putTID(int TID)
    {
        this.m_TID = TID;
    }


    /**
    *
    * @return int
    */
    public int getCkPointFileNumber()
    {
        return m_CkPointFileNumber;
    }

    /**
    *
    * @param fileNumber
    */
    public void putCkPointFileNumber(int fileNumber)
    {
        this.m_CkPointFileNumber = fileNumber;
    }

    /**
    *
    * @return int
    */
    public int getCkPointBytesOffset()
    {
        return m_CkPointBytesOffset;
    }

    /**
    *
    * @param bytesOffset
    */
    public void putCkPointBytesOffset(int bytesOffset)
    {
        this.m_CkPointBytesOffset = bytesOffset;
    }


    //------------------------------------------
    //
    // INTERFACE IMPLEMENTATION
    //
    //------------------------------------------

    /**
    * Class level method used to query for the size of the struct.
    *
    * @return int the size of the struct in bytes.
    */
    public static int sizeOf()
    {
        return m_sizeofStruct;
    }

    /**
    * This method is used for creates/initializes
    * a newly allocated Struct.  This method should be called by a
    * 'creational' method.
    */
    public void initialize()
        throws dbexcpException
    {
        // Only resets the fields; the buffer keeps its old bytes until a write operation.
        m_FLHPageId = 0;
        m_SCBPageId = 0;
        m_TID = 0;
        m_CkPointFileNumber = 0;
        m_CkPointBytesOffset = 0;
    }

    /**
    * Used to assist in debug/error message presentation.
    */
    public String toString()
    {
        String strRet = "dcbpgDCBPageHeader(";
        strRet = strRet + "FLHPageId=" + m_FLHPageId;
        strRet = strRet + ", " + "SCBPageId=" + m_SCBPageId;
        strRet = strRet + ", " + "TID=" + m_TID;
        strRet = strRet + ", " + "CkPointFileNumber=" + m_CkPointFileNumber;
        strRet = strRet + ", " + "CkPointBytesOffset=" + m_CkPointBytesOffset;
        strRet = strRet + ")";
        return strRet;
    }


    /**
    * Reads, writes or initializes the struct.
    *
    * @param operation int operation on the data stream
    */
    public void synchronizeDataBlock(int operation)
        throws dbexcpException
    {
        switch (operation)
        {
            // cacheSyncRead reads from the buffer, cacheSyncWrite writes to it and cacheSyncNew resets
            // the fields; any other value does nothing.
            case cacheConstants.cacheSyncRead:
                {
                    //------------------------------------------
                    // Read members from the dataBuffer.
                    //------------------------------------------
                    bufferInputStream strm =
                        new bufferInputStream(m_range);

                    // Read order must match the write order below, and 5 ints must fit in
                    // m_sizeofStruct.
                    m_FLHPageId = strm.getInt();
                    m_SCBPageId = strm.getInt();
                    m_TID = strm.getInt();
                    m_CkPointFileNumber = strm.getInt();
                    m_CkPointBytesOffset = strm.getInt();
                    break;
                }

            case cacheConstants.cacheSyncWrite:
                {
                    //------------------------------------------
                    // Write 'this' to the data stream.
                    //------------------------------------------
                    bufferOutputStream strm =
                        new bufferOutputStream(m_range);

                    // Same field order as the read; changing it corrupts existing databases.
                    strm.putInt(m_FLHPageId);
                	strm.putInt(m_SCBPageId);
                	strm.putInt(m_TID);
                    strm.putInt(m_CkPointFileNumber);
                    strm.putInt(m_CkPointBytesOffset);

                    break;
                }

            case cacheConstants.cacheSyncNew:
                {
                    //------------------------------------------
                    // Call initializer.
                    //------------------------------------------
                    initialize();
                    break;
                }
        }
    }

} // end-dcbpgDCBPageHeader
