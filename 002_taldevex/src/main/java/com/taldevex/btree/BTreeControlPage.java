package com.taldevex.btree;

import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;
import com.taldevex.datatype.ColumnType;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Locale;

/**
 * Control page of a btree.
 */
public class BTreeControlPage extends DataPage
{
    /**
     * Stores all the control info about the node page.
     * This object is an overlay over the base page.
     */
    private BTreeControlInfo controlInfo = null;

    /**
     * Root key for this B-Tree, cached in this control page.
     */
    private ColumnType rootKey = null;

    /**
     * Constructor.
     */
    public BTreeControlPage(int pageId)
        throws dbexcpException
    {
        super( pageId );
        BufferPage baseBuffer = super.getBuffer();
        // controlInfo overlays the base buffer, so it can only be built after super(pageId)
        // supplies that buffer.
        controlInfo = new BTreeControlInfo( baseBuffer );
    }

    /**
     * Set the buffers in this page to a known state.
     */
    public void initBuffers()
        throws dbexcpException
    {
        controlInfo.clear();
    }

    /**
     * Get page manager for this page.
     */
    public BufferPage getPageManager()
    {
        return null;
    }

    /**
     * Clear this control page.
     */
    public void clearControlPage()
        throws dbexcpException
    {
        // The page is prepared for writing before any control field changes.
        prepareForWrite();
        initBuffers();
    }

    /**
     * Decode or encode the page depending on the mode.
     *
     * @param mode 0 to load, 1 to store, 2 to clear.
     */
    public void seek( int mode )
        throws dbexcpException
    {
        // On a load (mode 0), the base page is read first so that controlInfo decodes its fields
        // from the loaded buffer.
        super.seek( mode );
        controlInfo.seek( mode );
        // After a load, cache a non-empty space head as the root key.
        if( ( mode == 0 ) &&
            ( ! controlInfo.getLeafHead().isNull() ) &&
            ( controlInfo.getLeafHead().getLength() != 0 ) )
        {
            setRootKey( controlInfo.getLeafHead() );
        }
    }
    /**
     * Get the index level information.
     */
    public int getRowCount()
    {
        // This returns the stored index level; BTree reads it as the tree order.
        return controlInfo.getIndexLevel();
    }

    /**
     * Get the total number of pages.
     */
    public int getLevelCount()
    {
        // This returns the page total, the same counter addCounts and setLevelCount update.
        return controlInfo.getPages();
    }


    /**
     * Get the number of leaf pages.
     */
    public int getLeafCount()
    {
        return controlInfo.getLeafPages();
    }

    /**
     * Get the key column information as int array.
     */
    public int[] getKeyColumns()
    {
        // This returns a copy, so callers may change the result without touching the page.
        return controlInfo.getKeyColumnsCopy();
    }

    public int getKeyCount()
    {
        return controlInfo.getKeyColumnCount();
    }
    public int getColumnCount()
    {
        return controlInfo.getVersionNumber();
    }
    /**
     * @param value
     * @param count
     */
    public void setKeyColumn( int value, int count )
    {
        // Positions at or beyond the current key count are ignored, so the count must be set
        // first.
        controlInfo.setKeyColumn( value, count );
    }
    /**
     * @param value
     * @param count
     */
    public void setColumnType( int value, int count )
    {
        controlInfo.setColumnType( value, count );
    }
    /**
     * @param locale
     */
    public void setLocale( Locale locale )
    {
        controlInfo.setLocale( locale );
    }

    public Locale getLocale()
    {
        return controlInfo.getLocale();
    }

    public int[] getColumnTypes()
    {
        // This returns the live array: changes to it go straight into the control info.
        return controlInfo.getColumnTypes();
    }
    /**
     * @param value
     * @param count
     */
    public void setColumnOrder( int value, int count )
    {
        controlInfo.setColumnOrder( value, count );
    }

    public int[] getColumnOrders()
    {
        return controlInfo.getColumnOrders();
    }

    /**
     * @param count
     */
    public void setKeyCount( int count )
    {
        controlInfo.setKeyColumnCount( count );
    }
    /**
     * @param count
     */
    public void setColumnTypeCount( int count )
    {
        controlInfo.setColumnTypeCount( count );
    }
    /**
     * @param count
     */
    public void setColumnOrderCount( int count )
    {
        controlInfo.setColumnOrderCount( count );
    }

    /**
     * Return the string value for this control page.
     */
    public String toString()
    {
        StringBuffer result = new StringBuffer();
        result.append("\n\tBtree CONTROL PAGE: ");
        result.append("PageId=");
        result.append(getPageId());
        result.append("\n\t\t");
        result.append(controlInfo);
        return result.toString();
    }

    /*
     * Adjust the key column ids from a starting column on.
     * @param startColumn the column we are starting at
     * @param adjustBy the amount we are adjusting by
     */
    public void adjustKeyColumns( int startColumn, int adjustBy )
    {
        // This adds adjustBy to every key column id from startColumn to the end. For example, ids
        // {2,5,7} with startColumn 1 and adjustBy -1 become {2,4,6}.
        controlInfo.adjustKeyColumns( startColumn, adjustBy );
    }

    /**
     * Set the leaf head and the root key from the given buffer.
     *
     * @param keyColumns The key buffer
     */
    public void loadState( BufferPage keyColumns )
                            throws dbexcpException
    {
        // The page is prepared for writing before the leaf head changes.
        prepareForWrite();
        controlInfo.setLeafHead( keyColumns );
        /*
         * The root key is the key column buffer itself.
         */
        setRootKey( keyColumns );
    }

    /**
     * Create  a key for a child page due to split of the root.
     * This method also modifies the control page to reflect the
     * new root page.
     *
     * @param newPageId New page Id.
     */
    public ColumnType createSplitKey( int newPageId )
                            throws dbexcpException
    {
        // rootKey must already be set, either by a load with a non-empty leaf head or by
        // loadState. Both the cached key and a fresh copy from the space head get the new page id.
        rootKey.setPageId( newPageId );
        ColumnType currentRootKey = copyRootKey();
        currentRootKey.setPageId( newPageId );

        ColumnType splitKey = new ColumnType();
        splitKey.setKeyFlag( true );
        splitKey.setPageId( newPageId );
        splitKey.add3( currentRootKey, rootKey );

        // The combined split key becomes the new space head, which copyRootKey and moveToKey read
        // from then on.
        controlInfo.setSpaceHead( splitKey.getBuffer() );
        return splitKey;
    }

    /**
     * Setup root key buffer. This method only modifies the user space
     * in the control area.
     *
     * @param rootKeyBuffer The buffer to set as new key.
     */
    public void setRootKeyData( BufferPage rootKeyBuffer )
                            throws dbexcpException
    {
        prepareForWrite();
        controlInfo.setSpaceHead( rootKeyBuffer );
    }

    /**
     * Create a binary operator buffer of our current state.
     */
    public BufferPage serialize( BufferPage outputBuffer )
        throws dbexcpException
    {
        // The layout is index level, leaf pages, pages, key column count, one int per key column,
        // then the space head length and bytes. restoreState reads the fields in the same order.
        ByteArrayOutputStream bas = new ByteArrayOutputStream( 200 );
        DataOutputStream das = new DataOutputStream( bas );
        try {
            das.writeInt( controlInfo.getIndexLevel() );
            das.writeInt( controlInfo.getLeafPages() );
            das.writeInt( controlInfo.getPages() );
            das.writeInt( controlInfo.getKeyColumnCount() );
            for( int i=0; i< controlInfo.getKeyColumnCount(); i++ )
            {
                das.writeInt( controlInfo.getKeyColumnsCopy()[i] );
            }
            das.writeInt( controlInfo.getSpaceHead().getLength() );
            das.write( controlInfo.getSpaceHead().getData() );
            das.flush();
        }
        catch( IOException ioe )
        {
            // The stream writes only to memory; any IOException is rethrown as error 25419.
            throw new dbexcpException( 25419, ioe.getMessage() );
        }

        BufferPage data = new BufferPage( bas.toByteArray() );
        // now that we have serialized this information, reset the control page
        // to its initial state.
        initControlPage( outputBuffer );
        BTreeOperator operator = new BTreeOperator();

        operator.apply( this, (byte) 8, data, outputBuffer );

        // This returns the snapshot taken before the reset, which restoreState can reapply.
        return data;
    }
    /**
     * Initialize the info for control page.
     */
    void initControlPage( BufferPage controlStrings )
        throws dbexcpException
    {
        // All three counters restart at 1. Key column ids are zeroed but their count is kept, and
        // a null controlStrings leaves the space head unchanged.
        controlInfo.setIndexLevel( 1 );
        controlInfo.setLeafPages( 1 );
        controlInfo.setPages( 1 );
        for( int i=0; i< controlInfo.getKeyColumnCount(); i++ )
        {
            controlInfo.setKeyColumn( 0, i );
        }
        if( controlStrings != null )
        {
            controlInfo.setSpaceHead( controlStrings );
        }
    }

    /**
     * Restore the state of control page.
     */
    public void restoreState( BufferPage data ) throws dbexcpException
    {
        BufferReader cin = new BufferReader( data );
        controlInfo.setIndexLevel( cin.readInt() );
        controlInfo.setLeafPages( cin.readInt() );
        controlInfo.setPages( cin.readInt() );
        int keyColumnCount = cin.readInt();
        for( int i=0; i< keyColumnCount; i++ )
        {
            // Ids beyond the current key column array length are ignored by setKeyColumn, because
            // the count is not resized here.
            controlInfo.setKeyColumn( cin.readInt(), i );
        }
        // The space head is optional: data that ends after the key columns leaves it unchanged.
        if( cin.remaining() > 0 )
        {
            int keyLength = cin.readInt();
            controlInfo.setSpaceHead( cin.readRange( keyLength ) );
        }
    }

    /**
     * Add to the page counts
     *
     * @param levels  Number of pages added
     * @param leafPages Number of leaf pages added
     */
    void addCounts( int levels, int leafPages )
    {
        // levels is added to the page total, not to the index level.
        int currentPages = controlInfo.getPages();
        controlInfo.setPages( currentPages+levels );

        currentPages = controlInfo.getLeafPages();
        controlInfo.setLeafPages( currentPages+leafPages );
    }
    /**
     * Increment the row counts
     */
    void incrementRowCount()
    {
        // The row count is kept in the index level field, the same field getRowCount reads.
        int currentRows = controlInfo.getIndexLevel();
        controlInfo.setIndexLevel( currentRows+1 );
    }
    /**
     * Decrement the row counts
     */
    void decrementRowCount()
    {
        int currentRows = controlInfo.getIndexLevel();
        controlInfo.setIndexLevel( currentRows-1 );
    }

    /**
     * Set level count
     *
     * @param newCount New page count
     */
    void setLevelCount( int newCount )
    {
        controlInfo.setPages( newCount );
    }

    /**
     * Set leaf count
     *
     * @param newCount New leaf page count
     */
    void setLeafCount( int newCount )
    {
        controlInfo.setLeafPages( newCount );
    }

    /**
     * Set row count
     * @param newCount New row count
     */
    void setRowCount( int newCount )
    {
        controlInfo.setIndexLevel( newCount );
    }
    /**
     * Set the root key for the index from the given buffer.
     */
    private void setRootKey( BufferPage rootKeyBuffer )
                    throws dbexcpException
    {
        // A new key object is built on every call and flagged as a key, so earlier references to
        // the old root key are not changed.
        rootKey = new ColumnType();
        rootKey.setBuffer( rootKeyBuffer );
        rootKey.setKeyFlag( true );
    }

    /*
     * Copy the root key buffer from the space head.
     */
    private ColumnType copyRootKey()
                    throws dbexcpException
    {
        // This is built from the space head rather than the cached rootKey, so it reflects
        // moveToKey and createSplitKey.
        ColumnType rootKeyCopy = new ColumnType();
        rootKeyCopy.setBuffer( controlInfo.getSpaceHead() );
        rootKeyCopy.setKeyFlag( true );
        return rootKeyCopy;
    }

    /**
     * Move the root key to a larger key. The new key can be smaller
     * than the current key. So before resetting it we check for the
     * larger key condition.
     *
     * @return false if the newKey is smaller than the current root.
     * Otherwise set the new key.
     */
    public boolean moveToKey( ColumnType newKey, boolean keepCurrent )
                            throws dbexcpException
    {
        // keepCurrent rejects only a strictly smaller key; an equal key is accepted. Without
        // keepCurrent, the key is always replaced.
        if( keepCurrent )
        {
            // Check if the new key is greater than or equal to
            // current key.
            ColumnType rootKey = copyRootKey();
            if( rootKey.compareTo( newKey ) > 0 )
            {
                return false;
            }
        }
        // Only the space head changes; the cached rootKey stays as it was.
        setRootKeyData( newKey.getBuffer() );
        return true;
    }

    /**
     * Get node count for this control page.
     */
    public int getNodeCount()
    {
        // The node count is stored in the write-op counter field.
        return this.controlInfo.getWriteOpCounter();
    }

    /**
     * Increment the node count in control page.
     */
    void incrementNodeCount()
        throws dbexcpException
    {
        int currentCount = this.controlInfo.getWriteOpCounter();
        this.controlInfo.setWriteOpCounter( currentCount+1 );
    }

    /**
     * Reset the node count in control page.
     */
    public void resetNodeCount()
        throws dbexcpException
    {
        prepareForWrite();
        this.controlInfo.setWriteOpCounter( 0 );
    }

    /**
     * Dispose this control page.
     */
    public void dispose()
    {
        controlInfo = null;
        super.dispose();
    }
}
