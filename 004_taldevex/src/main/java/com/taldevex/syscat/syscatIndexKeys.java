/*
 * Holds one row of the index-keys catalog. Table id, index id and column id form the three-part
 * B-tree key, and sort direction and position form a 5-byte data value. Key and data are built and
 * parsed by paired methods that must keep the same element order. genValueVector renders all
 * fields as text in _POS order.
 */
package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

/**
 * This is an internal catalog. IT stores key information about indexes in the system.
 */
public
class syscatIndexKeys extends syscatCatalog 
{ 
	private bufferRange m_range;
	int m_tableId; 
	int m_indexId; 
	int m_columnId; 
	/**
	 * Sort direction is stored as one byte. genValueVector shows 0 as FALSE and any other value as
	 * TRUE.
	 */
	byte m_sortDirection; 
	int m_position; 
	public final int KEYS=3; 
	public final int FIELDS=5;

	public final int tableId_POS=0; 
	public final int indexId_POS=1; 
	public final int columnId_POS=2; 
	public final int sortDirection_POS=3; 
	public final int position_POS=4;

	public syscatIndexKeys()
	{
	}

	public syscatIndexKeys(int p_tableId,
		int p_indexId,
		int p_columnId,
		byte p_sortDirection,
		int p_position
) 
	{
		m_tableId=p_tableId;
		m_indexId=p_indexId;
		m_columnId=p_columnId;
		m_sortDirection=p_sortDirection;
		m_position=p_position;

	}

	public int getInternalPageId()
		throws dbexcpException
	{
		// This catalog's B-tree root comes from slot 6 of the header page.
		return syscatHeaderPageStatic.getSystemCatalogInternalPageId(6);
	}

	public final int getTableId() 
	{
		return m_tableId;
	}
	
	public final void putTableId(int m_tableId)
	{
		this.m_tableId = m_tableId;
	}
	
	public final int getIndexId() 
	{
		return m_indexId;
	}
	
	public final void putIndexId(int m_indexId)
	{
		this.m_indexId = m_indexId;
	}
	
	public final int getColumnId() 
	{
		return m_columnId;
	}
	
	public final void putColumnId(int m_columnId)
	{
		this.m_columnId = m_columnId;
	}
	
	public final byte getSortDirection() 
	{
		return m_sortDirection;
	}
	
	public final void putSortDirection(byte m_sortDirection)
	{
		this.m_sortDirection = m_sortDirection;
	}
	
	public final int getPosition() 
	{
		return m_position;
	}
	
	public final void putPosition(int m_position)
	{
		this.m_position = m_position;
	}
	
	public final btreeKey constructKey() throws dbexcpException 
	{
		btreeKey key = new btreeKey();
		key.addIntElement(m_tableId);
		key.addIntElement(m_indexId);
		key.addIntElement(m_columnId);
		return key;
	}
	
	/**
	 * Builds a key from the first keyPrefixCount elements. For example, a count of 2 is
	 * decremented to 1, adds the table id, passes the check for 0, adds the index id and returns
	 * at the check for 1. Counts of 3 or more yield all three elements, and counts of zero or less
	 * give the full key.
	 */
	public final btreeKey constructKey(int keyPrefixCount) throws dbexcpException 
	{
		btreeKey key = new btreeKey();
			
		if (keyPrefixCount <= 0) 
			return constructKey();
		keyPrefixCount--;
	
		key.addIntElement(m_tableId);

		if (keyPrefixCount == 0)
			return key;

		key.addIntElement(m_indexId);

		if (keyPrefixCount == 1)
			return key;

		key.addIntElement(m_columnId);

		if (keyPrefixCount == 2)
			return key;
		return key;
	}
	
	public final bufferRange constructData() throws dbexcpException 
	{
		int headerSize = 0;
		int trailerSize = 0;
		int totalDataSize = 0;
		// One byte for the direction plus four for the position make exactly 5 bytes.
		byte[] data = new byte[5];
		bufferRange range = new bufferRange(data);
		bufferOutputStream out = new bufferOutputStream(range);

		out.putByte(m_sortDirection);
		out.putInt(m_position);
		return range;
	}
	
	public final void extractDataFromBuffer(bufferRange range) throws dbexcpException 
	{
		bufferInputStream in = new bufferInputStream(range);

		// Read order matches constructData: the direction byte first, then the position int.
		m_sortDirection=in.getByte();
		m_position=in.getInt();
	}
	
	public final void extractKeyFlds(btreeKey key) throws dbexcpException 
	{
		// Element indexes 0, 1 and 2 match the order in which constructKey adds the fields.
		m_tableId=key.getIntElement(0);
		m_indexId=key.getIntElement(1);
		m_columnId=key.getIntElement(2);
	}
	
	public collxnVector genValueVector()
	{
		collxnVector vec=new collxnVector();

		vec.addElement(Integer.toString(m_tableId));

		vec.addElement(Integer.toString(m_indexId));

		vec.addElement(Integer.toString(m_columnId));

		vec.addElement(m_sortDirection == 0x00 ? "FALSE" : "TRUE");

		vec.addElement(Integer.toString(m_position));

		return vec;
	}
	
	public String genCSVString()
		throws dbexcpException
	{
		return(syscatStatic.genCSVString(genValueVector()));
	}
}
