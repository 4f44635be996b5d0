package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;

/**
 * This interface is used to create ranges.
 */
public interface bufferIRangeFactory
{   
    /**
     * Factory method to create buffer range from specified buffer.
     * @param buffer buffer part of which is used to construct new
     * buffer range.
     * @param offset offset of the specified range.
     * @param length length of the range.
     * @return newly created buffer range.
     */
    bufferRange makeRange(byte[] buffer, int offset, int length)
        throws dbexcpException;
}    /* Public Interface End */
