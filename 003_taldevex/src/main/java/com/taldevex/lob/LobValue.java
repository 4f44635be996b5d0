package com.taldevex.lob;

import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.net.netLengthedInputStream;
import com.taldevex.ref.RowHandle;
import com.taldevex.session.sessionManager;
import com.taldevex.sprel.LockManager;
import com.taldevex.syscat.PasswordHasher;
import com.taldevex.table.TableStorage;
import com.taldevex.util.utilFileInputStream;
import com.taldevex.util.utilInputStreamFromReader;
import com.taldevex.wal.LogPosition;
import com.taldevex.wal.WalManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Helper class that reads/writes Lob data from datavalues.
 *
 */
public class LobValue {

    // +----------------------------------------------------------------------+
    //                            FIELDS
    // +----------------------------------------------------------------------+
    private LobField lobField = null;

    private ByteStream buffer = null;

    public LobValue() {
    }

    // +----------------------------------------------------------------------+
    //                            LobValue
    // +----------------------------------------------------------------------+
    public LobValue(ByteStream buffer, boolean isSpilling) throws dbexcpException {

        // On the spilling path the header is built later by writeStream, and until then lobField
        // stays null.
        this.buffer = buffer;

        // if it is a spill then the field will be
        // initialized during the write
        if (!isSpilling) {
            // since this is a load case, initialize the
            // field from the buffer
            this.lobField = new LobField(this.buffer);
            // Loads the four header ints from the stored bytes.
            this.lobField.ensureCapacity(0);
        }
    }

    // +----------------------------------------------------------------------+
    //                            writeStream
    // +----------------------------------------------------------------------+
    public void writeStream(RowHandle rowhandle, DataValue2 targetValue,
                            DataValue2 sourceValue) throws dbexcpException {

        LobPage firstPage = null;

        int totalLength = 0;

        int lastPageId = 0;

        int indexPageId = 0;

        // resolve the page size for the table.
        int pageSize = TableStorage.resolvePageSize(rowhandle.getTableDef().getPageSizeCode());

        int currentOffset = 0;

        boolean canInline = false;

        // the stream of the source value
        InputStream inputStream = (sourceValue instanceof StringDataValue)
                ? ((StringDataValue) sourceValue).getByteStream() : sourceValue.getInputStream();

        // For example, 1,000 characters need a page size of at least 3,000 to try the inline path.
        if (inputStream instanceof utilInputStreamFromReader) {

            // a reader-backed stream is sized at three bytes per character
            canInline = (pageSize >= (sourceValue.getLength() * 3));
        } else {

            // Here we use DataValue2 to see if the incoming source will fit in a page
            canInline = (pageSize >= getMaxLength(sourceValue));
        }

        // try to keep the value inline
        if (canInline == true) {

            // read the value into the buffer
            if (readIntoBuffer(targetValue, sourceValue) <= pageSize) {
                // This flag tells the two storage paths apart: true for inline values, false for
                // values written to lob pages.
                targetValue.setCaseSensitive(true);
                // close file and network streams
                try {
                    if (inputStream != null) {
                        // Only file and network streams are closed here; any other stream is left
                        // to whoever opened it.
                        if (inputStream instanceof utilFileInputStream
                                    || inputStream instanceof netLengthedInputStream) {
                            inputStream.close();
                        }
                    }
                } catch (IOException ioex) {
                    // ignore
                }
                return;
            }
            // the value does not fit into the page, so
            // close the stream if needed
            try {
                // The source has already been drained into this.buffer, so the pages below are
                // filled by replaying those buffered bytes, not by reading the source again.
                if (inputStream != null) {
                    if (inputStream instanceof utilFileInputStream
                                || inputStream instanceof netLengthedInputStream) {
                         inputStream.close();
                    }
                }
            } catch (IOException ioex) {
            }
            // and spill the buffered bytes into lob pages
            inputStream = new ByteArrayInputStream(this.buffer.getBytes(),
                                                   this.buffer.getOffset(), this.buffer.getLength());
        }

        int pageOffset = 0;

        // the value is stored in lob pages
        targetValue.setCaseSensitive(false);

        // grab the first page
        firstPage = rowhandle.getAccess().allocatePage();
        // The first page id is kept for the header while the loop below moves currentPage along
        // the chain.
        int firstPageId = firstPage.getPageId();

        LobPage currentPage = firstPage;

        int lastBytesRead = 0;

        try {
            while(true) {
                currentPage.markDirty();

                ByteStream pageBuffer = currentPage.initBuffers();

                // fill the page
                lastBytesRead = 0;
                // read may return fewer bytes than asked, so it is repeated until the page is full
                // or the stream ends.
                while (pageOffset < pageBuffer.getLength()) {
                    lastBytesRead = inputStream.read (pageBuffer.getBytes(),
                                                      pageBuffer.getOffset() + pageOffset, (pageBuffer.getLength() - pageOffset));
                    if (lastBytesRead == -1) {
                        break;
                    }

                    pageOffset += lastBytesRead;
                }

                // add the length of this page to the total length
                totalLength += pageOffset;

                // This should be the only place to reset this value
                pageOffset = 0;

                // The length is checked after each page. With 4,096-byte pages, a declared length
                // of 5,000 and a 6,000-byte stream, the error comes after the second page, at a
                // total of 6,000.
                if (totalLength > targetValue.getLength()) {
                    throw new dbexcpException(25233,
                                                new Object[]{new Integer(totalLength), new Integer(targetValue.getLength())});
                }

                // read until exhausted
                if (lastBytesRead == -1) {
                    // When the data ends exactly at a page end, read has not yet returned -1, so
                    // one more page is chained and becomes an empty last page.
                    lastPageId = currentPage.getPageId();
                    break;
                }

                LobPage previousPage = currentPage;

                // The next page is obtained before the previous one is released.
                currentPage = (LobPage)currentPage.getNextPage();

                // enqueue the fact that this overflow page must be flushed
                previousPage.release();
                // Each filled page is queued with the current transaction to be flushed.
                addFlushPage(previousPage);
            }

        } catch (IOException ioex) {
            throw new dbexcpException(82001, ioex.toString());
        } finally {
            // close the stream if needed
            try {
                if (inputStream != null) {
                    if (inputStream instanceof utilFileInputStream
                                || inputStream instanceof netLengthedInputStream) {
                        inputStream.close();
                    }
                }
            } catch (IOException ioex) {
                ioex.printStackTrace();
            }
            // release the last page
            currentPage.release();
            // The last page is released and queued even when filling fails, so no page stays held.
            addFlushPage(currentPage);
        }

        // validate the stream length against the declared length
        if (sessionManager.getCurrentSession().getConnectionSettings().isLengthCheckEnabled()) {
            int readVal,fileValue;
            // When the source is another lob, the bytes written are compared with that lob's
            // stored length.
            if (inputStream instanceof LobInputStream) {
                readVal = totalLength;
                fileValue = ((LobInputStream)inputStream).getLength();
            } else if (inputStream instanceof utilInputStreamFromReader) {
                // For a reader-backed source, the declared length is compared with the stream's
                // own length instead of the bytes written.
                readVal = sourceValue.getLength();
                fileValue = ((utilInputStreamFromReader)inputStream).getLength();
            } else {
                readVal = totalLength;
                // Otherwise the bytes written must equal the declared length; for example, 100
                // declared and 90 written fails with 25234.
                fileValue = sourceValue.getLength();
            }

            if (readVal != fileValue) {
                throw new dbexcpException(25234);
            }
        }

        // initialize the lobField for a physical field
        initField(firstPageId, lastPageId, totalLength, indexPageId);
    }

    // +----------------------------------------------------------------------+
    //                            logCreate
    // +----------------------------------------------------------------------+
    public void logCreate(RowHandle rowhandle) throws dbexcpException {

        // current end of the log
        LogPosition logPosition = WalManager.getCurrentWalManager().getEndPosition();

        // lobField must already be set, either by the loading constructor or by a page-path
        // writeStream. The entry ties the chain bounds to the current end of the log and uses page
        // type 14, as LobPageFactory does.
        LockManager.getInstance().logLobCreate(logPosition.getFileNo(),
                                                    logPosition.getOffset(),
                                                    this.lobField.getFirstPageId(),
                                                    this.lobField.getLastPageId(),
                                                    14,
                                                    rowhandle.getAccess().getContainerId(),
                                                    PasswordHasher.hash(rowhandle.getSchemaToken().getStringValue()),
                                                    rowhandle.getTableDef().getTableId(),
                                                    rowhandle.getNameToken().getStringValue(),
                                                    false);
    }

    public LobField getLobField() {
        return(this.lobField);
    }

    public ByteStream getBuffer() {
        return(this.buffer);
    }

    public InputStream openStream() throws dbexcpException {
        return(new LobInputStream(this.lobField));
    }

    public int getSize() {
        // A lob written to pages reports the length in its header; an inline value reports its
        // buffer length.
        return ((this.lobField != null)? this.lobField.getLength() : this.buffer.getLength());
    }

    public void resetBuffer() {
        // After this call, getSize on an inline value reports the null range's length.
        this.buffer = ByteStream.nullRange();
    }

    public int getFirstPageId() {
        return(this.lobField.getFirstPageId());
    }

    public int getLastPageId() {
        return(this.lobField.getLastPageId());
    }

    public void setFirstPageId(int firstPageId) {
        this.lobField.setFirstPageId(firstPageId);
    }

    public void setLastPageId(int lastPageId) {
        this.lobField.setLastPageId(lastPageId);
    }

    // +----------------------------------------------------------------------+
    //                            syncField
    // +----------------------------------------------------------------------+
    public void syncField(int operation) throws dbexcpException {
        this.lobField.ensureCapacity(operation);
    }

    // +----------------------------------------------------------------------+
    //                            initField
    // +----------------------------------------------------------------------+
    private void initField(int firstPageId, int lastPageId, int length,
                            int indexPageId) throws dbexcpException {

        // this is the first lob page of lob chain
        this.buffer = new ByteStream(new byte [LobField.getHeaderSize()]);

        // can't modify this buffer!
        this.buffer.setMarked(true);

        // The header gets its own 16-byte array rather than a slice of the row buffer.
        this.lobField = new LobField(this.buffer);

        // reset first
        this.lobField.ensureCapacity(2);

        this.lobField.setFirstPageId(firstPageId);
        this.lobField.setLastPageId(lastPageId);
        this.lobField.setLength(length);
        this.lobField.setIndexPageId(indexPageId);

        // write the fields to the buffer
        this.lobField.ensureCapacity(1);
    }

    // +----------------------------------------------------------------------+
    //                            readIntoBuffer
    // +----------------------------------------------------------------------+
    private int readIntoBuffer(DataValue2 target, DataValue2 source) throws dbexcpException  {
        try {
            int totalLength = 0;

            boolean isClob = false;
            byte[] myBuffer = null;

            // determine the typeCode
            isClob = (target.getTypeCode() == 40);

            int bytesRead = 0;

            long targetLength = target.getLength();

            // use the buffer of the source value directly
            if (source.getTypeId() != 7) {
                // For any type id but 7, this.buffer becomes the source's own ByteStream, and its
                // declared length is taken as the length read.
                totalLength = source.getLength();
                myBuffer = (this.buffer = source.getBuffer()).getBytes();
             } else {

                // For type 7 the stream is read in full; a maximum length of 0 skips reading and
                // yields an empty buffer.
                int maxLengthCheck = getMaxLength(source);
                // read the stream in 1024 byte blocks
                myBuffer = new byte[1024];
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                InputStream inStream = source.getInputStream();
                try {
                    while (true) {
                        // nothing is read when the maximum length is 0
                        if (maxLengthCheck == 0) {
                            bytesRead = 0;
                        } else {
                            bytesRead = inStream.read(myBuffer, 0, myBuffer.length);
                        }

                        // A count of zero or less is taken as the end of the stream.
                        if (bytesRead <= 0) {

                            // if parameter length does not match the inputstream length throw
                            // exception
                            if ((sessionManager.getCurrentSession().getConnectionSettings().isLengthCheckEnabled())
                                    && (maxLengthCheck != totalLength)) {
                                // With length checking on, the bytes read must match the expected
                                // length; for example, 100 expected and 90 read fails.
                                throw new dbexcpException(25234);
                            }

                            // Now update the buffer to what we have read...
                            this.buffer = new ByteStream(outputStream.toByteArray(), 0, totalLength);

                            break;
                        }

                        // write and add to length.
                        outputStream.write(myBuffer, 0, bytesRead);
                        totalLength += bytesRead;
                    }
                } finally {
                    // close file and network streams
                    if (inStream != null
                        && (inStream instanceof utilFileInputStream
                            || inStream instanceof netLengthedInputStream)) {
                        inStream.close();
                    }
                    // close the outputStream
                    if (outputStream != null) {
                        outputStream.close();
                    }
                }
            }
            // A value longer than the target fails with 25201 when the target type code is 40, and
            // with 25230 otherwise.
            if (totalLength > targetLength) {
                throw new dbexcpException(isClob ? 25201 : 25230,
                                             isClob? myBuffer.toString() : " > " + targetLength);
            }

            return totalLength;

        } catch (IOException ioex) {
            ioex.printStackTrace();
            throw new dbexcpException(82001, ioex.toString());
        }
    }

    // +----------------------------------------------------------------------+
    //                            getMaxLength
    // +----------------------------------------------------------------------+
    private int getMaxLength(DataValue2 target) {

    int maxLength = target.getBuffer().getLength();
    // 0 length means that it is not set; an empty or marked buffer
    // falls back to the declared length.
    if (maxLength == 0 || target.getBuffer().isMarked()) maxLength = target.getLength();
    return maxLength;
    }

    // +----------------------------------------------------------------------+
    //                            addFlushPage
    // +----------------------------------------------------------------------+
    private void addFlushPage(LobPage page) throws dbexcpException {

        // Only the page id is recorded; the transaction flushes the page later.
        sessionManager.getCurrentSession().getTransaction().addFlushLobPage(page.getPageId());

    }
}
