package com.taldevex.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

/**
 * This class represents a binary input that reads from a "character based" 
 * data stream. 
 */
public class utilInputStreamFromReader extends InputStream
{
    // Attributes:
    // ************

    // Reader from which this InputStream will read
    //
    private java.io.Reader m_Reader;

    // Member to hold the encoding scheme
    //
    private String m_Encoding;

    // Byte buffer used to store bytes that are read. This can be used by the
    // char-buf based read method and for incomplete byte count reads.
    private byte[] m_ByteBuf;

    /**
     * Index of the next unread byte in m_ByteBuf; when it reaches the length, the buffer is
     * refilled.
     */
    private int m_BytesConsumed;

    // Encoding schemes that are known to be valid.
    private Hashtable m_ValidEncodings;

    // Destination of the writer below; holds the bytes of the current chunk.
    private ByteArrayOutputStream m_ByteOut;

    // Writer that encodes the characters, keeping its encoder state between chunks.
    private OutputStreamWriter m_Writer;


	/**
	 * Closes this InputStream by closing the associated Reader.
	 *
	 * @exception IOException
	 */
    public void close() throws IOException
    {
        m_Reader.close();
    }


    /**
     * Creates an InputStream by wrapping the given Reader without using an
     * encoding. The wrapped Reader is basically the source of data for the
     * byte method read methods. Care must be taken that the data in the given
     * reader is indeed ASCII to make sure all its contents can be read as 
     * bytes. Usage of methods that read character data on this object will 
     * raise a IOException.
     *
     * @param reader reader from where the data from which this InputStream will
     * derive its content.
     */
    public utilInputStreamFromReader(java.io.Reader reader)
    {
        m_Reader = reader;
        m_Encoding = null;
        m_ByteBuf = null;
        m_BytesConsumed = 0;
        // Each instance has its own table, so encoding checks are not shared between streams.
        m_ValidEncodings = new Hashtable();
    }

	
    /**
     * Constructor that takes a java.io.Reader and an encoding scheme.
     *
     * @param reader reader from where the InputStream will obtain its 
     * data
	 * @param encoding encoding scheme to be used
	 * @exception UnsupportedEncodingException if the encoding scheme is not
	 * supported.
     */
    public utilInputStreamFromReader(java.io.Reader reader, String encoding)
						throws UnsupportedEncodingException
    {
        this(reader);
        m_Encoding = encoding;
        // Fails at construction with UnsupportedEncodingException rather than on the first read.
        checkEncoding(m_Encoding);
    }

	
    /**
     * Reads the next byte of data from reader.
     *
     * @return next byte
     * @exception IOException
     */
    public int read() throws IOException
    {
        // With or without an encoding scheme, the byte comes from the same buffer of encoded
        // bytes as the array read.
        if (!fillBuffer()) return (-1);

        // The byte is masked, so values come back in 0..255 as InputStream normally returns.
        return m_ByteBuf[m_BytesConsumed++] & 0xFF;
    }


    /**
     * Read into buffer.
     *
     * @param buf buffer in which to read data
     * @param offset offset into buffer from which to write
     * @param length number of bytes to read out of this into buffer
     * @exception IOException
     */
    public int read(byte[] buf, int offset, int length) throws IOException
    {
       // Both modes go through the byte buffer here, converting with the encoding when one is set.
       if (!fillBuffer())
           return (-1);

       // Returns at most what remains in the current chunk, so a call may return fewer bytes than
       // requested even before end of stream.
       int bytesToRead = Math.min(length, (m_ByteBuf.length - m_BytesConsumed));
       System.arraycopy(m_ByteBuf, m_BytesConsumed, buf, offset, bytesToRead);
       m_BytesConsumed += bytesToRead;
       return bytesToRead;

     }


    /**
     * Read into buffer.
     *
     * @param buf buffer in which to read data
     * @param offset offset into buffer from which to write
     * @param length number of characters to read out of this into buffer
     * @exception IOException
     */
    public int read(char[] buf, int offset, int length) throws IOException
    {
        if (m_Encoding == null)
        {
			// Character reads need an encoding; the single-argument constructor leaves it null.
			throw new IOException("This method is not suitable for data that is not encoded with a supported encoding scheme");
        }
        else
        {
             return m_Reader.read(buf, offset, length);
        }

     }


	// Internal methods:
	
    /**
     * Private method to check whether the given encoding scheme string is
     * valid. If valid, add this encoding scheme to our list of valid encodings
     * so that we will not have to check this encoding scheme again.
     */
	private void checkEncoding(String encoding) throws UnsupportedEncodingException
	{
        if (m_ValidEncodings.get(encoding) != null)
            return;

        // Creating the writer throws UnsupportedEncodingException for an unknown name; it uses
        // m_Encoding, which the constructor sets before calling.
        OutputStreamWriter osw = new OutputStreamWriter(new ByteArrayOutputStream(), m_Encoding);
        try
        {
            osw.close();
        }
        catch (IOException e)
        {}
        m_ValidEncodings.put(encoding, encoding);		
	}


    private boolean fillBuffer() throws IOException
    {
        // Refills only once the previous chunk is fully consumed.
        while (m_ByteBuf == null || (m_ByteBuf.length <= m_BytesConsumed))
        {
            // Allocate a size on the heap for our internal char buffer. This
            // will be used to read characters from the underlying reader.
            // The characters are then converted to bytes by a writer that
            // keeps its encoder state between chunks.
            char[] charBuf = new char[1024]; 
            // Reads up to 1024 characters; a chunk that yields no bytes is refilled again.
            int charsRead = m_Reader.read(charBuf);
            if (charsRead == -1)
                return false;
            
            if (m_Writer == null)
            {
                m_ByteOut = new ByteArrayOutputStream();
                if (m_Encoding == null)
                    m_Writer = new OutputStreamWriter(m_ByteOut);
                else
                    m_Writer = new OutputStreamWriter(m_ByteOut, m_Encoding);
            }
            m_Writer.write(charBuf, 0, charsRead);
            m_Writer.flush();
            m_ByteBuf = m_ByteOut.toByteArray();
            m_ByteOut.reset();

            m_BytesConsumed = 0;
        }
        return true;
    }

}
