package com.taldevex.lob;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cache.cacheIPageFactory;
import com.taldevex.cache.cacheStatic;
import com.taldevex.dbexcp.dbexcpException;

import java.io.IOException;
import java.io.InputStream;

/**
 * <p>Input stream for reading a LOB value.
 */
public class lobInputStream extends InputStream {

    public static final int EOF = -1;

    private lobField m_LobField = null;
    private int m_LobLength = 0; // length of the LOB, in bytes

    /** The current position. Note that this position is relative to the start
     * of the entire LOB. We'll translate this to the correct page and then
     * adjust it appropriately to be relative to that page (See
     * {@link #m_CurPageLobOffset}).
     */
    private int m_CurPosition = 0;

    private lobPage m_CurPage = null; // LOB page containing the current position
    private int m_CurPageLobOffset = 0; // 0-based LOB offset of the first
    // byte of the LOB page being read

    private bufferRange m_CurPageData = null; // shortcut to the data range on
                                              // the current LOB page

    private byte[] m_OneByteBuf = new byte[1]; // buf for single-byte reads

    private cacheIPageFactory m_LobPageFactory = new lobPageFactory();

    /**
     * Close this input stream and perform other cleanup.
     */
    public void close() throws IOException {
        try {
            releaseResources();
        } catch ( dbexcpException e ) {
            throw new IOException( "DBException: " + e.toString() );
        }
    }


    /**
     * Release the current page, if any, and clear references that depend on
     * the current page.
     */
    private void releaseCurrentPage() throws dbexcpException {
        if ( m_CurPage != null ) {
            m_CurPage.releasePage();
            m_CurPage = null;
            // Clear stuff that depends on m_CurPage.
            m_CurPageData = null;
            m_CurPageLobOffset = 0;
        }
    }

    /**
     * The field is unpacked here, so the length is fixed for the life of the stream.
     */
    public lobInputStream( lobField a_lobField ) {
        m_LobField = a_lobField;
        // unpack the stored field values
        m_LobField.synchronizeDataBlock( 0 );
        m_LobLength = m_LobField.getLength();
    }


    /**
     * Read a single byte of data from the stream.
     *
     * @return The next byte of data from the stream, or
     * {@link #EOF} if the end of the stream has been reached
     */
    public int read() throws IOException {
        if ( read( m_OneByteBuf, 0, 1 ) == EOF ) {
            return EOF;
        }
        else {
            // Masked so the byte is returned as 0 to 255 and cannot be confused with EOF.
            return m_OneByteBuf[0] & 0xFF;
        }
    }


    /**
     * <p>Read bytes until either the buffer is full (that is, until
     * <code>len</code> bytes have been read into the buffer) or the end of
     * the LOB value is reached.
     *
     * @param buffer buffer in which to store the bytes read
     * @param offset index in buffer at which to start storing read bytes
     * @param len number of bytes to read
     *
     * @return number of bytes read, or {@link #EOF} if the end of the LOB
     * value has been reached.
     *
     * @throws IOException
     *     if an error occurs while reading the LOB value
     */
    public int read( byte[] buffer, int offset, int len ) throws IOException {
        // A request for 0 bytes before the end returns 0, not EOF.
        if ( m_CurPosition >= m_LobLength ) {
            // Close the stream automatically when the EOF is reached.
            close();
            return EOF;
        }

        int bytesLeft = len;
        int bytesReadTotal = 0;

        // A request spanning several pages copies from each in turn.
        while ( (bytesLeft > 0) && (m_CurPosition < m_LobLength) ) {
            // Ensure that the correct page is current.
            try {
                moveIntoPosition();
            } catch ( dbexcpException e ) {
                throw new IOException( "Unexpected DBException: " + e.toString() );
            }

            // Position of the next byte to be read relative to the start of
            // the current LOB page.
            int pagePosition = m_CurPosition - m_CurPageLobOffset;

            // Limit to the lesser of the end of the data buffer and the end
            // of the LOB value.
            int limit = Math.min( m_CurPageData.getLength(),
                                  m_LobLength - m_CurPageLobOffset );

            int bytesToCopy = Math.min( bytesLeft, limit - pagePosition );

            System.arraycopy( m_CurPageData.getDataBlock(), // src data block
                              m_CurPageData.getOffset() + pagePosition, // src pos
                              buffer, // target data block
                              offset + bytesReadTotal, // target offset
                              bytesToCopy ); // # bytes

            bytesReadTotal += bytesToCopy;
            bytesLeft -= bytesToCopy;

            m_CurPosition += bytesToCopy;
        }

        return bytesReadTotal;
    }


    /**
     * This method always returns 0.
     */
    public int available() throws IOException {
        return 0;
    }


    /**
     * Ensure that the current LOB page is the one that contains the data at
     * position m_CurPosition. Updates m_CurPage and m_CurPageLobOffset.
     */
    private void moveIntoPosition() throws dbexcpException {
        // Sequential reads follow the next-page link and avoid the index. The index is used only
        // after a skip or the first page of a reopened read.
        if ( m_CurPage != null ) {
            // A LOB page is already loaded.
            if ( (m_CurPosition >= m_CurPageLobOffset)
                    && (m_CurPosition < m_CurPageLobOffset + m_CurPageData.getLength()) ) {
                // The current page contains the current position.
                return;
            }
            else if ( m_CurPosition == (m_CurPageLobOffset + m_CurPageData.getLength()) ) {
                // The current position is immediately after the current page.
                // Just jump to the next page.
                moveToPage( m_CurPage.getNextPageId(),
                            m_CurPageLobOffset + m_CurPageData.getLength(),
                            true );
                return;
            }

        }

        // If we got here, then either the current page is null, or it doesn't
        // contain the current position.

        if ( m_CurPosition == 0 ) {
            // The current position is in the first LOB page of the LOB value.
            moveToPage( m_LobField.getFirstPageId(), 0, true );
        }
        else {
            moveToPageUsingIndex( m_CurPosition );
        }
    }


    /**
     * Position the stream at the LOB page containing the given position (LOB
     * offset).
     *
     * @param position 0-based LOB offset of the position we wish to find
     *
     * @throws dbexcpException
     *         if the requested position is past the end of the LOB value.
     */
    private void moveToPageUsingIndex( int position ) throws dbexcpException {
        lobIndex lobIndex = new lobIndex( m_LobField.getIndexPageId() );
        lobIndexEntry response = lobIndex.getEntry( position );
        lobIndex.releaseResources();

        if ( response == null ) {
            // The requested position is past the end of the value.

            Object[] errorParams =
                new Object[] { new Integer( position ),
                               new Integer( m_LobLength - 1 ) };
            // The error indicates the maximum valid offset.

            throw new dbexcpException( dbexcpException.dbexcpLobOffsetOutOfRange,
                errorParams );
        }

        // Index entries store the last-byte offset, so the page start is derived. With an area of
        // 100 and offset 199, the page start is 100.
        moveToPage( response.getLobPageId(),
                    response.getOffsetOfLastByteInPage(),
                    false );
    }


    protected void finalize() {
        try {
            releaseResources();
        }
        catch ( Exception e ) {
            // Ignore errors from releaseResources(). Otherwise the finalize()
            // method would flag an exception.
        }
    }

    /**
     * The previous page is released before the new one is fetched, so at most one page is held.
     */
    private void moveToPage( int pageId, int lobOffset, boolean offsetIsStart )
        throws dbexcpException {
        // Release the current LOB page and get a new one.
        releaseCurrentPage();
        m_CurPage = (lobPage) cacheStatic.getPage( pageId, m_LobPageFactory );
        m_CurPageData = m_CurPage.getLobArea();

        if ( offsetIsStart ) {
            // The lobOffset parameter is the LOB offset of the first byte in
            // the page.
            m_CurPageLobOffset = lobOffset;
        }
        else {
            // lobOffset parameter is the LOB offset of the last byte in the
            // page.
            m_CurPageLobOffset = lobOffset - (m_CurPageData.getLength() - 1);
        }
    }


    /**
     * If the LOB has at least n more bytes left, skips n bytes; otherwise
     * skips to the end of the LOB.
     *
     * @param n maximum number of bytes to skip
     * @return actual number of bytes skipped
     */
    public long skip( long n ) throws IOException {
        // Do math with longs because values of n could cause an integer
        // overflow.
        long targetPos = m_CurPosition + n;

        // Clamped only at the end. At position 240, length 250 and n = 100, ten bytes are skipped.
        if ( targetPos > m_LobLength ) {
            targetPos = m_LobLength;
        }

        int skipped = ((int) targetPos) - m_CurPosition;

        m_CurPosition = (int) targetPos;
        return skipped;
    }


    /**
     * Release any resources held by this input stream.
     */
    private void releaseResources() throws dbexcpException {
        // The position is kept, so a read after close reloads the needed page.
        releaseCurrentPage(); // may be null
    }

}
