/*
 * Stream factory that builds ColumnEntry streams; RowDirectory uses it when reorganize creates the
 * merged free entry.
 */
package com.taldevex.table;

import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.StreamFactory;
import com.taldevex.dbexcp.dbexcpException;

class RowFactory implements StreamFactory {

    public ByteStream create(
    byte[] header, int paddingSize, int pageSize) throws dbexcpException {
        return new ColumnEntry(header, paddingSize, pageSize);
    }
}
