/*
 * Holds one catalog row for a constraint and converts it between a B-tree key, a value buffer and
 * display strings. Object id, owner id and position form the key, while unique and ordinal go into
 * a five-byte value buffer, so a full row needs both loadFromKey and deserialize. The *_INDEX
 * constants number all five fields in the order toValueList emits them, and the first three also
 * match the key tuple.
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
public class SysConstraintRow extends CatalogRecordBase
{
	private BufferPage buffer;
	
	/**
	 * FIELD_COUNT counts only the key columns used by buildKey and getColumnCount, while
	 * RECORD_SIZE counts every field, including the two that live only in the value buffer.
	 */
	public static final int FIELD_COUNT = 3;
	public static final int RECORD_SIZE = 5;

	public static final int OBJECT_ID_INDEX = 0;
	public static final int OWNER_ID_INDEX = 1;
	public static final int POSITION_INDEX = 2;
	public static final int UNIQUE_INDEX = 3;
	public static final int ORDINAL_INDEX = 4;

	int objectId;
	int ownerId;
	int position;
	byte unique;
	int ordinal;


	public SysConstraintRow()
	{};
	
	public SysConstraintRow(int objectId, int ownerId, int position, byte unique, int ordinal)
	{
		this.objectId = objectId;
		this.ownerId = ownerId;
		this.position = position;
		this.unique = unique;
		this.ordinal = ordinal;
	}
	
	
	public int getCatalogId() throws dbexcpException
	{
		return CatalogIds.getId(6);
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
	
	public final byte getUnique() 
	{
		return unique;
	}

	public final void setUnique(byte unique) 
	{
		this.unique = unique;
	}
	
	public final int getOrdinal() 
	{
		return ordinal;
	}

	public final void setOrdinal(int ordinal) 
	{
		this.ordinal = ordinal;
	}
	
	public final int getColumnCount()
	{
		return FIELD_COUNT;
	}

	public final BTreeTuple buildKey() throws dbexcpException
	{
		BTreeTuple tuple = new BTreeTuple(FIELD_COUNT);
		tuple.addInt(objectId);
		tuple.addInt(ownerId);
		tuple.addInt(position);
		return tuple;
	}
	
	/**
	 * A columnCount of 0 or less returns the full three-column key. For example, columnCount 2
	 * becomes 1 after the decrement, so objectId and ownerId are added and the check against 1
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
		return tuple;
	}
	
	public final BufferPage serialize() throws dbexcpException
	{
		int initialSize = 0;
		// unique (byte) and ordinal (int)
        byte[] bytearray = new byte[initialSize+5];
        BufferPage buffer = new BufferPage(bytearray);
		BufferWriter writer = new BufferWriter(buffer);
		// The buffer carries no field tags, so this write order, byte then int, must match the
		// read order in deserialize.
		writer.writeByte(unique);
		writer.writeInt(ordinal);
		return buffer;
	}	
		
	public final void deserialize(BufferPage buffer) throws dbexcpException 
	{
		BufferReader reader = new BufferReader(buffer);
		unique = reader.readByte();
		ordinal = reader.readInt();
	}

	public final void loadFromKey(BTreeTuple key) throws dbexcpException
	{
		objectId = key.getInt(OBJECT_ID_INDEX);
		ownerId = key.getInt(OWNER_ID_INDEX);
		position = key.getInt(POSITION_INDEX);
	}

	public collxnVector toValueList()
	{
		collxnVector list = new collxnVector();
		list.addElement(Integer.toString(objectId));
		list.addElement(Integer.toString(ownerId));	
		list.addElement(Integer.toString(position));	
		// Only a zero unique byte prints FALSE, and any other value prints TRUE.
		list.addElement(unique == 0 ? "FALSE" : "TRUE");	
		list.addElement(Integer.toString(ordinal));	
		return list;
	}	

	public String format() throws dbexcpException
	{
		return SystemCatalog.joinValues(toValueList());
	}

}
