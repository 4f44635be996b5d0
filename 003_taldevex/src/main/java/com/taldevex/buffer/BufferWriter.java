/*
 * Writes typed values one after another into a ValueBuffer at the cursor's offset, moving it
 * forward by each value's width so that BufferReader can read them back in the same order.
 * writeBoolean sets a bit without moving the offset. writeField picks a nested or a
 * length-prefixed encoding using the cache manager's isNewMedia flag.
 */
package com.taldevex.buffer;

import com.taldevex.cache.cacheManager;

/**
* This class is used to write Buffer by pointing into a buffer at a 
* given offset. 
*/

public class BufferWriter extends BufferCursor 
{

    public BufferWriter(ValueBuffer val)
    {
            super(val);
    }

    public void setBuffer(ValueBuffer buf) 
    {
            super.setBuffer(buf);
    }

    public void writeByte(byte b) throws NullPointerException 
    {
        buffer.setByte(offset, b);
        offset += 1;    
    }

    public void writeShort(short s) throws NullPointerException 
    {
        buffer.setShort(offset, s);
        offset += 2;
    }

    public void writeInt(int r) throws NullPointerException 
    {
        buffer.setInt(offset, r);
        offset += 4;
    }

    public void writeLong(long q) throws NullPointerException 
    {
        buffer.setLong(offset, q);
        offset += 8;
    }

    public void writeDouble(double d) throws NullPointerException 
    {
        // The double is stored as its raw long bits, so readDouble can restore the exact value.
        buffer.setLong(offset, Double.doubleToLongBits(d));
        offset += 8;
    }

    public void writeBoolean(int index, boolean flag) throws NullPointerException 
    {
        // The offset stays put, so several bits can be set at the same position.
        buffer.setBit(offset, index, flag);
    }

    public void writeBuffer(ValueBuffer r) throws NullPointerException 
    {

        buffer.setRange(offset, r);
        // The offset advances by the length of the source buffer, so the next write lands directly
        // after the copied bytes.
        offset += r.getLength();
    }

    public void writeSizedBuffer(ValueBuffer r) throws NullPointerException 
    {
        // The compact length goes first, in the form that readVarLength decodes, then the bytes
        // themselves.
        writeVarLength((short)r.getLength());
        writeBuffer(r);
    }

    public void writeField(ValueBuffer r) throws NullPointerException 
    {
        if (activeCacheManager().isNewMedia()) 
        {
            // writeNested returns the number of bytes it used, so the offset moves by the encoded
            // size rather than by r's length.
            int sz = buffer.writeNested(offset, r);
            offset += sz;
        } 
        else 
        {
            writeSizedBuffer(r);
        }
    }

    public void writeVarLength(short length) throws NullPointerException 
    {
        // writeCompactShort reports the width of the encoding it chose, and that width varies with
        // the value.
        int sz = buffer.writeCompactShort(offset, length);
        offset += sz;
        
    }
    
    private cacheManager activeCacheManager()
    {
        return cacheManager.getCacheManager();
    }    
}
