/*
 * Converts one catalog row between a BtreeKey of tableId, columnId, ordinal, name, length and
 * scale, a one-byte buffer holding the nullable flag, and a list of strings. toRecord and
 * fromRecord move only the six key columns, and toBytes and fromBytes move only the nullable byte.
 * A row read back is therefore complete only after both fromRecord and fromBytes. toPartialRecord
 * builds a leading prefix of the key, and toText formats toStringList through
 * PasswordHasher.formatRow.
 */
package com.taldevex.syscat;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.buffer.BufferReader;
import com.taldevex.buffer.BufferWriter;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * The fields have package access, so classes in com.taldevex.syscat can change them without
 * calling the setters.
 */
public class SysKeyRow extends CatalogRow
{
	private ByteStream buffer;
	// the columns held in the record rep
	int tableId;
	int columnId;
	int ordinal;
	String name;
	int length;
	int scale;
	// the column held in the buffer rep
	byte nullable;


	// ============================================================
	// column count constants
	// ============================================================

	// number of columns in the record rep and in total
	public static final int FIELD_COUNT_PLAIN     		= 6;
	/**
	 * Six key columns plus the one buffer column; these must change together with toRecord and
	 * toBytes.
	 */
	public static final int FIELD_COUNT_ALL       		 = 7;

	// Column Names    
	public static final int COL_TABLE_ID                 = 0;
	public static final int COL_COLUMN_ID                = 1;
	public static final int COL_ORDINAL                  = 2;
	public static final int COL_NAME                     = 3;
	public static final int COL_LENGTH                   = 4;
	public static final int COL_SCALE                    = 5;
	/**
	 * Index 6 is nullable's place in toStringList; the key ends at index 5 and fromRecord does not
	 * read this index.
	 */
	public static final int COL_NULLABLE                 = 6;

	// ============================================================
	// constructors (two)
	// ============================================================
	
	public SysKeyRow()
	{
	}

    /**
     * Sets every column; the no-argument constructor leaves ints and nullable at 0 and name null
     * until loaded.
     */
    public SysKeyRow(
            int pTableId,
            int pColumnId,
            int pOrdinal,
            String pName,
            int pLength,
            int pScale,
            byte pNullable
        )
    {
        tableId = pTableId;
        columnId = pColumnId;
        ordinal = pOrdinal;
        name = pName;
        length = pLength;
        scale = pScale;
        nullable = pNullable;
    }
    
    public int getObjectType() throws dbexcpException
	{
		// Returns SyscatPageAccess.getHeaderValue for 13; failures surface as dbexcpException.
		return SyscatPageAccess.getHeaderValue(13);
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

	
	
    // acquisition for ordinal
    public final int getOrdinal()
    {
        return ordinal;
    }

    public final void setOrdinal (int pOrdinal)
    {
        ordinal=pOrdinal;
    }

	
	
    // acquisition for name
    public final String getName()
    {
        return name;
    }

    public final void setName (String pName)
    {
        name=pName;
    }

	
	
    // acquisition for length
    public final int getLength()
    {
        return length;
    }

    public final void setLength (int pLength)
    {
        length=pLength;
    }

	
	
    // acquisition for scale
    public final int getScale()
    {
        return scale;
    }

    public final void setScale (int pScale)
    {
        scale=pScale;
    }

	
	
	
	
    // acquisition for nullable
    public final byte getNullable()
    {
        return nullable;
    }

    public final void setNullable (byte pNullable)
    {
        nullable=pNullable;
    }

	

	// ============================================================
	// conversion methods: toRecord
	// ============================================================

	public final BtreeKey toRecord() throws dbexcpException
	{
		// The adds follow COL_TABLE_ID through COL_SCALE, which fromRecord relies on to read each
		// column back by position.
		BtreeKey recordObject = new BtreeKey();
		recordObject.addInt(tableId);
		recordObject.addInt(columnId);
		recordObject.addInt(ordinal);
		recordObject.addString(name);
		recordObject.addInt(length);
		recordObject.addInt(scale);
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
			// Zero or a negative count returns the full key through toRecord.
			return toRecord();
		}

		// The decremented count is the index of the last column kept; for example 4 becomes 3, so
		// the key holds tableId, columnId, ordinal and name.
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
			
		recordObject.addInt(ordinal);
		if (neededCount == 2)
		{
			return recordObject;
		}
			
		recordObject.addString(name);
		if (neededCount == 3)
		{
			return recordObject;
		}
			
		recordObject.addInt(length);
		if (neededCount == 4)
		{
			return recordObject;
		}
			
		recordObject.addInt(scale);
		if (neededCount == 5)
		{
			return recordObject;
		}
			
		// A count of 6 or more ends here with all six key columns, the same as toRecord.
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
			// One byte for nullable; this size sets the array length, so it must match the one
			// write below.
			bufferSize += 1;
    	}

	   	// set up the buffer for writing
   		recordObject = new ByteStream( new byte [ bufferSize ] );
		BufferWriter writer = new BufferWriter(recordObject);

		// write the fields

    	if (true )
		{
			// The buffer form consists of this single byte.
			writer.writeByte(nullable);
    	}

		return recordObject;
	}

	// ============================================================
	// conversion methods: fromBytes
	// ============================================================

    public final void fromBytes(ByteStream buffer) throws dbexcpException
	{
		// Reads only nullable, using the layout toBytes writes; the key columns are unchanged.
		BufferReader recordObject = new BufferReader(buffer);

		// read the fields

    	if (true )
		{
			nullable = recordObject.readByte();
    	}
	}

	// ============================================================
	// conversion methods : fromRecord
	// ============================================================

    public final void fromRecord(BtreeKey recordObject)
			throws dbexcpException
	{
        // Restores the six key columns by COL_ index; nullable is left for fromBytes.
        tableId = recordObject.getInt(SysKeyRow.COL_TABLE_ID);
        columnId = recordObject.getInt(SysKeyRow.COL_COLUMN_ID);
        ordinal = recordObject.getInt(SysKeyRow.COL_ORDINAL);
        name = recordObject.getString(SysKeyRow.COL_NAME);
        length = recordObject.getInt(SysKeyRow.COL_LENGTH);
        scale = recordObject.getInt(SysKeyRow.COL_SCALE);
	}

	// ============================================================
	// conversion methods : toStringList
	// ============================================================

    public collxnVector toStringList()
    {
        collxnVector collxnVector = new collxnVector();
        collxnVector.addElement(Integer.toString(tableId));
        collxnVector.addElement(Integer.toString(columnId));
        collxnVector.addElement(Integer.toString(ordinal));
        // name is added without a null check, so a null name gives a null element.
        collxnVector.addElement(name);
        collxnVector.addElement(Integer.toString(length));
        collxnVector.addElement(Integer.toString(scale));
        // Only a byte of 0 prints FALSE; any other value, such as 1 or -1, prints TRUE.
        collxnVector.addElement(nullable == (byte)0 ? "FALSE" : "TRUE");
        return collxnVector;
    }

	// ============================================================
	// conversion methods : toText
	// ============================================================

    public String toText() throws dbexcpException
    {
        collxnVector collxnVector = toStringList();
        // The formatted text lists the seven values in toStringList order.
        return PasswordHasher.formatRow(collxnVector);
	}
}
