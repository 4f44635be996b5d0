package com.taldevex.table;

import com.taldevex.buffer.bufferIStructure;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.dbexcp.dbexcpException;

/*
 *
 * A class to represent a row header for the tableRowHeaderPage.
 *
 */
class tableRowHeader implements bufferIStructure, cacheConstants
{
	/*
	 * Members
	 */
    private static final int m_sizeofStruct = 6;
    private bufferRange m_range;           // buffer range that maps to data on page.

    //
    // structure members
    //
	private int m_UpdateSequenceNumber;
	/**
	 * Together with the int above this fills the 6 bytes: 4 for the sequence number and 2 for the
	 * field count.
	 */
	private short m_NumberOfFields;
	
    /*
     * Constructor for tableRowHeader
     */
    public tableRowHeader(byte[] page, int offset) throws dbexcpException
    {
        // The range covers exactly this structure's 6 bytes, starting at offset in the page array.
        m_range = new bufferRange(page, offset, m_sizeofStruct);
    }

    /*
     * Constructor for tableRowHeader
     */
    public tableRowHeader(bufferRange range) throws dbexcpException
    {
		m_range = range.duplicate();
		// Limits the range to this structure's 6 bytes, whatever the length of the given range.
		m_range.setLength(m_sizeofStruct);
    }

	/*
	 * Methods
	 */
	/**
	 * Getter method for Variable
	 */
	public int getUpdateSequenceNumber()
	{
		return m_UpdateSequenceNumber;
	}
	/**
	 * Setter method for Variable
	 */
	public void putUpdateSequenceNumber(int UpdateSequenceNumber)
	{
		m_UpdateSequenceNumber = UpdateSequenceNumber;
	}
	/**
	 * Getter method for Variable
	 */
	public short getNumberOfFields()
	{
		return m_NumberOfFields;
	}
	/**
	 * Setter method for Variable
	 */
	public void putNumberOfFields(short NumberOfFields)
	{
		m_NumberOfFields = NumberOfFields;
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
		// Resets only the in-memory fields; the page bytes change only when
		// synchronizeDataBlock(1) writes them.
		m_UpdateSequenceNumber = 0;
		m_NumberOfFields = 0;
    }

    /*
     * Return string for fields in tableRowHeader.
     */
    public String toString()     
    {
        String str;

		str  = "tableRowHeader(";
		str += "UpdateSequenceNumber=" + m_UpdateSequenceNumber;
		str += ", NumberOfFields=" + m_NumberOfFields;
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
        // fields without touching the bytes; any other value does nothing.
        switch (how)
        {
            case 1: /* from struct to bytebuf */
                os = new bufferOutputStream(m_range);
				// The write order must match the read in case 0: the int first, then the short.
				os.putInt(m_UpdateSequenceNumber);
				os.putShort(m_NumberOfFields);
				os = null;
                break;

            case 0: /* from bytebuf to struct */
                is = new bufferInputStream(m_range);
				m_UpdateSequenceNumber = is.getInt();
				m_NumberOfFields = is.getShort();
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
