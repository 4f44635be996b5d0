/*
 * Holds a LOB descriptor, that is its first, last and index page ids and its byte length, as four
 * ints packed into a 16-byte buffer range. The int fields are only a working copy of those bytes:
 * synchronizeDataBlock(0) reads them in, (1) writes them back and (2) zeroes them. Callers must
 * therefore read before using the getters and write after using the putters, or the buffer and the
 * fields disagree.
 */
package com.taldevex.lob;

import com.taldevex.buffer.bufferIStructure;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.cache.cacheConstants;

    class lobField
        implements bufferIStructure,
                   cacheConstants
    {


    /**
     * Four 4-byte ints in field order, so 16 bytes.
     */
    private static final int m_sizeofStruct = 16;
    private bufferRange    m_range;
    private int     m_FirstPageId;
    private int     m_LastPageId;
    private int     m_IndexPageId;
    private int     m_Length;

    public void initialize()
    {
        // Only the fields are zeroed; the buffer keeps its bytes until a write with operation 1.
        m_FirstPageId = 0;
        m_LastPageId = 0;
        m_IndexPageId = 0;
        m_Length = 0;
    }


    /**
     * For debugging.
     */
    public String toString()
    {
        String s = "lobField("
                 + "FirstPageId=" +m_FirstPageId;
        s += ", LastPageId=" +m_LastPageId;
        s += ", IndexPageId=" +m_IndexPageId;
        s += ", Length=" +m_Length;

        s += ")";
        return s;
    }


    public lobField( byte[] a_data, int a_index) throws dbexcpException
    {
        // The struct is the 16 bytes of a_data starting at a_index.
        m_range = new bufferRange(  a_data, a_index, m_sizeofStruct );

    }


    public lobField( bufferRange anrange ) throws dbexcpException
    {
        // The struct spans the first 16 bytes of the range, so any bytes beyond are ignored.
        m_range = anrange.duplicate();
        m_range.setLength(m_sizeofStruct);
    }


    public int getLastPageId()
    {
        return m_LastPageId;
    }


    public void putLastPageId( int anLastPageId)
    {
        m_LastPageId = anLastPageId;
    }


    public static int sizeOf()
    {
        return m_sizeofStruct;
    }


    public int getFirstPageId()
    {
        return m_FirstPageId;
    }


    public void putFirstPageId( int aFirstPageId )
    {
        m_FirstPageId = aFirstPageId;
    }


    public int getIndexPageId()
    {
        return m_IndexPageId;
    }


    public void putIndexPageId( int anIndexPageId)
    {
        m_IndexPageId = anIndexPageId;
    }


    /**
     * 0 reads the fields from the buffer, 1 writes them to the buffer,
     * 2 resets them to zero.
     */
    public void synchronizeDataBlock( int aoperation ) {

        // Cases 0 and 1 must use the same order: first, last, index page id, then length. Any
        // other operation value leaves the fields unchanged.
        switch (aoperation) {
            case 0:
                {
                    bufferInputStream input_stream = new bufferInputStream( m_range );
                    m_FirstPageId = input_stream.getInt();
                    m_LastPageId = input_stream.getInt();
                    m_IndexPageId = input_stream.getInt();
                    m_Length = input_stream.getInt();
                    break;
                }

            case 1:
                {
                    bufferOutputStream output_stream = new bufferOutputStream( m_range );
                    output_stream.putInt( m_FirstPageId );
                    output_stream.putInt( m_LastPageId );
                    output_stream.putInt( m_IndexPageId );
                    output_stream.putInt( m_Length );
                    break;
                }

            case 2:
                {
                    initialize();
                    break;
                }
        }
    }

    public int getLength()
    {
        return m_Length;
    }

    public void putLength(int anLength)
    {
        m_Length = anLength;
    }

}
