package com.taldevex.table;

import com.taldevex.buffer.bufferIStructure;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.dbexcp.dbexcpException;

/*
 *
 * Class to represent row header page header data.
 *
 */
class tableRowHeaderPageHdr implements bufferIStructure, cacheConstants
{
	/*
	 * Members
	 */
    private static final int m_sizeofStruct = 12;
    private bufferRange m_range;           // buffer range that maps to data on page.

    //
    // structure members
    //
	private int m_FirstExtentPageId;
	private int m_LastExtentPageId;
	private short m_NumberOfRows;
	/**
	 * The layout is the first and last extent ids (two ints) followed by the row count and last
	 * row number (two shorts): 4 + 4 + 2 + 2 = 12 bytes.
	 */
	private short m_LastRowNumber;

    /*
     * Constructor for tableRowHeaderPageHdr
     */
    public tableRowHeaderPageHdr(byte[] page, int offset) throws dbexcpException
    {
        // The range covers exactly this structure's 12 bytes, starting at offset in the page
        // array.
        m_range = new bufferRange(page, offset, m_sizeofStruct);
    }

    /*
     * Constructor for tableRowHeaderPageHdr
     */
    public tableRowHeaderPageHdr(bufferRange range) throws dbexcpException
    {
		m_range = range.duplicate();
		// Limits the range to this header's 12 bytes, whatever the length of the given range.
		m_range.setLength(m_sizeofStruct);
    }

	/*
	 * Methods
	 */
	/**
	 * Getter method for Variable
	 */
	public int getFirstExtentPageId()
	{
		return m_FirstExtentPageId;
	}
	/**
	 * Setter method for Variable
	 */
	public void putFirstExtentPageId(int FirstExtentPageId)
	{
		// When the first extent page is added, this is set to the same id as the last extent page
		// id.
		m_FirstExtentPageId = FirstExtentPageId;
	}
	/**
	 * Getter method for Variable
	 */
	public int getLastExtentPageId()
	{
		return m_LastExtentPageId;
	}
	/**
	 * Setter method for Variable
	 */
	public void putLastExtentPageId(int LastExtentPageId)
	{
		m_LastExtentPageId = LastExtentPageId;
	}
	/**
	 * Getter method for Variable
	 */
	public short getNumberOfRows()
	{
		return m_NumberOfRows;
	}
	/**
	 * Setter method for Variable
	 */
	public void putNumberOfRows(short NumberOfRows)
	{
		m_NumberOfRows = NumberOfRows;
	}
	/**
	 * Getter method for Variable
	 */
	public short getLastRowNumber()
	{
		return m_LastRowNumber;
	}
	/**
	 * Setter method for Variable
	 */
	public void putLastRowNumber(short LastRowNumber)
	{
		m_LastRowNumber = LastRowNumber;
	}
	
    /*
     * Return sizeof structure in bytes.
     */
    public static int sizeOf()
    {
        return m_sizeofStruct;
    }
 
    /*
     * initialize members.
     */
    public void initialize() throws dbexcpException 
    {
		// An extent id of 0 means no extent pages; tableRowHeaderPage checks for 0 before
		// following the chain.
		m_FirstExtentPageId = 0;
		m_LastExtentPageId = 0;
		m_NumberOfRows = 0;
		m_LastRowNumber = 0;
    }

    /*
     * Return string for fields in tableRowHeaderPageHdr.
     */
    public String toString()     
    {
        String str;

		str  = "tableRowHeaderPageHdr(";
		str += "FirstExtentPageId=" + m_FirstExtentPageId;
		str += ", LastExtentPageId=" + m_LastExtentPageId;
		str += ", NumberOfRows=" + m_NumberOfRows;
		str += ", LastRowNumber=" + m_LastRowNumber;
		str += ")";
		return str;			
	}

    /*
     * Read the structure from the buffer, write it to the buffer or initialize it
     */
    public void synchronizeDataBlock(int how) throws dbexcpException 
    {
		bufferInputStream is;
		bufferOutputStream os;

        // how is 1 to write fields to the page bytes, 0 to read them back and 2 to reset the
        // fields in memory only; any other value does nothing.
        switch (how)
        {
            case 1: /* from struct to bytebuf */
                os = new bufferOutputStream(m_range);
				// The write order must match the read in case 0, or the ids and counts would be
				// swapped when they are loaded.
				os.putInt(m_FirstExtentPageId);
				os.putInt(m_LastExtentPageId);
				os.putShort(m_NumberOfRows);
				os.putShort(m_LastRowNumber);
				os = null;
                break;

            case 0: /* from bytebuf to struct */
                is = new bufferInputStream(m_range);
				m_FirstExtentPageId = is.getInt();
				m_LastExtentPageId = is.getInt();
				m_NumberOfRows = is.getShort();
				m_LastRowNumber = is.getShort();
				is = null;
                break;

            case 2:
                initialize();
                break;

            default:
            	break;
        }
	}
}
