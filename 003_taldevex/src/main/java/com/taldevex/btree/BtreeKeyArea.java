package com.taldevex.btree;

import com.taldevex.buffer.BufferConstants;
import com.taldevex.buffer.BufferFactory;
import com.taldevex.buffer.FieldAreaBuffer;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.trace.TraceWriter;

/**
 * This is the portion of the Btree page where the key records
 * are stored.
 */

class BtreeKeyArea
    extends FieldAreaBuffer
    implements BufferConstants {

    private static BufferFactory entryFactory = new BtreeKeyRecordFactory();

    public BtreeKeyArea( byte[] bytes, int startPos, int startLength )
        throws dbexcpException {

        // bytes contains the entire page including this data
        // startPos points to the beginning of btree key area in the page
        // startLength specifies how many bytes are allowed

        super( bytes, startPos, startLength );
    }

    /**
     * Throws 25033 unless some record matches both the offset and the length. The message also
     * goes to standard output and the session error info before the throw.
     */
    void checkValidKey( int indexOffset, int length ) throws dbexcpException {
        // Index offsets are measured back from the end of the area. For example, length 1000 and
        // indexOffset 40 give record offset 960.
        int keyOffset = getLength() - indexOffset;
        collxnIEnumerator e = newEnumerator();
        while ( e.hasMoreElements() ) {
            BtreeKeyRecord k = (BtreeKeyRecord)e.nextElement();
            if ( k.getOffset() == keyOffset && k.getLength() == length )
                return;
        }

        String errMsg = "btreeKeyArea.checkForValidKey: invalid key";
        System.out.println( errMsg );
        sessionManager.getSessionManager().printErrorInfo( errMsg );
        throw new dbexcpException( 25033, errMsg );
    }

    public void trace( String s )
        throws dbexcpException
    {
        TraceWriter.trace( s+" "+this );
    }

    /**
     * Returns the length of the record at the given offset.
     */

    public int removeFreeAt( int indexOffset )
        throws dbexcpException {

        // This only opens the record and returns its length. No free space is recorded here.
        BtreeKeyRecord k = isNotFound( indexOffset );
        return k.getLength();
    }

    /**
     * Construct a key object for the key at the given location.
     * The optional data item and page id are read if requested.
     */

    BtreeKey readKey( int indexOffset, boolean readRecordId, boolean readDataPointer )
        throws dbexcpException {

        BtreeKeyRecord r = isNotFound( indexOffset );
        BtreeKey key = new BtreeKey( r, readRecordId, readDataPointer );
        return key;
    }

    /**
     * Form a key object from the area at the given location.
     * The reusableKey is a temporary object.  The reusableRecord
     * is also a temporary object that is positioned over the key
     * in this area and read into the reusable key.
     *
     * @param indexOffset offset from the end of the key area
     * @param readRecordId whether the key carries a data item
     * @param readDataPointer whether the key carries a page id
     * @param reusableKey re-used BtreeKey object
     * @param reusableRecord re-used key record
     */

    void populateKey( int indexOffset, boolean readRecordId, boolean readDataPointer,
        BtreeKey reusableKey, BtreeKeyRecord reusableRecord )
        throws dbexcpException {

        // No entry is allocated. The reusable record is repositioned over the area, so the key's
        // items may refer into the page bytes.
        reusableRecord.setOffset( getOffset() );
        reusableRecord.setLength( getLength() );
        reusableRecord.setPosition( getLength() - indexOffset );

        reusableKey.readFrom( reusableRecord, readRecordId, readDataPointer );

        return;
    }

    /**
     * Entry point for inserting a new key into this Btree page.
     * A free entry big enough to hold the key is taken and the
     * key is written to the entry.
     *
     * @return the indexOffset to the new key area or -1 if it fails
     */

    public int insertKey( BtreeKey key )
        throws dbexcpException {

        // first see if there is a free space entry to take a slot from
        boolean has_free = ensureFreeMapBuilt();

        // One two byte offset table slot must be taken before any key space. Without it the method
        // fails with no allocation made.
        if ( !has_free ) {
            return -1;
        }

        // now look for a free space entry
        int len = key.getStorageSize();
        BtreeKeyRecord r = (BtreeKeyRecord)allocateFromFreeMap( len, 1 );

        // The slot taken above is handed back, so a failed insert leaves the table size unchanged.
        if ( r == null ) {
            // No free space available to hold the new key.
            // Give the slot back and indicate failure.
            ensureFreeMap();
            return -1;
        }

        // Free space is available.  Place the new key into the free space.
        key.writeTo( r );

        // The result uses the same end-relative convention that isNotFound and readKey expect.
        int currentOffset = getLength() - r.getOffset();
        return currentOffset;
    }

    /**
     * Frees the key record and one table slot. It returns the bytes reclaimed, so a 30 byte key
     * gives 32.
     */
    public int fillFreeMap( int currentOffset )
        throws dbexcpException {

        BtreeKeyRecord r = isNotFound( currentOffset );
        r.format();

        recordFreeEntry( r.getPosition(), r.getLength() );
        ensureFreeMap();

        return r.getLength() + OffsetTable.getEntrySize();
    }

    /**
     * Gives one offset table slot back to the area and records it
     * as a free space entry.
     */

    void ensureFreeMap()
        throws dbexcpException {

        // A negative delta shrinks the offset table by one two byte entry. The slot released is
        // then recorded as free space.
        int len = -OffsetTable.getEntrySize();
        resizeTable( len );

        BtreeKeyRecord r = (BtreeKeyRecord)newEntry( entryFactory() );
        r.setLength( OffsetTable.getEntrySize() );
        r.format();

        recordFreeEntry( r.getPosition(), r.getLength() );
    }

    /**
     * Open the entry at the given currentOffset, measured from
     * the end of the area.
     */

    public BtreeKeyRecord isNotFound( int currentOffset )
        throws dbexcpException {

        // No lookup is done. The entry is opened at length minus currentOffset, so getLength()
        // opens the entry at the start of the area.
        int off = getLength() - currentOffset;

        BtreeKeyRecord r = (BtreeKeyRecord)newEntryAt( off );

        return r;
    }

    protected BufferFactory entryFactory() {
        return entryFactory;
    }

    boolean ensureFreeMapBuilt()
        throws dbexcpException {

        int noffs = OffsetTable.getEntrySize();
        // Passing the full length opens the entry at offset 0, which must be the free entry at the
        // start of the area.
        BtreeKeyRecord r = isNotFound( getLength() );

        // When the start entry is not valid for two bytes, nothing in the area is changed.
        if ( !r.isValidFor( noffs ) ) {
            return false;
        }

        // take the entry off the free list

        int off = r.getPosition();
        int len = r.getLength();

        removeFreeEntry( off, len );

        // For example, a 10 byte free entry at off becomes an 8 byte free entry at off + 2.
        if ( len > noffs ) {
            // Record the rest of the entry as free space again.
            recordFreeEntry( off + noffs, len - noffs );
        }

        r.detach( noffs, 2 );
        // The offset table grows by exactly the two bytes removed from free space.
        resizeTable( noffs );

        return true;
    }
}
