package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;

/**
 * This interface is implemented by classes that keep 
 * data of different types in the buffers.
 */
public interface bufferIStructure 
{
    /**
     * Synchronizes the specified block (buffer) of data.
     * @param blockNumber number of the block to sync.
     */
	void synchronizeDataBlock(int blockNumber) throws dbexcpException;
}       /* Public Interface End */
