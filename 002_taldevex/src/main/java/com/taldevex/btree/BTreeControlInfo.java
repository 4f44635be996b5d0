package com.taldevex.btree;

import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.dbexcp.dbexcpException;

import java.util.Locale;

/**
 * This class keeps all the control information related to an index.
 *
 */
public class BTreeControlInfo extends BtreeControlPageHeader
{
    /**
     * By default there is one column each: id 0, type 0 and order 1. Each array's length is its
     * count.
     */
    int[] keyColumnIds = {0};
    int[] columnTypes = {0};
    Locale locale = null;
    int[] columnOrders = {1};

    /**
     * Constructor.
     */
    public BTreeControlInfo(BufferPage baseBuffer)
        throws dbexcpException
    {
        super(baseBuffer);
    }

    /**
     * Clear method.
     */
    public void clear()
        throws dbexcpException
    {
        setKeyColumn( 0, 0 );
        setColumnType( 0, 0 );
        setColumnOrder( 1, 0 );

        // reset the buffers in this class
        setOverflowHead( serializeKeyColumns()  );
        setFreeListHead( serializeColumnTypes() );
        setDataHead( serializeColumnOrders() );

        super.clear();
    }

    /**
     * Load (0), store (1) or clear (2) the control information.
     */
    public void seek( int mode )
        throws dbexcpException
    {
        // On a load, the header is read before the three buffers are decoded from it. On a store,
        // the buffers are serialized into the header before it is written. Other modes do nothing.
        switch(mode) {
        case 0:
            super.seek(mode);
            loadKeyColumns( getOverflowHead() );
            loadColumnTypes( getFreeListHead() );
            loadColumnOrders( getDataHead() );
            break;
        case 1:
            setOverflowHead( serializeKeyColumns()  );
            setFreeListHead( serializeColumnTypes() );
            setDataHead( serializeColumnOrders() );

            super.seek(mode);
            break;
        case 2:
            clear();
            break;
        }
    }

   /**
     * Returns a string representation of the BTreeControlInfo object.
     *
     * @return  a string representation of the BTreeControlInfo object.
     */
    public String toString()
    {
        String res = super.toString() + "( SF = ";
        for( int i = 0; i < keyColumnIds.length; i++ )
        {
            if( i > 0 )
                res += " , ";
            res += Integer.toString( keyColumnIds[i] );
        }
        res += "), ( Type = ";
        for( int i = 0; i < columnTypes.length; i++ )
        {
            if( i > 0 )
                res += " , ";
            res += Integer.toString( columnTypes[i] );
        }
        res += ") Locale: ";
        res += ( locale == null ) ? "null" : locale.toString();
        for( int i = 0; i < columnOrders.length; i++ )
        {
            if( i > 0 )
                res += " , ";
            res += Integer.toString( columnOrders[i] );
        }
        return res;
    }

    /**
     * serialize key columns
     *
     * Layout: a short count followed by one int per key column.
     *
     * @return      BufferPage
     * @exception   dbexcpException
     *
     */
    public BufferPage serializeKeyColumns()
        throws dbexcpException
    {
        // The count is stored as a short, so at most 32767 entries round-trip. For example, 3 key
        // columns take 2 + 3*4 = 14 bytes.
        short tmpKeyColumnCount = (short)keyColumnIds.length;
        BufferPage keyColumns = new BufferPage( new byte[ 2 + ( 4 * keyColumnIds.length ) ] );
        BufferWriter writer = new BufferWriter( keyColumns );
        writer.writeShort( tmpKeyColumnCount );
        for ( int i = 0; i < tmpKeyColumnCount; i ++ )
        {
            writer.writeInt( keyColumnIds[i] );
        }
        return keyColumns;
    }
    /**
     * serializeColumnTypes
     *
     * Layout: a short count, one byte per column type, then the
     * locale as a prefixed range.
     *
     * @return      BufferPage
     * @exception   dbexcpException
     */
    public BufferPage serializeColumnTypes()
        throws dbexcpException
    {
        // The locale is stored as language followed by country; loading splits the string at
        // positions 2 and 4. A null locale is written as an empty range.
        BufferPage localeBuffer = ( locale == null ) ? new BufferPage() : new BufferPage( locale.getLanguage() + locale.getCountry() );
        short tmpColumnTypeCount = (short)columnTypes.length;
        // For example, 2 types and the locale en-US take 2 + 2 + the encoded length of the
        // 4-character string.
        BufferPage columnTypesBuffer = new BufferPage( new byte[ 2 + ( 1 * ( columnTypes.length
                                                                   + localeBuffer.encodedLength() ) ) ] );
        BufferWriter writer = new BufferWriter( columnTypesBuffer );
        writer.writeShort( tmpColumnTypeCount );
        for ( int i = 0; i < tmpColumnTypeCount; i ++ )
        {
            // Each type is stored in one byte and read back signed, so only values from -128 to
            // 127 round-trip.
            writer.writeByte( (byte)columnTypes[i] );
        }
        writer.writePrefixedRange( localeBuffer );
        return columnTypesBuffer;
    }
    /**
     * serializeColumnOrders
     *
     * Layout: a short count followed by one byte per column order.
     *
     * @return      BufferPage
     * @exception   dbexcpException
     */
    public BufferPage serializeColumnOrders() throws dbexcpException
    {
        short tmpColumnOrderCount = (short)columnOrders.length;
        // For example, 3 orders take 2 + 3 = 5 bytes.
        BufferPage columnOrdersBuffer = new BufferPage( new byte[ 2 + ( 1 * columnOrders.length ) ] );
        BufferWriter writer = new BufferWriter( columnOrdersBuffer );
        writer.writeShort( tmpColumnOrderCount );
        for ( int i = 0; i < tmpColumnOrderCount; i ++ )
        {
           writer.writeByte( (byte)columnOrders[i] );
        }
        return columnOrdersBuffer;
    }
    /*------------------------------------------------------------
     *
     * Load methods
     *
     *------------------------------------------------------------
     */

    /**
     * Load the key columns.
     */
    public void loadKeyColumns( BufferPage cdBuffer )
        throws dbexcpException
    {
        short tmpKeyColumnCount;
        BufferReader reader = new BufferReader( cdBuffer );
        // An empty buffer yields one key column with id 0.
        if ( reader.remaining() > 0 ) // read count if there is one
        {
            tmpKeyColumnCount = reader.readShort();
            setKeyColumnCount( tmpKeyColumnCount );
            for ( short i = 0; i < tmpKeyColumnCount; i ++ )
            {
                keyColumnIds[i] = reader.readInt();
            }
        } else {  // set default to 1 column
                setKeyColumnCount( 1 );
                keyColumnIds[0] = 0;
        }
    }
    /**
     * Load the column types and the locale.
     */
    public void loadColumnTypes( BufferPage ctBuffer )
        throws dbexcpException
    {
        short tmpColumnTypeCount;
        BufferReader reader = new BufferReader( ctBuffer );
        if ( reader.remaining() > 0 )
        {
            tmpColumnTypeCount = reader.readShort();
            setColumnTypeCount( tmpColumnTypeCount );
            for ( short i = 0; i < tmpColumnTypeCount; i ++ )
            {
                columnTypes[i] = (int)reader.readByte();
            }
            BufferPage localeBuffer = reader.readPrefixedRange();
            if ( localeBuffer.getLength() > 0 )
            {
                String localeString = localeBuffer.asString();
                // A stored string shorter than 4 characters holds only the language. An empty
                // locale range keeps the current locale instead of resetting it to null.
                locale = ( localeString.length() < 4 ) ? new Locale( localeString )
                         : new Locale( localeString.substring( 0, 2 ), localeString.substring( 2, 4 ) );
            }
        } else {  // set default to 1 column
                setColumnTypeCount( 1 );
                // An empty buffer yields one column type with value 1, while clear() sets the type
                // to 0.
                columnTypes[0] = 1;
        }
    }
    /**
     * Load the column orders.
     */
    public void loadColumnOrders( BufferPage coBuffer )
        throws dbexcpException
    {
        short tmpColumnOrderCount;
        BufferReader reader = new BufferReader( coBuffer );
        if ( reader.remaining() > 0 )
        {
            tmpColumnOrderCount = reader.readShort();
            setColumnOrderCount( tmpColumnOrderCount );
            for ( int i = 0; i < tmpColumnOrderCount; i ++ )
            {
                byte value = reader.readByte();
                columnOrders[i] = (int)value;
            }
        } else {  // set default to 1 column
                setColumnOrderCount( 1 );
                columnOrders[0]= 1;
        }
    }
    /*------------------------------------------------------------
     *
     * Setters and Getters
     *
     *------------------------------------------------------------
     */
    /**
     * getKeyColumnCount
     *
     * @return      int
     */
    public int getKeyColumnCount()
    {
        return keyColumnIds.length;
    }
    /**
     * getKeyColumnsCopy
     *
     * @return      int[]
     */
    public int[] getKeyColumnsCopy()
    {
        int[] copy = new int[keyColumnIds.length];
        System.arraycopy( keyColumnIds, 0, copy, 0, keyColumnIds.length );
        return copy;
    }
    /**
     * setKeyColumn
     *
     * @param value
     * @param count
     */
    public void setKeyColumn( int value, int count )
    {
        // Positions at or beyond the length are ignored; a negative position throws
        // ArrayIndexOutOfBoundsException.
        if ( count < keyColumnIds.length )
            keyColumnIds[count] = value;
    }
    /**
     * setColumnType
     *
     * @param value
     * @param count
     */
    public void setColumnType( int value, int count )
    {
        if ( count < columnTypes.length )
            columnTypes[count] = value;
    }
    /**
     * setColumnOrder
     *
     * @param value
     * @param count
     */
    public void setColumnOrder( int value, int count )
    {
        if ( count < columnOrders.length )
            columnOrders[count] = value;
    }
    /**
     * setLocale
     *
     * @param localeValue
     */
    public void setLocale( Locale localeValue )
    {
        locale = localeValue;
    }
     /**
     * getLocale
     *
     * @return      Locale
     */
    public Locale getLocale()
    {
        return locale;
    }
    /**
     * getColumnTypes
     *
     * @return      int[]
     */
    public int[] getColumnTypes()
    {
        // This returns the internal array, not a copy.
        return columnTypes;
    }

    /**
     * getColumnOrders
     *
     * @return      int[]
     */
    public int[] getColumnOrders()
    {
        return columnOrders;
    }

    /**
     * setKeyColumnCount
     *
     * @param count
     */
    public void setKeyColumnCount( int count )
    {
        // A new length replaces the array with zeros and drops the old values. The same length
        // keeps them, and a negative count throws NegativeArraySizeException.
        if ( keyColumnIds.length != count )
            keyColumnIds = new int[count];
    }
    /**
     * setColumnTypeCount
     *
     * @param count
     */
    public void setColumnTypeCount( int count )
    {
        if ( columnTypes.length != count )
            columnTypes = new int[count];
    }
    /**
     * setColumnOrderCount
     *
     * @param count
     */
    public void setColumnOrderCount( int count )
    {
        if ( columnOrders.length != count )
            columnOrders = new int[count];
    }
    /*
     * Adjust the key column ids from a starting column on.
     * @param startColumn the column we are starting at
     * @param adjustBy the amount we are adjusting by
     */
    void adjustKeyColumns( int startColumn, int adjustBy )
    {
        // A startColumn at or beyond the length changes nothing; a negative startColumn throws.
        for( int i = startColumn; i < keyColumnIds.length; ++i )
        {
            keyColumnIds[i] += adjustBy;
        }
    }
}
