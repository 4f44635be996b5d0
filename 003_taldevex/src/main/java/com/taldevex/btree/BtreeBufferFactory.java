package com.taldevex.btree;

import com.taldevex.buffer.BufferFactory;
import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;

/** BtreeBufferFactory
  * Creates key area buffers over a byte range.
  */
class BtreeBufferFactory implements BufferFactory {

    /** create buffer (BufferFactory interface)
      * @param base byte[]
      *         base buffer
      * @param s int
      *         start offset
      * @param size int
      *         range to map
      * @return ByteStream
      *         buffer object
      */
    public ByteStream createBuffer(byte[] base, int s, int size)
                            throws dbexcpException {
        // Maps size bytes of base starting at offset s as a key area.
        return new BtreeKeyArea(base, s, size);
    }
}
