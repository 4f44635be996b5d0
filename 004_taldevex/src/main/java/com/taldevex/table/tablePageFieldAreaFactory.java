/*
 * Creates a tablePageFieldArea over the given byte range, so buffer code that uses this factory
 * gets field areas whose row and field maps start out empty.
 */
package com.taldevex.table;

import com.taldevex.buffer.bufferIRangeFactory;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Range factory to create tablePageFieldArea
*/
class tablePageFieldAreaFactory implements bufferIRangeFactory {

	public bufferRange makeRange(
      byte[]         buf,
      int            offset,
      int            length)

      throws dbexcpException {

		return new tablePageFieldArea(buf, offset, length);
	}
}
