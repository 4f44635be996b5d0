/*
 * Implements BufferFactory so each requested buffer over a byte range is built as a
 * BtreeKeyRecord.
 */
package com.taldevex.btree;

import com.taldevex.buffer.BufferFactory;
import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;

class BtreeKeyRecordFactory implements BufferFactory {
   /**
    * Passes bytes, i and j unchanged to the BtreeKeyRecord constructor, with no checks of its own.
    */
   public ByteStream createBuffer(byte bytes[], int i, int j) throws dbexcpException
    {
        return new BtreeKeyRecord(bytes, i, j);
    }
}
