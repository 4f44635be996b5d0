/*
 * Converts one index catalog row between a BtreeKey of tableId, columnId, position, name and
 * flags, a fixed 16-byte buffer of four ints (pageNo, rootPage, height, count), and a list of
 * strings. Key and buffer are handled by separate pairs, toRecord with fromRecord and toBytes with
 * fromBytes, and each pair sets only its own columns, so restoring a row takes one call from each.
 * The buffer carries no tags or lengths, so toBytes and fromBytes must keep the same field order.
 * toPartialRecord yields a key prefix, and toText formats toStringList through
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
 * The fields have package access, so code elsewhere in the package may set them without the
 * accessors.
 */
public class SysIndexRow extends CatalogRow
{
	private ByteStream buffer;
	// the columns held in the record rep
	int tableId;
	int columnId;
	int position;
	String name;
	int flags;
	// the columns held in the buffer rep
	int pageNo;
	int rootPage;
	int height;
	int count;


	// ============================================================
	// column count constants
	// ============================================================

	// number of columns in the record rep and in total
	public static final int FIELD_COUNT_PLAIN     		= 5;
	/**
	 * Five key columns plus four buffer columns; these counts must follow any change to toRecord
	 * or toBytes.
	 */
	public static final int FIELD_COUNT_ALL       		 = 9;

	// Column Names    
	public static final int COL_TABLE_ID                 = 0;
	public static final int COL_COLUMN_ID                = 1;
	public static final int COL_POSITION                 = 2;
	public static final int COL_NAME                     = 3;
	public static final int COL_FLAGS                    = 4;
	/**
	 * Indices 5 to 8 are positions in the toStringList output only; fromRecord reads just 0 to 4
	 * from the key.
	 */
	public static final int COL_PAGE_NO                  = 5;
	public static final int COL_ROOT_PAGE                = 6;
	public static final int COL_HEIGHT                   = 7;
	public static final int COL_COUNT                    = 8;

	// ============================================================
	// constructors (two)
	// ============================================================
	
	public SysIndexRow()
	{
	}

    /**
     * Sets all nine columns; with the no-argument constructor the ints start at 0 and name at
     * null.
     */
    public SysIndexRow(
            int pTableId,
            int pColumnId,
            int pPosition,
            String pName,
            int pFlags,
            int pPageNo,
            int pRootPage,
            int pHeight,
            int pCount
        )
    {
        tableId = pTableId;
        columnId = pColumnId;
        position = pPosition;
        name = pName;
        flags = pFlags;
        pageNo = pPageNo;
        rootPage = pRootPage;
        height = pHeight;
        count = pCount;
    }
    
    public int getObjectType() throws dbexcpException
	{
		// Returns the result of SyscatPageAccess.getHeaderValue for the argument 16, letting its
		// dbexcpException pass up.
		return SyscatPageAccess.getHeaderValue(16);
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

	
	
    // acquisition for name
    public final String getName()
    {
        return name;
    }

    public final void setName (String pName)
    {
        name=pName;
    }

	
	
	
	
    // acquisition for flags
    public final int getFlags()
    {
        return flags;
    }

    public final void setFlags (int pFlags)
    {
        flags=pFlags;
    }

	
	
	
    // acquisition for pageNo
    public final int getPageNo()
    {
        return pageNo;
    }

    public final void setPageNo (int pPageNo)
    {
        pageNo=pPageNo;
    }

	
	
	
    // acquisition for rootPage
    public final int getRootPage()
    {
        return rootPage;
    }

    public final void setRootPage (int pRootPage)
    {
        rootPage=pRootPage;
    }

	
	
	
    // acquisition for height
    public final int getHeight()
    {
        return height;
    }

    public final void setHeight (int pHeight)
    {
        height=pHeight;
    }

	
	
	
    // acquisition for count
    public final int getCount()
    {
        return count;
    }

    public final void setCount (int pCount)
    {
        count=pCount;
    }

	

	// ============================================================
	// conversion methods: toRecord
	// ============================================================

	public final BtreeKey toRecord() throws dbexcpException
	{
		// The add order must match COL_TABLE_ID through COL_FLAGS, because fromRecord reads each
		// column by that index; name is passed with no null check.
		BtreeKey recordObject = new BtreeKey();
		recordObject.addInt(tableId);
		recordObject.addInt(columnId);
		recordObject.addInt(position);
		recordObject.addString(name);
		recordObject.addInt(flags);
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
			// A count of zero or below gives the same full key as toRecord.
			return toRecord();
		}

		// The decremented count is the index of the last wanted column; for example 4 becomes 3,
		// returning tableId, columnId, position and name.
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
			
		recordObject.addString(name);
		if (neededCount == 3)
		{
			return recordObject;
		}
			
		recordObject.addInt(flags);
		if (neededCount == 4)
		{
			return recordObject;
		}
			
		// A count of 5 or more returns all five key columns.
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
			// Each of the four blocks counts 4 bytes for one int, so the buffer is always 16
			// bytes.
			bufferSize += 4;
    	}

	   	if (true )
		{
			bufferSize += 4;
    	}

	   	if (true )
		{
			bufferSize += 4;
    	}

	   	if (true )
		{
			bufferSize += 4;
    	}

	   	// set up the buffer for writing
   		recordObject = new ByteStream( new byte [ bufferSize ] );
		// The writer fills the exactly sized array, so the writes below must add up to the 16
		// bytes counted above.
		BufferWriter writer = new BufferWriter(recordObject);

		// write the fields

    	if (true )
		{
			// The order pageNo, rootPage, height, count is the buffer layout; fromBytes reads in
			// this same order, so swapping two writes would swap those values on reload.
			writer.writeInt(pageNo);
    	}

	   	if (true )
		{
			writer.writeInt(rootPage);
    	}

	   	if (true )
		{
			writer.writeInt(height);
    	}

	   	if (true )
		{
			writer.writeInt(count);
    	}

		return recordObject;
	}

	// ============================================================
	// conversion methods: fromBytes
	// ============================================================

    public final void fromBytes(ByteStream buffer) throws dbexcpException
	{
		// Reads the four ints in write order; the key columns are left as they were.
		BufferReader recordObject = new BufferReader(buffer);

		// read the fields

    	if (true )
		{
			pageNo = recordObject.readInt();
    	}

	   	if (true )
		{
			rootPage = recordObject.readInt();
    	}

	   	if (true )
		{
			height = recordObject.readInt();
    	}

	   	if (true )
		{
			count = recordObject.readInt();
    	}
	}

	// ============================================================
	// conversion methods : fromRecord
	// ============================================================

    public final void fromRecord(BtreeKey recordObject)
			throws dbexcpException
	{
        // Restores only the five key columns; the buffer ints keep their values until fromBytes
        // runs.
        tableId = recordObject.getInt(SysIndexRow.COL_TABLE_ID);
        columnId = recordObject.getInt(SysIndexRow.COL_COLUMN_ID);
        position = recordObject.getInt(SysIndexRow.COL_POSITION);
        name = recordObject.getString(SysIndexRow.COL_NAME);
        flags = recordObject.getInt(SysIndexRow.COL_FLAGS);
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
        // name is added as it is, so a null name gives a null element.
        collxnVector.addElement(name);
        collxnVector.addElement(Integer.toString(flags));
        // Unlike toRecord, the list also includes the four buffer ints, giving nine entries in
        // COL_ order.
        collxnVector.addElement(Integer.toString(pageNo));
        collxnVector.addElement(Integer.toString(rootPage));
        collxnVector.addElement(Integer.toString(height));
        collxnVector.addElement(Integer.toString(count));
        return collxnVector;
    }

	// ============================================================
	// conversion methods : toText
	// ============================================================

    public String toText() throws dbexcpException
    {
        collxnVector collxnVector = toStringList();
        // The text carries all nine values of toStringList.
        return PasswordHasher.formatRow(collxnVector);
	}
}
