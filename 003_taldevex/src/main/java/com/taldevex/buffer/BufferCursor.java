package com.taldevex.buffer;

/**
* This class is superclass for BufferReader and BufferWriter 
* and holds the shared code between the two.
*
*
*/

public abstract class BufferCursor 
{
        /**
         * offset is a byte position relative to the start of buffer. Subclasses advance it after
         * each read or write.
         */
        protected int             offset;
        protected ValueBuffer   buffer;
        private static DefaultBufferRangeFactory sharedPool = new DefaultBufferRangeFactory();

        public BufferCursor(ValueBuffer buf) 
        {
                setBuffer(buf);
        }

        /**
         * Replacing the buffer always rewinds offset to 0.
         */
        public void setBuffer(ValueBuffer buf) 
        {
                buffer = buf;
                offset = 0;
        }

        public ValueBuffer getBuffer() 
        {
                return buffer;
        }
        
        public void resetOffset() 
        {
                offset = 0;
        }
        
            /**
            * reserve is used to ensure a buffer has the size passed
            * by asking the buffer to adjust it's size.
            */
        private void reserve(int n) throws NullPointerException 
        {
                if (n > buffer.getLength()) 
                {
                        throw new NullPointerException();
                }

                buffer.setLength(n);
        }

        public void skipByte() throws NullPointerException 
        {
                skip(1);
        }

        public void skip(int n) throws NullPointerException 
        {
                // n may be negative to move backwards. Nothing here checks the new offset against
                // the buffer length.
                offset += 1 * n;
        }

        public void skipShort() throws NullPointerException 
        {
                offset += 2;
        }

        public void skipInt() throws NullPointerException 
        {
                offset += 4;
        }

        public int remaining() 
        {
                // The result is negative once offset has moved past the end of the buffer.
                return buffer.getLength() - offset;
        }

        public int getOffset() 
        {
                return offset;
        }
}
