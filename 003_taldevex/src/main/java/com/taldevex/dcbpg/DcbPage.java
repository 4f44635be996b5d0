/*
 * Implements the database control block page: a DataPage whose data area starts with a
 * DcbPageHeader that keeps the transaction id counter and the checkpoint log position. The header
 * fields live in memory and only reach the page bytes when serialize is called with the write
 * code. Reading the page back needs serialize with the read code, which fills the DataPage part
 * first and then the header fields.
 */
package com.taldevex.dcbpg;

import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;
import com.taldevex.wal.LogPosition;

public class DcbPage extends DataPage {

    /**
     * Backed by a cloned range of the page buffer limited to the header size, so header writes
     * land in the first bytes of the page's data area.
     */
    protected DcbPageHeader header2; //dcb page header

    public DcbPage(int pageId) throws dbexcpException {

        super(pageId);

        //init header
        header2 = new DcbPageHeader(super.toBuffer());

        setLinks(getPageId(), getPageId());
    }

    /**
     * Synchronized, so concurrent callers each get a distinct value. For example, a stored 41
     * becomes 42, and 42 is returned. The new value stays in memory until the page is serialized.
     */
    public synchronized int nextTid() {
        int tid = header2.getTid();
        tid++;
        header2.setTid(tid);
        return tid;
    }

    public LogPosition getCheckpointPosition() {
        // A new LogPosition is built on each call from the two checkpoint fields.
        return new LogPosition(header2.getCkPointFileNumber(),
                               header2.getCkPointBytesOffset());
    }

    public int getTid() {
        return header2.getTid();
    }

    /**
     * Sets both checkpoint fields together so that getCheckpointPosition never pairs a file number
     * with an offset from another call.
     */
    public void setFileLocation(int fileNumber, int bytesOffset) {
        header2.setCkPointFileNumber(fileNumber);
        header2.setCkPointBytesOffset(bytesOffset);
    }

    public void serialize(int method) throws dbexcpException {
        // Base page content is handled before the header. With code 0 both are read in, with 1
        // both are written, and with 2 the header fields go back to zero.
        super.serialize(method);
        header2.serialize(method);
    }

    public String toString() {
        // The FL and SCB entries print the fixed numbers 2 and 3. The header's own values follow
        // after the newline, through its toString.
        String s = "\tPage Id:" + getPageId() + "\tPrevious" +
                   "Page Id:" + getPrevious() + "\tNext" +
                   "Page Id:" + getNext() + "\tFL" +
                   "Page Id:" + 2 + "\tSCB" +
                   "Page Id:" + 3 + "\tTID: " +
                   getTid() + "\n" + header2;
        return s;
    }

    protected ByteStream toBuffer() throws dbexcpException {
        ByteStream byteStream = super.toBuffer();
        // Moves past the 20 header bytes so that callers of this override get the region after the
        // DCB header.
        byteStream.skip(DcbPageHeader.getHeaderSize());
        return byteStream;
    }

}
