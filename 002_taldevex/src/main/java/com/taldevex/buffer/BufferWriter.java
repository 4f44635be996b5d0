/*
 * Writes values one after another into a BufferPage: each write calls the page's big-endian setter
 * at the current position, then moves position past the bytes written. The caller must make the
 * page large enough, since no bounds are checked here. This class mirrors BufferReader, and both
 * choose the compact-range format from the same cache manager setting.
 */
package com.taldevex.buffer;

import com.taldevex.cache.cacheManager;

/**
 * A BufferWriter extends the BufferCursor class to provide 
 * sequential write access to the underlying buffer.
 *
 */


public class BufferWriter extends BufferCursor
{
    public BufferWriter(BufferPage br)
    {
        super(br);
    }



    public void setBuffer(BufferPage buffer)
    {
        super.setBuffer(buffer);
    }



    public void writeByte(byte value)
        throws NullPointerException
    {
        buffer.setByte(position, value);
        position += 1;
    }



    public void writeShort(short value)
        throws NullPointerException
    {
        buffer.setShort(position, value);
        position += 2;
    }



    public void writeInt(int value)
        throws NullPointerException
    {
        buffer.setInt(position, value);
        position += 4;
    }



    public void writeLong(long value)
        throws NullPointerException
    {
        buffer.setLong(position, value);
        position += 8;
    }



    public void writeDouble(double value)
        throws NullPointerException
    {
        buffer.setLong(position, Double.doubleToLongBits(value));
        position += 8;
    }



    public void writeBit(int bit, boolean value)
        throws NullPointerException
    {
        // Sets one bit of the byte at the current position without moving position.
        buffer.setBit(position, bit, value);
    }



    public void writeRange(BufferPage range)
        throws NullPointerException
    {
        buffer.setRange(position, range);
        position += range.getLength();
    }



    public void writePrefixedRange(BufferPage range)
        throws NullPointerException
    {
        writeVarShort((short) range.getLength());
        writeRange(range);
    }



    public void writeCompactRange(BufferPage range)
        throws NullPointerException
    {
        // Without new media the prefix is the plain length. With new media, writeVarRange stores
        // length plus one (or a single zero for a NULL range) and returns the total bytes written,
        // so a 100-byte range takes 1+100.
        if (!getCache().isNewMedia()) {
            writePrefixedRange(range);
        }
        else {
            position += buffer.writeVarRange(position, range);
        }
    }



    public void writeVarShort(short value)
        throws NullPointerException
    {
        // Moves position by the one or two bytes used; values below 128 take one byte.
        position += buffer.writeVarShort(position, value);
    }

    private cacheManager getCache()
    {
        return cacheManager.getCacheManager();
    }

}
