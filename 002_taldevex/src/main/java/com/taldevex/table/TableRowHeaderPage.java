/*
 * Keeps a 12-byte table header (first and last extent page ids, row count, last row number) in
 * fields and moves it to and from a BufferPage through seek. Setters and reset only change the
 * fields. seek(1) writes them to the page and seek(0) reloads them from it, so changes are lost
 * unless seek(1) runs. sharePage lets two headers write into one buffer.
 */
package com.taldevex.table;

import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.PageSerializable;
import com.taldevex.cache.FileConstants;
import com.taldevex.dbexcp.dbexcpException;

class TableRowHeaderPage implements PageSerializable, FileConstants
{
    /**
     * Two ints and two shorts: 4 + 4 + 2 + 2 = 12 bytes.
     */
    private static final int HEADER_SIZE = 12;

    private int firstExtentPageId;
    private int lastExtentPageId;
    private short numberOfRows;
    private short lastRowNumber;

    private BufferPage page;

    public TableRowHeaderPage(byte[] data, int off) throws dbexcpException
    {
        page = new BufferPage(data, off, HEADER_SIZE);
    }

    public TableRowHeaderPage(BufferPage other) throws dbexcpException
    {
        // Works on a copy of the other page cut to the header size.
        page = other.copy();
        page.setLength(HEADER_SIZE);
    }

    public int getFirstExtentPageId() { return firstExtentPageId; }
    public void setFirstExtentPageId(int id) { firstExtentPageId = id; }

    public int getLastExtentPageId() { return lastExtentPageId; }
    public void setLastExtentPageId(int id) { lastExtentPageId = id; }

    public short getNumberOfRows() { return numberOfRows; }
    public void setNumberOfRows(short numRows) { numberOfRows = numRows; }

    public short getLastRowNumber() { return lastRowNumber; }
    public void setLastRowNumber(short lastRowNum) { lastRowNumber = lastRowNum; }

    public static int getHeaderSize() { return HEADER_SIZE; }

    public void reset() throws dbexcpException
    {
        firstExtentPageId = 0;
        lastExtentPageId = 0;
        numberOfRows = 0;
        lastRowNumber = 0;
    }

    public String toString()
    {
        String ret = "tableRowHeaderPageHdr(";
        ret += "FirstExtentPageId=" + firstExtentPageId;
        ret += ", LastExtentPageId=" + lastExtentPageId;
        ret += ", NumberOfRows=" + numberOfRows;
        ret += ", LastRowNumber=" + lastRowNumber;
        ret += ")";

        return ret;
    }

    // 0 reads the header from the page, 1 writes it, 2 resets it
    public void seek(int operation) throws dbexcpException
    {
        switch (operation) {
        case 0:
            // Reading and writing use the same field order and widths; any other operation value
            // does nothing.
            BufferReader rdr = new BufferReader(page);

            firstExtentPageId = rdr.readInt();
            lastExtentPageId = rdr.readInt();
            numberOfRows = rdr.readShort();
            lastRowNumber = rdr.readShort();
            break;
        case 1:
            BufferWriter wtr = new BufferWriter(page);

            wtr.writeInt(firstExtentPageId);
            wtr.writeInt(lastExtentPageId);
            wtr.writeShort(numberOfRows);
            wtr.writeShort(lastRowNumber);
            break;
        case 2:
            reset();
            break;
        }
    }

    public void sharePage(TableRowHeaderPage other)
    {
        // After this, seek on either object uses the same buffer.
        page = other.page;
    }
}
