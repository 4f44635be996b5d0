package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

import java.io.UnsupportedEncodingException;

/**
 * <p>Title: SysConstraintEntry.java</p>
 * <p>Description: Entry for Constraint table in syscat</p>
 */
public class SysConstraintEntry extends SyscatEntry 
{
    //fields enumeration
    public static final int ENTRY_FIELD_COUNT = 3;

    /**
     * FIELD_COUNT counts the name as well, which lives only in the byte payload; the key holds the
     * first three fields.
     */
    public static final int FIELD_COUNT = 4;

    /**
     * These indexes are key positions for fromRecord; they must match the order toRecord adds the
     * ints.
     */
    public static final int FIELD_TABLE_ID = 0;
    public static final int FIELD_COLUMN_ID = 1;
    public static final int FIELD_ORDINAL = 2;
    public static final int FIELD_NAME = 3;



    private ByteStream buffer = null;

    //data members
    int     tableId;
    int     columnId;
    int		ordinal;
    String  name;

    //Empty Constructor
    public SysConstraintEntry()
    {
		//empty
    }

    //constructor to set all the members
    public SysConstraintEntry(int tableId,
							  int columnId,
							  int ordinal, 
							  String name)
    {
		this.tableId      = tableId;
		this.columnId     = columnId;
		this.ordinal      = ordinal;
		this.name = name;

    }


    public int getTypeId() throws dbexcpException
    {
	    // The type id is read from the syscat page header, so it is not a fixed constant in this
	    // class.
	    return SyscatPageAccess.getHeaderValue(12);
    }



    /**
     *  get the method for constraint_table_id
     *
     *  @return int
     */
     public final int getTableId()
     {
		 return this.tableId;
     }


     /**
     *  set the method for tableId
     *
     *  @param int
     */
     public final void setTableId(int tableId)
     {
		 this.tableId = tableId;
     }


    /**
     *  get the method for columnId
     *
     *  @return int
     */
     public final int getColumnId()
     {
		 return this.columnId;
     }


     /**
     *  set the method for columnId
     *
     *  @param int
     */
     public final void setColumnId(int columnId)
     {
		 this.columnId = columnId;
     }


    /**
     *  get the method for ordinal
     *
     *  @return int
     */
     public final int getOrdinal()
     {
		 return this.ordinal;
     }


     /**
     *  set the method for ordinal
     *
     *  @param int
     */
     public final void setOrdinal(int ordinal)
     {
		 this.ordinal = ordinal;
     }


	 /**
     *  get the method for name
     *
     *  @return String
     */
     public final String getName()
     {
 		return this.name;
     }


     /**
     *  set the method for name
     *
     *  @param String
     */
     public final void setName(String name)
     {
		 this.name = name;
     }

    //abstract methods
    public final BtreeKey toRecord() throws dbexcpException
    {
 	    BtreeKey key = new BtreeKey();

	    // Key order is table, column, ordinal; toPartialRecord and fromRecord rely on this same
	    // order.
	    key.addInt(tableId);
	    key.addInt(columnId);
	    key.addInt(ordinal);

	    return key;
    }

    /**
     * fields counts leading key columns to include; zero or less gives the full key. Example:
     * fields = 2 gives tableId and columnId only.
     */
    public final BtreeKey toPartialRecord(int fields) throws dbexcpException
    {
	    BtreeKey key = new BtreeKey();

	    if (fields <=0)
	    {
            return toRecord();
	    }

	    // After the decrement, fields equals the index of the last column to add, so each check
	    // below stops right after that column.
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

	    key.addInt(ordinal);

	    if (fields == 2)
	    {
            return key;
	    }

	    // Any count above three still yields the full three-column key.
	    return key;
    }

	public final ByteStream toBytes() throws dbexcpException
    {
	    //find out the # of bytes needed to represent this
	    //entry which needs a ByteStream buffer.

	    int nullable = 0;
	    int autoIncrement = 0;
	    int precision = 0;
	    int len = 0;
	    byte[] type = null;

	    // A null name is stored as an empty string, and the field is changed in place, so getName
	    // returns "" afterwards.
	    if (name == null)
	    {
		    name = "";
	    }
	    String utf8_string_name = null;
	    try {
		// The string is rebuilt from its UTF8 bytes; the encoding name is
		// fixed, so the exception is not expected.
		utf8_string_name = new String(name.getBytes("UTF8"),"UTF8");
	    }
	    catch (UnsupportedEncodingException e) {
			throw new dbexcpException(75001, new Object[]{"UTF8"});
	    }

	    // The size is the UTF8 byte count that the write below stores.
	    len += new ByteStream(utf8_string_name).getLength();

	    //buffer size = (UTF8) string size + the size of its length header.
 	    byte[] stream = new byte[ByteStream.headerSize(len) + len];

	    ByteStream buffer = new ByteStream(stream);
	    BufferWriter writer = new BufferWriter(buffer);
        writer.writeByteStream(new ByteStream(utf8_string_name));

	    return buffer;

    }

	/**
     *	read from buffer stream
     */
	public final void fromBytes(ByteStream stream) throws dbexcpException
    {
	    BufferReader reader = new BufferReader(stream);

	    // The payload holds only the name; key fields come from fromRecord.
	    name = reader.readByteStream().asString();
    }

	/**
     *	init from a record
     */
    public final void fromRecord(BtreeKey keyData) throws dbexcpException
    {
   	    // Only the three key fields are read; the name needs fromBytes.
   	    tableId = keyData.getInt(FIELD_TABLE_ID);
   	    columnId = keyData.getInt(FIELD_COLUMN_ID);
	    ordinal = keyData.getInt(FIELD_ORDINAL);
    }



    public collxnVector toStringList()
    {
	    collxnVector v = new collxnVector();

	    v.addElement(Integer.toString(this.tableId));
	    v.addElement(Integer.toString(this.columnId));
	    v.addElement(Integer.toString(this.ordinal));
	    // The name may still be null here if toBytes has not run.
	    v.addElement(this.name);

	    return v;
    }


	public String toText()
		throws dbexcpException
	{
		return EntryFormatter.format(toStringList());
	}


} // end of SysConstraintEntry
