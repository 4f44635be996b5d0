/*
 * Reads typed values one after another from a ValueBuffer, starting at the offset held in
 * BufferCursor and moving it past each value: 1 byte for a byte, 2 for a short, 4 for an int, 8
 * for a long or double, the same widths BufferWriter uses. readBit is the one read that leaves the
 * offset where it is. Fields come in one of two encodings chosen by the cache manager's isNewMedia
 * flag: a nested range that reports its own encoded size, or a compact length prefix followed by
 * that many bytes.
 */
package com.taldevex.buffer;

import com.taldevex.cache.cacheManager;
import com.taldevex.dbexcp.dbexcpException;

/**
* This class is a pointer into a buffer that
* permit objects to be read.
*
*/
public class BufferReader extends BufferCursor 
{

    public BufferReader(ValueBuffer buffer)
    {
            super(buffer);
    }

    public void setBuffer(ValueBuffer buffer) 
    {
            super.setBuffer(buffer);
    }

    public byte readByte() throws NullPointerException 
    {
            byte result = getBuffer().getByte(offset);
            offset += 1;
            return result;
    }

    public short readShort() throws NullPointerException 
    {
            short result = getBuffer().getShort(offset);
            offset += 2;
            return result;
    }

    public int readInt() throws NullPointerException 
    {
            int result = getBuffer().getInt(offset);
            offset += 4;
            return result;
    }

    public long readLong() throws NullPointerException 
    {
            long result = getBuffer().getLong(offset);
            offset += 8;
            return result;
    }

    public double readDouble() throws NullPointerException 
    {
            // The double is stored as its raw 8-byte long bit pattern, so converting with
            // longBitsToDouble gives back exactly the value that writeDouble stored.
            double result = 
                    Double.longBitsToDouble(getBuffer().getLong(offset));
            offset += 8;
            return result;
    }

    public boolean readBit(int n) throws NullPointerException 
    {
            // The offset is not advanced, so repeated calls with different n all read at the same
            // position.
            return getBuffer().getBit(offset, n);
    }

    public ValueBuffer readBuffer(int length) throws dbexcpException 
    {
            ValueBuffer result = getBuffer().subRange(offset, length);
            offset += length;
            return result;
    }

    public ValueBuffer readSizedBuffer() throws dbexcpException 
    {
            // The compact length prefix is decoded first, which moves the offset past the prefix,
            // and then that many following bytes are returned as a subrange.
            short length = readVarLength();
            return readBuffer(length);
    }

    public ValueBuffer readField() throws dbexcpException 
    {
            // The same isNewMedia flag selects the encoding in BufferWriter.writeField, so data
            // must be read back under the setting it was written with, or field lengths would be
            // decoded from the wrong bytes.
            if (activeCacheManager().isNewMedia()) 
            {
                    ValueBuffer f = getBuffer().getNestedRange(offset);
                    int       sz = f.encodedSize();
                    offset += sz;
                    return f;
            } 
            else 
            {
                    return readSizedBuffer();
            }
    }

    public short readVarLength() throws NullPointerException 
    {
            short result = getBuffer().getCompactShort(offset);
            // The advance is the encoded width that sizeOfLength derives from the decoded value,
            // not a fixed 2 bytes.
            offset += getBuffer().sizeOfLength(result);
            return result;
    }
    
    private cacheManager activeCacheManager()
    {
        return cacheManager.getCacheManager();
    }    
}
