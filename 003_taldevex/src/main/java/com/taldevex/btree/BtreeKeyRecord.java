/*
 * Wraps one stored key record as a field buffer. Its items are read through a KeyRecordEnumerator.
 * Writing a record needs a fixed order: initWriter first writes a length lead-in taken from the
 * free length, then copyStateTo appends each item, and writePointer can append a page id.
 */
package com.taldevex.btree;

import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.FieldBuffer;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaConstants;

class BtreeKeyRecord
    extends FieldBuffer
    implements dbgaConstants {

    private BufferWriter writer = null;

    public BtreeKeyRecord( byte[] bytes, int startPos, int startLen )
        throws dbexcpException {

        super( bytes, startPos, startLen );
    }

    public collxnIEnumerator elements() throws dbexcpException {
        return new KeyRecordEnumerator( this );
    }

    void initWriter() throws dbexcpException {

        writer = new BufferWriter( this );

        // Write the length lead-in to the field buffer

        short newlen = getFreeLength();
        writer.writeVarLength( newlen );
    }

    /**
     * Works only after initWriter, because writer starts out null; fields are written in the order
     * of the calls.
     */
    void copyStateTo( ByteStream b ) {
        writer.writeField( b );
    }

    void writePointer( int pageId ) {
        // write leadin length
        writer.writeVarLength((short)5);
        // write the pointer
        writer.reserve( pageId );
    }
}
