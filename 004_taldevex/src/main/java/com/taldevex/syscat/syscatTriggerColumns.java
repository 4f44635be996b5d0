/*
 * Represents one row of a catalog that ties a trigger to a column, and the entire row is a
 * five-integer B-tree key with no data payload. constructKey builds that key from the fields in a
 * fixed order, and extractKeyFlds reads it back using the *_POS indexes. constructData returns an
 * empty buffer and extractDataFromBuffer reads nothing. genValueVector renders the same five
 * values as decimal strings in key order, and genCSVString passes them on to syscatStatic for CSV
 * output.
 */
package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

public class syscatTriggerColumns extends syscatCatalog
{
	
	// catalog constants
	public final int KEYS = 5;
	/**
	 * FIELDS equals KEYS because every field is part of the key, leaving nothing to store in the
	 * data part of the row.
	 */
	public final int FIELDS = 5;

	// primary key definition
	public final int triggerSchemaId_POS = 0; // integer 
	/**
	 * These indexes must match the order in which constructKey appends elements; extractKeyFlds
	 * reads by them, so reordering one side alone would swap values between fields.
	 */
	public final int triggerId_POS = 1; // integer 
	public final int tableSchemaId_POS = 2; // integer 
	public final int tableId_POS = 3; // integer 
	public final int columnId_POS = 4; // integer 
	

	// data members
	// primary flds
	int m_triggerSchemaId;
	/**
	 * All five fields start at 0 under the no-argument constructor until set through the put
	 * methods or extractKeyFlds.
	 */
	int m_triggerId;
	int m_tableSchemaId;
	int m_tableId;
	int m_columnId;
	
	private bufferRange m_range;

	public syscatTriggerColumns(int triggerSchemaId, 
								int triggerId, 
								int tableSchemaId, 
								int tableId, 
								int columnId)
	{
		m_triggerSchemaId = triggerSchemaId;
		m_triggerId = triggerId;
		m_tableSchemaId = tableSchemaId;
		m_tableId = tableId;
		m_columnId = columnId;
	}
	
	public syscatTriggerColumns()
	{		
	}
	
	/**
	 * Asks syscatHeaderPageStatic for the internal page id registered under 18; the other catalog
	 * classes here pass different numbers, so each class locates its own B-tree.
	 */
	public int getInternalPageId() throws dbexcpException
	{
		return syscatHeaderPageStatic.
			getSystemCatalogInternalPageId(18);
	}
	
	public final int getTriggerSchemaId()
	{
		return m_triggerSchemaId;
	}
	
	public final void putTriggerSchemaId(int triggerSchemaId)
	{
		m_triggerSchemaId = triggerSchemaId;
	}
	public final int getTriggerId()
	{
		return m_triggerId;
	}
	
	public final void putTriggerId(int triggerId)
	{
		m_triggerId = triggerId;
	}
	public final int getTableSchemaId()
	{
		return m_tableSchemaId;
	}
	
	public final void putTableSchemaId(int tableSchemaId)
	{
		m_tableSchemaId = tableSchemaId;
	}
	public final int getTableId()
	{
		return m_tableId;
	}
	
	public final void putTableId(int tableId)
	{
		m_tableId = tableId;
	}
	public final int getColumnId()
	{
		return m_columnId;
	}
	
	public final void putColumnId(int columnId)
	{
		m_columnId = columnId;
	}

	/**
	 * Full key: triggerSchemaId, triggerId, tableSchemaId, tableId, columnId, in that order.
	 */
	public final btreeKey constructKey() throws dbexcpException {
		btreeKey key = new btreeKey();
		key.addIntElement(m_triggerSchemaId);
		key.addIntElement(m_triggerId);
		key.addIntElement(m_tableSchemaId);
		key.addIntElement(m_tableId);
		key.addIntElement(m_columnId);
		return key;
	}
	
	/**
	 * Builds a prefix key holding only the first numberOfFlds fields, for partial lookups; zero or
	 * negative returns the full key, and values above 5 also end with all five elements.
	 */
	public final btreeKey constructKey(int numberOfFlds) throws dbexcpException
	{
		btreeKey key = new btreeKey();
		
		if (numberOfFlds <= 0)
			return constructKey();
		
		// After the decrement the counter equals the index of the last field to include, e.g.
		// numberOfFlds 2 becomes 1, so the key returns right after triggerId.
		numberOfFlds--;
		key.addIntElement(m_triggerSchemaId);
		if (numberOfFlds == 0)
			return key;
		key.addIntElement(m_triggerId);
		if (numberOfFlds == 1)
			return key;
		key.addIntElement(m_tableSchemaId);
		if (numberOfFlds == 2)
			return key;
		key.addIntElement(m_tableId);
		if (numberOfFlds == 3)
			return key;
		key.addIntElement(m_columnId);
		if (numberOfFlds == 4)
			return key;
		return key;
		
	}
	
	/**
	 * With no non-key fields the computed length stays 0, so the method returns a zero-length
	 * buffer and the output stream is never written.
	 */
	public final bufferRange constructData() throws dbexcpException
	{
	
	// construct the dynamic length
		int retLen = 0;
		int tmpLen = 0;

		// include length in which the varsize
		// field length is written
		retLen += 0;


		// total length
		byte buf[] = new byte[retLen];
		bufferRange range = new bufferRange(buf);
		bufferOutputStream out = new bufferOutputStream(range);

		return range;
	}
	
	/**
	 * The data part is empty, so there is nothing to read; the row's state comes entirely from
	 * extractKeyFlds.
	 */
	public final void extractDataFromBuffer(bufferRange range) throws dbexcpException
	{
		bufferInputStream in = new bufferInputStream(range);

	}
	
	/**
	 * Inverse of constructKey(); it reads positions 0 to 4, so it expects a full five-element key
	 * rather than a shorter prefix key.
	 */
	public final void extractKeyFlds(btreeKey key) throws dbexcpException {
	
		m_triggerSchemaId = key.getIntElement(triggerSchemaId_POS);
		m_triggerId = key.getIntElement(triggerId_POS);
		m_tableSchemaId = key.getIntElement(tableSchemaId_POS);
		m_tableId = key.getIntElement(tableId_POS);
		m_columnId = key.getIntElement(columnId_POS);
	}
	 
	/**
	 * Produces one decimal string per field, in key order, as the column order for genCSVString.
	 */
	public collxnVector genValueVector() 
	{
		collxnVector v = new collxnVector();
		v.addElement(Integer.toString(m_triggerSchemaId));
		v.addElement(Integer.toString(m_triggerId));
		v.addElement(Integer.toString(m_tableSchemaId));
		v.addElement(Integer.toString(m_tableId));
		v.addElement(Integer.toString(m_columnId));

		return v;
	}
	
	public String genCSVString() throws dbexcpException
	{
		return syscatStatic.genCSVString(genValueVector());	
	}
}
