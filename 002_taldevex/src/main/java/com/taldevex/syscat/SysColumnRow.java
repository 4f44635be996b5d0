/*
 * Holds one catalog row that describes a table column and converts it between a B-tree key tuple,
 * a value buffer and a list of display strings. The key carries object id, owner id, position,
 * name, length and scale in that order. The value buffer carries only the nullable byte, so
 * loadFromKey and deserialize are both needed to rebuild a full row. buildKey and buildPartialKey
 * use the same column order that loadFromKey reads back through the *_INDEX constants, and format
 * joins the strings from toValueList through SystemCatalog.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Class that represents a concrete catalog row. 
 */
public class SysColumnRow extends CatalogRecordBase
{
	private BufferPage buffer;
	
	int objectId;
	int ownerId;
	int position;
	String name;
	int length;
	int scale;
	byte nullable;
	
	public static final int COLUMN_COUNT = 6;
	public static final int MAX_FIELDS = 7;
	
	/**
	 * These are the positions of each field in the key tuple and in toValueList. NULLABLE_INDEX
	 * points past the six key columns because nullable lives only in the value buffer and in the
	 * seventh display string.
	 */
	public static final int OBJECT_ID_INDEX = 0;
	public static final int OWNER_ID_INDEX = 1;
	public static final int POSITION_INDEX = 2;
	public static final int NAME_INDEX = 3;
	public static final int LENGTH_INDEX = 4;
	public static final int SCALE_INDEX = 5;
	public static final int NULLABLE_INDEX = 6;

	public SysColumnRow()
	{};
	
	public SysColumnRow(int objectId, int ownerId, int position, String name, 
					 int length, int scale, byte nullable)
	{
		this.objectId = objectId;
		this.ownerId = ownerId;
		this.position = position;
		this.name = name;
		this.length = length;
		this.scale = scale;
		this.nullable = nullable;		
	}
	
	
	public int getCatalogId() throws dbexcpException
	{
		// The catalog id comes from CatalogIds with a fixed code, and each row class in this
		// package passes its own code.
		return CatalogIds.getId(13);
	}
	
	public final int getObjectId() 
	{
		return objectId;
	}

	public final void setObjectId(int objectId) 
	{
		this.objectId = objectId;
	}
	
	public final int getOwnerId() 
	{
		return ownerId;
	}

	public final void setOwnerId(int ownerId) 
	{
		this.ownerId = ownerId;
	}

	public final int getPosition() 
	{
		return position;
	}

	public final void setPosition(int position) 
	{
		this.position = position;
	}
	
	public final String getName() 
	{
		return name;
	}

	public final void setName(String name) 
	{
		this.name = name;
	}
	
	public final int getLength() 
	{
		return length;
	}

	public final void setLength(int length) 
	{
		this.length = length;
	}
	
	public final int getScale() 
	{
		return scale;
	}

	public final void setScale(int scale) 
	{
		this.scale = scale;
	}
	
	public final byte getNullable() 
	{
		return nullable;
	}

	public final void setNullable(byte nullable) 
	{
		this.nullable = nullable;
	}

	public final int getColumnCount()
	{
		return COLUMN_COUNT;
	}

	public final BTreeTuple buildKey() throws dbexcpException
	{
		BTreeTuple tuple = new BTreeTuple(COLUMN_COUNT);
		tuple.addInt(objectId);
		tuple.addInt(ownerId);
		tuple.addInt(position);
		tuple.addString(name);
		tuple.addInt(length);
		tuple.addInt(scale);
		return tuple;
	}
	
	/**
	 * Builds a key prefix: a columnCount of 0 or less yields the full key, and any other value
	 * sizes the tuple to columnCount and fills it in key order. For example, columnCount 3 is
	 * decremented to 2, so objectId, ownerId and position are added and the check against 2
	 * returns.
	 */
	public final BTreeTuple buildPartialKey(int columnCount) throws dbexcpException
	{
		if (columnCount <= 0)
			return buildKey();

		BTreeTuple tuple = new BTreeTuple(columnCount);
		columnCount--;
		tuple.addInt(objectId);
		if (columnCount == 0)
			return tuple;
		tuple.addInt(ownerId);
		if (columnCount == 1)
			return tuple;
		tuple.addInt(position);
		if (columnCount == 2)
			return tuple;
		tuple.addString(name);
		if (columnCount == 3)
			return tuple;
		tuple.addInt(length);
		if (columnCount == 4)
			return tuple;
		tuple.addInt(scale);
		if (columnCount == 5)
			return tuple;
		return tuple;
	}

	public final BufferPage serialize() throws dbexcpException
	{
		int initialSize = 0;		
        // One byte holds the nullable flag, which is the only field outside the key.
        byte[] bytearray = new byte[initialSize+1];
        BufferPage buffer = new BufferPage(bytearray);
		BufferWriter writer = new BufferWriter(buffer);
		writer.writeByte(nullable);		
		return buffer;
	}	
		
	public final void deserialize(BufferPage buffer) throws dbexcpException 
	{
		BufferReader reader = new BufferReader(buffer);
		// Only the value part is read here, and the key fields keep their values until loadFromKey
		// sets them.
		nullable = reader.readByte();
	}

	public final void loadFromKey(BTreeTuple key) throws dbexcpException
	{
		objectId = key.getInt(OBJECT_ID_INDEX);
		ownerId = key.getInt(OWNER_ID_INDEX);
		position = key.getInt(POSITION_INDEX);
		name = key.getString(NAME_INDEX);
		length = key.getInt(LENGTH_INDEX);
		scale = key.getInt(SCALE_INDEX);
	}
	
	public collxnVector toValueList()
	{
		collxnVector list = new collxnVector();
		list.addElement(Integer.toString(objectId));
		list.addElement(Integer.toString(ownerId));	
		list.addElement(Integer.toString(position));	
		list.addElement(name);	
		list.addElement(Integer.toString(length));	
		list.addElement(Integer.toString(scale));	
		// Only a zero flag prints FALSE, and any nonzero value such as 1 prints TRUE.
		list.addElement(nullable == 0 ? "FALSE" : "TRUE");	
		
		return list;
	}	

	public String format() throws dbexcpException
	{
		return SystemCatalog.joinValues(toValueList());
	}
}
