/*
 * Encodes a row address as a page id at offset 0 followed by a compact slot number at offset 4,
 * and keeps the decoded pageId and slot beside the buffer; the two setters update both the field
 * and the buffer.
 */
package com.taldevex.table;

import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.DatabaseConstants;

public class RowKey implements DatabaseConstants {
    private ByteStream buffer = null;
    private int pageId = 0;
    private int slot = 0;
    
    /**
     * Leaves buffer null, so setBuffer must run before setPageId or setSlot.
     */
    public RowKey() throws dbexcpException {}

    /**
     * Keeps buf itself, so later setPageId or setSlot calls write into the caller's buffer.
     */
    public RowKey(ByteStream buf) throws dbexcpException {
        pageId = buf.getInt(0);
        slot = buf.getCompactShort(getSlotOffset() - 1);
        buffer = buf;
    }

    public RowKey(int page, int slotNumber) throws dbexcpException {
        pageId = page;
        slot = slotNumber;
        // Sized as 4 bytes of page id plus ByteStream.sizeOfLength(slot), which is why slot is
        // assigned before the buffer is built.
        buffer = new ByteStream(new byte[getEncodedSize()]);
        buffer.setInt(0, pageId);
        buffer.writeCompactShort(getSlotOffset() - 1, (short) slot);
    }

    /**
     * Compares only page id and slot, not buffer contents.
     */
    public boolean sameAs(RowKey key) {
        return (pageId == key.getPageId()) &&
               (slot == key.getSlot());
    }

    public final ByteStream getBuffer() {
        return buffer;
    }

    public final int getPageId() {
        return pageId;
    }

    public final int getSlot() {
        return slot;
    }

    public final int getEncodedSize() {
        return 4 + ByteStream.sizeOfLength(getSlot());
    }

    public final int getSlotOffset() {
        return 5;
    }

    public final int getEndOffset() {
        return 6;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
        buffer.setInt(0, this.pageId);
    }

    public void setSlot(int slot) {
        this.slot = slot;
        buffer.writeCompactShort(4, (short) this.slot);
    }

    public void setBuffer(ByteStream buffer) {
        // Replaces the buffer without reading it, so pageId and slot keep their old values.
        this.buffer = buffer;
    }
}
