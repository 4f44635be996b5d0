/*
 * Holds one catalog row for a column of an index and converts it between a B-tree key, a value
 * buffer and display strings. Object id, owner id, position and flags form the four-column key,
 * and precision is stored alone in a two-byte value buffer. loadFromKey and deserialize each
 * restore their own part, so both are needed to rebuild a row read from the tree.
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
public class SysIndexColumnRow extends CatalogRecordBase
{
	private BufferPage buffer;
	
	/**
	 * Number of key columns.
	 */
	public static final int FIELD_COUNT = 4;
	
	/**
	 * Number of columns.
	 */
	public static final int RECORD_SIZE = 5;
	
	/**
	 * Indexes 0 to 3 address the key tuple columns that loadFromKey reads. PRECISION_INDEX marks
	 * only the fifth display value, since precision is never part of the key.
	 */
	public static final int OBJECT_ID_INDEX = 0;
	public static final int OWNER_ID_INDEX = 1;
	public static final int POSITION_INDEX = 2;
	public static final int FLAGS_INDEX = 3;
	public static final int PRECISION_INDEX = 4;

	int objectId;
	int ownerId;
	int position;
	int flags;
	short precision;


	public SysIndexColumnRow()
	{};
	
	public SysIndexColumnRow(int objectId, int ownerId, int position, int flags, short precision)
	{
		this.objectId = objectId;
		this.ownerId = ownerId;
		this.position = position;
		this.flags = flags;
		this.precision = precision;
	}
	
	
	public int getCatalogId() throws dbexcpException
	{
		return CatalogIds.getId(10);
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
	
	public final int getFlags() 
	{
		return flags;
	}

	public final void setFlags(int flags) 
	{
		this.flags = flags;
	}
	
	public final short getPrecision() 
	{
		return precision;
	}

	public final void setPrecision(short precision) 
	{
		this.precision = precision;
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
		tuple.addInt(flags);
		return tuple;
	}
	
	/**
	 * A columnCount of 0 or less gives the full four-column key. For example, columnCount 4
	 * becomes 3 after the decrement, so all four key fields are added and the check against 3
	 * returns the same columns as buildKey.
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
		tuple.addInt(flags);
	if (columnCount == 3)
			return tuple;
		return tuple;
	}
	
	public final BufferPage serialize() throws dbexcpException
	{
		int initialSize = 0;
		// precision (short)
        byte[] bytearray = new byte[initialSize+2];
        BufferPage buffer = new BufferPage(bytearray);
		BufferWriter writer = new BufferWriter(buffer);
		writer.writeShort(precision);
		return buffer;
	}	
		
	public final void deserialize(BufferPage buffer) throws dbexcpException 
	{
		BufferReader reader = new BufferReader(buffer);
		// Reads the single short that serialize wrote, and the key fields keep whatever values
		// they already had.
		precision = reader.readShort();
	}

	public final void loadFromKey(BTreeTuple key) throws dbexcpException
	{
		objectId = key.getInt(OBJECT_ID_INDEX);
		ownerId = key.getInt(OWNER_ID_INDEX);
		position = key.getInt(POSITION_INDEX);
		flags = key.getInt(FLAGS_INDEX);
	}
	
	public collxnVector toValueList()
	{
		collxnVector list = new collxnVector();
		list.addElement(Integer.toString(objectId));
		list.addElement(Integer.toString(ownerId));	
		list.addElement(Integer.toString(position));	
		list.addElement(Integer.toString(flags));	
		// The short precision is widened to int for formatting, so a negative value prints with
		// its sign.
		list.addElement(Integer.toString(precision));	
		return list;
	}	

	public String format() throws dbexcpException
	{
		return SystemCatalog.joinValues(toValueList());
	}
}
