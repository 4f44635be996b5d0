package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;

/**
 * This class is the factory for creating plain bufferRange objects.
 */  
public class bufferRangeFactory 
    implements bufferIRangeFactory{
    public bufferRange makeRange(byte[] data, int offset, int length)
        throws dbexcpException {
        // Wraps the given array without copying, so the result shares storage with the caller.
        return new bufferRange(data, offset, length);
    }
}
