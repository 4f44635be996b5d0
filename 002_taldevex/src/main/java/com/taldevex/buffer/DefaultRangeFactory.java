package com.taldevex.buffer;

import com.taldevex.dbexcp.dbexcpException;

/**
 * This factory class creates instances of the default BufferPage class.
 * It is used for encapsulated creation of default BufferPage instances.
 */

public class DefaultRangeFactory implements BufferFactory {

    /**
     * Instantiate the default BufferPage class with the specified data.
     */
    public BufferPage createRange(byte[] data, int offset, int length)
        throws dbexcpException {
        // The new page keeps a reference to the caller's array, not a copy, and starts with every
        // flag cleared.
        return new BufferPage(data, offset, length);
    }
}
