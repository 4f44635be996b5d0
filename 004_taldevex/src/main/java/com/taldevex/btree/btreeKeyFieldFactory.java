package com.taldevex.btree;

import com.taldevex.buffer.bufferIRangeFactory;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This factory allows a bufferRange to create a special field. The field in 
 * this case is "btreeKeyField", so that duplicated ranges can be used as
 * btree keys.
 */
class btreeKeyFieldFactory implements bufferIRangeFactory {
	
	/**
	 * Returns a new bufferRange reference.
	 *
	 * @param data the data buffer
	 * @param offset the offset in the buffer of where the field resides
	 * @param length the length of the resulting field
	 */
	public bufferRange makeRange(byte[] data, int offset, int length)
		throws dbexcpException {
		// Each call wraps the caller's buffer at the given offset and length as a key field, so a
		// duplicated range reads the same bytes as btree key storage.
		return new btreeKeyField(data, offset, length);

	}

}
