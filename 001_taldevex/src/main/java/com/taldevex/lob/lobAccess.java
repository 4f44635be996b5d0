/*
 * Stores a column's large-object value either inline in a bufferRange or across a chain of
 * allocated lob pages whose first page, last page and length are recorded in a lobField. assignLob
 * decides whether the value fits in the table page, then either checks an inline buffer's length
 * or calls writeLobStream, which reads the input stream into memory or page by page, checks
 * lengths, closes the stream and releases pages. writeLobStream then replaces the shared
 * bufferRange field, and for out-of-page values storeLobFields replaces lobField. The page-id
 * getters, deleteLob and getLobInputStream dereference lobField, so they need it set by the
 * non-deferred constructor or by an out-of-page write.
 */
package com.taldevex.lob;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defTable;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.net.netLengthedInputStream;
import com.taldevex.ref.refTable;
import com.taldevex.session.sessionManager;
import com.taldevex.sprel.sprelManager;
import com.taldevex.syscat.syscatIntSpaceRel;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.table.tableStatic;
import com.taldevex.transxn.transxnManager;
import com.taldevex.util.utilFileInputStream;
import com.taldevex.util.utilInputStreamFromReader;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * LOB manager.
 *
 */

public class lobAccess {

    /**
     * Stays null for inline values and for deferred construction; it is set only by the
     * non-deferred constructor or by storeLobFields.
     */
    private lobField lobField;
    /**
     * Holds either the inline value bytes or, when marked indirect, the serialized lobField bytes.
     */
    private bufferRange bufferRange = null;

    /** Create a new lobAccess. */
    public lobAccess() {
        lobField = null;
    }

    /**
     * Create a new lobAccess using data from the bufferRange.
     *
     * @param bufferRange containing lob to access
     * @param deferSynching true if caller calls synchronizeDataBlock(mode)
     */
    public lobAccess(bufferRange bufferRange, boolean deferSynching)
            throws dbexcpException {

        this.bufferRange = bufferRange;
        // When deferSynching is true, lobField is left null here.
        if (!deferSynching) {
            lobField = new lobField(this.bufferRange);
            lobField.synchronizeDataBlock(0);
        }
    }

    /**
     * Store column value either in the table's field or in lob pages.
     * A value that fits in the page is kept in the bufferRange; any other
     * value is written to lob pages.
     *
     * @param reftable is the target table's reference object
     * @param targetField is the column's value
     * @param dtValue contains the value to insert
     */

    public void assignLob(refTable reftable, dtInterface targetField,
            dtInterface dtValue) throws dbexcpException {

        // A user-supplied stream has no known length, so it drives both the size-check options and
        // the out-of-page decision below.
        boolean isStream = dtValue.hasUserSuppliedInputStream();

        InputStream is;
        // A dtString is read through its reader wrapper, so the stream may be a
        // utilInputStreamFromReader that counts characters rather than bytes.
        if (dtValue instanceof dtString)
            is = ((dtString) dtValue).getInputStreamFromReader();
        else
            is = dtValue.getInputStream();

        boolean isUtilReader = is instanceof utilInputStreamFromReader;

        int streamLength = dtValue.getPrecision();
        boolean doCheckSize = isStream && getIniBoolean(
                "stream.checksize");
        boolean doUseLength = isStream && getIniBoolean("stream.uselength");
        // For a reader stream the declared length is enforced by the wrapper's character limit,
        // with a negative precision clamped to 0, so doUseLength is turned off and writeLobStream
        // does not cap page reads itself.
        if (doUseLength && isUtilReader) {
            int charsReadLimit = (streamLength < 0 ? 0 : streamLength);
            ((utilInputStreamFromReader) is).setCharsReadLimit(charsReadLimit);
            doUseLength = false;
        }

        int pageSize = reftable.getTableDef().getTablePageSizeInK();
        int maxB3FieldSize = tableStatic.findFieldSizeToFitPage(pageSize);
        boolean fitsInTarget = true;
        int lengthWritten = 0;

        // Index-organized tables always try inline storage; a user stream with neither
        // stream.checksize nor stream.uselength set goes straight out of page; otherwise the size
        // estimate is compared with the largest field that fits the page.
        if (reftable.getTableDef().isIndexOrganizedTable()) {
            fitsInTarget = true;
        } else if (isStream && (!doCheckSize && !doUseLength)) {
            fitsInTarget = false;
        } else {
            // A reader's precision is doubled before the comparison, so with precision 3000 the
            // value counts as fitting only when maxB3FieldSize is at least 6000.
            if (is instanceof utilInputStreamFromReader)
                fitsInTarget = maxB3FieldSize >= dtValue.getPrecision() * 2;
            else
                fitsInTarget = maxB3FieldSize >= getStorageLength(dtValue);
        }

        
        // A non-stream value already in page form reuses its own bufferRange, and lengthWritten
        // stays 0 so the check below always keeps it inline.
        if (fitsInTarget && !isStream && dtValue.isDataFitInPage()) {
            bufferRange = dtValue.getBufferRange();
            int bufferRangeLength = bufferRange.getLength();
            if (bufferRangeLength > targetField.getPrecision()) {
                // SQL type 30 compares the raw byte length with the precision; other types compare
                // the length of the converted string, so a value whose bytes exceed the precision
                // is accepted when its character count does not.
                if (targetField.getSQLType() == 30) {
                    throw new dbexcpException(25230,
                            new Object[] {
                                new Integer(bufferRangeLength),
                                new Integer(targetField.getPrecision()) });
                } else {
                    int actualLength =
                            bufferRange.convertToString().length();
                    if (actualLength > targetField.getPrecision()) {
                        throw new dbexcpException(
                                25233,
                                new Object[] {
                                    new Integer(actualLength),
                                    new Integer(targetField.getPrecision()) });
                    }
                }
            }
        } else {
            lengthWritten = writeLobStream(reftable, targetField, dtValue, is,
                    doCheckSize, doUseLength, fitsInTarget);
        }

        // If the value was written inline but turned out longer than maxB3FieldSize, the collected
        // bytes are rewritten out of page; for an index-organized table that second call throws
        // 25234.
        if (fitsInTarget) {
            if (lengthWritten <= maxB3FieldSize) {
                targetField.setDataFitInPage(true);
            } else {
                is = new ByteArrayInputStream(bufferRange.getDataBlock());
                writeLobStream(reftable, targetField,
                        dtValue, is, doCheckSize, doUseLength, false);
                targetField.setDataFitInPage(false);
            }
        } else {
            targetField.setDataFitInPage(false);
        }
    }

    /**
     * Adds the lob's pages to the current transaction's list of lob pages
     * to free.
     *
     * @throws dbexcpException
     */
    public void deleteLob(refTable ref) throws dbexcpException {
        // The entry records the next WAL position, the lob's page range and the owning table, and
        // is queued on the transaction so the pages are freed later rather than immediately.
        walLSN walLsn =
            walManager.getWalManager().getNextLSN();

        syscatIntSpaceRel intSpaceRel = sprelManager.getSprelManager().
            createEntry(walLsn.getFileNumber(),
                walLsn.getBytesOffset(),
                lobField.getFirstPageId(),
                lobField.getLastPageId(),
                14,
                ref.getTableAccess().getPageId(), 
                syscatStatic.getSchemaId(ref.getSchemaName().getStringValue()),
                ref.getTableDef().getTableId(),
                ref.getTableName().getStringValue(),
                ref.getTableAccess().getReplicationFlag());
        
        sessionManager.getCurrentSession().getCurrentTransaction().
            addToLobPageFreeList(intSpaceRel);
    }

    public lobField getLobField() {
        return lobField;
    }

    public bufferRange getBufferRange() {
        return bufferRange;
    }

    /**
     * initialize and return lobInputStream.
     *
     * @return InputStream is the new lobInputStream
     * @throws dbexcpException
     */
    public InputStream getLobInputStream() throws dbexcpException {

        return new lobInputStream(lobField);
    }

    /**
     * return the length of the lob data field.
     *
     * @return int is length of the lob data field
     */
    public int getLobLength() {
        // Out-of-page lobs report the length stored in lobField; inline ones report the
        // bufferRange length.
        return lobField != null ? lobField.getLength() 
               : bufferRange.getLength();
    }

    // Set the bufferRange to the null bufferRange.
    public void setNullBufferRange() {
        // Requires bufferRange to be non-null.
        bufferRange = bufferRange.getNullBufferRange();
    }

    /**
     * @return int is first page id in lobField
     */
    public int getFirstPageId() {
        return lobField.getFirstPageId();
    }

    /**
     * @return int is last page id in lobField
     */
    public int getLastPageId() {
        return lobField.getLastPageId();
    }

    public void putFirstPageId(int firstPageId) {
        lobField.putFirstPageId(firstPageId);
    }

    public void putLastPageId(int lastPageId) {
        lobField.putLastPageId(lastPageId);
    }

    public void synchronizeDataBlock(int offset) throws dbexcpException {
        lobField.synchronizeDataBlock(offset);
    }

    /*
     * private methods
     */

    private int writeLobStream(refTable reftable, dtInterface target,
            dtInterface source, InputStream is, boolean doCheckSize,
            boolean doUseLength, boolean fitsInTarget)
            throws dbexcpException {

        // The declared precision serves as the expected length for doUseLength capping and the
        // doCheckSize comparison.
        int hintSize = source.getPrecision();
        boolean isUtilReader = is instanceof utilInputStreamFromReader;

        // With logging off for the table, page allocation below is wrapped in a top action.
        boolean isNolog = reftable.getTableAccess().getLogOff();
        lobPage firstPage = null;
        int firstPageId = 0;
        int lastPageId = 0;
        int indexPageId = 0;
        lobPage lobPage = null;
        bufferRange lobPageDataBlock = null;

        byte[] buffer = null;
        ByteArrayOutputStream baos = null;
        int bufferSize = 0;
        int bb = 0;
        int lobLength = 0;

        // Write data inline, if lob data will fit inside page.
        if (fitsInTarget) {
            // Inline values are read in 4096-byte chunks and collected in baos.
            buffer = new byte[4096];
            bufferSize = buffer.length;
            baos = new ByteArrayOutputStream();
        } else {
            // Index-organized tables cannot hold out-of-page lobs, so this is reported as error
            // 25234.
            if (reftable.getTableDef().isIndexOrganizedTable()) {
                defTable tableDef = reftable.getTableDef();
                String schemaName =
                    tableDef.getTableName().getSchemaName().getStringValue();
                String tableName =
                    tableDef.getTableName().getTableName().getStringValue();
                Object[] args = {schemaName, tableName };
                throw new dbexcpException(25234, args);
            }

            // The first page is allocated before any reading, so even an empty value gets one
            // page, which is then both first and last page.
            firstPage = reftable.getTableAccess().allocateLobPage();
            firstPageId = firstPage.getPageId();
            lobPage = firstPage;
        }

        try {
            // Read the value only if it is not empty.
            if (getStorageLength(source) !=  0) {
                try {
                    while (true) {
                        // Do the data buffer bit only if we are storing the lob out of page
                        if (!fitsInTarget) {
                            // Each page's lob area is prepared for modification and its length
                            // becomes the read size for that page.
                            lobPage.prepareForModify();
                            lobPageDataBlock = lobPage.getLobArea();
                            bufferSize = lobPageDataBlock.getLength();
                        }

                        // Caps the read at the bytes still expected: with hintSize 10000, 8000
                        // read and a 4000-byte area, only 2000 are read.
                        if (doUseLength)
                            bufferSize = Math.min(bufferSize,
                                    hintSize - lobLength);

                        if (!fitsInTarget) {
                            int consumed = 0;
                            // Reads repeatedly until the page area is full or a read returns no
                            // bytes; bb keeps the last read's result, which decides whether the
                            // outer loop goes on.
                            while (consumed < bufferSize) {
                                bb = is.read(lobPageDataBlock.getDataBlock(), 
                                        consumed + lobPageDataBlock.getOffset(),
                                        bufferSize - consumed);
                                if (! (bb > 0))
                                    break;
                                consumed += bb;
                            }
                            lobLength += consumed;
                        } else {
                            bb = is.read(buffer, 0, bufferSize);

                            if (bb > 0) {
                                baos.write(buffer, 0, bb);
                                lobLength += bb;
                            }
                        }

                        // The running total is checked against the target precision after every
                        // chunk; reader streams use their character count, and SQL type 40 reports
                        // 25233 while other types report 25230.
                        if (bb > 0) {
                            int finalLength = lobLength;
                            if (isUtilReader)
                                finalLength =
                                        ((utilInputStreamFromReader) is).getLength();
                            if (finalLength > target.getPrecision()) {
                                throw new dbexcpException(
                                        target.getSQLType() == 40
                                        ? 25233
                                        : 25230,
                                        new Object[] {
                                            new Integer(finalLength),
                                            new Integer(target.getPrecision()) });
                            }
                        } else {
                            break;
                        }

                        // Stops as soon as the declared length has been read, without reading
                        // further from the stream.
                        if (doUseLength) {
                            if (lobLength >= hintSize)
                                break;
                        }

                        // if we need a new page, allocate page and link
                        if (!fitsInTarget) {

                            // A new page is linked whenever the current one is full; if the stream
                            // ends exactly at a page boundary, the next pass reads nothing and
                            // this fresh page becomes the last page.
                            boolean doTopAction = false;
                            lobPage lobPage1;
                            try {
                                if (isNolog) {
                                    // The top action is ended in the finally block even when
                                    // allocation throws.
                                    transxnManager.getTxnManager().setTopAction();
                                    doTopAction = true;
                                }
                                lobPage1 = (lobPage) lobPage.allocatePage();
                            } finally {
                                if (doTopAction)
                                    transxnManager.getTxnManager().endTopAction();
                            }

                            // Mark the old lobPage for flushing and release it
                            flushLobPage(lobPage);
                            lobPage.releasePage();
                            lobPage = lobPage1;
                        }
                    }
                } catch (IOException xcp) {
                    // Stream read failures are reported as error 82001.
                    throw new dbexcpException(82001,
                            xcp.toString());
                }
            }

            // Assign last page id
            if (!fitsInTarget)
                lastPageId = lobPage.getPageId();
        } finally {
            // close the input stream if it is ours
            try {
                if (is != null) {

                    // Only these two stream types are closed here; other streams are left to their
                    // supplier.
                    if (is instanceof utilFileInputStream
                            || is instanceof netLengthedInputStream) {

                        is.close();
                    }
                }

                // Inline values only close the buffer; out of page lobs
                // flush and release the last page
                if (fitsInTarget && baos != null) {
                    baos.close();
                } else {
                    // For out-of-page lobs the current page is flushed and released here, so it is
                    // released on both normal and exceptional exit.
                    flushLobPage(lobPage);
                    lobPage.releasePage();
                }
            } catch (IOException xcp) {
                xcp.printStackTrace();
            }
        }

        // Stream length must match the declared precision.
        if (doCheckSize) {

            // With stream.checksize the streamed size must equal the precision exactly; reader
            // streams compare their character count and report 25232, byte streams report 25231,
            // each passing " > " or " < " to show which way it differs.
            int streamedSize = lobLength;
            if (isUtilReader) {
                streamedSize = ((utilInputStreamFromReader) is).getLength();
                if (streamedSize > hintSize)
                    throw new dbexcpException(
                            25232,
                            new Object[] { 
                                new Integer(streamedSize), 
                                " > ",
                                new Integer(hintSize) });
                else if (streamedSize < hintSize)
                    throw new dbexcpException(25232,
                            new Object[] {
                                new Integer(streamedSize), 
                                " < ",
                                new Integer(hintSize) });
            } else {
                if (streamedSize > hintSize)
                    throw new dbexcpException(
                            25231,
                            new Object[] { 
                                new Integer(streamedSize), 
                                " > ",
                                new Integer(hintSize) });
                else if (streamedSize < hintSize)
                    throw new dbexcpException(25231,
                            new Object[] {
                                new Integer(streamedSize), 
                                " < ",
                                new Integer(hintSize) });
            }
        }

        if (fitsInTarget) {
            // Inline values become a bufferRange over exactly the bytes read.
            bufferRange = new bufferRange(baos.toByteArray(), 0, lobLength);
        } else {
            // Out-of-page values become an indirect bufferRange sized for a lobField, filled in by
            // storeLobFields.
            bufferRange = new bufferRange(new byte[lobField.sizeOf()]);
            bufferRange.setIndirect(true);
            storeLobFields(firstPageId, lastPageId, lobLength, indexPageId);

            //Do the logging of the lob
            if (!isNolog && (sessionManager.getCurrentDatabase().isPrimary() || sessionManager.getCurrentDatabase().getHABackupStarted()
                )){
                
                new lobLog(bufferRange).
                        writeLog();
            }
        }

        // Returns bytes read, not the reader's character count, which assignLob compares with
        // maxB3FieldSize.
        return lobLength;
    }

    // Store lobField
    private void storeLobFields(int firstPageId, int lastPageId,
            int lobLength, int indexPageId)
            throws dbexcpException {

        // The new lobField is built over the bufferRange just allocated, and its fields are
        // written between the two synchronizeDataBlock calls.
        lobField = new lobField(bufferRange);

        lobField.synchronizeDataBlock(2);

        lobField.putFirstPageId(firstPageId);
        lobField.putLastPageId(lastPageId);
        lobField.putLength(lobLength);
        lobField.putIndexPageId(indexPageId);

        lobField.synchronizeDataBlock(1);
    }

    // return the length of the value's buffer, or its precision when the
    // buffer is empty or indirect.
    private int getStorageLength(dtInterface value) {

        // An empty or indirect buffer gives no usable length, so the precision is used instead; an
        // empty buffer with precision 500 counts as 500.
        int length = value.getBufferRange().getLength();
        if (length == 0 || value.getBufferRange().isIndirect())
            length = value.getPrecision();
        return length;
    }

    // Adds the lob page to the current transaction's pages to flush
    private void flushLobPage(lobPage lobPage) throws dbexcpException {
        
        // Flushing is deferred to the current transaction, which keeps the page ids to flush.
        sessionManager.
                getCurrentSession().getCurrentTransaction().
                addFlushLobPage(lobPage.getPageId());
    }

    private boolean getIniBoolean(String key) { 
        // Reads the option from the current session's ini properties.
        return sessionManager.getCurrentSession().getSessionIniProps()
            .getBooleanValue(key);
    }

}
