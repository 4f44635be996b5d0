/*
 * Holds one field entry of a table row, stored as a varint-encoded record in its inherited buffer:
 * a store size, the row number, an optional zero marker, the field number, then the field's bytes.
 * load decodes this layout into rowNumber, fieldNumber and a data stream over the same bytes, and
 * copyFrom and writeFields encode it again through a BufferWriter. storeSize is a cached size that
 * setters clear to 0 so getStoreSize recomputes it. The zero marker and the data stream's marked
 * flag go together: load sets the flag when it finds the marker, and the writers emit the marker
 * when the flag is set.
 */
package com.taldevex.table;

import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.FieldBuffer;
import com.taldevex.cache.Cacheable;
import com.taldevex.dbexcp.dbexcpException;

/**
 * A field entry of a table row, bound to its data buffer and page.
 */
public class ColumnEntry extends FieldBuffer
    implements RowDirectoryConstants, Cacheable {
    private int fieldNumber = 0;
    private int rowNumber = 0;
    private SpaceMapPage page = null;
    /**
     * Cached total encoded size; 0 means it must be computed again by getStoreSize.
     */
    private int storeSize = 0;
    /**
     * Set only through copyStateTo and carried over by copy2.
     */
    private ByteStream spare = null;
    private ByteStream data = null;

    private boolean flagged = false;
    public ColumnEntry(int fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    public ColumnEntry(byte[] b, int offset, int length)
        throws dbexcpException {
        super(b, offset, length);
    }

    public ColumnEntry() {
    }

    public String toString() {
        try {
            if (isFree()) {
                return "Free(" + getLength() + ")";
            } else {
                // Called for its side effect of filling storeSize before it is printed.
                getStoreSize();
                String s =
                    "Field: row#="
                    + rowNumber
                    + " #="
                    + fieldNumber
                    + " storesize="
                    + storeSize;
                // Field 1 holds the row header, so its bytes are loaded as a RowHeader (mode 0)
                // instead of being decoded as UTF-8 text.
                if (fieldNumber
                    == 1) { // row header field
                    Object o = null;
                    RowHeader j = new RowHeader(data);
                    j.ensureCapacity(0);
                    return s + " " + j;

                } else {
                    return s + " " + data.decodeUtf8();
                }
            }
        } catch (dbexcpException e) {
            e.printStackTrace();
        }
        // Reached only when decoding throws, after the stack trace is printed.
        return null;
    }

    public void reset() {
        page = null;
        spare = null;
        data = null;
    }

    void initialize() {
        format();
    }
    
    void load(boolean writeMode) throws dbexcpException {
        boolean special = false;
        int pos = 0; // position into field entry

        // skip storesize
        pos += sizeOfLength(decodeVarLengthInt(pos));

        // read row number
        rowNumber = decodeVarLengthInt(pos);
        // Each step moves pos past the encoded width of the value just read, so the next decode
        // starts right after it.
        pos += sizeOfLength(rowNumber);
        // read field number
        fieldNumber = decodeVarLengthInt(pos);
        pos += sizeOfLength(fieldNumber);

        // A zero where the field number is expected is the marker; for example, decoded values 5,
        // 0, 7 give row 5, field 7 and special set to true.
        if (fieldNumber == 0) {
            // marked
            special = true;
            // the actual field number follows the zero marker
            fieldNumber = decodeVarLengthInt(pos);
            pos += sizeOfLength(fieldNumber);
        }

        // data is loaded in write mode or for the row header field
        if (writeMode || fieldNumber == 1) {
            // The data covers the rest of the entry, from pos to the entry's length.
            int remaining = getLength() - pos;
            // An existing stream is repointed at the new range and storeSize is cleared so it is
            // recomputed from the new data.
            if (data != null) {
                data.setBuffer(b, offset + pos, remaining);
                data.setNull(false);
                data.setMarked(special);
                storeSize = 0;
            } else {
                // With no stream yet, a new one is made from the sub-range, and its marked flag is
                // taken from special.
                replaceData(subRange(pos, remaining), special);
            }
        }
    }

    int getRowNumber() {
        return rowNumber;
    }

    public int getRawFieldNumber() {
        // Field number less 2, so field number 2 gives 0.
        return fieldNumber - 2;
    }

    public final int getFieldNumber() {
        return fieldNumber;
    }

    int computeSize() {
        // Counts only the encoded widths of the row and field numbers, each cast to short first;
        // getStoreSize adds the data and the size prefix.
        int fieldLength = sizeOfLength((short) rowNumber) + sizeOfLength((short) fieldNumber);
        // marked entries carry an extra zero marker
        boolean special =
            getData() != null && getData().isMarked();
        if (special) {
            // One extra byte for the zero marker written before the field number.
            fieldLength++;
        }
        return fieldLength;
    }

    SpaceMapPage getPage() {
        return page;
    }

    boolean hasOverflow() {
        boolean special =
            getData() != null && getData().isMarked();
        return special;
    }

    int getStoreSize() {
        if (storeSize == 0) {
            // For example, computeSize 3 plus data length 10 gives 13, and then the width of
            // encoding 13 itself is added; data must be set.
            storeSize = computeSize() + data.getLength();
            storeSize += sizeOfLength(storeSize);
        }
        return storeSize;
    }


    /**
     * Counts the field number and, only in write mode, the marker byte; the row number is left
     * out.
     */
    int getKeySize(boolean writeMode) {
        int fieldLength = sizeOfLength((short) fieldNumber);
        if (writeMode) {
            // marked entries carry an extra zero marker
            boolean special =
                getData() != null && getData().isMarked();
            if (special) {
                fieldLength++;
            }
        }
        return fieldLength;
    }
    int computeLength(boolean writeMode) {
        int keySize = getKeySize(writeMode);
        int totalSize = keySize;
        if (writeMode) {
            totalSize += data.getLength();
        }
        // The width of the data length is added whether or not the data itself is counted.
        return totalSize + sizeOfLength(data.getLength());
    }

    public ByteStream getSpare() {
        return spare;
    }

    public ByteStream getData() {
        return data;
    }

    public boolean isFull() {
        return data.isNull();
    }

    public void compact() throws dbexcpException {
        data = data.copy();
    }

    /**
     * page must be set before this call, because the page is marked dirty at the end; values are
     * written in the same order that load reads them.
     */
    void copyFrom(ColumnEntry other) throws dbexcpException {
        // copy the other field into this field
        rowNumber = other.getRowNumber();
        fieldNumber = other.getFieldNumber();

        // write out the raw size, field number, and data
        BufferWriter writer = new BufferWriter(this);
        // The leading value is this entry's free length, not the other entry's store size.
        writer.writeVarLength(getFreeLength()); // field's length

        // write the row number
        writer.writeVarLength((short) rowNumber);
                        
        // marked entries get a zero marker
        if (other.getData().isMarked()) {
            // The marker goes before the field number, the position where load checks for a zero.
            writer.writeVarLength((short) 0);
        }
        // write the field number
        writer.writeVarLength((short) fieldNumber);

        // now write the data
        writer.writeBuffer(other.getData());

        // Marks the page dirty so the rewritten entry goes out when the page is flushed.
        page.markDirty();
    }

    /**
     * With all false, only the field number is written, with no marker and no data.
     */
    void writeFields(BufferWriter writer, boolean all)
        throws dbexcpException {
        // marked entries get a zero marker
        if (all && getData().isMarked()) {
            writer.writeVarLength((short) 0);
        }
        // write field number
        writer.writeVarLength((short) getFieldNumber());
        // write actual data
        if (all) {
            writer.writeSizedBuffer(getData());
        }
    }

    void setFieldNumber(int fieldNumber) {
        this.fieldNumber = fieldNumber;
    }

    void setRowNumber(int rowNumber) {
        // storeSize includes the row number's width, so it is cleared here for recomputation.
        storeSize = 0;
        this.rowNumber = rowNumber;
    }

    void setPage(SpaceMapPage page) {
        this.page = page;
    }

    void setDataFlag(boolean isOverflow) {
        // Requires data to be set; this flag decides whether the zero marker is written.
        getData().setMarked(isOverflow);
    }

    public void copyStateTo(ByteStream spare) {
        this.spare = spare;
    }

    void setData(ByteStream buffer) {
        storeSize = 0;
        data = buffer;
    }

    void replaceData(ByteStream buffer, boolean overflow) {
        storeSize = 0;
        // Note: set overflow flag
        buffer.setMarked(overflow);
        data = buffer;
    }

    /**
     * page and flagged are not copied; spare is shared as the same reference, and the data is
     * taken through cloneRange.
     */
    public ColumnEntry copy2() throws dbexcpException {
        ColumnEntry rcopy = new ColumnEntry();
        rcopy.fieldNumber = fieldNumber;
        rcopy.rowNumber = rowNumber;

        rcopy.storeSize = storeSize;
        rcopy.spare = spare;
        rcopy.data = data.cloneRange();
        return rcopy;
    }

    void setFlagged(boolean flagged) {
        this.flagged = flagged;
    }

    boolean isFlagged() {
        return flagged;
    }
}
