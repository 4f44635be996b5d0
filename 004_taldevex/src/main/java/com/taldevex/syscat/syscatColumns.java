package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.io.UnsupportedEncodingException;

/** 
* This class accesses and stores the system catalog - COLUMNS.
* The btree key is the table id followed by the column name.
 */

public class syscatColumns extends syscatCatalog 
{
	/**
	 * Internal data variables
	 */

    private bufferRange    m_range;
    
    int       m_tableId;
    String    m_columnName;
    int       m_columnId;
    int       m_position;
    int       m_columnType; // storage datatype.
    int       m_columnLength;
    int       m_columnScale;
    byte        m_nullType;
    String       m_DefValue;

    /**
	 * Catalog stores information about keys
	 */
    public final int KEYS             = 2;
    
    /**
	 * Catalog stores information about fields
	 */
    public final int FIELDS           = 9;
    
    /*
     * Columns position
     */
    public final int tableId_POS       = 0;   
    /**
     * These positions follow the element order of genValueVector. The first KEYS of them are the
     * btree key fields, and FIELDS is the total count of elements.
     */
    public final int columnName_POS    = 1;
    public final int columnId_POS      = 2;
    public final int position_POS      = 3;
    public final int columnType_POS    = 4;
    public final int columnLength_POS  = 5;
    public final int columnScale_POS   = 6;
    public final int nullType_POS      = 7;
    public final int DefValue_POS      = 8;

    /**
     * Default constructor.
     */
    public syscatColumns()
    {
        // All fields stay at their Java defaults until extractKeyFlds and extractDataFromBuffer
        // fill them, or until the put methods set them.
        super();
    }

    
    
    /*
     * Quick - In-memory constructor
     */
    public syscatColumns( int tableId, String columnName, 
                            int columnId, int position, 
                            int columnType, 
                            int columnLength, int columnScale, 
                            byte nullType, String DefValue )
    {
        // Builds a complete row in memory with no buffer read. constructKey and constructData can
        // be called on it directly.
        super();
        m_tableId = tableId;
        m_columnName = columnName;
        m_columnId = columnId;
        m_position = position;
        m_columnType = columnType;
        m_columnLength = columnLength;
        m_columnScale = columnScale;
        m_nullType = nullType;
        m_DefValue = DefValue;
    }

    
    
    /**
     * Get internal page id for this catalog.
     *
     * @return <CODE>int</CODE> The internal page id for COLUMNS catalog.
     */
    public int getInternalPageId ()
        throws dbexcpException
    {
        return syscatHeaderPageStatic.getSystemCatalogInternalPageId ( 3 );
    }

    
    
    /**
     * Internal routine to get the table id.
     *
     * @return <CODE>int</CODE> Table id.
     */
    public final int getTableId()
    {
        return m_tableId;
    }

    
    
    /**
     * Internal routine to set the TableId.
     *
     * @param m_tableId int Table id to set.
     */
    public final void putTableId( int m_tableId )
    {
        this.m_tableId = m_tableId;
    }

    
    
    /**
     * Internal routine to get the column name.
     *
     * @return <CODE>String</CODE> column name.
     */
    public final String getColumnName()
    {
        return m_columnName;
    }

    
    
    /**
     * Internal routine to set column name.
     *
     * @param m_columnName String column name to set.
     */
    public final void putColumnName( String m_columnName )
    {
        this.m_columnName = m_columnName;
    }

    
    
    /**
     * Internal routine to get the Column id.
     *
     * @return <CODE>int</CODE> Column id.
     */
    public final int getColumnId()
    {
        return m_columnId;
    }

    
    
    /**
     * Internal routine to set the Column Id.
     *
     * @param m_columnId int Column id to set.
     */
    public final void putColumnId( int m_columnId )
    {
        this.m_columnId = m_columnId;
    }

    
    
    /**
     * Internal routine to get the column position.
     *
     * @return <CODE>int</CODE> column position.
     */
    public final int getPosition()
    {
        return m_position;
    }

    
    
    /**
     * Internal routine to set the column position.
     *
     * @param m_position int column position.
     */
    public final void putPosition( int m_position )
    {
        this.m_position = m_position;
    }

    
    
    /**
     * Internal routine to get the column type.
     *
     * @return <CODE>int</CODE> column type.
     */
    public final int getColumnType()
    {
        return m_columnType;
    }

    
    
    /**
     * Internal routine to set the column type.
     *
     * @param m_columnType int column type.
     */
    public final void putColumnType( int m_columnType )
    {
        this.m_columnType = m_columnType;
    }

    
    
    /**
     * Internal routine to get the column length.
     *
     * @return <CODE>int</CODE> column length.
     */
    public final int getColumnLength()
    {
        return m_columnLength;
    }

    
    
    /**
     * Internal routine to set the column length.
     *
     * @param m_columnLength int column length.
     */
    public final void putColumnLength( int m_columnLength )
    {
        this.m_columnLength = m_columnLength;
    }

    
    
    /**
     * Internal routine to get the column scale.
     *
     * @return <CODE>int</CODE> column scale.
     */
    public final int getColumnScale()
    {
        return m_columnScale;
    }

    
    
    /**
     * Internal routine to set the column scale.
     *
     * @param m_columnScale int column scale.
     */
    public final void putColumnScale( int m_columnScale )
    {
        this.m_columnScale = m_columnScale;
    }

    
    
    /**
     * Internal routine to get the Null type.
     *
     * @return <CODE>byte</CODE> Null type.
     */
    public final byte getNullType()
    {
        return m_nullType;
    }

    
    
    /**
     * Internal routine to set the Null type.
     *
     * @param m_nullType byte Null type.
     */
    public final void putNullType( byte m_nullType )
    {
        this.m_nullType = m_nullType;
    }

    
    
    /**
     * Default value set for the column.
     *
     * @return <CODE>String</CODE> Default value.
     */
    public final String getDefValue()
    {
        return m_DefValue;
    }

    
    
    /**
     * Set a default value for the column.
     *
     * @param m_DefValue String Default value.
     */
    public final void putDefValue( String m_DefValue )
    {
        this.m_DefValue = m_DefValue;
    }

    
    
    /**
     * Construct a btree key boject from internal data.
     *
     * @return <CODE>btreeKey</CODE> btree key boject from internal data.
     * @exception com.taldevex.dbexcp.dbexcpException 
     */
    public final btreeKey constructKey()
        throws dbexcpException
    {
        btreeKey btreeKeyValue = new btreeKey();
        // Field order must stay table id then column name. This matches KEYS, tableId_POS and
        // columnName_POS, which extractKeyFlds relies on.
        btreeKeyValue.addIntElement( m_tableId );
        btreeKeyValue.addStringElement( m_columnName );
        return btreeKeyValue;
    }

    
    
    /**
     * Construct a btree key object - keyLength number of fields to construct the 
     * btree is given as a parameter.
     *
     * @param keyLength Number of fields of a btree key to construct the bTree.
     * @return <CODE>btreeKey</CODE> btree key object.
     * @exception com.taldevex.dbexcp.dbexcpException 
     */
    public final btreeKey constructKey( int keyLength )
        throws dbexcpException
    {
        btreeKey btreeKeyValue = new btreeKey();
        if ( keyLength <= 0 )
            btreeKeyValue = constructKey();
        else {
            // keyLength counts fields from the front of the key. 1 yields the table id only, and 2
            // or more yields both fields. For example, keyLength 1 becomes 0 here and returns
            // after the table id, while keyLength 5 gets both. A value of 0 or less falls back to
            // the full two-field key.
            keyLength--;
            btreeKeyValue.addIntElement( m_tableId );
            if ( keyLength == 0 )
                return btreeKeyValue;
            btreeKeyValue.addStringElement( m_columnName );
            if ( keyLength == 1 )
                return btreeKeyValue;
        }
        return btreeKeyValue;
    }

    
    
    /**
     * From internal storage of this catalog, construct the buffer range structure.
     *
     * @return <CODE>bufferRange</CODE> Storage buffer range.
     * @exception com.taldevex.dbexcp.dbexcpException 
     */
    public final bufferRange constructData()
        throws dbexcpException
    {
        // five ints and one byte precede the default value
        int length = 0,
            totalLen = 21;

		String defValStr = null;
		try {
			// A null default is written as an empty string. The bytes are decoded as UTF8 before
			// being measured and stored.
			defValStr = new String( ( m_DefValue == null ? "" : m_DefValue ).getBytes("UTF8"), "UTF8" );
		}
		catch( UnsupportedEncodingException e )
		{
            // An unsupported UTF8 encoding is reported as catalog error 75001, with the encoding
            // name as its argument.
            throw new dbexcpException( dbexcpException.dbexcpUnsupportedEncodingException ,
					new Object [] { "UTF8" } );
		}

		length = new bufferRange( defValStr ).getLength();
		// The buffer holds 21 fixed bytes plus the UTF-8 byte count of defValStr plus the size of
		// its variable-length prefix. For a default of "0", length is 1, so totalLen is 22 plus
		// sizeofVariableShort(1).
		totalLen += length + bufferRange.sizeofVariableShort( length );
        byte[] moreBuffer = new byte[totalLen];

        bufferRange range = new bufferRange( moreBuffer );
        bufferOutputStream outStream = new bufferOutputStream( range );
        // Write order is the on-disk layout. extractDataFromBuffer reads the fields back in
        // exactly this order, so any change here must be mirrored there.
        outStream.putInt( m_columnId );
        outStream.putInt( m_position );
        outStream.putInt( m_columnType );
        outStream.putInt( m_columnLength );
        outStream.putInt( m_columnScale );
        outStream.putByte( m_nullType );

		if( defValStr == null )
		{
			defValStr = "";
		}

		outStream.putBufferWithLength( new bufferRange( defValStr ) );

        return range;
    }

    
    
    /**
     * Extract the catalog store buffer range to this catalog.
     *
     * @param bBuffer Buffer range to extract the catalog data to, internally.
     * @exception com.taldevex.dbexcp.dbexcpException 
     */
    public final void extractDataFromBuffer( bufferRange bBuffer )
        throws dbexcpException
    {
        bufferInputStream pageBuffIn = new bufferInputStream( bBuffer );
        // The buffer carries only the non-key fields. Table id and column name come from the btree
        // key through extractKeyFlds.
        m_columnId         = pageBuffIn.getInt();
        m_position         = pageBuffIn.getInt();

        m_columnType       = pageBuffIn.getInt();
        m_columnLength     = pageBuffIn.getInt();
        m_columnScale      = pageBuffIn.getInt();
        m_nullType         = pageBuffIn.getByte();

		// This must be the last read, since the default value is the only variable-length field
		// and is stored after the fixed 21 bytes.
		m_DefValue         = pageBuffIn.getBufferWithLength().convertToString();
    }

    
    
    /**
     * Extract keyFields of the BTree and construct the object 
     *
     * @param keyFlds key fields structure to extract
     * @exception com.taldevex.dbexcp.dbexcpException 
     */
    public final void extractKeyFlds( btreeKey keyFlds )
        throws dbexcpException
    {
        // The key is expected to hold the table id at position 0 and the column name at position
        // 1, as built by constructKey.
        m_tableId = keyFlds.getIntElement( tableId_POS );
        m_columnName = keyFlds.getStringElement( columnName_POS );
    }

    
    
    /**
     * Generates a colleciton vector with all the columns as values.
     *
     * @return <CODE>collxnVector</CODE> Collection vector with all the column values.
     */
    public collxnVector genValueVector()
    {
        collxnVector vList = new collxnVector();
        
        // The element order must match the *_POS constants. Numbers are rendered as decimal
        // strings.
        vList.addElement( Integer.toString( m_tableId ) );
        vList.addElement( m_columnName );
        vList.addElement( Integer.toString( m_columnId ) );
        vList.addElement( Integer.toString( m_position ) );
        vList.addElement( Integer.toString( m_columnType ) );
        vList.addElement( Integer.toString( m_columnLength ) );
        vList.addElement( Integer.toString( m_columnScale ) );
        // Only a null type of zero is shown as FALSE. Any other byte value is shown as TRUE.
        vList.addElement( (m_nullType == ((byte)0)? "FALSE" : "TRUE") );
        // The default value is added as stored and may be null for an object built in memory.
        vList.addElement( m_DefValue );
        return vList;
    }

    
    
    /**
     * Generate a comma separated String.
     *
     * @return <CODE>String</CODE> Comma separated value list of this catalog entity.
     * @exception com.taldevex.dbexcp.dbexcpException 
     */
    public String genCSVString()
        throws dbexcpException
    {
        return syscatStatic.genCSVString( genValueVector() );
        
    }

}
