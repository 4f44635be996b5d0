package com.taldevex.buffer;

/** 
 * The Buffer* classes encapsulate different access patterns to BufferPages
 * in a consistent manner. A BufferCursor wraps a BufferPage, providing
 * sequential access to the data in the buffer.
 *
 * Each instance of this class maintains it's own position in the buffer;
 * subclasses encode or decode primitive types and specialized data
 * types such as BufferPages.
 *
 */



public abstract class BufferCursor
{
    /** The buffer to access. */
    protected BufferPage buffer;

    /** The current position within the buffer. */
    protected int position;

    /** The default factory for BufferPages. */
    static private DefaultRangeFactory rangeFactory = 
        new DefaultRangeFactory();



    public BufferCursor(BufferPage buffer)
    {
        setBuffer(buffer);
    }



    public void setBuffer(BufferPage buffer)
    {
        // Changing the buffer always rewinds the position to zero.
        this.buffer = buffer;
        position = 0;
    }



    public BufferPage getBuffer()
    {
        return buffer;
    }



    public void reset()
    {
        position = 0;
    }



    private void setLimit(int limit)
        throws NullPointerException
    {
        if (limit > buffer.getLength()) {
            throw new NullPointerException();
        }
        buffer.setLength(limit);
    }



    public void skipByte()
        throws NullPointerException
    {
        skip(1);
    }



    public void skip(int bytes)
        throws NullPointerException
    {
        // Nothing checks this against the buffer length, so the position may pass the end.
        position += 1 * bytes;
    }



    public void skipShort()
        throws NullPointerException
    {
        // Two bytes, matching what readShort and writeShort consume.
        position += 2;
    }



    public void skipInt()
        throws NullPointerException
    {
        position += 4;
    }


    public int remaining()
    {
        // Negative once the position has been moved past the length.
        return buffer.getLength() - position;
    }

    public int getPosition()
    {
        return position;
    }

}
