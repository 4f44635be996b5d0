/*
 * Stream factory that builds RowDirectory buffers; SpaceMapPage passes it to createStream to set
 * up its directory.
 */
package com.taldevex.table;

import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.StreamFactory;
import com.taldevex.dbexcp.dbexcpException;

class RowDirectoryFactory implements StreamFactory {

    public ByteStream create(
    byte[] header, int paddingSize, int pageSize) throws dbexcpException {
        return new RowDirectory(header, paddingSize, pageSize);
    }
}
