package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ByteValue;

/**
 *	Entry for SYSCOLUMNS
 */
public class SysColumnEntry extends SyscatEntry
{
	//fixed number of fields (5)
	//(table_id, column_id, column_name, ordinal, type_name)
	public static final int FIXED_FIELD_COUNT = 5;

	/**
	 * Five fields form the key and four more (nullable, autoIncrement, precision, type) live in
	 * the byte payload, giving nine.
	 */
	public static final int TOTAL_FIELD_COUNT = 9;


	//field commponents
	public static final int FIELD_TABLE_ID = 0;
	/**
	 * Key positions used by fromRecord; they must follow the add order in toRecord.
	 */
	public static final int FIELD_COLUMN_ID = 1;
	public static final int FIELD_COLUMN_NAME = 2;
	public static final int FIELD_ORDINAL = 3;
	public static final int FIELD_TYPE_NAME = 4;
	public static final int FIELD_NULLABLE = 5;
	public static final int FIELD_AUTO_INCREMENT = 6;
	public static final int FIELD_PRECISION = 7;
	public static final int FIELD_TYPE = 8;

	private ByteStream buffer = null;

    //data members
    int 			tableId;
    int				columnId;
    String          columnName;
    int             ordinal;
    String 			typeName;
    byte            nullable;
    byte            autoIncrement;
	short			precision;
    ByteValue       type;          //binary


	//Empty Constructor
	public SysColumnEntry()
	{
		//empty
	}

    //constructor to set all the members
    public SysColumnEntry(	int tableId,
							int columnId,
                            String columnName,
                            int ordinal,
                            String typeName,
                            byte nullable,
                            byte autoIncrement,
							short precision,
                            ByteValue type)
    {
        this.tableId = tableId;
        this.columnId = columnId;
        this.columnName  = columnName;
        this.ordinal = ordinal;
        this.typeName  = typeName;
        this.nullable = nullable;
        this.autoIncrement = autoIncrement;
		this.precision = precision;
        this.type = type;
    }


    /**
     * Method	: getTypeId
     * @return      	The id of the entry type.
     * @exception	if failed to get type information.
     */
    public int getTypeId() throws dbexcpException
    {
        // The type id comes from the syscat page header, not from this class.
        return SyscatPageAccess.getHeaderValue(9);
    }



	/**
	 *  get the table id
	 *
	 *  int
	 */
	 public final int getTableId()
	 {
		return tableId;
	 }

	 /**
	   * Set the field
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
     *  get the method for columnName
     *
     *  String
     */
     public final String getColumnName()
     {
         return columnName;
     }


    /**
     *  get the method for ordinal
     *
     * int
     */
    public final int getOrdinal()
    {
        return ordinal;
    }
    /**
    *  get the method for typeName
    *
    * String
    */
    public final String getTypeName()
    {
        return typeName;
    }
    /**
    *  get the method for nullable
    *
    * byte
    */
    public final byte getNullable()
    {
        return nullable;
    }
    /**
    *  get the method for autoIncrement
    *
    * byte
    */
    public final byte getAutoIncrement()
    {
        return autoIncrement;
    }

	/**
	 *  get the method for Precision
	 *
	 * short
	 */
	public final short getPrecision()
	{
		return precision;
	}


    /**
    *  get the method for type
    *
    * ByteValue
    */
    public final ByteValue getType()
    {
        return type;
    }

    //-------
    /**
     *  set the method for columnId
     *
     *  int
     */
     public final void setColumnId(int columnId)
     {
         this.columnId = columnId;
     }

     /**
     *  set the method for columnName
     *
     *  String
     */
     public final void setColumnName(String columnName)
     {
         this.columnName = columnName;
     }


    /**
     *  set the method for ordinal
     *
     * int
     */
    public final void setOrdinal(int ordinal)
    {
        this.ordinal = ordinal;
    }
    /**
    *  set the method for typeName
    *
    * String
    */
    public final void setTypeName(String typeName)
    {
        this.typeName = typeName;
    }
    /**
    *  set the method for nullable
    *
    * byte
    */
    public final void setNullable(byte nullable)
    {
        this.nullable = nullable;
    }
    /**
    *  set the method for autoIncrement
    *
    * byte
    */
    public final void setAutoIncrement(byte autoIncrement)
    {
        this.autoIncrement = autoIncrement;
    }


	/**
	 *  set the method for Precision
	 *
	 * short
	 */
	 public final void setPrecision(short precision)
	 {
		this.precision = precision;
	 }

    /**
    *  set the method for type
    *
    * ByteValue
    */
    public final void setType(ByteValue type)
    {
        this.type = type;
    }

    //public abstract methods
    //creates BtreeKey from the entry object
    //for insert/delete operations
	public final BtreeKey toRecord() throws dbexcpException
    {
 	    BtreeKey key = new BtreeKey();

	    // Key order is table, column id, column name, ordinal, type name; partial keys and
	    // fromRecord depend on this order.
	    key.addInt(tableId);
	    key.addInt(columnId);
	    key.addString(columnName);
	    key.addInt(ordinal);
	    key.addString(typeName);

	    return key;
    }


    //creates BtreeKey from entry object at
    //specified level
	public final BtreeKey toPartialRecord(int fields) throws dbexcpException
    {
	    BtreeKey key = new BtreeKey();

	    if (fields <=0)
	    {
		    return toRecord();
	    }

	    // After the decrement, fields is the index of the last column kept. Example: fields = 3
	    // keeps tableId, columnId and columnName.
	    fields--;

	    key.addInt(tableId);

	    if (fields == 0)
	    {
		    return key;
	    }


	    key.addInt(columnId);

	    if (fields == 1)
	    {
		    return key;
	    }

	    key.addString(columnName);

	    if (fields == 2)
	    {
		    return key;
	    }

	    key.addInt(ordinal);

	    if (fields == 3)
	    {
		    return key;
	    }

	    key.addString(typeName);

	    if (fields == 4)
	    {
		    return key;
	    }


	    // Counts above five still give the full five-column key.
	    return key;
    }


	//creates a ByteStream containing the entry
	//object's members that are not part of the logical key
	public final ByteStream toBytes() throws dbexcpException
    {
	    //find out the # of bytes needed to represent this
	    //entry
	    int nullable = 0;
	    int autoIncrement = 0;
		int precision = 0;
	    int len = 0;

		 // Four fixed bytes: nullable (1), autoIncrement (1) and precision (2).
		 len += 4;
        // type must be set before calling; toStringList also dereferences it.
        int typeLength = this.type.getByteStream().length();
        len += typeLength;


	    //alloc the byte stream.
	    byte[] stream = new byte[ByteStream.headerSize(typeLength) + len];

	    //create the bytestream
	    ByteStream buffer = new ByteStream(stream);
	    BufferWriter writer = new BufferWriter(buffer);
        // here we do hard coded writing. If the order of fields in the file changes hardcoding
        // also changes
        writer.writeByte(this.nullable);
        writer.writeByte(this.autoIncrement);
        writer.writeShort(this.precision);
        writer.writeByteStream(this.type.getByteStream());

	    return buffer;

    }


	//init from a buffer
	public final void fromBytes(ByteStream stream)
		throws dbexcpException
    {
	    BufferReader reader = new BufferReader(stream);
        // here we do hard coded reading. If the order of fields in the file changes hardcoding
        // also changes
        nullable = reader.readByte() ;//nullable
        autoIncrement = reader.readByte() ;//autoIncrement
        precision = reader.readShort() ;// precision

        // A fresh ByteValue is made so a reused entry does not share the earlier type object.
        this.type = new ByteValue();
        this.type.loadFromBuffer(reader.readByteStream());

    }

	public final void fromRecord(BtreeKey keydata)
		throws dbexcpException
    {
	    tableId = keydata.getInt(FIELD_TABLE_ID);

	    //must be an int
	    columnId = keydata.getInt(FIELD_COLUMN_ID);

	    columnName = keydata.getString(FIELD_COLUMN_NAME);

	    ordinal = keydata.getInt(FIELD_ORDINAL);

	    typeName = keydata.getString(FIELD_TYPE_NAME);
    }



    public collxnVector toStringList()
    {
	    collxnVector v = new collxnVector();

		v.addElement(Integer.toString(this.tableId));
		v.addElement(Integer.toString(this.columnId));
		v.addElement(this.columnName);
		v.addElement(Integer.toString(this.ordinal));
		v.addElement(this.typeName);
		// Any nonzero flag byte shows as TRUE.
		v.addElement((this.nullable == 0) ? "FALSE" : "TRUE");
		v.addElement((this.autoIncrement == 0) ? "FALSE" : "TRUE");
		v.addElement(Integer.toString(this.precision));
		v.addElement(this.type.toString());

	    return v;
    }


	public String toText()
		throws dbexcpException
	{
		return EntryFormatter.format(toStringList());
	}


} // end of SysColumnEntry
