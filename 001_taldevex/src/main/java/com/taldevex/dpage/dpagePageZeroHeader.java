/*
 * Maps a fixed 24-byte header onto a byte range and keeps an in-memory copy of its five values
 * (version, page size, create-in-progress flag, expiration, log file number). The getters and
 * putters touch only the fields; nothing reaches or leaves the bytes until synchronizeDataBlock
 * runs. Callers read with strategy 0 after construction, change values, then write back with
 * strategy 1.
 */
package com.taldevex.dpage;

import com.taldevex.buffer.bufferIStructure;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheConstants;
import com.taldevex.dbexcp.dbexcpException;

class dpagePageZeroHeader implements bufferIStructure, cacheConstants {

    /**
     * 24 bytes is three 4-byte ints, one 8-byte long and one 4-byte int, in the order
     * synchronizeDataBlock uses; adding or retyping a field needs this changed too.
     */
    private static final int headerSize = 24;

    /**
     * Backing bytes for the header; the fields below are a separate copy that only
     * synchronizeDataBlock reconciles with it.
     */
    private bufferRange range;

    //pointbase db version number
    private int
        dbVersion;

    //page size for this file in bytes.
    private int
        filePageSize;

    //db creation in progress flag
    private int
        dbCreateInProgress;

    //expiration date
    private long
        expirationDate;

    private int
        lastPre51LogFileNum;

    //-----------------------------------------------------------------------
    // constructors
    //-----------------------------------------------------------------------
    public dpagePageZeroHeader(byte[] buf, int offset) throws dbexcpException {
        // The header covers buf[offset] through buf[offset + 23].
        this.range = new bufferRange(buf, offset, headerSize);
    }

    public dpagePageZeroHeader(bufferRange range) throws dbexcpException {
        // setLength is called on the duplicate, not on the caller's range, so the argument's own
        // length is not changed here.
        this.range = range.duplicate();
        this.range.setLength(headerSize);
    }

    //-----------------------------------------------------------------------
    // public methods
    //-----------------------------------------------------------------------
    public int getDbVersion() {
        return dbVersion;
    }

    public void putDbVersion(int dbVersion) {
        this.dbVersion = dbVersion;
    }

    public int getFilePageSize() {
        return filePageSize;
    }

    public void putFilePageSize(int filePageSize) {
        this.filePageSize = filePageSize;
    }

    public int getDbCreateInProgress() {
        return dbCreateInProgress;
    }

    public void putDbCreateInProgress(int dbCreateInProgress) {
        this.dbCreateInProgress = dbCreateInProgress;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void putExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }

    public int getLastPre51LogFileNum() {
        return lastPre51LogFileNum;
    }

    public void putLastPre51LogFileNum(int lastPre51LogFileNum) {
        this.lastPre51LogFileNum = lastPre51LogFileNum;
    }

    public static int sizeOf() {
        return headerSize;
    }

    //-----------------------------------------------------------------------
    // bufferIStructure interface methods
    //-----------------------------------------------------------------------
    public void initialize() throws dbexcpException {
        // Only the fields are zeroed; the backing bytes keep their old contents until a strategy 1
        // write.
        dbVersion = 0;
        filePageSize = 0;
        dbCreateInProgress = 0;
        expirationDate = 0;
        lastPre51LogFileNum = 0;
    }

    public String toString() {
        String s = "dpagePageZeroHeader(";
        s += "dbVersion=" + dbVersion;
        s += ", filePageSize=" + filePageSize;
        s += ", DbCreateInProgress=" + dbCreateInProgress;
        s += ", expirationDate=" + expirationDate;
        s += ", LastPre51LogFileNum=" + lastPre51LogFileNum;
        s += ")";
        return s;
    }

    /**
      Read/Write header info to/from buffer
    */
    public void synchronizeDataBlock(int strategy) throws dbexcpException {

        // Strategy 1 writes fields to bytes, 0 reads bytes into fields, 2 zeroes the fields, and
        // any other value does nothing without an error.
        switch (strategy) {

            case 1:
                //write header info to the header array
                bufferOutputStream bufout = new bufferOutputStream(range);
                // Byte offsets are 0, 4 and 8 for the first three ints, 12 for the long and 20 for
                // the last int; this order must match the reads below exactly.
                bufout.putInt(dbVersion);
                bufout.putInt(filePageSize);
                bufout.putInt(dbCreateInProgress);
                bufout.putLong(expirationDate);
                bufout.putInt(lastPre51LogFileNum);
            break;

            case 0:
                bufferInputStream bufin = new bufferInputStream(range);
                // Reads in the same order and widths as the write case, so a write followed by a
                // read returns the same values.
                dbVersion = bufin.getInt();
                filePageSize = bufin.getInt();
                dbCreateInProgress = bufin.getInt();
                expirationDate = bufin.getLong();
                lastPre51LogFileNum = bufin.getInt();
            break;

            case 2:
                initialize();
            break;

            default:
        }
    }

    public void replaceBufferRange(dpagePageZeroHeader source) {
        // Shares the source's range object rather than a duplicate, so later writes from either
        // header land in the same bytes.
        this.range = source.range;
    }
}
