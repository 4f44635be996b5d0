/*
 * Holds the four header integers of a large object (first page id, last page id, index page id and
 * byte length) and moves them between Java fields and a 16-byte window of a byte buffer. Getters
 * and setters touch only the fields. ensureCapacity(0) loads the fields from the window and
 * ensureCapacity(1) stores them back, so callers must load before using getters and store after
 * using setters.
 */
package com.taldevex.lob;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.Persistable;
import com.taldevex.cache.Cacheable;
import com.taldevex.dbexcp.dbexcpException;

class LobField implements Persistable, Cacheable {

    private final static int HEADER_SIZE = 16; // 4 integers

    // the buffer
    private ByteStream buffer = null;

    private int firstPageId = 0;

    private int lastPageId = 0;

    // id for the index that stores our pages.
    private int indexPageId = 0;

    private int length = 0;

    public LobField(byte[] buffer, int offset) throws dbexcpException {
        // The window starts at offset in the given array and spans HEADER_SIZE bytes. The fields
        // stay zero until ensureCapacity(0) reads them.
        this.buffer = new ByteStream(buffer, offset, HEADER_SIZE);
    }

    public LobField(ByteStream buffer) throws dbexcpException {
        // Works on a cloned range trimmed to the header length, so the reader and writer below see
        // only the 16 header bytes.
        this.buffer = buffer.cloneRange();
        this.buffer.setLength(HEADER_SIZE);
    }


    public int getFirstPageId() {
        return(this.firstPageId);
    }

    public void setFirstPageId(int firstPagId) {
        this.firstPageId = firstPagId;
    }

    public int getLastPageId() {
        return(this.lastPageId);
    }

    public void setLastPageId(int lastPageId) {
        this.lastPageId = lastPageId;
    }

    public int getIndexPageId() {
        return(this.indexPageId);
    }

    public void setIndexPageId(int indexPageId) {
        this.indexPageId = indexPageId;
    }


    public int getLength() {
        return(this.length);
    }

    public void setLength(int length) {
        this.length = length;
    }

    public static int getHeaderSize() {
        return(HEADER_SIZE);
    }

    /**
     * Clears only the Java fields. The buffer keeps its old bytes until ensureCapacity(1) writes
     * the zeros.
     */
    public void reset() throws dbexcpException {

        this.firstPageId = 0;
        this.lastPageId = 0;
        this.indexPageId = 0;
        this.length = 0;
    }

    public String toString() {

        String str = "lobField(";
        str += "FirstPageId="+this.firstPageId;
        str += ", LastPageId="+this.lastPageId;
        str += ", IndexPageId="+this.indexPageId;
        str += ", Length="+this.length;
        str += ")";

        return(str);
    }

    // +----------------------------------------------------------------------+
    //                            ensureCapacity
    // +----------------------------------------------------------------------+
    // 0 loads the fields from the buffer, 1 writes them to the buffer,
    // 2 resets them
    public void ensureCapacity(int operation) throws dbexcpException {

        switch(operation)  {
        case 0:
            // Reads in the same order that case 1 writes. Changing either order would swap fields
            // on the next load.
            BufferReader reader = new BufferReader(buffer);
            this.firstPageId = reader.readInt();
            this.lastPageId = reader.readInt();
            this.indexPageId = reader.readInt();
            this.length = reader.readInt();
            break;

        case 1:
            BufferWriter writer = new BufferWriter(buffer);

            writer.reserve(this.firstPageId);
            writer.reserve(this.lastPageId);
            writer.reserve(this.indexPageId);
            writer.reserve(this.length);
            break;

        case 2:
            reset();
            break;

        // Any other operation code leaves both the fields and the buffer untouched.
        default:
        }
    }

}
