/*
 * Holds a row header of SIZE bytes made of an int update sequence number followed by a short field
 * count. The values live in fields, and ensureCapacity moves them between the fields and the
 * buffer, so getters show stored bytes only after mode 0, and setters reach the bytes only after
 * mode 1. ColumnEntry.toString builds one from the row header field's data and loads it with mode
 * 0.
 */
package com.taldevex.table;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.Persistable;
import com.taldevex.cache.Cacheable;
import com.taldevex.dbexcp.dbexcpException;

class RowHeader
    implements Persistable, Cacheable {

    /**
     * Byte length of the header: room for an int and a short.
     */
    private static final int SIZE = 6;

    private ByteStream buffer;

    private int updateSequenceNumber;
    private short numberOfFields;

    public RowHeader(byte[] b, int offset)
        throws dbexcpException {
        this.buffer = new ByteStream(b, offset, SIZE);
    }

    public RowHeader(ByteStream stream)
        throws dbexcpException {
        // Works on a cloned range of the stream, cut to SIZE bytes.
        this.buffer = stream.cloneRange();
        buffer.setLength(SIZE);
    }

    public int getUpdateSequenceNumber() {
        return updateSequenceNumber;
    }

    public void setUpdateSequenceNumber(int updateSequenceNumber) {
        this.updateSequenceNumber = updateSequenceNumber;
    }

    public short getNumberOfFields() {
        return numberOfFields;
    }

    public void setNumberOfFields(short numberOfFields) {
        this.numberOfFields = numberOfFields;
    }

    public static int size() {
        return SIZE;
    }

    /**
     * Clears only the fields; the buffer bytes stay as they were until mode 1 writes them.
     */
    public void reset() throws dbexcpException {
        updateSequenceNumber = 0;
        numberOfFields = 0;
    }

    public String toString() {
        String junk;

        junk = "tableRowHeader(";
        junk += "UpdateSequenceNumber=" + updateSequenceNumber;
        junk += ", NumberOfFields=" + numberOfFields;
        junk += ")";
        return junk;
    }

    // 0 loads from the buffer, 1 saves to it, 2 resets
    public void ensureCapacity(int mode)
        throws dbexcpException {

        // A mode other than 0, 1 or 2 does nothing.
        switch (mode) {

            case 0: {
                BufferReader reader = new BufferReader(buffer);
                updateSequenceNumber = reader.readInt();
                // The read order must match the write order in mode 1: the int first, then the
                // short.
                numberOfFields = reader.readShort();
            }
            break;

            case 1: {
                BufferWriter writer = new BufferWriter(buffer);
                writer.writeInt(updateSequenceNumber);
                writer.writeShort(numberOfFields);
            }
            break;

            case 2: {
                reset();
            }
            break;
        }
    }
}
