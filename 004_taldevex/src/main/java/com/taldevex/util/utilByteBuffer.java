/*
 * A growable byte array in which append, insert, shrinkBuf, growBuf and reverse each build a new
 * array of the exact new size, copy into it and replace m_buffer, so each edit costs time in
 * proportion to the buffer's length. An array taken earlier from getBytes keeps the old contents
 * after such an edit. setByte alone writes into the current array in place.
 */
package com.taldevex.util;

public class utilByteBuffer
{
	public byte[] m_buffer = new byte[0];

	public byte[] getBytes()
	{
		return m_buffer;
	}
	public void append(int i)
	{
		// Only the low 8 bits of the int are kept, so 300 is stored as 44.
		append((byte)i);
	}
	public void append(byte b)
	{
		byte[] newbuf = new byte[m_buffer.length + 1];
		// copy old buffer
		System.arraycopy(m_buffer, 0, newbuf, 0, m_buffer.length);
		// copy new bytes
		newbuf[m_buffer.length] = b;
		// store new buffer
		m_buffer = newbuf;
	}
	public void append(byte[] b)
	{
		byte[] newbuf = new byte[m_buffer.length + b.length];
		// copy old buffer
		System.arraycopy(m_buffer, 0, newbuf, 0, m_buffer.length);
		// copy new bytes
		System.arraycopy(b, 0, newbuf, m_buffer.length, b.length);
		// store new buffer
		m_buffer = newbuf;
	}
	public void shrinkBuf(int bytes)
	{
		// Bytes are dropped from the end; a count above the length gives a negative size and
		// throws.
		byte[] newBuf = new byte[m_buffer.length - bytes];
		System.arraycopy(m_buffer, 0, newBuf, 0, newBuf.length);
		m_buffer = newBuf;
	}
	// enlarge the buffer by the given number of zero bytes at the end
	public void growBuf(int bytes)
	{
		byte[] newBuf = new byte[m_buffer.length + bytes];
		System.arraycopy(m_buffer, 0, newBuf, 0, m_buffer.length);
		m_buffer = newBuf;
	}
	public int getLength()
	{
		return m_buffer.length;
	}
	public byte[] mid(int iStart, int iBytes)
	{
		// A range that runs past the end throws instead of being padded.
		byte[] ret = new byte[iBytes];
		System.arraycopy(m_buffer, iStart, ret, 0, iBytes);
		return ret;
	}
	public byte[] mid(int iStart)
	{
		// For A,B,C and iStart 1 this yields B,C.
		return mid(iStart, m_buffer.length - iStart);
	}
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < m_buffer.length; i++)
		{
			if (i > 0) buf.append(", ");
			// Bytes print as signed decimals, so 'A' shows as 65 and 0xFF as -1.
			buf.append(m_buffer[i]);
		}
		return buf.toString();
	}
    public void insert(int position, int iByte)
    {
		insert(position, (byte)iByte);
    }
    public void insert(int position, byte byt)
	{
		byte[] newBuf = new byte[m_buffer.length + 1];
		// position may run from 0 to the length, where the length itself appends; the tail moves
		// one place right.
		System.arraycopy(m_buffer, 0, newBuf, 0, position);
		newBuf[position] = byt;
		System.arraycopy(m_buffer, position, newBuf, position + 1, m_buffer.length - position);
		m_buffer = newBuf;
	}
	public void insert(int position, byte[] bytes)
	{
		byte[] newBuf = new byte[m_buffer.length + bytes.length];
		System.arraycopy(m_buffer, 0, newBuf, 0, position);
		System.arraycopy(bytes, 0, newBuf, position, bytes.length);
		System.arraycopy(m_buffer, position, newBuf, position + bytes.length, m_buffer.length - position);
		m_buffer = newBuf;
	}
	// reverse the buffer
	public void reverse()
	{
		byte[] newBuf = new byte[m_buffer.length];
		for (int i = 0; i < m_buffer.length; i++)
		{
			// Index i takes its mirror, so for length 3 the order 0,1,2 reads from 2,1,0.
			newBuf[i] = m_buffer[m_buffer.length - i - 1];
		}
		m_buffer = null;
		m_buffer = newBuf;
	}
    public byte getByte(int position)
    {
        return m_buffer[position];
    }
    public byte setByte(int position, int iByte)
    {
        return setByte(position, (byte)iByte);
    }
    public byte setByte(int position, byte byt)
    {
        // The previous byte is handed back to the caller.
        byte tmp = m_buffer[position];
        m_buffer[position] = byt;
        return tmp;
    }

	public static void main(String[] args)
	{
		utilByteBuffer buf = new utilByteBuffer();
		buf.append((byte)'A');
		buf.append((byte)'B');
		buf.append((byte)'C');
		
		utilByteBuffer buf2 = new utilByteBuffer();
		buf2.append(buf.getBytes());
		System.out.println(buf2);
		
		buf2 = new utilByteBuffer();
		buf2.insert(0, buf.getBytes());
		System.out.println(buf2);

		// Prepending C, then B, then A turns A,B,C into A,B,C,A,B,C, printed as 65, 66, 67, 65,
		// 66, 67.
		buf.insert(0, (byte)'C');
		buf.insert(0, (byte)'B');
		buf.insert(0, (byte)'A');
		
		System.out.println(buf);
		byte[] array = null;
	}
};
