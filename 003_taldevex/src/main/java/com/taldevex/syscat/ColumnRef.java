package com.taldevex.syscat;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;

/**
 * Holds a table id, a flag byte and a column ordinal, and serializes them.
 */
public class ColumnRef
{
    private short tableId;
    private byte flags;
    private short ordinal;

    /**
     * Constructor for this class.
     */
    public ColumnRef()
    {
    }

    /**
     * Constructor for this class.
     */
    public ColumnRef(short tableId, byte flags, short ordinal)
    {
        this.tableId = tableId;
        this.flags = flags;
        this.ordinal = ordinal;
    }

    /**
     * Returns table id.
     */
    public short getTableId()
    {
        return tableId;
    }

    /**
     * Returns the flags.
     */
    public byte getFlags()
    {
        return flags;
    }

    /**
     * Returns column ordinal position.
     */
    public short getOrdinal()
    {
        return ordinal;
    }

    /**
     * Writes table id, flags, then ordinal; readFrom must read in this same order.
     */
    public void writeTo(BufferWriter writer)
    {
        writer.writeVarLength(tableId);
        writer.writeByte(flags);
        writer.writeVarLength(ordinal);
    }

    public void readFrom(BufferReader reader)
    {
        tableId = reader.readVarLength();
        flags = reader.readByte();
        ordinal = reader.readVarLength();
    }

    /**
     * Must equal what writeTo emits: two variable-length fields plus one flag byte.
     */
    public int serializedSize()
    {
        int size = 0;

        size += ByteStream.sizeOfLength(tableId);
        size += 1; // flags
        size += ByteStream.sizeOfLength(ordinal);

        return size;
    }
}
