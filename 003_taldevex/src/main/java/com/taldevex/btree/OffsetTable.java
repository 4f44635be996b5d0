package com.taldevex.btree;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaConstants;

/**
 * This is an offset table on the btree page that points to the
 * individual entries on the page.
 * <p>
 * It consists of an array of two byte offsets that point to the
 * stored entries.
 * <p>
 * It provides interface to read the offset at a given index
 * in the offset table, add a new offset to the table at a given
 * index and remove an offset from the table at a given index.
 */

class OffsetTable
    implements dbgaConstants {

    ByteStream buffer = null;
    short[] offsets;
    int count = 0;
    int pageId;

    public OffsetTable( ByteStream b, int pageId, int numEntries )
        throws dbexcpException {

        // Fewer than 20 entries start with 50 slots, so early inserts need no regrowth. Otherwise
        // the array is exactly full and the first insert grows it.
        if ( numEntries < 20 )
            offsets = new short[50];
        else
            offsets = new short[numEntries];

        buffer = b;
        this.pageId = pageId;

        BufferReader reader = new BufferReader( buffer );
        reader.seek( this.pageId );

        // Each entry is read as a two byte short in order, starting at the pageId position of the
        // buffer.
        for ( int i = 0; i < numEntries; i++ ) {
            offsets[i] = reader.readShort();
        }

        count = numEntries;
    }

    void removeAt( int index ) {
        index = clampIndex( index );

        // The slot just past the new count keeps its old value. Only entries below count are
        // meaningful.
        count -= 1;
        // Copy all the entries after index by one space
        if ( count > index ) {
            System.arraycopy( offsets, index+1, offsets, index,
                count - index );
        }
    }

    public void insert( int index, int offset ) {
        if ( count >= offsets.length ) {
            // The table grows by half its count. For example, 50 entries grow to 75 slots.
            short[] newOffsets = new short[count + count/2];
            // Copying the two halves around index leaves the gap at index already open in the new
            // array.
            System.arraycopy( offsets, 0, newOffsets, 0, index );
            if ( index < count )
                System.arraycopy( offsets, index, newOffsets, index+1, count - index );
            offsets = newOffsets;
        } else {
            // Make room for new entry
            System.arraycopy( offsets, index, offsets, index+1, count - index );
        }

        count += 1;
        offsets[index] = (short)offset;
    }

    public int getByteSize() {
        return count * getEntrySize();
    }

    public short getOffset( int index ) {
        index = clampIndex( index );
        return offsets[index];
    }

    public void save()
        throws dbexcpException {

        BufferWriter writer = new BufferWriter(buffer);
        writer.seek( pageId );

        // Only count entries are written, starting at pageId. Bytes after them in the buffer are
        // not touched.
        for ( int i = 0; i < count; i++ ) {
            writer.writeShort( offsets[i] );
        }
    }

    public static int getEntrySize() {
        return 2;
    }

    /**
     * An index past the end maps to the last entry. A negative index passes through unchanged, and
     * with count 0 the result is -1.
     */
    int clampIndex( int index ) {
        return (index >= count) ? (count - 1) : index;
    }
}
