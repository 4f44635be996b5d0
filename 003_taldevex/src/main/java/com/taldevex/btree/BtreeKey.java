package com.taldevex.btree;

import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.buffer.ByteStream;
import com.taldevex.cache.cacheManager;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaConstants;
import com.taldevex.sort.SpillableSortable;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.Collator;
import java.util.Locale;

/**
 * A BtreeKey object holds the values of an index key.
 * <p>
 * The object is simply a vector of field objects.  Each column is
 * represented by one item in the vector and the ordering follows the
 * sequence of the columns in the index.  Optionally the key also
 * carries a data item or a page id after its columns.
 * <p>
 * The object defines a number of methods which add java data values
 * as field objects and read them back.
 */

public class BtreeKey
    implements dbgaConstants, SpillableSortable {

    /**
     * These are cache flags for size and storageSize. Every mutator must clear them through
     * invalidate.
     */
    boolean sizeValid = false;
    boolean storageSizeValid = false;
    boolean exactMatch = false;

    ByteStream data = null;// optional data item following the columns
    int size = 0;          // cached encoded size of the items and data
    int pageId = 0;        // non-zero value indicates the key carries
                           // a page id instead of a data item
    int storageSize = 0;
    collxnVector items = null;
    /**
     * compareKey sets this flag but never clears it. Only resetPageMismatch or clear reset it.
     */
    boolean pageMismatch = false;
    Collator collator = null;
    boolean newMedia = cacheManager.getCacheManager().isNewMedia();

    public BtreeKey() {
        items = new collxnVector();
        data = null;
        pageId = 0;
    }

    public BtreeKey( BtreeKeyRecord r, boolean hasData, boolean hasDataPointer )
        throws dbexcpException {

        items = new collxnVector();
        loadFrom( r, hasData, hasDataPointer );
    }

    public void clear() {
        items.setSize( 0 );
        data = null;
        pageId = 0;
        sizeValid = false;
        storageSizeValid = false;
        exactMatch = false;
        size = 0;
        storageSize = 0;
        pageMismatch = false;
        collator = null;
    }

    /**
     * The data item is pushed back into items so that new-media readFrom reuses its object as an
     * item slot. The page id is not restored.
     */
    private void flushData() {
        if ( data != null ) {
            items.addElement( data );
        }
        data = null;
        pageId = 0;
        sizeValid = false;
        storageSizeValid = false;
        exactMatch = false;
        size = 0;
        storageSize = 0;
    }

    private void loadFrom( BtreeKeyRecord r, boolean hasData, boolean hasDataPointer )
        throws dbexcpException {

        collxnIEnumerator itemEnumerator = r.elements();
        while ( itemEnumerator.hasMoreElements() ) {
            items.addElement( itemEnumerator.nextElement() );
        }

        // Data is taken as the last item. The page id is then the item before it.
        if ( hasData ) {
            data = removeLast();
        }
        if ( hasDataPointer ) {
            pageId = removeLast().getInt( 0 );
        }
    }

    // Fills in the items vector and optional data and page id.
    // On new media the existing item objects are reused.
    public void readFrom( BtreeKeyRecord r, boolean hasData, boolean hasDataPointer )
        throws dbexcpException {

        flushData();

        if ( !newMedia ) {
            items.setSize( 0 );
            loadFrom( r, hasData, hasDataPointer );
        }
        else {
            // The outer lead-in is skipped. b covers only the len bytes of items.
            short len = r.getCompactShort( 0 );
            ByteStream b = r.subStream( ByteStream.sizeOfLength( len ), len );

            int off = 0;
            int maxIndex = 0;
            int index = 0;
            while ( len > off ) {

                ByteStream field = null;
                // Existing item objects are refilled in place. New ones are added only when the
                // vector is shorter than the record.
                if ( index < items.size() ) {
                    field = (ByteStream)items.elementAt( index );
                }
                index += 1;

                if ( field == null ) {
                    field = b.getNestedRange( off );
                    off += field.encodedSize();
                    items.addElement( field );
                }
                else {
                    field.setFromNested( b, off );
                    off += field.encodedSize();
                }
            }

            // Items left over from a longer previous key are dropped.
            items.setSize( index );

            if ( hasData ) {
                data = removeLast();
            }
            if ( hasDataPointer ) {
                pageId = removeLast().getInt( 0 );
            }
        }
    }

    public void setItems( collxnVector i ) {
        invalidate();
        items = i;
    }

    public collxnVector getItems() {
        return items;
    }

    public void addByte( byte b )
        throws dbexcpException {
        ByteStream bst = new ByteStream( new byte[1] );
        bst.setByte( 0, b );
        addItem( bst );
    }

    public void setData( ByteStream d ) {
        invalidate();
        data = d;
    }

    public void addItem( ByteStream b ) {
        invalidate();
        items.addElement( b );
    }

    public void addInt( int value )
        throws dbexcpException {
        ByteStream bst = new ByteStream( new byte[4] );
        bst.setInt( 0, value );
        addItem( bst );
    }

    public void addLong( long value )
        throws dbexcpException {
        ByteStream bst = new ByteStream( new byte[8] );
        bst.setLong( 0, value );
        addItem( bst );
    }

    public void addShort( short value )
        throws dbexcpException {
        ByteStream bst = new ByteStream( new byte[2] );
        bst.setShort( 0, value );
        addItem( bst );
    }

    public void addString( String value )
        throws dbexcpException {

        ByteStream bst = new ByteStream( value );
        addItem( bst );
    }

    public int compareTo( Object to )
        throws dbexcpException
    {
        // For the return codes, the magnitude is the 1-based column of the first difference and
        // the sign gives the order. Equal first two columns with a lower third give -3.
        return compareKey( to , false );
    }

    // Compares two keys; with skipKeyNull the null flags of the items are ignored
    public int compareKey( Object to, boolean skipKeyNull )
        throws dbexcpException {

        BtreeKey other = (BtreeKey)to;
        // exactMatch is reset on every call, and equalsKey reads it afterwards.
        exactMatch = false;

        int myItemCount = getItemCount();
        int otherItemCount = other.getItemCount();

        // Handle the corner case of a key with no items

        if ( myItemCount == 0 || otherItemCount == 0 ) {
            if ( myItemCount == 0 && otherItemCount == 0 ) {
                exactMatch = true;
                return 0;
            }
            else if ( myItemCount == 0 ) {
                // a key with no items is greater than all others
                return 1;
            }
            else {
                return -1;
            }
        }

        // Compare all the columns

        int count = Math.min( myItemCount, otherItemCount );
        for ( int i = 0; i < count; i += 1 ) {
            int ret = 0;
            if ( !skipKeyNull ) {
                ret = getItem( i ).compareTo( other.getItem( i ) );
            }
            else {
                ByteStream myItem = getItem( i );
                ByteStream otherItem = other.getItem( i );

                boolean myItemIsNull = myItem.isNull();
                boolean otherItemIsNull = otherItem.isNull();

                // unflag for comparison
                if ( myItemIsNull ) {
                    // Null flags on both keys are cleared for the comparison and restored
                    // afterwards. The argument's items are modified during the call.
                    myItem.setNull( false );
                }
                if ( otherItemIsNull ) {
                    otherItem.setNull( false );
                }

                ret = myItem.compareTo( otherItem );

                if ( myItemIsNull ) {
                    myItem.setNull( true );
                }
                if ( otherItemIsNull ) {
                    otherItem.setNull( true );
                }
            }

            if ( ret != 0 ) {
                return ret < 0 ? ( -( i+1 ) ) : ( i+1 );
            }
        }

        // Columns were equal (for the length of the shortest)
        // If this key has fewer columns it matches a subset
        // of the other key, else no match.
        if ( myItemCount < otherItemCount ) {
            // A shorter key with equal columns counts as an exact match. With 2 items against 3
            // the result is -3.
            exactMatch = true;
            return -( myItemCount + 1 );
        }
        else if ( myItemCount > otherItemCount ) {
            return otherItemCount + 1;
        }

        // If both keys have a page id and they differ, flag the mismatch
        if ( pageId != 0 ) {
            int otherPageId = other.getPageId();
            // A mismatch is reported only when both page ids are non-zero. The result -count is
            // then the negated item count.
            if ( otherPageId != 0 && pageId != otherPageId ) {
                pageMismatch = true;
                return -count;
            }
        }

        exactMatch = true;
        return 0;
    }

    public int absCompare( BtreeKey target )
        throws dbexcpException {

        // Only the column position of the first difference is kept. The order is discarded.
        int ret = compareTo( target );
        return ( Math.abs( ret ) );
    }

    public int absCompareMode( BtreeKey target, boolean skipKeyNull )
        throws dbexcpException {

        int ret =  compareKey( target, skipKeyNull  );
        return ( Math.abs( ret ) );
    }

    public void clearItems() {
        invalidate();
        items.removeAllElements();
    }

    public boolean allFlagged( int numNotToCheck ) {
        boolean retval = true;

        // Only the leading items are checked. When numNotToCheck covers every item, the result is
        // true.
        int count = items.size() - numNotToCheck;
        for ( int i = 0; i < count; i += 1 ) {

            retval = getItem( i ).isNull();
            if ( !retval ) {
                break;
            }
        }
        return retval;
    }

    public collxnIEnumerator itemEnumerator() {
        return items.elements();
    }

    public ByteStream getItem( int i ) {
        return (ByteStream)items.elementAt( i );
    }

    // This method replaces every item and the data with a copy
    // so that they no longer refer to the page
    public void relocate()
        throws dbexcpException {

        ByteStream next = null;

        int size = getItemCount();
        for ( int i = 0; i < size; i += 1 ) {
            next = (ByteStream)items.elementAt( i );
            items.setElementAt( duplicate( next ), i );
        }

        if ( data != null )
            data = duplicate( data );
    }

    // Method to extract a byte from a BtreeKey
    public byte getByte( int index ) {
        ByteStream retval = getItem( index );
        return retval.getByte( 0 );
    }

    // Method to extract the data from a BtreeKey
    public ByteStream getData() {
        return data;
    }

    // Method to extract an int key from a Btree key container
    public int getInt( int index ) {
        return getItem( index ).getInt( 0 );
    }

    // Method to extract an short key from a Btree key container
    public short getShort( short index ) {
        return getItem( index ).getShort( 0 );
    }

    public int getPageId() {
        return pageId;
    }

    // Method to extract and decode the Btree key string
    public String getString( int index )
        throws dbexcpException {
        ByteStream bst = getItem( index );
        return bst.decodeUtf8();
    }

    public int getStorageSize() {
        if ( !storageSizeValid ) {
            storageSize = computeSize();
            // The stored form adds a lead-in for the total. insertKey allocates this many bytes.
            int sizeLeadInSize = ByteStream.sizeOfLength( storageSize );
            storageSize += sizeLeadInSize;
            storageSizeValid = true;
        }

        return storageSize;
    }

    /**
     * Compares a given historic btree key with
     * the current btree key to see
     * if they are the same.
     * @param historicKey the historic btree key
     * @return true if the keys are the same false if not the same
     */

    public boolean equalsKey( BtreeKey historicKey )
        throws dbexcpException
    {
        // Null flags are ignored. exactMatch is also true when this key is a column prefix of
        // historicKey.
        boolean skipKeyNull = true;
        compareKey( historicKey, skipKeyNull );
        return exactMatch;
    }

    // if the page has a locale, apply its collator
    // to the items of the listed column types
    public final void applyCollation( BtreePageUpdate page )
        throws dbexcpException {

        int[] ncodes = page.getCollationTypes();
        Locale loc = page.getLocale();

        Collator c = null;
        // A new Collator is made on each call. With no locale the items are left unchanged.
        if ( loc != null ) {
            c = Collator.getInstance( loc );
        }

        if ( c != null ) {

            // Only the shorter of the item count and the type list is covered.
            int lim = items.size() <= ncodes.length ?
                items.size() : ncodes.length;

            for ( int i = 0; i < lim; i += 1 ) {

                int ncode = ncodes[i];

                switch ( ncode ) {
                    case 1 :
                    case 12 :
                    case 40 :
                        ByteStream bst = (ByteStream)items.elementAt( i );
                        bst.setCollator( c );
                    break;
                }
            }
        }
    }

    // set reversed order on the items whose flag is 0
    public final void applyFlags( BtreePageUpdate page )
        throws dbexcpException {

        int[] flags = page.getSkipFlags();

        int lim = items.size() <= flags.length ?
            items.size() : flags.length;

        for ( int i = 0; i < lim; i += 1 ) {

            int flag = flags[i];
            // A non-zero flag leaves any earlier reversed setting in place.
            if ( flag == 0 ) {
                ByteStream bst = (ByteStream)items.elementAt( i );
                bst.setReversed( true );
            }
        }
    }

    // read all items from the data
    // store it in the vector
    public void unpackTo( collxnVector v )
        throws dbexcpException {

        // With no data, v is left unchanged.
        if ( data == null ) {
            return;
        }

        BufferReader smr = new BufferReader( data );
        int idx = 0;
        while ( smr.remaining() > 0 ) {
            ByteStream next = smr.readField();
            // setElementAt requires v to be sized already for every unpacked index.
            v.setElementAt( next, idx++ );
        }
    }

    public void packItems( collxnVector v )
        throws dbexcpException {

        byte[] datax = null;
        ByteStream bs = null;
        int l = 0;

        for ( int i = 0; i < v.size(); i += 1 ) {
            int len = ((ByteStream)v.elementAt( i )).getLength();
            // Each field is sized as its length plus the lead-in size for length + 1. This has to
            // agree with what writeField emits.
            l += len + ByteStream.sizeOfLength( len + 1 );
        }
        datax = new byte[l];

        bs = new ByteStream( datax );
        BufferWriter smw = new BufferWriter( bs );

        for ( int i = 0; i < v.size(); i += 1 ) {
            smw.writeField( (ByteStream)v.elementAt( i ) );
        }

        // setData invalidates the cached sizes.
        setData( bs );
    }

    // method to copy a byte stream
    ByteStream duplicate( ByteStream bst )
        throws dbexcpException
    {
        return bst.copy();
    }

    public void setCollator( Collator c ) {
        collator = c;
    }

    // pack tail items into one buffer
    public ByteStream packTail( short nvals )
        throws dbexcpException {

        int sz = getItemCount();
        // Packs the last nvals items in order.
        int st = sz - nvals;
        int l = 0;

        for ( int i = st; i < sz; i += 1 ) {
            int len = getItem( i ).getLength();
            l += len + ByteStream.sizeOfLength( len + 1 );
        }

        byte[] datax = new byte[l];
        ByteStream bs = new ByteStream( datax );
        BufferWriter smw = new BufferWriter( bs );

        for ( int i = st; i < sz; i += 1 ) {
            ByteStream n = getItem( i );
            smw.writeField( n );
        }

        return bs;
    }

    public ByteStream getItemBySpec( short which )
        throws dbexcpException {

        ByteStream bs = null;
        // Selector 1 gives the last item, 0 gives the data, and any other value packs that many
        // tail items.
        if ( which == 1 ) {
            bs = getItem( getItemCount() - 1 );
        }
        else if ( which == 0 ) {
            bs = getData();

            // if the data holds exactly one nested item
            // then return that item
            int off = bs.getOffset();
            short itemLength = bs.getCompactShort( off );

            // Data holding exactly one nested item is unwrapped to that item.
            if ( ByteStream.sizeOfLength( itemLength ) + itemLength - 1 == bs.getLength() ) {
                bs = bs.getNestedRange( off );
            }
        }
        else {
            bs = packTail( which );
        }

        return bs;
    }

    /*
     * Methods to read out btree key members for serialization
     */

    public void writeTo( DataOutputStream d )
        throws IOException {

        // The field order must match readFrom(DataInputStream) exactly. The cache flags are
        // written so the cached sizes survive the round trip.
        d.writeBoolean( sizeValid );
        d.writeBoolean( storageSizeValid );
        d.writeBoolean( exactMatch );

        // first the optional data column
        if ( data != null ) {
            d.writeBoolean( true );
            data.writeTo( d );
        }
        else {
            d.writeBoolean( false );
        }

        d.writeInt( size );
        d.writeInt( pageId );
        d.writeInt( storageSize );

        d.writeInt( items.size() );
        for ( int i = 0; i < items.size(); i += 1 ) {
            ByteStream bst = (ByteStream)items.elementAt( i );

            // record whether a collator is set on this byte stream
            boolean hasCollator = ( bst.getCollator() != null );
            // Only the presence of a collator is written, not the collator itself.
            d.writeBoolean( hasCollator );

            bst.writeTo( d );
        }
    }

    public void readFrom( DataInputStream d )
        throws IOException {

        sizeValid = d.readBoolean();
        storageSizeValid = d.readBoolean();
        exactMatch = d.readBoolean();

        if ( d.readBoolean() ) {
            data = new ByteStream();
            data.readFrom( d );
        }
        else {
            data = null;
        }

        size = d.readInt();
        pageId =  d.readInt();
        storageSize =  d.readInt();

        int count = d.readInt();
        // The items vector is replaced, not appended to.
        items = new collxnVector( count );

        for ( int i = 0; i < count; i += 1 ) {

            ByteStream bst = new ByteStream();

            boolean hasCollator = d.readBoolean();
            // Flagged items get this key's current collator field, so setCollator must be called
            // before reading.
            bst.setCollator( hasCollator ? collator : null );

            bst.readFrom( d );

            items.addElement( bst );
        }
    }

    public String toString() {
        String text = "";

        if ( getItemCount() == 0 ) {
            // A key with no items sorts after all others in compareKey, hence this label.
            text = "HIGHESTKEY ";
        }
        else {
            for ( int i = 0; i < getItemCount(); i += 1 ) {
                try {
                    ByteStream val = (ByteStream)items.elementAt( i );
                    text += val.toDisplayString();
                }
                catch ( dbexcpException e ) {
                    e.printStackTrace();
                }
            }
        }

        if ( data != null ) {
            try {
                text += " data=" + data.toDisplayString();
            }
            catch ( dbexcpException e ) {
                e.printStackTrace();
            }
        }

        if ( pageId != 0 ) {
            text += " pageid=" + pageId;
        }

        text += " size=" + computeSize();

        return text;
    }

    public int getItemCount() {
        return items.size();
    }

    public void copyValuesFrom( BtreeKey source )
        throws dbexcpException {

        collxnIEnumerator targetItems = itemEnumerator();
        collxnIEnumerator sourceItems = source.itemEnumerator();
        // Items are paired by position. Pairing stops at the shorter key.
        while ( targetItems.hasMoreElements() && sourceItems.hasMoreElements() ) {
            ByteStream t = (ByteStream)targetItems.nextElement();
            t.copyAttributesTo( (ByteStream)sourceItems.nextElement() );
        }
    }

    public void writeTo( BtreeKeyRecord r )
        throws dbexcpException {

        // 1. Prepare the record for writing.

        r.initWriter();

        // 2. Write each of the key elements that have been set to the field buffer.

        int size = getItemCount();
        for ( int i = 0; i < size; i += 1 ) {
            ByteStream next = (ByteStream)items.elementAt( i );
            r.copyStateTo( next );
        }

        // 3. Write the pointer or data column as the last element.

        if ( pageId != 0 ) {
            r.writePointer( pageId );
        }
        else if ( data != null ) {
            r.copyStateTo( data );
        }
    }

    void setPageId( int id ) {
        // changing the pageId invalidates the cached sizes
        if ( pageId != id ) {
            invalidate();
        }
        // set the new pageId
        pageId = id;
    }

    boolean isPageMismatch() {
        return pageMismatch;
    }

    void resetPageMismatch() {
        pageMismatch = false;
    }

    // internal methods

    ByteStream removeLast() {

        invalidate();

        // Requires at least one item.
        int last = getItemCount() - 1;
        ByteStream val = (ByteStream)items.elementAt( last );
        items.removeElementAt( last );
        return val;
    }

    // make sure that the cached variable are consistent
    // with the state

    int computeSize() {

        if ( !sizeValid ) {
            int numItems = getItemCount();

            size = 0;
            for ( int i = 0; i < numItems; i += 1 ) {
                ByteStream val = (ByteStream)items.elementAt( i );
                size += val.encodedSize();
            }

            if ( pageId != 0 ) {
                // The page id is counted as four bytes plus its lead-in. Data is counted only when
                // there is no page id, as in writeTo.
                int pageIdSize = 4;// integer numeric value
                int sizeLeadInSize = ByteStream.sizeOfLength( pageIdSize );

                size += ( pageIdSize + sizeLeadInSize );
            }
            else if ( data != null ) {
                size += data.encodedSize();
            }

            sizeValid = true;
        }

        return size;
    }

    final void invalidate() {
        // size and storageSize keep their old values until computeSize or getStorageSize sees the
        // cleared flags.
        storageSizeValid = false;
        sizeValid = false;
    }
}
