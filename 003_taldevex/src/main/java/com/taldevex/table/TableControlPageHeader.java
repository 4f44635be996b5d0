/*
 * Keeps a table control page's header as plain fields over a byte buffer: five int fields (extent
 * and LOB chain heads, page count, row count, update sequence) and two sized buffers. Setters
 * change only the fields; ensureCapacity(0) loads them from the buffer and ensureCapacity(1)
 * writes them back in the same order, so the buffer lags the fields until a write.
 */
package com.taldevex.table;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.Persistable;
import com.taldevex.cache.Cacheable;
import com.taldevex.dbexcp.dbexcpException;

class TableControlPageHeader implements Persistable,Cacheable {

    /**
     * Byte length of the range taken by the array constructor and skipped by
     * TableControlPage.toBuffer.
     */
    private static final int HEADER_SIZE = 20;
    
    private ByteStream buffer = null;
    
    private int extentPageChain;
    private int lobPageChain;
    private int numberOfPages;
    private int numberOfRows;
    private int updateSequenceNumber;
    private ByteStream extraHeaderA;
    private ByteStream extraHeaderB;
    

    public TableControlPageHeader(byte[] stream, int offset)
        throws dbexcpException {
        // Builds a ByteStream over HEADER_SIZE bytes of stream starting at offset.
        buffer = new ByteStream(stream, offset, HEADER_SIZE);
    }

    public TableControlPageHeader(ByteStream stream)
        throws dbexcpException {
        // Takes its range from stream.cloneRange(); the fields stay at their Java defaults until
        // ensureCapacity(0) or resetHeader runs.
        buffer = stream.cloneRange();
    }

    public int getExtentPageChain() {
        return extentPageChain;
    }
    
    public void setExtentPageChain(int head) {
        extentPageChain = head;
    }

    public int getLobPageChain() {
        return lobPageChain;
    }

    public void setLobPageChain(int hdr) {
        lobPageChain = hdr;
    }

    public int getNumberOfPages() {
        return numberOfPages;
    }
    
    public void setNumberOfPages(int pages) {
        numberOfPages = pages;
    }

    public int getNumberOfRows() {
        return numberOfRows;
    }
    
    public void setNumberOfRows(int rows) {
        numberOfRows = rows;
    }

    public int getUpdateSequence() {
        return updateSequenceNumber;
    }
    
    public ByteStream getExtraHeaderA() {
        return extraHeaderA;
    }

    public void setUpdateSequence(int update) {
        updateSequenceNumber = update;
    }

    public void setExtraHeaderA(ByteStream hdr) {
        extraHeaderA = hdr;
    }

      public ByteStream getExtraHeaderB() {
        return extraHeaderB;
    }

    public void setExtraHeaderB(ByteStream hdr) {
        extraHeaderB = hdr;
    }
    public static int getHeaderSize() {

        return HEADER_SIZE;
    }

    public void resetHeader()
        throws dbexcpException {
        extentPageChain = 0;
        lobPageChain = 0;
        // A reset header counts one page and no rows, has no extent or LOB chain (0) and holds
        // null-range extra buffers.
        numberOfPages = 1;
        numberOfRows = 0;
        updateSequenceNumber = 0;
        extraHeaderA = ByteStream.nullRange();
        extraHeaderB = ByteStream.nullRange();
    }

    public String toString() {
        // Leaves out both extra buffers.
        String s = "tableControlPageHdr(";
        s += "ExtentPageChain="+extentPageChain;
        s += ", LobPageChain="+lobPageChain;
        s += ", NumberOfPages="+numberOfPages;
        s += ", NumberOfRows="+numberOfRows;
        s += ", UpdateSequenceNumber="+updateSequenceNumber;
        s += ")";
        return s;
    }

    /**
     * Mode 0 reads the fields from the buffer, mode 1 writes them into
     * the buffer and mode 2 resets them.
     */
    public void ensureCapacity(int operation)
        throws dbexcpException {
        
        // Any operation value other than 0, 1 or 2 does nothing.
        switch(operation) {

            // The write order must match the read order below, or a reload would put values into
            // the wrong fields.
            case 1: {
                BufferWriter writer = new BufferWriter(buffer);
                writer.writeInt(extentPageChain);
                writer.writeInt(lobPageChain);
                writer.writeInt(numberOfPages);
                writer.writeInt(numberOfRows);
                writer.writeInt(updateSequenceNumber);
                writer.writeSizedBuffer(extraHeaderA);
                writer.writeSizedBuffer(extraHeaderB);
                break;
            }
            case 0: {
                BufferReader reader = new BufferReader(buffer);

                extentPageChain = reader.readInt();
                lobPageChain = reader.readInt();
                numberOfPages = reader.readInt();
                numberOfRows = reader.readInt();
                updateSequenceNumber = reader.readInt();
                // Replaces both extra buffers with the ones just read, so references obtained
                // earlier from getExtraHeaderA or getExtraHeaderB no longer follow the header.
                extraHeaderA = reader.readSizedBuffer();
                extraHeaderB = reader.readSizedBuffer();

                break;
            }
            case 2: { //reset
                resetHeader();
                break;
            }
        }
    }
}
