package com.taldevex.util;

/**
 * Reusable variable-length byte buffer to encapsulate the basic byte array functionality.
 */
public final class utilByteBuffer
{
    /**
     * Holds capacity bytes, but only the first length of them are content. Because the field is
     * public, callers that write to it directly must stay within length.
     */
    public byte[] m_buffer = new byte[BLOCK_SIZE];
    private int capacity;
    private int length = 0;

    private static final int BLOCK_SIZE = 100;

    /**
     * Default constructor.
     */
    public utilByteBuffer() {
        capacity = BLOCK_SIZE;
    }

    /**
     * Append an <code>int</code> value.
     *
     * @param value The <code>int</code> to append.
     */
    public void append(int value) {
        // Only the low 8 bits are kept, e.g. 300 is stored as 44 and 255 as -1.
        append((byte)value);
    }

    /**
     * Append a <code>byte</code> value.
     *
     * @param value The <code>byte</code> to append.
     */
    public void append(byte value) {
        // A full buffer grows by one block of 100. Only the first length bytes are copied into the
        // new array.
        if (capacity < length + 1) {
            byte[] buf = new byte[capacity+BLOCK_SIZE];
            capacity += BLOCK_SIZE;
            System.arraycopy(m_buffer, 0, buf, 0, length);
            buf[length++] = value;
            m_buffer = buf;
        }
        else {
            m_buffer[length++] = value;
        }
    }

    /**
     * Append a byte array.
     *
     * @param value The byte array to append.
     */
    public void append(byte[] value) {
        if (capacity < length + value.length) {
            // Adds value.length/100 + 1 blocks, which is always more than value.length, e.g. 250
            // bytes adds 3 blocks (300 bytes).
            int blocks = (value.length/BLOCK_SIZE) + 1;
            byte[] buf = new byte[capacity+(BLOCK_SIZE*blocks)];
            capacity += BLOCK_SIZE*blocks;
            System.arraycopy(m_buffer, 0, buf, 0, length);
            System.arraycopy(value, 0, buf, length, value.length);
            m_buffer = buf;
            length += value.length;
        }
        else {
            System.arraycopy(value, 0, m_buffer, length, value.length);
            length += value.length;
        }
    }

    /**
     * Insert an <code>int</code> value at an index.
     *
     * @param index The index to insert the value.
     * @param value The <code>int</code> value to insert.
     */
    public void insert(int index, int value) {
        insert(index, (byte)value);
    }

    /**
     * Insert a <code>byte</code> value at an index.
     *
     * @param index The index to insert the value.
     * @param value The <code>byte</code> value to insert.
     */
    public void insert(int index, byte value) {
        // Grows by one block exactly as append(byte) does. index must be between 0 and length.
        if (capacity < length + 1) {
            byte[] buf = new byte[capacity+BLOCK_SIZE];
            capacity += BLOCK_SIZE;
            System.arraycopy(m_buffer, 0, buf, 0, index);
            buf[index] = value;
            System.arraycopy(m_buffer, index, buf, index+1, length-index);
            m_buffer = buf;
            ++length;
        }
        else {
            // shift existing bytes down
            for (int i = length; i > index; --i) {
                // Runs from the end toward index so each byte is moved before it is overwritten.
                m_buffer[i] = m_buffer[i-1];
            }
            m_buffer[index] = value;
            ++length;
        }
    }

    /**
     * Insert a byte array at an index.
     *
     * @param index The index to insert the array.
     * @param value The byte array value to insert.
     */
    public void insert(int index, byte[] value) {
        byte[] buf;
        // Growth uses the same block rule as append(byte[]). index must be between 0 and length.
        if (capacity < length + value.length) {
            // calculate extra blocks needed
            int blocks = (value.length/BLOCK_SIZE) + 1;
            buf = new byte[capacity+(BLOCK_SIZE*blocks)];
            capacity += BLOCK_SIZE*blocks;
        }
        else {
            // A fresh array is used even when the bytes fit, so the three copies below never read
            // bytes they have already overwritten.
            buf = new byte[capacity];
        }
        // copy the bytes before the insertion point
        System.arraycopy(m_buffer, 0, buf, 0, index);
        // insert the new bytes
        System.arraycopy(value, 0, buf, index, value.length);
        // copy remaining bytes after index
        System.arraycopy(m_buffer, index, buf, index+value.length, length-index);
        m_buffer = buf;
        length += value.length;
    }

    /**
    * Grows the buffer so that at least <code>delta</code> more bytes fit,
    * if they do not fit into its currently reserved size.
    */
    public void growBuf(int delta) {
        // Returns only when delta is strictly below the free space; an exact fit still adds
        // blocks.
        if (delta < capacity - length) {
            return;
        }
        // Blocks are counted from delta alone, e.g. delta 150 adds 200 bytes to capacity.
        int blocks = (delta/BLOCK_SIZE) + 1;
        byte[] buf = new byte[capacity+(BLOCK_SIZE*blocks)];
        capacity += BLOCK_SIZE*blocks;
        System.arraycopy(m_buffer, 0, buf, 0, length);
        m_buffer = buf;
    }

    /**
     * Shrink the <code>utilByteBuffer</code> to the specified argument.
     *
     * @param newLen The new length of the buffer.
     */
    public void shrinkBuf(int newLen) {
            // Only the logical length changes. The array and capacity stay, so later appends
            // overwrite the dropped bytes.
            length = newLen;
    }

    /**
    * Gets the current length of the buffer.
    */
    public int getLength() {
        return length;
    }

    /**
    * Gets the byte array from the buffer.
    */
    public byte[] getBytes() {
        // Returns a copy of exactly length bytes; later changes to the buffer do not affect it.
        byte[] buf = new byte[length];
        System.arraycopy(m_buffer, 0, buf, 0, length);
        return buf;
    }

    /**
     * Gets the byte at the specified index in the buffer.
     *
     * @param index The index of the byte to return.
     * @return The byte at the specified index in the buffer.
     */
    public byte getByte(int index) {
        // Reads the array directly, so an index between length and capacity returns leftover bytes
        // without an error.
        return m_buffer[index];
    }

    /**
     * Sets the byte at the specified index in the buffer.
     *
     * @param index The index of the byte to set.
     * @param value The <code>int</code> value to set.
     * @return <code>old</code> byte at the specified index in the buffer.
     */
    public byte setByte(int index, int value) {
        return setByte(index, (byte)value);
    }

    /**
     * Sets the byte at the specified index in the buffer.
     *
     * @param index The index of the byte to set.
     * @param value The <code>byte</code> value to set.
     * @return <code>old</code> byte at the specified index in the buffer.
     */
    public byte setByte(int index, byte value) {
        byte old = m_buffer[index];
        m_buffer[index] = value;
        return old;
    }

    /**
     * Return a middle byte array using specified index and length.
     *
     * @param index The start index to extract array.
     * @param length The length.
     * @return The middle byte array.
     */
    public byte[] mid(int index, int length) {
        byte[] buf = new byte[length];
        System.arraycopy(m_buffer, index, buf, 0, length);
        return buf;
    }

    /**
     * Return a middle byte array using specified index and default length.
     *
     * @param index The start index to extract array.
     * @return The middle byte array.
     */
    public byte[] mid(int index) {
        // Returns everything from index up to length.
        return mid(index, (length-index));
    }

    /**
     * Reverse the content of the buffer.
     */
    public void reverse() {
        // The reversed copy keeps the same capacity and length.
        byte[] buf = new byte[capacity];
        for (int i = 0; i < length; ++i) {
            buf[i] = m_buffer[(length-i)-1];
        }
        m_buffer = buf;
    }

    /**
     * Return the buffer content as <code>String</code>.
     *
     * @return The content of the buffer in <code>String</code> format.
     */
    public String toString() {
        // Bytes print as signed decimals separated by ", ", e.g. "65, 66, 67". An empty buffer
        // gives "".
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; ++i) {
            if (i > 0) {
                sb.append(", ");
            }
            sb.append(m_buffer[i]);
        }
        return sb.toString();
    }

    /**
     * Builds the same three bytes by append, by array append and by insert at 0. Each line prints
     * "65, 66, 67".
     */
    public static void main(String[] args) {
        utilByteBuffer ua = null;
        utilByteBuffer ub = null;
        utilByteBuffer uc = null;

        ua = new utilByteBuffer();
        ua.append((byte)65);
        ua.append((byte)66);
        ua.append((byte)67);
        ub = new utilByteBuffer();
        ub.append(ua.getBytes());
        System.out.println(ub);

        uc = new utilByteBuffer();
        uc.insert(0, ua.getBytes());
        System.out.println(uc);

        ua.insert(0, (byte)67);
        ua.insert(0, (byte)66);
        ua.insert(0, (byte)65);
        System.out.println(ua);

        ua = null;
        ub = null;
        uc = null;
    }

}
