/*
 * Maps a schema catalog entry between its fields and two stored forms: a B-tree key holding only
 * the schema name, and a byte payload holding only the schema id. toRecord and fromRecord handle
 * the key side, while toBytes and fromBytes handle the payload side. Filling an entry completely
 * from storage therefore needs both fromRecord and fromBytes. toStringList renders both fields as
 * text for toText.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

public class SysSchemaEntry extends SyscatEntry 
{
	public static final int FIXED_FIELD_COUNT = 1;
	public static final int FIELD_COUNT = 2;
	public static final int FIELD_NAME_INDEX = 0;
	public static final int FIELD_ID_INDEX = 1;



    private ByteStream buffer = null;

    //data members
	String  schemaName;
	int schemaId;

    //Empty Constructor
    public SysSchemaEntry()
    {
		//empty
    }

    //constructor to set all the members
    public SysSchemaEntry(String name, int id)
    {
	schemaName = name;
	schemaId = id;
    }


    public int getTypeId() throws dbexcpException
    {
	    return SyscatPageAccess.getHeaderValue(30);
    }



    /**
     *  get the schema name as string
     *
     *  name as string
     */
     public final String getSchemaName()
     {
	 return schemaName;
     }


     /**
     *  set the name
     *
     */
     public final void setSchemaName(String name)
     {
	 schemaName = name;
     }


    /**
     *  get the schema id as integer
     *
     *  schema id
     */
     public final int getSchemaId()
     {
	 return schemaId;
     }


     /**
     *  set the id
     *
     */
     public final void setSchemaId(int id)
     {
	 schemaId = id;
     }

    //abstract methods
    public final BtreeKey toRecord() throws dbexcpException
    {
 	    BtreeKey key = new BtreeKey();

	    key.addString(schemaName);

	    return key;
    }

    /**
     * The key has one field, so every value of fields yields the same name-only key. Zero or less
     * goes through toRecord, and for example fields = 3 becomes 2 after the decrement and still
     * returns just the name.
     */
    public final BtreeKey toPartialRecord(int fields) throws dbexcpException
    {
	    BtreeKey key = new BtreeKey();

	    if (fields <=0)
	    {
		return toRecord();
	    }

	    fields--;

	    key.addString(schemaName);

	    if (fields == 0)
	    {
		return key;
	    }

	    return key;
    }

	public final ByteStream toBytes() throws dbexcpException
    {
	    int len = 0;

		// Four bytes hold the single int schemaId with no length header, so the buffer is exactly
		// the id that fromBytes reads back.
		len += 4;
	    byte[] stream = new byte[len];

	    ByteStream buffer = new ByteStream(stream);
	    BufferWriter writer = new BufferWriter(buffer);
        writer.writeInt(schemaId);
 
	    return buffer;

    }


	/**
     *	read from buffer stream
     */
	public final void fromBytes(ByteStream stream) throws dbexcpException
    {
	    BufferReader reader = new BufferReader(stream);

	    schemaId = reader.readInt();
    }


	public final void fromRecord(BtreeKey keyData) throws dbexcpException
    {
	    // Only the name comes from the key; schemaId keeps its prior value until fromBytes reads
	    // the payload.
	    schemaName = keyData.getString(FIELD_NAME_INDEX);
    }



    public collxnVector toStringList()
    {
	    collxnVector v = new collxnVector();
	
	    v.addElement(schemaName);
	    v.addElement(Integer.toString(schemaId));
		
	    return v;
    }


	public String toText()
		throws dbexcpException
	{
		return EntryFormatter.format(toStringList());
	}


}
