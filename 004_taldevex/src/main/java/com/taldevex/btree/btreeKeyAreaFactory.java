/*
 * Builds btreeKeyArea ranges over a byte array, for callers that create ranges through
 * bufferIRangeFactory.
 */
package com.taldevex.btree;

import com.taldevex.buffer.bufferIRangeFactory;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

class btreeKeyAreaFactory implements bufferIRangeFactory
	{	
	public bufferRange makeRange(byte[] buf, int offset, int len) throws dbexcpException
		{
		return new btreeKeyArea(buf,offset,len);
		}
	}
