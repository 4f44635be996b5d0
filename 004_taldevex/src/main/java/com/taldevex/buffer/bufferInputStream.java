package com.taldevex.buffer;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Class for reading from a buffer range
 */
public class bufferInputStream extends bufferStream
{   
    /**
     * Constructor
     * @param buffer the buffer range
     */
    public bufferInputStream(bufferRange buffer)
    {
        super(buffer);
    }

    /**
     *
     * @param buff the buffer
     */
    public void init(bufferRange buff)
    {
        super.init(buff);
    }

    /**
     * Get a single byte
     * @return the byte
     * @throws NullPointerException If the buffer range is null
     */
    public byte getByte()
        throws NullPointerException
    {
        byte val;

        val = getBufferRange().getByte(m_position);
        // Fixed-width reads advance the position by their size: 1, 2, 4 or 8 bytes.
        m_position = m_position + 1;

        return val;
    }

    /**
     * Get a short
     * @return the short
     * @throws NullPointerException If the buffer range is null
     */
    public short getShort()
        throws NullPointerException
    {
        short val;

        val = getBufferRange().getShort(m_position);
        m_position = m_position + 2;

        return val;
    }

    /**
     * Get a int
     * @return the int
     * @throws NullPointerException If the buffer range is null
     */
    public int getInt()
        throws NullPointerException
    {
        int val;

        val = getBufferRange().getInt(m_position);
        m_position = m_position + 4;

        return val;
    }

    /**
     * Get a long
     * @return the long
     * @throws NullPointerException If the buffer range is null
     */
    public long getLong()
        throws NullPointerException
    {
        long   val;

        val = getBufferRange().getLong(m_position);
        m_position = m_position + 8;

        return val;
    }

    /**
     * Get a double
     * @return the double
     * @throws NullPointerException If the buffer range is null
     */
    public double getDouble()
        throws NullPointerException
    {
        double val;

        // The 8 bytes are the raw long bits of the double, as putDouble writes them.
        val = Double.longBitsToDouble(getBufferRange().getLong(m_position));
        m_position = m_position + 8;

        return val;
    }

    /**
     * Get a single bit in the position specified
     * @param pos the bit position
     * @return the bit requested
     * @throws NullPointerException If the buffer range is null
     */
    public boolean getBit(int pos)
        throws NullPointerException
    {
        // The position does not move, so several bits of one byte are read at the same position.
        return getBufferRange().getBit(m_position, pos);
    }

    /**
     * Get a buffer of len length
     * @param 	len 	The length of the buffer to get
     * @return	The buffer range
     * @throws 	dbexcpException If len is negative or If len is greater than the buffer length
     */
    public bufferRange getBuffer(int len)
		throws dbexcpException
    {
        bufferRange val;

        val = getBufferRange().getBuffer(m_position, len);
		// The position advances only after the read returns. A failed read leaves it unchanged.
		m_position = m_position + len;
        return val;
    }

    /**
     * Get a buffer with length
     * Use this method if LEN is NOT known at compile time
     * @return	The buffer range
     * @throws 	dbexcpException If len is negative or If len is greater than the buffer length
     */
    public bufferRange getBufferWithLength()
        throws dbexcpException
	{
		// Layout: a variable short length, then that many bytes, as putBufferWithLength writes.
		return getBuffer(getVariableShort());
	}

    /**
     * Get a buffer with length
     * Use this method if LEN is NOT known at compile time and it is in Btree
     * @return	The buffer range
     * @throws 	dbexcpException If len is negative or If len is greater than the buffer length
     */
    public bufferRange getBtreeBufferWithLength() throws dbexcpException
    {
        // The layout depends on isNewMedia(). Reader and writer must see the same setting, or the
        // length prefix is misread.
        if (!getCacheManager().isNewMedia() )
            return getBufferWithLength();

		bufferRange bufNew = getBufferRange().getBufferWithLength(m_position);
		int varLenStorageSize = bufNew.getVarLenStorageSize();
		// Advance by the bytes the stored value occupies, as the returned range reports them.
		m_position = m_position + varLenStorageSize;
		return bufNew;
    }

    /**
     * Get a variable length short
     * @return	The short
     * @throws NullPointerException If the buffer range is null
     */
    public short getVariableShort()
		throws NullPointerException
    {
		short len_value;

		len_value = getBufferRange().getVariableShort(m_position);
        // The encoded width depends on the value, so the advance is computed from the value just
        // read.
        m_position = m_position + getBufferRange().sizeofVariableShort(len_value);

        return len_value;
    }
    /**
     * Obtain reference to cache manager. Find real time cache manager instance
     */
    private cacheManager getCacheManager()
    {
        return cacheManager.getCacheManager();
    }
}
