/*
 * Reads values one after another from a BufferPage: each read calls the page's big-endian getter
 * at the current position, then moves position past the bytes it consumed. Ranges come back as
 * views over the same bytes, not copies. Two length-prefixed range formats exist, and
 * readCompactRange picks one from the cache manager's isNewMedia setting, so data must be read
 * under the same setting BufferWriter used to write it.
 */
package com.taldevex.buffer;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;

/**
 * A BufferReader extends the BufferCursor class to provide sequential 
 * read access to the underlying buffer. It supports retrieval of 
 * primitive types as well as variable-width data types.
 *
 */


public class BufferReader extends BufferCursor
{
    public BufferReader(BufferPage buffer)
    {
        super(buffer);
    }

    public void setBuffer(BufferPage buffer)
    {
        super.setBuffer(buffer);
    }


    public byte readByte()
        throws NullPointerException
    {
        byte b = getBuffer().getByte(position);
        position += 1;
        return b;
    }



    public short readShort()
        throws NullPointerException
    {
        short s = getBuffer().getShort(position);
        position += 2;
        return s;
    }



    public int readInt()
        throws NullPointerException
    {
        int i = getBuffer().getInt(position);
        position += 4;
        return i;
    }



    public long readLong()
        throws NullPointerException
    {
        long l = getBuffer().getLong(position);
        position += 8;
        return l;
    }



    public double  readDouble()
        throws NullPointerException
    {
        double d = 
            Double.longBitsToDouble(getBuffer().getLong(position));
        position += 8;
        return d;
    }



    /**
     * Reads a bit of the byte at the current position without moving position, so several bits of
     * one byte can be read before a skipByte.
     */
    public boolean readBit(int bit)
        throws NullPointerException
    {
        return getBuffer().getBit(position, bit);
    }



    public BufferPage readRange(int length)
        throws dbexcpException
    {
        BufferPage br = getBuffer().subRange(position, length);
        position += length;
        return br;
    }



    public BufferPage readPrefixedRange()
        throws dbexcpException
    {
        return readRange(readLength());
    }



    public BufferPage readCompactRange()
        throws dbexcpException
    {
        // On old media the prefix holds the plain length. On new media it holds length plus one,
        // and zero means NULL. encodedLength counts both prefix and body, so a 200-byte range
        // moves position by 2+200.
        if (!getCache().isNewMedia()) {
            return readPrefixedRange();
        }
        BufferPage br = getBuffer().getVarRange(position);
        int length = br.encodedLength();
        position += length;
        return br;
    }



    public short readLength()
        throws NullPointerException
    {
        short length = getBuffer().getVarShort(position);
        position += BufferPage.varLength(length);
        return length;
    }

    private cacheManager getCache()
    {
        return cacheManager.getCacheManager();
    }

}
