/*
 * Converts one catalog row between a BtreeKey of tableId, columnId and position, a one-byte buffer
 * holding the enabled flag, and a list of strings for display. toRecord and fromRecord handle only
 * the key columns, and toBytes and fromBytes handle only the enabled byte, so a fully loaded row
 * needs one call from each pair. toPartialRecord returns a leading prefix of the key, and toText
 * formats the string list through PasswordHasher.formatRow.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * The fields have package access, so classes in the same package can change them directly,
 * bypassing the setters.
 */
public class SysFlagRow extends CatalogRow
{
	private ByteStream buffer;
	// the columns held in the record rep
	int tableId;
	int columnId;
	int position;
	// the column held in the buffer rep
	byte enabled;


	// ============================================================
	// column count constants
	// ============================================================

	// number of columns in the record rep and in total
	public static final int FIELD_COUNT_PLAIN     		= 3;
	/**
	 * Three key columns plus the one buffer column; keep both counts in step with toRecord and
	 * toBytes.
	 */
	public static final int FIELD_COUNT_ALL       		 = 4;

	// Column Names    
	public static final int COL_TABLE_ID                 = 0;
	public static final int COL_COLUMN_ID                = 1;
	public static final int COL_POSITION                 = 2;
	/**
	 * Index 3 is enabled's place in toStringList; the key stops at index 2, and fromRecord reads
	 * only 0 to 2.
	 */
	public static final int COL_ENABLED                  = 3;

	// ============================================================
	// constructors (two)
	// ============================================================
	
	public SysFlagRow()
	{
	}

    /**
     * Sets all four columns; the no-argument constructor leaves every field at 0 until fromRecord
     * and fromBytes fill it.
     */
    public SysFlagRow(
            int pTableId,
            int pColumnId,
            int pPosition,
            byte pEnabled
        )
    {
        tableId = pTableId;
        columnId = pColumnId;
        position = pPosition;
        enabled = pEnabled;
    }
    
    public int getObjectType() throws dbexcpException
	{
		// Returns whatever SyscatPageAccess.getHeaderValue gives for the argument 31; its
		// exceptions are not caught here.
		return SyscatPageAccess.getHeaderValue(31);
	}

	// ============================================================
	// attribute access (both buffer and text)
	// ============================================================

	
	
    // acquisition for tableId
    public final int getTableId()
    {
        return tableId;
    }

    public final void setTableId (int pTableId)
    {
        tableId=pTableId;
    }

	
	
    // acquisition for columnId
    public final int getColumnId()
    {
        return columnId;
    }

    public final void setColumnId (int pColumnId)
    {
        columnId=pColumnId;
    }

	
	
    // acquisition for position
    public final int getPosition()
    {
        return position;
    }

    public final void setPosition (int pPosition)
    {
        position=pPosition;
    }

	
	
	
	
	
    // acquisition for enabled
    public final byte getEnabled()
    {
        return enabled;
    }

    public final void setEnabled (byte pEnabled)
    {
        enabled=pEnabled;
    }

	

	// ============================================================
	// conversion methods: toRecord
	// ============================================================

	public final BtreeKey toRecord() throws dbexcpException
	{
		// The order tableId, columnId, position fixes the key layout that fromRecord reads by COL_
		// index.
		BtreeKey recordObject = new BtreeKey();
		recordObject.addInt(tableId);
		recordObject.addInt(columnId);
		recordObject.addInt(position);
		return recordObject;
	}

	// ============================================================
	// conversion methods: toPartialRecord
	// ============================================================

	public final BtreeKey toPartialRecord(int neededCount) throws dbexcpException
	{
		BtreeKey recordObject = new BtreeKey();
		
		// get entire object if count is not specified
		if (neededCount <= 0)
		{
			// A count of zero or less returns the full three-column key.
			return toRecord();
		}

		// The decremented count is the index of the last column kept; for example 2 becomes 1, so
		// only tableId and columnId are added.
		neededCount--;
	
		// append specified columns
			
		recordObject.addInt(tableId);
		if (neededCount == 0)
		{
			return recordObject;
		}
			
		recordObject.addInt(columnId);
		if (neededCount == 1)
		{
			return recordObject;
		}
			
		recordObject.addInt(position);
		if (neededCount == 2)
		{
			return recordObject;
		}
			
		// A count of 3 or more ends here with every key column, the same as toRecord.
		return recordObject;
	}

	// ============================================================
	// conversion methods: toBytes
	// ============================================================

	public final ByteStream toBytes() throws dbexcpException
	{
		// allocate the buffer
   		ByteStream recordObject = null;

	   	int bufferSize = 0; // this needs to be computed;
	
		// compute the byte length

    	if (true )
		{
			// Exactly one byte for enabled; the array is allocated at this size, so it must match
			// the single write below.
			bufferSize += 1;
    	}

	   	// set up the buffer for writing
   		recordObject = new ByteStream( new byte [ bufferSize ] );
		BufferWriter writer = new BufferWriter(recordObject);

		// write the fields

    	if (true )
		{
			writer.writeByte(enabled);
    	}

		return recordObject;
	}

	// ============================================================
	// conversion methods: fromBytes
	// ============================================================

    public final void fromBytes(ByteStream buffer) throws dbexcpException
	{
		BufferReader recordObject = new BufferReader(buffer);

		// read the fields

    	if (true )
		{
			// Only enabled is read; the key columns keep their values.
			enabled = recordObject.readByte();
    	}
	}

	// ============================================================
	// conversion methods : fromRecord
	// ============================================================

    public final void fromRecord(BtreeKey recordObject)
			throws dbexcpException
	{
        // Restores the three key columns by index; enabled is left for fromBytes.
        tableId = recordObject.getInt(SysFlagRow.COL_TABLE_ID);
        columnId = recordObject.getInt(SysFlagRow.COL_COLUMN_ID);
        position = recordObject.getInt(SysFlagRow.COL_POSITION);
	}

	// ============================================================
	// conversion methods : toStringList
	// ============================================================

    public collxnVector toStringList()
    {
        collxnVector collxnVector = new collxnVector();
        collxnVector.addElement(Integer.toString(tableId));
        collxnVector.addElement(Integer.toString(columnId));
        collxnVector.addElement(Integer.toString(position));
        // A byte of 0 shows as FALSE and every other value as TRUE.
        collxnVector.addElement(enabled == (byte)0 ? "FALSE" : "TRUE");
        return collxnVector;
    }

	// ============================================================
	// conversion methods : toText
	// ============================================================

    public String toText() throws dbexcpException
    {
        collxnVector collxnVector = toStringList();
        // The formatted text carries the four values of toStringList in column order.
        return PasswordHasher.formatRow(collxnVector);
	}
}
