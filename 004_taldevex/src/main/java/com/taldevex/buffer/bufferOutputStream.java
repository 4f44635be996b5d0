package com.taldevex.buffer;

import com.taldevex.cache.cacheManager;

/**
 * Class for writing into a buffer range
 */
public class bufferOutputStream extends bufferStream
{   
    /**
     * Constructor
     * @param buffer the buffer range
     */
    public bufferOutputStream(bufferRange buffer)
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
     * Put a single byte
     * @param val the byte to put
     * @throws NullPointerException if the buffer has null range
     */
    public void putByte(byte val)
        throws NullPointerException
    {
        m_range.putByte(m_position,val);
        // Fixed-width writes advance the position by their size, matching the reads in
        // bufferInputStream.
        m_position = m_position + 1;
    }

    /**
     * Put a single short
     * @param val the short to put
     * @throws NullPointerException if the buffer has null range
     */
    public void putShort(short val)
        throws NullPointerException
    {
        m_range.putShort(m_position,val);
        m_position = m_position + 2;
    }

    /**
     * Put a single int
     * @param val the int to put
     * @throws NullPointerException if the buffer has null range
     */
    public void putInt(int val)
        throws NullPointerException
    {
        m_range.putInt(m_position,val);
        m_position = m_position + 4;
    }

    /**
     * Put a single long
     * @param val the long to put
     * @throws NullPointerException if the buffer has null range
     */
    public void putLong(long val)
        throws NullPointerException
    {
        m_range.putLong(m_position,val);
        m_position = m_position + 8;
    }

    /**
     * Put a single double
     * @param val the double to put
     * @throws NullPointerException if the buffer has null range
     */
    public void putDouble(double val)
        throws NullPointerException
    {
        // Stored as the raw long bits of the double, which getDouble reads back.
        m_range.putLong(m_position, Double.doubleToLongBits(val));
        m_position = m_position + 8;  
    }

    /**
     * Put a single bit

     * @param pos the position at which the bit is to be put
     * @param val the bit to put 
     * @throws NullPointerException if the buffer has null range
     */
    public void putBit(int pos, boolean val)
        throws NullPointerException
    {
        // The position does not move, so bit writes into one byte share the same position.
        m_range.putBit(m_position,pos, val);
    }

    /** 
     * Put a buffer. Puts a bufferRange
     * @param buffer the buffer to put
     * @throws NullPointerException if the buffer has null range
     */
    public void putBuffer(bufferRange buffer)
        throws NullPointerException
    {
        m_range.putBuffer(m_position,buffer);
        m_position = m_position + buffer.getLength();
    }

    /** 
     * Put a buffer with length
     * @param val 	bufferRange to put
     * @throws NullPointerException if the buffer has null range
     */
    public void putBufferWithLength( bufferRange val )
        throws NullPointerException
    {
        // The length must fit in a short. A larger one is cut by the cast and would be misread by
        // getBufferWithLength.
        putVariableShort((short) val.getLength());
        putBuffer( val );
    }

    /**
     * Put a buffer with length
     * Use this method if LEN is NOT known at compile time and it is in Btree
     * @param bufNew 	bufferRange to put
     * @throws NullPointerException if the buffer has null range
     */
    public void putBtreeBufferWithLength(bufferRange bufNew) 
    throws NullPointerException
    {
        // Old media use the plain length prefix. New media let the range choose the layout and
        // report how many bytes it wrote.
        if (!getCacheManager().isNewMedia() )
        {
            putBufferWithLength(bufNew);
            return;
        }
        int varLenStorageSize = m_range.putBufferWithLength(m_position, bufNew);
        m_position += varLenStorageSize;
    }

    /**
     * Put a variable length short
     * @param 	len 			Short to store
     * @throws NullPointerException if the buffer has null range
     */
    public void putVariableShort(short len)
        throws NullPointerException
    {
        // The range returns how many bytes the encoding took, which varies with the value.
        m_position = m_position + m_range.putVariableShort(m_position, len);
    }
    
    /**
     * Obtain reference to cache manager. Find real time cache manager instance
     */
    private cacheManager getCacheManager()
    {
        return cacheManager.getCacheManager();
    }
}
