/*
 * Holds one catalog row that links an object id to a referenced id and converts it between a
 * B-tree key and display strings. Both fields are key columns, so the value buffer is empty and
 * loadFromKey alone restores the row.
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
public class SysDependencyRow extends CatalogRecordBase
{
	private BufferPage buffer;
	
	public static final int FIELD_COUNT = 2;
	public static final int RECORD_SIZE = 2;

	public static final int OBJECT_ID_INDEX = 0;
	public static final int REF_ID_INDEX = 1;

	int objectId;
	int refId;


	public SysDependencyRow()
	{};
	
	public SysDependencyRow(int objectId, int refId)
	{
		this.objectId = objectId;
		this.refId = refId;
	}
	
	
	public int getCatalogId() throws dbexcpException
	{
		return CatalogIds.getId(21);
	}

	public final int getObjectId() 
	{
		return objectId;
	}

	public final void setObjectId(int objectId) 
	{
		this.objectId = objectId;
	}
	
	public final int getRefId() 
	{
		return refId;
	}

	public final void setRefId(int refId) 
	{
		this.refId = refId;
	}
	
	public final int getColumnCount()
	{
		return FIELD_COUNT;
	}

	public final BTreeTuple buildKey() throws dbexcpException
	{
		BTreeTuple tuple = new BTreeTuple(FIELD_COUNT);
		tuple.addInt(objectId);
		tuple.addInt(refId);
		return tuple;
	}
	
	/**
	 * A columnCount of 0 or less returns the full two-column key. A columnCount of 1 drops to 0
	 * after the decrement and returns a tuple that holds only objectId.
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
		tuple.addInt(refId);
	if (columnCount == 1)
			return tuple;
		return tuple;
	}
	
	public final BufferPage serialize() throws dbexcpException
	{
		int initialSize = 0;
        // The value buffer is zero bytes long because no field lives outside the key, and
        // deserialize reads nothing from it to match.
        byte[] bytearray = new byte[initialSize];
        BufferPage buffer = new BufferPage(bytearray);
		BufferWriter writer = new BufferWriter(buffer);
		return buffer;
	}	
		
	public final void deserialize(BufferPage buffer) throws dbexcpException 
	{
		BufferReader reader = new BufferReader(buffer);
	}

	public final void loadFromKey(BTreeTuple key) throws dbexcpException
	{
		objectId = key.getInt(OBJECT_ID_INDEX);
		refId = key.getInt(REF_ID_INDEX);
	}

	public collxnVector toValueList()
	{
		collxnVector list = new collxnVector();
		// Values are listed in key order, objectId first and then refId, so they line up with
		// OBJECT_ID_INDEX and REF_ID_INDEX.
		list.addElement(Integer.toString(objectId));
		list.addElement(Integer.toString(refId));	
		return list;
	}	

	public String format() throws dbexcpException
	{
		return SystemCatalog.joinValues(toValueList());
	}

}
