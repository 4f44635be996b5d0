/*
 * Holds one catalog row for a named type and converts it between a B-tree key, a length-prefixed
 * value buffer and display strings. Only object id and owner id are key columns. Name, ordinal,
 * scale and the DateTimeValue are written into the value buffer, and serialize computes its exact
 * size before allocating it. deserialize reads the fields back in the same order into a fresh
 * DateTimeValue, and toValueList lists all six fields in the order of the *_INDEX constants.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BTreeTuple;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferPage;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DateTimeValue;

import java.io.UnsupportedEncodingException;

/**
 * Class that represents a concrete catalog row. 
 */
public class SysNamedTypeRow extends CatalogRecordBase
{
	private BufferPage buffer;
	
	/**
	 * FIELD_COUNT is the number of key columns, and RECORD_SIZE is the number of fields that
	 * toValueList lists.
	 */
	public static final int FIELD_COUNT = 2;
	public static final int RECORD_SIZE = 6;

	public static final int OBJECT_ID_INDEX = 0;
	public static final int OWNER_ID_INDEX = 1;
	public static final int NAME_INDEX = 2;
	public static final int ORDINAL_INDEX = 3;
	public static final int SCALE_INDEX = 4;
	public static final int DATA_TYPE_INDEX = 5;

	int objectId;
	int ownerId;
	String name;
	int ordinal;
	short scale;
	DateTimeValue dataType;


	public SysNamedTypeRow()
	{};
	
	public SysNamedTypeRow(int objectId, int ownerId, String name, int ordinal, short scale, DateTimeValue dataType)
	{
		this.objectId = objectId;
		this.ownerId = ownerId;
		this.name = name;
		this.ordinal = ordinal;
		this.scale = scale;
		this.dataType = dataType;
	}
	
	
	public int getCatalogId() throws dbexcpException
	{
		return CatalogIds.getId(19);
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
	
	public final String getName() 
	{
		return name;
	}

	public final void setName(String name) 
	{
		this.name = name;
	}
	
	public final int getOrdinal() 
	{
		return ordinal;
	}

	public final void setOrdinal(int ordinal) 
	{
		this.ordinal = ordinal;
	}
	
	public final short getScale() 
	{
		return scale;
	}

	public final void setScale(short scale) 
	{
		this.scale = scale;
	}
	
	public final DateTimeValue getDataType() 
	{
		return dataType;
	}

	public final void setDataType(DateTimeValue dataType) 
	{
		this.dataType = dataType;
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
		return tuple;
	}
	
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
		return tuple;
	}
	
	/**
	 * dataType must be set before this call because its buffer size is read to size the array. The
	 * total is the fixed part plus, for both the name and the type buffer, the byte length and its
	 * length prefix. For example, a three-byte UTF-8 name adds 3 plus lengthPrefixSize(3).
	 */
	public final BufferPage serialize() throws dbexcpException
	{
		// fixed part: ordinal (int) and scale (short)
		int initialSize = 6;
		int bufferSize;
		int lengthPrefixSize;

		// A null name is replaced on the row itself, so after serializing, getName returns an
		// empty string rather than null.
		if (name == null) name = "";
		try
		{
			bufferSize = name.getBytes("UTF8").length;
		}
		catch (UnsupportedEncodingException e)
		{
			// An encoding failure is rethrown as dbexcpException, with the encoding name as its
			// argument.
			throw new dbexcpException(75001, new Object[]{"UTF8"});
		}
		lengthPrefixSize = BufferPage.lengthPrefixSize(bufferSize);
		initialSize += bufferSize+lengthPrefixSize;

		bufferSize = dataType.getBuffer().size();
		lengthPrefixSize = BufferPage.lengthPrefixSize(bufferSize);
		initialSize += bufferSize+lengthPrefixSize;
        byte[] bytearray = new byte[initialSize];
        BufferPage buffer = new BufferPage(bytearray);
		BufferWriter writer = new BufferWriter(buffer);
		// This write order of name, ordinal, scale and then the type buffer must match the read
		// order in deserialize.
		writer.writeBuffer(new BufferPage(name));
		writer.writeInt(ordinal);
		writer.writeShort(scale);
		writer.writeBuffer(dataType.getBuffer());
		return buffer;
	}	
		
	public final void deserialize(BufferPage buffer) throws dbexcpException 
	{
		BufferReader reader = new BufferReader(buffer);
		name = reader.readBuffer().asString();
		ordinal = reader.readInt();
		scale = reader.readShort();
		// A new DateTimeValue is created rather than the previous one being reused, so an object
		// returned earlier by getDataType is not changed by a later read.
		dataType = new DateTimeValue();
		dataType.setBuffer(reader.readBuffer());
	}

	public final void loadFromKey(BTreeTuple key) throws dbexcpException
	{
		objectId = key.getInt(OBJECT_ID_INDEX);
		ownerId = key.getInt(OWNER_ID_INDEX);
	}

	public collxnVector toValueList()
	{
		collxnVector list = new collxnVector();
		list.addElement(Integer.toString(objectId));
		list.addElement(Integer.toString(ownerId));	
		list.addElement(name);	
		list.addElement(Integer.toString(ordinal));	
		list.addElement(Integer.toString(scale));	
		list.addElement(dataType.toString());	
		return list;
	}	

	public String format() throws dbexcpException
	{
		return SystemCatalog.joinValues(toValueList());
	}

}
