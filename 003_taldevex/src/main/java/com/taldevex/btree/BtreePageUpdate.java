/*
 * Serves a data page as the index control page. The constructor parses the page buffer into a
 * BtreeIndexSchema, and most getters and setters forward to that schema. A SqlDecimal root key is
 * kept beside it. loadControl builds it, and so does serialize for slot 0, both from the root key
 * data. createChildKey adds the root key to the current key data and stores the sum. updateRootKey
 * stores a given key, optionally only when the current key does not rank above it. loadControl and
 * setKeyData call prepareModify before changing the schema.
 */
package com.taldevex.btree;

import com.taldevex.buffer.ByteStream;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;

import java.util.Locale;

public class BtreePageUpdate
    extends DataPage {

    private BtreeIndexSchema controlData = null;

    // root key built from the page's root key data

    private SqlDecimal rootKey = null;

    public BtreePageUpdate( int pageId )
        throws dbexcpException
    {
        super( pageId );

        // Parses the control fields from the buffer of the superclass; every other method relies
        // on controlData being set here.
        ByteStream pb = super.toBuffer();
        controlData = new BtreeIndexSchema( pb );
    }

    public void initBuffers()
        throws dbexcpException
    {
        controlData.initialize();
    }

    public ByteStream pageManager()
    {
        return null;
    }

    public void afterLoad()
        throws dbexcpException
    {
        prepareModify();
        initBuffers();
    }

    public void serialize( int slot )
        throws dbexcpException
    {
        super.serialize( slot );
        controlData.transferPage( slot );

        // Only slot 0 rebuilds the root key, and only when its data is neither null nor zero
        // length; otherwise rootKey keeps its earlier value, which may still be null.
        if ( slot == 0 ) {
            if ( !controlData.getRootKeyData().isNull() ) {
                if ( controlData.getRootKeyData().getLength() != 0 ) {
                    initRootKey( controlData.getRootKeyData() );
                }
            }
        }
    }

    /**
     * Forwards the schema's depth, the same counter that incrementLevel and setCounter change.
     */
    public int getNumKeys() {
        return controlData.getDepth();
    }

    /**
     * Forwards the key total, which addToTotals adjusts and setNumKeys replaces.
     */
    public int getNumEntries() {
        return controlData.getKeyTotal();
    }

    public int getTotalSize() {
        return controlData.getSizeTotal();
    }

    public int[] getFlags() {
        return controlData.getSortFlags();
    }

    public int getHeight() {
        return controlData.getSortFlagCount();
    }

    public int getRootPage() {
        return controlData.getRootPage();
    }

    public void setKeyInfo( int count, int key ) {
        controlData.setSortFlag( count, key );
    }

    public void setLinks2( int left, int right ) {
        controlData.setColumnType( left, right );
    }

    public void setLocale( Locale l ) {
        controlData.setLocale( l );
    }

    public Locale getLocale() {
        return controlData.getLocale();
    }

    public int[] getCollationTypes() {
        return controlData.getColumnTypes();
    }

    public void setKeyCounts( int key, int flag ) {
        controlData.setFlag( key, flag );
    }

    public int[] getSkipFlags() {
        return controlData.getFlags();
    }

    /**
     * This setter and the next two resize, in turn, the sort flag, column type and flag arrays of
     * the schema.
     */
    public void setLevel( int size ) {
        controlData.resizeSortFlags( size );
    }

    public void setFreeSpace( int size ) {
        controlData.resizeColumnTypes( size );
    }

    public void setRootPage( int size ) {
        controlData.resizeFlags( size );
    }

    public String toString() {
        return new StringBuffer( )
            .append( "\n\tBtree CONTROL PAGE: PageId=" )
            .append( getPageId() )
            .append( "\n\t\t" )
            .append( controlData ).toString();
    }

    /**
     * Passes the argument values on to the control data.
     *
     * @param keyDelta first value
     * @param valueDelta second value
     */

    public void setCountTotals( int keyDelta, int valueDelta ) {
        controlData.addToSortFlags( keyDelta, valueDelta );
    }

    /**
     * Stores the bytes as root key data and parses the same bytes into rootKey, so the two stay in
     * step.
     */
    public void loadControl( ByteStream b )
        throws dbexcpException {
        prepareModify();
        controlData.setRootKeyData( b );
        initRootKey( b );
    }

    public void setKeyData( ByteStream b )
        throws dbexcpException {
        prepareModify();
        controlData.setKeyData( b );
    }

    public SqlDecimal createChildKey( int oldlength )
        throws dbexcpException {

        // Needs rootKey to have been set by loadControl or serialize first, else this call fails
        // on null; both operands are set to oldlength before they are added.
        rootKey.setLength( oldlength );

        SqlDecimal newKey = buildRootKey();
        newKey.setLength( oldlength );

        SqlDecimal subKey = new SqlDecimal();
        subKey.setFixedFormat( true );

        // combine the current key and the root key into the new key
        subKey.add2( newKey, rootKey );
        // The sum replaces the key data, so a later buildRootKey returns it.
        controlData.setKeyData( subKey.toByteStream() );

        return subKey;
    }

    public boolean updateRootKey( SqlDecimal subKey, boolean verifyToken )
        throws dbexcpException {

        boolean success = false;
        // With verifyToken the new key is kept only when compareTo ranks the current key data at
        // or below it; a current key ranked above it is rejected and nothing is written.
        if ( verifyToken ) {
            // reject a key that is lower than the current key
            SqlDecimal testKey = buildRootKey();
            int result = testKey.compareTo( subKey );
            success = ( result <= 0 ) ? true : false;
        }
        else {
            success = true;
        }

        if ( success ) {
            setKeyData( subKey.toByteStream() );
        }

        return success;
    }

    public void clearLatches() {
        // Drops the schema before the superclass clears its latches; any accessor called
        // afterwards fails on null.
        controlData = null;
        super.clearLatches();
    }

    /**
     * Adds the deltas to the stored totals; negative deltas lower them, and nothing checks the
     * range.
     */
    void addToTotals( int keyDelta, int valueDelta ) {
        controlData.setKeyTotal( controlData.getKeyTotal() + keyDelta );
        controlData.setSizeTotal( controlData.getSizeTotal() + valueDelta );
    }

    void incrementLevel() {
        controlData.setDepth( controlData.getDepth() + 1 );
    }

    void setNumKeys( int count ) {
        controlData.setKeyTotal( count );
    }

    void setTotalSize( int size ) {
        controlData.setSizeTotal( size );
    }

    void setCounter( int size ) {
        controlData.setDepth( size );
    }

    /**
     * Parses into a fresh SqlDecimal and then marks it fixed format, just as buildRootKey and
     * createChildKey do.
     */
    private void initRootKey( ByteStream b )
        throws dbexcpException {
        rootKey = new SqlDecimal();
        rootKey.fromByteStream( b );
        rootKey.setFixedFormat( true );
    }

    // build a key from the current key data of the control page

    private SqlDecimal buildRootKey()
        throws dbexcpException {

        // Builds a new object on each call, so a caller can change its length without touching the
        // stored key data.
        SqlDecimal newKey = new SqlDecimal();
        newKey.fromByteStream( controlData.getKeyData() );
        newKey.setFixedFormat( true );
        return newKey;
    }
}
