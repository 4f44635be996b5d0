/*
 * Walks the items inside one key record. The constructor reads the record's compact length lead-in
 * and narrows to a sub-stream of that length. Each nextElement then returns the next item and
 * moves offset past it until the sub-stream is used up. The media flag, read from the cache
 * manager when the enumerator is made, chooses how items are parsed.
 */
package com.taldevex.btree;

import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Enumerates the individual items that make up a key record.
 *
 * For old media each item is parsed directly as a length lead-in
 * followed by its data.
 */

class KeyRecordEnumerator
    implements collxnIEnumerator {

    private ByteStream page;
    private int offset = 0;
    boolean newMedia = cacheManager.getCacheManager().isNewMedia();

    public KeyRecordEnumerator( BtreeKeyRecord r ) throws dbexcpException {
        // Read the length lead-in of the record
        short len = r.getCompactShort( offset );
        offset += ByteStream.sizeOfLength( len );

        page = r.subStream( offset, len );
        // From here on, offset counts from the start of the sub-stream, not from the record.
        offset = 0;
    }

    public boolean hasMoreElements() {
        return page.getLength() > offset;
    }

    public Object nextElement() throws dbexcpException {

        ByteStream next = null;

        if ( !newMedia ) {
            // On old media each item is a compact length lead-in followed by that many bytes, and
            // both are skipped.
            short len = page.getCompactShort( offset );
            offset += ByteStream.sizeOfLength( len );
            next = page.subStream( offset, len );
            offset += len;
            return next;
        }
        else {
            // On new media the nested range is parsed at offset, and offset moves on by its
            // encoded size.
            next = page.getNestedRange( offset );
            int delta = next.encodedSize();
            offset += delta;
        }
        return next;
    }

    public void releaseResources() {
    }

    /**
     * Uses up the enumerator, so after this call it yields no more items.
     */
    public String toString() {
        String str = "";
        try {
            String delim = "";
            while ( hasMoreElements() ) {

                ByteStream next = (ByteStream)nextElement();
                str += delim + "<" + next.getLength() + ">" + next;
                delim = " ";
            }
        }
        catch ( dbexcpException e ) {
            e.printStackTrace();
        }
        return str;
    }
}
