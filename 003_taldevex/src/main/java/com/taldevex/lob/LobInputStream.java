/*
 * Streams the bytes of a large object by walking its chain of data pages through the page cache,
 * holding at most one page at a time. The constructor loads the LobField header to learn the total
 * length. Each read calls loadCurrentPage, which keeps, advances or reloads the page so that
 * position falls inside it, then copies from the page buffer and advances position. pageStart is
 * the object offset of the current page's first byte, so position - pageStart indexes into that
 * buffer.
 */
package com.taldevex.lob;

import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.CachePageLoader;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.dbexcp.dbexcpException;

import java.io.IOException;
import java.io.InputStream;

// +----------------------------------------------------------------------+
//                           LobInputStream
// +----------------------------------------------------------------------+
// java.io.InputStream implementation that provides access to large
// objects
public class LobInputStream extends InputStream {

    // +----------------------------------------------------------------------+
    //                            CONSTANTS
    // +----------------------------------------------------------------------+
    public static final int EOF = -1;

    // +----------------------------------------------------------------------+
    //                            FIELDS
    // +----------------------------------------------------------------------+
    private LobField lobField = null;

    /**
     * Total byte count taken from the header at construction. Reads never return bytes past it.
     */
    private int length = 0;

    private int position = 0;

    private LobPage currentPage = null;

    /**
     * Object offset of byte 0 of the current page's buffer. It is valid only while currentPage is
     * set.
     */
    private int pageStart = 0;

    private ByteStream buffer = null;

    /**
     * One-byte scratch array, so that read() can reuse the bulk read path.
     */
    private byte[] b = new byte[1];

    /**
     * Handed to the cache loader. Its makePage builds LobPage objects, which the cast in loadPage
     * relies on.
     */
    private cacheIPageFactory pageFactory = new LobPageFactory();

    // +----------------------------------------------------------------------+
    //                            LobInputStream
    // +----------------------------------------------------------------------+
    // Creates in InputStream instance that provides access to a large object
    public LobInputStream(LobField lobField) throws dbexcpException {
        this.lobField = lobField;
        // Operation 0 fills the LobField from its header bytes, which must happen before getLength
        // is called.
        this.lobField.ensureCapacity(0);

        this.length = this.lobField.getLength();
    }

    // +----------------------------------------------------------------------+
    //                            available
    // +----------------------------------------------------------------------+
    public int available() throws IOException {
        // Always reports 0 rather than the bytes remaining.
        return(0);
    }

    // +----------------------------------------------------------------------+
    //                            close
    // +----------------------------------------------------------------------+
    public void close() throws IOException {
        try  {
            // A DBException raised while releasing is rethrown as an IOException carrying its
            // text, matching what close declares.
            releaseResources();
        } catch (dbexcpException de) {
            throw new IOException("DBException: " + de.toString());
        }
    }

    // +----------------------------------------------------------------------+
    //                            read
    // +----------------------------------------------------------------------+
    public int read() throws IOException {
        if (read(b, 0, 1) ==  EOF) {
            return(EOF);
        }

        // Masking with 0xff turns a stored byte of -1 into 255, so data values stay in 0..255 and
        // are distinct from EOF.
        return(b[0] & 0xff);
    }

    // +----------------------------------------------------------------------+
    //                            read
    // +----------------------------------------------------------------------+
    public int read(byte[] b, int offset, int length) throws IOException {
        // At or past the end, the page is released through close before EOF is returned, so a
        // caller that stops at EOF without closing still frees it.
        if (this.position >= this.length) {
            close();
            return(EOF);
        }

        int targetIdx = offset;
        int bytesLeft = length;

        while ((bytesLeft > 0) && (position < this.length)) {
            try  {
                loadCurrentPage();
            } catch (dbexcpException de) {
                throw new IOException("Unexpected DBException: " + de.toString());
            }

            int inStreamOfs = this.position - this.pageStart;

            // The copy is limited by the bytes requested, the page size and the object's end. With
            // 1000-byte pages, a 2500-byte object and position 2100, pageStart is 2000 and
            // inStreamOfs is 100. min(1000, 500) - 100 gives 400, so at most 400 bytes come from
            // this page and position then reaches 2500.
            int count = Math.min(bytesLeft, Math.min(this.buffer.getLength(),
                                    this.length - this.pageStart) - inStreamOfs);

            System.arraycopy(this.buffer.getBytes(), this.buffer.getOffset() + inStreamOfs,
                                b, targetIdx, count);

            targetIdx += count;
            bytesLeft -= count;
            this.position += count;
        }

        // Returns the number of bytes copied, which is less than length when the object ends
        // first.
        return(targetIdx - offset);
    }

    // +----------------------------------------------------------------------+
    //                            skip
    // +----------------------------------------------------------------------+
    public long skip(long n) throws IOException {
        // Moves position only. No page is loaded here, and the next read locates the page through
        // loadCurrentPage.
        long newPosition = this.position + n;

        // Clamps so position never exceeds length. For example, position 900, n 500 and length
        // 1000 give 1000, and skip returns 100.
        if (newPosition > this.length) {
            newPosition = this.length;
        }

        int bytesSkipped = (int)newPosition - this.position;

        this.position = (int)newPosition;

        return bytesSkipped;
    }

    // +----------------------------------------------------------------------+
    //                            getLength
    // +----------------------------------------------------------------------+
    public int getLength() {
        return(this.length);
    }

    // +----------------------------------------------------------------------+
    //                            loadCurrentPage
    // +----------------------------------------------------------------------+
    private void loadCurrentPage() throws dbexcpException {
        // do we have a current page
        if (this.currentPage != null) {
            // is position within the range of the
            // page?
            if (position >= this.pageStart
                && position < (this.pageStart + this.buffer.getLength())) {
                return;

            } else if (this.position
                       == (this.pageStart + this.buffer.getLength())) {
                // Position is exactly one past this page, as after a read drains it. The next page
                // in the chain is loaded with pageStart advanced by this page's length.
                loadPage(this.currentPage.getNext(),
                            this.pageStart + this.buffer.getLength(), true);
                return;
            }
        }

        // we do not have the right page loaded,
        // find the correct page

        // start at the first page
        if (this.position == 0) {
            loadPage(this.lobField.getFirstPageId(), 0, true);
        } else {
            // just in case that we have to load the first page
            if (this.currentPage == null) {
                // With no page held, the walk has to begin at the first page.
                loadPage(this.lobField.getFirstPageId(), 0, true);
            }

            // follow the chain until the page holding the position is loaded
            while (this.position >= (this.pageStart
                                     + this.buffer.getLength())) {
                // Each step moves one page forward. With 1000-byte pages and position 2500,
                // starting from the first page it loads the pages starting at 1000 and at 2000,
                // then stops because 2500 < 3000.
                loadPage(this.currentPage.getNext(),
                            this.pageStart + this.buffer.getLength(), true);
            }
        }
    }

    // +----------------------------------------------------------------------+
    //                            loadPage
    // +----------------------------------------------------------------------+
    private void loadPage(int firstSeek, int firstOfs, boolean asc)
        throws dbexcpException {

        // release what ever we have already
        releaseCurrentPage();

        this.currentPage = (LobPage)CachePageLoader.loadPage(firstSeek,
                                                                    this.pageFactory);

        this.buffer = this.currentPage.initBuffers();

        // When asc is false, firstOfs names the page's last byte, so pageStart = firstOfs -
        // (length - 1). For example, 2999 with a 1000-byte buffer gives 2000.
        if (asc) {
            this.pageStart = firstOfs;
        } else {
            // firstOfs is the last position on the page
            this.pageStart = firstOfs - (this.buffer.getLength() - 1);
        }

    }

    // +----------------------------------------------------------------------+
    //                            seekPage
    // +----------------------------------------------------------------------+
    private void seekPage(int pos) throws dbexcpException {

        LobIndex index = new LobIndex(this.lobField.getIndexPageId());

        LobKey lobRange = index.find(pos);

        index.close();

        if (lobRange == null) {
            Object[] args = new Object[] {new Integer(pos),
                                          new Integer(this.length - 1)
                                         };

            throw new dbexcpException(82000,
                                         args);
        }

        // searching backwards, so page end,
        // and beginning
        loadPage(lobRange.getOffset(), lobRange.getPageId(), false);
    }

    // +----------------------------------------------------------------------+
    //                            releaseCurrentPage
    // +----------------------------------------------------------------------+
    private void releaseCurrentPage() throws dbexcpException {
        // release the last segment
        if (this.currentPage != null) {
            // Clearing currentPage and buffer makes the next loadCurrentPage start again from the
            // first page instead of using a released page.
            this.currentPage.release();
            this.currentPage = null;
            this.buffer = null;
            this.pageStart = 0;
        }
    }

    // +----------------------------------------------------------------------+
    //                            releaseResources
    // +----------------------------------------------------------------------+
    private void releaseResources() throws dbexcpException {
         // make sure all currently checkout pages
        // are discarded
        releaseCurrentPage();

    }

}
