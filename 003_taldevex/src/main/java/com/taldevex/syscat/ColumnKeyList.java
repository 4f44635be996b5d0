package com.taldevex.syscat;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Column set of a table or index
 */
public class ColumnKeyList {

    private collxnVector entries;

    /**
     * Create an empty list specifying no columns. Columns are added
     * using the addEntry method.
     */
    public ColumnKeyList() {
        entries = new collxnVector();
    }

    /**
     * Add an entry
     */
    public void addEntry(short tableId, byte flags, short ordinal) {
        // Entries keep their insertion order, and that order is both the serialized order and the
        // order matches compares.
        entries.addElement(new ColumnRef(tableId, flags, ordinal));
    }

    /**
     * Return the byte stream which corresponds to the column set
     */
    public ByteStream toBytes() throws dbexcpException {
        // The buffer size is the sum of each entry's serializedSize, so writeTo must write exactly
        // that many bytes per entry.
        byte bs[] = new byte[byteSize()];
        ByteStream b = new ByteStream(bs);
        BufferWriter bw = new BufferWriter(b);

        for (int i = 0; i < entries.size(); i++) {
            ColumnRef o = (ColumnRef) entries.elementAt(i);

            o.writeTo(bw);
        }

        return b;
    }

    /**
     * Return true if the key expressions match each other, false
     * otherwise
     */
    public boolean matches(ColumnKeyList obj) {

        // 1. Determine if the sizes match
        if (entries.size() != obj.size()) {
            return false;
        }

        // 2. Compare each element
        for (short i = 0; i < entries.size(); i++) {
            ColumnRef oldkex = (ColumnRef) entries.elementAt(i);
            ColumnRef newkex = obj.getEntry(i);

            if ((oldkex.getTableId() != newkex.getTableId())
                    || (oldkex.getFlags() != newkex.getFlags())) {
                return false;
            }

        }

        return true;
    }

    /**
     * Populate the column set ie list of column refs from
     * the byte stream
     */
    public void fromBytes(ByteStream bytes) throws dbexcpException {

        BufferReader br = new BufferReader(bytes);

        // Existing entries are cleared first, so this replaces the list rather than appending to
        // it.
        entries.removeAllElements();

        // No count is stored. Entries are read until the stream runs out, so the stream must hold
        // only whole entries.
        while (br.remaining() > 0) {
            ColumnRef colref = new ColumnRef();
            colref.readFrom(br);
            entries.addElement(colref);
        }
    }

    public collxnIEnumerator elements() {
        return entries.elements();
    }

    /**
     * This returns the internal vector itself, so changes made through it change this list.
     */
    public collxnVector getEntries() {
        return entries;
    }

    public ColumnRef getEntry(int index) {
        return (ColumnRef) entries.elementAt(index);
    }

    public int size() {
        return this.entries.size();
    }

    private int byteSize() {
        int size = 0;
        ColumnRef o;

        for (int i = 0; i < entries.size(); i++) {
            o = (ColumnRef) entries.elementAt(i);
            size += o.serializedSize();
        }

        return size;
    }
}
