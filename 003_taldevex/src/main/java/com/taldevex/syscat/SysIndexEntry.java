package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 *	Index Entry for SYSINDEX table in syscat (11).
 */
public class SysIndexEntry extends SyscatEntry
{
	//fields enumeration

	//number of fix fields
	public static final int FIXED_FIELD_COUNT = 3;

	//total number of fields
	public static final int FIELD_COUNT = 11;

	/**
	 * Positions 0 to 2 are key fields read by fromRecord; the rest exist only in the byte payload.
	 */
	public static final int FIELD_INDEX_ID = 0;
	public static final int FIELD_TABLE_ID = 1;
	public static final int FIELD_COLUMN_ID = 2;
	public static final int FIELD_ROOT_PAGE = 3;
	public static final int FIELD_LEAF_PAGES = 4;
	public static final int FIELD_KEY_COUNT = 5;
	public static final int FIELD_DEPTH = 6;
	public static final int FIELD_FILL_FACTOR = 7;
	public static final int FIELD_UNIQUE = 8;
	public static final int FIELD_KEY_LENGTH = 9;
	public static final int FIELD_FLAGS = 10;


	private ByteStream buffer = null;


	//data members

	int     indexId;
	int     tableId;
	int		columnId;

	int             rootPage;
	int		leafPages;
	int		keyCount;
	int             depth;
	short		fillFactor;
	byte            unique;
	short		keyLength;
	short           flags;



    //Empty Constructor
	public SysIndexEntry()
	{
		//empty
	}

    //constructor to set all the members
	public SysIndexEntry(   int     indexId,
						    int     tableId,
							int		columnId,
							int     rootPage,
							int     leafPages,
							int		keyCount,
							int     depth,
							short	fillFactor,
							byte    unique,
							short	keyLength,
							short   flags)
    {
		//initialize local variables
		this.indexId      = indexId;
		this.tableId      = tableId;
		this.columnId     = columnId;
		this.rootPage     = rootPage;
		this.leafPages    = leafPages;
		this.keyCount     = keyCount;
		this.depth        = depth;
		this.fillFactor   = fillFactor;
		this.unique       = unique;
		this.keyLength    = keyLength;
		this.flags        = flags;
    }


    /**
     * Method	: getTypeId
     * @return      	The id of the entry type.
     * @exception	if failed to get type information.
     */
    public int getTypeId() throws dbexcpException
    {
        // The type id comes from the syscat page header.
        return SyscatPageAccess.getHeaderValue(11);
    }



    /**
     *  get the method for indexId
     *
     *  int
     */
     public final int getIndexId()
     {
         return indexId;
     }


     /**
      *  set the method for indexId
      *
      *  int
      */
      public final void setIndexId(int indexId)
      {
          this.indexId = indexId;
      }

    /**
     *  get the method for tableId
     *
     *  int
     */
     public final int getTableId()
     {
         return tableId;
     }


     /**
     *  set the method for tableId
     *
     * int
     */
     public final void setTableId(int tableId)
     {
         this.tableId = tableId;
     }



    /**
     *  get the method for columnId
     *
     *  int
     */
     public final int getColumnId()
     {
         return columnId;
     }


     /**
     *  set the method for columnId
     *
     * int
     */
     public final void setColumnId(int columnId)
     {
         this.columnId = columnId;
     }


    /**
     *  get the method for rootPage
     *
     * int
     */
    public final int getRootPage()
    {
        return rootPage;
    }


    /**
     *  set the method for rootPage
     *
     * int
     */
    public final void setRootPage(int rootPage)
    {
        this.rootPage = rootPage;
    }


    /**
     *  get the method for leafPages
     *
     * int
     */
    public final int getLeafPages()
    {
        return leafPages;
    }


    /**
     *  set the method for leafPages
     *
     * int
     */
    public final void setLeafPages(int leafPages)
    {
        this.leafPages = leafPages;
    }


    /**
     *  get the method for keyCount
     *
     * int
     */
    public final int getKeyCount()
    {
        return keyCount;
    }







    /**
     *  set the method for keyCount
     *
     * int
     */
    public final void setKeyCount(int keyCount)
    {
        this.keyCount = keyCount;
    }


    /**
     *  get the method for depth
     *
     * int
     */
    public final int getDepth()
    {
        return depth;
    }


    /**
     *  set the method for depth
     *
     * int
     */
    public final void setDepth(int depth)
    {
        this.depth = depth;
    }


    /**
     *  get the method for fillFactor
     *
     * short
     */
    public final short getFillFactor()
    {
        return fillFactor;
    }


    /**
     *  set the method for fillFactor
     *
     * short
     */
    public final void setFillFactor(short fillFactor)
    {
        this.fillFactor = fillFactor;
    }


    /**
     *  get the method for unique
     *
     * byte
     */
    public final byte getUnique()
    {
        return unique;
    }


    /**
     *  set the method for unique
     *
     * byte
     */
    public final void setUnique(byte unique)
    {
        this.unique = unique;
    }


    /**
     *  get the method for keyLength
     *
     * short
     */
    public final short getKeyLength()
    {
        return keyLength;
    }


    /**
     *  set the method for keyLength
     *
     * short
     */
    public final void setKeyLength(short keyLength)
    {
        this.keyLength = keyLength;
    }


    /**
     *  get the method for flags
     *
     * short
     */
    public final short getFlags()
    {
        return flags;
    }


    /**
     *  set the method for flags
     *
     * short
     */
    public final void setFlags(short flags)
    {
        this.flags = flags;
    }


    //abstract methods
    public final BtreeKey toRecord() throws dbexcpException
    {
	    BtreeKey key = new BtreeKey();
	    // Key order is index, table, column; partial keys and fromRecord depend on it.
	    key.addInt(indexId);
  	    key.addInt(tableId);
  	    key.addInt(columnId);

	    return key;
    }


    public final BtreeKey toPartialRecord(int fields) throws dbexcpException
    {
	    BtreeKey key = new BtreeKey();

	    if (fields <=0)
	    {
		    return toRecord();
	    }

	    // After the decrement, fields is the index of the last column kept; any count above three
	    // gives the full key.
	    fields--;

	    key.addInt(indexId);

	    if (fields == 0)
	    {
		    return key;
	    }

  	    key.addInt(tableId);

	    if (fields == 1)
	    {
		    return key;
	    }

  	    key.addInt(columnId);
	    if (fields == 2)
	    {
		    return key;
	    }

	    return key;
    }




	public final ByteStream toBytes() throws dbexcpException
    {
	    //find out the # of bytes needed to represent this
	    //entry which needs a ByteStream buffer.

	    //alloc the byte stream.
	    byte[] stream = new byte[23];

	    ByteStream buffer = new ByteStream(stream);
	    BufferWriter writer = new BufferWriter(buffer);
  	    // Write order must match fromBytes field for field.
  	    writer.writeInt(rootPage);
  	    writer.writeInt(leafPages);
  	    writer.writeInt(keyCount);
  	    writer.writeInt(depth);
  	    writer.writeShort(fillFactor);
  	    writer.writeByte(unique);
  	    writer.writeShort(keyLength);
  	    writer.writeShort(flags);

	    return buffer;

 	} // end of toBytes



	public final void fromBytes(ByteStream buffer) throws dbexcpException
    {
  	    BufferReader reader = new BufferReader(buffer);
  	    // Reads in the same order toBytes writes; a buffer shorter than 23 bytes cannot hold every
  	    // field.
  	    rootPage = reader.readInt();
  	    leafPages =reader.readInt();
  	    keyCount = reader.readInt();
  	    depth = reader.readInt();
  	    fillFactor = reader.readShort();
  	    unique = reader.readByte();
  	    keyLength = reader.readShort();
  	    flags = reader.readShort();

    }


	public final void fromRecord(BtreeKey record) throws dbexcpException
    {
  	    indexId  = record.getInt(FIELD_INDEX_ID);
  	    tableId  = record.getInt(FIELD_TABLE_ID);
  	    columnId = record.getInt(FIELD_COLUMN_ID);
    } // end of fromRecord



    public collxnVector toStringList()
    {
	    collxnVector v = new collxnVector();

	    v.addElement(Integer.toString(this.indexId));
	    v.addElement(Integer.toString(this.tableId));
	    v.addElement(Integer.toString(this.columnId));
	    v.addElement(Integer.toString(this.rootPage));
	    v.addElement(Integer.toString(this.leafPages));
	    v.addElement(Integer.toString(this.keyCount));
	    v.addElement(Integer.toString(this.depth));
	    v.addElement(Integer.toString(this.fillFactor));
	    // Any nonzero unique byte shows as TRUE.
	    v.addElement((this.unique == 0) ? "FALSE" : "TRUE");
	    v.addElement(Integer.toString(this.keyLength));
	    v.addElement(Integer.toString(this.flags));

	    return v;
    }


	public String toText()
		throws dbexcpException
	{
		return EntryFormatter.format(toStringList());
	}


} // end of SysIndexEntry
