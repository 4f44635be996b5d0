/*
 * Wraps the given byte array, offset and usage value in a new BTreeBuffer on every call, with no
 * pooling or reuse.
 */
package com.taldevex.btree;

import com.taldevex.buffer.BufferFactory;
import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;

/** Creates btree buffers.
 */

class BTreeBufferFactory
	implements BufferFactory {

	public BufferPage createBuffer(byte[] buf, int offset, int usage)
		throws dbexcpException {
			return new BTreeBuffer(buf,offset,usage);
	}

}
