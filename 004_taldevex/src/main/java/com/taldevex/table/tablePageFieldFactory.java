/*
 * Lets buffer code build a tablePageField over a given offset and length of a byte array.
 */
package com.taldevex.table;

import com.taldevex.buffer.bufferIRangeFactory;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This class provides a factory for creating fields.
 *
 */
class tablePageFieldFactory implements bufferIRangeFactory {
    
    public bufferRange makeRange(byte[] buffer,
				int offset,
				int length) 
	throws NullPointerException, dbexcpException {
	// Each call returns a new field, and any exception from the constructor passes through to the
	// caller.
	return new tablePageField(buffer, offset, length);
    }
}
