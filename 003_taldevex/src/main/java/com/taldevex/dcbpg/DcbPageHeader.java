package com.taldevex.dcbpg;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.Persistable;
import com.taldevex.cache.Cacheable;
import com.taldevex.dbexcp.dbexcpException;

/**
 * HEADER_SIZE covers the five int fields at 4 bytes each, 5 x 4 = 20. Adding a field means growing
 * it, and adding the field to both the read and write lists in serialize.
 */
class DcbPageHeader implements Persistable, Cacheable {

    private static final int HEADER_SIZE = 20;

    private ByteStream buffer;

    private int flhPageId;
    private int scbPageId;

    private int tid;
    private int ckPointFileNumber;
    private int ckPointBytesOffset;

    //construct incoming
    public DcbPageHeader(byte[] data, int offset) throws dbexcpException {
        buffer = new ByteStream(data, offset, HEADER_SIZE);
    }

    //construct incoming
    public DcbPageHeader(ByteStream buff) throws dbexcpException {
        buffer = buff.cloneRange();
        // The range is limited to HEADER_SIZE so reads and writes touch only the header bytes.
        buffer.setLength(HEADER_SIZE);
    }

    /**
     * Get begining page Id  for the free list chain
     */
    public int getFlhPageId() {

        return flhPageId;

    }

    /**
     * Set begining page Id for the free list chain
     *
     * @param	pageId	beginning pageid of free list chain
     */
    public void setFlhPageId(int pageId) {

        flhPageId = pageId;

    }

    /**
     * Get begining page Id for the scb chain
     */
    public int getScbPageId() {

        return scbPageId;

    }

    /**
     * Set begining page Id for the scb chain
     *
     * @param pageId 	pageid of scb chain
     */
    public void setScbPageId(int pageId) {

        scbPageId = pageId;

    }

    /**
     * Get TID
     */
    public int getTid() {

        return tid;

    }

    /**
     * Set TID
     *
     * @param tid   TID of this page
     */
    public void setTid(int tid) {

        this.tid = tid;

    }

    public int getCkPointFileNumber() {
        return ckPointFileNumber;
    }

    public void setCkPointFileNumber(int ckPointFileNumber) {
        this.ckPointFileNumber = ckPointFileNumber;
    }

    public int getCkPointBytesOffset() {
        return ckPointBytesOffset;
    }

    /**
     * Buffer reader/writer: 0 reads, 1 writes, 2 clears
     *
     * @param 	operation	mode operator
     */
    public void serialize(int operation) throws dbexcpException {

        // Codes other than 0, 1 and 2 are ignored without error.
        switch (operation) {

        case 0:
            // Read order must match the write order in case 1 field for field.
            BufferReader reader = new BufferReader(buffer);

            // variables
            flhPageId = reader.readInt();
            scbPageId = reader.readInt();

            // DATA
            tid = reader.readInt();
            ckPointFileNumber = reader.readInt();
            ckPointBytesOffset = reader.readInt();

            break;

        case 1:

            BufferWriter writer = new BufferWriter(buffer);

            // variables
            writer.reserve(flhPageId);
            writer.reserve(scbPageId);

            //DATA
            writer.reserve(tid);
            writer.reserve(ckPointFileNumber);
            writer.reserve(ckPointBytesOffset);

            break;

        case 2:
            // Clears only the in-memory fields; the buffer bytes are unchanged until a later
            // write.
            reset();
            break;

        }

    }

    /**
     * Get header size
     */
    public static int getHeaderSize() {
        return HEADER_SIZE;
    }

    public void setCkPointBytesOffset(int ckPointBytesOffset) {
        this.ckPointBytesOffset = ckPointBytesOffset;
    }

    public void reset() throws dbexcpException {
        flhPageId = 0;
        scbPageId = 0;
        tid = 0;
        ckPointFileNumber = 0;
        ckPointBytesOffset = 0;
    }

    public String toString() {
        String s = "dcbpgDCBPageHeader(FLHPageId=" + flhPageId
                   + ", SCBPageId=" + scbPageId
                   + ", TID=" + tid
                   + ", CkPointFileNumber=" + ckPointFileNumber
                   + ", CkPointBytesOffset=" + ckPointBytesOffset + ')';
        return s;
    }
}
